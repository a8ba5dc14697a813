/*
 * Stand-in for the IronSource SDK's ImpressionDataListener: told of every shown mediation ad's
 * impression data (registered with IronSource.addImpressionDataListener).
 */
package com.ironsource.mediationsdk.impressionData;

public interface ImpressionDataListener {
    void onImpressionSuccess(ImpressionData impressionData);
}
