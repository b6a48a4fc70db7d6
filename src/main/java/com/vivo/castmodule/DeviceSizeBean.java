/*
 * Mutable holder for a device's pixel width and height and a navigation-state flag; the code here
 * writes it only through setters and reads it only through toString.
 */
package com.vivo.castmodule;

public class DeviceSizeBean {
    private int widthPixels;
    private int heightPixels;
    private boolean naviState;

    public void setHeightPixels(int heightPixels) {
        this.heightPixels = heightPixels;
    }

    public void setWidthPixels(int widthPixels) {
        this.widthPixels = widthPixels;
    }

    @Override
    public String toString() {
        return "DeviceSizeBean{" +
                "widthPixels=" + widthPixels +
                ", heightPixels=" + heightPixels +
                ", naviState=" + naviState +
                '}';
    }

    public void setNaviState(boolean naviState) {
        this.naviState = naviState;
    }
}
