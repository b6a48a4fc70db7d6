// Stand-in for the ByteLink cast SDK common library (com.zaltatro.cast.common, vendor, not served):
// a log under the cast context's name, to logcat.
package com.zaltatro.cast.common;

import android.util.Log;

public class CastLogger {
    private final String tag;

    public CastLogger(String tag) {
        this.tag = tag;
    }

    public void i(String msg) {
        Log.i(tag, msg);
    }

    public void d(String subTag, String msg) {
        Log.d(tag, subTag + ": " + msg);
    }

    public void i(String subTag, String msg) {
        Log.i(tag, subTag + ": " + msg);
    }

    public void w(String subTag, String msg) {
        Log.w(tag, subTag + ": " + msg);
    }
}
