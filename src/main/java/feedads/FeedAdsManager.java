package feedads;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adv.core.AdsManager;
import com.jh.adapters.AdConfigs.AdConfig2;
import com.jh.adapters.AdConfigs.AdPlatConfig;
import com.jh.adapters.AdListeners;
import com.jh.adapters.AdapterBase;
import com.jh.controllers.AdapterRegistry;
import com.jh.controllers.DAUNewClusterController;
import com.jh.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import app.callback.CallbackDispatcher;

/**
 * 信息流广告：游戏画面上的广告控件，和游戏结束时的大图广告。
 * The game (C2dxAdsViewHelper, FeedAdsGameHelper) places widgets over its view: each widget is a
 * frame inside the game rect given at init, placed by the rect calls in the game view's pixels.
 * Feed ad data loads per table and icon on the ads framework's native path: the feed zone of the
 * ads settings (adzType 3, its platforms served by the native banner adapters) runs on a
 * DAUNewClusterController per table and icon, and the game polls getAdsStatus. A widget shown takes
 * the ad of the game's latest request (loadAds, requestGameOverBigAds). The game-over big ad's
 * request is answered through CallbackDispatcher.requestGameOverBigAds.
 * The game calls from its own thread; views and controllers are worked on the UI thread.
 */
public class FeedAdsManager {
    private static final String TAG = "FeedAdsManager ";
    /** Zone type of the feed in the ads settings. */
    public static final int ADZ_TYPE_FEED = 3;
    public static final int STATUS_NOT_LOADED = 0;
    public static final int STATUS_LOADED = 1;

    /**
     * Created with the class; every caller shares this one manager.
     */
    private static final FeedAdsManager instance = new FeedAdsManager();

    /**
     * Written by init on the game's thread and read by tasks on the UI thread, hence volatile.
     */
    private volatile Activity activity;
    private volatile FrameLayout gameRect;
    /**
     * Ids start at 1, so the -1 of createAdsWidget never matches a widget.
     */
    private final AtomicInteger nextWidgetId = new AtomicInteger(1);
    private final Map<Integer, Widget> widgets = new ConcurrentHashMap<>();
    private final Map<Integer, Widget> staticWidgets = new ConcurrentHashMap<>();
    /** Feed ad data by "tableId_iconId". */
    private final Map<String, FeedSlot> slots = new ConcurrentHashMap<>();
    private volatile FeedSlot gameOverSlot;
    /** The slot of the game's latest request: a widget shown takes its ad. */
    private volatile FeedSlot requestedSlot;

    public static FeedAdsManager getInstance() {
        return instance;
    }

    /** The game screen is up: widgets go inside gameRect. A new game screen starts anew. */
    public void init(Activity activity, FrameLayout gameRect) {
        log("init " + activity);
        this.activity = activity;
        this.gameRect = gameRect;
        // A new game screen drops all widgets, slots and the pending request. Ids keep counting
        // up, so an id from the old screen never matches a new widget.
        widgets.clear();
        staticWidgets.clear();
        slots.clear();
        gameOverSlot = null;
        requestedSlot = null;
    }

    // ---------------- widgets ----------------

    /** A new, empty and hidden widget; its id, or -1 before init. */
    public int createAdsWidget() {
        if (gameRect == null) {
            log("createAdsWidget before init");
            return -1;
        }
        // The id is taken on the caller's thread and returned at once. The widget is added later
        // on the UI thread. Tasks posted from the game's thread run in posting order, so later
        // calls with this id find the widget.
        final int adid = nextWidgetId.getAndIncrement();
        runOnUi(new Runnable() {
            @Override
            public void run() {
                widgets.put(adid, newWidget());
            }
        });
        return adid;
    }

    public void setAdsWidgetRect(final int adid, final int left, final int top, final int width, final int height) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                Widget widget = widgets.get(adid);
                if (widget != null) {
                    place(widget, Gravity.LEFT | Gravity.TOP, left, top, width, height);
                }
            }
        });
    }

    /**
     * Like setAdsWidgetRect, the widget anchored at position ("left", "right", "top", "bottom",
     * "center" and their pairs, e.g. "bottom_center"); the offsets count from the anchoring edges.
     */
    public void setAdsWidgetRectNew(final int adid, final String position, final int left, final int top,
                                    final int width, final int height) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                Widget widget = widgets.get(adid);
                if (widget != null) {
                    place(widget, gravityOf(position), left, top, width, height);
                }
            }
        });
    }

    /** The widget's frame: colour (e.g. "#FFFFFF"), its width around the ad, top-left and bottom-right radii. */
    public void setBigAdsViewColor(final int adid, final String color, final int size, final int radiusTL,
                                   final int radiusBR) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                Widget widget = widgets.get(adid);
                if (widget == null) {
                    return;
                }
                GradientDrawable background = new GradientDrawable();
                // An unreadable colour returns before anything changes, so the frame keeps its
                // earlier background and padding.
                try {
                    background.setColor(Color.parseColor(color));
                } catch (IllegalArgumentException e) {
                    log("setBigAdsViewColor " + adid + " unreadable colour " + color);
                    return;
                }
                // The radii go as x,y pairs for top-left, top-right, bottom-right and bottom-left.
                // For example, radiusTL 10 and radiusBR 20 give {10,10,0,0,20,20,0,0}: two round
                // corners and two square ones.
                background.setCornerRadii(new float[]{radiusTL, radiusTL, 0, 0, radiusBR, radiusBR, 0, 0});
                widget.frame.setBackground(background);
                // The padding leaves a band of size pixels of the background around the ad, which
                // forms the frame.
                widget.frame.setPadding(size, size, size, size);
            }
        });
    }

    /** Moves the widget to the offsets, fills it with the requested ad if it has none, and shows it if it holds one. */
    public void showAds(final int adid, final int left, final int top) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                Widget widget = widgets.get(adid);
                if (widget == null) {
                    return;
                }
                // The params were set by newWidget or place, so they are FrameLayout ones. The
                // anchor and size set earlier are kept; only the offsets change.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) widget.frame.getLayoutParams();
                place(widget, params.gravity, left, top, params.width, params.height);
                show(widget);
            }
        });
    }

    public void setAdsVisible(final int adid, final boolean visible) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                setVisible(widgets.get(adid), visible);
            }
        });
    }

    /** Takes the widget off the game view; its ad is done and the table loads the next. */
    public void removeAdsWidget(final int adid) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                remove(widgets.remove(adid));
            }
        });
    }

    /**
     * A static widget of the game's id, at the rect of the given mode (the arrays hold one rect per
     * mode), filled with the requested ad and shown. 1 when it holds an ad, else 0.
     */
    public int showStaticAds(final int adid, final int mode, final int[] leftArray, final int[] topArray,
                             final int[] widthArray, final int[] heightArray, int[] extraArray, int[] flagArray) {
        // mode must index all four rect arrays. Otherwise nothing is placed and the game gets 0.
        if (gameRect == null || mode < 0 || leftArray == null || topArray == null || widthArray == null
                || heightArray == null || mode >= Math.min(Math.min(leftArray.length, topArray.length),
                Math.min(widthArray.length, heightArray.length))) {
            log("showStaticAds " + adid + ": no rect for mode " + mode);
            return 0;
        }
        Widget existing = staticWidgets.get(adid);
        FeedSlot slot = requestedSlot;
        // Worked out on the calling thread, before the UI task runs, so the game gets an answer at
        // once.
        int result = (existing != null && existing.adapter != null) || (slot != null && slot.isLoaded()) ? 1 : 0;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                Widget widget = staticWidgets.get(adid);
                if (widget == null) {
                    widget = newWidget();
                    staticWidgets.put(adid, widget);
                }
                // The arrays are read when this task runs, not copied beforehand.
                place(widget, Gravity.LEFT | Gravity.TOP, leftArray[mode], topArray[mode], widthArray[mode], heightArray[mode]);
                show(widget);
            }
        });
        return result;
    }

    public void setStaticAdsVisible(final int adid, final boolean visible) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                setVisible(staticWidgets.get(adid), visible);
            }
        });
    }

    public void removeStaticAdsWidget(final int adid) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                remove(staticWidgets.remove(adid));
            }
        });
    }

    // ---------------- feed ad data ----------------

    /** 1 when feed ads can load: the game screen is up and the ads settings have a feed zone. */
    public int canLoadAdsData(int tableId, int iconId) {
        return activity != null && feedZone() != null ? 1 : 0;
    }

    /** Starts loading the ad of a table and icon ahead of the game's requests. */
    public void initFeedAds(final int tableId, final int iconId) {
        if (canLoadAdsData(tableId, iconId) == 0) {
            return;
        }
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // A repeated call starts nothing new while the slot's ad is loaded or loading.
                slot(tableId, iconId).request();
            }
        });
    }

    /**
     * Requests the ad of a table and icon (priceId is the game's price level, logged); the next
     * widget shown takes it once loaded. False when feed ads cannot load.
     */
    public boolean loadAds(final int tableId, int priceId, final int iconId) {
        log("loadAds table " + tableId + " price " + priceId + " icon " + iconId);
        if (canLoadAdsData(tableId, iconId) == 0) {
            return false;
        }
        runOnUi(new Runnable() {
            @Override
            public void run() {
                FeedSlot slot = slot(tableId, iconId);
                // Set on the UI thread, so a show queued after this call sees this slot.
                requestedSlot = slot;
                slot.request();
            }
        });
        return true;
    }

    /** loadAds answering 1 or 0. */
    public int loadAdsNew(int tableId, int priceId, int iconId) {
        return loadAds(tableId, priceId, iconId) ? 1 : 0;
    }

    public int getAdsStatus(int tableId, int iconId) {
        // A slot is made only once the UI task of initFeedAds or loadAds has run. Until then this
        // answers STATUS_NOT_LOADED.
        FeedSlot slot = slots.get(key(tableId, iconId));
        return slot != null && slot.isLoaded() ? STATUS_LOADED : STATUS_NOT_LOADED;
    }

    /** The ad of a table and icon shown in widgets within container (anywhere if null) is done. */
    public void removeAds(final int tableId, final int iconId, final ViewGroup container) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                FeedSlot slot = slots.get(key(tableId, iconId));
                if (slot == null) {
                    return;
                }
                // Both kinds of widget are checked in one pass. A widget matches when its frame is
                // the container or sits directly in it.
                List<Widget> all = new ArrayList<>(widgets.values());
                all.addAll(staticWidgets.values());
                for (Widget widget : all) {
                    if (widget.slot == slot && (container == null || widget.frame == container
                            || widget.frame.getParent() == container)) {
                        clear(widget);
                        // Hidden after clearing, so the empty frame's background does not stay on
                        // screen.
                        widget.frame.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /** Starts loading the game-over big ad. */
    public void initGameOverBigAds() {
        if (canLoadAdsData(0, 0) == 0) {
            return;
        }
        runOnUi(new Runnable() {
            @Override
            public void run() {
                gameOverSlot().request();
            }
        });
    }

    /**
     * Requests the game-over big ad: requestGameOverBigAds(1) when it is loaded (at once or when it
     * comes), 0 when it cannot load or every platform has failed. The next widget shown takes it.
     */
    public void requestGameOverBigAds() {
        if (canLoadAdsData(0, 0) == 0) {
            CallbackDispatcher.getInstance().requestGameOverBigAds(0);
            return;
        }
        runOnUi(new Runnable() {
            @Override
            public void run() {
                FeedSlot slot = gameOverSlot();
                requestedSlot = slot;
                // An ad already loaded is answered at once; the waiting flag is left unset.
                if (slot.isLoaded()) {
                    CallbackDispatcher.getInstance().requestGameOverBigAds(1);
                    return;
                }
                // Set before request(), so the answer to this load finds it.
                slot.gameOverRequest = true;
                slot.request();
                // Adapters are added as the controller creates them. None after a load means no
                // platform of the zone has an adapter class.
                if (slot.adapters.isEmpty()) {
                    // No platform of the zone has an adapter: nothing will come.
                    slot.gameOverRequest = false;
                    CallbackDispatcher.getInstance().requestGameOverBigAds(0);
                }
            }
        });
    }

    // ---------------- inside ----------------

    private AdConfig2 feedZone() {
        // The first zone of the feed type is taken; null when the settings have none.
        for (AdConfig2 zone : AdsManager.getInstance().getZones()) {
            if (zone.adzType == ADZ_TYPE_FEED) {
                return zone;
            }
        }
        return null;
    }

    private static String key(int tableId, int iconId) {
        // For example, table 3 and icon 7 give "3_7". Ints hold no '_', so distinct pairs give
        // distinct keys.
        return tableId + "_" + iconId;
    }

    /**
     * Called only from UI-thread tasks, so the get-then-put cannot race.
     */
    private FeedSlot slot(int tableId, int iconId) {
        String key = key(tableId, iconId);
        FeedSlot slot = slots.get(key);
        if (slot == null) {
            slot = new FeedSlot(feedZone(), activity);
            slots.put(key, slot);
        }
        return slot;
    }

    private FeedSlot gameOverSlot() {
        if (gameOverSlot == null) {
            gameOverSlot = new FeedSlot(feedZone(), activity);
        }
        return gameOverSlot;
    }

    private void runOnUi(Runnable task) {
        Activity current = activity;
        // Before init, tasks are dropped, not kept for later.
        if (current == null) {
            log("called before init");
            return;
        }
        // Runs the task at once when already on the UI thread; otherwise it is posted.
        current.runOnUiThread(task);
    }

    private Widget newWidget() {
        FrameLayout frame = new FrameLayout(activity);
        // Starts hidden so an empty frame never shows. It wraps its content until place gives it a
        // size.
        frame.setVisibility(View.GONE);
        gameRect.addView(frame, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP));
        return new Widget(frame);
    }

    private static int gravityOf(String position) {
        String p = position == null ? "" : position.toLowerCase(Locale.ROOT);
        // The first match wins in each direction. For example, "bottom_center" gives
        // CENTER_HORIZONTAL|BOTTOM, "center" gives both centres, and null or unknown text gives
        // LEFT|TOP.
        int horizontal = p.contains("left") ? Gravity.LEFT : p.contains("right") ? Gravity.RIGHT
                : p.contains("center") ? Gravity.CENTER_HORIZONTAL : Gravity.LEFT;
        int vertical = p.contains("top") ? Gravity.TOP : p.contains("bottom") ? Gravity.BOTTOM
                : p.contains("center") ? Gravity.CENTER_VERTICAL : Gravity.TOP;
        return horizontal | vertical;
    }

    /** Size and place in the game rect; each offset counts from the edge the widget is anchored to. */
    private static void place(Widget widget, int gravity, int left, int top, int width, int height) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, gravity);
        // For a right anchor the left offset becomes the right margin. For example, RIGHT|BOTTOM
        // with left 20 and top 30 puts the widget 20 px from the right and 30 px from the bottom.
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
            params.rightMargin = left;
        } else {
            params.leftMargin = left;
        }
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            params.bottomMargin = top;
        } else {
            params.topMargin = top;
        }
        widget.frame.setLayoutParams(params);
    }

    private void show(Widget widget) {
        // A widget already holding an ad keeps it; only an empty one takes the requested slot's
        // ad.
        if (widget.adapter == null) {
            FeedSlot slot = requestedSlot;
            if (slot != null && slot.isLoaded()) {
                widget.adapter = slot.showIn(widget.frame);
                // When no adapter took the show, the widget stays empty and hidden and tries again
                // on its next show.
                widget.slot = widget.adapter == null ? null : slot;
            }
        }
        if (widget.adapter != null) {
            widget.frame.setVisibility(View.VISIBLE);
        }
    }

    private static void setVisible(Widget widget, boolean visible) {
        if (widget != null) {
            widget.frame.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void remove(Widget widget) {
        if (widget == null) {
            return;
        }
        // The ad is released before the frame is detached.
        clear(widget);
        if (widget.frame.getParent() instanceof ViewGroup) {
            ((ViewGroup) widget.frame.getParent()).removeView(widget.frame);
        }
    }

    /** The widget's ad is done: its platform is cleared and the table's controller loads again. */
    private static void clear(Widget widget) {
        if (widget.adapter != null) {
            // adapter and slot are always set together in show, so slot is non-null here.
            widget.slot.release(widget.adapter);
        }
        widget.adapter = null;
        widget.slot = null;
        widget.frame.removeAllViews();
    }

    private static void log(String msg) {
        LogUtils.LogDByDebug(TAG + msg);
    }

    /** A frame over the game view and the feed ad it shows. */
    private static class Widget {
        final FrameLayout frame;
        /**
         * Written and read on the UI thread, and read by showStaticAds on the game's thread.
         */
        volatile FeedSlot slot;
        volatile AdapterBase adapter;

        Widget(FrameLayout frame) {
            this.frame = frame;
        }
    }

    /**
     * The feed ad data of one table and icon (or of the game-over big ad): the feed zone's
     * controller, with the native banner adapters of the zone's platforms. Ads render into a
     * placeholder until shown; a show puts the best loaded one into the widget's frame.
     */
    private static class FeedSlot extends DAUNewClusterController {
        private final FrameLayout placeholder;
        private final List<AdapterBase> adapters = new ArrayList<>();
        /** A game-over request waits for its answer. */
        boolean gameOverRequest;

        FeedSlot(AdConfig2 zone, Activity activity) {
            // Loaded ads render here until a show moves them into a widget's frame.
            placeholder = new FrameLayout(activity);
            setAdConfig(zone, "feed", new Answers());
            init(activity);
        }

        @Override
        protected ViewGroup getAdRootView() {
            return placeholder;
        }

        @Override
        protected Class<?> getAdapterClass(int platId) {
            return AdapterRegistry.getAdapterClass(AdapterRegistry.TYPE_BANNER, platId);
        }

        @Override
        protected AdapterBase newDAUAdapter(Class<?> adapterClass, AdPlatConfig platConfig) {
            AdapterBase adapter = super.newDAUAdapter(adapterClass, platConfig);
            if (adapter != null) {
                // Every adapter the controller creates is recorded, so isLoading and showIn can
                // see them.
                adapters.add(adapter);
            }
            return adapter;
        }

        /** Starts a load unless an ad is there or one is on its way. */
        void request() {
            if (!isLoaded() && !isLoading()) {
                load();
            }
        }

        private boolean isLoading() {
            for (AdapterBase adapter : adapters) {
                // Any adapter still requesting or started counts as a load on its way.
                if (adapter.getStateRequest() || adapter.getStateStart()) {
                    return true;
                }
            }
            return false;
        }

        /** Shows the best loaded ad in frame; the adapter showing it, or null. */
        AdapterBase showIn(FrameLayout frame) {
            List<AdapterBase> loaded = new ArrayList<>();
            for (AdapterBase adapter : adapters) {
                if (adapter.getStateSuccess()) {
                    // Every loaded adapter is pointed at frame first, because the controller picks
                    // which one it shows.
                    adapter.switchRootView(frame);
                    loaded.add(adapter);
                }
            }
            show(new ShowListener() {
                @Override
                public void onAdSuccessShow() {
                }

                @Override
                public void onAdFailedToShow(String message) {
                    // After a show starts, this only says the cache is now empty.
                    log("show: " + message);
                }
            });
            // The loaded adapter that left the success state during show() is taken as the one
            // shown.
            for (AdapterBase adapter : loaded) {
                if (!adapter.getStateSuccess()) {
                    return adapter;
                }
            }
            return null;
        }

        /** The shown ad is done: cleared, and the controller goes on as after a close. */
        void release(AdapterBase adapter) {
            // The ad is stopped first; then the controller's own close handling runs, not the
            // Answers listener.
            adapter.stopLoad();
            onAdClosed(adapter);
        }

        /** The zone's listener: answers a waiting game-over request. */
        private class Answers implements AdListeners.AdapterListener {
            @Override
            public void onAdLoaded(AdapterBase adapter) {
                if (gameOverRequest) {
                    // Cleared before answering, so a later load does not answer the same request
                    // twice.
                    gameOverRequest = false;
                    CallbackDispatcher.getInstance().requestGameOverBigAds(1);
                }
            }

            @Override
            public void onAdFailedToLoad(AdapterBase adapter, String error) {
                // Answers 0 only once no adapter holds an ad and none is still loading, so every
                // platform has failed.
                if (gameOverRequest && !isLoaded() && !isLoading()) {
                    gameOverRequest = false;
                    CallbackDispatcher.getInstance().requestGameOverBigAds(0);
                }
            }

            @Override
            public void onAdBidPrice(AdapterBase adapter) {
            }

            @Override
            public void onAdStarted(AdapterBase adapter) {
            }

            @Override
            public void onAdClicked(AdapterBase adapter) {
            }

            @Override
            public void onAdClosed(AdapterBase adapter) {
            }

            @Override
            public void onAdShowFailed(AdapterBase adapter, int code, String message) {
            }
        }
    }
}
