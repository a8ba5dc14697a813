package com.common;

import android.content.Context;
import android.content.res.AssetManager;

import androidx.annotation.Keep;

/**
 * The game engine's side of the JNI bridge that com.common.common.UserAppEnv forwards to. The natives
 * are implemented by the engine's own library, which is not part of this build: a call ends at the
 * native boundary.
 */
@Keep
public class UserAppEnv {
    private static Context appMain;
    private static UserAppEnv appEnv;

    /**
     * Null until initStaticLibrary has run.
     */
    public static Context getAppMain() {
        return appMain;
    }

    /**
     * Created once, under the class lock, on first use.
     */
    public static synchronized UserAppEnv getAppEnv() {
        if (appEnv == null) {
            appEnv = new UserAppEnv();
        }
        return appEnv;
    }

    public static AssetManager getAssetManager() {
        // Throws NullPointerException if called before initStaticLibrary.
        return appMain.getAssets();
    }

    /** Keeps the application context for the native side, which reads it through getAppMain. */
    public static void initStaticLibrary(Context context) {
        // The application context is kept, not the one passed in, and it is shared with
        // com.common.common.UserAppEnv.
        appMain = context.getApplicationContext();
        com.common.common.UserAppEnv.appContext = appMain;
    }

    /**
     * The engine's native library must be loaded before the first call, or it throws
     * UnsatisfiedLinkError.
     */
    public native Object jniCall(String methodName, Object obj);

    public native boolean sendDataByClient(String commandName, String jsonObjParam, String jsonArrayName, int jsonArraySize);

    public native String sendAndRecvByClient(String commandName, String jsonObjParam, String jsonArrayName, int jsonArraySize);
}
