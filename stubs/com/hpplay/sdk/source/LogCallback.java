// Stand-in for the LeLink cast SDK (com.hpplay, vendor, not served): the remote form of the SDK log callback.
package com.hpplay.sdk.source;

public interface LogCallback {
}
