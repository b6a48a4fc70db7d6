/*
 * Builds a failure HashMap from two ints: the first, extra, becomes err_msg and the second, what,
 * becomes err_code, both as decimal text.
 */
package com.ss.cast.source.api;

import cast.CastConnector;

import java.util.HashMap;

public class GardaLorSource$5$2 extends HashMap<String, String> {
    public CastConnector this$1;
    public final int val$extra;
    public final int val$what;

    public GardaLorSource$5$2(CastConnector connector, int i, int i2) {
        this.val$extra = i;
        this.val$what = i2;
        put("state", "failure");
        put("err_msg", String.valueOf(i));
        // For example, arguments (c, 100, -38) give err_msg "100" and err_code "-38".
        put("err_code", String.valueOf(i2));
    }
}
