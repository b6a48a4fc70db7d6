// Stand-in for the LeLink cast SDK (com.hpplay, vendor, not served): the SDK's own log lines.
package com.hpplay.sdk.source.api;

public interface ILogCallback {
    void onCastLog(int level, String msg);
}
