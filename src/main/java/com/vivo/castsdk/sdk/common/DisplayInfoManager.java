/*
 * Keeps one shared DisplayInfo that describes the cast screen's current mode: screen type,
 * app-screen type, main and virtual-display package names, the move-app flag and direction, the
 * full-screen flag, menu height and size. The constructor and release() rebuild it from the real
 * screen size. Pads build the sink variant; other devices build the source variant, where the
 * mirror package reported by ScreenCaptureManager chooses between app screen and floating or full
 * mirroring. Update methods rewrite fields of that same object in place, and the toSink methods
 * stamp mType 1015 before passing it to SinkChannels. Query methods derive the current mode from
 * its flags and screen type.
 */
package com.vivo.castsdk.sdk.common;

import android.text.TextUtils;

import com.vivo.castmodule.ScreenCaptureManager;
import com.vivo.castmodule.SinkChannels;
import com.vivo.castmodule.SinkResolutionUtils;
import com.vivo.castsdk.common.utils.AppSwitchUtils;
import com.vivo.castsdk.common.utils.PcMirroringUtil;
import com.vivo.castsdk.sdk.common.gson.DisplayInfo;
import com.vivo.castsdk.sdk.common.gson.Size;
import com.vivo.castsdk.sdk.common.utils.FtDeviceInfo;
import com.vivo.castsdk.sdk.common.utils.GetSystemPropertiesUtils;
import com.vivo.castsdk.sdk.source.CastSource;
import com.vivo.easy.logger.EasyLog;

public class DisplayInfoManager {
    private static final String TAG = "DisplayInfoManager";
    /**
     * 屏幕信息
     */
    private DisplayInfo mDisplayInfo;
    /**
     * 任务是否开始标志
     */
    private boolean mTaskStartFlag = false;
    /**
     * 任务包名
     */
    private String mTaskPackageName = "";

    /**
     * 构造函数
     */
    public DisplayInfoManager() {
        if (mDisplayInfo != null) {
            return;
        }
        // Pads get only a size-based DisplayInfo, while other devices also derive the screen type
        // and package names from the current mirror state.
        if (FtDeviceInfo.isPad()) {
            initSinkDisplayInfo();
        } else {
            initSourceDisplayInfo();
        }
    }

    /**
     * 获取DisplayInfoManager单例
     *
     * @return DisplayInfoManager
     */
    public static DisplayInfoManager getInstance() {
        // The holder class is loaded on the first call, so the constructor and its screen-size
        // query run then, using the context CastContextProvider holds at that moment.
        return DisplayInfoManagerHolder.INSTANCE;
    }

    /**
     * 利用静态内部类(无锁)来实现DisplayInfoManager的单例模式
     */
    private static final class DisplayInfoManagerHolder {
        /**
         * Class initialization by the JVM runs this once, even under concurrent first calls,
         * without explicit locking.
         */
        private static final DisplayInfoManager INSTANCE =
                new DisplayInfoManager();
    }

    /**
     * Replaces the whole object with one built from the real screen size, so every flag and
     * package name set by earlier updates is dropped.
     */
    private void initSinkDisplayInfo() {
        EasyLog.debug(TAG, "initSinkDisplayInfo");
        Size size = GetSystemPropertiesUtils.getScreenRealSize(
                CastContextProvider.getInstance().getContext());
        mDisplayInfo = new DisplayInfo(size);
        mDisplayInfo.setSize(size);
    }

    /**
     * Same replacement as the sink path, after which updateSourceDisplayInfo fills in the mode
     * from whatever the capture manager is mirroring now.
     */
    private void initSourceDisplayInfo() {
        EasyLog.debug(TAG, "initSourceDisplayInfo");
        Size size = GetSystemPropertiesUtils.getScreenRealSize(
                CastContextProvider.getInstance().getContext());
        mDisplayInfo = new DisplayInfo(size);
        updateSourceDisplayInfo();
    }

    /**
     * True when the app-screen flag is set, or when an app is being moved and the screen type is
     * BACKGROUND_SCREEN or WINDOW_APP_SCREEN; for example, moveApp true with type FULL_SCREEN
     * gives false.
     */
    private boolean isAppScreen() {
        if (mDisplayInfo.isAppScreen()) {
            return true;
        } else if (mDisplayInfo.isMoveApp() &&
                mDisplayInfo.getDisplayScreenType() == DisplayScreenType.BACKGROUND_SCREEN) {
            return true;
        } else if (mDisplayInfo.isMoveApp() &&
                mDisplayInfo.getDisplayScreenType() == DisplayScreenType.WINDOW_APP_SCREEN) {
            return true;
        }
        return false;
    }

    /**
     * The whitelist result and the full-screen flag pick one of four types: a whitelisted app
     * gives BACKGROUND_SCREEN when full and WINDOW_APP_SCREEN otherwise, with loading shown; any
     * other app gives FULL_SCREEN or FLOATING_SCREEN, with loading hidden.
     */
    private void setDisplayScreenType(String packageName) {
        EasyLog.debug(TAG, "setDisplayScreenType");
        boolean isOpenBackgroundScreenApp =
                SystemConfigAppWhiteManage.isOpenBackgroundScreenApp(packageName);
        if (isOpenBackgroundScreenApp) {
            mDisplayInfo.setShowLoading(true);
            if (mDisplayInfo.isFullScreen()) {
                mDisplayInfo.setDisplayScreenType(DisplayScreenType.BACKGROUND_SCREEN);
            } else {
                mDisplayInfo.setDisplayScreenType(DisplayScreenType.WINDOW_APP_SCREEN);
            }
        } else {
            mDisplayInfo.setShowLoading(false);
            if (mDisplayInfo.isFullScreen()) {
                mDisplayInfo.setDisplayScreenType(DisplayScreenType.FULL_SCREEN);
            } else {
                mDisplayInfo.setDisplayScreenType(DisplayScreenType.FLOATING_SCREEN);
            }
        }
    }

    /**
     * A non-empty mirror package means capture targets that app: it becomes the virtual package,
     * the main package is cleared, the app flag is set and the app-screen type comes from the
     * whitelist; a null or empty name falls back to mirroring the foreground app.
     */
    private void updateSourceDisplayInfo() {
        EasyLog.debug(TAG, "updateSourceDisplayInfo");
        String virtualDisplayPackageName =
                ScreenCaptureManager.getInstance().getMirrorPackageName();
        EasyLog.debugAll(TAG, "updateSourceDisplayInfo virtualDisplayPackageName:",
                virtualDisplayPackageName);
        if (!TextUtils.isEmpty(virtualDisplayPackageName)) {
            mDisplayInfo.setVirtualDisplayPackageName(virtualDisplayPackageName);
            mDisplayInfo.setPackageName("");
            setDisplayScreenType(virtualDisplayPackageName);
            mDisplayInfo.setAppScreen(true);
            mDisplayInfo.setAppScreenType(SystemConfigAppWhiteManage.getInstance()
                    .getSupportAppScreen(virtualDisplayPackageName));
        } else {
            updateToFloatingScreen();
        }
    }

    /**
     * Moves back to plain mirroring of the foreground app and keeps only the full-screen flag to
     * choose FULL or FLOATING; the move flag and direction are left as they were.
     */
    private void updateToFloatingScreen() {
        String packageName = PcMirroringUtil.getForegroundPackageName(
                CastContextProvider.getInstance().getContext());
        EasyLog.debugAll(TAG, "updateToFloatingScreen packageName:", packageName);
        if (mDisplayInfo.isFullScreen()) {
            mDisplayInfo.setDisplayScreenType(DisplayScreenType.FULL_SCREEN);
        } else {
            mDisplayInfo.setDisplayScreenType(DisplayScreenType.FLOATING_SCREEN);
        }
        mDisplayInfo.setPackageName(packageName);
        mDisplayInfo.setVirtualDisplayPackageName("");
        mDisplayInfo.setAppScreen(false);
        mDisplayInfo.setAppScreenType(DisplayScreenType.FLOATING_SCREEN);
    }

    /**
     * 获取屏幕信息
     *
     * @return 屏幕信息
     */
    public DisplayInfo getDisplayInfo() {
        // Returns the live shared object, so changes made by the caller or by later updates show
        // up through every reference.
        return mDisplayInfo;
    }

    /**
     * Writes 117 into the shared object's mType, and the value stays there until another method
     * overwrites it, for example with 1015 in the toSink paths.
     */
    public DisplayInfo getSinkToSourceDisplayInfo() {
        mDisplayInfo.mType = 117;
        return mDisplayInfo;
    }

    /**
     * Writes 1015 into the shared object's mType, the same value that the toSink paths write
     * before sending.
     */
    public DisplayInfo getSourceToSinkDisplayInfo() {
        mDisplayInfo.mType = 1015;
        return mDisplayInfo;
    }

    /**
     * 获取任务包名
     *
     * @return 任务包名
     */
    public String getTaskPackageName() {
        return mTaskPackageName;
    }

    /**
     * The mirror check comes first, so the SinkResolutionUtils lookup for the display id is
     * skipped whenever the screen counts as mirroring.
     */
    public boolean isAppScreenDualVirtualDisplay(int extendDisplayId) {
        return !isDisplayMirrorScreen() && SinkResolutionUtils.isSupportedOnAndroidV(extendDisplayId);
    }

    /**
     * 是否为后台屏或全屏
     *
     * @return boolean
     */
    public boolean isDisplayBackgroundOrFullScreen() {
        // Reads only the screen type; the app-screen flag plays no part here.
        if (mDisplayInfo.getDisplayScreenType() == DisplayScreenType.BACKGROUND_SCREEN ||
                mDisplayInfo.getDisplayScreenType() == DisplayScreenType.FULL_SCREEN) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否为后台屏
     *
     * @return boolean
     */
    public boolean isDisplayBackgroundScreen() {
        // On the pad OS2 adaptation the broader isAppScreen test is used; for example, type
        // WINDOW_APP_SCREEN with the app flag set returns true there and false on the plain type
        // check.
        if (CastContextProvider.getInstance().isAdaptPadOS2()) {
            return isAppScreen();
        } else {
            return mDisplayInfo.getDisplayScreenType() == DisplayScreenType.BACKGROUND_SCREEN;
        }
    }

    /**
     * 判断是否为全屏应用屏
     *
     * @return boolean
     */
    public boolean isDisplayFullAppScreen() {
        // Uses the full-screen flag, not the screen type, together with the app flag.
        return mDisplayInfo.isAppScreen() && mDisplayInfo.isFullScreen();
    }

    /**
     * 是否为全屏
     *
     * @return boolean
     */
    public boolean isDisplayFullScreen() {
        return mDisplayInfo.getDisplayScreenType() == DisplayScreenType.FULL_SCREEN;
    }

    /**
     * 是否为镜像屏
     *
     * @return boolean
     */
    public boolean isDisplayMirrorScreen() {
        // The app-screen flag overrides the type, so FLOATING_SCREEN with the flag set still
        // returns false; without the flag, BACKGROUND_SCREEN and WINDOW_APP_SCREEN also return
        // false.
        if (mDisplayInfo.isAppScreen()) {
            return false;
        }
        return mDisplayInfo.getDisplayScreenType() == DisplayScreenType.FLOATING_SCREEN ||
                mDisplayInfo.getDisplayScreenType() == DisplayScreenType.FULL_SCREEN;
    }

    public boolean isDisplayWindowAppScreen() {
        // Counterpart of isDisplayFullAppScreen: the app flag is set and the full-screen flag is
        // clear.
        return mDisplayInfo.isAppScreen() && !mDisplayInfo.isFullScreen();
    }

    public boolean isFullAppScreen() {
        // Tests the screen type rather than the full-screen flag; updateToAppScreenFull sets both,
        // so the two full-app checks agree after it runs.
        return mDisplayInfo.isAppScreen() && mDisplayInfo.getDisplayScreenType() == DisplayScreenType.BACKGROUND_SCREEN;
    }

    public boolean isMoveAppVirtualScreen() {
        // updateToAppScreen always stores MOVE_APP_VIRTUAL_SCREEN, so after it this depends only
        // on whether DONT_MOVE_APP was passed.
        return mDisplayInfo.isMoveApp() && mDisplayInfo.getMovingDirectionType() == MovingDirectionType.MOVE_APP_VIRTUAL_SCREEN;
    }

    public boolean isMusicAppScreen() {
        // Needs the app flag plus either a whitelist app-screen type of BACKGROUND_SCREEN or a
        // virtual-display package that the whitelist marks as a music app.
        return mDisplayInfo.isAppScreen() && (mDisplayInfo.getAppScreenType() == DisplayScreenType.BACKGROUND_SCREEN ||
                SystemConfigAppWhiteManage.isMusicApp(mDisplayInfo.getVirtualDisplayPackageName()));
    }

    public boolean isSupportAppScreen(String curPkgName) {
        // Only whitelist types BACKGROUND_SCREEN and FULL_SCREEN count as supported;
        // FLOATING_SCREEN, WINDOW_APP_SCREEN or any other value gives false.
        int type = SystemConfigAppWhiteManage.getInstance().getSupportAppScreen(curPkgName);

        return (type == DisplayScreenType.BACKGROUND_SCREEN || type == DisplayScreenType.FULL_SCREEN);
    }

    public boolean isSupportMultiWindow() {
        String pkgName = mDisplayInfo.getVirtualDisplayPackageName();
        // A null or empty virtual package returns false without querying the whitelist.
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        } else {
            return isSupportMultiWindow(pkgName);
        }
    }

    public boolean isSupportMultiWindow(String pkgName) {
        return SystemConfigAppWhiteManage.getInstance().isSupportMultiWindow(pkgName);
    }

    public boolean isWindowAppScreen() {
        return mDisplayInfo.isAppScreen() && mDisplayInfo.getDisplayScreenType() == DisplayScreenType.WINDOW_APP_SCREEN;
    }

    /**
     * 任务是否开始
     *
     * @return boolean
     */
    public boolean ismTaskStartFlag() {
        return mTaskStartFlag;
    }

    /**
     * After a failed move, the state reverts to mirroring before it is sent, so the sink receives
     * the reverted mode; the display size is synced only after the send.
     */
    public void moveAPPDefeatedUpdateSourceDisplayInfo() {
        EasyLog.debug(TAG, "moveAPPDefeatedUpdateSourceDisplayInfo");
        updateToFloatingScreen();
        mDisplayInfo.mType = 1015;
        SinkChannels.sendMessageObject(mDisplayInfo);
        ScreenCaptureManager.getInstance().syncDisplaySize();
    }

    /**
     * 释放屏幕信息
     */
    public void release() {
        // Task state is reset and a new DisplayInfo is built, so references obtained earlier from
        // getDisplayInfo keep pointing at the old object.
        mTaskStartFlag = false;
        mTaskPackageName = "";
        if (FtDeviceInfo.isPad()) {
            initSinkDisplayInfo();
        } else {
            initSourceDisplayInfo();
        }
    }

    /**
     * 设置屏幕信息
     *
     * @param displayInfo 屏幕信息
     */
    public void setDisplayInfo(DisplayInfo displayInfo) {
        EasyLog.debug(TAG, "setDisplayInfo");
        // Stores the caller's object itself, so later queries and updates act on that instance.
        mDisplayInfo = displayInfo;
    }

    /**
     * 设置任务包名
     *
     * @param packageName 包名
     */
    public void setTaskPackageName(String packageName) {
        mTaskPackageName = packageName;
    }

    /**
     * 设置任务开始flag
     *
     * @param startFlag 任务开始flag
     */
    public void setTaskStartFlag(boolean startFlag) {
        mTaskStartFlag = startFlag;
    }

    /**
     * Rebuilds the mode from the mirror package, then clears the move flag and sets direction 0
     * (DONT_MOVE_APP) before sending; this path does not sync the display size.
     */
    public void toSinkMoveAPPSuccessUpdateSourceDisplayInfo() {
        EasyLog.debug(TAG, "toSinkMoveAPPSuccessUpdateSourceDisplayInfo");
        updateSourceDisplayInfo();
        mDisplayInfo.setMoveApp(false);
        mDisplayInfo.setMovingDirectionType(0);
        mDisplayInfo.mType = 1015;
        SinkChannels.sendMessageObject(mDisplayInfo);
    }

    public void toSinkRemoveAllVirtualAPPUpdateSourceDisplayInfo() {
        EasyLog.debug(TAG, "toSinkRemoveAllVirtualAPPUpdateSourceDisplayInfo");
        // Nothing is sent when already mirroring, or when CastSource reports a full-app-screen
        // task connection for the main package; only otherwise does it revert, send and sync size.
        if (isDisplayMirrorScreen()) {
            EasyLog.debug(TAG, "isDisplayMirrorScreen is true.");
            return;
        }
        boolean isTaskFullAppScreenConnect =
                CastSource.getInstance().isTaskFullAppScreenConnect(mDisplayInfo.getPackageName());
        if (isTaskFullAppScreenConnect) {
            EasyLog.debug(TAG, "isTaskFullAppScreenConnect is true.");
            return;
        }
        updateToFloatingScreen();
        mDisplayInfo.mType = 1015;
        SinkChannels.sendMessageObject(mDisplayInfo);
        ScreenCaptureManager.getInstance().syncDisplaySize();
    }

    /**
     * 屏幕切换上报
     *
     * @param displayId 屏幕ID
     * @param packageName 包名
     */

    public void toSinkUpdatePackageName(int displayId, String packageName) {
        // Passing false means the multi-task-mode guard in the three-argument overload applies, so
        // while that mode is on only a switch to the launcher is reported.
        toSinkUpdatePackageName(displayId, packageName, false);
    }

    /**
     * 更新屏幕类型
     */
    @Deprecated
    public void updateDisplayScreenType() {
        EasyLog.debug(TAG, "updateDisplayScreenType");
        // Only the full-screen case consults the whitelist, using the main package; the floating
        // case leaves showLoading unchanged.
        if (mDisplayInfo.isFullScreen()) {
            boolean isOpenBackgroundScreenApp =
                    SystemConfigAppWhiteManage.isOpenBackgroundScreenApp(mDisplayInfo.getPackageName());
            if (isOpenBackgroundScreenApp) {
                mDisplayInfo.setShowLoading(true);
                mDisplayInfo.setDisplayScreenType(DisplayScreenType.BACKGROUND_SCREEN);
            } else {
                mDisplayInfo.setShowLoading(false);
                mDisplayInfo.setDisplayScreenType(DisplayScreenType.FULL_SCREEN);
            }
        } else {
            mDisplayInfo.setDisplayScreenType(DisplayScreenType.FLOATING_SCREEN);
        }
    }

    public void updateFrontAppPackageName(String packageName, String virtualDisplayPackageName) {
        EasyLog.debug(TAG, "updateFrontAppPackageName");
        // Stores both names exactly as given and sends nothing to the sink.
        mDisplayInfo.setPackageName(packageName);
        mDisplayInfo.setVirtualDisplayPackageName(virtualDisplayPackageName);
    }

    /**
     * The argument only decides the move flag; the direction is always stored as
     * MOVE_APP_VIRTUAL_SCREEN, so passing DONT_MOVE_APP gives moveApp false with that direction,
     * and isMoveAppVirtualScreen then returns false.
     */
    public void updateToAppScreen(@MovingDirectionType int movingDirectionType) {
        EasyLog.debug(TAG, "updateToAppScreen");
        if (movingDirectionType == MovingDirectionType.DONT_MOVE_APP) {
            mDisplayInfo.setMoveApp(false);
        } else {
            mDisplayInfo.setMoveApp(true);
        }
        mDisplayInfo.setAppScreen(true);
        mDisplayInfo.setMovingDirectionType(MovingDirectionType.MOVE_APP_VIRTUAL_SCREEN);
        mDisplayInfo.setFullScreen(false);
        mDisplayInfo.setMenuHeight(0);
        mDisplayInfo.setDisplayScreenType(DisplayScreenType.WINDOW_APP_SCREEN);
    }

    /**
     * Unlike the windowed variant, this stores the given direction, menu height and size; package
     * names are not touched.
     */
    public void updateToAppScreenFull(@MovingDirectionType int movingDirectionType, int menuHeight, Size size) {
        EasyLog.debug(TAG, "updateToAppScreenFull");
        if (movingDirectionType == MovingDirectionType.DONT_MOVE_APP) {
            mDisplayInfo.setMoveApp(false);
        } else {
            mDisplayInfo.setMoveApp(true);
        }
        mDisplayInfo.setAppScreen(true);
        mDisplayInfo.setMovingDirectionType(movingDirectionType);
        mDisplayInfo.setFullScreen(true);
        mDisplayInfo.setMenuHeight(menuHeight);
        mDisplayInfo.setDisplayScreenType(DisplayScreenType.BACKGROUND_SCREEN);
        mDisplayInfo.setSize(size);
    }

    /**
     * 移动到后台屏更新屏幕信息
     */
    @Deprecated
    public void updateToBackgroundScreen(String packageName) {
        EasyLog.debug(TAG, "updateToBackgroundScreen");
        // Sets the move flag whatever the state was, but leaves the app-screen flag and the
        // virtual package alone.
        mDisplayInfo.setMoveApp(true);
        mDisplayInfo.setDisplayScreenType(DisplayScreenType.BACKGROUND_SCREEN);
        mDisplayInfo.setPackageName(packageName);
        mDisplayInfo.setShowLoading(true);
    }

    /**
     * 移动到全屏更新屏幕信息
     */
    @Deprecated
    public void updateToFullScreen(String packageName) {
        // Resets the app-screen fields but leaves the virtual package and the full-screen flag
        // unchanged.
        EasyLog.debugAll(TAG, "updateToFullScreen packageName:", packageName);
        mDisplayInfo.setMoveApp(false);
        mDisplayInfo.setDisplayScreenType(DisplayScreenType.FULL_SCREEN);
        mDisplayInfo.setPackageName(packageName);
        mDisplayInfo.setShowLoading(false);
        mDisplayInfo.setAppScreen(false);
        mDisplayInfo.setAppScreenType(DisplayScreenType.FLOATING_SCREEN);
        mDisplayInfo.setMovingDirectionType(MovingDirectionType.DONT_MOVE_APP);
    }

    public void updateToMirrorScreen(@MovingDirectionType int movingDirectionType) {
        EasyLog.debug(TAG, "updateToMirrorScreen");
        if (movingDirectionType == MovingDirectionType.DONT_MOVE_APP) {
            mDisplayInfo.setMoveApp(false);
        } else {
            mDisplayInfo.setMoveApp(true);
        }
        mDisplayInfo.setAppScreen(false);
        // The virtual package and app name are copied into the main fields before the virtual
        // package is cleared; in the reverse order the main package would become empty. The
        // virtual app name itself is kept.
        mDisplayInfo.setPackageName(mDisplayInfo.getVirtualDisplayPackageName());
        mDisplayInfo.setAppName(mDisplayInfo.getVirtualDisplayAppName());
        mDisplayInfo.setVirtualDisplayPackageName("");
        mDisplayInfo.setMovingDirectionType(movingDirectionType);
        mDisplayInfo.setFullScreen(false);
        mDisplayInfo.setMenuHeight(0);
        mDisplayInfo.setDisplayScreenType(DisplayScreenType.FLOATING_SCREEN);

    }

    public void updateToMirrorScreenFull(@MovingDirectionType int movingDirectionType, int menuHeight) {
        EasyLog.debug(TAG, "updateToMirrorScreenFull");
        if (movingDirectionType == MovingDirectionType.DONT_MOVE_APP) {
            mDisplayInfo.setMoveApp(false);
        } else {
            mDisplayInfo.setMoveApp(true);
        }
        mDisplayInfo.setAppScreen(false);
        // Same copy-then-clear order as updateToMirrorScreen, here with the full-screen flag set
        // and the given menu height.
        mDisplayInfo.setPackageName(mDisplayInfo.getVirtualDisplayPackageName());
        mDisplayInfo.setAppName(mDisplayInfo.getVirtualDisplayAppName());
        mDisplayInfo.setVirtualDisplayPackageName("");
        mDisplayInfo.setMovingDirectionType(movingDirectionType);
        mDisplayInfo.setFullScreen(true);
        mDisplayInfo.setMenuHeight(menuHeight);
        mDisplayInfo.setDisplayScreenType(DisplayScreenType.FULL_SCREEN);
    }

    public DisplayInfo getDisplayInfo(Size size) {
        // The size stays on the shared object, so later calls to getDisplayInfo() also see it.
        mDisplayInfo.setSize(size);
        return mDisplayInfo;
    }

    public void toSinkUpdatePackageName(int displayId, String packageName, boolean isMultiTask) {
        // Four guards each return without sending: a full-app-screen task connection for the
        // current main package; a multi-task call with an unchanged main package; a
        // background-screen-rely app; and a non-multi-task call while system multi-task mode is
        // on, unless the package is the launcher.
        EasyLog.debugAll(TAG, "toSinkUpdatePackageName：", displayId,
                "     packageName:", packageName, "      isMultiTask:", isMultiTask);
        boolean isTaskFullAppScreenConnect =
                CastSource.getInstance().isTaskFullAppScreenConnect(mDisplayInfo.getPackageName());
        if (isTaskFullAppScreenConnect) {
            EasyLog.debug(TAG, "isTaskFullAppScreenConnect is true.");
            return;
        }
        if (isMultiTask && TextUtils.equals(mDisplayInfo.getPackageName(), packageName)) {
            EasyLog.debug(TAG, "isVivoMultiTaskModeEnabled package name has not changed.");
            return;
        }
        if (SystemConfigAppWhiteManage.getInstance().isBackgroundScreenRelyApp(packageName)) {
            EasyLog.debug(TAG, "isBackgroundScreenRelyApp is true.");
            return;
        }
        if (!isMultiTask && GetSystemPropertiesUtils.isVivoMultiTaskModeEnabled(
                CastContextProvider.getInstance().getContext())) {
            if (!TextUtils.equals(AppSwitchUtils.LAUNCHER_PACKAGE, packageName)) {
                EasyLog.debug(TAG, "isVivoMultiTaskModeEnabled is true.");
                return;
            }
        }
        // Stamped before the virtual-display duplicate check, so even that early return leaves
        // mType at 1015.
        mDisplayInfo.mType = 1015;
        boolean virtualDisplayScreen =
                ScreenCaptureManager.getInstance().isVirtualDisplay(displayId);
        // On a virtual display, a repeated package returns without sending. On the main display,
        // the app-screen type is refreshed from the whitelist only while not in app-screen mode,
        // so an active app screen keeps its type.
        if (virtualDisplayScreen) {
            //虚拟屏幕
            if (TextUtils.equals(mDisplayInfo.getVirtualDisplayPackageName(), packageName)) {
                EasyLog.debug(TAG, "toSinkUpdatePackageName getVirtualDisplayPackageName === appName");
                return;
            }
            mDisplayInfo.setVirtualDisplayPackageName(packageName);
            mDisplayInfo.setAppScreen(true);
        } else {
            //主屏幕
            mDisplayInfo.setPackageName(packageName);
            if (!mDisplayInfo.isAppScreen()) {
                mDisplayInfo.setAppScreenType(SystemConfigAppWhiteManage.getInstance()
                        .getSupportAppScreen(packageName));
            }
        }
        SinkChannels.sendMessageObject(mDisplayInfo);
    }
}
