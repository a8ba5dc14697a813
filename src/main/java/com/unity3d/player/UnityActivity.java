package com.unity3d.player;

import android.os.Bundle;

import com.common.game.GameActivity;

/**
 * 框架的Unity游戏页：显示Unity player视图。
 */
public class UnityActivity extends GameActivity {
    /** Named apart from GameAct's own mUnityPlayer field, which hides any base field of that name. */
    protected UnityPlayer unityPlayer;

    /**
     * The game page builds on GameActivity's setup; the player view is made only after it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unityPlayer = new UnityPlayer(this);
        setContentView(unityPlayer);
        // Focus goes to the player view so key events reach it.
        unityPlayer.requestFocus();
    }
}
