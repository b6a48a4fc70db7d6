/*
 * Shows and hides the lock-screen casting panel, made of a control view inside a remote layout, as
 * callbacks from the base container report keyguard, screen and playback events. Whether the panel
 * counts as ready comes from one test: a current device exists, the manager is not stopped, and
 * the play state is 0 or 1. Each show or hide reports that readiness to the remote manager, so
 * bindRemote must run before any callback that uses it. Asynchronous callbacks post their view
 * changes to mainHandler, while the showing-state and screen-state handlers change views on the
 * caller's thread.
 */
package com.vivo.upnpserver.keyguard;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.keyguard.manager.KeyguardUpnpRemoteManager;
import com.vivo.upnpserver.utils.Logger2;

import java.util.List;

import keyguard.KeyguardServiceHelper;
import app.ui3.ToastManager;

/**
 * Control panel container for OS2.0.
 */
public class KeyguardContainerOs20 extends BaseKeyguardContainer {
    /**
     * Looked up in onFinishInflate; only setControlActive and restoreState guard against it still
     * being null.
     */
    private KeyguardControlViewOs20 controlView;
    private View remoteView;
    /**
     * Seeded from the same color resource in both constructors, so the default holds whichever
     * constructor the inflater picks; restoreState may later replace it.
     */
    private int mainColor;
    private boolean bigFingerPrint;

    public KeyguardContainerOs20(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mainColor = context.getColor(2131099843);
    }

    public KeyguardContainerOs20(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        this.mainColor = paramContext.getColor(2131099843);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        controlView = this.findViewById(R.id.keyguard_2_0_control_view);
        // Registers this container to receive the control view's mode-change callbacks.
        controlView.setModeChangeCallback(this);
        remoteView = this.findViewById(R.id.keyguard_2_0_control_layout);
    }

    @Override
    public void bindRemote(KeyguardUpnpRemoteManager manager, Context context) {
        // Keeps the keyguard context and remote manager for later callbacks, and hands the context
        // to the control view.
        this.keyguardContext = context;
        this.remoteManager = manager;
        controlView.setKeyguardContext(context);
    }

    @Override
    public void onKeyguardShowingStateChanged(boolean showing) {
        Logger2.log("KeyguardContainerOs20", "onKeyguardShowingStateChanged showing = " + showing);
        // Recorded before any branching so onUnlock can decide whether to show its toast, even
        // when the keyguard is hiding.
        keyguardShowing = showing;
        if (showing) {

            // Defaults to 0 when the global setting is absent; only the value 1 can send control
            // into the bind path below.
            int state = Settings.Global.getInt(context.getContentResolver(), "upnp_connect_status", 0);
            Logger2.log("KeyguardContainerOs20", "UPNP_DEVICE_CONNECT_STATUS = " + state);

            // A device is connected but the service is not bound yet: bind it first
            if (!KeyguardServiceHelper.getInstance().isBound() && state == 1) {
                // Nothing is shown or reported in this branch; the views keep their current
                // visibility.
                KeyguardServiceHelper.getInstance().initialize(context);
            } else {
                // Any other case forces the panel visible at full alpha, even when not ready. For
                // example, with the service already bound and status 0, this branch still runs;
                // readiness is only reported at the end.
                remoteView.setVisibility(VISIBLE);
                controlView.setAlpha(1);
                controlView.setVisibility(VISIBLE);
                // Refreshes only for play states 0 and 1, the same states checkUpnpReady accepts.
                if (upnpManager.getPlayState() == 1
                        || upnpManager.getPlayState() == 0) {
                    controlView.refreshCurrentInfo();
                }
                remoteManager.onUpnpPlayStateChange(checkUpnpReady());
            }
        }
    }

    /**
     * Gives false whenever any one part fails. For example, play state 2 with a current device
     * still gives false.
     */
    private boolean checkUpnpReady() {
        return upnpManager.getCurrentDevice() != null && !upnpManager.isStopped()
                && (upnpManager.getPlayState() == 1
                || upnpManager.getPlayState() == 0);
    }

    @Override
    public void onScreenStateChange(boolean screenOn) {
        Logger2.log("KeyguardContainerOs20", "onScreenStateChange screenOn = " + screenOn);
        this.screenOn = screenOn;

        // Computed once so both branches act on the same value; a screen-off change only updates
        // the flag.
        boolean ready = checkUpnpReady();
        if (this.screenOn && !ready) {
            controlView.setVisibility(GONE);
            remoteView.setVisibility(GONE);
            remoteManager.onUpnpPlayStateChange(ready);
        } else if (this.screenOn && ready) {
            // When the screen comes on while ready, the views are left alone and event 0 is sent
            // to the service helper instead.
            KeyguardServiceHelper.getInstance().triggerEvent(0);
        }
    }

    @Override
    public void onStatusChanged(int status) {

    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onCancel() {
        // Hides both views and reports false whatever the current play state.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                controlView.setVisibility(GONE);
                remoteView.setVisibility(GONE);
                remoteManager.onUpnpPlayStateChange(false);
            }
        });
    }

    @Override
    public void onStart() {
        // Starting a session asks the remote manager to dismiss the keyguard.
        remoteManager.requestDismissKeyguard();
    }

    @Override
    public void onDevicesChanged(List<KeyguardDeviceInfo> deviceList) {

    }

    @Override
    public void onVisibilityChanged(boolean visible) {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                controlView.updatePptState(visible);
            }
        });
    }

    @Override
    public void onSizeChanged(int width, int height) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                controlView.logPlayCount(width, height);
            }
        });
    }

    @Override
    public void onInfoChanged(KeyguardInfo info) {
        // Readiness is read here before the post, so the logged value can differ from the one
        // reported inside the runnable if state changes in between.
        Logger2.log("KeyguardContainerOs20", "onPushResult: " + checkUpnpReady());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Refreshes with the pushed info, reports readiness, then shows the panel at full
                // alpha; unlike onShow, this shows it whatever the play state.
                controlView.refreshInfo(info);
                remoteManager.onUpnpPlayStateChange(checkUpnpReady());
                remoteView.setVisibility(VISIBLE);
                controlView.setAlpha(1);
                controlView.setVisibility(VISIBLE);
            }
        });
    }

    @Override
    public void onCoverChanged(Bitmap bitmap) {

    }

    @Override
    public void onShow() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only play states 0 and 1 bring the panel back; any other state leaves it as it
                // was.
                if (upnpManager.getPlayState() == 1
                        || upnpManager.getPlayState() == 0) {
                    remoteView.setVisibility(VISIBLE);
                    controlView.setAlpha(1);
                    controlView.setVisibility(VISIBLE);
                    controlView.refreshCurrentInfo();
                    remoteManager.onUpnpPlayStateChange(checkUpnpReady());
                }
            }
        });
    }

    @Override
    public void onHide() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only the play/pause icon is reset; visibility is left unchanged.
                controlView.resetPlayPauseIcon();
            }
        });
    }

    @Override
    public void onUnlock() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The toast depends on keyguardShowing, but the panel is hidden and false is
                // reported in either case.
                if (keyguardShowing) {
                    ToastManager.show(getContext(), getResources().getString(2131756109), 1);
                }
                controlView.setVisibility(GONE);
                remoteView.setVisibility(GONE);
                remoteManager.onUpnpPlayStateChange(false);
            }
        });
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                controlView.updatePlayPauseIcon(isLocked);
            }
        });
    }

    @Override
    public void onPositionChanged(KeyguardPositionInfo position) {

    }

    /**
     * Bundle keys; only bgColorKey is read in this class, and the whole bundle goes to the control
     * view's restoreColors.
     */
    public static String mainMsgColorKey = "key_color_main_msg";
    public static String subMsgColorKey = "key_color_sub_msg";
    public static String triggerColorKey = "key_color_trigger";
    public static String bgColorKey = "key_color_bg";

    /** Set from the fingerprint size when the keyguard inflates this container. */
    public void setBigFingerPrint(boolean bigFingerPrint) {
        this.bigFingerPrint = bigFingerPrint;
    }

    public void setControlActive(boolean active) {
        // Before inflation this does nothing.
        if (controlView != null) {
            controlView.refreshLayoutParams(active);
        }
    }

    @Override
    public void restoreState(Bundle data) {
        // Keeps the current mainColor when the bundle has no background key.
        mainColor = data.getInt(bgColorKey, mainColor);
        if (controlView != null) {
            controlView.restoreColors(data);
        }
    }

    @Override
    public void release() {
        // Release is delegated entirely to the manager.
        upnpManager.release();
    }
}
