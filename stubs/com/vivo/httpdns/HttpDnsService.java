package com.vivo.httpdns;

import android.content.Context;

/**
 * Stand-in for the vendor HTTP-DNS SDK's service (its resolver is the vendor's server, which can't be
 * had): init sets up nothing, so host names resolve through the system resolver.
 */
public final class HttpDnsService {
    private HttpDnsService() {
    }

    public static void init(Context context) {
    }
}
