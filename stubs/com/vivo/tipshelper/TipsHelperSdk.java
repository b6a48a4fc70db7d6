// Stand-in for com.vivo.tipshelper.TipsHelperSdk (vendor SDK of the system Tips app, not served): jumpToTips opens
// the Tips app's page when one is installed; the SDK's settings (context, server, debug) have no use here, and the
// click report (analytics) is not sent.
package com.vivo.tipshelper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

public class TipsHelperSdk {
    public static final String ACTION_TIPS = "vivo.intent.action.tips.CONTAINER";
    private static final TipsHelperSdk INSTANCE = new TipsHelperSdk();

    public static TipsHelperSdk getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    public void setRunEnv(int env) {
    }

    public void setDebugMode(boolean debug) {
    }

    /** Opens the Tips page of this container; false when no Tips app is installed. */
    public boolean jumpToTips(Activity activity, int containerId, boolean fromApp, boolean animate) {
        Intent intent = new Intent(ACTION_TIPS).putExtra("container_id", containerId);
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public void reportContainerClickData(Context context, int containerId, int position) {
    }
}
