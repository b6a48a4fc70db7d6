package com.vivo.castmodule.sink;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.PixelCopy;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.vivo.castmodule.WindowFeatureUtil;
import com.vivo.castmodule.R;
import com.vivo.castmodule.FloatingBallManager;
import com.vivo.castmodule.common.DropDialogManager;
import com.vivo.castmodule.common.ReportManager;
import com.vivo.castmodule.common.VivoNightModeUtils;
import com.vivo.castmodule.common.p2p.P2PCmdManager;
import com.vivo.castmodule.common.p2p.P2PManager;
import com.vivo.castmodule.common.utils.CastUtils;
import com.vivo.castmodule.common.utils.HanYiFontUtils;
import com.vivo.castmodule.DismissGuardPopupWindow;
import com.vivo.castmodule.interfaces.DisplayServiceCallback;
import com.vivo.castmodule.interfaces.impl.CastSinkManagerImpl;
import com.vivo.castmodule.AnimatorFactory;
import com.vivo.castmodule.CastSinkManager;
import com.vivo.castmodule.permission.PermissionUtils;
import com.vivo.castmodule.view.RoundImageView;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.DisplayInfoManager;
import com.vivo.castsdk.sdk.common.gson.DisplayInfo;
import com.vivo.castsdk.sdk.common.gson.SourceConnectWaitTimeInfo;
import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.castsdk.sdk.sink.CastSink;
import com.vivo.castsdk.sdk.sink.CastSinkConfig;
import com.vivo.castsdk.sdk.sink.ICastSinkCallback;
import com.vivo.easy.logger.EasyLog;
import com.vivo.helptips.popupwindow.BbkTipsPopupWindow;
import app.tips.TipsPopupView;
import app.tips.TipsPopupViewHolder;

import java.lang.reflect.Method;

/**
 * 管理包含SurfaceView的所有操作，比如Loading的显示，连接失败的显示。
 */
public class DisplayServiceSurfaceView {
    private static final String TAG = "DisplayServiceSurfaceView";

    /**
     * Source address set by setSourceAddress; surfaceCreated starts a session only when this is
     * non-null and sourcePort is above zero, otherwise it hides the surface.
     */
    private String sourceIp;
    private int sourcePort;

    private VideoSurfaceView surfaceView;
    /**
     * May be absent from the layout; updateOcclusionEdge returns early when it is null and
     * otherwise switches it between VISIBLE and GONE.
     */
    private View occlusionBlackEdge;

    /**
     * Loading overlay whose visibility and alpha are driven by setLoadingVisibility and the
     * animators from createLoadingAnimator; other methods test its visibility to decide whether to
     * show or hide it again.
     */
    public RelativeLayout loadingView;
    private RoundImageView loadingBgImage;
    private LinearLayout connectProgressLayout;
    private ProgressBar connectProgressBar;
    private TextView connectText;
    private TextView connectionFailedTips;
    private TextView connectFailedText;
    private TextView openVersionPathText;
    private Button closeButton;
    private LinearLayout connectTopImageLayout;
    private ImageView connectTopImage;
    private LinearLayout bottomTipsLayout;

    private View maskedView;
    private ImageView minimizeButton;
    private ImageView fullScreenButton;
    /**
     * Bubble used below OS 4.0, while vigourTipsPopup is used at 4.0 and above; tipsContentView
     * holds the content of whichever one is showing, and a non-null popup field makes
     * showVigourTips return without building a second bubble.
     */
    private DismissGuardPopupWindow tipsPopup;
    private TipsPopupView vigourTipsPopup;
    private View tipsContentView;

    private int displayMode = -1;
    public final int appScreenMode = 0;
    /**
     * -1 means no inset value received yet; it is reset to -1 in initSurfaceView and when leaving
     * full screen on PadOS2 sources, so the next customActionInsets value, even 0, counts as a
     * change. hasSourceInsets and isImmersionMode treat every nonzero value, -1 included, as
     * having insets.
     */
    private int sourceInsets = -1;
    /**
     * Set by openFullScreen and cleared by releaseDisplayInfo; customActionInsets lets insets take
     * effect when this is true even if the display info is not full app screen.
     */
    private boolean nfcFull = false;
    /**
     * Set through setSwitchingApp; while true in full screen, a show request snapshots the surface
     * instead of fading in the overlay. It is cleared after any animated overlay change, after any
     * hide, after the snapshot fades out and when the pixel copy fails.
     */
    private boolean switchingApp = false;
    /**
     * Set when the first valid frame decodes; hideLoadingIfPending consumes it once, so a hide
     * held back during a running animation can be carried out later.
     */
    private boolean pendingHideLoading = false;
    /**
     * 0 for a normal session, set to 2019 by onMediaCodecException and back to 0 in
     * surfaceCreated; it selects the DPD texts in showConnectFailed and the title colours in
     * applyNightMode.
     */
    private int errorCode = 0;
    /**
     * True once onMediaCodecValidCode has fired for the current surface; cleared when a surface is
     * created or destroyed.
     */
    private boolean validCodeReceived = false;
    /**
     * Show and hide fade animators; each is non-null while referenced by setLoadingVisibility and
     * is nulled by its own listener when it ends (the hide one also on cancel).
     */
    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;
    private SurfaceHolder surfaceHolder;
    /**
     * Main-looper handler whose only message, 1000, is the delayed auto-hide posted by
     * showVirtualDisplayLoading; setLoadingVisibility removes it on every hide so a stale timer
     * cannot hide a later loading screen.
     */
    private final Handler loadingHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1000) {
                if (loadingView.getVisibility() == View.VISIBLE) {
                    EasyLog.debug(TAG, "task delay close loading progress.");
                    setLoadingVisibility(View.INVISIBLE);
                }
            }
        }
    };
    /**
     * Last frame size reported by onFrameSizeChanged, passed along with the delay statistics; both
     * stay 0 until the first size change arrives.
     */
    private int frameWidth = 0;
    private int frameHeight = 0;

    /**
     * Views are null until initSurfaceView runs, so every method that touches them must be called
     * after it.
     */
    DisplayServiceSurfaceView() {
    }

    /**
     * start connect view
     */
    public void showConnectLoadingView() {
        EasyLog.debug(TAG, "setShowConnectLoadingView mRLLoadingView visibility:", View.VISIBLE);
        connectText.setText(R.string.loading);
        // Alpha is forced back to 1 because a show fade starts from 0; the progress layout,
        // failure texts and close button are hidden so only the loading text shows on the overlay.
        loadingView.setAlpha(1f);
        loadingView.setVisibility(View.VISIBLE);
        connectProgressLayout.setVisibility(View.INVISIBLE);
        connectText.setVisibility(View.VISIBLE);
        connectionFailedTips.setVisibility(View.INVISIBLE);
        connectFailedText.setVisibility(View.INVISIBLE);
        closeButton.setVisibility(View.INVISIBLE);
    }

    /**
     * 关闭loading progress bar.
     */
    public void scheduleHideLoading() {
        // Hides loading 2500 ms later on the main thread through hideLoadingDelayed, which also
        // clears taskConnectFullLoading so that setLoadingVisibility will accept the INVISIBLE
        // request.
        ThreadPoolUtils.postOnMainThread(this::hideLoadingDelayed, 2500L);
    }

    /**
     * Show the connection failed layout.
     */
    public void applyFullScreenLayout() {
        // Clears the menu bar, cover, panel menu and, further down, the floating menu and its
        // mask, so only the failure layout is left; connectFailedShown records on the service that
        // this screen is up.
        DisplayService.getInstance().menuBar.setVisibility(View.INVISIBLE);
        DisplayService.getInstance().coverView.setVisibility(View.INVISIBLE);
        DisplayService.getInstance().coverView.setAlpha(0f);
        DisplayService.getInstance().panelMenu.panelLayout.setVisibility(View.GONE);
        DisplayService.getInstance().connectFailedShown = true;
        // The failure layout is shown and the loading overlay hidden together, and each failure
        // view is made visible on its own because showConnectLoadingView hid each one
        // individually.
        connectProgressLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
        connectionFailedTips.setVisibility(View.VISIBLE);
        connectFailedText.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        DisplayService instance = DisplayService.getInstance();
        // On PadOS2 sources in landscape full screen (width greater than height) the full-screen
        // layout is reset and its bar hidden before swapScreenSize reshapes the window.
        if (CastContextProvider.getInstance().isAdaptPadOS2()
                && instance.fullScreen
                && instance.displayWidth > instance.displayHeight) {
            instance.resetFullScreenLayout();
            instance.fullScreenBar.setVisibility(View.INVISIBLE);
        }

        // In full screen with orientation 2 the close button margins are multiplied by six; for
        // example 20 px margins on each side become 120 px.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) closeButton.getLayoutParams();
        int leftMargin = params.leftMargin;
        int rightMargin = params.rightMargin;
        if (DisplayService.getInstance() != null) {
            if (DisplayService.getInstance().fullScreen) {
                if (DisplayService.getInstance().orientation == 2) {
                    params.leftMargin = leftMargin * 6;
                    params.rightMargin = rightMargin * 6;
                    closeButton.setLayoutParams(params);
                }
            }
            DisplayService.getInstance().floatingMenuView.setVisibility(View.GONE);
            DisplayService.getInstance().floatingMenuMask.setVisibility(View.GONE);
        }
        // Turns the window to portrait so the failure layout is laid out in a tall window.
        swapScreenSize();
    }

    /**
     * Reset the loading view.
     */
    public void resetLoadingView() {
        // Margins are applied before the overlay is shown, so it appears already sized for the
        // current windowed or full-screen mode.
        updateLoadingLayout();
        setLoadingVisibility(View.VISIBLE);
    }

    /**
     * Show the loading view when virtual display is active.
     */
    public void showVirtualDisplayLoading() {
        // Only full app-screen casting on multi-window sources whose virtual-display package
        // supports multi window gets this loading screen; every other case returns without
        // touching the overlay.
        if (!DisplayInfoManager.getInstance().isFullAppScreen()) {
            return;
        }

        if (!CastContextProvider.getInstance().isMultipleWindowVersion()) {
            return;
        }

        EasyLog.debug(TAG, "virtualDisplayPackageName:", DisplayInfoManager.getInstance().getDisplayInfo().getVirtualDisplayPackageName());
        String virtualDisplayPackageName = DisplayInfoManager.getInstance().getDisplayInfo().getVirtualDisplayPackageName();
        if (!DisplayInfoManager.getInstance().isSupportMultiWindow(virtualDisplayPackageName)) {
            // Do nothing if the virtual screen does not support multi-window.
            return;
        }

        if (loadingView.getVisibility() != View.VISIBLE) {
            showConnectLoadingView();
        }
        // Removing any pending 1000 before reposting restarts the 2.5 s timer, so repeated calls
        // keep the overlay up until 2.5 s after the last call.
        loadingHandler.removeMessages(1000);
        loadingHandler.sendEmptyMessageDelayed(1000, 2500L);
    }

    /**
     * Return true if the source has insets.
     */
    public boolean hasSourceInsets() {
        // Because the field starts at -1, this is true before the source has sent anything; only
        // an explicit 0 from the source returns false.
        return sourceInsets != 0;
    }

    /**
     * Show the connection failed view and related messages.
     */
    public void showConnectFailed() {
        Context context = CastContextProvider.getInstance().getContext();
        DisplayService instance = DisplayService.getInstance();
        // Returns before any view changes when there is no context or service, leaving the
        // previous texts in place.
        if (context == null || instance == null) {
            return;
        }
        // DPD case, for example errorCode 2019 on a DPD 2424 pad whose source lacks DPD 2424
        // support: a bold black title, a message chosen by source ROM version and a visible hint
        // on where to open the version setting.
        if (isDpdNotSupported(errorCode)) {
            connectionFailedTips.setText(context.getString(R.string.cast_module_cant_cast_the_screen_title));
            connectionFailedTips.setTextColor(instance.getResources().getColor(R.color.black));
            connectionFailedTips.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            // Pick the message for the source ROM version
            if (CastContextProvider.getInstance().isSourceVersionRom15()) {
                connectFailedText.setText(context.getString(R.string.cast_module_source_rom15_not_support_dpd2424));
            } else {
                connectFailedText.setText(context.getString(R.string.cast_module_source_rom14_not_support_dpd2424));
            }
            openVersionPathText.setText(context.getString(R.string.cast_module_open_version_path));
            openVersionPathText.setVisibility(View.VISIBLE);
        } else {
            // The version hint is hidden in the generic case so a DPD message from an earlier
            // failure does not leave it showing.
            openVersionPathText.setVisibility(View.GONE);
            connectionFailedTips.setText(context.getString(R.string.connection_failed_tips));
            connectFailedText.setText(context.getString(R.string.connection_failed));
        }
        closeButton.setText(context.getString(R.string.dialog_tv_ok));
        // Any nonzero code hides the minimize and full-screen buttons; the only nonzero value this
        // class assigns is 2019.
        if (errorCode != 0) {
            minimizeButton.setVisibility(View.INVISIBLE);
            fullScreenButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Check whether the dpd occlusion edge can be shown.
     */
    private boolean canShowOcclusionEdge() {
        // The edge shows only on a DPD 2424 pad, outside night mode, in windowed mode (not full
        // screen) with a live DisplayService; each failing check returns false.
        Context context = CastContextProvider.getInstance().getContext();
        if (context == null) {
            return false;
        }

        // Only pad DPD 2424 shows the occlusion edge.
        if (CastUtils.isNotPadDPD2424(context)) {
            return false;
        }

        if (VivoNightModeUtils.isModeNight(context.getContentResolver())) {
            return false;
        }
        return DisplayService.getInstance() != null && !DisplayService.getInstance().fullScreen;
    }

    /**
     * 关闭loading progress bar.
     */
    private void hideLoadingProgress() {
        // Also hides the service's captured snapshot, so a frame kept from an app switch does not
        // stay up once live frames decode; reached from hideLoadingIfPending on the main thread.
        DisplayService.getInstance().setCaptureImageVisibility(View.INVISIBLE);
        setLoadingVisibility(View.INVISIBLE);
        EasyLog.debug(TAG, "onMediaCodecStart ProgressBar run setVisibility INVISIBLE");
    }

    private void hideLoadingDelayed() {
        // Cleared first because setLoadingVisibility ignores INVISIBLE while
        // taskConnectFullLoading is set, so without this the overlay would stay up.
        DisplayService.getInstance().taskConnectFullLoading = false;
        if (loadingView.getVisibility() == View.VISIBLE) {
            EasyLog.debug(TAG, "task delay close loading progress.");
            setLoadingVisibility(View.INVISIBLE);
        }
    }

    /**
     * Used when leaving full screen on PadOS2 sources: reverts the shared DisplayInfo to windowed
     * app or mirror mode with argument 0, sends it to the source, restores rounded clipping and
     * the cornered secrecy background, and records the mode for reporting.
     */
    private void applyDisplayInfo() {
        if (DisplayInfoManager.getInstance().getDisplayInfo().isAppScreen()) {
            DisplayInfoManager.getInstance().updateToAppScreen(0);
        } else {
            DisplayInfoManager.getInstance().updateToMirrorScreen(0);
        }
        CastSink.getInstance().sendBinaryEventToSource(DisplayInfoManager.getInstance().getSinkToSourceDisplayInfo());
        surfaceView.setClipToOutline(true);
        DisplayService.getInstance().secrecyLayout.setBackgroundResource(R.drawable.secrecy_rl_shape);
        if (DisplayInfoManager.getInstance().getDisplayInfo().isAppScreen()) {
            ReportManager.getInstance().setAppScreen(true);
            // Only app-screen casting re-shows the loading overlay after leaving full screen;
            // mirror casting keeps its current frame visible.
            resetLoadingView();
        } else {
            ReportManager.getInstance().setMirrorScreen(true);
        }
    }

    /**
     * Swaps only when width is at least height, so a landscape or square window turns portrait and
     * a portrait one is left as is; for example 1600x1000 becomes 1000x1600. The service window
     * and displayContainer are then resized to the swapped size before refreshDisplayLayout.
     */
    private void swapScreenSize() {
        DisplayService instance = DisplayService.getInstance();
        if (instance != null && instance.displayWidth >= instance.displayHeight) {
            int tmp = instance.displayWidth;
            instance.displayWidth = instance.displayHeight;
            instance.displayHeight = tmp;
            instance.updateWindowSize(false);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) instance.displayContainer.getLayoutParams();
            params.width = instance.displayWidth;
            params.height = instance.displayHeight;
            instance.displayContainer.setLayoutParams(params);
            instance.refreshDisplayLayout();
        }
    }

    /**
     * Return true if valid code has been received.
     */
    public boolean isValidCodeReceived() {
        return validCodeReceived;
    }

    /**
     * Return true if the loading view is visible.
     */
    public boolean isLoadingVisible() {
        return loadingView.getVisibility() == View.VISIBLE;
    }

    /**
     * Update dpd occlusion edge visibility.
     */
    public void updateOcclusionEdge() {
        if (occlusionBlackEdge == null) {
            return;
        }

        int visibility = canShowOcclusionEdge() ? View.VISIBLE : View.GONE;
        if (occlusionBlackEdge.getVisibility() != visibility) {
            occlusionBlackEdge.setVisibility(visibility);
        }
    }

    /**
     * Fills the parent in both modes; windowed mode insets it by sideMargin left, right and bottom
     * and by menuHeight on top so the menu bar stays uncovered, e.g. sideMargin 24 and menuHeight
     * 80 give margins 24, 80, 24, 24. Full screen removes all margins. Needs a live
     * DisplayService.
     */
    public void updateLoadingLayout() {
        DisplayService instance = DisplayService.getInstance();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) loadingView.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        if (!instance.fullScreen) {
            params.setMargins(instance.sideMargin, instance.menuHeight, instance.sideMargin, instance.sideMargin);
        } else {
            params.setMargins(0, 0, 0, 0);
        }
        loadingView.setLayoutParams(params);
    }

    /**
     * Return true when the immersion mode applies.
     */
    public boolean isImmersionMode() {
        // Non-PadOS2 sources always count as immersive. For PadOS2, a missing displayView or any
        // nonzero sourceInsets, including the initial -1, returns false, so immersion needs the
        // source to have reported insets of exactly 0; with no service the displayView check is
        // skipped.
        if (!CastContextProvider.getInstance().isAdaptPadOS2()) {
            EasyLog.info(TAG, "source has not adapterPadOS2");
            return true;
        }
        if ((DisplayService.getInstance() != null) && (DisplayService.getInstance().displayView == null)) {
            EasyLog.debug(TAG, "isImmersionMode displayView is null.");
            return false;
        }
        if (sourceInsets != 0) {
            EasyLog.debug(TAG, "isImmersionMode mSourceInsets:", sourceInsets, " != 0");
            return false;
        }
        return true;
    }

    /**
     * 菜单消失动画
     *
     * @param view 需要应用动画的view
     */
    public void hideMenuView(View view) {
        // Any tip bubble is dismissed without being marked as seen (closeFlag false) and the panel
        // menu is hidden even when the slide animation itself is skipped below.
        dismissVigourTips(false);
        if (DisplayService.getInstance() != null) {
            DisplayService.getInstance().panelMenu.hide();
        }
        // 正在执行缩放动画时忽略
        if (DisplayService.getInstance() != null && DisplayService.getInstance().isRunningAnimation()) {
            EasyLog.debug(TAG, "menuViewDisappear: isRunningAnimation true , so ignore ");
            return;
        }
        Animation animation = AnimatorFactory.getInstance().createSlideUpAnimation();
        // The view's tag is TRUE while the slide-up runs and FALSE afterwards, and the view
        // becomes GONE only in onAnimationEnd.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setTag(Boolean.TRUE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setTag(Boolean.FALSE);
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    /**
     * 气泡提示，提示用户可以切换其他应用场景
     */
    public void showVigourTips(View view) {
        // The bubble shows at most once across sessions: it is skipped when the service is gone,
        // the display view is detached, the anchor is null, the window is not in min/max mode, the
        // source is not PadOS2, or settings record that it was already closed.
        if (DisplayService.getInstance() == null) {
            EasyLog.debug(TAG, "DisplayService has been destroy");
            return;
        }
        if (!DisplayService.getInstance().displayView.isAttachedToWindow() || view == null) {
            EasyLog.debug(TAG, "view is not valid");
            return;
        } else if (!DisplayService.getInstance().isMinMaxWindow) {
            EasyLog.debug(TAG, "popupVigourTipsAppScreen isMinMaxWindow is false.");
            return;
        } else if (!CastContextProvider.getInstance().isAdaptPadOS2()) {
            EasyLog.debug(TAG, "Source OS 2.0 not show pop up window.");
            return;
        } else if (CastSinkManagerImpl.getInstance().getCastSettings().getVigourTipsAppScreen()) {
            EasyLog.debug(TAG, "Pop up window has been displayed.");
            return;
        }

        // OS 4.0 and above build a TipsPopupView, older systems a DismissGuardPopupWindow driven
        // through the BbkTipsPopupWindow API; each branch returns if its popup already exists, so
        // a call while a bubble is up does nothing.
        if (CastUtils.isAboveOs40()) {
            if (vigourTipsPopup != null) {
                EasyLog.debug(TAG, "popupVigourTipsAppScreen: vTipsPopup is`t null , so return");
                return;
            }

            vigourTipsPopup = new TipsPopupView(CastContextProvider.getInstance().getContext());
            vigourTipsPopup.setArrowGravity(Gravity.TOP);
            TipsPopupViewHolder tipsHolder = vigourTipsPopup.setTipsText(CastContextProvider.getInstance().getContext().
                    getString(R.string.cast_popupwindow_tips_switch));
            vigourTipsPopup.setTipsBackgroundColor(CastContextProvider.getInstance().getContext().getResources().getColor(R.color.color_internet_center_light));
            // In windowed mode the text is capped at displayWidth minus 86 dp; for example 1200 px
            // wide at density 3 loses 258 px and leaves 942 px. Full screen allows the whole
            // display width.
            if ((DisplayService.getInstance() == null) || DisplayService.getInstance().fullScreen) {
                tipsHolder.getTitleView().setMaxWidth(DisplayService.getInstance().displayWidth);
            } else {
                tipsHolder.getTitleView().setMaxWidth(DisplayService.getInstance().displayWidth - CastUtils.dp2px(86f));
            }
            tipsHolder.getSecondaryIcon().setImageResource(R.drawable.ic_window_close_white);
            // Tapping the close icon records the bubble as seen and dismisses it.
            tipsHolder.getSecondaryIcon().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCloseTipsClicked();
                }
            });

            tipsContentView = vigourTipsPopup.getContentView();
            // The bubble is neither focusable nor outside-touchable, so it does not take input
            // focus from the cast window; it goes away through its close icon or
            // dismissVigourTips.
            vigourTipsPopup.setOutsideTouchable(false);
            vigourTipsPopup.setClippingEnabled(false);
            vigourTipsPopup.setFocusable(false);
            int btnWidth = view.getWidth();
            Size tipContentSize = vigourTipsPopup.getTipsContentSize();
            // Centres the bubble under the anchor and shifts it 6 px left: an anchor 96 px wide
            // and content 300 px wide give (96 - 300) / 2 - 6 = -108. yOff lifts it 28 px in full
            // screen and 16 px otherwise.
            int xOff = (btnWidth - tipContentSize.getWidth()) / 2 - 6;
            int yOff = ((DisplayService.getInstance() != null) && DisplayService.getInstance().fullScreen) ? -28 : -16;

            EasyLog.debug(TAG, "show popupVigourTips : " + btnWidth + " , tipContentSize : " + tipContentSize + "  ,xOff : "
                    + xOff + "  ,yOff : " + yOff);
            // Shown only when the anchor has a window token; the popup stays assigned either way,
            // so later calls return early until dismissVigourTips clears it.
            if (view.getWindowToken() != null) {
                vigourTipsPopup.showAsDropDown(view, xOff, yOff);
            } else {
                EasyLog.debug(TAG, "getWindowToken is null.");
            }

        } else {
            if (tipsPopup != null) {
                EasyLog.debug(TAG, "popupVigourTipsAppScreen: mTipsPopup is`t null , so return ");
                return;
            }
            tipsPopup = new DismissGuardPopupWindow(CastContextProvider.getInstance().getContext());
            // Layout depends on window class: full screen and the fallback add the standard layout
            // by resource id, medium and large screens inflate it and size the popup to its
            // measured width, and small screens use a compact layout sized from the display width.
            if ((DisplayService.getInstance() != null) && DisplayService.getInstance().fullScreen) {
                tipsContentView = ((BbkTipsPopupWindow) tipsPopup).addView(R.layout.vigour_tips_content_layout);
                EasyLog.debug(TAG, "popupVigourTipsAppScreen: isFullScreen ");
            } else if (WindowFeatureUtil.getInstance().isMediumScreen() || WindowFeatureUtil.getInstance().isLargeScreen()) {
                View content = LayoutInflater.from(CastContextProvider.getInstance().getContext()).
                        inflate(R.layout.vigour_tips_content_layout, null);
                tipsContentView = ((BbkTipsPopupWindow) tipsPopup).addView(content);
                // measure(0, 0) measures with unspecified width and height, so getMeasuredWidth
                // gives the content's natural width for the popup.
                content.measure(0, 0);
                (tipsPopup).setWidth(content.getMeasuredWidth());
                EasyLog.debug(TAG, "popupVigourTipsAppScreen: isPhoneLandscape");
            } else if (WindowFeatureUtil.getInstance().isSmallScreen()) {
                EasyLog.debug(TAG, "popupVigourTipsAppScreen: isPhonePortrait");
                tipsContentView = ((BbkTipsPopupWindow) tipsPopup).addView(R.layout.vigour_tips_content_layout_small);
                TextView tvContent = tipsContentView.findViewById(R.id.tv_popupwindow_content);
                ViewGroup.LayoutParams lp = tipsContentView.getLayoutParams();
                // For example displayWidth 1080 at density 3: popup width 1080 - 84 = 996 px and
                // text width 1080 - 258 = 822 px.
                int popupWidth = DisplayService.getInstance().displayWidth - CastUtils.dp2px(28f);
                int tvContentWidth = DisplayService.getInstance().displayWidth - CastUtils.dp2px(86f);
                tvContent.setMaxWidth(tvContentWidth);
                lp.width = popupWidth;
                tipsContentView.setLayoutParams(lp);
                EasyLog.debug(TAG, "popupVigourTipsAppScreen: tvContentWidth ", tvContentWidth, " popupWidth ", popupWidth);
            } else {
                EasyLog.debug(TAG, "popupVigourTipsAppScreen: unknown");
                tipsContentView = ((BbkTipsPopupWindow) tipsPopup).addView(R.layout.vigour_tips_content_layout);
            }
            ((BbkTipsPopupWindow) tipsPopup).setArrowGravity(Gravity.TOP);
            ((BbkTipsPopupWindow) tipsPopup).setBackgroundColor(CastContextProvider.getInstance().getContext().
                    getResources().getColor(R.color.color_internet_center_light));
            (tipsPopup).setFocusable(false);
            // The close icon inside the content leads to onCloseTipsClicked, the same path as the
            // newer bubble's icon.
            tipsContentView.findViewById(R.id.iv_close).setOnClickListener((v) -> {
                onCloseIconClicked(v);
            });
            int btnWidth = view.getWidth();
            Size tipContentSize = ((BbkTipsPopupWindow) tipsPopup).getContentSize();
            // Same centring and lift as the newer bubble, using the older popup's content size.
            int xOff = (btnWidth - tipContentSize.getWidth()) / 2 - 6;
            int yOff = ((DisplayService.getInstance() != null) && DisplayService.getInstance().fullScreen) ? -28 : -16;
            EasyLog.debug(TAG, "popupVigourTipsAppScreen: btnWidth ", btnWidth, " tipContentWidth ", tipContentSize.getWidth(),
                    " xOff ", xOff, " yOff ", yOff);
            if (view.getWindowToken() != null) {
                (tipsPopup).showAsDropDown(view, xOff, yOff);
            }
        }
    }

    /**
     * 点击气泡提示的关闭按钮
     */
    public void onCloseTipsClicked() {
        EasyLog.debug(TAG, "getCloseImage onClick");
        // Ignored when no bubble content is held, so a tap after dismissal records nothing.
        // Otherwise the setting is saved first, which makes every later showVigourTips return
        // early, and then the bubble is dismissed with closeFlag true.
        if (tipsContentView == null) {
            return;
        }
        CastSinkManagerImpl.getInstance().getCastSettings().setVigourTipsAppScreen();
        dismissVigourTips(true);
    }

    /**
     * 设置投屏显示模式
     */
    public void setDisplayMode(int type) {
        displayMode = type;
    }

    /**
     * 菜单出现动画
     *
     * @param view 需要应用动画的view
     */
    public void showMenuView(View view) {
        // 正在执行缩放动画时忽略
        if (DisplayService.getInstance() != null && DisplayService.getInstance().isRunningAnimation()) {
            EasyLog.debug(TAG, "menuViewAppear: isRunningAnimation true , so ignore ");
            return;
        }

        // An already-visible menu is left alone so the slide-down does not replay; visibility is
        // set before starting so the animation runs on a shown view.
        if (view.getVisibility() == View.VISIBLE) {
            EasyLog.info(TAG, "view is alredy visible");
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.startAnimation(AnimatorFactory.getInstance().createSlideDownAnimation());
    }

    public void hideLoadingIfPending() {
        // The flag is cleared before posting, so a second call before the posted hide runs does
        // nothing; the hide itself is hideLoadingProgress on the main thread.
        if (this.pendingHideLoading) {
            this.pendingHideLoading = false;
            ThreadPoolUtils.postOnMainThread(this::hideLoadingProgress);
        }
    }

    /**
     * Show or hide the loading view.
     */
    public void setLoadingVisibility(int visibility) {
        EasyLog.debug(TAG, "setLoadingProgressBarVisibility visibility:", visibility);
        // The service is notified first, even when the request is dropped further down.
        DisplayService.getInstance().onLoadingVisibilityChange();
        // Every hide cancels the pending auto-hide message 1000 and, on PadOS2 sources in full
        // screen, re-lays out the surface for the current orientation.
        if (visibility == View.INVISIBLE) {
            loadingHandler.removeMessages(1000);
            if (CastContextProvider.getInstance().isAdaptPadOS2() && DisplayService.getInstance().fullScreen) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                DisplayService.getInstance().updateSurfaceLayout(DisplayService.getInstance().orientation, params);
            }
        }

        // While taskConnectFullLoading is set, hides are refused and return before
        // updateLoadingState; shows set the visibility directly with no fade. hideLoadingDelayed
        // and restoreLoadingState clear the flag.
        if (DisplayService.getInstance().taskConnectFullLoading) {
            if (visibility == View.INVISIBLE) {
                EasyLog.debug(TAG, "Task connect full loading,The app has not been successfully moved to the virtual screen.");
                return;
            }
            loadingView.setVisibility(visibility);
        } else {
            // loadinView decides whether the overlay itself is faded; false means the snapshot
            // path handled the request.
            boolean loadinView;
            // During an app switch in full screen, a show with a valid surface copies the current
            // frame with PixelCopy into a bitmap of the surface's size and skips the overlay, so
            // the last frame stays on screen; onBitmapCaptured shows it in captureImageView.
            // Without a valid surface the overlay is used.
            if (switchingApp && DisplayService.getInstance().fullScreen) {
                if (visibility == View.VISIBLE && surfaceView.getHolder().getSurface().isValid()) {
                    final Bitmap bitmap = Bitmap.createBitmap(
                            surfaceView.getWidth(),
                            surfaceView.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    EasyLog.info(TAG, "request bitmap start");
                    PixelCopy.request(surfaceView, bitmap, copyResult -> onBitmapCaptured(bitmap, copyResult), surfaceView.getHandler());
                    loadinView = false;
                } else {
                    loadinView = true;
                }
                // A hide while the snapshot is visible fades the snapshot out over 500 ms, hides
                // it, ends the switch and skips the overlay fade.
                if (DisplayService.getInstance().captureImageView.getVisibility() == View.VISIBLE) {
                    if (visibility == View.INVISIBLE) {
                        switchingApp = false;
                        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
                        animation.setDuration(500L);
                        DisplayService.getInstance().captureImageView.startAnimation(animation);
                        DisplayService.getInstance().setCaptureImageVisibility(visibility);
                        loadinView = false;
                    }
                }
                EasyLog.info(TAG, "switchApp", switchingApp, "-loadinView", loadinView, "-visibility", visibility);
            } else {
                loadinView = true;
            }
            EasyLog.info(TAG, "switchApp:", switchingApp, "   -visibility:", visibility, "    -loadinView:", loadinView, "    -mRLLoadingView:", loadingView.getVisibility());

            // Only a real change animates. Hiding a visible overlay fades it out over 500 ms; if a
            // show animator is still referenced the hide starts 32 ms later, matching the show
            // fade's length.
            if (loadinView && visibility != loadingView.getVisibility()) {
                if (visibility == View.INVISIBLE && loadingView.getVisibility() == View.VISIBLE) {
                    this.hideAnimator = createLoadingAnimator(visibility, false);
                    if (this.showAnimator != null) {
                        ThreadPoolUtils.postOnMainThread(this.hideAnimator::start, 32L);
                    } else {
                        this.hideAnimator.start();
                    }
                } else {
                    this.showAnimator = createLoadingAnimator(visibility, true);
                    if (this.hideAnimator != null) {
                        this.hideAnimator.cancel();
                        this.hideAnimator = null;
                    }
                    this.showAnimator.start();
                }
                // The switch flag is cleared after any animated change and after any hide, so a
                // later show without a new setSwitchingApp(true) uses the overlay.
                this.switchingApp = false;
            } else if (visibility == View.INVISIBLE) {
                this.switchingApp = false;
            }
        }
        if (DisplayService.getInstance() != null) {
            DisplayService.getInstance().updateLoadingState();
        }

    }

    /**
     * 关闭气泡提示窗口
     *
     * @param closeFlag 是否为关闭按钮
     */
    public void dismissVigourTips(boolean closeFlag) {
        // Works on whichever popup the OS version uses and returns unchanged when it or its
        // content is null. closeFlag false hides the content first so it disappears at once; true
        // leaves it to the popup's own dismissal.
        if (!CastUtils.isAboveOs40()) {
            if (tipsPopup == null) {
                return;
            }

            if (tipsContentView == null) {
                return;
            }
            if (!closeFlag) {
                tipsContentView.setVisibility(View.INVISIBLE);
            }
            tipsPopup.dismissForcibly();
            tipsPopup = null;
        } else {
            if (vigourTipsPopup == null) {
                return;
            }

            if (tipsContentView == null) {
                return;
            }
            if (!closeFlag) {
                tipsContentView.setVisibility(View.INVISIBLE);
            }
            vigourTipsPopup.dismiss();
            vigourTipsPopup = null;
        }
        // Both the popup field and this are null afterwards, so the next showVigourTips can build
        // a fresh bubble.
        tipsContentView = null;
    }
    /**
     * Show: alpha set to 0 and the visibility applied before the fade, then 0 to 1 in 32 ms. Hide:
     * 1 to 0 in 500 ms with the overlay still visible until the end, where the visibility is
     * applied, alpha restored to 1, service state refreshed and the matching field cleared.
     */
    private ObjectAnimator createLoadingAnimator(int visibility, boolean isShow) {
        long duration = 500L;
        ObjectAnimator animator;
        if (isShow) {
            duration = 32L;
            loadingView.setAlpha(0f);
            loadingView.setVisibility(visibility);
            animator = ObjectAnimator.ofFloat(loadingView, "alpha", 0f, 1f);
        } else {
            animator = ObjectAnimator.ofFloat(loadingView, "alpha", 1f, 0f);
        }
        animator.setDuration(duration);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                loadingView.setVisibility(visibility);
                loadingView.setAlpha(1f);
                if (DisplayService.getInstance() != null) {
                    DisplayService.getInstance().updateLoadingState();
                }
                if (isShow) {
                    showAnimator = null;
                } else {
                    hideAnimator = null;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled hide clears hideAnimator so setLoadingVisibility stops treating it
                // as running; a cancelled show leaves showAnimator set until its end callback.
                if (!isShow) {
                    hideAnimator = null;
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        return animator;
    }
    /**
     * Set before a show request to make it snapshot the surface instead of showing the overlay;
     * see setLoadingVisibility.
     */
    public void setSwitchingApp(boolean switchingApp) {
        this.switchingApp = switchingApp;
    }

    /**
     * @param resolver : 用于夜间模式
     * @param callback : 回调,通知帧尺寸和布局变化
     */
    public VideoSurfaceView initSurfaceView(ContentResolver resolver,
                                            View subView,
                                            float density,
                                            DisplayServiceCallback callback) {
        // Reset so the first customActionInsets of the new session always counts as a change.
        sourceInsets = -1;
        // All view fields come from subView; this has to run before any other method that touches
        // them.
        surfaceView = subView.findViewById(R.id.surface_display);
        occlusionBlackEdge = subView.findViewById(R.id.occlusion_black_edge);
        loadingView = subView.findViewById(R.id.ll_progress_bar);
        loadingBgImage = subView.findViewById(R.id.image_loading_bg);
        connectProgressLayout = subView.findViewById(R.id.ll_connect_progress_bar);
        connectProgressBar = subView.findViewById(R.id.connect_progress_bar);
        connectText = subView.findViewById(R.id.tv_connect);
        connectionFailedTips = subView.findViewById(R.id.tv_connection_failed_tips);
        connectFailedText = subView.findViewById(R.id.tv_connect_failed);
        openVersionPathText = subView.findViewById(R.id.tv_open_version_path);
        closeButton = subView.findViewById(R.id.btn_close);
        connectTopImageLayout = subView.findViewById(R.id.ll_connect_top_image);
        connectTopImage = subView.findViewById(R.id.iv_connect_top_image);
        bottomTipsLayout = subView.findViewById(R.id.rl_connect_bottom_tips);
        maskedView = subView.findViewById(R.id.masked_view);
        // Night-mode styling runs once the views it colours are bound.
        applyNightMode(resolver);
        loadingBgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        minimizeButton = subView.findViewById(R.id.ib_minimize);
        fullScreenButton = subView.findViewById(R.id.ib_full_screen);

        // On OS 2 and above the connect progress bar gets the light 2.0 drawable and, through
        // reflection, the vigour style.
        if (CastUtils.isOs2Above()) {
            connectProgressBar.setIndeterminateDrawable((CastContextProvider.getInstance().getContext().getResources().getDrawable(
                    R.drawable.vigour_progress_light_2_0, null)));
            enableVigourStyle(connectProgressBar);
        }
        connectText.setTypeface(HanYiFontUtils.setHanYiTypeface(70));
        updateOcclusionEdge();
        // The outline is the visible part's width and height drawn from the origin with 43 px
        // round corners; with clipToOutline the video shows rounded corners. With no service the
        // outline is left unset.
        surfaceView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                Rect rect = new Rect();
                view.getGlobalVisibleRect(rect);
                rect = new Rect(0, 0, rect.right - rect.left, rect.bottom - rect.top);
                if (DisplayService.getInstance() != null) {
                    outline.setRoundRect(rect, 43f);
                }
            }
        });
        surfaceView.setClipToOutline(true);
        surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // One callback is registered on the sink singleton; handlers that change views mostly post
        // through ThreadPoolUtils.postOnMainThread, while reporting handlers call straight
        // through.
        CastSink.getInstance().setCallback(new ICastSinkCallback() {
            @Override
            public void audioFeatureCallback(int channelId) {
                // Channel id 1 tells FloatingBallManager that music is playing; any other value
                // clears it.
                FloatingBallManager.getInstance().setPlayMusic(channelId == 1);
            }

            @Override
            public void onFrameSizeChanged(int width, int height) {
                // The size goes to the caller's callback and is cached for the delay statistics
                // below.
                callback.onFrameSizeChanged(width, height);
                frameWidth = width;
                frameHeight = height;
            }

            @Override
            public void customActionInsets(int sourceInsets) {
                EasyLog.debug(TAG, "customActionInsets new : ", sourceInsets, "-old : ", DisplayServiceSurfaceView.this.sourceInsets);
                // Repeated values are dropped. A new value is stored even when the source is not
                // PadOS2, so isImmersionMode sees it later.
                if (sourceInsets == DisplayServiceSurfaceView.this.sourceInsets) {
                    return;
                }
                DisplayServiceSurfaceView.this.sourceInsets = sourceInsets;

                /**
                 * 判断当前源端是否适配PadOS2.0
                 */
                if (!CastContextProvider.getInstance().isAdaptPadOS2()) {
                    EasyLog.info(TAG, "has no adpaterPadOs2");
                    return;
                }
                /**
                 * 如果不是DisplayFullAppScreen模式，则忽略
                 */
                if (!DisplayInfoManager.getInstance().isDisplayFullAppScreen() && !nfcFull) {
                    EasyLog.info(TAG, "is not DisplayFullAppScreen and nfcFull");

                    /**
                     * 关闭沉浸模式
                     */
                    DisplayService.getInstance().setImmersionMode(false);

                    ThreadPoolUtils.postOnMainThread(() -> ensureMinMaxWindow());
                    return;
                }
                ThreadPoolUtils.postOnMainThread(() -> applyInsetsChange());
            }

            private void ensureMinMaxWindow() {
                if (DisplayService.getInstance() != null && !DisplayService.getInstance().isMinMaxWindow) {
                    DisplayService.getInstance().switchToMinMaxWindow();
                }
            }

            // Entering immersion also removes any queued service message 116 so it does not run
            // after the change; both outcomes end in min/max window mode.
            private void applyInsetsChange() {
                if (isImmersionMode()) {
                    DisplayService.getInstance().setImmersionMode(true);
                    DisplayService.getInstance().enterImmersionMode();
                    Handler handler = DisplayService.getInstance().getServiceHandler();
                    if (handler.hasMessages(116)) {
                        handler.removeMessages(116);
                    }
                } else {
                    DisplayService.getInstance().setImmersionMode(false);
                }
                if (DisplayService.getInstance() != null && !DisplayService.getInstance().isMinMaxWindow) {
                    DisplayService.getInstance().switchToMinMaxWindow();
                }
            }

            @Override
            public void promptNoFilePermissions(boolean isMediaFile) {
                // The permission prompt is shown from the main thread with the media flag passed
                // through.
                EasyLog.debug(TAG, "promptNoFilePermissions isMediaFile:", isMediaFile);
                ThreadPoolUtils.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        PermissionUtils.promptNoFilePermissions(CastContextProvider.getInstance().
                                getContext(), isMediaFile);
                    }
                });
            }

            @Override
            public void onUpdateWifiChannelType(int is2dot4GOfSink, int channelOfSink, int is2dot4GOfSource, int channelOfSource) {
                // Wi-Fi channel data is reported only while the P2P connect status is 0.
                if (P2PManager.getInstance().getDeviceConnectStatus() == 0) {
                    ReportManager.getInstance().onUpdateWifiChannelType(is2dot4GOfSink, channelOfSink, is2dot4GOfSource,
                            channelOfSource);
                }
            }

            @Override
            public void putScreenCastingDelayStatistics(long startNodeTimestamp, long hardwareDecodeNodeTimestamp, long driverNodeTimestamp,
                                                        long displayNodeTimestamp, int totalFrames) {
                // Uses the cached frame size, which is 0x0 if no frame size change has been
                // received yet.
                ReportManager.getInstance().putScreenCastingDelayStatistics(startNodeTimestamp, hardwareDecodeNodeTimestamp, driverNodeTimestamp,
                        displayNodeTimestamp, totalFrames, frameWidth, frameHeight);
            }

            @Override
            public void reportCastScreenDropFrame(float dropFrame) {
                ReportManager.getInstance().putCastScreenDropFrame(dropFrame);
            }

            @Override
            public void reportConnectWaitTime(SourceConnectWaitTimeInfo sourceConnectWaitTimeInfo) {
                ReportManager.getInstance().getReportConnectTimeStatistics().saveSourceConnectWaitTimeInfo(sourceConnectWaitTimeInfo);
            }

            @Override
            public void saveSystemConfigAppWhite(String systemConfigAppWhiteList) {
                // The source's list string is stored as-is in the cast settings.
                CastSinkManagerImpl.getInstance().getCastSettings().setSystemConfigAppWhiteList(systemConfigAppWhiteList);
            }

            @Override
            public void appScreenSettingState(int newState) {
                // Updates the panel mode and title directly, without posting to the main thread.
                DisplayService.getInstance().panelMenu.setMode(newState);
                DisplayService.getInstance().panelMenu.updateTitle();
            }

            @Override
            public void onUpdatePanelMenuView() {
                if (DisplayService.getInstance() != null) {
                    ThreadPoolUtils.postOnMainThread(() -> DisplayService.getInstance().panelMenu.updateVisibility());
                }
            }

            @Override
            public void handleWindowMinimize() {
                // The minimize request is carried out on the main thread.
                ThreadPoolUtils.postOnMainThread(() -> DisplayService.getInstance().minimizeWindow());
            }

            @Override
            public void handleWindowFull() {
                ThreadPoolUtils.postOnMainThread(() -> restoreLoadingState());
            }

            // Clears taskConnectFullLoading first so the loading view can be hidden later,
            // re-shows loading only if it is not already visible (resetLoadingView also re-applies
            // margins), then tells the service the window is full.
            private void restoreLoadingState() {
                DisplayService.getInstance().taskConnectFullLoading = false;
                if (loadingView.getVisibility() != View.VISIBLE) {
                    resetLoadingView();
                }
                DisplayService.getInstance().onWindowFull();
            }

            @Override
            public void onMediaCodecStart() {
            }

            @Override
            public void onMediaCodecValidCode() {
                // First decodable frame: marks the session valid, stops the connect timer and
                // timeout message, and sets the service to decoding.
                validCodeReceived = true;
                ReportManager.getInstance().getReportConnectTimeStatistics().stopCastScreenConnectTime();
                CastSinkManagerImpl.getInstance().removeConnectTimedOutMsg();
                EasyLog.debug(TAG, "onMediaCodecStart ProgressBar setVisibility INVISIBLE");
                if (DisplayService.getInstance() != null) {
                    DisplayService.getInstance().setDecoding(true);
                }

                // Both branches set pendingHideLoading; while an animation runs the hide waits for
                // a later hideLoadingIfPending call, otherwise it is posted now.
                if (DisplayService.getInstance() != null && DisplayService.getInstance().isRunningAnimation()) {
                    // 动画进行中，只做标记
                    pendingHideLoading = true;
                    EasyLog.debug(TAG, "onMediaCodecValidCode: isRunningAnimation true , so ignore");
                } else {
                    pendingHideLoading = true;
                    hideLoadingIfPending();
                }
                // When the audio decoder is idle and the sound device is 1, the notification is
                // updated and audio decoding started.
                if (CastSinkManager.getInstance().isDecoderIdle() && CastSink.getInstance().getSoundDevice() == 1) {
                    CastSink.getInstance().updateNotification();
                    CastSinkManager.getInstance().startAudioDecoder();
                }
            }

            @Override
            public void onMediaCodecException() {
                // Recorded before posting, so isDpdNotSupported and showConnectFailed read 2019
                // when the posted failure handling runs.
                errorCode = 2019;
                ThreadPoolUtils.postOnMainThread(() -> handleConnectFailure());
            }

            // Shows the failure texts, flags them on the service and sends service message 114;
            // the teardown after that runs even without a service: timeout removal, source-close
            // command, sink deInit, then disconnect with 2019.
            private void handleConnectFailure() {
                DisplayService instance = DisplayService.getInstance();
                if (instance != null) {
                    showConnectFailed();
                    instance.connectFailedShown = true;
                    instance.getServiceHandler().sendEmptyMessage(114);
                }
                CastSinkManagerImpl.getInstance().removeConnectTimedOutMsg();
                P2PCmdManager.getInstance().sendSourceServerClose();
                CastSink.getInstance().deInit();
                P2PManager.getInstance().disconnect(2019);
            }

            @Override
            public void onStartConnectChannel() {
                // Message 19 to the P2P handler starts the channel connection.
                P2PManager.getInstance().mHandler.sendEmptyMessage(19);
            }

            @Override
            public void onConnectScreenChannelStart() {
                // Starts the video-control connect timer that onConnectScreenChannelSuccess stops.
                ReportManager.getInstance().getReportConnectTimeStatistics().startConnectVideoControlTime();
            }

            @Override
            public void onConnectScreenChannelSuccess() {
                // Stops the timer and logs a success node for the screen channel.
                ReportManager.getInstance().getReportConnectTimeStatistics().stopConnectVideoControlTime();
                ReportManager.getInstance().getReportKeyNodeLog().saveCommonKeyNodeLog("screen_channel", "success");
            }

            @Override
            public void invalidate() {
                // Invalidation runs on the main thread, whichever thread the sink calls from.
                ThreadPoolUtils.postOnMainThread(() -> surfaceView.invalidate());
            }
        });
        surfaceHolder = surfaceView.getHolder();

        final DisplayServiceCallback finalCallback = callback;
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            // Guards CastSink.init: set after init and cleared on surfaceDestroyed, so init runs
            // at most once between creating and destroying a surface.
            private boolean decoderStarted = false;

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // A new surface starts a clean session: the error code and valid-frame flag are
                // reset.
                errorCode = 0;
                EasyLog.info(TAG, "surfaceCreated: " + holder.getSurface());
                validCodeReceived = false;
                // Non-OP builds: if the sink reports re-decode, only the renderer is swapped and
                // decoding restarted; otherwise a fresh connection shows loading, fills the config
                // and starts the sink. OP builds go through restartDecoder.
                if (!CastContextProvider.getInstance().isOPVersion()) {
                    if (CastSink.getInstance().isReDecode()) {
                        CastSink.getInstance().getCastSinkConfig().setRenderer(holder.getSurface());
                        CastSink.getInstance().startDecoder();
                    } else {
                        showConnectLoadingView();

                        if (sourceIp != null && sourcePort > 0) {
                            final CastSinkConfig sinkConfig = CastSink.getInstance().getCastSinkConfig();
                            sinkConfig.setSupportDragAndDrop(true);
                            // Pads set device type 0 in the sink config.
                            if (CastUtils.isVivoPad()) {
                                sinkConfig.setDeviceType(0);
                            }
                            // surfaceHolder was taken from the same view before this callback was
                            // added, so its surface is the one passed in as holder.
                            sinkConfig.setSourceIp(sourceIp)
                                    .setSourcePort(sourcePort)
                                    .setRenderer(surfaceHolder.getSurface());
                            if (!decoderStarted) {
                                CastSink.getInstance().init(subView.getContext().getApplicationContext(), sinkConfig);
                                decoderStarted = true;
                            }
                            if (DisplayService.getInstance() != null) {
                                DisplayService.getInstance().setDecoding(false);
                            }
                            // The service is marked not decoding before start;
                            // onMediaCodecValidCode sets it back once a frame decodes.
                            CastSink.getInstance().start();
                            DropDialogManager.getInstance().initFileTransitInfo();
                            DisplayService.getInstance().sinkHelper.start(CastContextProvider.getInstance().getContext());
                        } else {
                            EasyLog.debug(TAG, "dd is null");
                            // Without a source address the surface hides itself and no session
                            // starts.
                            surfaceView.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    restartDecoder(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format,
                                       int width, int height) {
                EasyLog.debug(TAG, "surfaceChanged: width-height", width, "-", height, "-", DisplayService.getInstance().menuHeight);
                // The new surface size goes to the caller's onGlobalLayout; the log line reads
                // menuHeight and so needs a live service.
                finalCallback.onGlobalLayout(width, height);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                EasyLog.info(TAG, "surfaceDestroyed: " + holder.getSurface());
                // Stops only the video decoder; decoderStarted is reset so the next surfaceCreated
                // re-initialises the sink, and validCodeReceived so isValidCodeReceived is false
                // until a new frame decodes.
                CastSink.getInstance().stopVideoDecoder();
                decoderStarted = false;
                validCodeReceived = false;
            }
        });

        // Show the surface once the source address is known.
        if (sourceIp != null && sourcePort > 0) {
            surfaceView.setVisibility(View.VISIBLE);
        }
        return surfaceView;
    }

    /**
     * the dpd is not supported on the source or sink
     */
    public boolean isDpdNotSupported(int errorCode) {
        // True only on a DPD 2424 pad, with code 2019 from onMediaCodecException and a source
        // version lacking DPD 2424 support; for example code 0 on such a pad returns false.
        Context context = CastContextProvider.getInstance().getContext();
        if (context == null || CastUtils.isNotPadDPD2424(context)) {
            // the device is not dpd 2424
            return false;
        }
        if (errorCode == 2019) {
            if (!CastContextProvider.getInstance().isSourceVersionSupportDPD2424()) {
                // the device is dpd 2424, but the source not support dpd 2424
                return true;
            }
        }
        return false;
    }

    private void onCloseIconClicked(View view){
        onCloseTipsClicked();
    }

    /**
     * Static; called on the main thread from onBitmapCaptured and shows the copied frame in the
     * service's captureImageView.
     */
    private static void setCaptureBitmap(Bitmap bitmap) {
        DisplayService.getInstance().captureImageView.setImageBitmap(bitmap);
        DisplayService.getInstance().setCaptureImageVisibility(View.VISIBLE);
    }

    private void onBitmapCaptured(Bitmap bitmap, int copyResult) {
        // PixelCopy reports on the surface view's handler; success posts the image to the main
        // thread, failure ends the switch so later loading changes use the overlay path.
        if (copyResult == PixelCopy.SUCCESS) {
            EasyLog.info(TAG, "getBitmap: SUCCESS");
            ThreadPoolUtils.postOnMainThread(() -> setCaptureBitmap(bitmap));
        } else {
            EasyLog.info(TAG, "getBitmap: Error");
            switchingApp = false;
        }
    }

    /**
     * 打开全屏，处理APP全屏信令
     *
     * @param forceFull 是否全屏
     * @param nfcFull   是否nfc全屏
     */
    public void openFullScreen(Context context, com.vivo.castsdk.sdk.common.gson.Size size, boolean forceFull, Gson gson,
                               int orientation, TextView tipsView, boolean isMenuClickFull, boolean nfcFull, boolean recentView) {
        // Launches FullScreenActivity unless there is no context or recentView is set, and sets
        // immersion from the current insets; PadOS2 sources then go through handleClickFull and
        // others build the DisplayInfo here.
        EasyLog.debug(TAG, "----------openFullScreen--------");
        updateOcclusionEdge();
        this.nfcFull = nfcFull;
        if (context != null && !recentView) {
            FullScreenActivity.launch(context);
        }
        DisplayService.getInstance().setImmersionMode(isImmersionMode());
        if (CastContextProvider.getInstance().isAdaptPadOS2()) {
            handleClickFull(size, isMenuClickFull, nfcFull, gson);
        } else {
            DisplayService.getInstance().panelMenu.updateTitle();
            DisplayInfo displayInfo = DisplayInfoManager.getInstance().getDisplayInfo(size);
            displayInfo.setFullScreen(forceFull);
            // While task-connect full loading is active, the source is asked to show loading with
            // screen type 3; otherwise the screen type is recomputed.
            if (DisplayService.getInstance().taskConnectFullLoading) {
                displayInfo.setShowLoading(true);
                displayInfo.setDisplayScreenType(3);
            } else {
                DisplayInfoManager.getInstance().updateDisplayScreenType();
            }
            // NFC full screen overrides the info: app screen, full screen, menu height, type 3 and
            // the given size.
            if (nfcFull) {
                displayInfo.setAppScreen(true);
                displayInfo.setFullScreen(true);
                displayInfo.setMenuHeight(DisplayService.getInstance().menuHeight);
                displayInfo.setDisplayScreenType(3);
                displayInfo.setSize(size);
            }
            // Both link flags are the inverse of isMenuClickFull: a menu click sends false for
            // both, any other trigger true.
            boolean isLinkPullUp = !isMenuClickFull;
            displayInfo.setNoLinkPullUp(isLinkPullUp);
            displayInfo.setLinkPullUp(isLinkPullUp);
            // A background screen means the app is moved and reported as app screen; otherwise it
            // is reported as mirror screen.
            if (DisplayInfoManager.getInstance().isDisplayBackgroundScreen()) {
                displayInfo.setMoveApp(true);
                ReportManager.getInstance().setAppScreen(true);
            } else {
                displayInfo.setMoveApp(false);
                ReportManager.getInstance().setMirrorScreen(true);
            }
            // Rounded clipping stays only when not on a background screen, and the secrecy
            // background switches to the cornerless shape for full screen.
            surfaceView.setClipToOutline(!DisplayInfoManager.getInstance().isDisplayBackgroundScreen());
            if ((DisplayService.getInstance() != null) && (DisplayService.getInstance().secrecyLayout != null)) {
                DisplayService.getInstance().secrecyLayout.setBackgroundResource(R.drawable.secrecy_rl_shape_no_corner);
            }
            // Resets loading when the DisplayInfo asks for it, for example under task-connect full
            // loading above.
            if (displayInfo.isShowLoading() && !CastContextProvider.getInstance().isAdaptPadOS2()) {
                resetLoadingView();
            }
            // The new command protocol sends the info in binary with type 117; otherwise it is a
            // text event prefixed BACKGROUND_SCREEN: with the DisplayInfo serialised by Gson.
            if (CastContextProvider.getInstance().isNewMsgCmd()) {
                displayInfo.mType = 117;
                CastSink.getInstance().sendBinaryEventToSource(displayInfo);
            } else {
                CastSink.getInstance().sendEventToSource("BACKGROUND_SCREEN:" + gson.toJson(displayInfo));
            }
            DisplayService.getInstance().panelMenu.updateTitle();
            EasyLog.debug(TAG, "openFullScreen sendEventToSource BACKGROUND_SCREEN ", displayInfo);
        }
    }

    /**
     * Menu-click full screen clears both link flags and sends app or mirror full-screen info; NFC
     * full screen updates with mode 2 and sends by the new or old protocol. With neither flag
     * nothing is sent and only clipping, background and reporting change.
     */
    public void handleClickFull(com.vivo.castsdk.sdk.common.gson.Size size, boolean isClickFull, boolean nfcFull, Gson gson) {
        EasyLog.debug(TAG, "isClickFull - isNFCFull:", isClickFull, "-", nfcFull);
        if (isClickFull) {
            DisplayInfoManager.getInstance().getDisplayInfo().setNoLinkPullUp(false);
            DisplayInfoManager.getInstance().getDisplayInfo().setLinkPullUp(false);
            if (DisplayInfoManager.getInstance().getDisplayInfo().isAppScreen()) {
                //app screen
                DisplayInfoManager.getInstance().updateToAppScreenFull(0, DisplayService.getInstance().menuHeight, size);
                CastSink.getInstance().sendBinaryEventToSource(DisplayInfoManager.getInstance().getSinkToSourceDisplayInfo());
            } else {
                //mirror screen
                DisplayInfoManager.getInstance().updateToMirrorScreenFull(0, DisplayService.getInstance().menuHeight);
                DisplayInfo displayInfo = DisplayInfoManager.getInstance().getDisplayInfo();
                // Mirror full screen always uses binary type 117, whatever isNewMsgCmd returns.
                displayInfo.mType = 117;
                CastSink.getInstance().sendBinaryEventToSource(displayInfo);
            }
        } else if (nfcFull) {
            //Expand and send signaling：nfcFull
            DisplayInfoManager.getInstance().updateToAppScreenFull(2, DisplayService.getInstance().menuHeight, size);
            EasyLog.info(TAG, "openFullScreenPadOS2 isNFCFull");
            DisplayInfo displayInfo = DisplayInfoManager.getInstance().getDisplayInfo();
            if (CastContextProvider.getInstance().isNewMsgCmd()) {
                displayInfo.mType = 117;
                CastSink.getInstance().sendBinaryEventToSource(displayInfo);
            } else {
                CastSink.getInstance().sendEventToSource("BACKGROUND_SCREEN:" + gson.toJson(displayInfo));
            }
            DisplayService.getInstance().panelMenu.updateTitle();
        }
        surfaceView.setClipToOutline(!DisplayInfoManager.getInstance().isDisplayBackgroundScreen());
        DisplayService.getInstance().secrecyLayout.setBackgroundResource(R.drawable.secrecy_rl_shape_no_corner);
        if (DisplayInfoManager.getInstance().getDisplayInfo().isAppScreen()) {
            EasyLog.debug(TAG, "isClickFull - isNFCFull:", isClickFull, "-", nfcFull);
            ReportManager.getInstance().setAppScreen(true);
            // Loading is reset only for click or NFC full screen in app mode, where the source
            // moves the app to the new size.
            if (isClickFull || nfcFull) {
                resetLoadingView();
            }
        } else {
            ReportManager.getInstance().setMirrorScreen(true);
        }
    }

    /**
     * 退出全屏，处理APP全屏信令
     */
    public void releaseDisplayInfo(Context context, com.vivo.castsdk.sdk.common.gson.Size size, boolean forceFull, Gson gson, int orientation, boolean isMenuClickFull) {
        // Cleared first so later customActionInsets outside full app screen turn immersion off.
        this.nfcFull = false;
        updateOcclusionEdge();
        // The activity is closed only when the request came from the menu.
        if (isMenuClickFull) {
            FullScreenActivity.close();
        }
        if (CastContextProvider.getInstance().isAdaptPadOS2()) {
            // sourceInsets goes back to -1 so isImmersionMode reports false until the source sends
            // fresh insets, then applyDisplayInfo reverts the windowed layout.
            sourceInsets = -1;
            applyDisplayInfo();
        } else {
            ReportManager.getInstance().setMirrorScreen(true);
            DisplayInfo displayInfo = DisplayInfoManager.getInstance().getDisplayInfo(size);
            displayInfo.setAppScreen(false);//借助DisplayInfo结构告知镜像投屏
            // App screen type 1 goes with the mirror flag set above in the message to the source.
            displayInfo.setAppScreenType(1);
            if (DisplayInfoManager.getInstance().isDisplayBackgroundScreen()) {
                displayInfo.setMoveApp(true);
            } else {
                displayInfo.setMoveApp(false);
            }
            surfaceView.setClipToOutline(true);
            if ((DisplayService.getInstance() != null) && (DisplayService.getInstance().secrecyLayout != null)) {
                DisplayService.getInstance().secrecyLayout.setBackgroundResource(R.drawable.secrecy_rl_shape);
            }
            displayInfo.resetValue();
            // Checked after resetValue, so only what resetValue leaves in the DisplayInfo decides
            // whether loading is reset.
            if (displayInfo.isShowLoading() && !CastContextProvider.getInstance().isAdaptPadOS2()) {
                resetLoadingView();
            }
            if (CastContextProvider.getInstance().isNewMsgCmd()) {
                displayInfo.mType = 117;
                CastSink.getInstance().sendBinaryEventToSource(displayInfo);
            } else {
                CastSink.getInstance().sendEventToSource("BACKGROUND_SCREEN:" + gson.toJson(displayInfo));
            }
            DisplayService.getInstance().panelMenu.updateTitle();
            EasyLog.debug(TAG, "releaseDisplayInfo sendEventToSource BACKGROUND_SCREEN\uff1a", displayInfo);
        }
    }

    /**
     * Must be called before the surface is created; a null IP or a port of 0 or below leaves the
     * sink unstarted.
     */
    public void setSourceAddress(String ip, int port) {
        sourceIp = ip;
        sourcePort = port;
    }

    /**
     * Null checks let this run before or after the views are bound; each view gets a day or night
     * resource chosen through the resolver. The failure title is black by day in the DPD case and
     * B2B2B2 otherwise, white at night in both, and reading those colours needs a live
     * DisplayService.
     */
    public void applyNightMode(ContentResolver resolver) {
        if (connectTopImageLayout != null) {
            VivoNightModeUtils.setNightMode(connectTopImageLayout, 1);
            VivoNightModeUtils.setBackgroundResource(resolver, connectTopImageLayout, R.drawable.ll_connect_iv_background,
                    R.drawable.ll_connect_iv_background_dark);
        }
        if (bottomTipsLayout != null) {
            VivoNightModeUtils.setNightMode(bottomTipsLayout, 1);
            VivoNightModeUtils.setBackgroundResource(resolver, bottomTipsLayout,
                    R.drawable.ll_connect_progress_bar_background, R.drawable.ll_connect_progress_bar_background_dark);
        }
        if (connectTopImage != null) {
            VivoNightModeUtils.setImageResource(resolver, connectTopImage,
                    R.drawable.ic_connect_sample_image, R.drawable.ic_connect_sample_image_dark);
        }
        if (connectionFailedTips != null) {
            if (isDpdNotSupported(errorCode)) {
                VivoNightModeUtils.setTextColor(resolver, connectionFailedTips,
                        DisplayService.getInstance().getResources().getColor(R.color.black),
                        DisplayService.getInstance().getResources().getColor(R.color.white));
            } else {
                VivoNightModeUtils.setTextColor(resolver, connectionFailedTips,
                        DisplayService.getInstance().getResources().getColor(R.color.color_B2B2B2),
                        DisplayService.getInstance().getResources().getColor(R.color.white));
            }
        }
        if (connectFailedText != null) {
            VivoNightModeUtils.setTextColor(resolver, connectFailedText,
                    DisplayService.getInstance().getResources().getColor(R.color.color_B2B2B2),
                    DisplayService.getInstance().getResources().getColor(R.color.white));
        }
        if (openVersionPathText != null) {
            VivoNightModeUtils.setTextColor(resolver, openVersionPathText,
                    DisplayService.getInstance().getResources().getColor(R.color.color_B2B2B2),
                    DisplayService.getInstance().getResources().getColor(R.color.white));
        }
        if (maskedView != null) {
            VivoNightModeUtils.setBackgroundResource(resolver, maskedView,
                    R.drawable.ll_progress_bar_background, R.drawable.ll_progress_bar_background_dark);
        }
    }

    /**
     * ProgressBar 设置为vigour样式
     */
    public static void enableVigourStyle(ProgressBar progressBar) {
        // Calls setVigourStyle(true) by reflection, looking only at methods declared on the bar's
        // own runtime class; any failure, such as no such method, is logged and ignored.
        try {
            Method method = progressBar.getClass().getDeclaredMethod("setVigourStyle", boolean.class);
            method.setAccessible(true);
            method.invoke(progressBar, true);
        } catch (Exception e) {
            EasyLog.debug(TAG, "  setVigourStyle is error:" + e.getMessage());
        }
    }

    /**
     * Points the renderer at the new surface every time, restarts decoding only when the sink
     * reports re-decode, and starts sinkHelper in both cases.
     */
    private void restartDecoder(SurfaceHolder holder) {
        CastSink.getInstance().getCastSinkConfig().setRenderer(holder.getSurface());
        if (CastSink.getInstance().isReDecode()) {
            CastSink.getInstance().startDecoder();
        }
        DisplayService.getInstance().sinkHelper.start(CastContextProvider.getInstance().getContext());
    }
}
