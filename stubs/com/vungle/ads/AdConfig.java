/*
 * Stand-in for the Vungle SDK's AdConfig: per-ad options (the app sets none).
 */
package com.vungle.ads;

public class AdConfig {
    public AdConfig() {
    }
}
