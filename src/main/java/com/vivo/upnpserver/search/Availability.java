/*
 * Integer codes for whether a search result can be used, from AVAILABLE (0) to DISABLED_FOR_USER
 * (6); the annotation is kept only in source.
 */
package com.vivo.upnpserver.search;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Availability {
    int AVAILABLE = 0;
    int DISABLED_DEPENDENT_SETTING = 1;
    int DISABLED_UNSUPPORTED = 2;
    int RESOURCE_CONTENTION = 3;
    int DISABLED_DEPENDENT_APP = 4;
    int INTENT_ONLY = 5;
    int DISABLED_FOR_USER = 6;
}
