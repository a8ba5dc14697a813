/*
 * Stand-in for the Bigo Ads SDK's AdConfig: the app id the SDK is started with.
 */
package sg.bigo.ads.api;

public class AdConfig {
    private final String appId;

    private AdConfig(String appId) {
        this.appId = appId;
    }

    public static class Builder {
        private String appId;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public AdConfig build() {
            return new AdConfig(appId);
        }
    }
}
