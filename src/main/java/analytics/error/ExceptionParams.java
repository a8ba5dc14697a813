/*
 * Turns a Throwable into a flat array that alternates keys and values: the exception's simple
 * class name, its message, its printed stack trace when that text is non-empty, and the error code
 * from the c_2 argument when it is non-null. The entries are first gathered as pairs in a list and
 * then copied into the array in order.
 */
package analytics.error;

import android.text.TextUtils;
import android.util.Pair;

import com.digitalturbine.ignite.authenticator.events.c_2;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

public abstract class ExceptionParams {

    /**
     * 构建并返回异常的错误信息
     *
     * @param t         异常
     * @param errorInfo 可为null，不为null时附带其错误码
     * @return 异常的错误信息，键值交替排列
     */
    public static Object[] buildErrorParams(Throwable t, c_2 errorInfo) {
        ArrayList<Pair<String, Object>> params = new ArrayList<>(3);
        params.add(new Pair<>("exception_name", t.getClass().getSimpleName()));
        // Throwable.getMessage can return null; the pair is still added, so the description slot
        // then holds null rather than being dropped.
        params.add(new Pair<>("description", t.getMessage()));

        // 错误堆栈
        StringWriter write = new StringWriter();
        PrintWriter printWriter = new PrintWriter(write);
        t.printStackTrace(printWriter);
        String stackTrace = write.getBuffer().toString();
        if (!TextUtils.isEmpty(stackTrace)) {
            params.add(new Pair<>("stack_trace", stackTrace));
        }

        if (errorInfo != null) {
            params.add(new Pair<>("error_code", errorInfo.a()));
        }

        // The array holds two slots per pair; for example, four pairs give eight slots, with keys
        // at 0, 2, 4, 6 and values at 1, 3, 5, 7.
        Object[] templateBinds = new Object[params.size() * 2];
        int key = 0, value = 1;
        for (int i = 0; i < params.size(); i++) {
            Pair<String, Object> param = params.get(i);
            templateBinds[key] = param.first;
            templateBinds[value] = param.second;

            key += 2;
            value += 2;
        }

        return templateBinds;
    }

}
