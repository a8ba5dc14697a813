/*
 * Decides and sends the one-time tt_register AppsFlyer event. Each report method tags its trigger
 * with a stage number (1 for 10 minutes, 2 for 40 minutes, 5 for day 2, 6 for day 3, 7 for init
 * complete). It sends only when that stage equals triggerStage, the app is an install version and
 * the stored AF_TT_REGISTER flag is not 1.
 */
package analytics.appsflyer;

import android.content.Context;

import com.common.common.ConfigHelper;
import com.common.common.UserAppHelper;
import com.common.common.utils.SharedStoreHolder;

public class TtRegisterReporter {
    // Stage at which tt_register is reported; 0 means the app never reports it
    public static int triggerStage = 0;

    public static void report10MinPlay(Context act) {
        if (shouldReportTtRegister(1)) {
            logTt("游戏时长到10分钟上报事件");
            reportTtRegister(act);
        }
    }

    public static void report40MinPlay(Context act) {
        if (shouldReportTtRegister(2)) {
            logTt("游戏时长到40分钟上报事件");
            reportTtRegister(act);
        }
    }

    public static void reportDay2Retention(Context act) {
        if (shouldReportTtRegister(5)) {
            logTt("次日留存day2_start完成上报事件");
            reportTtRegister(act);
        }
    }

    public static void reportDay3Retention(Context act) {
        if (shouldReportTtRegister(6)) {
            logTt("次日留存day3_start完成上报事件");
            reportTtRegister(act);
        }
    }

    public static void reportInitComplete(Context act) {
        if (shouldReportTtRegister(7)) {
            logTt("初始化完成上报事件");
            reportTtRegister(act);
        }
    }

    /**
     * Checks in order: install version, the stored flag, stage 0, then a stage match; e.g. with
     * triggerStage 5 only reportDay2Retention sends.
     */
    public static boolean shouldReportTtRegister(int stage) {
        if (!ConfigHelper.isInstallVersion(UserAppHelper.getApplication())) {
            logTt("老用户不上报 tt_register 事件");
            return false;
        }
        if (SharedStoreHolder.getInstance().getInt("AF_TT_REGISTER", 0) == 1) {
            logTt("已经上报过 tt_register 事件，不再上报");
            return false;
        }
        if (stage == 0) {
            logTt("该APP不需要上报 tt_register 事件");
            return false;
        }
        if (stage != triggerStage) {
            logTt("触发时机不符合要求不需要上报 tt_register 事件");
            return false;
        }
        logTt("没有上报过 tt_register 事件,继续上报");
        return true;
    }

    /**
     * The flag is set once the event is handed to the tracker, whatever the SDK callback later
     * reports, so no later stage sends again.
     */
    public static void reportTtRegister(Context ctx) {
        AppsFlyerTracker.getInstance().logEventWithUpFlag(ctx, "tt_register");
        logTt("AF上报tt_register事件成功");
        SharedStoreHolder.getInstance().putInt("AF_TT_REGISTER", 1);
    }

    public static void logTt(String msg) {
        AppsFlyerTracker.logInfo(msg);
    }
}
