package app.callback;

import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 框架回调接收者：框架各模块的事件都调用它，子类（CallbackDispatcher）把事件送到游戏侧。
 */
public abstract class CallbackReceiver {
    /**
     * General callbacks log under this tag; payment callbacks use printPayLog with their own tag,
     * so the two can be filtered apart.
     */
    protected void printLog(String msg) {
        Log.d("COM-CallbackReceiver", msg);
    }

    protected void printPayLog(String msg) {
        Log.d("COM-PayCallback", msg);
    }

    /**
     * Every callback is abstract, so each subclass must implement all of them, even the ones it
     * ignores. A method added here must be added to every subclass.
     */
    public abstract boolean isAvailable();

    public abstract void login(int code, String userInfo);

    /**
     * AdsManager sends 1 through CallbackDispatcher when an interstitial starts, and 0 when there
     * is no zone, nothing is loaded, or the show fails.
     */
    public abstract void showInterstitialResult(int result);

    /**
     * AdsManager sends this once per interstitial that showed, when it closes.
     */
    public abstract void showInterstitialClose();

    public abstract void startNewOrder(String orderId);

    public abstract void payFinish(String orderId, String productId, String currency, String price, long date, String plateId);

    public abstract void payFailed(String orderId, int errorcode, String errorMsg);

    public abstract void platSucceed(String orderId, String json);

    public abstract void getSubscriptionResult(String pProductID, int iStatue, String expiresDate);

    public abstract void feedbackOver(String tag);

    public abstract void videoShow(int videoFlag);

    public abstract void notifyVideoPlayedDefault(int videoFlag);

    public abstract void notifyVideoPlayedAt(int videoFlag, long actionTime);

    public abstract void gameLogUploadSuccess();

    /**
     * AdsManager passes the zone type of the clicked ad: 0 banner, 1 interstitial, 4 video.
     */
    public abstract void adsClick(int adzType);

    public abstract void onlineParamLoadState(int state);

    public abstract void serverLoginResult(int type);

    public abstract void isRequestLocationInEeaOrUnknown(boolean isEea);

    public abstract void unZipPathToPath(int result, String path);

    public abstract void serverNoUiLogin(String state);

    public abstract void locationByIp(String isSuccess, String latlong);

    public abstract void onlineIsoCountryCode(String countryCode);

    public abstract int getPendingCount(int oldCount);

    public abstract void exchangeCodeConfirm(String code, String msg);

    public abstract int getDefaultCount(int type, String msg);

    public abstract int getDefaultState();

    public abstract int getDefaultMode();

    public abstract void exchangeCodeVerify(String resultCode, String msg);

    public abstract void getRefundProduct(List<Map<String, String>> list);

    public abstract void getFixOrdersByPlat(List<Map<String, String>> orders);

    public abstract void getFailedOrdersByPlat(List<Map<String, String>> orders);

    public abstract void getQryGivenGift(List<Map<String, String>> list);

    public abstract void onUnusedEvent(String s, String s2, String s3, long num);

    public abstract void onUnusedCodeEvent(int i, String guildRedCount);

    public abstract void onUnusedPairEvent(int i, int j, String s);

    public abstract void onUnusedResultEvent(int i, String s);

    public abstract void onUnusedStatusEvent(int i, String s);

    public abstract void onUnusedStateEvent(int i, String s);

    public abstract void onUnusedTextEvent(String dbName);

    public abstract void onUnusedCountEvent(int allrefund, int refreshnum, String msg);

    public abstract void onUnusedRequestEvent(String reqcode, int paymoney);

    public abstract void onUnusedSignal();

    public abstract void onUnusedInfoEvent(int i, String s);

    /**
     * adType is the zone type that AdsManager.ecpmCallBack received; res is the revenue as the
     * network reported it.
     */
    public abstract void adECPM(int adType, double res);

    public abstract void adValueCallBack(String type, double revenue, HashMap<String, Object> params);

    public abstract void serverFileSelector(String result);

    public abstract void setVideoButtonStatus(int state);

    public abstract void onAppEnterForeground();

    public abstract void onAppEnterBackground();

    public abstract void redeemGetCode(String code, String msg);

    public abstract void redeemOffCode(String code, String msg);

    public abstract void redeemVerifyCode(String code, String msg);

    public abstract void redeemGetAllInfo(String code, String msg);

    public abstract String getPlaceholderText(String key, String defaultMessage, short defaultId);

    public abstract void startRestoreStatic(List<Map<String, String>> list);

    public abstract void pullCloudArchive(int code, String info, String key, String jsonString);

    public abstract void uploadCloudArchive(int code, String info, String key);

    public abstract void ranklistAddRankData(int code, String info);

    public abstract void ranklistQueryUserRankList(int code, String info);

    public abstract void ranklistQueryRankList(int code, String info);

    public abstract void ranklistQueryRank(int code, String info);

    public abstract void loginUploadUserData(int code, String key);

    public abstract void loginGetUserDataWithUserId(int code, String userId, String key, String info);

    public abstract void loginGetUserData(int code, String key, String info);

    public abstract void onShareAppCallback();

    public abstract void afterShareAppWithPlat(int result);

    public abstract void loginAppServer(int code, String loginResult);

    public abstract void locationCallback(int code, String country, String state, String city, String adOfLine, double lat, double lng);

    public abstract void loginGetUserInfo(String loginResult);

    public abstract void gameServiceGetUserInfo(int code, String userInfo);

    public abstract void checkThirdSensitiveInfo(String result);

    public abstract void certification(int result);

    public abstract void checkCertificationed(int result);

    public abstract void needCertification(int result);

    public abstract void sendFileToWatchOnSendResult(int code);

    public abstract void initWatchConnect(int state);

    public abstract void sendMessageToWatchOnSendResult(int code);

    public abstract void receiveFileFromWatch(String result);

    public abstract void receiveDataFromWatchOnMessage(String result);

    public abstract void receiveDataFromWatchOnConnect(int state);

    public abstract void cancelFileToWatchCancelResult(int code);

    public abstract void querySendFileToWatchProgress(long progress);

    public abstract void downloadGoogleAssetSchedule(String moduleName, long totalSize, long downloadSize);

    public abstract void downloadGoogleAssetFail(String moduleName, int errorCode);

    public abstract void downloadGoogleAssetSuccess(String moduleName, String assetPath);

    public abstract void imagePick(String path);

    public abstract void cameraAlbumPermission(boolean permission);

    public abstract void showPhotoCameraAuthorization(int type, int result);

    public abstract void createQRcode(String path);

    public abstract void copy2SystemDCIM(int status);

    public abstract void notifyScreenSizeChanged(int width, int height);

    public abstract void requestGameOverBigAds(int result);

    public abstract void showGDPRInApp(int code, int status, String msg);

    public abstract void showGDPRInAppState(boolean result);
}
