/*
 * Stand-in for the Mintegral SDK's MBBidNativeHandler: native ads loaded from a bid payload.
 * bidLoad(token) answers on the main thread through the NativeAdListener: "ad_num" campaigns
 * (default 1) whose main image is a picture written to the app's cache directory (file: URL), or
 * an error for an empty token or a unit id the test refuses (standin.AdNetworkStandIn).
 * registerView() makes the view report clicks and logs its impression; bidRelease() undoes it.
 */
package com.mbridge.msdk.out;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.AdNetworkStandIn;

public class MBBidNativeHandler {
    private static final String KEY_PLACEMENT_ID = "placement_id";
    private static final String KEY_UNIT_ID = "unit_id";
    private static final String KEY_AD_NUM = "ad_num";
    private static final int TEMPLATE_BIG_IMAGE = 2;
    private static final int AD_SOURCE = 1;

    private final Map<String, Object> properties;
    private final Context context;
    private NativeListener.NativeAdListener listener;
    private String requestId;
    private View registeredView;

    public static Map<String, Object> getNativeProperties(String placementId, String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put(KEY_PLACEMENT_ID, placementId);
        properties.put(KEY_UNIT_ID, unitId);
        return properties;
    }

    public MBBidNativeHandler(Map<String, Object> properties, Context context) {
        this.properties = properties;
        this.context = context;
    }

    public void setAdListener(NativeListener.NativeAdListener listener) {
        this.listener = listener;
    }

    public void bidLoad(String token) {
        AdNetworkStandIn.post(() -> {
            NativeListener.NativeAdListener l = listener;
            String unitId = (String) properties.get(KEY_UNIT_ID);
            if (TextUtils.isEmpty(token) || AdNetworkStandIn.refuses(unitId)) {
                if (l != null) {
                    l.onAdLoadError(TextUtils.isEmpty(token) ? "empty bid token" : "no fill for unit " + unitId);
                }
                return;
            }
            String imageUrl;
            try {
                imageUrl = writeImage(unitId);
            } catch (IOException e) {
                if (l != null) {
                    l.onAdLoadError("image not saved: " + e.getMessage());
                }
                return;
            }
            Object num = properties.get(KEY_AD_NUM);
            int count = num instanceof Integer ? Math.max(1, (Integer) num) : 1;
            List<Campaign> campaigns = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                campaigns.add(new Campaign("Mintegral ad " + unitId, "Native ad " + (i + 1) + " of unit " + unitId, imageUrl, "Install"));
            }
            requestId = UUID.randomUUID().toString();
            if (l != null) {
                l.onAdLoaded(campaigns, TEMPLATE_BIG_IMAGE);
            }
        });
    }

    private String writeImage(String unitId) throws IOException {
        File dir = new File(context.getCacheDir(), "mbridge-standin");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("no directory " + dir);
        }
        File file = new File(dir, "native-" + Math.abs(String.valueOf(unitId).hashCode()) + ".png");
        Bitmap image = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xFF000000 | String.valueOf(unitId).hashCode());
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.toURI().toString();
    }

    public void registerView(View view, Campaign campaign) {
        registeredView = view;
        view.setOnClickListener(v -> {
            NativeListener.NativeAdListener l = listener;
            if (l != null) {
                l.onAdClick(campaign);
            }
        });
        AdNetworkStandIn.post(() -> {
            NativeListener.NativeAdListener l = listener;
            if (l != null && registeredView == view) {
                l.onLoggingImpression(AD_SOURCE);
            }
        });
    }

    public void bidRelease() {
        if (registeredView != null) {
            registeredView.setOnClickListener(null);
            registeredView = null;
        }
        requestId = null;
    }

    public String getCreativeIdWithUnitId() {
        return requestId == null ? null : properties.get(KEY_UNIT_ID) + "_" + requestId;
    }
}
