/*
 * Relays callback events to the game side. Most overrides put their arguments into a new HashMap
 * under fixed string keys, or take a list as it is. They then call notifyMapCallback or
 * notifyListCallback. These helpers look up the current lifecycle host from ActivityDelegate, cast
 * it to GameActivity and call commonCallbackByMap or commonCallbackByList with a callback name.
 * Some overrides only log, some have empty bodies, and the query-style overrides return fixed
 * values. The only shared state is the lazily created singleton, and every dispatch needs a
 * GameActivity host to be set when the callback fires.
 */
package app.callback;

import com.common.common.act.v2.ActivityDelegate;
import com.common.game.GameActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 所有回调的中转站，把所有收到的回调转发给游戏侧。
 */
public class CallbackDispatcher extends CallbackReceiver {
    /**
     * Holds the one dispatcher that getInstance creates. It is volatile so that any thread reading
     * a non-null value also sees a fully constructed object under the double-checked locking
     * below.
     */
    private static volatile CallbackDispatcher instance;
    /**
     * The constructor is private, so getInstance is the only way to get a dispatcher. The
     * constructor does no setup of its own.
     */
    private CallbackDispatcher() {
    }

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static CallbackDispatcher getInstance() {
        // Once instance is set, callers take this path and return without taking the class lock.
        if (instance == null) {
            synchronized (CallbackDispatcher.class) {
                // Checked again under the lock because two threads can both pass the outer check.
                // Without this second check, the thread that enters later would build and publish
                // a second dispatcher.
                if (instance == null) {
                    instance = new CallbackDispatcher();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean isAvailable() {
        // Always returns true, so any code that checks this receiver sees it as available.
        return true;
    }

    /**
     * This helper is static, so it works without getInstance. It passes the caller's list
     * reference through without copying or reading it, so any change the game side makes lands in
     * the caller's list.
     */
    public static void notifyListCallback(String callbackName, List<Map<String, String>> list) {
        // The host is looked up fresh on every call, so the callback goes to whichever activity is
        // current at that moment. If the host is not a GameActivity, the cast throws
        // ClassCastException. If the host is null, the next line throws NullPointerException. No
        // thread switch happens here, so the activity is called on the thread that delivered the
        // event.
        GameActivity baseActivity = (GameActivity) ActivityDelegate.getInstance().getLifecycleHost();
        baseActivity.commonCallbackByList(callbackName, list);
    }

    /**
     * Has the same host lookup and failure cases as notifyListCallback. The values are Objects, so
     * int, long, double and boolean arguments arrive boxed as Integer, Long, Double and Boolean.
     */
    public static void notifyMapCallback(String callbackName, HashMap<String, Object> params) {
        GameActivity baseActivity = (GameActivity) ActivityDelegate.getInstance().getLifecycleHost();
        baseActivity.commonCallbackByMap(callbackName, params);
    }

    /**
     * 游戏登入回调
     */
    @Override
    public void login(int code, String userInfo) {
        printLog("游戏登入回调, code:" + code+",userInfo:"+userInfo);
        // Each event builds a new map that this class never reuses, so two dispatches never share
        // one payload object.
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", code);
        params.put("userInfo", userInfo);
        notifyMapCallback("loginCallback", params);
    }

    /**
     * 插屏广告展示回调
     */
    @Override
    public void showInterstitialResult(int result) {
        printLog("插屏广告展示回调 showInterstitialResultCallback---result:" + result);
        HashMap<String, Object> params = new HashMap<>();
        params.put("result", result);
        // actionTime is taken when the event is dispatched, not passed in. For example, result 1
        // arrives together with the current time in milliseconds since the epoch.
        params.put("actionTime", System.currentTimeMillis());
        notifyMapCallback("showInterstitialResult", params);
    }

    /**
     * 插屏广告关闭回调
     */
    @Override
    public void showInterstitialClose() {
        printLog("插屏广告关闭回调 showInterstitialCloseCallback");
        HashMap<String, Object> params = new HashMap<>();
        // The map is empty, so the game side receives only the callback name with no keys.
        notifyMapCallback("showInterstitialClose", params);
    }

    /**
     * 开始订单通知
     * @param orderId 订单id
     */
    @Override
    public void startNewOrder(String orderId) {
        // Payment events are logged through printPayLog, while most other events use printLog.
        printPayLog("startNewOrderCallback, orderId:" + orderId);
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        notifyMapCallback("startNewOrderCallback", params);
    }

    /**
     * 支付完成，只打印结束时间
     * @param date 支付结束时间
     */
    @Override
    public void payFinish(String orderId,String productId,String currency,String price,long date,String plateId) {
        // Only the date is logged. No callback is sent, so orderId, productId, currency, price and
        // plateId go nowhere from here.
        printPayLog("Pay finishDate:" + date);
    }

    /**
     * 支付失败回调
     * @param orderId 订单id
     * @param errorcode 错误码，-1时不传给游戏
     * @param errorMsg 支付错误信息
     */
    @Override
    public void payFailed(String orderId, int errorcode, String errorMsg) {
        printPayLog("payFailedCallback, orderId:"+orderId+",erroMsg:"+errorMsg);
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        // Example: payFailed("A1", -1, "x") sends only orderId and msg, while payFailed("A1", 3,
        // "x") also sends errorCode 3. A missing errorCode key therefore marks the -1 case.
        if (errorcode != -1) {
            params.put("errorCode", errorcode);
        }
        // msg is always put, whatever errorcode is. A null message is stored as a null value,
        // since HashMap accepts null values.
        params.put("msg", errorMsg);
        notifyMapCallback("payFailedCallback", params);
    }

    /**
     * 游戏侧收到支付成功的通知
     * @param orderId 订单id
     * @param json 订单数据
     */
    @Override
    public void platSucceed(String orderId,String json) {
        // The order JSON is forwarded as an unparsed string, and the full text is also written to
        // the pay log.
        printPayLog("platSucceedCallback, orderId:"+orderId+",json:"+json);
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("json", json);
        notifyMapCallback("platSucceedCallback", params);
    }

    /**
     * 查询用户已经订阅的内容
     * @param pProductID    产品ID
     * @param iStatue       订阅状态
     * @param expiresDate   过期日期
     */
    @Override
    public void getSubscriptionResult(String pProductID, int iStatue , String expiresDate) {
        printPayLog("getSubscriptionResultCallBack, pProductID:"+pProductID+",iStatue:"+iStatue+",expiresDate:"+expiresDate);
        HashMap<String, Object> params = new HashMap<>();
        params.put("pProductID", pProductID);
        // The keys repeat the parameter names, including the spelling iStatue, so the game side
        // must read exactly pProductID, iStatue and expiresDate.
        params.put("iStatue", iStatue);
        params.put("expiresDate", expiresDate);
        notifyMapCallback("getSubscriptionResultCallBack", params);
    }

    /**
     * 反馈结束回调
     *
     * @param tag tag
     */
     @Override
     public void feedbackOver(String tag) {
         printLog("feedbackOverCallback tag:" + tag);
         // The capacity of 2 only sizes the map; it holds just the tag entry.
         HashMap<String, Object> extra = new HashMap<>(2);
         extra.put("tag", tag);
         notifyMapCallback("feedbackOverCallback", extra);
     }

    /**
     * 视频播放回调
     * @param actionTime    时间戳
     */
    public void afterVideoWithTime(int videoFlag, int result,long actionTime) {
        // This method uses the same callback name as notifyVideoPlayed, so afterVideo reaches the
        // game side in two shapes: this one carries the caller's actionTime, and the other has no
        // actionTime key.
        printLog("视频播放回调, videoFlag:" + videoFlag+",result:"+result);
        HashMap<String, Object> params = new HashMap<>();
        params.put("videoFlag", videoFlag);
        params.put("result", result);
        params.put("actionTime", actionTime);
        notifyMapCallback("afterVideo", params);
    }

    /**
     * 视频展示回调
     */
    @Override
    @Deprecated
    public void videoShow(int videoFlag) {
        printLog("视频展示回调, videoFlag:" + videoFlag);
        HashMap<String, Object> params = new HashMap<>();
        params.put("videoFlag", videoFlag);
        // The timestamp is taken at dispatch time, as in showInterstitialResult, not when the
        // video was shown.
        params.put("actionTime", System.currentTimeMillis());
        notifyMapCallback("videoShow", params);
    }

        /**
         * Fills in result 1. Example: notifyVideoPlayedDefault(3) sends afterVideo with videoFlag
         * 3, result 1 and no actionTime.
         */
        @Override  // 默认成功
    public void notifyVideoPlayedDefault(int videoFlag) {
        notifyVideoPlayed(videoFlag,1);
    }

        @Override
    public void notifyVideoPlayedAt(int videoFlag, long actionTime) {
        // Reports success (result 1), as the default path does, together with the caller's
        // timestamp. For example, notifyVideoPlayedAt(5, t) sends videoFlag 5, result 1 and actionTime t.
        afterVideoWithTime(videoFlag,1,actionTime);
    }

    /**
     * Not an override. It sends the afterVideo payload without a timestamp. Example:
     * notifyVideoPlayed(2, 0) sends only videoFlag 2 and result 0.
     */
    public void notifyVideoPlayed(int videoFlag, int result) {
        printLog("视频播放回调, videoFlag:" + videoFlag+",result:"+result);
        HashMap<String, Object> params = new HashMap<>();
        params.put("videoFlag", videoFlag);
        params.put("result", result);
        notifyMapCallback("afterVideo", params);
    }

    /**
     * 游戏Log上传成功回调
     */
    @Override
    public void gameLogUploadSuccess() {
        printLog("gameLogUploadSusCallback");
        // The map is empty even though its capacity is 2, so only the callback name carries
        // information.
        HashMap<String, Object> params = new HashMap<>(2);
        notifyMapCallback("gameLogUploadSusCallback", params);
    }

    /**
     * 广告点击回调
     * @param adzType 广告类型
     */
    @Override
    public void adsClick(int adzType) {
        printLog("onAdsClick---adzType: " + adzType);
        HashMap<String, Object> params = new HashMap<>();
        // adzType is forwarded as the raw int, with no mapping to a name here.
        params.put("adzType",adzType);
        notifyMapCallback("adsClickCallback", params);
    }

    /**
     * 在线参数回调
     */
        @Override
    public void onlineParamLoadState(int state) {
        printLog("onlineParamLoadStateCallBack，code：" + state);
        HashMap<String, Object> params = new HashMap<>();
        // The state argument is sent under the key code, not state.
        params.put("code",state);
        notifyMapCallback("onlineParamLoadStateCallBack", params);
    }

    /**
     * 服务器登陆结果
     */
    @Override
    public void serverLoginResult(int type) {
        // Logged through printPayLog even though the event is about server login.
        printPayLog("serverLoginResultCallBack---type:" + type);
        HashMap<String, Object> params = new HashMap<>();
        params.put("type",type);
        notifyMapCallback("serverLoginResultCallBack", params);
    }
        @Override
    public void isRequestLocationInEeaOrUnknown(boolean isEea) {
        printLog("isRequestLocationInEeaOrUnknownCallback，result：" + isEea);
        HashMap<String, Object> params = new HashMap<>();
        // The boolean arrives boxed under the key result, not isEea.
        params.put("result",isEea);
        notifyMapCallback("isRequestLocationInEeaOrUnknownCallback", params);
    }
        @Override
    public void unZipPathToPath(int result, String path) {
        printLog("unZipPathToPathCallback");
        HashMap<String, Object> params = new HashMap<>();
        // result is sent under code and path under info, which are the key names the game side
        // reads.
        params.put("code",result);
        params.put("info",path);
        notifyMapCallback("unZipPathToPathCallback",params);
    }

        @Override
    public void serverNoUiLogin(String state) {
        printPayLog("serverNoUiLoginCallBack");
        HashMap<String, Object> params = new HashMap<>();
        params.put("state",state);
        notifyMapCallback("serverNoUiLoginCallBack", params);
    }

    /**
     * ip定位请求回调
     */
        @Override
    public void locationByIp(String isSuccess, String latlong) {
        printLog("locationByIpCallback---code:" + isSuccess + ",msg:" + latlong);
        HashMap<String, Object> params = new HashMap<>();
        // Both Strings are forwarded unchanged, isSuccess under code and latlong under msg. The
        // coordinate text is not parsed.
        params.put("code",isSuccess);
        params.put("msg",latlong);
        notifyMapCallback("locationByIpCallback", params);
    }
        @Override
    public void onlineIsoCountryCode(String countryCode) {
        // No log line is written. The callback name starts with a capital O, unlike most names
        // here, and is sent exactly as written.
        HashMap<String, Object> params = new HashMap<>();
        params.put("result",countryCode);
        notifyMapCallback("OnlineIsoCountryCodeCallback", params);
    }

        @Override
    public int getPendingCount(int oldCount) {
        // Ignores oldCount and returns 0 for every input.
        return 0;
    }

    @Override
    public void exchangeCodeConfirm(String code, String msg) {
        printLog("exchangeCodeConfirmCallback---code:" + code + ",msg:" + msg);
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", code);
        params.put("msg", msg);
        notifyMapCallback("exchangeCodeConfirmCallback", params);
    }

    @Override
    public int getDefaultCount(int type, String msg) {
        // Returns 0 for every type and msg. getDefaultState and getDefaultMode below also return
        // constant 0.
        return 0;
    }

    @Override
    public int getDefaultState() {
        return 0;
    }

    @Override
    public int getDefaultMode() {
        return 0;
    }

    /**
     * Same payload shape as exchangeCodeConfirm; resultCode goes under the key code.
     */
    @Override
    public void exchangeCodeVerify(String resultCode, String msg) {
        printLog("exchangeCodeVerifyCallback---code:" + resultCode + ",msg:" + msg);
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", resultCode);
        params.put("msg", msg);
        notifyMapCallback("exchangeCodeVerifyCallback", params);
    }

    @Override
    public void getRefundProduct(List<Map<String, String>> list) {
        // getRefundProduct and the three list overrides after it forward their lists unchanged and
        // differ only in callback name.
        notifyListCallback("getRefundProductCallback", list);
    }

    @Override
    public void getFixOrdersByPlat(List<Map<String, String>> orders) {
        notifyListCallback("getFixOrdersByPlatCallback", orders);
    }

    @Override
    public void getFailedOrdersByPlat(List<Map<String,String>> orders) {
        notifyListCallback("getFailedOrdersByPlatCallback", orders);
    }

    @Override
    public void getQryGivenGift(List<Map<String, String>> list) {
        notifyListCallback("getQryGivenGiftCallback", list);
    }

    // 以下接口不需要处理
    @Override
    public void onUnusedEvent(String s, String s2, String s3, long num) {
    }

    /**
     * This override and the ones after it up to onUnusedInfoEvent have empty bodies, so their
     * events are neither logged nor forwarded.
     */
    @Override
    public void onUnusedCodeEvent(int i, String guildRedCount) {
    }
    @Override
    public void onUnusedPairEvent(int i, int j, String s) {
    }
    @Override
    public void onUnusedResultEvent(int i, String s) {
    }
    @Override
    public void onUnusedStatusEvent(int i, String s) {
    }
    @Override
    public void onUnusedStateEvent(int i, String s) {
    }

    @Override
    public void onUnusedTextEvent(String dbName) {
    }
    @Override
    public void onUnusedCountEvent(int allrefund, int refreshnum, String msg) {
    }
    @Override
    public void onUnusedRequestEvent(String reqcode, int paymoney) {
    }
    @Override
    public void onUnusedSignal() {
    }
    @Override
    public void onUnusedInfoEvent(int i, String s) {
    }

    /**
     * 广告ECPM回调
     * @param adType   广告类型
     * @param res      ecpm
     */
        @Override
    public void adECPM(int adType, double res) {
        printLog("adECPMCallBack, adzType:"+adType+" ecpm:"+res);
        HashMap<String, Object> params = new HashMap<>();
        params.put("adzType",adType);
        // The ecpm value arrives as a Double with no rounding or unit change.
        params.put("ecpm",res);
        // The callback name starts with a capital A, unlike most names here, and is sent as
        // written.
        notifyMapCallback("AdECPMCallBack", params);
    }

        @Override
    public void adValueCallBack(String type, double revenue, HashMap<String,Object> params) {
        printLog("adValueCallBack, adzCode:"+type+" revenue:"+revenue+" gameParam:"+params);
        // The incoming params map appears only in the log line. The game receives a new map
        // holding just adzCode and revenue, under the name adsShowValue.
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("adzCode",type);
        extra.put("revenue",revenue);
        notifyMapCallback("adsShowValue", extra);
    }

    /**
     * 服务器文件的选择回调
     * @param result 文件路径
     */
        @Override
    public void serverFileSelector(String result) {
        printLog("serverFileSelectorCallBack");
        HashMap<String, Object> params = new HashMap<>();
        // The result string is forwarded under the key path.
        params.put("path",result);
        notifyMapCallback("serverFileSelectorCallBack", params);
    }

    /**
     * 设置激励视频按钮状态回调
     * @param state 按钮状态
     */
        @Override
    public void setVideoButtonStatus(int state) {
        printLog("设置激励视频按钮状态, status:" + state);
        HashMap<String, Object> extra = new HashMap<>();
        // state is sent under the key status.
        extra.put("status",state);
        notifyMapCallback("setVideoButtonStatus", extra);
    }

    @Override
    public void onAppEnterForeground() {
        HashMap<String, Object> params = new HashMap<>();
        // No log line is written, and the payload is empty.
        notifyMapCallback("onAppEnterForeground", params);
    }


    @Override
    public void onAppEnterBackground() {
        HashMap<String, Object> params = new HashMap<>();
        // Same as onAppEnterForeground: an empty payload and no log line.
        notifyMapCallback("onAppEnterBackground", params);
    }

    /**
     * 兑换码兑换
     */
    @Override
    public void redeemGetCode(String code, String msg) {
        printLog("redeemGetCodeCallback---code:" + code + ",msg:" + msg);
        // The four redeem methods share this payload shape, with code and msg as strings; only the
        // callback name differs.
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", code);
        params.put("msg", msg);
        notifyMapCallback("redeemGetCodeCallback", params);
    }

    /**
     * 兑换码兑换
     */
    @Override
    public void redeemOffCode(String code, String msg) {
        printLog("redeemOffCodeCallback---code:" + code + ",msg:" + msg);
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", code);
        params.put("msg", msg);
        notifyMapCallback("redeemOffCodeCallback", params);
    }

    /**
     * 兑换码兑换
     */
    @Override
    public void redeemVerifyCode(String code, String msg) {
        printLog("redeemVerifyCodeCallback---code:" + code + ",msg:" + msg);
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", code);
        params.put("msg", msg);
        notifyMapCallback("redeemVerifyCodeCallback", params);
    }

    /**
     * 兑换码兑换
     */
    @Override
    public void redeemGetAllInfo(String code, String msg) {
        printLog("redeemGetAllInfoCallback---code:" + code + ",msg:" + msg);
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", code);
        params.put("msg", msg);
        notifyMapCallback("redeemGetAllInfoCallback", params);
    }

    @Override
    public String getPlaceholderText(String key, String defaultMessage, short defaultId){
        // Returns a fixed value whatever key, defaultMessage and defaultId are passed; the
        // defaultMessage passed in is not returned.
        return "";
    }

    @Override
    public void startRestoreStatic(List<Map<String, String>> list) {
        // The list is forwarded unchanged, like the other list callbacks.
        notifyListCallback("startRestoreStaticCallback", list);
    }

    // 拉取云存档
    @Override
    public void pullCloudArchive(int code, String info, String key, String jsonString) {
        printLog("pullCloudArchiveCallback");
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", code);
        // info is sent under msg and jsonString under value, so the archive stays an unparsed JSON
        // string.
        params.put("msg", info);
        params.put("key", key);
        params.put("value", jsonString);
        notifyMapCallback("pullCloudArchiveCallback", params);
    }

    // 上传云存档
    @Override
    public void uploadCloudArchive(int code, String info, String key) {
        printLog("uploadCloudArchiveCallback");
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", code);
        // Same key naming as pullCloudArchive, but without a value entry.
        params.put("msg", info);
        params.put("key", key);
        notifyMapCallback("uploadCloudArchiveCallback", params);
    }



    // ---------------------------------排行榜  ranklist------------------------------------
    @Override
    public void ranklistAddRankData(int code, String info) {
        // In each of the four ranklist methods, info is forwarded under the key result; the
        // methods differ only in callback name.
        printLog("ranklistAddRankDataCallback, code:" + code+",result:"+info);
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", code);
        params.put("result", info);
        notifyMapCallback("ranklistAddRankDataCallback", params);
    }
    @Override
    public void ranklistQueryUserRankList(int code, String info) {
        printLog("ranklistQueryUserRankListCallback, code:" + code+",result:"+info);
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", code);
        params.put("result", info);
        notifyMapCallback("ranklistQueryUserRankListCallback", params);
    }
    @Override
    public void ranklistQueryRankList(int code, String info) {
        printLog("ranklistQueryRankListCallback, code:" + code+",result:"+info);
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", code);
        params.put("result", info);
        notifyMapCallback("ranklistQueryRankListCallback", params);
    }
    @Override
    public void ranklistQueryRank(int code, String info) {
        printLog("ranklistQueryRankCallback, code:" + code+",result:"+info);
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", code);
        params.put("result", info);
        notifyMapCallback("ranklistQueryRankCallback", params);
    }

    // ---------------------------------用户信息  user------------------------------------
    @Override
    public void loginUploadUserData(int code, String key) {
        // The upload result carries only code and key; no user data is included.
        printLog("loginUploadUserDataCallback, code:" + code+",key:"+key);
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", code);
        params.put("key", key);
        notifyMapCallback("loginUploadUserDataCallback", params);
    }

    // 查询用户数据
    @Override
    public void loginGetUserDataWithUserId(int code, String userId, String key, String info) {
        // The log text says loginGetUserDataCallback, but the name sent is
        // loginGetUserDataWithUserIdCallback, which lets the game side tell this event apart from
        // loginGetUserData.
        printLog("loginGetUserDataCallback, code:" + code+",userId:"+userId+",key:"+key+",info:"+info);
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", code);
        params.put("userId", userId);
        params.put("key", key);
        params.put("info", info);
        notifyMapCallback("loginGetUserDataWithUserIdCallback", params);
    }

    @Override
    public void loginGetUserData(int code, String key, String info) {
        printLog("loginGetUserDataCallback, code:" + code+",key:"+key+",info:"+info);
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", code);
        params.put("key", key);
        params.put("info", info);
        notifyMapCallback("loginGetUserDataCallback", params);
    }
    @Override
    public void onShareAppCallback() {
        printLog("好评回调了");
        // Sends afterShareApp with an empty map. afterShareAppWithPlat sends the same name with
        // platType, so the game side can receive either shape.
        HashMap<String, Object> params = new HashMap<>();
        notifyMapCallback("afterShareApp", params);
    }

    @Override
    public void afterShareAppWithPlat(int result) {
        HashMap<String, Object> params = new HashMap<>();
        // result is sent under the key platType, and no log line is written.
        params.put("platType",result);
        notifyMapCallback("afterShareApp", params);
    };

    @Override
    public void loginAppServer(int code, String loginResult) {
        printLog("loginAppServerCallback, code:" + code+",userInfo:"+loginResult);
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", code);
        // loginResult is sent under userInfo, the same key that login uses.
        params.put("userInfo", loginResult);
        notifyMapCallback("loginAppServerCallback", params);
    }

    // 定位
    @Override
    public void locationCallback(int code, String country, String state, String city, String adOfLine, double lat, double lng) {
        printLog("locationCallback, code:" + code+",country:"+country+",state:"+state+",city:"+city+",subLocality:"+adOfLine+",lat:"+lat+",lng:"+lng);
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", code);
        params.put("country", country);
        params.put("state", state);
        params.put("city", city);
        // adOfLine is sent under subLocality. lat and lng arrive as Double values without
        // rounding.
        params.put("subLocality", adOfLine);
        params.put("lat", lat);
        params.put("lng", lng);
        notifyMapCallback("locationCallback", params);
    }

    @Override
    public void loginGetUserInfo(String loginResult) {
        printLog("loginGetUserInfoCallback---userInfo:" + loginResult);
        HashMap<String, Object> params = new HashMap<>();
        params.put("userInfo", loginResult);
        notifyMapCallback("loginGetUserInfoCallback", params);
    }

    @Override
    public void gameServiceGetUserInfo(int code, String userInfo) {
        printLog("gameServiceGetUserInfoCallback---code:" + code + ",userInfo:" + userInfo);
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", code);
        params.put("userInfo", userInfo);
        notifyMapCallback("gameServiceGetUserInfoCallback", params);
    }

    @Override
    public void checkThirdSensitiveInfo(String result) {
        printLog("checkThirdSensitiveInfoCallback---result:" + result);
        HashMap<String, Object> params = new HashMap<>();
        params.put("result", result);
        notifyMapCallback("checkThirdSensitiveInfoCallback", params);
    }

    // 实名认证
    @Override
    public void certification(int result) {
        // The certification methods write no log line and forward result unchanged.
        HashMap<String, Object> params = new HashMap<>();
        params.put("result", result);
        notifyMapCallback("certificationCallback", params);
    }

    @Override
    public void checkCertificationed(int result) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("result", result);
        notifyMapCallback("checkCertificationedCallback", params);
    }

    @Override
    @Deprecated
    public void needCertification(int result) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("result", result);
        notifyMapCallback("needCertificationCallback", params);
    }

    /**
     * 发送文件到手表结果回调
     * @param code
     */
        @Override
    public void sendFileToWatchOnSendResult(int code) {
        printLog("sendFileToWatchSendResultCallBack");
        HashMap<String, Object> params = new HashMap<>();
        params.put("code",code);
        // The callback name ends in OnSendResultCallBack, which differs from the logged text.
        notifyMapCallback("sendFileToWatchOnSendResultCallBack", params);
    }

    /**
     * 初始化手表连接结果回调
     * @param state
     */
    @Override
    public void initWatchConnect(int state) {
        printLog("initWatchConnect");
        HashMap<String, Object> params = new HashMap<>();
        params.put("state",state);
        // state is forwarded under the key state with the callback name initWatchConnectCallBack.
        notifyMapCallback("initWatchConnectCallBack", params);
    }

    /**
     * 发送消息到手表结果回调
     * @param code
     */
    @Override
    public void sendMessageToWatchOnSendResult(int code) {
        printLog("sendMessageToWatchSendResultCallBack");
        HashMap<String, Object> params = new HashMap<>();
        params.put("code",code);
        // Same shape as the file-send result: code only, under a callback name that differs from
        // the log text.
        notifyMapCallback("sendMessageToWatchOnSendResultCallBack", params);
    }

    /**
     * 手表发送文件到手机
     * @param result    文件路径
     */
    @Override
    public void receiveFileFromWatch(String result) {
        printLog("receiveFileFromWatchCallBack");
        HashMap<String, Object> params = new HashMap<>();
        // The file path goes under filePath, and the callback name sent is
        // receiveDataFromWatchOnFileCallback, not the name that is logged.
        params.put("filePath",result);
        notifyMapCallback("receiveDataFromWatchOnFileCallback", params);
    }

    /**
     * 手表发送消息到手机
     * @param result  数据
     */
    @Override
    public void receiveDataFromWatchOnMessage(String result) {
        printLog("receiveMessageFromWatchCallBack");
        HashMap<String, Object> params = new HashMap<>();
        // The message data is forwarded unparsed under the key msg.
        params.put("msg",result);
        notifyMapCallback("receiveDataFromWatchOnMessageCallBack", params);
    }

    /**
     * 手表消息连接状态回调
     * @param state
     */
    @Override
    public void receiveDataFromWatchOnConnect(int state) {
        printLog("receiveMessageConnectStateCallBack");
        HashMap<String, Object> params = new HashMap<>();
        // The connection state is forwarded under state with the name
        // receiveDataFromWatchOnConnectCallback.
        params.put("state",state);
        notifyMapCallback("receiveDataFromWatchOnConnectCallback", params);
    }

    /**
     * 取消发送文件到手表结果回调
     * @param code
     */
        @Override
    public void cancelFileToWatchCancelResult(int code) {
        printLog("cancelFileToWatchCancelResultCallBack");
        HashMap<String, Object> params = new HashMap<>();
        // The cancel result goes under code; the callback name matches the logged text.
        params.put("code",code);
        notifyMapCallback("cancelFileToWatchCancelResultCallBack", params);
    }

    /**
     * 获取文件传输进度
     * @param progress 进度
     */
        @Override
    public void querySendFileToWatchProgress(long progress) {
        printLog("querySendFileToWatchProgress");
        HashMap<String, Object> params = new HashMap<>();
        // progress arrives as a Long, and no percentage is derived here.
        params.put("progress",progress);
        notifyMapCallback("querySendFileToWatchProgress", params);
    }

    // ---------------------------------Google资源下载------------------------------------
    @Override
    public void downloadGoogleAssetSchedule(String moduleName, long totalSize, long downloadSize) {
        printLog("downloadGoogleAssetScheduleCallBack");
        HashMap<String, Object> params = new HashMap<>();
        params.put("moduleName", moduleName);
        params.put("totalSize", totalSize);
        // Both sizes are forwarded raw, with no ratio computed. For example, 50 of 200 arrives as
        // totalSize 200 and downloadSize 50.
        params.put("downloadSize", downloadSize);
        notifyMapCallback("downloadGoogleAssetScheduleCallBack", params);
    }

    @Override
    public void downloadGoogleAssetFail(String moduleName, int errorCode) {
        printLog("downloadGoogleAssetFailCallBack");
        HashMap<String, Object> params = new HashMap<>();
        params.put("moduleName", moduleName);
        // The failure payload carries the module name and the int errorCode, but no message text.
        params.put("errorCode", errorCode);
        notifyMapCallback("downloadGoogleAssetFailCallBack", params);
    }

    @Override
    public void downloadGoogleAssetSuccess(String moduleName, String assetPath) {
        printLog("downloadGoogleAssetSuccessCallBack");
        HashMap<String, Object> params = new HashMap<>();
        params.put("moduleName", moduleName);
        // assetPath is forwarded as given for the module named in moduleName.
        params.put("assetPath", assetPath);
        notifyMapCallback("downloadGoogleAssetSuccessCallBack", params);
    }

    // ---------------------------------图片与相册------------------------------------
    @Override
    public void imagePick(String path) {
        printLog("图片相册和拍照获取成功的回调, path:" + path);
        HashMap<String, Object> params = new HashMap<>();
        // The picked image path is forwarded under the key path.
        params.put("path", path);
        notifyMapCallback("imagePickCallback", params);
    }

    @Override
    public void cameraAlbumPermission(boolean permission) {
        printLog("图片相册和拍照获取成功的回调, permission:" + permission);
        HashMap<String, Object> params = new HashMap<>();
        // The boolean arrives boxed under permission, whether it is true or false.
        params.put("permission", permission);
        notifyMapCallback("cameraAlbumPermissionCallback", params);
    }

    @Override
    public void showPhotoCameraAuthorization(int type, int result) {
        printLog("图片相册和拍照获取成功的回调, type:" + type
                + "result:" + result);
        HashMap<String, Object> params = new HashMap<>();
        // type and result are forwarded as separate ints.
        params.put("type", type);
        params.put("result", result);
        notifyMapCallback("showPhotoCameraAuthorizationCallback", params);
    }

    @Override
    public void createQRcode(String path) {
        printLog("获取二维码的回调, path:" + path);
        HashMap<String, Object> params = new HashMap<>();
        // The QR code path is forwarded under path.
        params.put("path", path);
        notifyMapCallback("createQRcodeCallback", params);
    }

    @Override
    public void copy2SystemDCIM(int status) {
        HashMap<String, Object> params = new HashMap<>();
        // The status is forwarded with no log line.
        params.put("status", status);
        notifyMapCallback("copy2SystemDCIMCallback", params);
    }

    // ---------------------------------其它------------------------------------
    @Override
    public void notifyScreenSizeChanged(int width, int height) {
        HashMap<String, Object> params = new HashMap<>();
        // width and height are forwarded as ints, with no scaling or validation.
        params.put("width", width);
        params.put("height", height);
        notifyMapCallback("notifyScreenSizeChanged", params);
    }

    @Override
    public void requestGameOverBigAds(int result) {
        HashMap<String, Object> params = new HashMap<>();
        // result is forwarded with no log line.
        params.put("result", result);
        notifyMapCallback("requestGameOverBigAdsCallback", params);
    }

    // GDPR回调只打印日志
    @Override
    public void showGDPRInApp(int code, int status, String msg) {
        // Both GDPR methods only log, so code, status, msg and result never reach the game side.
        printLog("showGDPRInAppCallback, 暂无需求，暂不实现");
    }

    @Override
    public void showGDPRInAppState(boolean result) {
        // The boolean result is neither logged nor sent; only a fixed log line is written.
        printLog("showGDPRInAppCallback, 暂无需求，暂不实现");
    }
}
