// Stand-in for the LeLink cast SDK (com.hpplay, vendor, not served): result of binding the app to the SDK.
package com.hpplay.sdk.source.api;

public interface IBindSdkListener {
    void onBindCallback(boolean success);
}
