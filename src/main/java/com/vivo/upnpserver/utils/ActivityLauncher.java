/*
 * Static helpers that build an explicit Intent for an Activity class, optionally add flags and
 * extras, and start it from the given context, either plainly or for a result. Every flags
 * parameter uses -1 to mean that no flags are added, so -1 can't be passed as a real flag value.
 * The methods share no state, and each call builds and sends one new Intent.
 */
package com.vivo.upnpserver.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

/**
 * Activity启动工具类
 */

public class ActivityLauncher {

    /**
     * 根据intent启动activity
     *
     * @param context
     * @param intent
     */
    public static final void startActivityWithIntent(Context context, Intent intent) {
        // The intent is sent unchanged. When the context is not an Activity, Android expects
        // FLAG_ACTIVITY_NEW_TASK to be set on it already.
        context.startActivity(intent);
    }

    /**
     * 启动activity
     *
     * @param context  上下文
     * @param activity 目标activity
     * @param flags    flags，如果没有flag需要添加，请将flags值指定成-1
     */
    public static final void startActivityWithFlags(Context context, Class<? extends Activity> activity, int flags) {
        Intent intent = new Intent(context, activity);
        // -1 is the "no flags" marker. Any other value, including 0, goes to addFlags, which ORs
        // it into the flags the intent already has.
        if (flags != -1) {
            intent.addFlags(flags);
        }
        context.startActivity(intent);
    }

    /**
     * 启动activity
     *
     * @param context
     * @param activity
     * @param requestCode
     * @param flags       flags，如果没有flag需要添加，请将flags值指定成-1
     */
    public static final void startActivityForResultWithFlags(Activity context, Class<? extends Activity> activity, int requestCode, int flags) {
        Intent intent = new Intent(context, activity);
        if (flags != -1) {
            intent.addFlags(flags);
        }
        // This needs an Activity rather than a plain Context because only an Activity gets the
        // result back, matched by requestCode.
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * 启动activity，并附带int类型的extra
     *
     * @param context
     * @param activity
     * @param params
     * @param flags
     */
    public static final void startActivityWithIntExtras(Context context, Class<? extends Activity> activity, Map<String, ? extends Integer> params, int flags) {
        Intent intent = new Intent(context, activity);
        if (flags != -1) {
            intent.addFlags(flags);
        }

        // Each map entry becomes one extra keyed by its map key. An empty map starts the activity
        // with no extras, and a null map throws before anything is started.
        for (Map.Entry<String, ? extends Integer> entry : params.entrySet()) {
            final Integer value = entry.getValue();
            intent.putExtra(entry.getKey(), value);
        }
        context.startActivity(intent);
    }

    /**
     * 启动activity，并附带String类型的extra数据扔过去
     *
     * @param context
     * @param activity
     * @param params
     * @param flags
     */
    public static final void startActivityWithStringExtras(Context context, Class<? extends Activity> activity, Map<String, ? extends String> params, int flags) {
        Intent intent = new Intent(context, activity);
        if (flags != -1) {
            intent.addFlags(flags);
        }
        for (Map.Entry<String, ? extends String> entry : params.entrySet()) {
            final String value = entry.getValue();
            intent.putExtra(entry.getKey(), value);
        }
        context.startActivity(intent);
    }

    /**
     * 启动Activity
     *
     * @param context
     * @param activity
     * @param extraName
     * @param extraParam
     * @param flags
     */
    public static final void startActivityForResultWithExtra(Activity context, Class<? extends Activity> activity, String extraName, String extraParam, int flags, int requestCode) {
        Intent intent = new Intent(context, activity);
        if (flags != -1) {
            intent.addFlags(flags);
        }
        // Unlike the map-based helpers, this attaches exactly one String extra, and the result
        // returns to context under requestCode.
        intent.putExtra(extraName, extraParam);
        context.startActivityForResult(intent, requestCode);
    }
}
