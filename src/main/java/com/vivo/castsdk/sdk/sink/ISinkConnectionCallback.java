/*
 * Sink connection listener that also holds int status constants. As interface fields, the
 * constants are implicitly public, static and final.
 */
package com.vivo.castsdk.sdk.sink;

import com.vivo.castsdk.sdk.common.gson.ReportEventConnectInfo;

public interface ISinkConnectionCallback {
    void onConnectionStatus(int code);

    void onStartPing(boolean isStartPing);

    void sendReportEventConnect(ReportEventConnectInfo reportEventConnectInfo);

    /*网络中断*/
    int TypeDisconnectNormal = 0;
    /** 偶发网络中断 */
    int TypeDisconnectException = -1;
    /*显示连接中*/
    int TypeShowConnectNormal = 1;
}
