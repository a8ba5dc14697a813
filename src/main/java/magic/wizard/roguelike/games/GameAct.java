/*
 * Game activity that removes the window title bar, then runs the Unity activity start-up, then
 * calls UserApp.curApp().isRestored() and discards the result.
 */
package magic.wizard.roguelike.games;

import android.os.Bundle;
import android.view.Window;

import com.common.common.UserApp;
import com.unity3d.player.UnityActivity;
import com.unity3d.player.UnityPlayer;

public class GameAct extends UnityActivity {
    @Override public void onCreate(Bundle savedInstanceState)
    {
        // Android accepts window features only before any content view is set, so this call comes
        // before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        UserApp.curApp().isRestored();
    }

    protected UnityPlayer mUnityPlayer;
}
