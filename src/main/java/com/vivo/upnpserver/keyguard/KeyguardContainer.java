/*
 * Drives the keyguard UPnP panel by switching between two child views, deviceListView and
 * controlView, plus a placeholder, in response to helper events. Most callbacks post their view
 * work to mainHandler, but onKeyguardShowingStateChanged, onScreenStateChange and onStatusChanged
 * act on the calling thread. displayMode records which child is current: 0 means controlView, and
 * any other value means deviceListView. onStatusChanged cross-fades between the two, while
 * onInfoChanged snaps straight to the recorded mode. Paths that change visibility, such as onShow,
 * onCancel, onUnlock and onInfoChanged, also push either isControlsAvailable() or false to
 * remoteManager through onUpnpPlayStateChange.
 */
package com.vivo.upnpserver.keyguard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.keyguard.manager.KeyguardUpnpRemoteManager;
import com.vivo.upnpserver.utils.AnimationUtils2;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.UpnpUtils;
import keyguard.KeyguardServiceHelper;
import app.ui3.ToastManager;

import java.util.List;

public class KeyguardContainer extends BaseKeyguardContainer {
    private KeyguardControlView deviceListView;
    private KeyguardDeviceListView controlView;
    private View placeholderView;
    /**
     * Holds the cross-fade started by onStatusChanged, or null when there is none. A new switch
     * ends the old set before replacing it.
     */
    private AnimatorSet modeAnimator = null;

    /**
     * Starts at 1, so deviceListView is the default. onKeyguardShowingStateChanged resets it to 1,
     * and onStatusChanged stores whatever mode it receives.
     */
    private int displayMode = 1;

    public KeyguardContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Queries the helper afresh on every call, so two calls made at different times, such as the
     * log and the posted runnable in onInfoChanged, can return different values.
     */
    private boolean isControlsAvailable() {
        // 已选择设备、未在流转，且悬浮球状态为 0 或 1
        boolean hasSelectedDeviceAndPlaying = (upnpManager.getSelectDeviceInfo() != null
                && !upnpManager.isCirculating()
                && (upnpManager.getFloatBallState() == 1 || upnpManager.getFloatBallState() == 0));
        return ((hasSelectedDeviceAndPlaying));
    }

    @Override
    public void onLockStateChanged(final boolean locked) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deviceListView.setPlayButtonState(locked);
            }
        });

    }

    @Override
    public void onUnlock() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (keyguardShowing) {
                    // The toast appears only while keyguardShowing is true, and that flag is set
                    // in onKeyguardShowingStateChanged. The three views are hidden and false is
                    // reported either way.
                    ToastManager.show(getContext(), KeyguardContainer.this.getResources().getString(2131756109), 1);
                }
                controlView.refreshDevices();
                deviceListView.setVisibility(GONE);
                controlView.setVisibility(GONE);
                placeholderView.setVisibility(GONE);
                remoteManager.onUpnpPlayStateChange(false);
            }
        });

    }

    @Override
    public void onVisibilityChanged(final boolean visible) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deviceListView.setModeState(visible);
            }
        });

    }

    @Override
    public void onShow() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // For any other float ball state nothing changes. Alpha is forced to 1 because an
                // earlier cross-fade may have left deviceListView at 0. Unlike
                // onKeyguardShowingStateChanged, displayMode is left as it was.
                if (upnpManager.getFloatBallState() == 1 || upnpManager.getFloatBallState() == 0) {
                    controlView.setVisibility(GONE);
                    deviceListView.setAlpha(1);
                    deviceListView.setVisibility(VISIBLE);
                    deviceListView.applyControllerInfo();
                    remoteManager.onUpnpPlayStateChange(isControlsAvailable());
                }
            }
        });
    }

    @Override
    public void release() {
        upnpManager.showControlPanel();
    }

    @Override
    public void onHide() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deviceListView.resetProgressView();
            }
        });
    }

    @Override
    public void onKeyguardShowingStateChanged(boolean showing) {
        Logger2.log("KeyguardContainer", "onKeyguardShowingStateChanged showing = " + showing);
        keyguardShowing = showing;
        if (keyguardShowing) {
            // The setting defaults to 0 when absent. Example: if the helper is not bound and
            // status is 1, only initialize(context) runs and no view changes. If the helper is
            // bound, or status is 0, displayMode is reset to 1 and deviceListView is shown.
            int status = Settings.Global.getInt(context.getContentResolver(), "upnp_connect_status", 0);
            Logger2.log("KeyguardContainer", "UPNP_DEVICE_CONNECT_STATUS = " + status);
            if (!KeyguardServiceHelper.getInstance().isBound() && status == 1) {
                KeyguardServiceHelper.getInstance().initialize(context);
            } else {
                displayMode = 1;
                controlView.setVisibility(GONE);
                deviceListView.setAlpha(1f);
                deviceListView.setVisibility(VISIBLE);
                if (upnpManager.getFloatBallState() == 1 || upnpManager.getFloatBallState() == 0) {
                    deviceListView.applyControllerInfo();
                }
                // Reported even when the float ball check above fails; isControlsAvailable then
                // yields false, so remoteManager still hears about states other than 0 and 1.
                remoteManager.onUpnpPlayStateChange(isControlsAvailable());
            }
        }
    }

    @Override
    public void onPositionChanged(final KeyguardPositionInfo positionInfo) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // While the screen is off, progress updates are dropped unless the device is
                // foldable. screenOn comes from onScreenStateChange, which stores it unposted.
                if (screenOn || UpnpUtils.isFoldableDevice())
                    deviceListView.updateProgress(positionInfo);
            }
        });
    }

    @Override
    public void onProgress(final int volume) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deviceListView.setVolumeProgress(volume);
            }
        });
    }

    @Override
    public void onDevicesChanged(final List<KeyguardDeviceInfo> devices) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                controlView.setDevices(devices);
            }
        });
    }

    @Override
    public void onCancel() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deviceListView.setVisibility(GONE);
                controlView.setVisibility(GONE);
                placeholderView.setVisibility(GONE);
                remoteManager.onUpnpPlayStateChange(false);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // deviceListView holds a KeyguardControlView and controlView holds a
        // KeyguardDeviceListView. Both must be found here before bindRemote or any posted callback
        // runs, since those use them without null checks.
        deviceListView = (KeyguardControlView) findViewById(R.id.keyguard_device_list);
        controlView = (KeyguardDeviceListView) findViewById(R.id.keyguard_controller_view);
        placeholderView = findViewById(R.id.placeholder_view);

        deviceListView.setModeChangeCallback(this);
        controlView.setModeChangeCallback(this);
    }

    @Override
    public void onScreenStateChange(boolean screenOn) {
        Logger2.log("KeyguardContainer", "onScreenStateChange screenOn = " + screenOn);
        this.screenOn = screenOn;
        boolean isPlaying = isControlsAvailable();
        // With the screen on and no controllable device, all three views are hidden and false is
        // reported. With the screen on and a controllable device, only triggerEvent(0) is sent.
        // With the screen off, only screenOn is stored.
        if (this.screenOn && !isPlaying) {
            deviceListView.setVisibility(GONE);
            controlView.setVisibility(GONE);
            placeholderView.setVisibility(GONE);
            remoteManager.onUpnpPlayStateChange(isPlaying);
        } else if (this.screenOn && isPlaying) {
            KeyguardServiceHelper.getInstance().triggerEvent(0);
        }
    }

    @Override
    public void onStatusChanged(int mode) {
        // displayMode and changeMode are updated before any animation starts, so an onInfoChanged
        // arriving mid-fade already uses the new mode.
        displayMode = mode;
        upnpManager.changeMode(mode);
        // end() jumps the old set to its final values and runs its onAnimationEnd, so that GONE
        // call lands before the new set's onAnimationStart. Example: switching to 0 and then
        // quickly to 1 ends the first set, which hides deviceListView. The second set then makes
        // deviceListView visible again and fades it from 0 to 1.
        if (modeAnimator != null && modeAnimator.isRunning()) {
            modeAnimator.end();
            modeAnimator = null;
        }
        // 模式 0 切换到设备列表，其他模式切换到控制界面
        if (mode == 0) {
            ObjectAnimator deviceFadeOut = AnimationUtils2.createAlphaAnimator(deviceListView,
                    1f, 0, 200,
                    AnimationUtils2.createBezierInterpolator(0.4f, 0f, 0.6f, 1f));
            ObjectAnimator controlFadeIn = AnimationUtils2.createAlphaAnimator(controlView,
                    0f, 1, 200,
                    AnimationUtils2.createBezierInterpolator(0.4f, 0f, 0.6f, 1f));

            modeAnimator = new AnimatorSet();
            modeAnimator.playTogether(deviceFadeOut, controlFadeIn);
            // Visibility is set at start so the incoming view is drawn during the 200 ms fade, and
            // the outgoing view is hidden only when the fade ends.
            modeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    placeholderView.setVisibility(VISIBLE);
                    controlView.setVisibility(VISIBLE);
                    controlView.refreshDevices();
                    controlView.showEmptyState();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    deviceListView.setVisibility(GONE);
                }
            });
            modeAnimator.start();
        } else {
            ObjectAnimator controlFadeOut = AnimationUtils2.createAlphaAnimator(controlView,
                    1f, 0, 200,
                    AnimationUtils2.createBezierInterpolator(0.4f, 0f, 0.6f, 1f));
            ObjectAnimator deviceFadeIn = AnimationUtils2.createAlphaAnimator(deviceListView,
                    0f, 1, 200,
                    AnimationUtils2.createBezierInterpolator(0.4f, 0f, 0.6f, 1f));

            modeAnimator = new AnimatorSet();
            modeAnimator.playTogether(controlFadeOut, deviceFadeIn);
            // This branch leaves placeholderView untouched, so the placeholder keeps whatever
            // visibility it had.
            modeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    deviceListView.setVisibility(VISIBLE);
                    deviceListView.refreshFromController();
                    deviceListView.showPlaceholder();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    controlView.setVisibility(GONE);
                }
            });
            modeAnimator.start();
        }
    }

    @Override
    public void bindRemote(KeyguardUpnpRemoteManager remoteManager, Context keyguardContext) {
        this.keyguardContext = keyguardContext;
        this.remoteManager = remoteManager;
        deviceListView.setKeyguardContext(keyguardContext);
    }

    @Override
    public void onInfoChanged(KeyguardInfo info) {
        // Logged on the calling thread; the posted runnable evaluates isControlsAvailable again
        // when it runs.
        Logger2.log("KeyguardContainer", "onPushResult: " + isControlsAvailable());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deviceListView.refresh(info);
                remoteManager.onUpnpPlayStateChange(isControlsAvailable());
                // Snaps to displayMode without animation. Alpha is forced to 1 because a fade from
                // onStatusChanged may have left the view at 0. placeholderView is made visible in
                // both modes.
                if (displayMode == 0) {
                    deviceListView.setVisibility(GONE);
                    placeholderView.setVisibility(VISIBLE);
                    controlView.setAlpha(1.0f);
                    controlView.setVisibility(VISIBLE);
                } else {
                    controlView.setVisibility(GONE);
                    placeholderView.setVisibility(VISIBLE);
                    deviceListView.setAlpha(1.0f);
                    deviceListView.setVisibility(VISIBLE);
                }
            }
        });
    }

    @Override
    public void onCoverChanged(final Bitmap cover) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deviceListView.setAlbumArt(cover);
            }
        });
    }

    @Override
    public void onSizeChanged(final int top, final int statusBarHeight) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deviceListView.updateNavigationState(top, statusBarHeight);
            }
        });
    }

    /**
     * Goes through the base three-argument constructor, which does not register this view with the
     * helper.
     */
    public KeyguardContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
