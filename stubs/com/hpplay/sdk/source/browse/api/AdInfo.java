// Stand-in for the LeLink cast SDK (com.hpplay, vendor, not served): an ad a receiver shows. The stand-in loads no ads.
package com.hpplay.sdk.source.browse.api;

public class AdInfo {
}
