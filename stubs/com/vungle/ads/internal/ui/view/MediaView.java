/*
 * Stand-in for the Vungle SDK's MediaView: the view (RelativeLayout) a native ad puts its image in
 * (NativeAd.registerViewForInteraction).
 */
package com.vungle.ads.internal.ui.view;

import android.content.Context;
import android.widget.RelativeLayout;

public class MediaView extends RelativeLayout {
    public MediaView(Context context) {
        super(context);
    }
}
