/*
 * Static front end for app statistics that forwards calls to several reporting helpers. init wires
 * EventDispatcher and RequestManager to one shared Volley request queue and executor, then starts
 * AttributionStatistic, EventUploader and StatisticInitializer, which the other methods call into.
 * Simple label, count and duration events go straight to EventDispatcher, while map, JSON and
 * Bundle events are routed through logEventMap into trackEvent. trackEvent filters each event,
 * resolves its final id, notifies the ads manager about game and level events, and sends it to the
 * sinks whose platform flags match. onBackground saves a timestamp that onForeground later reads
 * to compute time spent in the background, and several lifecycle and purchase hooks only write a
 * log line.
 */
package statistic;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import adevent.AdShowEvent;
import app.network.RequestManager;
import report.RetentionReporter;

import com.android.volley.VolleySingleton;
import com.common.common.ConstantsReader;
import com.common.common.UserAppHelper;
import com.common.common.helper.AdsManagerHelper;
import com.common.common.utils.CommonUtils;
import com.common.common.utils.LogUtils;
import com.common.common.utils.PreferencesStore;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticHelper {

    /**
     * Lazily built list of event ids, read from the online config key "dbt_flush_events", whose
     * upload triggers an immediate flush. It stays null until the first platform-1 event reaches
     * trackEvent and is never rebuilt once set. Being volatile, a list published by one thread is
     * visible to the others.
     */
    private static volatile ArrayList<String> flushEvents;

    /**
     * 在Application中调用，初始化统计
     *
     * @param context Context
     */
    public static void init(Context context, ExecutorService mExecutorService) {
        logDebug("统计SDK初始化(Application)");

        EventDispatcher.init(context, VolleySingleton.getInstance(context).getRequestQueue(),
                mExecutorService);
        RequestManager.init(context, VolleySingleton.getInstance(context).getRequestQueue(),
                mExecutorService);
        // Reads the delay flag from the ads constants, defaulting to false, and hands it to
        // AttributionStatistic.
        boolean isDelayReportStatistic = ConstantsReader.getAdsBoolConstant(
                "delayReportStatistic", false);
        // 新统计初始化
        AttributionStatistic.init(UserAppHelper.getApplication(), isDelayReportStatistic);
        EventUploader.init(UserAppHelper.getApplication());
        new com.common.common.statistic.StatisticInitializer().init(context);
    }

    /**
     * 游戏Activity初始化时调用，仅输出日志
     *
     * @param mActivity Activity
     */
    public static void onGameActivityInit(Activity mActivity) {
        logDebug("统计SDK初始化(GameAct)");
    }

    /**
     * 在Activity.onResume中调用，仅输出日志
     *
     * @param mActivity Activity
     */
    public static void onResume(Activity mActivity) {
        logDebug("统计SDK-onResume");
    }

    /**
     * 在Activity.onPause中调用，仅输出日志
     *
     * @param mActivity Activity
     */
    public static void onPause(Activity mActivity) {
        logDebug("统计SDK-onPause");
    }

    /**
     * 页面开始，仅输出日志
     *
     * @param pageName 页面名称
     */
    public static void onPageStart(String pageName) {
        logDebug("统计SDK-页面开始");
    }

    /**
     * 页面结束，仅输出日志
     *
     * @param pageName 页面名称
     */
    public static void onPageEnd(String pageName) {
        logDebug("统计SDK-页面结束");
    }

    /**
     * 简单事件统计(包括单一的记录或在同一维度下的数字记录)
     *
     * @param eventid 事件ID
     * @param label   Label
     */
    public static void logEvent(Context pContext, String eventid, String label) {
        logDebug("统计SDK-事件统计：" + eventid + ",label:" + label);
        EventDispatcher.logEvent(eventid, label);
    }

    /**
     * 在同一维度下的计数事件统计
     *
     * @param eventid Event ID
     * @param label   Label
     * @param n       数字
     */
    public static void logCountEventWithLabel(Context pContext, String eventid, String label, int n) {
        logDebug("统计SDK-事件统计：" + eventid + ",label:" + label + ",n:" + n);
        EventDispatcher.logCountEventWithLabel(eventid, label, n);
    }

    /**
     * 在同一维度下的计数事件统计，不带label
     *
     * @param n 数字
     */
    public static void logNumericEvent(Context pContext, String eventid, int n) {
        logDebug("统计SDK-事件统计：" + eventid + ",n:" + n);
        EventDispatcher.logNumericEvent(eventid, n);
    }

    /**
     * 在同一维度下的计时统计，仅限于带label的统计
     *
     * @param n        事件发生次数
     * @param duration 持续时长，单位毫秒
     */
    public static void logDurationWithLabel(Context pContext, String eventid, String label, int n, int duration) {
        logDebug("统计SDK-时长统计：" + eventid + ",label:" + label + ",ms:" + duration);
        EventDispatcher.logDurationWithLabel(eventid, label, n, duration);
    }

    /**
     * 事件时长统计，限定eventid
     *
     * @param duration 持续时长，单位毫秒
     */
    public static void logDuration(Context pContext, String eventid, int duration) {
        logDebug("统计SDK-时长统计：" + eventid + ",ms:" + duration);
        EventDispatcher.logDuration(eventid, duration);
    }

    /**
     * 事件参数统计
     */
    public static void logEventWithParams(Context pContext, String eventid, HashMap<String, Object> params) {
        // params must be non-null because toString is called on it before serialization.
        logDebug("统计SDK-事件统计：" + eventid + ",param:" + params.toString());
        String param = new Gson().toJson(params);
        // Goes straight to EventUploader, so no filters, "att" handling or platform checks from
        // trackEvent apply here.
        EventUploader.upload(eventid, param);
    }

    public static void logJsonEvent(String eventid, String params, int... platforms) {
        try {
            HashMap<String, Object> config = new HashMap<String, Object>();
            // Only top-level keys are copied into the map, so nested values stay as JSONObject or
            // JSONArray. Malformed JSON, or any other exception, is caught and printed, and the
            // event is dropped.
            JSONObject jsonObject = new JSONObject(params);

            Iterator it = jsonObject.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                Object value = jsonObject.get(key);
                config.put(key, value);
            }

            logEventMap(eventid, config, platforms);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bundle事件参数统计（归因SDK使用），转为map后按全部平台上报
     */
    public static void logEvent(String eventId, Bundle params) {
        HashMap<String, Object> properties = new HashMap<>();
        for (String key : params.keySet()) {
            properties.put(key, params.get(key));
        }
        // No platforms are passed, and matchesFlag treats an empty list as a match, so every sink
        // that adtrack allows receives the event.
        logEventMap(eventId, properties);
    }

    /**
     * map事件参数统计
     *
     * @param eventid
     * @param properties
     * @param platforms 上报平台
     */

    public static void logEventMap(String eventid, HashMap<String, Object> properties, int... platforms) {
        // The caller's map is changed in place. For example, {"att": true, "x": 1} leaves adtrack
        // true and properties {"x": 1}, while a map without "att" keeps adtrack false.
        boolean adtrack = false;
        // "att"只作为归因开关，不随事件上报
        if (properties != null && properties.containsKey("att")) {
            adtrack = CommonUtils.getBoolean(properties.get("att"), false);
            properties.remove("att");
        }
        trackEvent(eventid, properties, adtrack, platforms);
    }

    /**
     * 事件统计，不需要加任何的参数
     *
     * @param eventid
     */
    public static void logEventOnly(Context pContext, String eventid) {
        logDebug("统计SDK-事件统计：" + eventid);
        EventDispatcher.logEventOnly(eventid);
    }

    /**
     * 设置Debug模式，仅输出日志
     *
     * @param isDebug
     */
    public static void setDebugMode(boolean isDebug) {
        logDebug("设置Debug模式:" + isDebug);
    }

    /**
     * 命名序列统计，需要严格依赖事件的先后顺序
     *
     * @param event 事件ID
     * @param label 事件标签
     */
    public static void logOrderedEvent(String event, String label) {
        logDebug("统计SDK-顺序事件：" + event + ",label:" + label);
        RequestManager.dispatch(event, label);
    }

    /**
     * 程序进入前台的时候调用
     *
     * @param pContext Context
     */
    public static void onForeground(Context pContext) {
        logDebug("统计SDK进入前台");

        // Retention is reported on entering the foreground only when this ads constant is set.
        if (ConstantsReader.getAdsBoolConstant("onAppEnterForegroundReportDayStart", false)) {
            reportRetention(UserAppHelper.getApplication());
        }

        // "background_duration" is the time spent in background in millis: now minus the
        // timestamp saved by onBackground. If nothing was stored, the event goes out with no
        // properties.
        Long backgroundTime = PreferencesStore.getInstance()
                .getLong("app_background");
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (backgroundTime != null) {
            params.put("background_duration", System.currentTimeMillis() - backgroundTime);
            // A single platform value of 0 matches every flag in matchesFlag, so the event reaches
            // all sinks.
            logEventMap("app_foreground", params, 0);
        } else {
            logSimpleEvent("app_foreground", 0);
        }
        // Also sends the label event "app"/"app_foreground" through EventDispatcher, separately
        // from the map event above.
        logEvent(pContext, "app", "app_foreground");
        ApmReporter
                .report("app_foreground_apm", null);
    }

    /**
     * 程序进入后台的时候调用
     *
     * @param pContext Context
     */
    public static void onBackground(Context pContext) {
        logDebug("统计SDK进入后台");
        // The dispatcher is told about the background state and RequestManager is shut down before
        // app_background is tracked.
        EventDispatcher.getInstance().onBackground();
        RequestManager.getInstance().shutdown();

        HashMap<String, Object> map = new HashMap<>();
        String lastEvent = SessionState.getInstance().getLastEvent();
        HashMap<String, Object> lastEventProperties = SessionState
                .getInstance().getLastEventProperties();
        // The last event's properties are merged after "last_event" is put, so a property that is
        // itself named "last_event" overrides the event name. Without a last event, the map stays
        // empty.
        if (lastEvent != null) {
            map.put("last_event", lastEvent);
            if (lastEventProperties != null) {
                map.putAll(lastEventProperties);
            }
        }
        logEventMap("app_background", map, 0);
        logEvent(pContext, "app", "app_background");
        // The timestamp is saved after the event is sent; onForeground subtracts it from the
        // current time, so a value of 1000 read at 61000 gives a background_duration of 60000.
        PreferencesStore.getInstance().putLong("app_background",
                System.currentTimeMillis());
        ApmReporter
                .report("app_background_apm", null);
    }

    /**
     * 购买商品数据更新，仅输出日志
     */
    public static void reportPurchase(Float realtimeRev, String orderID,
                                      String productsInfo, String preInfo) {
        logDebug("统计SDK-上报购买信息：" + realtimeRev + ",contentType:"
                + orderID + ",contentId:" + productsInfo + ",currency:"
                + preInfo);
    }

    /**
     * 购买道具，仅输出日志
     *
     * @param name  道具名称
     * @param num   道具数量
     * @param price 道具价格
     */
    public static void logPurchaseItem(String name, int num, double price) {
        logDebug("统计SDK-购买道具:" + name + ", number:" + num + ", price"
                + price);
    }

    /**
     * 游戏关卡开始
     *
     * @param pLevelName 关卡名称
     */
    public static void onLevelStart(String pLevelName) {
        logDebug("统计SDK-游戏等级开始");
    }

    /**
     * 游戏关卡失败
     *
     * @param pLevelName 关卡名称
     */
    public static void onLevelFail(String pLevelName) {
        logDebug("统计SDK-游戏等级失败");
    }

    /**
     * 游戏关卡完成
     *
     * @param pLevelName 关卡名称
     */
    public static void onLevelComplete(String pLevelName) {
        logDebug("统计SDK-游戏等级完成");
    }

    /**
     * 算留存数据统计
     *
     * @param pContext
     */
    public static void reportRetention(Context pContext) {
        logDebug("统计SDK-上报留存");
        RetentionStatistic.reportRetention(pContext);
        AttributionStatistic.reportRetention(pContext);
        RetentionReporter.getInstance().reportRetention(pContext);
    }

    /**
     * app使用时长级别统计
     */
    public static void reportAppRunLevel(int appRunLevel) {
        logDebug("统计SDK-App使用时长等级:" + appRunLevel);
        RetentionStatistic.reportAppRunLevel(appRunLevel);
        AttributionStatistic.reportAppRunLevel(appRunLevel);
        RetentionReporter.getInstance().reportAppRunLevel(appRunLevel);
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("level", appRunLevel);
        // Sent with adtrack true to platforms 1 and 4 only, so EventUploader and
        // AttributionEventReporter receive it but AttributionStatistic.trackEvent (flag 3) does
        // not.
        trackEvent("app_run_level", properties, true, 1, 4);
    }

    /**
     * 算使用时长统计
     */
    public static void reportAppUsage(Long pApp_install_time,
                                      int appUseDuration) {
        logDebug("统计SDK-获取App使用时长：" + pApp_install_time);
        AttributionStatistic.reportAppUsage(pApp_install_time, appUseDuration);
    }

    protected static void logDebug(String text) {
        LogUtils.debug("COM-StatisticHelper", text);
    }

    protected static void logInfo(String text) {
        LogUtils.info("COM-StatisticHelper", text);
    }

    public static void trackEvent(String eventId, HashMap<String, Object> properties, boolean adtrack, int... platforms) {
        // With null properties, logSimpleEvent re-enters this method through logEventMap with an
        // empty map and adtrack false, so the adtrack argument passed here is not kept.
        if (properties == null) {
            logDebug("统计SDK-新统计参数为空，执行onNewEvent(eventId, platforms)函数");
            logSimpleEvent(eventId, platforms);
            return;
        }
        // The filters run in order, SessionState first and then AdShowEvent; if either rejects the
        // event, it is dropped before the ads manager hooks and all sinks.
        if (!SessionState.getInstance().passesFilter(eventId,
                properties, platforms)) {
            logDebug("统计SDK-新统计：" + eventId + " [SET FILTER], properties:"
                    + properties.toString());
            return;
        }
        if (AdShowEvent.isFiltered(eventId, properties)) {
            logDebug("统计SDK-新统计：AdShowEvent ：" + eventId + " [SET FILTER], properties:"
                    + properties.toString());
            return;
        }

        // The resolved id, not the incoming one, is used for logging, the game hooks, every sink
        // and the flush check.
        String newEventId = AdShowEvent.resolveEventId(eventId, properties);
        if (TextUtils.equals("app_launch", newEventId)) {
            logInfo("统计SDK-新统计：" + newEventId + ", properties:" + properties.toString() + ". isAttribute:" + adtrack);
        } else {
            logDebug("统计SDK-新统计：" + newEventId + ", properties:" + properties.toString() + ". isAttribute:" + adtrack);
        }

        if ("start".equals(newEventId)) {
            try {
                // getString throws JSONException when "game_name" is missing; the exception is
                // caught, so the event still goes on to the sinks.
                JSONObject jsonObject = new JSONObject(properties);
                String gameName = jsonObject.getString("game_name");
                LogUtils.debug("COM-StatisticHelper", "COMEnterGameManagerImp---onEnterGame---gameName:" + gameName);
                AdsManagerHelper.getInstance().onEnterGame(gameName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("game_start".equals(newEventId) || "game_continue".equals(newEventId) ) {
            try {
                JSONObject jsonObject = new JSONObject(properties);
                String level = jsonObject.getString("mode_level");
                LogUtils.debug("COM-StatisticHelper", "COMEnterGameManagerImp---onEnterLevel---level:" + level);
                AdsManagerHelper.getInstance().modeLevel(newEventId, level);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Attribution sinks run only when adtrack is true: flag 3 goes to AttributionStatistic and
        // flag 4 to AttributionEventReporter.
        if (adtrack) {
            if (matchesFlag(3, platforms)) {
                AttributionStatistic.trackEvent(newEventId, properties);
            }

            if (matchesFlag(4, platforms)) {
                AttributionEventReporter.reportEvent(newEventId, properties);
            }
        }

        // Flag 1 uploads the Gson JSON of the properties whatever the value of adtrack.
        if (matchesFlag(1, platforms)) {
            EventUploader.upload(newEventId, new
                    Gson().toJson((properties)));
            // 在线配置中列出的事件上报后立即flush
            if (flushEvents == null) {
                // Filled before it is published, so another thread sees it null or complete.
                ArrayList<String> events = new ArrayList<>();
                String flushEventsStr = CommonUtils.getString(com.common.common.OnlineConfigHelper
                        .getOnlineConfigParams("dbt_flush_events"), "");

                Log.d("COM-StatisticHelper", "在线获取的FLUSH_EVENTS为：" + flushEventsStr);
                if (!TextUtils.isEmpty(flushEventsStr)) {
                    // Full-width commas are normalized before splitting, so "a，b, c" becomes [a,
                    // b, c]. An empty config leaves an empty, non-null list, so no event ever
                    // triggers a flush.
                    String[] split = flushEventsStr.replace("，", ",").split(",");
                    for (String tmp : split) {
                        events.add(tmp.trim());
                    }
                }
                Log.d("COM-StatisticHelper", "FLUSH_EVENTS为：" + events.toString());
                flushEvents = events;
            }

            // Uses an exact, case-sensitive match on the resolved id.
            if (flushEvents.contains(newEventId)) {
                EventUploader.flush();
            }
        }
    }

    public static void logSimpleEvent(String eventId, int... platforms) {
        // Passes an empty map rather than null, so the event still goes through the filters and
        // the platform routing in trackEvent.
        HashMap<String, Object> properties = new HashMap<>();
        logEventMap(eventId, properties, platforms);
    }

    /**
     * A null or empty platforms list matches any flag, and so does a list holding only 0;
     * otherwise the flag must appear in the list. For example, flag 3 with [1, 4] gives false,
     * flag 1 with [0] gives true, and flag 1 with [0, 3] gives false, because 0 acts as a wildcard
     * only when it is alone.
     */
    public static boolean matchesFlag(int flag, int... platforms) {
        if (platforms == null || platforms.length == 0) {
            return true;
        }

        if (platforms.length == 1) {
            if (platforms[0] == 0) {
                return true;
            }
        }

        for (int value : platforms) {
            if (flag == value) {
                return true;
            }
        }

        return false;
    }
}
