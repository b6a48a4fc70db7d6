/*
 * Declares sync and async host-to-IP request calls taking a Config; doRequstIpsByHostAsyc simply
 * forwards to doRequestIpsByHostAsync.
 */
package com.vivo.httpdns.test;

import com.vivo.httpdns.HttpDnsMarker;
import com.vivo.httpdns.config.Config;

@HttpDnsMarker
public interface ApiInterface {

    void doRequestIpsByHostSync(Config config);

    void doRequestIpsByHostAsync(Config config);

    @Deprecated
    default void doRequstIpsByHostAsyc(Config config) {
        doRequestIpsByHostAsync(config);
    };

}
