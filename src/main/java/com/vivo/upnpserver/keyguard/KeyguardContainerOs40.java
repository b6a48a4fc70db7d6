/*
 * Hosts the lock-screen casting panel in two modes inside one remote layout: mode 1 shows the
 * control view and mode 0 the device list. onStatusChanged switches between them with a
 * cross-fade. onInfoChanged, onKeyguardShowingStateChanged and onShow choose the visible view from
 * mode or play state without animation. The collapsed flag, set by onSlide at the ends of its
 * range, makes media updates ask the remote manager to refresh the widget. Readiness is a current
 * device, a manager that is not stopped, and play state 0 or 1. It is reported to the remote
 * manager, which bindRemote must set before these callbacks run.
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
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.Logger2;

import java.util.List;

import keyguard.KeyguardServiceHelper;
import app.ui3.ToastManager;

public class KeyguardContainerOs40 extends BaseKeyguardContainer {
    /**
     * Becomes true when onSlide reports 0 and false when it reports 1; values in between leave it
     * unchanged. While true, progress, position and media callbacks request a widget refresh.
     */
    private boolean collapsed;
    private KeyguardControlViewOs40 controlView;
    private KeyguardDeviceListView deviceList;
    private View remoteView;

    /**
     * Holds the cross-fade in progress, if any; onStatusChanged ends a running one before building
     * the next.
     */
    private AnimatorSet modeAnimator = null;

    public KeyguardContainerOs40(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyguardContainerOs40(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        controlView = this.findViewById(R.id.panel_control_view);
        deviceList = this.findViewById(R.id.device_list);
        remoteView = this.findViewById(R.id.keyguard_4_0_control_layout);
        // Without space-system support, the remote layout gets a fixed background resource.
        if (!CommonUtils.isSpaceSystemSupported()) {
            remoteView.setBackgroundResource(2131099844);
        }
        // Both child views call back into this container to change mode.
        controlView.setModeChangeCallback(this);
        deviceList.setModeChangeCallback(this);
        CommonUtils.applyDensityOverride(context);
    }

    @Override
    public void bindRemote(KeyguardUpnpRemoteManager remoteManager, Context keyguardContext) {
        this.keyguardContext = keyguardContext;
        this.remoteManager = remoteManager;
        controlView.setKeyguardContext(keyguardContext);
    }

    /**
     * Set by onStatusChanged and reset to 1 when the keyguard shows. onInfoChanged tests only for
     * 0, so any nonzero status counts as control mode.
     */
    private int mode = 1;

    @Override
    public void onKeyguardShowingStateChanged(boolean showing) {
        Logger2.log("KeyguardContainerOs40", "onKeyguardShowingStateChanged showing = " + showing);
        keyguardShowing = showing;
        if (showing) {
            // Defaults to 0 when the global setting is absent; only 1 can lead to the bind path.
            int state = Settings.Global.getInt(context.getContentResolver(), "upnp_connect_status", 0);
            Logger2.log("KeyguardContainerOs40", "UPNP_DEVICE_CONNECT_STATUS = " + state);
            // A device is connected but the service is not bound yet: bind it first
            if (!KeyguardServiceHelper.getInstance().isBound() && state == 1) {
                // Nothing is shown or reported in this branch; the views keep their current
                // visibility.
                KeyguardServiceHelper.getInstance().initialize(context);
            } else {
                // Showing the keyguard always returns to control mode, hiding the device list at
                // once without a fade.
                mode = 1;
                deviceList.setVisibility(View.GONE);
                controlView.setAlpha(1);
                controlView.setVisibility(View.VISIBLE);
                if (upnpManager.getPlayState() == 1
                        || upnpManager.getPlayState() == 0) {
                    controlView.refreshInfoView();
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
        Logger2.log("KeyguardContainerOs40", "onScreenStateChange screenOn = " + screenOn);
        this.screenOn = screenOn;
        // Computed once; when the screen comes on without readiness, all three views are hidden
        // and false is reported. Screen-off changes only update the flag.
        boolean ready = checkUpnpReady();
        if (this.screenOn && !ready) {
            controlView.setVisibility(View.GONE);
            deviceList.setVisibility(View.GONE);
            remoteView.setVisibility(View.GONE);
            remoteManager.onUpnpPlayStateChange(ready);
        } else if (this.screenOn && ready) {
            // When the screen comes on while ready, the views are left alone and event 0 is sent
            // to the service helper instead.
            KeyguardServiceHelper.getInstance().triggerEvent(0);
        }
    }

    @Override
    public void onStatusChanged(int status) {
        // Mode is stored and passed to the manager before animating, so onInfoChanged sees the new
        // mode even while the fade runs.
        mode = status;
        upnpManager.setMode(mode);

        // end() jumps the old set to its final values and fires its onAnimationEnd, so the
        // previous mode's view is still set to GONE before the new fade starts.
        if (modeAnimator != null && modeAnimator.isRunning()) {
            modeAnimator.end();
            modeAnimator = null;
        }

        // Both directions use the same curve. The outgoing view fades over 200 ms and the incoming
        // one over 300 ms, so for the last 100 ms only the incoming view is changing.
        Interpolator mDecelerateInterpolator = AnimationUtils2.createBezierInterpolator(0.33F, 0.0F, 0.67F, 1.0F);
        if (status == 0) {//隐藏播控界面
            ObjectAnimator hideControlViewA = AnimationUtils2.createAlphaAnimator(controlView, 1.0f, 0.0f, 200, mDecelerateInterpolator);
            ObjectAnimator showDeviceListA = AnimationUtils2.createAlphaAnimator(deviceList, 0.0f, 1.0f, 300, mDecelerateInterpolator);

            modeAnimator = new AnimatorSet();
            modeAnimator.playTogether(hideControlViewA, showDeviceListA);
            modeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The incoming views are made visible at start so the fade-in can be seen; the
                    // list refreshes and shows its empty state before appearing.
                    remoteView.setVisibility(View.VISIBLE);
                    deviceList.setVisibility(View.VISIBLE);
                    deviceList.refreshDevices();
                    deviceList.showEmptyState();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The control view goes GONE only after its fade finishes, so it does not
                    // vanish mid-animation.
                    controlView.setVisibility(View.GONE);
                }
            });
            modeAnimator.start();
        } else {//隐藏设备列表界面
            ObjectAnimator hideDeviceListX = AnimationUtils2.createAlphaAnimator(deviceList, 1.0f, 0.0f, 200, mDecelerateInterpolator);

            ObjectAnimator showControlViewX = AnimationUtils2.createAlphaAnimator(controlView, 0.0f, 1.0f, 300, mDecelerateInterpolator);

            modeAnimator = new AnimatorSet();
            modeAnimator.playTogether(hideDeviceListX, showControlViewX);
            modeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Mirrors the device-list path: the control view is made visible and refreshed
                    // at start, and the device list is removed only at the end.
                    controlView.setVisibility(View.VISIBLE);
                    controlView.refreshCurrentInfo();
                    controlView.showDetailView();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    deviceList.setVisibility(View.GONE);
                }
            });
            modeAnimator.start();
        }
    }

    @Override
    public void onProgress(int progress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Volume and position updates pass false to the widget refresh; mode text, size,
                // cover and play-state changes pass true.
                controlView.setVolumeProgress(progress);
                if (collapsed) {
                    remoteManager.onWidgetUpdateNeedRefresh(false);
                }
            }
        });
    }

    @Override
    public void onDevicesChanged(List<KeyguardDeviceInfo> deviceList) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The outer class name is needed because the parameter deviceList shadows the
                // field.
                KeyguardContainerOs40.this.deviceList.setDevices(deviceList);
            }
        });
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                controlView.setModeText(visible);
                if (collapsed) {
                    remoteManager.onWidgetUpdateNeedRefresh(true);
                }
            }
        });
    }

    @Override
    public void onSizeChanged(int width, int height) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                controlView.updateBoundaryState(width, height);
                if (collapsed) {
                    remoteManager.onWidgetUpdateNeedRefresh(true);
                }
            }
        });
    }

    @Override
    public void onInfoChanged(KeyguardInfo info) {
        Logger2.log("KeyguardContainerOs40", "onPushResult: " + checkUpnpReady());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                controlView.updateInfo(info);
                remoteManager.onUpnpPlayStateChange(checkUpnpReady());
                // Picks the visible view from mode without animation and forces its alpha to 1, in
                // case a fade left it transparent. For example, after onStatusChanged(0), an info
                // push keeps the device list shown.
                if (mode == 0) {
                    controlView.setVisibility(View.GONE);
                    remoteView.setVisibility(View.VISIBLE);
                    deviceList.setAlpha(1);
                    deviceList.setVisibility(View.VISIBLE);
                } else {
                    deviceList.setVisibility(View.GONE);
                    remoteView.setVisibility(View.VISIBLE);
                    controlView.setAlpha(1);
                    controlView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onCoverChanged(Bitmap bitmap) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                controlView.setCoverBitmap(bitmap);
                if (collapsed) {
                    remoteManager.onWidgetUpdateNeedRefresh(true);
                }
            }
        });
    }

    @Override
    public void onShow() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Play states other than 0 and 1 leave every view as it was.
                if (upnpManager.getPlayState() == 1
                        || upnpManager.getPlayState() == 0) {

                    deviceList.setVisibility(View.GONE);
                    controlView.setAlpha(1);
                    controlView.setVisibility(View.VISIBLE);
                    controlView.refreshInfoView();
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
                // Only the progress is reset; visibility is left unchanged.
                controlView.resetProgress();
            }
        });
    }

    @Override
    public void onSlide(float slide) {
        // Exact float comparisons: only the end values change collapsed. For example, 0.5 keeps
        // the previous value, though it is still applied to both views below.
        if (slide == 0f) {
            collapsed = true;
        } else if (slide == 1.0f) {
            collapsed = false;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                controlView.applyTransitionProgress(slide);
                deviceList.updateAodState(slide);
            }
        });
    }

    @Override
    public void onFingerTouch(boolean isTouching) {
        // Runs directly rather than being posted; the null checks let it run before inflation, and
        // remoteView is left as it is.
        if (controlView != null) {
            controlView.setVisibility(View.GONE);
        }
        if (deviceList != null) {
            deviceList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUnlock() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The toast depends on keyguardShowing, but the device list is refreshed, every
                // view hidden and false reported in either case.
                if (keyguardShowing) {
                    ToastManager.show(getContext(), getResources().getString(2131756109), 1);
                }
                deviceList.refreshDevices();
                controlView.setVisibility(View.GONE);
                deviceList.setVisibility(View.GONE);
                remoteView.setVisibility(View.GONE);
                remoteManager.onUpnpPlayStateChange(false);
            }
        });
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Also requests a widget refresh while collapsed.
                controlView.setPlayingState(isLocked);
                if (collapsed) {
                    remoteManager.onWidgetUpdateNeedRefresh(true);
                }
            }
        });
    }

    @Override
    public void onPositionChanged(KeyguardPositionInfo position) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Position is applied only when the screen is on, on a foldable device, or while
                // collapsed. For example, with the screen off, not foldable and expanded, the
                // update is dropped.
                if (screenOn || CommonUtils.isFoldableDevice() || collapsed) {
                    controlView.updateProgress(position);
                    if (collapsed) {
                        remoteManager.onWidgetUpdateNeedRefresh(false);
                    }
                }
            }
        });
    }

    @Override
    public void onCancel() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Hides all three views and reports false whatever the current mode or play state.
                controlView.setVisibility(View.GONE);
                deviceList.setVisibility(View.GONE);
                remoteView.setVisibility(View.GONE);
                remoteManager.onUpnpPlayStateChange(false);
            }
        });
    }

    @Override
    public void release() {
        // Release is delegated entirely to the manager.
        upnpManager.release();
    }
}
