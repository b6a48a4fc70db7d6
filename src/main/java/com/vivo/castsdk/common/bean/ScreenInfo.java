package com.vivo.castsdk.common.bean;

import android.graphics.Rect;

import com.vivo.castsdk.common.GlobalSettings;
import com.vivo.castsdk.sdk.common.gson.Size;

/**
 * Information about the device display.
 * <p>
 * It accounts for crop, orientation and screen rotation.
 */
public final class ScreenInfo {
    /**
     * Region of the device screen being captured.
     */
    private Rect contentRect; // device size, possibly cropped
    // Size after crop and rotation. This is the size of the video stream sent to the client.
    private Size size;
    private boolean rotated;

    public ScreenInfo(Rect contentRect, Size size, boolean rotated) {
        this.contentRect = contentRect;
        this.size = size;
        this.rotated = rotated;
    }

    public Rect getContentRect() {
        return contentRect;
    }

    public Size getSize() {
        return size;
    }

    public boolean isRotated() {
        return rotated;
    }

    public void setVideoSize(Size videoSize) {
        this.size = videoSize;
    }

    /**
     * Mutates this instance and returns it, so every holder of the reference sees the change. Only
     * parity matters, so 0 and 2 count as the same orientation. When the no-request-rotate flag is
     * set, it is consumed once, and the rect and size stay unchanged while the rotated flag still
     * updates.
     */
    public ScreenInfo withRotation(int rotation) {
        boolean newRotated = (rotation & 1) != 0;
        if (rotated == newRotated) {
            // No changes
            return this;
        }
        if(GlobalSettings.getNoRequestRotate()){
            GlobalSettings.setNoRequestRotate(false);
        }else {

            Rect newContentRect = Device.rotateRect(contentRect);
            Size newVideoSize = size.rotate();
            contentRect = newContentRect;
            size = newVideoSize;
        }
        rotated = newRotated;
        return this;
    }

    /**
     * Also mutates in place. The content rect becomes the origin rect of the new video size.
     */
    public ScreenInfo withSize(Size videoSize) {
        contentRect = new Rect(0, 0, videoSize.getWidth(), videoSize.getHeight());
        size = videoSize;
        return this;
    }
}
