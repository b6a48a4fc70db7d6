package com.vivo.vcode;

import android.util.Log;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;

/**
 * Stand-in for the vendor analytics SDK's event entry (not served): while the tracker is initialised
 * and enabled, each event is written to the log under the app id; nothing leaves the device.
 */
public final class Tracker {
    private static final String TAG = "VCodeTracker";

    private Tracker() {
    }

    public static void onSingleEvent(SingleEvent event) {
        if (TrackerConfig.isActive() && event != null) {
            Log.i(TAG, TrackerConfig.getAppId() + " single " + event);
        }
    }

    public static void onTraceEvent(TraceEvent event) {
        if (TrackerConfig.isActive() && event != null) {
            Log.i(TAG, TrackerConfig.getAppId() + " trace " + event);
        }
    }
}
