/*
 * Tells whether the active network has been validated by the system as reaching the internet,
 * either on the calling thread or on a cached background thread with the answer given to a
 * listener. Both paths read NET_CAPABILITY_VALIDATED and give false when there is no connectivity
 * service or no active network.
 */
package com.evrebex.maxhub.screensharesdk.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

public class NetworkAvailableUtil {
    private static final String TAG = NetworkAvailableUtil.class.getSimpleName();

    /**
     * Callback for the async check; it is invoked on the background worker thread, not on the
     * caller's thread.
     */
    public interface CheckAvailableListener {
        void onAvailable(boolean isAvailable);
    }

    /**
     * 判断网络是否可用
     */
    public static void isNetworkAvailableByAsync(final Context context, final CheckAvailableListener listener) {
        ThreadUtils.executeByCached(new ThreadUtils.Task<Boolean>() {
            @Override
            public Boolean doInBackground() {
                boolean result = false;
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
                    if (networkCapabilities != null) {
                        result = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                    }
                }
                // The listener gets the real answer here, while the task's own return value is
                // always true and onSuccess ignores it.
                listener.onAvailable(result);
                return true;
            }

            @Override
            public void onSuccess(Boolean result) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFail(Throwable t) {
                // A failed task still answers the listener, with false.
                listener.onAvailable(false);
            }
        });
    }

    /**
     * 同步判断网络是否可用
     */
    public static boolean isNetworkAvailableBySync(final Context context) {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (networkCapabilities != null) {
                result =
                        networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            }
        }
        return result;

    }


}
