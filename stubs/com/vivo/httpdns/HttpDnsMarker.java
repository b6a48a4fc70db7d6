package com.vivo.httpdns;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Stand-in for the HTTP-DNS SDK's marker annotation for its request interfaces. */
@Retention(RetentionPolicy.CLASS)
public @interface HttpDnsMarker {
}
