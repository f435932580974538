/*
 * Application subclass that hooks the ad helper into startup and gives the rest of the app a
 * static application context and a main-thread handler. The ad keep manager is set up in
 * attachBaseContext, before onCreate, and the ad SDK is initialised in onCreate after appContext
 * is stored.
 */
package com.cytalix.editor.pro.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDexApplication;

import com.cytalix.editor.pro.android.utils.AdHelper;

public class MyApplication extends MultiDexApplication {

    /**
     * Null until onCreate runs; getsInstance and getApplication both return it, so code reaching
     * them earlier gets null.
     */
    private static Context appContext;
    /**
     * Bound to the main looper when the class loads, so postDelayedRunOnUiThread runs its runnable
     * on the UI thread whatever thread calls it.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    public static boolean noUse = true;

    public void noUseMethod() {
    }

    public static void noUseMethod1() {
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        AdHelper.Holder.getInstance().setupKeepManager(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        AdHelper.Holder.getInstance().initSdk(this);
    }

    public static void noUseMethod22() {
    }

    public void noUseMethod232() {
    }

    public void noUseMethod343() {
    }

    public static Context getsInstance() {
        MyApplication.noUseMethod1();
        MyApplication.noUseMethod1();
        MyApplication.noUseMethod1();
        MyApplication.noUseMethod1();
        return appContext;
    }

    public static Context getApplication() {
        MyApplication.noUseMethod1();
        MyApplication.noUseMethod1();
        MyApplication.noUseMethod1();
        return appContext;
    }

    public static void postDelayedRunOnUiThread(Runnable runnable, long delay) {
        mainHandler.postDelayed(runnable, delay);
    }
}
