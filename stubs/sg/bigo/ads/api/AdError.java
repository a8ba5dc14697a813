/*
 * Stand-in for the Bigo Ads SDK's AdError: why a load failed.
 */
package sg.bigo.ads.api;

public class AdError {
    private final String message;

    AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
