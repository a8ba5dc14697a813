/*
 * Stand-in for the Fyber SDK's InneractiveFullscreenVideoContentController: passes the video's
 * progress and end to its listener while the unit controller shows the ad.
 */
package com.fyber.inneractive.sdk.external;

public class InneractiveFullscreenVideoContentController {
    VideoContentListener listener;

    public InneractiveFullscreenVideoContentController() {
    }

    public void setEventsListener(VideoContentListener listener) {
        this.listener = listener;
    }
}
