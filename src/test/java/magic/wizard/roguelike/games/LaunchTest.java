package magic.wizard.roguelike.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.common.common.UserApp;
import com.common.common.UserAppHelper;
import com.common.common.act.v2.ActivityDelegate;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchGoesFromStartActToGameActWithTheUnityPlayer() {
        Activity last = AppLauncher.launch();
        assertTrue(last instanceof GameAct);
        assertTrue(((ViewGroup) last.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
        // The last activity reached must be the one that hosts the lifecycle.
        assertSame(last, ActivityDelegate.getInstance().getLifecycleHost());
        assertTrue(UserApp.curApp() instanceof GameApp);
        assertTrue(UserAppHelper.getInstance().isInitDone());
    }

    @Test
    public void taskNotRunEveryLaunchStaysDoneAcrossLaunchesButOnceTaskDoesNot() {
        UserAppHelper helper = UserAppHelper.getInstance();
        // Per this test, a task registered with false stays done when registered again. One
        // registered with true must complete again on each launch.
        helper.registerTask("privacy", false);
        helper.registerTask("ads", true);
        assertFalse(helper.isAllTasksDone());
        helper.onTaskCompleted("privacy", false);
        helper.onTaskCompleted("ads", true);
        assertTrue(helper.isAllTasksDone());

        // The next launch registers the same tasks again.
        helper.registerTask("privacy", false);
        helper.registerTask("ads", true);
        assertFalse(helper.isAllTasksDone());
        helper.onTaskCompleted("ads", true);
        assertTrue(helper.isAllTasksDone());
    }

    @Test
    public void openTaskHoldsTheStartScreenUntilTheTimeLimitThenInitFailGoesOn() {
        // A task registered with true that never completes keeps StartAct waiting.
        UserAppHelper.getInstance().registerTask("never_done", true);
        StartAct start = Robolectric.buildActivity(StartAct.class).setup().get();
        // At 9 s nothing has started yet. By 10 s GameAct starts anyway, so the limit lies between
        // the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertNull(shadowOf(start).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(GameAct.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
        // The helper is static, so closing the task keeps it from holding later tests.
        UserAppHelper.getInstance().onTaskCompleted("never_done", true);
    }
}
