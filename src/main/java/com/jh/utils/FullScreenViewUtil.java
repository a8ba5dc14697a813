package com.jh.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 全屏遮罩：开屏广告展示时盖住游戏页，点击遮罩即关闭开屏。
 * The cover is a view over the whole window of the activity given; a touch on it (seen once the ad
 * itself has gone without saying so) closes the splash.
 */
public class FullScreenViewUtil {
    private final Context context;
    private View cover;

    public interface CloseAdListener {
        void onTouchCloseAd();
    }

    public FullScreenViewUtil(Context context) {
        this.context = context;
    }

    /** Puts the cover over the activity's window; a second call while it is up does nothing. */
    public void addFullScreenView(final CloseAdListener listener) {
        // Only an Activity context gets a cover. For any other context, both add and remove do
        // nothing.
        if (cover != null || !(context instanceof Activity)) {
            return;
        }
        ViewGroup window = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        cover = new View(context);
        cover.setBackgroundColor(Color.BLACK);
        // Clickable, so touches stop here and never reach the game page below.
        cover.setClickable(true);
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTouchCloseAd();
                }
            }
        });
        // Added last to the decor view, so it draws over all of the window's content.
        window.addView(cover, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void removeFullScreenView() {
        if (cover == null) {
            return;
        }
        if (cover.getParent() instanceof ViewGroup) {
            ((ViewGroup) cover.getParent()).removeView(cover);
        }
        // Cleared so that a later addFullScreenView can put up a new cover.
        cover = null;
    }
}
