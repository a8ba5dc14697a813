/*
 * Stand-in for the Fyber SDK's ImpressionData: facts of a shown ad (its creative id).
 */
package com.fyber.inneractive.sdk.external;

public class ImpressionData {
    private final String creativeId;

    ImpressionData(String creativeId) {
        this.creativeId = creativeId;
    }

    public String getCreativeId() {
        return creativeId;
    }
}
