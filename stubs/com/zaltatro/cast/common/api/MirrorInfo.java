// Stand-in for the ByteLink cast SDK common library (com.zaltatro.cast.common, vendor, not served):
// what to mirror to which receiver, and how.
package com.zaltatro.cast.common.api;

import com.zaltatro.cast.common.source.ServiceInfo;

public class MirrorInfo {
    private ServiceInfo serviceInfo;
    private int virtualDisplayFlag;
    private int audioSource;
    private boolean autoBitrate;
    private int bitRateLevel;
    private int fps;
    private int videoSrc;
    private int resolutionLevel;

    public void setServiceInfo(ServiceInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    public ServiceInfo getServiceInfo() {
        return serviceInfo;
    }

    public void setVirtualDisplayFlag(int flag) {
        virtualDisplayFlag = flag;
    }

    public void setAudioSource(int source) {
        audioSource = source;
    }

    public void setAutoBitrate(boolean auto) {
        autoBitrate = auto;
    }

    public void setBitRateLevel(int level) {
        bitRateLevel = level;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public void setVideoSrc(int src) {
        videoSrc = src;
    }

    public void setResolutionLevel(int level) {
        resolutionLevel = level;
    }
}
