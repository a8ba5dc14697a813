package magic.wizard.roguelike.games;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adv.core.AdsManager;
import com.jh.adapters.AdConfigs.AdConfig2;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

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
        // The launcher activity comes from the manifest. If it is null, the loop never runs and
        // null is returned.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity current = null;
        while (intent != null) {
            current = start(intent);
            print(current);
            // idle() runs only what is already due. An activity started after a delay would end
            // the loop unseen.
            shadowOf(Looper.getMainLooper()).idle();
            // This takes the started intent off the queue. Null means nothing more was started.
            intent = shadowOf(current).getNextStartedActivity();
        }
        return current;
    }

    /** What the game received through this callback, oldest first. */
    public static List<JSONObject> received(String callback) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (String[] message : UnityPlayer.messages) {
            if (message[1].equals(callback)) {
                // Index 1 is the callback name and index 2 its JSON payload. A payload that is not
                // JSON throws.
                found.add(new JSONObject(message[2]));
            }
        }
        return found;
    }

    /** The zone of the shipped settings with this id. */
    public static AdConfig2 zone(String adzId) {
        for (AdConfig2 zone : AdsManager.getInstance().getZones()) {
            if (zone.adzId.equals(adzId)) {
                return zone;
            }
        }
        throw new AssertionError("no zone " + adzId);
    }

    /** Puts these zones first, so each serves the game for its type (the last given first of all). */
    public static void putZonesFirst(String... adzIds) {
        List<AdConfig2> zones = AdsManager.getInstance().getZones();
        for (String adzId : adzIds) {
            AdConfig2 chosen = zone(adzId);
            zones.remove(chosen);
            // Each id goes ahead of the ones before it: putZonesFirst("a", "b") gives [b, a, ...].
            zones.add(0, chosen);
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) {
        try {
            // This needs an explicit intent, since getComponent() would be null otherwise.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start and resume, as a real launch does.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(Activity activity) {
        // This describes only the first child of the content view. If there is none, it is printed
        // as "nothing".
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
