package com.adv.core;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdConfigs.VirtualIdConfig;
import com.jh.adapters.AdListeners;
import com.jh.adapters.AdapterBase;
import com.jh.controllers.DAUNewClusterController;
import com.jh.sdk.AdSdkManager;
import com.jh.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.callback.CallbackDispatcher;

/**
 * 广告管理：游戏的广告请求从这里进入，结果经 CallbackDispatcher 回到游戏。
 * The zones come from the settings file shipped with the app (assets/ads_config.json); the game
 * screen makes one controller per zone (initAds) and they start loading. Interstitial and rewarded
 * video zones run on DAUNewClusterController; the banner zone on DAUBannerController, loading once
 * the game shows the banner.
 */
public class AdsManager {
    private static final String TAG = "AdsManager ";
    /** The zones' settings file in the app's assets. */
    public static final String CONFIG_FILE = "ads_config.json";

    /**
     * Matched against each zone's adzType from the settings file. initAds builds controllers only
     * for 0, 1 and 4; splash zones are used by showLaunchAds.
     */
    public static final int ADZ_TYPE_BANNER = 0;
    public static final int ADZ_TYPE_INTERSTITIAL = 1;
    public static final int ADZ_TYPE_SPLASH = 2;
    public static final int ADZ_TYPE_VIDEO = 4;

    /**
     * Created when the class loads; every caller shares this one instance.
     */
    private static final AdsManager instance = new AdsManager();

    /** A network to start: an SdkManager or a BaseAdsApplication module, and its app id. */
    public static class Network {
        public String className = "";
        public String appId = "";
    }

    /**
     * The MAX app-open ad: its unit, whether it shows at cold start (when the splash zone shows
     * none) and when the app returns from the background, and its cold load time limit in seconds.
     */
    static class AppOpen {
        String adUnitId = "";
        boolean coldStart;
        boolean hotStart;
        int requestOutTime = 3;
    }

    /** The settings file: networks, zones and the child networks of mediation units. */
    static class Settings {
        List<Network> networks = new ArrayList<>();
        List<AdConfig2> zones = new ArrayList<>();
        Map<String, Map<String, VirtualIdConfig>> virtualIds = new HashMap<>();
        AppOpen appOpen;
    }

    private Settings settings = new Settings();
    private final Map<Integer, FullScreenZone> zones = new HashMap<>();
    private BannerZone bannerZone;
    private final SplashAds splashAds = new SplashAds();

    public static AdsManager getInstance() {
        return instance;
    }

    /** Reads the zones' settings from the app's assets. */
    public synchronized void loadConfig(Context context) {
        Settings loaded = null;
        try (InputStream in = context.getAssets().open(CONFIG_FILE);
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            // fromJson gives null for an empty file. A field written as null in the file replaces
            // its default list, so the checks below are needed.
            loaded = new Gson().fromJson(reader, Settings.class);
        } catch (IOException | JsonSyntaxException e) {
            LogUtils.LogDByDebug(TAG + "no ads settings: " + e);
        }
        // A missing or unreadable file leaves empty settings: no zones and no networks, instead of
        // a failed start.
        settings = loaded == null ? new Settings() : loaded;
        if (settings.networks == null) {
            settings.networks = new ArrayList<>();
        }
        if (settings.zones == null) {
            settings.zones = new ArrayList<>();
        }
        // An absent child-network map is passed on as an empty map, so AdSdkManager never gets
        // null from here.
        AdSdkManager.getInstance().setVirIds(settings.virtualIds == null
                ? new HashMap<String, Map<String, VirtualIdConfig>>() : settings.virtualIds);
        LogUtils.LogDByDebug(TAG + "loaded " + settings.zones.size() + " zones");
    }

    public synchronized List<Network> getNetworks() {
        // Returns the current list itself, not a copy. After another loadConfig, callers must ask
        // again to see the new settings.
        return settings.networks;
    }

    public synchronized List<AdConfig2> getZones() {
        return settings.zones;
    }

    /**
     * The game screen is up: a controller for each interstitial and video zone (the first zone of
     * each type serves the game) starts loading on it, and the banner zone gets its place on it.
     * A new game screen gets new controllers.
     */
    public synchronized void initAds(Activity activity) {
        // Zones built for an earlier game screen are discarded before new ones are built on this
        // activity.
        zones.clear();
        bannerZone = null;
        for (AdConfig2 zone : settings.zones) {
            // Only the first interstitial and the first video zone in the file are used; later
            // ones of the same type are skipped.
            if (zones.containsKey(zone.adzType)) {
                continue;
            }
            if (zone.adzType == ADZ_TYPE_INTERSTITIAL || zone.adzType == ADZ_TYPE_VIDEO) {
                FullScreenZone fullScreenZone = new FullScreenZone(zone);
                zones.put(zone.adzType, fullScreenZone);
                fullScreenZone.start(activity);
            } else if (zone.adzType == ADZ_TYPE_BANNER && bannerZone == null) {
                bannerZone = new BannerZone(zone, activity);
            } else {
                // Splash zones end up here and are logged, as does any banner zone after the
                // first.
                LogUtils.LogDByDebug(TAG + "no controller for zone type " + zone.adzType + " " + zone.adzId);
            }
        }
        // Each new game screen reloads the app-open ad for returns from the background.
        splashAds.loadHotAppOpen(activity, settings.appOpen);
    }

    /**
     * The launch screen is up: the splash zone's ad shows on it, else the MAX app-open ad. ended
     * runs when that is over (at once when there is none).
     */
    public synchronized void showLaunchAds(Activity launch, Runnable ended) {
        AdConfig2 splashZone = null;
        // The first splash zone in the file is used. With none, only the cold app-open ad can
        // show.
        for (AdConfig2 zone : settings.zones) {
            if (zone.adzType == ADZ_TYPE_SPLASH) {
                splashZone = zone;
                break;
            }
        }
        splashAds.showLaunchAds(launch, splashZone, settings.appOpen, ended);
    }

    /** The app came back from the background to the game screen: the app-open ad shows. */
    public synchronized void onAppReturn() {
        splashAds.showHotAppOpen();
    }

    /** Shows the banner at the bottom of the game screen; it refreshes itself until hidden. */
    public synchronized void showBanner() {
        if (bannerZone != null) {
            bannerZone.show();
        }
    }

    public synchronized void hideBanner() {
        if (bannerZone != null) {
            bannerZone.hide();
        }
    }

    /**
     * With no interstitial zone, the game gets result 0 at once.
     */
    public void showInterstitial() {
        FullScreenZone zone = zones.get(ADZ_TYPE_INTERSTITIAL);
        if (zone == null) {
            CallbackDispatcher.getInstance().showInterstitialResult(0);
            return;
        }
        zone.show(0);
    }

    public boolean isInterstitialReady() {
        FullScreenZone zone = zones.get(ADZ_TYPE_INTERSTITIAL);
        // Ready means the zone exists and its controller holds a loaded ad; otherwise show reports
        // a failure at once.
        return zone != null && zone.controller.isLoaded();
    }

    /** Shows a rewarded video; videoFlag comes back with afterVideo. */
    public void showVideo(int videoFlag) {
        FullScreenZone zone = zones.get(ADZ_TYPE_VIDEO);
        if (zone == null) {
            // With no video zone, the game gets its flag back with 0 (no reward) at once.
            CallbackDispatcher.getInstance().notifyVideoPlayed(videoFlag, 0);
            return;
        }
        zone.show(videoFlag);
    }

    public boolean isVideoReady() {
        FullScreenZone zone = zones.get(ADZ_TYPE_VIDEO);
        return zone != null && zone.controller.isLoaded();
    }

    /** The game screen paused or resumed: the full-screen ad showing on it hears it. */
    public synchronized void onPause() {
        // Only the full-screen controllers hear this; the banner and the app-open ad do not.
        for (FullScreenZone zone : zones.values()) {
            zone.controller.pause();
        }
    }

    public synchronized void onResume() {
        for (FullScreenZone zone : zones.values()) {
            zone.controller.resume();
        }
    }

    /** An ad earned revenue (per impression, as its network reports it). */
    public void ecpmCallBack(int adzType, double revenue) {
        CallbackDispatcher.getInstance().adECPM(adzType, revenue);
    }

    /** An interstitial or video zone: its controller and what its ads tell the game. */
    private static class FullScreenZone implements AdListeners.VideoAdListener {
        final AdConfig2 config;
        final DAUNewClusterController controller = new DAUNewClusterController();
        private int videoFlag;
        private boolean showing;
        private boolean rewarded;

        FullScreenZone(AdConfig2 config) {
            this.config = config;
        }

        void start(Activity activity) {
            controller.setAdConfig(config, config.adzType == ADZ_TYPE_VIDEO ? "video" : "interstitial", this);
            controller.init(activity);
            controller.load();
        }

        void show(int videoFlag) {
            // Stored before the loaded check, so a failure report carries this call's flag.
            this.videoFlag = videoFlag;
            if (!controller.isLoaded()) {
                LogUtils.LogDByDebug(TAG + "show " + config.adzId + ": nothing loaded");
                showFailed();
                return;
            }
            // Reset for each show, so a reward from the previous show cannot carry over.
            rewarded = false;
            // An array so the listener can set it. It separates a failure before the show, which
            // reports 0, from the empty-cache notice after it, which reports nothing.
            final boolean[] started = {false};
            controller.show(new DAUNewClusterController.ShowListener() {
                @Override
                public void onAdSuccessShow() {
                    started[0] = true;
                    // showing gates onAdClosed and onAdShowFailed, so only an ad started through
                    // show reaches the game, and it does so once.
                    showing = true;
                }

                @Override
                public void onAdFailedToShow(String message) {
                    // After a show starts, this only says the cache is now empty.
                    LogUtils.LogDByDebug(TAG + "show " + config.adzId + ": " + message);
                    if (!started[0]) {
                        showFailed();
                    }
                }
            });
        }

        private void showFailed() {
            if (config.adzType == ADZ_TYPE_VIDEO) {
                CallbackDispatcher.getInstance().notifyVideoPlayed(videoFlag, 0);
            } else {
                CallbackDispatcher.getInstance().showInterstitialResult(0);
            }
        }

        @Override
        public void onAdLoaded(AdapterBase adapter) {
        }

        @Override
        public void onAdFailedToLoad(AdapterBase adapter, String error) {
        }

        @Override
        public void onAdBidPrice(AdapterBase adapter) {
        }

        @Override
        public void onAdStarted(AdapterBase adapter) {
            // Only interstitials report their start; a video reports once, at close, with whether
            // it earned the reward.
            if (config.adzType == ADZ_TYPE_INTERSTITIAL) {
                CallbackDispatcher.getInstance().showInterstitialResult(1);
            }
        }

        @Override
        public void onAdClicked(AdapterBase adapter) {
            CallbackDispatcher.getInstance().adsClick(config.adzType);
        }

        @Override
        public void onAdClosed(AdapterBase adapter) {
            if (!showing) {
                return;
            }
            // Cleared before reporting, so a repeated close reports nothing more.
            showing = false;
            if (config.adzType == ADZ_TYPE_VIDEO) {
                // Gives 1 only when onVideoRewarded came before the close.
                CallbackDispatcher.getInstance().notifyVideoPlayed(videoFlag, rewarded ? 1 : 0);
            } else {
                CallbackDispatcher.getInstance().showInterstitialClose();
            }
        }

        @Override
        public void onAdShowFailed(AdapterBase adapter, int code, String message) {
            if (!showing) {
                return;
            }
            // Cleared first, so a later close of the same ad reports nothing more.
            showing = false;
            showFailed();
        }

        @Override
        public void onVideoCompleted(AdapterBase adapter) {
        }

        @Override
        public void onVideoRewarded(AdapterBase adapter, String rewardName) {
            rewarded = true;
        }
    }
}
