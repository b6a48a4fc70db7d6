// Stand-in for the LeLink cast SDK (com.hpplay, vendor, not served): browse results.
package com.hpplay.sdk.source.browse.api;

import java.util.List;

public interface IBrowseListener {
    void onBrowse(int resultCode, List<LelinkServiceInfo> services);
}
