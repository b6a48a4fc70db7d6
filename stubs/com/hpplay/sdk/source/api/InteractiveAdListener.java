// Stand-in for the LeLink cast SDK (com.hpplay, vendor, not served): interactive ads.
package com.hpplay.sdk.source.api;

import com.hpplay.sdk.source.browse.api.AdInfo;

public interface InteractiveAdListener {
    void onAdLoaded(AdInfo adInfo);
}
