/*
 * Shows the lock-screen casting panel in a variant that uses KeyguardControlViewLiteOs40, swapping
 * between playback controls and a device list inside one container. Callbacks mostly post view
 * work to mainHandler, while onScreenStateChange, onKeyguardShowingStateChanged, onStatusChanged,
 * onFingerTouch and bindRemote act on the caller's thread. The mode field tracks which child is
 * current (0 means the device list, any other value means the control view), and onInfoChanged
 * uses it to restore that child. Compared with KeyguardContainerLite, this variant adds a fallback
 * background, a density override after inflation and an onFingerTouch handler. It also uses a
 * different fade curve and fades the incoming view in more slowly than the outgoing view fades
 * out.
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

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.keyguard.manager.KeyguardUpnpRemoteManager;
import com.vivo.upnpserver.utils.AnimationUtils2;
import com.vivo.upnpserver.utils.UpnpUtils;
import com.vivo.upnpserver.utils.Logger2;

import java.util.List;

import keyguard.KeyguardServiceHelper;
import app.ui3.ToastManager;

public class KeyguardContainerLiteOs40 extends BaseKeyguardContainer {
    private static final String TAG = "KeyguardContainerLiteOs40";

    private KeyguardControlViewLiteOs40 controlView;
    private KeyguardDeviceListView deviceListView;
    private View containerView;
    /**
     * The last mode transition started. It is cleared only when a newer switch ends it early.
     */
    private AnimatorSet animatorSet = null;
    /**
     * The control view is the default child. onStatusChanged updates this value, and
     * onKeyguardShowingStateChanged resets it to 1.
     */
    private int mode = 1;

    public KeyguardContainerLiteOs40(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyguardContainerLiteOs40(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns true only when media is present, the manager is not stopped and the play state is 1
     * or 0.
     */
    private boolean checkUpnpPlaying() {
        return upnpManager.getCurrentMedia() != null
                && !upnpManager.isStopped()
                && (upnpManager.getPlayState() == 1
                || upnpManager.getPlayState() == 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        controlView = findViewById(R.id.upnp_control_view);
        deviceListView = findViewById(R.id.upnp_device_list_view);
        containerView = findViewById(R.id.upnp_info_container_view);

        // The container gets this drawable as its background only when UpnpUtils reports no
        // space-system support. Otherwise the layout's own background stays.
        if (!UpnpUtils.isSpaceSystemSupported()){
            containerView.setBackgroundResource(R.drawable.bg_circle_white_20pct);
        }
        deviceListView.setIsLite(true);
        controlView.setModeChangeCallback(this);
        deviceListView.setModeChangeCallback(this);

        // Applied after the child views are found and wired, using the context field that this
        // class reads but does not declare.
        UpnpUtils.applyDensityOverride(context);
    }

    @Override
    public void onScreenStateChange(boolean screenOn) {
        Logger2.log(TAG, "onScreenStateChange screenOn = " + screenOn);
        this.screenOn = screenOn;
        boolean upnpPlaying = checkUpnpPlaying();
        // A screen-on event without playback hides all three views and reports false. A screen-off
        // event leaves everything as it is.
        if (this.screenOn && !upnpPlaying) {
            controlView.setVisibility(GONE);
            deviceListView.setVisibility(GONE);
            containerView.setVisibility(GONE);
            remoteManager.onUpnpPlayStateChange(upnpPlaying);
        } else if (this.screenOn && upnpPlaying) {
            // When playback is active, the views are kept and event 0 goes to the service helper.
            KeyguardServiceHelper.getInstance().triggerEvent(0);
        }
    }

    @Override
    public void onInfoChanged(final KeyguardInfo info) {
        // Logged on the caller's thread, before the posted runnable computes its own value.
        Logger2.log(TAG, "onPushResult: " + checkUpnpPlaying());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                controlView.updateInfo(info);
                remoteManager.onUpnpPlayStateChange(checkUpnpPlaying());
                // Shows the child chosen by mode at alpha 1, because an earlier fade may have
                // ended at 0.
                if (mode == 0) {
                    controlView.setVisibility(GONE);
                    containerView.setVisibility(VISIBLE);
                    deviceListView.setAlpha(1.0f);
                    deviceListView.setVisibility(VISIBLE);
                } else {
                    deviceListView.setVisibility(GONE);
                    containerView.setVisibility(VISIBLE);
                    controlView.setAlpha(1.0f);
                    controlView.setVisibility(VISIBLE);
                }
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
    public void onDevicesChanged(final List<KeyguardDeviceInfo> devices) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deviceListView.setDevices(devices);
            }
        });
    }

    @Override
    public void onCoverChanged(final Bitmap cover) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Cover art goes to the control view only. The device list never receives it.
                controlView.setAlbumArt(cover);
            }
        });
    }

    @Override
    public void onCancel() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                controlView.setVisibility(GONE);
                deviceListView.setVisibility(GONE);
                containerView.setVisibility(GONE);
                remoteManager.onUpnpPlayStateChange(false);
            }
        });
    }

    @Override
    public void onPositionChanged(final KeyguardPositionInfo info) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Progress is dropped while screenOn is false at the moment the runnable runs.
                if (screenOn) {
                    controlView.updateProgress(info);
                }
            }
        });
    }

    @Override
    public void onShow() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only play state 1 or 0 shows and binds the control view. Other states leave the
                // views and remoteManager untouched.
                if (upnpManager.getPlayState() == 1
                        || upnpManager.getPlayState() == 0) {
                    deviceListView.setVisibility(GONE);
                    controlView.setAlpha(1.0f);
                    controlView.setVisibility(VISIBLE);
                    controlView.bindCurrentInfo();
                    remoteManager.onUpnpPlayStateChange(checkUpnpPlaying());
                }
            }
        });
    }

    @Override
    public void onKeyguardShowingStateChanged(boolean showing) {
        Logger2.log(TAG, "onKeyguardShowingStateChanged showing = " + showing);
        keyguardShowing = showing;
        if (showing) {
            // A missing global setting reads as 0, which takes the else branch whenever the
            // service is already bound or the status is not 1.
            int connectStatus = Settings.Global.getInt(context.getContentResolver(),
                    "upnp_connect_status", 0);
            Logger2.log(TAG, "UPNP_DEVICE_CONNECT_STATUS = " + connectStatus);
            // When the status is 1 and the service is unbound, this only starts binding. Otherwise
            // the mode is reset and the control view is shown.
            if (!KeyguardServiceHelper.getInstance().isBound()
                    && connectStatus == 1) {
                KeyguardServiceHelper.getInstance().initialize(context);
            } else {
                mode = 1;
                deviceListView.setVisibility(GONE);
                controlView.setAlpha(1.0f);
                controlView.setVisibility(VISIBLE);
                // Binding current info depends on the play state, but the report that follows runs
                // in both cases.
                if (upnpManager.getPlayState() == 1
                        || upnpManager.getPlayState() == 0) {
                    controlView.bindCurrentInfo();
                }
                remoteManager.onUpnpPlayStateChange(checkUpnpPlaying());
            }
        }
    }

    @Override
    public void onFingerTouch(boolean isTouch) {
        // The null checks let this run before onFinishInflate has found the views. Only the two
        // children are hidden, and the container keeps its visibility.
        if(controlView != null){
            controlView.setVisibility(GONE);
        }
        if(deviceListView != null){
            deviceListView.setVisibility(GONE);
        }
    }

    @Override
    public void onHide() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                controlView.resetPlayback();
            }
        });
    }

    @Override
    public void release() {
        upnpManager.release();
    }

    @Override
    public void onUnlock() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Shows the toast only while keyguardShowing is still true.
                if (keyguardShowing) {
                    ToastManager.show(getContext(), getResources().getString(R.string
                            .open_screen_lock), 1);
                }

                deviceListView.refreshDevices();
                controlView.setVisibility(GONE);
                deviceListView.setVisibility(GONE);
                containerView.setVisibility(GONE);
                remoteManager.onUpnpPlayStateChange(false);
            }
        });
    }

    @Override
    public void onStatusChanged(int mode) {
        this.mode = mode;
        upnpManager.setMode(mode);
        // Ending a running set applies its final alpha and runs its end listener, so the outgoing
        // view of that switch is set to GONE first.
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.end();
            animatorSet = null;
        }

        // One interpolator is shared by both animators in a switch.
        Interpolator standardInterpolator = AnimationUtils2.createBezierInterpolator(0.33f, 0, 0.67f, 1);

        if (mode == 0) {
            // The outgoing control view fades over 200 ms and the incoming list over 300 ms.
            // Because playTogether starts both at once, the set ends after 300 ms.
            ObjectAnimator hideAnimator = AnimationUtils2.createAlphaAnimator(controlView,
                    1.0f, 0.0f,
                    200L, standardInterpolator);
            ObjectAnimator showAnimator = AnimationUtils2.createAlphaAnimator(deviceListView,
                    0.0f, 1.0f,
                    300L, standardInterpolator);

            animatorSet = new AnimatorSet();
            animatorSet.playTogether(hideAnimator, showAnimator);

            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The container and the list are made visible before any alpha change so that
                    // the 300 ms fade-in can be seen.
                    containerView.setVisibility(VISIBLE);
                    deviceListView.setVisibility(VISIBLE);
                    deviceListView.refreshDevices();
                    deviceListView.showEmptyState();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // This runs when the set ends at 300 ms, about 100 ms after the control view
                    // reached alpha 0.
                    controlView.setVisibility(GONE);
                }
            });
            animatorSet.start();
        } else {
            // Any mode other than 0 runs the reverse switch with the same 200 ms and 300 ms
            // timings.
            ObjectAnimator hideAnimator = AnimationUtils2.createAlphaAnimator(deviceListView,
                    1.0f, 0.0f,
                    200L, standardInterpolator);
            ObjectAnimator showAnimator = AnimationUtils2.createAlphaAnimator(controlView,
                    0.0f, 1.0f,
                    300L, standardInterpolator);

            animatorSet = new AnimatorSet();
            animatorSet.playTogether(hideAnimator, showAnimator);

            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The container's visibility is not changed on this path, unlike the switch to
                    // mode 0.
                    controlView.setVisibility(VISIBLE);
                    controlView.refreshCurrent();
                    controlView.showPanelLayout();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The list is set to GONE only after the whole 300 ms set has ended.
                    deviceListView.setVisibility(GONE);
                }
            });
            animatorSet.start();
        }
    }

    @Override
    public void onSizeChanged(final int width, final int height) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The view size is forwarded to the control view on the handler thread.
                controlView.updateButtonStates(width, height);
            }
        });
    }

    @Override
    public void bindRemote(KeyguardUpnpRemoteManager remoteManager, Context context) {
        // Must run before callbacks that report to remoteManager, since they use the value stored
        // here.
        this.keyguardContext = context;
        this.remoteManager = remoteManager;
        controlView.setKeyguardContext(context);
    }

    @Override
    public void onVisibilityChanged(final boolean visible) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                controlView.setModeActive(visible);
            }
        });
    }

    @Override
    public void onLockStateChanged(final boolean isLocked) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The lock state goes straight to the control view's play and pause icon, posted
                // on mainHandler.
                controlView.updatePlayPauseIcon(isLocked);
            }
        });
    }

}
