/*
 * Queries a pay server for gifts granted to this device and reports back which ones were
 * delivered. getQryGivenGift runs only while the "given_gift" online config equals 1, turns each
 * gift into an orderNo/prodId/quantity map, saves the list through GivenGiftStore and returns it
 * to the caller. upSendGivenGiftResult records the sent order numbers in GivenGiftStore and posts
 * them to the server. Both requests identify the device by dbtId and deviceId.
 */
package analytics.appsflyer;

import android.text.TextUtils;

import com.common.common.AppType;
import com.common.common.CommonApi;
import com.common.common.UserAppHelper;
import com.common.common.givengift.bean.GivenGift;
import com.common.common.givengift.bean.GivenGiftData;
import com.common.common.givengift.bean.PayQryGivenGiftOut;
import com.common.common.givengift.bean.UpGivenGiftResult;
import com.common.common.givengift.net.NetCallback;
import com.common.common.utils.CommonUtils;
import com.common.common.utils.LogUtils;
import com.common.common.utils.SdkIdHelper;
import com.common.route.givengift.GivenGiftProvider;
import com.common.route.givengift.callback.GetGivenGiftCallback;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import gift.GivenGiftStore;
import http.NetworkClient;
import model.GiftResponse;

public class GivenGiftProviderImpl implements GivenGiftProvider {
    private static String configKey = "given_gift";
    private static String queryPath = "/PayServer/givenGift/qryGivenGift";
    private static String upSendPath = "/PayServer/givenGift/upSendGivenGiftResult";
    private String tag = "GivenGiftProviderImp";
    /**
     * Set only after a successful query that had a callback; once true, later calls answer with an
     * empty list and send no request.
     */
    private boolean queried = false;

    @Override
    public void getQryGivenGift(GetGivenGiftCallback getGivenGiftCallback) {
        // Only a parsed value of exactly 1 enables the query; the second argument 0 is the parse
        // default.
        boolean haveGivenGift = CommonUtils.parseInt(CommonApi.getOnlineConfigParams(configKey), 0) == 1;
        LogUtils.log(this.tag, "getQryGivenGift: haveGivenGift = " + haveGivenGift + ", queryGivenGift = " + this.queried);
        // Skipped queries still answer the callback, with an empty list, so the caller is not left
        // waiting.
        if (this.queried || !haveGivenGift) {
            if (getGivenGiftCallback != null) {
                getGivenGiftCallback.onGivenGiftCallback(new ArrayList());
            }
            return;
        }
        Map hashMap = new HashMap();
        // SDK-type apps take dbtId from SdkIdHelper with the app context; all other types use
        // UserAppHelper's own ID.
        if (AppType.SDK.equals(UserAppHelper.getAppType())) {
            hashMap.put("dbtId", SdkIdHelper.getDbtId(UserAppHelper.getContext()));
        } else {
            hashMap.put("dbtId", UserAppHelper.getDbtId());
        }
        hashMap.put("deviceId", UserAppHelper.getDeviceId(false));
        NetworkClient.request(hashMap, "https://api.example:8609" + queryPath, 1, new TypeToken<PayQryGivenGiftOut>() {
        }.getType(), new NetCallback<PayQryGivenGiftOut>() {
            @Override
            public void onFailed(String code, String errorMsg) {
                LogUtils.log(GivenGiftProviderImpl.this.tag, "getQryGivenGift---onFailed---code:" + code + ",errorMsg:" + errorMsg);
                if (getGivenGiftCallback != null) {
                    getGivenGiftCallback.onGivenGiftCallback(new ArrayList());
                }
            }

            @Override
            public void onSuccess(PayQryGivenGiftOut payQryGivenGiftOut) {
                LogUtils.log(GivenGiftProviderImpl.this.tag, "getQryGivenGift---onSuccess---code:" + payQryGivenGiftOut.getCode() + ",msg:" + payQryGivenGiftOut.getMsg());
                ArrayList arrayList = new ArrayList();
                GivenGiftData data = payQryGivenGiftOut.getData();
                if (!(data == null || data.getGiftList() == null)) {
                    for (GivenGift next : data.getGiftList()) {
                        // Quantity is turned into a string by concatenation, e.g. prodNum 3
                        // becomes "3".
                        HashMap hashMap = new HashMap();
                        hashMap.put("orderNo", next.getId());
                        hashMap.put("prodId", next.getProdId());
                        hashMap.put("quantity", "" + next.getProdNum());
                        arrayList.add(hashMap);
                    }
                }
                // The list is saved even without a callback, but queried then stays false, so the
                // next call queries again.
                GivenGiftStore.saveGiftList(arrayList);
                if (getGivenGiftCallback != null) {
                    GivenGiftProviderImpl.this.queried = true;
                    LogUtils.log(GivenGiftProviderImpl.this.tag, "getQryGivenGift result = " + arrayList);
                    getGivenGiftCallback.onGivenGiftCallback(arrayList);
                }
            }
        });
    }

    @Override
    public void upSendGivenGiftResult(String orderNos) {
        LogUtils.log(this.tag, "upSendGivenGiftResult: orderNO:" + orderNos);
        if (TextUtils.isEmpty(orderNos)) {
            LogUtils.logError(this.tag, "upSendGivenGiftResult: empty orderNo !");
            return;
        }
        // The store is told before the request is sent, so its record does not depend on the
        // upload succeeding.
        GivenGiftStore.onGiftSent(orderNos);
        HashMap hashMap = new HashMap();
        if (AppType.SDK.equals(UserAppHelper.getAppType())) {
            hashMap.put("dbtId", SdkIdHelper.getDbtId(UserAppHelper.getContext()));
        } else {
            hashMap.put("dbtId", UserAppHelper.getDbtId());
        }
        hashMap.put("deviceId", UserAppHelper.getDeviceId(false));
        ArrayList arrayList = new ArrayList();
        // One result per comma-separated ID: "a1,b2" sends two entries "a1" and "b2", while
        // "a1,,b2" also sends an empty ID in the middle.
        for (String orderNo : orderNos.split(",")) {
            UpGivenGiftResult upGivenGiftResult = new UpGivenGiftResult();
            upGivenGiftResult.setId(orderNo);
            arrayList.add(upGivenGiftResult);
        }
        hashMap.put("upSendGiftResList", arrayList);
        NetworkClient.request(hashMap, "https://api.example:8609" + upSendPath, 1, new TypeToken<GiftResponse>() {
        }.getType(), new NetCallback<GiftResponse>() {
            @Override
            public void onFailed(String code, String errorMsg) {
                LogUtils.log(GivenGiftProviderImpl.this.tag, "upSendGivenGiftResult---onFailed---code:" + code + ",errorMsg:" + errorMsg);
            }

            @Override
            public void onSuccess(GiftResponse giftResponse) {
                LogUtils.log(GivenGiftProviderImpl.this.tag, "upSendGivenGiftResult---onSuccess---code:" + giftResponse.getCode() + ",msg:" + giftResponse.getMsg());
            }
        });
    }
}
