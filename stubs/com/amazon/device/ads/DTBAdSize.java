/*
 * Stand-in for Amazon APS's DTBAdSize: the slot and the size an Amazon bid is asked for; nested
 * kinds for interstitial and video slots.
 */
package com.amazon.device.ads;

public class DTBAdSize {
    private final int width;
    private final int height;
    private final String slotUuid;

    public DTBAdSize(int width, int height, String slotUuid) {
        this.width = width;
        this.height = height;
        this.slotUuid = slotUuid;
    }

    String getSlotUuid() {
        return slotUuid;
    }

    @Override
    public String toString() {
        return slotUuid + " " + width + "x" + height;
    }

    public static class DTBInterstitialAdSize extends DTBAdSize {
        public DTBInterstitialAdSize(String slotUuid) {
            super(9999, 9999, slotUuid);
        }
    }

    public static class DTBVideo extends DTBAdSize {
        public DTBVideo(int playerWidth, int playerHeight, String slotUuid) {
            super(playerWidth, playerHeight, slotUuid);
        }
    }
}
