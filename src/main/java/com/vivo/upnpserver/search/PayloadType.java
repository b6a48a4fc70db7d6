/*
 * Integer codes for how a search result acts when chosen, from INTENT to SAVED_QUERY; kept only in
 * source.
 */
package com.vivo.upnpserver.search;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PayloadType {
    int INTENT = 0;
    int INLINE_SLIDER = 1;
    int INLINE_SWITCH = 2;
    int INLINE_LIST = 3;
    int SAVED_QUERY = 4;
}
