/*
 * Carries every argument needed to rebuild a multi-pointer Android touch event, together with the
 * width and height of the video frame that the coordinates refer to. The constructor fills all
 * fields once. After that, only the action, event time and down time can change, so a holder can
 * be replayed with a new action or fresh timestamps while its pointer data stays fixed. The
 * pointer arrays are stored and returned by reference, so any change made to them through a getter
 * shows up in this object.
 */
package com.vivo.castsdk.sdk.common.gson;

import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import java.util.Arrays;

public class TouchEvent {

    private int action;

    /**
     * Number of pointers described by pointerProperties and pointerCoords, which line up index for
     * index.
     */
    private int pointerCount;

    private PointerProperties[] pointerProperties;

    private PointerCoords[] pointerCoords;

    private int metaState;

    private int buttonState;

    private float xPrecision;

    private float yPrecision;

    private int deviceId;

    private int edgeFlags;

    private int source;

    private int flags;

    /**
     * Size of the video frame the pointer coordinates were taken against. It is kept beside the
     * event and is not applied to the coordinates here.
     */
    private int videoWidth;

    private int videoHeight;

    /**
     * Event and down times are plain longs on whatever clock base the creator passed in.
     */
    private long mEventTime;

    private long mDownTime;

    public TouchEvent(int action, int pointerCount, PointerProperties[] pointerProperties,
                      PointerCoords[] pointerCoords, int metaState, int buttonState, float xPrecision, float yPrecision,
                      int deviceId, int edgeFlags, int source, int flags, int videoWidth, int videoHeight, long eventTime,
                      long downTime) {
        this.action = action;
        this.pointerCount = pointerCount;
        this.pointerProperties = pointerProperties;
        this.pointerCoords = pointerCoords;
        this.metaState = metaState;
        this.buttonState = buttonState;
        this.xPrecision = xPrecision;
        this.yPrecision = yPrecision;
        this.deviceId = deviceId;
        this.edgeFlags = edgeFlags;
        this.source = source;
        this.flags = flags;
        this.videoHeight = videoHeight;
        this.videoWidth = videoWidth;
        this.mEventTime = eventTime;
        this.mDownTime = downTime;
    }

    public int getAction() {
        return action;
    }

    public int getButtonState() {
        return buttonState;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public long getDownTime() {
        return mDownTime;
    }

    public int getEdgeFlags() {
        return edgeFlags;
    }

    public long getEventTime() {
        return mEventTime;
    }

    public int getFlags() {
        return flags;
    }

    public int getMetaState() {
        return metaState;
    }

    public PointerCoords[] getPointerCoords() {
        return pointerCoords;
    }

    public int getPointerCount() {
        return pointerCount;
    }

    public PointerProperties[] getPointerProperties() {
        return pointerProperties;
    }

    public int getSource() {
        return source;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public float getxPrecision() {
        return xPrecision;
    }

    public float getyPrecision() {
        return yPrecision;
    }

    /**
     * Only the action and the two timestamps have setters, so every other field is fixed after
     * construction.
     */
    public void setAction(int action) {
        this.action = action;
    }

    public void setDownTime(long mDownTime) {
        this.mDownTime = mDownTime;
    }

    public void setEventTime(long eventTime) {
        mEventTime = eventTime;
    }

    @Override
    public String toString() {
        // Arrays.toString renders each pointer entry through String.valueOf. deviceId is logged
        // under the label easyshareId, which matters when searching logs for it.
        return "action:" + this.action +
                " pointerCount:" + this.pointerCount +
                " pointerProperties:" + Arrays.toString(pointerProperties) +
                " pointerCoords:" + Arrays.toString(pointerCoords) +
                " metaState:" + this.metaState +
                " buttonState:" + this.buttonState +
                " xPrecision:" + this.xPrecision +
                " yPrecision:" + this.yPrecision +
                " easyshareId:" + this.deviceId +
                " edgeFlags:" + this.edgeFlags +
                " source:" + this.source +
                " flags:" + this.flags +
                " videoWidth:" + this.videoWidth +
                " videoHeight:" + this.videoHeight +
                "mEventTime:" + this.mEventTime +
                " mDownTime:" + this.mDownTime;
    }
}
