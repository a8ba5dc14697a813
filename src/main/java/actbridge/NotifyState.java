package actbridge;

import android.view.View;

/**
 * Lets a template change what the hosting activity shows, or switch to the game template.
 */
public interface NotifyState {
    void onContentView(View view);

    void onContentLayout(int layoutRes);

    /**
     * Hands the hosting activity over from this template to the game template.
     */
    void onSwitchTemplate();
}
