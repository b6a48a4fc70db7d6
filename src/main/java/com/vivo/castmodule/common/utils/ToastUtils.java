/*
 * Shows toasts from any thread, by resource id or by text. On the main looper, the toast is made
 * and shown at once. From any other thread, including one with no looper, the same call is wrapped
 * in a Runnable and started through an EventFlow flow.
 */
package com.vivo.castmodule.common.utils;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.vivo.castmodule.common.eventflow.EventFlow;
import com.vivo.easy.logger.EasyLog;

public class ToastUtils {
    private static final String TAG = "ToastUtils";

    public static void showLongToast(@NonNull final Context context,@StringRes final int resId) {
        showToast(context, resId, Toast.LENGTH_LONG);
    }

    public static void showShortToast(@NonNull final Context context,@StringRes final int resId) {
        showToast(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToast(@NonNull final Context context, @StringRes final int resId, final int duration) {
        // Looper.myLooper() is null on a thread without a looper, and such a thread takes the
        // EventFlow path.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            EasyLog.info(TAG, "MainLooper");
            Toast.makeText(context, resId, duration).show();
        } else {
            EventFlow.newFlow(1)
                    .then(new Runnable() {
                        @Override
                        public void run() {
                            // The Runnable captures context, resId and duration as final values,
                            // so the toast uses the values passed at call time.
                            Toast.makeText(context, resId, duration).show();
                        }
                    })
                    .start();
        }
    }

    /**
     * Empty or null text is dropped here, while showShortToast(String) passes it to showToast
     * unchanged.
     */
    public static void showLongToast(@NonNull final Context context, final String res) {
        if (TextUtils.isEmpty(res)) {
            return;
        }
        showToast(context, res, Toast.LENGTH_LONG);
    }

    public static void showShortToast(@NonNull final Context context, final String res) {
        showToast(context, res, Toast.LENGTH_SHORT);
    }

    /**
     * Text version of the resource-id showToast, with the same thread handling.
     */
    public static void showToast(@NonNull final Context context, final String res, final int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            EasyLog.info(TAG, "MainLooper");
            Toast.makeText(context, res, duration).show();
        } else {
            EventFlow.newFlow(1)
                    .then(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, res, duration).show();
                        }
                    })
                    .start();
        }
    }

    /**
     * The private constructor stops instances; the class offers only static helpers.
     */
    private ToastUtils() {
    }
}
