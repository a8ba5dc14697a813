/*
 * Builds a subscription status request carrying the package name, the given query items, an app or
 * SDK id, a game id, and device and install details. It then posts the request to a fixed pay
 * server path. The response type is built from QuerySubsResponse and handed to the post call
 * together with the caller's callback.
 */
package com.common.ad.googlepay;

import android.os.Build;

import com.common.common.AppType;
import com.common.common.InstallHelper;
import com.common.common.UserAppHelper;
import com.common.common.utils.SdkIdHelper;
import com.common.pay.PayConfig;
import com.google.gson.reflect.TypeToken;

import network.RequestSender;

import java.lang.reflect.Type;
import java.util.List;

public class SubsStatusQuery {
    public static void querySubs(List<QuerySubsRequest.QueryItem> queryItems, final network.ResponseCallback<QuerySubsResponse> callback) {
        QuerySubsRequest querySubsRequest = new QuerySubsRequest();

        querySubsRequest.setPkg(UserAppHelper.getApplication().getPackageName());
        querySubsRequest.setSpList(queryItems);
        // Calling equals on the constant means a null app type name falls through to the else
        // branch instead of throwing.
        if(AppType.SDK.equals(UserAppHelper.getAppTypeName())) {
            querySubsRequest.setDbtId(SdkIdHelper.getDbtId(UserAppHelper.getApplication()));
        } else {
            querySubsRequest.setDbtId(UserAppHelper.getAppKey());
        }

        querySubsRequest.setGameId(PayConfig.getGameId());

        querySubsRequest.setAppVer(UserAppHelper.getAndroidId(UserAppHelper.getApplication()));
        querySubsRequest.setChnl(UserAppHelper.getChannelName());
        querySubsRequest.setModel(UserAppHelper.getBrand());
        querySubsRequest.setOsVer(String.valueOf(Build.VERSION.SDK_INT));
        querySubsRequest.setDeviceId(UserAppHelper.getImei(false));
        querySubsRequest.setInstVer(InstallHelper.getInstallVersion(UserAppHelper.getApplication()));

        String baseUrl = "https://pay-server.example:8609";
        String urlPath = "/PayServer/publish/querySubStatus.do";
        // The anonymous TypeToken subclass keeps the full response type at runtime, so it can be
        // passed as a reflective Type for decoding.
        Type type = new TypeToken<QuerySubsResponse>(){}.getType();
        RequestSender.post(querySubsRequest, baseUrl, urlPath, type, callback);
    }
}
