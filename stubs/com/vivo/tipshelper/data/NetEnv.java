// Stand-in for com.vivo.tipshelper.data.NetEnv (vendor Tips SDK, not served): the server environment.
package com.vivo.tipshelper.data;

public class NetEnv {
    public static final int ENV_USER = 0;
}
