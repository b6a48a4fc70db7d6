/*
 * Watches three settings entries (one secure, two system) through the content resolver and turns
 * each change into a Message with a numeric code, posted to the Handler given at construction.
 * register stores the Context, which onChange needs to read the multi-task value, so it must run
 * before any multi-task change is handled. register and unregister both reset the shared static
 * multi-task value to -1. For the multi-task entry, the current value is read into that static
 * field before the enabled check decides whether any message is sent.
 */
package com.vivo.castmodule;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.vivo.castsdk.sdk.common.utils.GetSystemPropertiesUtils;
import com.vivo.easy.logger.EasyLog;

public class CastSettingsObserver extends ContentObserver {
    private static String TAG = "MirrorServiceSystemContentObserver";
    private final Uri navigationGestureUri =
            Settings.Secure.getUriFor("navigation_gesture_on");
    //监听屏幕分辨率变化
    private final Uri screenResolutionUri =
            Settings.System.getUriFor("vivo_screen_resolution");
    // 分屏多任务模式变化
    private final Uri multiTaskModeUri =
            Settings.System.getUriFor("vivo_multi_task_mode");

    private Context context;
    private Handler handler;

    public CastSettingsObserver(Handler handler) {
        super(handler);
        this.handler = handler;
    }

    /**
     * notifyForDescendants is true, so changes under any of the three URIs also reach onChange.
     */
    public void register(Context context) {
        this.context = context;
        //注册监听屏幕分辨率变化的监听者
        // 注册监听分屏多任务模式变化的监听者
        GetSystemPropertiesUtils.VIVO_MULTI_TASK_MODE_VALUE = -1;
        context.getContentResolver().registerContentObserver(
                navigationGestureUri, true, this);
        context.getContentResolver().registerContentObserver(
                screenResolutionUri, true, this);
        context.getContentResolver().registerContentObserver(
                multiTaskModeUri, true, this);
    }

    public void unregister(Context context) {
        context.getContentResolver().unregisterContentObserver(this);
        GetSystemPropertiesUtils.VIVO_MULTI_TASK_MODE_VALUE = -1;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // With no Handler there is nowhere to deliver, so every change is dropped.
        if (handler == null) {
            return;
        }
        EasyLog.debug(TAG, "onChange selfChange:", selfChange, "  uri:", uri);
        // An obtained Message starts with what at 0. An unmatched URI, a null context or a
        // disabled multi-task mode leaves it at 0, and the check below then sends nothing.
        Message msg = Message.obtain();
        if (uri.equals(navigationGestureUri)) {
            msg.what = 100;
        } else if (uri.equals(screenResolutionUri)) {
            msg.what = 101;
        } else if (uri.equals(multiTaskModeUri)) {
            if (context != null) {
                // A missing setting reads as 0. The value is cached in the shared static field
                // before isVivoMultiTaskModeEnabled runs.
                GetSystemPropertiesUtils.VIVO_MULTI_TASK_MODE_VALUE = Settings.System.getInt(context.getContentResolver(),
                        "vivo_multi_task_mode", 0);
                if (GetSystemPropertiesUtils.isVivoMultiTaskModeEnabled(context)) {
                    msg.what = 103;
                }
            }
        }
        // 3 发送消息
        if (msg.what > 0) {
            handler.sendMessage(msg);
        }
    }
}
