// Stand-in for the LeLink cast SDK (com.hpplay, vendor, not served): the SDK session, holding the app context.
package com.hpplay.sdk.source.common.store;

import android.content.Context;

public class Session {
    private static Context context;

    public static void initSession(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
