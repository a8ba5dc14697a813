package com.jh.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.common.UserAppHelper;
import com.common.common.utils.DensityUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import magic.wizard.roguelike.games.R;

/**
 * 原生横幅视图：把原生广告的素材排成一条横幅（res/layout/native_banner_view.xml）。
 * The layout sits inside the network's own ad layout (setNativeAdLayout), which sits in this view.
 * Render types: 0 icon (a picture from setMediaUrl, or setMainDrawable, as the icon), 1 media (the
 * network's media view in the media slot), 2 the network binds the views itself by their ids
 * (get...ResId). Views the network gives for title, text or call to action take the place of the
 * layout's own.
 */
public class NativeBannerView extends RelativeLayout {
    /**
     * Render types, as in the class comment.
     */
    private static final int RENDER_ICON = 0;
    private static final int RENDER_MEDIA = 1;
    private static final int RENDER_BINDER = 2;
    private static final int FIX_WIDTH = 1;
    /**
     * Media slot layout types for sizeMedia. Any other value sizes the slot from ratio.
     */
    private static final int MEDIA_WRAP = 0;
    private static final int MEDIA_SIZE = 1;
    private static final int MEDIA_WIDTH = 2;
    /** Height of the media slot when none is given, in dp. */
    private static final float MEDIA_HEIGHT_DP = 48f;

    public interface AdRenderListener {
        void onRenderSuccess(NativeBannerView view);

        void onRenderFail(String message);
    }

    private final AdViewBuilder builder;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Set when the ad's request timed out: a render still loading its picture then reports nothing. */
    private volatile boolean timeOut;

    private NativeBannerView(Context context, AdViewBuilder builder) {
        super(context);
        this.builder = builder;
        // With no network layout, a plain RelativeLayout holds the banner layout.
        ViewGroup adLayout = builder.nativeAdLayout != null ? builder.nativeAdLayout : new RelativeLayout(context);
        // A view can have only one parent, and addView would throw if adLayout were still attached
        // elsewhere.
        if (adLayout.getParent() instanceof ViewGroup) {
            ((ViewGroup) adLayout.getParent()).removeView(adLayout);
        }
        addView(adLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Inflated into adLayout, a child of this view, so findViewById on this view finds the
        // banner's slots.
        LayoutInflater.from(context).inflate(R.layout.native_banner_view, adLayout, true);
    }

    public void setTimeOut() {
        timeOut = true;
    }

    /**
     * The ids a binder render uses. bindText gives a replacing network view the same id, so these
     * still find it.
     */
    public int getMediaViewResId() {
        return R.id.native_banner_media;
    }

    public int getTitleResId() {
        return R.id.native_banner_title;
    }

    public int getDescResId() {
        return R.id.native_banner_desc;
    }

    public int getIconViewResId() {
        return R.id.native_banner_icon;
    }

    public int getAdchoiceViewResId() {
        return R.id.native_banner_adchoice;
    }

    public int getActionResId() {
        return R.id.native_banner_action;
    }

    /**
     * Lays out the ad's material. Media and binder renders answer at once; an icon render answers
     * when its picture has loaded (on the main thread), or fails without one.
     */
    public void render(final AdRenderListener listener) {
        // Text slots are swapped first, in every render type, before the media and icon branches
        // run.
        bindText(R.id.native_banner_title, builder.titleView, builder.title);
        bindText(R.id.native_banner_desc, builder.descView, builder.desc);
        bindText(R.id.native_banner_action, builder.actionView, builder.ctaText);
        if (builder.adOptionsView != null) {
            putInto(findViewById(R.id.native_banner_adchoice), builder.adOptionsView,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        ViewGroup media = findViewById(R.id.native_banner_media);
        final ImageView icon = findViewById(R.id.native_banner_icon);
        // Set in every render type, so a drawable also fills the icon in media and binder renders.
        if (builder.mainDrawable != null) {
            icon.setImageDrawable(builder.mainDrawable);
        }
        if (builder.renderType == RENDER_ICON) {
            // An icon render hides the media slot and never sizes it.
            media.setVisibility(View.GONE);
            // A given drawable wins: mediaUrl is then not loaded.
            if (builder.mainDrawable != null) {
                listener.onRenderSuccess(this);
            } else if (TextUtils.isEmpty(builder.mediaUrl)) {
                listener.onRenderFail("no picture");
            } else {
                // Answers later on the main thread, or never if setTimeOut comes first.
                loadPicture(builder.mediaUrl, icon, listener);
            }
            return;
        }
        // Both media and binder renders size the media slot.
        sizeMedia(media);
        if (builder.renderType == RENDER_MEDIA) {
            if (builder.mediaView == null) {
                listener.onRenderFail("no media view");
                return;
            }
            putInto(media, builder.mediaView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // The icon is hidden only in a media render without a drawable. A binder render keeps
            // it for the network to fill.
            if (builder.mainDrawable == null) {
                icon.setVisibility(View.GONE);
            }
        }
        // A binder render always succeeds here.
        listener.onRenderSuccess(this);
    }

    /** The network's view (if any) takes the slot's place, id and layout; the text goes in. */
    private void bindText(int slotId, View networkView, String text) {
        View slot = findViewById(slotId);
        View target = slot;
        // On a second render, findViewById already returns the network view, so nothing is swapped
        // again.
        if (networkView != null && networkView != slot) {
            ViewGroup parent = (ViewGroup) slot.getParent();
            int index = parent.indexOfChild(slot);
            ViewGroup.LayoutParams params = slot.getLayoutParams();
            parent.removeView(slot);
            if (networkView.getParent() instanceof ViewGroup) {
                ((ViewGroup) networkView.getParent()).removeView(networkView);
            }
            // Taking the slot's id keeps findViewById, the get...ResId ids and the layout's
            // relative rules pointing at this view.
            networkView.setId(slotId);
            // Same index and layout params, so the view sits where the slot was.
            parent.addView(networkView, index, params);
            target = networkView;
        }
        // Text goes only into a TextView, and null text leaves the existing text.
        if (target instanceof TextView && text != null) {
            ((TextView) target).setText(text);
        }
        // An empty slot is hidden, except in a binder render, where the network fills the views
        // itself.
        if (networkView == null && TextUtils.isEmpty(text) && builder.renderType != RENDER_BINDER) {
            target.setVisibility(View.GONE);
        }
    }

    private static void putInto(ViewGroup slot, View view, ViewGroup.LayoutParams params) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // The slot holds only the new view.
        slot.removeAllViews();
        slot.addView(view, params);
    }

    /**
     * The media slot's size: as the media comes (0), the given width and height (1), the given
     * width (2) or from the media's aspect ratio (3), with the width (fix type 1) or the height
     * fixed.
     */
    private void sizeMedia(View media) {
        ViewGroup.LayoutParams params = media.getLayoutParams();
        int height = builder.mediaH > 0 ? builder.mediaH : DensityUtil.dp2px(getContext(), MEDIA_HEIGHT_DP);
        // WRAP_CONTENT is negative, so the width > 0 checks below treat it as no width given.
        int width = builder.mediaW > 0 ? builder.mediaW : ViewGroup.LayoutParams.WRAP_CONTENT;
        // Type 0 keeps the height and lets the width follow the media.
        if (builder.mediaLayoutType == MEDIA_WRAP) {
            width = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else if (builder.mediaLayoutType != MEDIA_SIZE && builder.ratio > 0) {
            // Width fixed: e.g. width 300 and ratio 1.5 give height 200. Type 1, or a ratio of 0
            // or less, keeps the sizes as given.
            if (builder.fixType == FIX_WIDTH && width > 0) {
                height = (int) Math.round(width / builder.ratio);
            } else if (builder.mediaLayoutType != MEDIA_WIDTH || width <= 0) {
                width = (int) Math.round(height * builder.ratio);
            }
        }
        params.width = width;
        params.height = height;
        media.setLayoutParams(params);
    }

    private void loadPicture(final String url, final ImageView icon, final AdRenderListener listener) {
        // Decoding runs off the main thread. The views are touched only in the post to the main
        // thread.
        UserAppHelper.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap picture = decode(url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // After a time-out, neither success nor failure is reported and the
                        // picture is dropped.
                        if (timeOut) {
                            return;
                        }
                        if (picture == null) {
                            listener.onRenderFail("picture not loaded: " + url);
                            return;
                        }
                        icon.setImageBitmap(picture);
                        listener.onRenderSuccess(NativeBannerView.this);
                    }
                });
            }
        });
    }

    /** A picture from a URL or a file path, or null. */
    private static Bitmap decode(String url) {
        // A leading "/" means a file path; anything else is opened as a URL. The stream is closed
        // either way.
        try (InputStream in = url.startsWith("/") ? new FileInputStream(url) : new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** The ad's material; each setter returns the builder. */
    public static class AdViewBuilder {
        private int renderType;
        private ViewGroup nativeAdLayout;
        private View mediaView;
        private String mediaUrl;
        private Drawable mainDrawable;
        private String title;
        private View titleView;
        private String desc;
        private View descView;
        private String ctaText;
        private View actionView;
        private View adOptionsView;
        private int mediaLayoutType;
        private int mediaW;
        private int mediaH;
        private int fixType;
        private double ratio;
        private int bannerType;

        public AdViewBuilder setRenderType(int renderType) {
            this.renderType = renderType;
            return this;
        }

        /** The network's ad layout (e.g. its native ad view), which holds the banner layout. */
        public AdViewBuilder setNativeAdLayout(ViewGroup nativeAdLayout) {
            this.nativeAdLayout = nativeAdLayout;
            return this;
        }

        public AdViewBuilder setMediaView(View mediaView) {
            this.mediaView = mediaView;
            return this;
        }

        public AdViewBuilder setMediaUrl(String mediaUrl) {
            this.mediaUrl = mediaUrl;
            return this;
        }

        public AdViewBuilder setMainDrawable(Drawable mainDrawable) {
            this.mainDrawable = mainDrawable;
            return this;
        }

        public AdViewBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public AdViewBuilder setTitleView(View titleView) {
            this.titleView = titleView;
            return this;
        }

        public AdViewBuilder setDesc(String desc) {
            this.desc = desc;
            return this;
        }

        public AdViewBuilder setDescView(View descView) {
            this.descView = descView;
            return this;
        }

        public AdViewBuilder setCtaText(String ctaText) {
            this.ctaText = ctaText;
            return this;
        }

        public AdViewBuilder setActionView(View actionView) {
            this.actionView = actionView;
            return this;
        }

        public AdViewBuilder setAdOptionsView(View adOptionsView) {
            this.adOptionsView = adOptionsView;
            return this;
        }

        public AdViewBuilder setMediaLayoutType(int mediaLayoutType) {
            this.mediaLayoutType = mediaLayoutType;
            return this;
        }

        /** Width of the media slot in px. */
        public AdViewBuilder setMediaW(int mediaW) {
            this.mediaW = mediaW;
            return this;
        }

        /** Height of the media slot in px. */
        public AdViewBuilder setMediaH(int mediaH) {
            this.mediaH = mediaH;
            return this;
        }

        public AdViewBuilder setFixType(int fixType) {
            this.fixType = fixType;
            return this;
        }

        /** The media's width / height. */
        public AdViewBuilder setRatio(double ratio) {
            this.ratio = ratio;
            return this;
        }

        public AdViewBuilder setBannerType(int bannerType) {
            this.bannerType = bannerType;
            return this;
        }

        /**
         * Each build makes a new view and moves nativeAdLayout into it.
         */
        public NativeBannerView build(Context context) {
            return new NativeBannerView(context, this);
        }
    }
}
