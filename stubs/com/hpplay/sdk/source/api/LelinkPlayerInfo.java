// Stand-in for the LeLink cast SDK (com.hpplay, vendor, not served): what to mirror to which receiver, and how.
package com.hpplay.sdk.source.api;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.HashMap;
import java.util.Map;

public class LelinkPlayerInfo {
    private final Map<Integer, Object[]> options = new HashMap<>();
    private LelinkServiceInfo serviceInfo;
    private boolean mirrorAudioEnable;
    private boolean autoBitrate;
    private int bitRateLevel;
    private int resolutionLevel;

    public void setOption(int option, Object... values) {
        options.put(option, values);
    }

    public void setMirrorAudioEnable(boolean enable) {
        mirrorAudioEnable = enable;
    }

    public void setZenlerenServiceInfo(LelinkServiceInfo info) {
        serviceInfo = info;
    }

    public void setBitRateLevel(int level) {
        bitRateLevel = level;
    }

    public void setAutoBitrate(boolean auto) {
        autoBitrate = auto;
    }

    public void setResolutionLevel(int level) {
        resolutionLevel = level;
    }

    public LelinkServiceInfo getZenlerenServiceInfo() {
        return serviceInfo;
    }

    public int getBitRateLevel() {
        return bitRateLevel;
    }

    public int getResolutionLevel() {
        return resolutionLevel;
    }
}
