package com.common.game;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import actbridge.GameHost;

import com.adv.core.AdsManager;
import com.common.ad.PayManager;
import com.common.common.act.v2.ActivityDelegate;
import com.common.game.feed.C2dxAdsViewHelper;
import com.common.route.Router;
import com.common.route.photopick.PhotoPickProvider;
import com.unity3d.player.UnityPlayer;

import statistic.StatisticHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏页基类：注册为ActivityDelegate的生命周期宿主，CallbackDispatcher经它把回调送到游戏。
 * Each callback reaches the game as a Unity message to the callback game object: the method is the
 * callback name and the message its parameters as JSON.
 */
public class GameActivity extends AppCompatActivity implements GameHost {
    /**
     * Name of the game object in the Unity scene that receives every callback; it must exist
     * there.
     */
    public static final String CALLBACK_OBJECT = "PlatformCallback";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before ads and pay are started below, so their callbacks can reach this activity.
        ActivityDelegate.getInstance().setLifecycleHost(this);
        StatisticHelper.onGameActivityInit(this);
        // Result launchers must be registered before the activity is started.
        PhotoPickProvider photoPick = Router.getProvider(PhotoPickProvider.class);
        // The photo pick provider may be absent; then there is no launcher to register.
        if (photoPick != null) {
            photoPick.registerPickLauncher(this);
        }
        AdsManager.getInstance().initAds(this);
        PayManager.getInstance().onCreate(this);
        // Feed ad widgets go over the game view, inside the content frame that holds it.
        C2dxAdsViewHelper.getInstance().init(this, (FrameLayout) findViewById(android.R.id.content));
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticHelper.onResume(this);
        AdsManager.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        // Pause work runs before super.onPause, the mirror of onResume, where it runs after super.
        StatisticHelper.onPause(this);
        AdsManager.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The launcher and pay are released before super.onDestroy, the reverse of the order in
        // onCreate.
        PhotoPickProvider photoPick = Router.getProvider(PhotoPickProvider.class);
        if (photoPick != null) {
            photoPick.unregisterPickLauncher(this);
        }
        PayManager.getInstance().onDestroy(this);
        super.onDestroy();
    }

    public void commonCallbackByMap(String callbackName, HashMap<String, Object> params) {
        // The map becomes one JSON object, e.g. params code=0 gives {"code":0}; UnitySendMessage
        // calls the method named callbackName on the game object.
        UnityPlayer.UnitySendMessage(CALLBACK_OBJECT, callbackName, new JSONObject(params).toString());
    }

    public void commonCallbackByList(String callbackName, List<Map<String, String>> list) {
        // The list becomes a JSON array of objects, e.g. [{"id":"a"}].
        UnityPlayer.UnitySendMessage(CALLBACK_OBJECT, callbackName, new JSONArray(list).toString());
    }
}
