/*
 * Hosts the lock-screen remote for a UPnP session, switching between a playback control view and a
 * device list over a shared background. Lifecycle callbacks (keyguard showing, unlock, cancel,
 * show, screen state) decide which views are visible, and each one that changes visibility also
 * reports to remoteManager whether a device is available. Most data callbacks are posted to
 * mainHandler and forwarded to one child view, so callers may invoke them from any thread. The
 * mode field records which child is in front: 1 for the control view, 0 for the device list.
 * bindRemote must run before any callback that uses remoteManager.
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
import android.view.animation.Interpolator;
import android.widget.Toast;

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.keyguard.manager.KeyguardUpnpRemoteManager;
import com.vivo.upnpserver.utils.AnimationUtils2;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.Logger2;
import keyguard.KeyguardServiceHelper;
import app.ui3.ToastManager;

import java.util.List;

/**
 * 锁屏 View 容器，子view为播放控制 KeyguardControlViewPadOs40
 * 与设备列表 KeyguardDeviceListView
 */
public class KeyguardContainerPadOs40 extends BaseKeyguardContainer {
    /**
     * Assigned in onFinishInflate; calls that post to mainHandler expect these views to already be
     * set.
     */
    private KeyguardControlViewPadOs40 controlView;
    private KeyguardDeviceListView deviceList;
    private View backgroundView;
    /**
     * Holds the running mode-switch animation so a new switch can end it first.
     */
    private AnimatorSet modeAnimator = null;

    /** 模式，默认显示播放模块模式 */
    private int mode = 1;

    public KeyguardContainerPadOs40(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyguardContainerPadOs40(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        controlView = (KeyguardControlViewPadOs40) findViewById(R.id.keyguard_control_view);
        deviceList = (KeyguardDeviceListView) findViewById(R.id.keyguard_device_list_view);
        backgroundView = findViewById(R.id.fl_background);
        // The enter-gesture background is applied only when space system support is absent;
        // otherwise the layout's own background stays.
        if (!CommonUtils.isSpaceSystemSupported()) {
            backgroundView.setBackgroundResource(R.drawable.bg_keyguard_enter_gesture);
        }
        // Both children report mode switches back to onStatusChanged through this container.
        controlView.setModeChangeCallback(this);
        deviceList.setModeChangeCallback(this);
    }

    @Override
    public void bindRemote(KeyguardUpnpRemoteManager upnpRemoteManager, Context context) {
        keyguardContext = context;
        remoteManager = upnpRemoteManager;
        controlView.setKeyguardContext(context);
    }

    @Override
    public void onKeyguardShowingStateChanged(final boolean showing) {
        Logger2.log("KeyguardContainerPadOs40", "onKeyguardShowingStateChanged showing = " + showing);
        keyguardShowing = showing;

        if (showing) {
            // Reads a global setting with a default of 0 when it is unset; it is read only while
            // the keyguard is showing.
            int status = Settings.Global.getInt(context.getContentResolver(), "upnp_connect_status", 0);
            Logger2.log("KeyguardContainerPadOs40", "UPNP_DEVICE_CONNECT_STATUS = " + status);
            boolean bound = KeyguardServiceHelper.getInstance().isBound();
            // When the helper is not bound and the setting equals 1, only initialization runs and
            // the views keep their current state; every other case resets to control mode.
            if (!bound && status == 1) {
                KeyguardServiceHelper.getInstance().initialize(context);
            } else {
                // Only the local mode field is reset here; upnpManager.setMode is not called,
                // unlike in onStatusChanged.
                mode = 1;
                deviceList.setVisibility(View.GONE);
                // Alpha is restored because an earlier fade in onStatusChanged may have left the
                // control view at 0.
                controlView.setAlpha(1f);
                controlView.setVisibility(View.VISIBLE);
                // Current info is rebound only for play states 1 and 0, while the control view is
                // made visible in every case.
                if (upnpManager.getPlayState() == 1
                        || upnpManager.getPlayState() == 0) {
                    controlView.bindCurrentInfo();
                }
                remoteManager.onUpnpPlayStateChange(isDeviceAvailable());
            }
        }
    }

    @Override
    public void onUnlock() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // keyguardShowing is read when the runnable runs, not when onUnlock was called, so
                // a later state change can suppress the toast.
                if (keyguardShowing) {
                    ToastManager.show(getContext(), getResources().getString(R.string.ha_device_remote_exit), Toast.LENGTH_LONG);
                }

                // The device list is refreshed before everything is hidden and the remote is told
                // no device is available.
                deviceList.refreshDevices();
                controlView.setVisibility(GONE);
                deviceList.setVisibility(View.GONE);
                backgroundView.setVisibility(View.GONE);
                remoteManager.onUpnpPlayStateChange(false);
            }
        });
    }

    @Override
    public void onCancel() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                controlView.setVisibility(GONE);
                deviceList.setVisibility(View.GONE);
                backgroundView.setVisibility(View.GONE);
                remoteManager.onUpnpPlayStateChange(false);
            }
        });
    }

    @Override
    public void onShow() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // 仅在状态为 1 或 0 时恢复显示播放控制
                if (upnpManager.getPlayState() == 1 || upnpManager.getPlayState() == 0) {
                    deviceList.setVisibility(View.GONE);
                    controlView.setAlpha(1f);
                    controlView.setVisibility(View.VISIBLE);
                    controlView.bindCurrentInfo();
                    remoteManager.onUpnpPlayStateChange(isDeviceAvailable());
                }
            }
        });
    }

    @Override
    public void onStatusChanged(int status) {
        mode = status;
        // The new mode is stored locally and in upnpManager before any animation starts.
        upnpManager.setMode(status);
        // Ending a running set jumps it to its final values and fires its onAnimationEnd, which
        // hides one view; the new set's onAnimationStart then makes the needed view visible again.
        // Example: switching to 0 mid-way through a switch to 1 hides deviceList, then immediately
        // shows it for the fade-in.
        if (null != modeAnimator && modeAnimator.isRunning()) {
            modeAnimator.end();
            modeAnimator = null;
        }
        // Both branches share this curve; the outgoing view fades over 200 ms while the incoming
        // one fades in over 300 ms, played together.
        Interpolator interpolator = AnimationUtils2.createBezierInterpolator(0.33f,
                0f, 0.67f, 1f);
        if (status == 0) {
            ObjectAnimator playModeAniamtor = AnimationUtils2.createAlphaAnimator(controlView, 1f, 0f, 200L, interpolator);
            ObjectAnimator deviceListAniamtor = AnimationUtils2.createAlphaAnimator(deviceList, 0f, 1f, 300L, interpolator);
            modeAnimator = new AnimatorSet();
            modeAnimator.playTogether(playModeAniamtor, deviceListAniamtor);
            modeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Views are made visible at animation start so the fade-in is seen; the list
                    // is refreshed and shown in its empty state until devices arrive through
                    // onDevicesChanged.
                    backgroundView.setVisibility(View.VISIBLE);
                    deviceList.setVisibility(View.VISIBLE);
                    deviceList.refreshDevices();
                    deviceList.showEmptyState();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    //动画结束时，隐藏播放控制视图
                    controlView.setVisibility(View.GONE);
                }
            });
            modeAnimator.start();
        } else {
            ObjectAnimator deviceListAniamtor = AnimationUtils2.createAlphaAnimator(deviceList, 1f, 0f, 200L, interpolator);
            ObjectAnimator playModeAniamtor = AnimationUtils2.createAlphaAnimator(controlView, 0f, 1f, 300L, interpolator);

            modeAnimator = new AnimatorSet();
            modeAnimator.playTogether(deviceListAniamtor, playModeAniamtor);
            modeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    controlView.setVisibility(View.VISIBLE);
                    // The control view is refreshed and its player reset before it fades in.
                    controlView.refreshCurrent();
                    controlView.resetPlayer();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    //动画结束时，隐藏DeviceListView视图
                    deviceList.setVisibility(View.GONE);
                }
            });
            modeAnimator.start();
        }
    }

    @Override
    public void onScreenStateChange(boolean on) {
        Logger2.log("KeyguardContainerPadOs40", "onScreenStateChange screenOn = " + on);
        screenOn = on;
        boolean result = isDeviceAvailable();
        if (screenOn && !result) {
            controlView.setVisibility(View.GONE);
            deviceList.setVisibility(View.GONE);
            backgroundView.setVisibility(View.GONE);
            remoteManager.onUpnpPlayStateChange(result);
        } else if (screenOn && result) {
            // With the screen on and a device available, an event is sent through the helper
            // instead of changing views here.
            KeyguardServiceHelper.getInstance().triggerEvent(0);
        }
    }

    @Override
    public void onInfoChanged(final KeyguardInfo info) {
        Logger2.log("KeyguardContainerPadOs40", "onPushResult: " + isDeviceAvailable());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                controlView.updateInfo(info);
                // Availability is reported after the info update; visibility is then applied to
                // match the current mode without animation.
                remoteManager.onUpnpPlayStateChange(isDeviceAvailable());
                //处于设备状态，不播放动画显示设备列表
                if (mode == 0) {
                    controlView.setVisibility(View.GONE);
                    backgroundView.setVisibility(View.VISIBLE);
                    // Alpha is forced to 1 because a mode fade may have left the incoming view
                    // transparent.
                    deviceList.setAlpha(1f);
                    deviceList.setVisibility(View.VISIBLE);
                } else {
                    deviceList.setVisibility(View.GONE);
                    backgroundView.setVisibility(View.VISIBLE);
                    controlView.setAlpha(1f);
                    controlView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onPositionChanged(final KeyguardPositionInfo position) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Position updates are dropped while the screen is off, except on foldable
                // devices.
                if (screenOn || CommonUtils.isFoldableDevice()) {
                    controlView.setPosition(position);
                }
            }
        });
    }

    @Override
    public void onCoverChanged(final Bitmap bitmap) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                controlView.setCoverBitmap(bitmap);
            }
        });
    }

    @Override
    public void onDevicesChanged(final List<KeyguardDeviceInfo> devices) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deviceList.setDevices(devices);
            }
        });
    }

    @Override
    public void onProgress(final int progress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                controlView.setVolumeProgress(progress);
            }
        });
    }

    @Override
    public void onFingerTouch(boolean isTouch) {
        if (null != controlView) {
            controlView.setVisibility(View.GONE);
        }
        if (null != deviceList) {
            deviceList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHide() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                controlView.handleHide();
            }
        });
    }

    @Override
    public void onSizeChanged(final int width, final int height) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                controlView.updateBoundaries(width, height);
            }
        });
    }

    @Override
    public void onVisibilityChanged(final boolean visible) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                controlView.setModeText(visible);
            }
        });
    }

    @Override
    public void onLockStateChanged(boolean status) {
        // status is captured by the posted runnable, so the value at call time is the one applied.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                controlView.setPlayingIcon(status);
            }
        });
    }

    @Override
    public void release() {
        upnpManager.release();
    }

    /**
     * Returns false when there is no current device; otherwise true only for play states 1 and 0.
     */
    private boolean isDeviceAvailable() {
        if (upnpManager.getCurrentDevice() == null) {
            return false;
        }
        return (upnpManager.getPlayState() == 1 || upnpManager.getPlayState() == 0);
    }
}
