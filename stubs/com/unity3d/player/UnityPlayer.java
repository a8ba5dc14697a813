/*
 * Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer): a plain view where the
 * engine would render the game, and UnitySendMessage, which keeps and logs every message that the
 * Java side sends to a game object instead of delivering it to C# scripts.
 */
package com.unity3d.player;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    /** Messages received, each as {gameObject, method, message}, oldest first. */
    public static final List<String[]> messages = new ArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(20, 24, 48));
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Only kept and logged; Unity calls the game object's method.
     */
    public static synchronized void UnitySendMessage(String gameObject, String method, String message) {
        messages.add(new String[]{gameObject, method, message});
        Log.i("Unity", "UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
    }
}
