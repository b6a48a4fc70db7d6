/*
 * Base view for the keyguard UPnP panel: a RelativeLayout that receives StateListener and
 * KeyguardListener callbacks, which are left empty here. The two-argument constructor registers
 * the view with the KeyguardServiceHelper singleton, so that helper's events reach these methods.
 * bindRemote later supplies the remote manager and the keyguard context. The protected fields hold
 * the shared state that KeyguardContainer reads and updates, and mainHandler lets callbacks move
 * view work onto the main thread.
 */
package com.vivo.upnpserver.keyguard;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import app.keyguard.KeyguardListener;
import app.keyguard.StateListener;
import com.vivo.upnpserver.keyguard.manager.KeyguardUpnpRemoteManager;
import keyguard.KeyguardServiceHelper;

import java.util.List;

public class BaseKeyguardContainer extends RelativeLayout implements StateListener, KeyguardListener {
    protected KeyguardUpnpRemoteManager remoteManager;
    protected Context keyguardContext;
    protected Context context;
    protected boolean keyguardShowing;
    protected boolean screenOn;
    protected KeyguardServiceHelper upnpManager;
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread no matter which
     * thread delivers a callback.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    public BaseKeyguardContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Each instance registers itself on the object returned by getInstance(). The view hears
        // from the helper only through this setCallback call.
        upnpManager = KeyguardServiceHelper.getInstance();
        upnpManager.setCallback(this);
    }

    @Override
    public void onPositionChanged(KeyguardPositionInfo positionInfo) {
    }

    @Override
    public void onProgress(int volume) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onLockStateChanged(boolean locked) {
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
    }

    @Override
    public void onShow() {
    }

    public void release() {
        // Only asks the helper to show its control panel. No callback is unregistered here.
        upnpManager.showControlPanel();
    }

    @Override
    public void onMessage(String msg) {

    }

    @Override
    public void onInfoChanged(KeyguardInfo info) {

    }

    @Override
    public void onCoverChanged(Bitmap cover) {

    }

    @Override
    public void onDevicesChanged(List<KeyguardDeviceInfo> devices) {

    }

    @Override
    public void onUnlock() {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onSizeChanged(int top, int statusBarHeight) {
    }

    public void onSlide(float offset) {

    }

    @Override
    public void onStatusChanged(int mode) {

    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void restoreState(Bundle info) {
    }

    public void onFingerTouch(boolean down) {
    }

    public void onKeyguardShowingStateChanged(boolean showing) {
    }

    public void onScreenStateChange(boolean screenOn) {
    }

    public void onNightModeChange(boolean isColorLight) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // 判断当前 View 是否需要拦截事件
        boolean result = super.onInterceptTouchEvent(event);

        // 获取事件的动作类型
        int motionEvent = event.getAction() & MotionEvent.ACTION_MASK;

        // On ACTION_DOWN the parent is told not to intercept the rest of the gesture, so drags
        // inside the panel stay with this view. The superclass result is still returned unchanged.
        if (motionEvent == MotionEvent.ACTION_DOWN) {
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return result;
    }

    /**
     * Only stores both values; KeyguardContainer also forwards keyguardContext to a child view.
     */
    public void bindRemote(KeyguardUpnpRemoteManager remoteManager, Context keyguardContext) {
        this.keyguardContext = keyguardContext;
        this.remoteManager = remoteManager;
    }

    /**
     * Unlike the two-argument constructor, this one sets neither context nor upnpManager and
     * registers no callback with the helper.
     */
    public BaseKeyguardContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
