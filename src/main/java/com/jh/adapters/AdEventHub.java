package com.jh.adapters;

import com.jh.utils.LogUtils;

/**
 * 广告事件记录：the show events of a full-screen ad, as its SDK reports them to the adapter's
 * listener, written to the ad log.
 */
public class AdEventHub {

    /**
     * One static helper per show event. All of them go through track, so the log lines share one
     * format.
     */
    public static class AdEventTracker {
        /**
         * Only writes a log line and never calls the listener. Both objects are printed with
         * toString, and null prints as "null".
         */
        private static void track(String event, Object listener, Object ad) {
            LogUtils.LogDByDebug("AdEventHub " + event + " " + ad + " to " + listener);
        }

        public static void trackPlay(Object listener, Object ad) {
            track("play", listener, ad);
        }

        public static void trackPause(Object listener, Object ad) {
            track("pause", listener, ad);
        }

        public static void trackFullScreenOpen(Object listener, Object ad) {
            track("fullScreenOpen", listener, ad);
        }

        public static void trackViewThrough(Object listener, Object ad) {
            track("viewThrough", listener, ad);
        }

        public static void trackImpression(Object listener, Object ad) {
            track("impression", listener, ad);
        }

        public static void trackClick(Object listener, Object ad) {
            track("click", listener, ad);
        }

        public static void trackClose(Object listener, Object ad) {
            track("close", listener, ad);
        }
    }
}
