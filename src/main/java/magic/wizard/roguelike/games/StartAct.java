/*
 * Launch screen that opens GameAct without animation when start-up succeeds, and on failure does
 * the same unless the activity is already finishing.
 */
package magic.wizard.roguelike.games;

import com.common.common.UserApp;
import com.common.game.LaunchActivity;

public class StartAct extends LaunchActivity {
    @Override
    public void initSuccess() {
        UserApp.startActivityNoAnima(StartAct.this, GameAct.class, true, null);
    }

    @Override
    public void initFail() {
        // A finishing activity should not start another screen, so failure handling stops here.
        if (isFinishing()) {
            return;
        }
        UserApp.startActivityNoAnima(StartAct.this, GameAct.class, true, null);
    }
}
