// Stand-in for the LeLink cast SDK (com.hpplay, vendor, not served): its log helper, to logcat.
package com.hpplay.common.utils;

import android.util.Log;

public class LeLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
