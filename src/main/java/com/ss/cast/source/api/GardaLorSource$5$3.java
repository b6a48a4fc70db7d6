/*
 * Builds a failure HashMap on construction: state failure, err_msg from the string and err_code
 * from the int as decimal text.
 */
package com.ss.cast.source.api;

import cast.CastConnector;

import java.util.HashMap;

public class GardaLorSource$5$3 extends HashMap<String, String> {
    public CastConnector this$1;
    public final String val$errMsg;
    public final int val$errCode;

    public GardaLorSource$5$3(CastConnector connector, String str, int i) {
        this.val$errMsg = str;
        this.val$errCode = i;
        put("state", "failure");
        // String.valueOf turns a null message into the text null.
        put("err_msg", String.valueOf(str));
        put("err_code", String.valueOf(i));
    }
}
