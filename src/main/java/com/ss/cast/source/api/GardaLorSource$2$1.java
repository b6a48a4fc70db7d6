/*
 * Builds a HashMap describing a failed event when constructed: state is failure, err_msg is the
 * given string and err_code is the int as decimal text.
 */
package com.ss.cast.source.api;

import cast.LatencyReporter;

import java.util.HashMap;

public class GardaLorSource$2$1 extends HashMap<String, String> {
    public LatencyReporter this$1;
    public final String val$errMsg;
    public final int val$err;

    public GardaLorSource$2$1(LatencyReporter reporter, String str, int i) {
        this.val$errMsg = str;
        this.val$err = i;
        put("state", "failure");
        // The message goes in as is, so a null message is stored as null.
        put("err_msg", str);
        put("err_code", String.valueOf(i));
    }
}
