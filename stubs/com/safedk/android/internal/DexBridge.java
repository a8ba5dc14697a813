/*
 * Stand-in for SafeDK's injected start-up hook (com.safedk.android.internal.DexBridge). SafeDK's
 * ad-review agent is not part of this build, so the hook only records that it ran.
 */
package com.safedk.android.internal;

import android.content.Context;
import android.util.Log;

public class DexBridge {
    public static void appClassOnCreateBefore(Context context) {
        Log.d("SafeDK", "appClassOnCreateBefore " + context.getPackageName());
    }
}
