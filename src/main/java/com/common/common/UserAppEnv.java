/*
 * Static and instance entry points that either forward to com.common.UserAppEnv or call native
 * methods on this instance. Each helper compares the app type name with AppType.SDK. On a match
 * the call goes to this object's own native method; otherwise it goes to the instance returned by
 * com.common.UserAppEnv.getAppEnv(). The @Keep annotation keeps the class and its native method
 * names intact when the build shrinks code.
 */
package com.common.common;

import android.content.Context;
import android.content.res.AssetManager;

import androidx.annotation.Keep;

@Keep
public class UserAppEnv {
    public static final String TAG = "COM-UserAppEnv";
    public static Context appContext;
    static UserAppEnv appJni;

    /**
     * Each of these four static methods only delegates to the static method of the same name on
     * com.common.UserAppEnv, adding no logic of its own.
     */
    public static Context getAppMain() {
        return com.common.UserAppEnv.getAppMain();
    }

    public static synchronized com.common.UserAppEnv getAppEnv() {
        return com.common.UserAppEnv.getAppEnv();
    }

    public static AssetManager getAssetManager() {
        return com.common.UserAppEnv.getAssetManager();
    }

    public static void initStaticLibrary(Context context) {
        com.common.UserAppEnv.initStaticLibrary(context);
    }

    public Object jniCallHelper(String methodName, Object obj) {
        if (AppType.SDK.equals(UserAppHelper.getAppTypeName())) {
            return jniCall(methodName, obj);
        }
        return com.common.UserAppEnv.getAppEnv().jniCall(methodName, obj);
    }

    public Object sendDataByClientHelper(String commandName, String jsonObjParam, String jsonArrayName, int jsonArraySize) {
        if (AppType.SDK.equals(UserAppHelper.getAppTypeName())) {
            return sendDataByClient(commandName, jsonObjParam, jsonArrayName, jsonArraySize);
        }
        return com.common.UserAppEnv.getAppEnv().sendDataByClient(commandName, jsonObjParam, jsonArrayName, jsonArraySize);
    }

    public Object sendAndRecvByClientHelper(String commandName, String jsonObjParam, String jsonArrayName, int jsonArraySize) {
        if (AppType.SDK.equals(UserAppHelper.getAppTypeName())) {
            return sendAndRecvByClient(commandName, jsonObjParam, jsonArrayName, jsonArraySize);
        }
        return com.common.UserAppEnv.getAppEnv().sendAndRecvByClient(commandName, jsonObjParam, jsonArrayName, jsonArraySize);
    }

    /**
     * Native implementations come from a loaded native library. Calling any of these three before
     * that library is loaded throws UnsatisfiedLinkError.
     */
    public native String sendAndRecvByClient(String commandName, String jsonObjParam, String jsonArrayName, int jsonArraySize);

    public native boolean sendDataByClient(String commandName, String jsonObjParam, String jsonArrayName, int jsonArraySize);

    public native Object jniCall(String methodName, Object obj);
}
