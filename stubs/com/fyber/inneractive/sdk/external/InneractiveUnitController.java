/*
 * Stand-in for the Fyber SDK's InneractiveUnitController: what shows a spot's ad, and the error
 * it reports when it cannot.
 */
package com.fyber.inneractive.sdk.external;

public interface InneractiveUnitController {
    class AdDisplayError extends Exception {
        public AdDisplayError(String message) {
            super(message);
        }
    }
}
