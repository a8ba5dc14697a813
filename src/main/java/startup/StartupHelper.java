package startup;

import android.app.Application;

import com.common.common.InstallHelper;
import com.common.common.utils.ActiveDayCounter;
import com.common.common.utils.ActivityStackManager;
import com.common.common.utils.LogHelper;

/**
 * Start-up work done once from UserAppHelper.init: activity tracking starts before the first
 * activity, and the install day and version are fixed on the first launch.
 */
public class StartupHelper {

    public static void init(Application app) {
        // Created here so it is registered before the first activity starts.
        ActivityStackManager.getInstance(app);
        // Called on every launch; the first call fixes the install day.
        int day = ActiveDayCounter.getInstance().getDayIndex(app);
        LogHelper.d("COM-StartupHelper", "init, day since install:" + day + ", install version:"
                + InstallHelper.getInstallVersion(app));
    }
}
