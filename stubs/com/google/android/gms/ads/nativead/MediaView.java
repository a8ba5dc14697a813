/*
 * Stand-in for the Google Mobile Ads SDK's MediaView: shows a native ad's media (its main image)
 * as an ImageView.
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.MediaContent;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public void setMediaContent(MediaContent content) {
        removeAllViews();
        if (content != null) {
            // Shows only the image; the SDK also plays video.
            ImageView image = new ImageView(getContext());
            image.setImageDrawable(content.getMainImage());
            addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }
}
