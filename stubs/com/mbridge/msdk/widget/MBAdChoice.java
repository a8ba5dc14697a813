/*
 * Stand-in for the Mintegral SDK's MBAdChoice: the small "AdChoices" image shown on a native ad,
 * labelled for the campaign it belongs to.
 */
package com.mbridge.msdk.widget;

import android.content.Context;
import android.widget.ImageView;

import com.mbridge.msdk.out.Campaign;

public class MBAdChoice extends ImageView {
    public MBAdChoice(Context context) {
        super(context);
        setImageResource(android.R.drawable.ic_dialog_info);
    }

    public void setCampaign(Campaign campaign) {
        setContentDescription(campaign == null ? null : "AdChoices: " + campaign.getAppName());
    }
}
