package magic.wizard.roguelike.games;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Launches the app as Android does: the Application (made by Robolectric from the manifest), then
 * the launcher activity, then each activity it starts, printing every screen reached.
 */
public final class AppLauncher {
    private AppLauncher() {
    }

    /** Runs from the launcher activity until no activity is started; returns the last screen. */
    public static Activity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity current = null;
        while (intent != null) {
            current = start(intent);
            print(current);
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(current).getNextStartedActivity();
        }
        return current;
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(Activity activity) {
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " shows " + describe(content));
    }

    private static String describe(View view) {
        if (view instanceof TextView) {
            return view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"";
        }
        return view == null ? "nothing" : view.getClass().getName();
    }
}
