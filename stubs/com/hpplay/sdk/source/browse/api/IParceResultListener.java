// Stand-in for the LeLink cast SDK (com.hpplay, vendor, not served): the receiver a QR code names.
package com.hpplay.sdk.source.browse.api;

public interface IParceResultListener {
    void onParceResult(int resultCode, LelinkServiceInfo info);
}
