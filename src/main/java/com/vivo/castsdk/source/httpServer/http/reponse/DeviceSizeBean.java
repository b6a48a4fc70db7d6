/*
 * Mutable holder for a pixel width, a pixel height and a naviState flag; the fields are 0, 0 and
 * false until set.
 */
package com.vivo.castsdk.source.httpServer.http.reponse;

public class DeviceSizeBean {
    private int widthPixels;
    private int heightPixels;
    private boolean naviState;

    public int getHeightPixels() {
        return heightPixels;
    }

    public int getWidthPixels() {
        return widthPixels;
    }

    public boolean isNaviState() {
        return naviState;
    }

    public void setHeightPixels(int heightPixels) {
        this.heightPixels = heightPixels;
    }

    public void setNaviState(boolean naviState) {
        this.naviState = naviState;
    }

    public void setWidthPixels(int widthPixels) {
        this.widthPixels = widthPixels;
    }

    /**
     * For 1080, 2400 and true this returns DeviceSizeBean{widthPixels=1080, heightPixels=2400,
     * naviState=true}.
     */
    @Override
    public String toString() {
        return "DeviceSizeBean{widthPixels=" + widthPixels + ", heightPixels=" + heightPixels + ", naviState=" + naviState + '}';
    }
}
