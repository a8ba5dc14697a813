/*
 * Acts as the single Activity's dispatcher between two page templates loaded by reflection: a
 * start template and a game template. attachActivity builds a fresh singleton bound to the
 * Activity and loads both templates. After that, each dispatch method forwards an Activity
 * callback to whichever template is current. The start template is current first; when it signals
 * a switch, the delegate pauses it, drops it, and replays create, start, resume and focus on the
 * game template using the Bundle saved in dispatchCreate. Either template can push its content
 * view or layout into the bound Activity through its NotifyState listener.
 */
package com.common.common.act.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import actbridge.GameHost;
import actbridge.LifecycleCallback;
import actbridge.NotifyState;
import actbridge.StartHost;

import com.common.common.UserAppHelper;
import com.common.common.act.v2.template.ActTemplate;
import com.common.common.act.v2.template.GameTemplate;
import com.common.common.act.v2.template.StartTemplate;

import java.lang.ref.WeakReference;

/**
 * 动态模板Activity管理中心
 * 一个main Activity动态管理StartTemplate和GameTemplate
 * Activity生命周期重点关注StartTemplate，GameTemplate只处理游戏界面初始化
 */

public class ActivityDelegate {
    /**
     * Held weakly, so getHost returns null once the host object has been garbage collected.
     */
    private WeakReference<StartHost> hostRef;
    /**
     * Receives every dispatch; it is null until initTemplates runs, so any dispatch call before
     * that throws NullPointerException.
     */
    private ActTemplate template;
    //模板管理
    private StartTemplate startTemplate;
    /**
     * Kept while the start template is current so dispatchCreate can run its pre-create hooks.
     */
    private GameTemplate gameTemplate;
    //当前Activity 配合 模板的setContentView回调
    private Activity activity;
    //模板加载后为true，设置Context类型的宿主后为false
    private boolean active = false;
    /**
     * Bundle from the last dispatchCreate, replayed to the game template's onCreate when the
     * switch happens.
     */
    private Bundle savedState;
    /**
     * Unlike the host, this is held strongly.
     */
    private GameHost lifecycleHost;

    private ActivityDelegate() {
    }

    private static ActivityDelegate instance;

    /**
     * Creates an empty delegate with no Activity and no templates if none exists; attachActivity
     * later replaces it with a loaded one.
     */
    public static ActivityDelegate getInstance() {
        if (instance == null) instance = new ActivityDelegate();
        return instance;
    }

    @Nullable
    public StartHost getHost() {
        if (hostRef == null) return null;
        return hostRef.get();
    }

    /**
     * Each dispatch method forwards to the current template unchanged and passes the callback
     * through, so the template decides the return value.
     */
    public boolean dispatchKeyDown(int keyCode, KeyEvent event, LifecycleCallback<Boolean> callback) {
        return getTemplate().onKeyDown(keyCode, event, callback);
    }

    public boolean dispatchTouch(MotionEvent event, LifecycleCallback<Boolean> callback) {
        return getTemplate().onTouchEvent(event, callback);
    }

    public void dispatchBackPressed(LifecycleCallback<Object> callback) {
        getTemplate().onBackPressed(callback);
    }

    /**
     * A host that is itself a Context clears the active flag, the same rule as setHost.
     */
    public void setLifecycleHost(GameHost lifecycleHost) {
        if (lifecycleHost instanceof Context) {
            active = false;
        }
        this.lifecycleHost = lifecycleHost;
    }

    public void dispatchWindowFocusChanged(boolean hasFocus, LifecycleCallback<Object> callback) {
        getTemplate().onWindowFocusChanged(hasFocus, callback);
    }

    public void dispatchPause(LifecycleCallback<Object> callback) {
        getTemplate().onPause(callback);
    }

    public void dispatchRestoreInstanceState(Bundle savedInstanceState, LifecycleCallback<Object> callback) {
        getTemplate().onRestoreInstanceState(savedInstanceState, callback);
    }

    public void dispatchRestart(LifecycleCallback<Object> callback) {
        getTemplate().onRestart(callback);
    }


    public void dispatchActivityResult(int requestCode, int resultCode, @Nullable Intent data, LifecycleCallback<Object> callback) {
        getTemplate().onActivityResult(requestCode, resultCode, data, callback);
    }

    public void dispatchTrimMemory(int level, LifecycleCallback<Object> callback) {
        getTemplate().onTrimMemory(level, callback);
    }

    public void dispatchRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults, LifecycleCallback<Object> callback) {
        getTemplate().onRequestPermissionsResult(requestCode, permissions, grantResults, callback);
    }

    public boolean dispatchKeyEvent(KeyEvent event, LifecycleCallback<Boolean> callback) {
        return getTemplate().dispatchKeyEvent(event, callback);
    }

    public boolean isActive() {
        return active;
    }

    /**
     * 默认加载StartAct和GameAct模板，任一加载失败则抛出异常
     */
    public void initTemplates() {
        // Set before loading, so it stays true even when loading then fails with the exception
        // below.
        active = true;
        String packageName = UserAppHelper.getApplication().getPackageName();
        // With package com.example.app this loads com.example.app.StartAct and
        // com.example.app.GameAct.
        ActTemplate start = loadTemplate(packageName + ".StartAct");
        ActTemplate game = loadTemplate(packageName + ".GameAct");
        // A missing class gives null, which passes the casts unchanged and reaches the throw; a
        // loaded template of the wrong subtype fails at the cast instead.
        this.startTemplate = (StartTemplate) start;
        this.gameTemplate = (GameTemplate) game;
        if (start == null || game == null) throw new RuntimeException("Act 页面模板加载异常，请联系平台开发");
        //注册模板状态切换
        startTemplate.setNotifyState(new NotifyState() {
            @Override
            public void onContentView(View view) {
                // Both listeners route content into the bound Activity, so whichever template is
                // current can replace the screen.
                showView(view);
            }

            @Override
            public void onContentLayout(int layoutRes) {
                showLayout(layoutRes);
            }

            // switchToGame pauses the start template, makes the game template current and clears
            // startTemplate. It then replays onCreate with the saved Bundle, onStart, onResume and
            // focus gain on the game template. It acts only while the start template is current,
            // so a second signal does nothing.
            @Override
            public void onSwitchTemplate() {
                //当前模板不是start则无法触发
                switchToGame();
            }
        });
        gameTemplate.setNotifyState(new NotifyState() {
            @Override
            public void onContentView(View view) {
                showView(view);
            }

            @Override
            public void onContentLayout(int layoutRes) {
                showLayout(layoutRes);
            }

            // Left empty, so the game template cannot switch back to the start template.
            @Override
            public void onSwitchTemplate() {
                //当前模板已经是Game不能切换到start
            }
        });
        //注册Activity状态
        this.template = start;
        // Runs once per load, right after both listeners are registered and the start template is
        // made current.
        gameTemplate.preInit();
    }

    //切换游戏生命周期
    private void switchToGame() {
        //处理生命周期
        if (getTemplate() == startTemplate) {
            //Activity不可见
            template.onPause(new LifecycleCallback<Object>() {
                @Override
                public Object invoke() {
                    // These no-op callbacks return null, since the switch is not driven by a real
                    // Activity callback.
                    return null;
                }
            });
            //注册Game
            template = gameTemplate;
            //注销 start
            startTemplate = null;
            //Activity 唤醒且可见
            template.onCreate(savedState, new LifecycleCallback<Object>() {
                @Override
                public Object invoke() {
                    return null;
                }
            });
            // Replayed in Activity order so the game template starts as if freshly created.
            template.onStart(new LifecycleCallback<Object>() {
                @Override
                public Object invoke() {
                    return null;
                }
            });
            template.onResume(new LifecycleCallback<Object>() {
                @Override
                public Object invoke() {
                    return null;
                }
            });
            // Focus gain is replayed as true because the game template was not current when the
            // real focus event arrived.
            template.onWindowFocusChanged(true, new LifecycleCallback<Object>() {
                @Override
                public Object invoke() {
                    return null;
                }
            });
        }
    }

    public void dispatchConfigurationChanged(@NonNull Configuration newConfig, LifecycleCallback<Object> callback) {
        getTemplate().onConfigurationChanged(newConfig, callback);
    }

    /**
     * Only a weak reference is kept, so nothing here keeps the host alive.
     */
    public void setHost(StartHost host) {
        if (host instanceof Context) {
            active = false;
        }
        hostRef = new WeakReference<>(host);
    }

    public ActTemplate getTemplate() {
        return template;
    }

    public void dispatchLowMemory(LifecycleCallback<Object> callback) {
        getTemplate().onLowMemory(callback);
    }

    public void dispatchResume(LifecycleCallback<Object> callback) {
        getTemplate().onResume(callback);
    }

    public void dispatchDestroy(LifecycleCallback<Object> callback) {
        getTemplate().onDestroy(callback);
    }

    public void dispatchPointerCaptureChanged(boolean hasCapture, LifecycleCallback<Object> callback) {
        getTemplate().onPointerCaptureChanged(hasCapture, callback);
    }

    @Nullable
    public GameHost getLifecycleHost() {
        return lifecycleHost;
    }

    public boolean dispatchGenericMotionEvent(MotionEvent event, LifecycleCallback<Boolean> callback) {
        return getTemplate().onGenericMotionEvent(event, callback);
    }

    @Nullable
    public Activity getActivity() {
        return activity;
    }

    public void dispatchStop(LifecycleCallback<Object> callback) {
        getTemplate().onStop(callback);
    }

    public boolean dispatchTouchEvent(MotionEvent event, LifecycleCallback<Boolean> callback) {
        return getTemplate().dispatchTouchEvent(event, callback);
    }

    public void dispatchStart(LifecycleCallback<Object> callback) {
        getTemplate().onStart(callback);
    }

    public void dispatchSaveInstanceState(Bundle outState, LifecycleCallback<Object> callback) {
        getTemplate().onSaveInstanceState(outState, callback);
    }

    public boolean dispatchKeyUp(int keyCode, KeyEvent event, LifecycleCallback<Boolean> callback) {
        return getTemplate().onKeyUp(keyCode, event, callback);
    }

    public void dispatchNewIntent(Intent intent, LifecycleCallback<Object> callback) {
        getTemplate().onNewIntent(intent, callback);
    }

    /**
     * 保存状态并触发当前模板的onCreate
     * 当前为Start模板时，在其前后分别调用Game模板的预创建方法
     */
    public void dispatchCreate(Bundle savedInstanceState, LifecycleCallback<Object> callback) {
        // Saved first so that a switch triggered during or after this onCreate can replay the same
        // Bundle.
        savedState = savedInstanceState;
        // While the start template is current, the game template's hooks bracket its onCreate. If
        // the start template switches inside its onCreate, the game template is then current and
        // startTemplate is null, so preOnCreate is skipped.
        if (gameTemplate != null && getTemplate() == startTemplate) {
            gameTemplate.preOnCreateBeforeSuper(savedInstanceState);
        }
        getTemplate().onCreate(savedInstanceState, callback);
        if (gameTemplate != null && getTemplate() == startTemplate) {
            gameTemplate.preOnCreate(savedInstanceState);
        }
    }

    /************************** 界面状态管理 ***************************/

    private void showView(View view) {
        // Does nothing when no Activity is bound, as with a delegate made by getInstance.
        Activity activity = currentActivity();
        if (activity != null) {
            activity.setContentView(view);
        }
    }

    /**
     * 不主动调用，等待模板切换状态
     */
    private void showLayout(int layoutRes) {
        Activity activity = currentActivity();
        if (activity != null) {
            activity.setContentView(layoutRes);
        }
    }

    private Activity currentActivity() {
        if (activity != null) return activity;
        return null;
    }

    /**
     * Detaches the previous delegate's templates, then replaces the singleton with one bound to
     * the new Activity and loads fresh templates. Hosts, savedState and the active flag set on the
     * old instance are not carried over.
     */
    static void attachActivity(Activity activity) {
        if (instance != null) {
            if (instance.startTemplate != null)
                instance.startTemplate.onDetachedFromActivity();
            if (instance.gameTemplate != null)
                instance.gameTemplate.onDetachedFromActivity();
        }
        instance = new ActivityDelegate();
        instance.activity = activity;
        // Throws if either template cannot be loaded, leaving the new instance as the singleton
        // with its Activity already set.
        instance.initTemplates();
    }

    /**
     * Returns null instead of throwing, and prints the stack trace, when the class is missing,
     * lacks an accessible no-argument constructor, or is not an ActTemplate.
     */
    ActTemplate loadTemplate(String className) {
        try {
            Class<?> templateClass = Class.forName(className);
            return (ActTemplate) templateClass.newInstance();
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException | ClassCastException e) {
            //类不存在或类型不符时返回null
            e.printStackTrace();
        }
        return null;
    }
}
