// Stand-in for the LeLink cast SDK (com.hpplay, vendor, not served): the listener of a receivers' online check.
package com.hpplay.sdk.source;

public interface OnlineCheckListener {
}
