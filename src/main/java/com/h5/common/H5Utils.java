/*
 * Static helpers that switch the crash-reporting and update-check managers on and off, and start
 * one of three activities. registerAll and unregisterAll are meant as a pair, and registerAll
 * takes an Activity because the update manager registers with one. The start methods build an
 * explicit Intent for their activity class and start it from the given context.
 */
package com.h5.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.h5.activity.H5Activity;
import com.h5.activity.SDK_Runtime;
import com.h5.activity.SDK_WebApp;
import com.pgyersdk.crash.PgyCrashManager;
import com.pgyersdk.update.PgyUpdateManager;

/**
 * h5工具类
 *
 */
public class H5Utils {
    private static final String TAG = H5Utils.class.getName();

    public static void registerAll(Activity act) {
        // Update is registered before crash, and unregisterAll removes them in the same order.
        registerUpdate(act);
        registerCrash(act);
    }

    public static void unregisterAll() {
        unregisterUpdate();
        unregisterCrash();
    }

    /**
     * 蒲公英-异常检测
     *
     * @param context
     */
    public static void registerCrash(Context context) {
        PgyCrashManager.register(context);
    }

    public static void unregisterCrash() {
        PgyCrashManager.unregister();
    }

    /**
     * 蒲公英-更新
     */
    public static void registerUpdate(Activity act) {
        PgyUpdateManager.register(act, null);
    }

    public static void unregisterUpdate() {
        PgyUpdateManager.unregister();
    }

    /**
     * 启动hbuilder-sdk-runtime
     * @param context
     */
    public static void startSDK_Runtime(Context context) {
        // No FLAG_ACTIVITY_NEW_TASK is added, so starting from a non-Activity context throws on
        // Android; callers should pass an Activity. This applies to all three start methods.
        context.startActivity(new Intent(context, SDK_Runtime.class));
    }

    /**
     * 启动需要自己封装的
     * @param context
     */
    public static void startH5(Context context) {
        context.startActivity(new Intent(context, H5Activity.class));
    }

    /**
     * 启动hbuilder-sdk-webapp
     * @param context
     */
    public static void startSDK_WebApp(Context context) {
        context.startActivity(new Intent(context, SDK_WebApp.class));
    }
}
