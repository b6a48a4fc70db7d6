/*
 * Integer codes for which settings table holds a value: SYSTEM 1, SECURE 2, GLOBAL 3, and UNKNOWN
 * 0.
 */
package com.vivo.upnpserver.search;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SettingsSource {
    public static final int GLOBAL = 3;
    public static final int SECURE = 2;
    public static final int SYSTEM = 1;
    public static final int UNKNOWN = 0;
}
