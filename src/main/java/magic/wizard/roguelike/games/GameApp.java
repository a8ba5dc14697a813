/*
 * Application class that installs MultiDex when its base context is attached. On creation it runs
 * the SafeDK DexBridge hook first and then the parent game application's onCreate, which it
 * reaches through the static invokeOnCreate and the private superOnCreate.
 */
package magic.wizard.roguelike.games;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class GameApp extends com.common.game.unity.GameApp {
    public static void invokeOnCreate(GameApp app) {
        app.superOnCreate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing here, before onCreate, lets classes stored in secondary dex files load during
        // start-up.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        // SafeDK hook runs before the application's own start-up
        Logger.d("SafeDK|SafeDK: App> Lmagic/wizard/roguelike/games/GameApp;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        invokeOnCreate(this);
    }

    private void superOnCreate() {
        super.onCreate();
    }
}
