/*
 * Mutable sink settings that callers fill through setters and read back through getters.
 * setRenderer, setDeviceType, setSourcePort, setSourceIp and setSupportDragAndDrop return the same
 * instance, so they can be chained. setMimeTypeVideo, setDeviceWidth and setDeviceHeight return
 * void and end a chain. Until set, sourcePort is 0, the strings and renderer are null, and drag
 * and drop is off.
 */
package com.vivo.castsdk.sdk.sink;

import android.view.Surface;

public class CastSinkConfig {

    /**
     * These public fields can be written directly or through their setters; both paths change the
     * same value that the getters return.
     */
    public int deviceWidth;
    public int deviceHeight;
    /**
     * Stays -1 until setDeviceType is called.
     */
    public int deviceType = -1;
    private Surface renderer;
    public String mimeTypeVideo;

    private String sourceIp;
    private int sourcePort;
    private boolean supportDragAndDrop = false;

    public CastSinkConfig setRenderer(Surface renderer) {
        this.renderer = renderer;
        return this;
    }

    /**
     * Returns void, unlike setRenderer, so it cannot sit in the middle of a chain.
     */
    public void setMimeTypeVideo(String mimeTypeVideo) {
        this.mimeTypeVideo = mimeTypeVideo;
    }


    public CastSinkConfig setDeviceType(int deviceType) {
        this.deviceType = deviceType;
        return this;
    }

    public CastSinkConfig setSourcePort(int sourcePort) {
        this.sourcePort = sourcePort;
        return this;
    }

    public CastSinkConfig setSourceIp(String sourceIp) {
        this.sourceIp = sourceIp;
        return this;
    }


    public void setDeviceWidth(int deviceWidth) {
        this.deviceWidth = deviceWidth;
    }


    public void setDeviceHeight(int deviceHeight) {
        this.deviceHeight = deviceHeight;
    }

    public CastSinkConfig setSupportDragAndDrop(boolean supportDragAndDrop) {
        this.supportDragAndDrop = supportDragAndDrop;
        return this;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public Surface getRenderer() {
        return renderer;
    }

    public String getMimeTypeVideo() {
        return mimeTypeVideo;
    }

    public String getSourceIp() {
        return sourceIp;
    }

    public boolean isSupportDragAndDrop() {
        return supportDragAndDrop;
    }

    public int getSourcePort() {
        return sourcePort;
    }

    public int getDeviceWidth() {
        return deviceWidth;
    }

    public int getDeviceHeight() {
        return deviceHeight;
    }
}
