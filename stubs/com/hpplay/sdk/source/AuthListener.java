// Stand-in for the LeLink cast SDK (com.hpplay, vendor, not served): the app's listener for the SDK's authorisation. Handed
// to the SDK service only; the stand-in reaches no authorisation server.
package com.hpplay.sdk.source;

public interface AuthListener {
}
