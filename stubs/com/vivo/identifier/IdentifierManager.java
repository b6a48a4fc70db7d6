package com.vivo.identifier;

import android.content.Context;

/**
 * Stand-in for the vendor device-identifier service (OAID/VAID, not served). This device has no
 * identifier service, so there is no advertising or vendor id: both answer null.
 */
public final class IdentifierManager {
    private IdentifierManager() {
    }

    public static String getOAID(Context context) {
        return null;
    }

    public static String getVAID(Context context) {
        return null;
    }
}
