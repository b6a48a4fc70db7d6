/*
 * Runs one shared instance that decides whether the minimized floating ball may appear, places and
 * shows it, and handles taps on it. Two settings drive that choice: a secure floating-view flag
 * held in settingFloatingState and a global share-capability value held in shareCapability. init
 * loads both and registers content observers that refresh them later. init must run first, because
 * it stores the handler and creates the position manager and view model that most methods use
 * without a null check. On a settings change, refreshSettingFloatingState compares
 * shouldShowFloatingBall with whether the link service is bound, and calls
 * updateSettingFloatingState only when they disagree.
 */
package com.vivo.castmodule;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.torviria.widget.dialog.h_2;
import com.torviria.widget.dialog.i_2;
import com.vivo.castmodule.common.ReportManager;
import com.vivo.castmodule.common.utils.CastUtils;
import com.vivo.castmodule.interfaces.impl.CastSinkManagerImpl;
import com.vivo.castmodule.sink.DisplayService;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.DisplayInfoManager;
import com.vivo.castsdk.sdk.common.gson.DisplayInfo;
import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.easy.logger.EasyLog;

public class FloatingBallManager {
    private static final String TAG = "DisplayServiceFloatingBall";

    /**
     * Created in init; hideMinimizeWindow checks it for null, but the visibility, icon, bitmap and
     * refresh methods use it directly.
     */
    private MinimizeViewModel minimizeWindowController;
    private FloatingViewObserver settingsObserver;
    private ShareCapabilityObserver shareCapabilityObserver;
    /**
     * Built in init from the big-window point; while it is null, isFloatingBallVisible answers
     * true.
     */
    private MinimizeWindowPositionManager floatingBallView;
    private Handler handler = null;

    /**
     * Only an empty, null or "0" value counts as disabled; any other value, for example "2",
     * enables sharing in isShareCapabilityState.
     */
    public String shareCapability = "0";
    /**
     * Only "1" counts as on; setSettingFloatingState stores "0" in place of a null or empty
     * setting.
     */
    public String settingFloatingState = "0";
    /**
     * Starts at -1; onFloatingBallClick sends a launch request only for ids above zero, so 0 and
     * -1 both mean no target window.
     */
    private int windowId = -1;
    private boolean playMusic = false;
    
    public static FloatingBallManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Runs on a background thread 500 ms after the link is re-created in
     * updateSettingFloatingState, and reports code 4 to the link service in the min/max window
     * state, 2 otherwise.
     */
    private static void updateDisplayLink() {
        if (DisplayService.getInstance().isMinMaxWindow) {
            DisplayServiceLink.notifyILinkService(DisplayService.getInstance().displayServiceLink, 4, CastContextProvider.getInstance().getContext());
        } else {
            DisplayServiceLink.notifyILinkService(DisplayService.getInstance().displayServiceLink, 2, CastContextProvider.getInstance().getContext());
        }
    }

    public MinimizeWindowPositionManager getFloatingBallView() {
        return floatingBallView;
    }

    public void loadShareCapability() {
        String capability = Settings.Global.getString(CastContextProvider.getInstance().getContext().getContentResolver(),
                "vivo_comm_share_capability");
        setShareCapability(capability);
    }

    /**
     * Returns the position manager's isLeftSide answer, and true before init has created it.
     */
    public boolean isFloatingBallVisible() {
        if (floatingBallView != null) {
            return floatingBallView.isLeftSide();
        }
        return true;
    }

    /**
     * All three checks must pass, tested in order: not in the min/max window state, the music app
     * screen is shown, and playMusic is set.
     */
    public boolean isFloatingBallPlayMusic() {

        if (DisplayService.getInstance().isMinMaxWindow) {
            EasyLog.debug(TAG, "isFloatingBallPlayMusic isMinMaxWindow is true.");
            return false;
        }


        if (!DisplayInfoManager.getInstance().isMusicAppScreen()) {
            EasyLog.debug(TAG, "isFloatingBallPlayMusic isMusicAppScreen is false.");
            return false;
        }

        if (!playMusic) {
            EasyLog.debug(TAG, "isFloatingBallPlayMusic mIsPlayMusic is false.");
            return false;
        }
        return true;
    }

    public boolean isSettingFloatingState() {
        if (TextUtils.isEmpty(settingFloatingState)) {
            return false;
        }
        return settingFloatingState.equals("1");
    }

    /**
     * Example: null, "" and "0" give false; "1" or "2" give true.
     */
    public boolean isShareCapabilityState() {
        if (TextUtils.isEmpty(shareCapability)) {
            return false;
        }
        return !shareCapability.equals("0");
    }

    /**
     * Checks in order: the isNotPadDPD2106 test, then share capability, then the setting flag. On
     * a device failing the first test, with shareCapability "0" and the setting "1", the result is
     * true.
     */
    public boolean shouldShowFloatingBall() {
        if (CastUtils.isNotPadDPD2106(CastContextProvider.getInstance().getContext())) {
            return true;
        }
        if (isShareCapabilityState()) {
            return true;
        }
        return isSettingFloatingState();
    }

    public void hideMinimizeWindow() {
        if (minimizeWindowController == null) {
            return;
        }
        minimizeWindowController.hideMinimizeWindow();
    }

    /**
     * Removing a pending message 122 first means repeated calls restart a single 5 s countdown
     * instead of queuing several.
     */
    public void scheduleMinimizeWindow() {
        if (handler == null) {
            EasyLog.debug(TAG, "minimizeWindowForIdle mHandler is null.");
            return;
        }
        handler.removeMessages(122);
        // 5秒后最小化
        handler.sendEmptyMessageDelayed(122, 5000L);
    }

    /**
     * When the isNotPadDPD2106 test holds, no observer is registered and shareCapability keeps its
     * current value. Otherwise both keys are watched with descendants included. The capability is
     * then read once, because observers fire only on later changes.
     */
    public void registerObservers() {
        if (CastUtils.isNotPadDPD2106(CastContextProvider.getInstance().getContext())) {
            EasyLog.debug(TAG, "isNotPadDPD2106");
            return;
        }
        settingsObserver = new FloatingViewObserver();
        CastContextProvider.getInstance().getContext().getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor("pad_show_floating_view"),
                true, settingsObserver);
        shareCapabilityObserver = new ShareCapabilityObserver();
        CastContextProvider.getInstance().getContext().getContentResolver().registerContentObserver(
                Settings.Global.getUriFor("vivo_comm_share_capability"),
                true, shareCapabilityObserver);
        loadShareCapability();
    }

    /**
     * Drops a pending 122 message, so an idle minimize scheduled by scheduleMinimizeWindow does
     * not happen.
     */
    public void cancelMinimizeWindow() {
        if (handler == null) {
            EasyLog.debug(TAG, "minimizeWindowForIdle mHandler is null.");
            return;
        }
        handler.removeMessages(122);
    }

    public void updateFloatingBall() {
        minimizeWindowController.clearIcons();
    }

    /**
     * Ignored in the min/max window state. Otherwise the ball is hidden, and a positive windowId
     * is sent to the link as a decimal string. Message 118 then goes to the DisplayService
     * handler, and the tap is reported.
     */
    public void onFloatingBallClick() {
        if (DisplayService.getInstance() == null || DisplayService.getInstance().isMinMaxWindow) {
            return;
        }

        setMinimizeWindowVisibility(View.GONE);

        if (windowId > 0) {
            DisplayServiceLink link = DisplayService.getInstance().displayServiceLink;
            if (link != null) {
                link.sendLaunchRequest("" + windowId);
            } else {
                EasyLog.debug(TAG, "DisplayServiceLink is null");
            }
        }

        DisplayService.getInstance().getHandler().sendEmptyMessage(118);

        //悬浮球点击上报
        ReportManager.getInstance().putExposureWindow(DisplayInfoManager.getInstance().getDisplayInfo(),
                "4");
        // 2 for half screen, 1 otherwise; reportFloatingBallShow uses the same mapping.
        int floatScreenType = DisplayService.getInstance().isHalfScreen ? 2 : 1;
        ReportManager.getInstance().putFloatingBallClick(floatScreenType);
        //悬浮球上行消息上报
        ReportManager.getInstance().putFloatingBallMessage(2, true, "com.vivo.upnpserver", 4, false, 0, 0);
    }

    /**
     * Each observer is unregistered only if it was created, so this may follow a registerObservers
     * call that returned early. The fields are not reset afterwards.
     */
    public void unregisterObservers() {
        if (settingsObserver != null) {
            CastContextProvider.getInstance().getContext().getContentResolver().unregisterContentObserver(settingsObserver);
        }
        if (shareCapabilityObserver != null) {
            CastContextProvider.getInstance().getContext().getContentResolver().unregisterContentObserver(shareCapabilityObserver);
        }
    }

    /**
     * Passes the view model's current minimize state to the position manager first. The
     * small-window refresh follows 300 ms later on the main thread.
     */
    public void updateFloatingBallLayout() {
        int minimizeState = minimizeWindowController.getMinimizeState();
        floatingBallView.onConfigurationChanged(minimizeState);

        // 延迟300毫秒刷新小窗
        ThreadPoolUtils.postOnMainThread(() -> refreshMinimizeWindow(), 300L);
    }

    private void setShareCapability(String capability) {
        this.shareCapability = capability;
    }

    /**
     * After storing the flag, visibility is recomputed from all of isFloatingBallPlayMusic.
     * Setting true in the min/max window state therefore still hides the window.
     */
    public void setPlayMusic(boolean playMusic) {
        this.playMusic = playMusic;
        int visibility = isFloatingBallPlayMusic() ? View.VISIBLE : View.GONE;
        setMinimizeWindowVisibility(visibility);
    }

    public void setMinimizeWindowVisibility(int visibility) {
        minimizeWindowController.setVisibility(visibility);
    }

    /**
     * The dialog appears only when the isNotPadDPD2106 test fails, the floating setting is off,
     * share capability is on and no checked box has been stored. Each other case logs and returns.
     */
    public void showScreenConflictDialog() {
        if (CastUtils.isNotPadDPD2106(CastContextProvider.getInstance().getContext())) {
            EasyLog.debug(TAG, "isNotPadDPD2106");
            return;
        }
        if (isSettingFloatingState()) {
            EasyLog.debug(TAG, "isSettingFloatingState true");
            return;
        }

        if (!isShareCapabilityState()) {
            EasyLog.debug(TAG, "isShareCapabilityState false");
            return;
        }

        if (CastSinkManagerImpl.getInstance().getCastSettings().getShareCapabilityCheckBoxState()) {
            EasyLog.debug(TAG, "getShareCapabilityCheckBoxState true");
            return;
        }
        //冲突弹窗
        i_2 dialogBuilder = new i_2
                (CastContextProvider.getInstance().getContext(), -2)
                .H(R.string.cast_module_dialog_cast_screen_conflict_title)
                .w0(R.string.cast_module_dialog_cast_screen_conflict_content)
                .s0(R.string.cast_module_dialog_cast_screen_conflict_checkbox);
        CheckBox checkBox = (CheckBox) dialogBuilder.l();
        // The OK button stores the checkbox state through saveConflictCheckBoxState.
        dialogBuilder.D(R.string.dialog_tv_ok, (dialog, which) -> saveConflictCheckBoxState(checkBox, dialog, which));
        h_2 dialog = dialogBuilder.c();
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Showing the ball releases the display service link. Hiding it re-creates the link, reports
     * its state after 500 ms and shows the link service. The link step runs before the min/max
     * check, so it happens even when the ball itself is left alone.
     */
    public void updateSettingFloatingState(boolean isShow) {
        EasyLog.debug(TAG, "updateSettingFloatingState");

        if (isShow) {
            ReportManager.getInstance().putBindingFloatingBallService(2, true);
            EasyLog.debug(TAG, "deInitServiceLink");
            DisplayServiceLink.release(DisplayService.getInstance().displayServiceLink);
        } else {
            EasyLog.debug(TAG, "initDisplayServiceLink");
            DisplayService.getInstance().initDisplayServiceLink();
            ThreadPoolUtils.postOnBackgroundThread(() -> updateDisplayLink(), 500L);
            DisplayService.getInstance().showLinkService();
        }

        if (DisplayService.getInstance().isMinMaxWindow) {
            EasyLog.debug(TAG, "updateSettingFloatingState isMinMaxWindow true");
            return;
        }

        if (isShow) {
            // Centres the ball on the big window. Example: point (100, 200), windowWidth 800 and
            // windowHeight 600 give showMinimizeWindow(500, 500).
            int y = DisplayService.getInstance().bigWindowPoint.y + DisplayService.getInstance().windowHeight / 2;
            showMinimizeWindow(DisplayService.getInstance().bigWindowPoint.x + DisplayService.getInstance().windowWidth / 2, y);
            EasyLog.debug(TAG, " 显示悬浮球");
        } else {
            EasyLog.debug(TAG, "移出悬浮球");
            updateFloatingBall();
        }

    }

    /**
     * Order matters here. settingFloatingState must be read before shouldShowFloatingBall, and the
     * view model must exist before updateFloatingBall clears its icons.
     */
    public void init(Point mBigWindowPoint, Handler handler) {
        this.handler = handler;
        setSettingFloatingState(Settings.Secure.getString(CastContextProvider.getInstance().getContext().getContentResolver(), "pad_show_floating_view"));
        floatingBallView = new MinimizeWindowPositionManager(CastContextProvider.getInstance().getContext(), mBigWindowPoint);
        minimizeWindowController = new MinimizeViewModel(CastContextProvider.getInstance().getContext());
        registerObservers();
        updateFloatingBall();

        if (shouldShowFloatingBall()) {
            ReportManager.getInstance().putBindingFloatingBallService(2, true);
        }
    }

    /**
     * The JVM creates INSTANCE once, on the first getInstance call that touches this holder class.
     */
    private abstract static class InstanceHolder {
        private static final FloatingBallManager INSTANCE = new FloatingBallManager();
    }

    /**
     * new Handler() binds to the looper of the thread that builds the observer, so onChange runs
     * on that thread.
     */
    private class FloatingViewObserver extends ContentObserver {
        public FloatingViewObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Skips the update if the shared context is gone.
            if (CastContextProvider.getInstance().getContext() == null) {
                return;
            }
            FloatingBallManager.this.setSettingFloatingState(Settings.Secure.getString(CastContextProvider.getInstance().getContext().getContentResolver(), "pad_show_floating_view"));
            FloatingBallManager.this.refreshSettingFloatingState();
        }
    }

    /**
     * Reacts only when the new value is non-null and not "0". A change back to "0", or a removed
     * key, leaves shareCapability unchanged. While the link is bound, switching to the ball also
     * goes through updateSettingFloatingState(true).
     */
    private class ShareCapabilityObserver extends ContentObserver {
        public ShareCapabilityObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            String vivoCommShareCapability = Settings.Global.getString(CastContextProvider.getInstance().getContext()
                    .getContentResolver(), "vivo_comm_share_capability");
            EasyLog.info(TAG, "vivoCommShareCapability:", vivoCommShareCapability);
            if (vivoCommShareCapability != null && !vivoCommShareCapability.equals("0")) {
                FloatingBallManager.this.setShareCapability(vivoCommShareCapability);
                FloatingBallManager.this.showScreenConflictDialog();
                if (DisplayService.getInstance().displayServiceLink != null && DisplayService.getInstance().displayServiceLink.isLinkServiceBound()) {
                    FloatingBallManager.this.updateSettingFloatingState(true);
                }
            }
        }
    }

    /**
     * A bound link means the ball is hidden. Example: on a device failing the isNotPadDPD2106
     * test, the setting turns to "1" while the link is bound. shouldShowFloatingBall is then true,
     * so updateSettingFloatingState(true) releases the link and shows the ball. If the link were
     * already unbound, nothing would change.
     */
    private void refreshSettingFloatingState() {
        boolean isShow;
        String capability = Settings.Global.getString(CastContextProvider.getInstance().getContext().getContentResolver(), "vivo_comm_share_capability");
        setShareCapability(capability);
        EasyLog.info(TAG, "vivoCommShareCapability:", capability);

        if (shouldShowFloatingBall()) {
            showScreenConflictDialog();
            //状态相同不处理,
            if (!DisplayService.getInstance().displayServiceLink.isLinkServiceBound()) {
                return;
            }
            isShow = true;
        } else {
            //状态相同不处理
            if (DisplayService.getInstance().displayServiceLink.isLinkServiceBound()) {
                return;
            }
            isShow = false;
        }
        updateSettingFloatingState(isShow);
    }


    private void refreshMinimizeWindow() {
        minimizeWindowController.refreshMinimizeWindow();
    }


    /**
     * Only a checked box is stored. An unchecked box leaves any earlier stored state as it was.
     */
    private static void saveConflictCheckBoxState(CheckBox checkBox, DialogInterface dialog, int which) {
        boolean isCheckBox = checkBox.isChecked();
        if (isCheckBox) {
            CastSinkManagerImpl.getInstance().getCastSettings().setShareCapabilityCheckBoxState(true);
        }
        EasyLog.info(TAG, "isCheckBox:", isCheckBox);
    }

    /**
     * Passes pid 0 and leaves windowId unchanged.
     */
    public void updateMinimizeWindowBytes(byte[] bytes) {
        minimizeWindowController.updateBitmap(bytes, 0);
    }

    /**
     * Records windowId so that a later tap on the ball can launch that window.
     */
    public void updateMinimizeWindowBytesWithId(byte[] bytes, int appPid, int windowId) {
        this.windowId = windowId;
        minimizeWindowController.updateBitmap(bytes, appPid);
    }

    public void setWindowId(int windowId) {
        this.windowId = windowId;
    }

    /**
     * Logs the stored value, "0" for a missing setting, as the "float_state" key node.
     */
    public void setSettingFloatingState(String state) {
        EasyLog.info(TAG, "mSettingFloatingState:", state);
        if (TextUtils.isEmpty(state)) {
            ReportManager.getInstance().getReportKeyNodeLog().saveCommonKeyNodeLog("float_state", "0");
            this.settingFloatingState = "0";
        } else {
            ReportManager.getInstance().getReportKeyNodeLog().saveCommonKeyNodeLog("float_state", state);
            this.settingFloatingState = state;
        }
    }

    /**
     * Positions the ball and hands it to the view model in a bundle with the position, a zero
     * bound and direct set. It then starts the idle-minimize timer and reports the show. The x
     * coordinate starts at -64, on the left.
     */
    public void showMinimizeWindow(int startX, int centerY) {

        if (!shouldShowFloatingBall()) {
            EasyLog.debug(TAG, "showMinimizeWindow PadOs20 is false and SettingFloatingState is false.");
            return;
        }
        //悬浮球上行消息上报
        ReportManager.getInstance().putFloatingBallMessage(2, true, "com.vivo.upnpserver", 2, false, 0, 0);
        Bundle bundle = new Bundle();
        //悬浮球默认值
        int defaultFloatingBallX = -64;
        // Example: centerY 500 and a 40-pixel status bar give y = 500 + 40 - 70 = 470.
        int[] position = {defaultFloatingBallX, centerY + (CastUtils.getStatusBarHeight(CastContextProvider.getInstance().getContext()) - 70)};
        // 靠右显示
        if (startX > DisplayService.getInstance().screenWidth / 2 || DisplayService.getInstance().isHalfScreen) {
            // Right side: with screenWidth 2560, screenHeight 1600 and landscape, startX 1500 is
            // past 1280. x then becomes the longer side minus 141, which is 2419; in portrait the
            // shorter side is used.
            int screenHeight = Math.min(DisplayService.getInstance().screenWidth, DisplayService.getInstance().screenHeight);
            //如果是横屏
            if (DisplayService.getInstance().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                screenHeight = Math.max(DisplayService.getInstance().screenWidth, DisplayService.getInstance().screenHeight);
            }
            int defaultFloatingBallXRightSide = screenHeight - 141;
            position[0] = defaultFloatingBallXRightSide;
        }
        // In half screen, y is replaced by half the window height minus 64. It uses minus 55
        // instead when the isNotPadDPD2106 test fails, orientation is landscape and
        // WindowFeatureUtil reports not landscape.
        if (DisplayService.getInstance().isHalfScreen) {
            if (!CastUtils.isNotPadDPD2106(CastContextProvider.getInstance().getContext()) && DisplayService.getInstance().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (WindowFeatureUtil.getInstance().isLandscape()) {
                    position[1] = DisplayService.getInstance().windowHeight / 2 - 64;
                } else {
                    position[1] = DisplayService.getInstance().windowHeight / 2 - 55;
                }
            } else {
                position[1] = DisplayService.getInstance().windowHeight / 2 - 64;
            }
        }
        int[] bound = new int[]{0, 0, 0, 0};
        bundle.putIntArray("position", position);
        bundle.putIntArray("bound", bound);
        bundle.putBoolean("direct", true);

        minimizeWindowController.dispatchBundle(bundle);
        scheduleMinimizeWindow();
        reportFloatingBallShow();
    }

    /**
     * The content type starts as 2 for half screen or 1 otherwise, and becomes 3 for an app screen
     * of type 3. The window type is 1 for an app screen and 0 otherwise.
     */
    private void reportFloatingBallShow() {

        int windowContentType = DisplayService.getInstance().isHalfScreen ? 2 : 1;

        DisplayInfo info = DisplayInfoManager.getInstance().getDisplayInfo();
        int windowType = 1;
        if (info.isAppScreen()) {
            if (info.getAppScreenType() == 3) {
                windowContentType = 3;
            }
        } else {
            windowType = 0;
        }
        ReportManager.getInstance().putFloatingBallShow(windowContentType, windowType);
    }

}
