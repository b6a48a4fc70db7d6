/*
 * Mutable holder of capture and encoding settings: encoder level, maximum size, crop rectangle, a
 * tunnel-forward flag and drag support. They are read and written through getters and setters with
 * no validation.
 */
package com.vivo.castsdk.common.bean;

import android.graphics.Rect;

public class Options {
    //编码等级
    private int level;
    //最大尺寸
    private int maxSize;
    private boolean tunnelForward;
    //截取图像的大小
    private Rect crop;
    //是否支持拖拽
    private boolean supportDrag = false;

    public Rect getCrop() {
        return crop;
    }

    public int getLevel() {
        return level;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public boolean isSupportDrag() {
        return supportDrag;
    }

    public boolean isTunnelForward() {
        return tunnelForward;
    }

    /**
     * Keeps the given Rect reference itself, so later changes made to that Rect show up here.
     */
    public void setCrop(Rect crop) {
        this.crop = crop;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void setSupportDrag(boolean supportDrag) {
        this.supportDrag = supportDrag;
    }

    public void setTunnelForward(boolean tunnelForward) {
        this.tunnelForward = tunnelForward;
    }
}
