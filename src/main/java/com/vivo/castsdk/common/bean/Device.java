/*
 * Keeps the geometry of the cast video in a shared ScreenInfo and updates it as the display, crop
 * and rotation change. start must run first: it loads the codec size limits, computes the initial
 * ScreenInfo from a DisplayState and registers one rotation watcher on display 0, plus a second
 * one on the virtual display when its id is above zero. computeScreenInfo derives a content
 * rectangle from the physical, app or virtual display, intersects it with any crop and scales the
 * video size for foldable and mirror modes, while updateScreenSize later fits that size to the
 * codec limits. The two watchers rewrite screenInfo and notify listeners under two static locks,
 * and release clears the listeners, unregisters the watchers and drops the state. Client touch
 * positions are mapped back through the content rectangle, and clipboard text and input events go
 * through the service manager.
 */
package com.vivo.castsdk.common.bean;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.IRotationWatcher;
import android.view.InputEvent;

import com.vivo.castmodule.TextEvent2;
import com.vivo.castmodule.DisplayState;
import com.vivo.castmodule.MediaCodecParamUtil;
import com.vivo.castmodule.Position;
import com.vivo.castmodule.ScreenCaptureManager;
import com.vivo.castmodule.ServiceManager;
import com.vivo.castmodule.SinkChannels;
import com.vivo.castmodule.SinkResolutionUtils;
import com.vivo.castmodule.VivoCommonApiUtil;
import com.vivo.castmodule.WindowManagerProxy;
import com.vivo.castsdk.common.GlobalSettings;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.DisplayInfoManager;
import com.vivo.castsdk.sdk.common.SystemConfigAppWhiteManage;
import com.vivo.castsdk.sdk.common.gson.DisplayInfo;
import com.vivo.castsdk.sdk.common.gson.Size;
import com.vivo.castsdk.sdk.common.utils.FtDeviceInfo;
import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.castsdk.sdk.source.CastSource;
import com.vivo.easy.logger.EasyLog;

import java.lang.ref.WeakReference;

/**
 * Screen, rotation, clipboard and input state of the casting device.
 */
public final class Device {

    /**
     * Guards the virtual-display side: refreshScreenInfo, the virtual-display watcher callback and
     * the clearing of virtualDisplayListener in release all synchronize on it.
     */
    private static final Object sStateLock = new Object();
    /**
     * Serialises the primary rotation watcher's callbacks with the clearing of rotationListener in
     * release.
     */
    private static final Object sWatcherLock = new Object();

    /**
     * Set in start; checkScreenSize refreshes and reads it, so updateScreenSize must not run
     * before start.
     */
    private MediaCodecParamUtil screenLimits;

    /**
     * Notified by the primary RotationWatcher; volatile because the setter and the binder callback
     * threads touch it independently.
     */
    private volatile RotationVirtualDisplayListener rotationListener;
    /**
     * Notified only by VirtualDisplayRotationWatcher, which returns early while this is null.
     */
    private volatile RotationVirtualDisplayListener virtualDisplayListener;

    /**
     * Created lazily and kept across calls so its registered flag can stop a second registration
     * on the same virtual display.
     */
    private volatile VirtualDisplayRotationWatcher virtualDisplayWatcher;

    /**
     * Replaced by the compute paths and also mutated in place by withRotation and withSize from
     * the watcher callbacks; null before start and after release.
     */
    private volatile ScreenInfo screenInfo;
    /**
     * Registered on display 0 by start and removed by release.
     */
    private IRotationWatcher rotationWatcher;

    /**
     * Hands the virtual-display watcher the same lock that refreshScreenInfo and release use, so a
     * size swap in the callback cannot interleave with a full recompute.
     */
    static Object getStateLock() {
        return sStateLock;
    }

    /**
     * Returns true at once if the watcher is already registered; otherwise registers it on the
     * capture manager's virtual display and stores the outcome, so a failed or skipped attempt can
     * be retried by a later call. Instance synchronization keeps two concurrent callers from
     * creating two watchers.
     */
    public synchronized boolean registerVirtualDisplayWatcher() {
        if (virtualDisplayWatcher == null) {
            virtualDisplayWatcher = new VirtualDisplayRotationWatcher(this);
        }
        if (virtualDisplayWatcher.isRegistered()) {
            EasyLog.a("Device", "virtualDisplayRotationWatcher registered");
            return true;
        }

        int displayId = ScreenCaptureManager.getInstance().getDisplayId2();
        EasyLog.c("Device", "getVirtualDisplayId:", displayId);

        // Display 0 is the default display, already watched by rotationWatcher; a non-positive id
        // means there is no virtual display yet, so nothing is registered and false is returned.
        if (displayId > 0) {
            boolean registerResult = registerRotationWatcher(virtualDisplayWatcher, displayId);
            virtualDisplayWatcher.setRegistered(registerResult);
            return registerResult;
        }
        return false;
    }

    /**
     * True only when the service manager and its power manager both exist and the screen is on;
     * any missing piece yields false rather than an exception.
     */
    public boolean isServiceReady() {
        if (CastSource.getInstance().getServiceManager() == null) {
            return false;
        }

        if (CastSource.getInstance().getServiceManager().getPowerManager() == null ) {
            return false;
        } else {
            return CastSource.getInstance().getServiceManager().getPowerManager().isScreenOn();
        }
    }

    /**
     * Copied from the DisplayState in start and not changed afterwards by this class.
     */
    private boolean background;

    public boolean isBackground() {
      return background;
    }

    /**
     * Each listener is cleared under the lock its watcher holds, so a callback already running
     * finishes first and any later callback sees null and does nothing. Watchers are removed
     * before the service manager is cleared because the window manager is reached through it.
     */
    public void release() {
        synchronized (sStateLock) {
            virtualDisplayListener = null;
        }
        synchronized (sWatcherLock) {
            rotationListener = null;
        }

        // Without a service manager or window manager the watcher references are kept and only a
        // log line is written.
        if (CastSource.getInstance().getServiceManager() != null) {
            WindowManagerProxy windowManagerEx = CastSource.getInstance().getServiceManager().getWindowManager();
            if (windowManagerEx != null) {
                windowManagerEx.removeRotationWatcher(virtualDisplayWatcher);
                virtualDisplayWatcher = null;
                windowManagerEx.removeRotationWatcher(rotationWatcher);
                rotationWatcher = null;
            } else {
                EasyLog.m("Device", "windowManagerEx is null");
            }
        }

        // From here on isServiceReady returns false, and setClipboardText and injectEvent return
        // early until a service manager is set again.
        CastSource.getInstance().setServiceManager(null);

        // 释放屏幕信息
        screenInfo = null;
    }

    /**
     * Fits the current video size to the codec limits and stores it, keeping the rotation flag; it
     * needs a prior start and a non-null screenInfo. In background-screen mode the content
     * rectangle is also reset to the fitted size, so content and video coincide.
     */
    public void updateScreenSize() {
        // 1. 创建Size并获取屏幕分辨率
        Size resolutions = new Size(screenInfo.getSize().getWidth(), screenInfo.getSize().getHeight());
        Size s = checkScreenSize(resolutions);

        // 2. 背屏模式下内容区域与视频尺寸一致
        if (DisplayInfoManager.getInstance().isDisplayBackgroundScreen()) {
            screenInfo = new ScreenInfo(new Rect(0, 0, s.getWidth(), s.getHeight()), s, screenInfo.isRotated());
        }

        // Only a landscape result (width greater than height) passes its width to the capture
        // manager; portrait and square sizes skip the call.
        if (s.getWidth() > s.getHeight()) {
            ScreenCaptureManager.getInstance().updateOrientationForVirtual(false,s.getWidth());
        }
        // 3. 更新屏幕信息
        screenInfo = new ScreenInfo(screenInfo.getContentRect(), s, screenInfo.isRotated());
    }

    /**
     * Get the last computed {@link ScreenInfo}.
     *
     * @return the current device screen info
     */
    public synchronized ScreenInfo getScreenInfo() {
        // Returns null before start and after release, so callers such as getPhysicalPoint depend
        // on start having run.
        return screenInfo;
    }

    /**
     * Formats width:height:left:top for log lines, e.g. Rect(10, 20, 110, 220) gives
     * "100:200:10:20".
     */
    private static String describeRect(Rect rect) {
        return rect.width() + ":" + rect.height() + ":" + rect.left + ":" + rect.top;
    }

    /**
     * Recomputes from the display manager's info, not the system resolution setting, while holding
     * the state lock shared with the virtual-display watcher.
     */
    public void refreshScreenInfo(DisplayState displayState) {
        synchronized (sStateLock) {
            updateScreenInfo(displayState, false);
        }
    }

    private ScreenInfo computeScreenInfo(Rect crop, int maxSize) {
        return computeScreenInfo(crop, maxSize, false);
    }

    /**
     * Limits are initialized before any size check can read them, and screenInfo is computed
     * before the watchers are registered so the first rotation callback finds it non-null. The
     * virtual-display watcher comes last and may register nothing if no virtual display exists
     * yet.
     */
    public void start(DisplayState displayState) {
        screenLimits = MediaCodecParamUtil.getInstance();
        screenLimits.initialize();
        screenInfo = computeScreenInfo(displayState.getCrop(), displayState.getMaxSize());
        rotationWatcher = new RotationWatcher(this);
        registerRotationWatcher(rotationWatcher, 0);
        this.background = displayState.isBackground();
        registerVirtualDisplayWatcher();
    }

    /**
     * Builds the content rectangle in four stages: pick the source size, replace it with a
     * virtual-display layout in background-screen mode, intersect with the crop, then scale the
     * video size for foldables and limit it for mirroring. The rotated flag always comes from the
     * physical or system display rotation.
     */
    private ScreenInfo computeScreenInfo(Rect crop, int maxSize, boolean useSystemResolution) {
        DisplayInfo info = getDisplayInfo(useSystemResolution);
        // Odd rotations (1 and 3, the quarter turns) mark the display as rotated; 0 and 2 do not.
        boolean rotated = (info.getRotation() & 1) != 0;
        DisplayInfo displayInfo = DisplayInfoManager.getInstance().getDisplayInfo();
        Size size = info.getSize();
        // In window-app mode, unless the app has been moved, the app display's size replaces the
        // physical size.
        if (!displayInfo.isMoveApp() && DisplayInfoManager.getInstance().isWindowAppScreen()) {
            size = displayInfo.getSize();
        }
        EasyLog.c("Device", "contentRect\uff1a", size.getWidth(), "-", size.getHeight());
        Rect contentRect = new Rect(0, 0, size.getWidth(), size.getHeight());
        // In background-screen mode the content rectangle follows the virtual display, and its
        // orientation (0 portrait, 1 landscape) is recorded on the shared display info, which the
        // virtual-display watcher compares against.
        if (DisplayInfoManager.getInstance().isDisplayBackgroundScreen()) {
            Size displaySize = displayInfo.getSize();
            int virtualRotation;
            // When the link is pulled up on a device not adapted for the tablet layout, the
            // display size is used as it is, in portrait.
            if (displayInfo.isLinkPullUp() && !CastContextProvider.getInstance().isAdaptPadOS2()) {
                contentRect = new Rect(0, 0, displaySize.getWidth(), displaySize.getHeight());
                virtualRotation = 0;
            } else {
                // Short and long sides are taken separately so the orientation can be chosen
                // afterwards.
                int max = Math.max(displaySize.getWidth(), displaySize.getHeight());
                int min = Math.min(displaySize.getWidth(), displaySize.getHeight());
                Size sinkSize = CastSource.getInstance().getSinkSize();
                int menuBarHeight;
                // A title bar height is subtracted only in full-app mode with a visible title bar
                // and a known sink size; otherwise it is 0.
                if (DisplayInfoManager.getInstance().isDisplayFullAppScreen()
                        && !ScreenCaptureManager.getInstance().isHideTitleBar() && sinkSize != null) {
                    menuBarHeight = sinkSize.getMenuBarHeight();
                } else {
                    menuBarHeight = 0;
                }
                // For an adapted tablet layout in full-app mode the sink's dimensions replace the
                // display's.
                if (sinkSize != null && CastContextProvider.getInstance().isAdaptPadOS2()
                        && DisplayInfoManager.getInstance().isDisplayFullAppScreen()) {
                    max = Math.max(sinkSize.getWidth(), sinkSize.getHeight());
                    min = Math.min(sinkSize.getWidth(), sinkSize.getHeight());
                    EasyLog.c("Device", "size:", sinkSize, "---- titleHeight:", menuBarHeight);
                }
                EasyLog.c("Device", "titleHeight:", menuBarHeight);
                // An empty top package name falls back to the package recorded on the display
                // info.
                String topPackageName = ScreenCaptureManager.getInstance().getTopPackageName();
                if (isMultipleWindowApp(TextUtils.isEmpty(topPackageName)
                        ? DisplayInfoManager.getInstance().getDisplayInfo().getPackageName() : topPackageName)) {
                    EasyLog.a("Device", "multiple window app.");
                    // Multi-window apps follow the capture manager's landscape flag. With long
                    // side 2400, short side 1080 and a 100 title bar, portrait gives Rect(0, 0,
                    // 1080, 2300) and landscape Rect(0, 0, 2400, 980).
                    if (!ScreenCaptureManager.getInstance().isLandscape()) {
                        contentRect = new Rect(0, 0, min, max - menuBarHeight);
                        virtualRotation = 0;
                    } else {
                        contentRect = new Rect(0, 0, max, min - menuBarHeight);
                        virtualRotation = 1;
                    }
                } else {
                    // Other apps keep the orientation of the previous video size, so a recompute
                    // does not flip the picture; a square counts as portrait. Without a previous
                    // non-zero size, the source size from the start of the method decides.
                    Size lastVideoSize;
                    if (screenInfo != null) {
                        lastVideoSize = screenInfo.getSize();
                    } else {
                        lastVideoSize = null;
                    }
                    if (lastVideoSize != null && lastVideoSize.getWidth() != 0 && lastVideoSize.getHeight() != 0) {
                        if (lastVideoSize.getWidth() <= lastVideoSize.getHeight()) {
                            contentRect = new Rect(0, 0, min, max - menuBarHeight);
                            virtualRotation = 0;
                        } else {
                            contentRect = new Rect(0, 0, max, min - menuBarHeight);
                            virtualRotation = 1;
                        }
                    } else if (size.getWidth() <= size.getHeight()) {
                        contentRect = new Rect(0, 0, min, max - menuBarHeight);
                        virtualRotation = 0;
                    } else {
                        contentRect = new Rect(0, 0, max, min - menuBarHeight);
                        virtualRotation = 1;
                    }
                }
            }
            EasyLog.c("Device", "BACKGROUND_SCREEN contentRect\uff1a", contentRect.width(), "-",
                    contentRect.height(), "----", contentRect);
            displayInfo.setRotationVirtualDisplay(virtualRotation);
        }
        // The crop is given in the natural orientation, so its axes are swapped when rotated.
        // Rect.intersect shrinks contentRect in place; when there is no overlap the result is an
        // empty rectangle and a 0 by 0 video size.
        if (crop != null) {
            Rect cropRect;
            if (rotated) {
                // rotateRect swaps the axes, e.g. (10, 20, 110, 220) becomes (20, 10, 220, 110).
                cropRect = rotateRect(crop);
            } else {
                cropRect = crop;
            }
            if (!contentRect.intersect(cropRect)) {
                EasyLog.m("Device", "Crop rectangle (" + describeRect(cropRect)
                        + ") does not intersect device screen (" + describeRect(size.toRect()) + ")");
                contentRect = new Rect();
            }
        }
        Size videoSize = new Size(contentRect.width(), contentRect.height());
        EasyLog.j("Device", "before scale: videoSize ", videoSize);
        // Foldables outside background-screen mode get a short side taken from the settings for
        // the current fold state, applied only when the content is larger than that.
        if (!DisplayInfoManager.getInstance().isDisplayBackgroundScreen() && FtDeviceInfo.isFoldable()) {
            int videoWidth = videoSize.getWidth();
            int videoHeight = videoSize.getHeight();
            int max = Math.max(videoHeight, videoWidth);
            int min = Math.min(videoHeight, videoWidth);
            int resolution;
            if (FtDeviceInfo.isFoldOpen(info.getSize())) {
                resolution = GlobalSettings.getVideoSize(1);
            } else {
                resolution = GlobalSettings.getVideoSize(0);
            }
            EasyLog.j("Device", "computeScreenInfo: resolutionWidth ", resolution, " min ", min);
            if (min > resolution) {
                // Look for an even resolution that keeps the aspect ratio exactly
                while (true) {
                    // Searches upward in steps of 2 from the configured short side for one where
                    // the long side divides exactly and is even. With long side 2400, short side
                    // 1080 and a start of 720: 2400*720/1080 = 1600 with no remainder and even, so
                    // the video becomes 1600x720 in landscape or 720x1600 in portrait.
                    int longSide = max * resolution / min;
                    if (max * resolution % min == 0 && longSide % 2 == 0) {
                        if (videoWidth > videoHeight) {
                            videoSize = new Size(longSide, resolution);
                        } else {
                            videoSize = new Size(resolution, longSide);
                        }
                        break;
                    }
                    resolution += 2;
                }
            } else {
                EasyLog.h("Device", "computeScreenInfo ignore ");
            }
        }
        // In mirror mode the size is further limited by the sink's largest supported dimension.
        if (DisplayInfoManager.getInstance().isDisplayMirrorScreen()) {
            videoSize = SinkResolutionUtils.limitSize(videoSize,
                    CastSource.getInstance().getSinkSupportMaxSmWidthHeight());
        }
        EasyLog.j("Device", "after scale: videoSize ", videoSize);
        // In background-screen mode the returned content rectangle is the scaled video size from
        // the origin, not the virtual-display rectangle computed above.
        if (DisplayInfoManager.getInstance().isDisplayBackgroundScreen()) {
            return new ScreenInfo(new Rect(0, 0, videoSize.getWidth(), videoSize.getHeight()), videoSize, rotated);
        }
        return new ScreenInfo(contentRect, videoSize, rotated);
    }

    /**
     * Does nothing without a service manager. When the first clipboard item already holds the same
     * text, the clipboard is not rewritten, so no change event is raised for it. text must be
     * non-null because equals is called on it.
     */
    public void setClipboardText(String text) {
        if (CastSource.getInstance().getServiceManager() == null) {
            return;
        }
        ClipboardManager manager = CastSource.getInstance().getServiceManager().getClipboardManager();
        ClipData primaryClip = manager.getPrimaryClip();
        if (primaryClip != null && primaryClip.getItemCount() > 0
                && text.equals(String.valueOf(primaryClip.getItemAt(0).getText()))) {
            EasyLog.a("Device", "setPrimaryClip The clipboard repeats.");
            return;
        }
        manager.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * Transposes x and y; used for crop rectangles and by ScreenInfo.withRotation.
     */
    static Rect rotateRect(Rect rect) {
        return new Rect(rect.top, rect.left, rect.bottom, rect.right);
    }

    public synchronized void setVirtualDisplayListener(RotationVirtualDisplayListener listener) {
        this.virtualDisplayListener = listener;
    }

    /**
     * Scales the client's point from the client's video size into the content rectangle, then
     * clamps each axis to 0 through the rectangle's width or height. With client size 720x1600,
     * point (360, 800) and rect (0, 0, 1080, 2400): x = 360*1080/720 = 540 and y = 800*2400/1600 =
     * 1200. The client size must be non-zero and getScreenInfo non-null.
     */
    public Point getPhysicalPoint(Position position) {
        Size size = position.getScreenSize();
        Rect rect = getScreenInfo().getContentRect();
        Point point = position.getPosition();
        int x = rect.left + point.x * rect.width() / size.getWidth();
        int y = rect.top + point.y * rect.height() / size.getHeight();
        int scaledX = Math.min(Math.max(x, 0), rect.width());
        int scaledY = Math.min(Math.max(y, 0), rect.height());
        Object[] logArgs = new Object[] {
                "getPhysicalPoint ",
                "clientVideoSizeWH:", size.getWidth(), "-", size.getHeight(),
                ",scaledXY:", scaledX, "-", scaledY,
                ",pointXY:", point.x, "-", point.y,
                ",contentRectLT:", rect.left, "-", rect.top,
                ",contentRectWH:", rect.width(), "-", rect.height(),
                ",clientVideoSizeWH:", size.getWidth(), "-", size.getHeight()
        };
        EasyLog.j("Device", logArgs);
        return new Point(scaledX, scaledY);
    }

    public Point toPhysicalPoint(Position position) {
        return getPhysicalPoint(position);
    }

    /**
     * With useSystemResolution, a system setting of the form "WIDTHxHEIGHT" (e.g. "1080x2400")
     * becomes a 1080 by 2400 size at rotation 0. An empty value, a wrong number of parts or a
     * non-numeric part falls back to the display manager's own info.
     */
    public DisplayInfo getDisplayInfo(boolean useSystemResolution) {
        if (useSystemResolution) {
            String resolution = Settings.System.getString(CastContextProvider.getInstance().getContext()
                    .getContentResolver(), "vivo_screen_resolution");
            EasyLog.c("Device", "vivo_screen_resolution:", resolution);
            if (!TextUtils.isEmpty(resolution)) {
                String[] parts = resolution.split("x");
                if (parts.length == 2) {
                    EasyLog.c("Device", "screenAar[0] = ", parts[0]);
                    EasyLog.c("Device", "screenAar[1] = ", parts[1]);
                    try {
                        return new DisplayInfo(new Size(Integer.parseInt(parts[0]), Integer.parseInt(parts[1])), 0);
                    } catch (NumberFormatException e) {
                        EasyLog.m("Device", "getSystemDisplayInfo: e " + e);
                    }
                }
            }
        }
        return CastSource.getInstance().getServiceManager().getDisplayManager().getDisplayInfo();
    }

    /**
     * Runs the same computation as updateScreenInfo but returns only the size and leaves
     * screenInfo unchanged.
     */
    public Size computeVideoSize(DisplayState displayState) {
        return computeScreenInfo(displayState.getCrop(), displayState.getMaxSize()).getSize();
    }

    /**
     * Returns false without a service manager; otherwise returns the input manager's injection
     * result for the given mode.
     */
    public boolean injectEvent(InputEvent event, int mode) {
        if (CastSource.getInstance().getServiceManager() == null) {
            return false;
        }
        return CastSource.getInstance().getServiceManager().getInputManager().injectInputEvent(event, mode);
    }

    /**
     * True only when the package is on the multi-window allow list and the display is in full-app
     * mode; on tablets the capture manager must also report landscape.
     */
    public boolean isMultipleWindowApp(String packageName) {
        if (!SystemConfigAppWhiteManage.isMultipleWindowApp(packageName)) {
            return false;
        }
        if (!DisplayInfoManager.getInstance().isFullAppScreen()) {
            return false;
        }
        if (VivoCommonApiUtil.isPad()) {
            return ScreenCaptureManager.getInstance().isLandscape();
        }
        return true;
    }

    /**
     * watchRotation returns -1 on failure, which maps to false, as does a missing service manager.
     */
    public boolean registerRotationWatcher(IRotationWatcher watcher, int displayId) {
        ServiceManager serviceManager = CastSource.getInstance().getServiceManager();
        if (serviceManager == null) {
            EasyLog.h("Device", "serviceManager is null");
            return false;
        }
        return CastSource.getInstance().getServiceManager().getWindowManager().watchRotation(watcher, displayId) != -1;
    }

    /**
     * Fits a size to the codec's maximum width and height with even sides, aiming at a short side
     * of 720, or 1080 in full-app mode. The returned Size is built from resolution and
     * targetHeight, so each branch that produces landscape moves the width into resolution. Within
     * limits, 1080x2400 gives 720 by 2400*720/1080 = 1600, and 2400x1080 gives 1600x720.
     */
    private Size checkScreenSize(Size size) {
        screenLimits.refresh();
        int width = size.getWidth();
        int height = size.getHeight();
        int targetWidth = screenLimits.getMaxWidth();
        int targetHeight = screenLimits.getMaxHeight();
        int resolution = 720;
        if (width <= targetWidth && height <= targetHeight) {
            EasyLog.h("Device", "screenSizeCheck normal threshold");
            if (DisplayInfoManager.getInstance().isDisplayFullAppScreen()) {
                resolution = 1080;
            }
            if (width <= height) {
                targetHeight = height * resolution / width;
                if (targetHeight % 2 != 0) {
                    targetHeight--;
                }
            } else {
                targetWidth = width * resolution / height;
                if (targetWidth % 2 != 0) {
                    targetWidth--;
                }
                targetHeight = resolution;
                resolution = targetWidth;
            }
        } else {
            // Over the limits the size is first scaled to the maximum width and, if its height is
            // still too tall, to the maximum height instead. With limits 1088x1920, 1440x3200
            // gives a height of 2416, too tall, so the width becomes 1440*1920/3200 = 864,
            // yielding 864x1920.
            int scaledHeight = height * targetWidth / width;
            if (targetWidth % 2 != 0) {
                targetWidth--;
            }
            if (scaledHeight % 2 != 0) {
                scaledHeight--;
            }
            if (scaledHeight > targetHeight) {
                targetWidth = width * targetHeight / height;
                if (targetWidth % 2 != 0) {
                    targetWidth--;
                }
                if (targetHeight % 2 != 0) {
                    targetHeight--;
                }
            } else {
                targetHeight = scaledHeight;
            }
            if (DisplayInfoManager.getInstance().isDisplayFullAppScreen()) {
                resolution = 1080;
            }
            // A fitted short side at or above the target is kept as is; otherwise the original
            // size is rescaled to the target short side as in the within-limits branch.
            if (Math.min(targetWidth, targetHeight) >= resolution) {
                resolution = targetWidth;
            } else {
                EasyLog.h("Device", "screenSizeCheck threshold");
                if (targetWidth <= targetHeight) {
                    targetHeight = height * resolution / width;
                    if (targetHeight % 2 != 0) {
                        targetHeight--;
                    }
                } else {
                    targetWidth = width * resolution / height;
                    if (targetWidth % 2 != 0) {
                        targetWidth--;
                    }
                    targetHeight = resolution;
                    resolution = targetWidth;
                }
            }
        }
        Size checkedSize = new Size(resolution, targetHeight);
        EasyLog.h("Device",
                "screenSizeCheck  originWidth width = " + width + " originHeight = " + height + " resolutionWidth = "
                + resolution + " resolutionHeight = " + targetHeight);
        return checkedSize;
    }

    public synchronized void setRotationListener(RotationVirtualDisplayListener listener) {
        this.rotationListener = listener;
    }

    /**
     * Takes no lock itself; refreshScreenInfo is the locked entry point.
     */
    public void updateScreenInfo(DisplayState displayState, boolean useSystemResolution) {
        screenInfo = computeScreenInfo(displayState.getCrop(), displayState.getMaxSize(), useSystemResolution);
    }

    /**
     * Primary-display rotations outside background-screen mode arrive as onRotationChanged.
     * Virtual-display rotations, and moved-app rotations in background-screen mode, arrive as
     * onVirtualDisplayRotationChanged, and in the moved-app case onRotationSettled follows 600 ms
     * later.
     */
    public interface RotationVirtualDisplayListener {
        void onRotationSettled();

        void onRotationChanged(int rotation, boolean supportBackgroundScreen);

        void onVirtualDisplayRotationChanged(int rotation, boolean sizeChanged, boolean dualVirtualDisplay);
    }

    /**
     * Holds the Device only weakly, so the registered binder stub does not keep it reachable.
     */
    private static class RotationWatcher extends IRotationWatcher.Stub {
        WeakReference<Device> deviceRef;

        RotationWatcher(Device device) {
            deviceRef = new WeakReference<>(device);
        }

        @Override
        public void onRotationChanged(int rotation) {
            EasyLog.c("Device", "onRotationChanged rotation:", rotation);
            synchronized (Device.sWatcherLock) {
                Device device = deviceRef.get();
                // Outside background-screen mode, when a listener is set and the device is
                // foldable or not a background-screen phone, a TextEvent2 with code 1024 is sent
                // to the sink before screenInfo changes. The listener is then told the new
                // rotation.
                if (!DisplayInfoManager.getInstance().isDisplayBackgroundScreen()) {
                    if (device != null && device.screenInfo != null) {
                        boolean supportBackgroundScreenPhone = GlobalSettings.isSupportBackgroundScreenPhone();
                        if (device.rotationListener != null
                                && (FtDeviceInfo.isFoldable() || !supportBackgroundScreenPhone)) {
                            SinkChannels.sendMessageObject(new TextEvent2((short) 1024));
                        }
                        // withRotation mutates the same object, swapping the rectangle and size
                        // when the rotation's parity changes, unless a no-request-rotate flag is
                        // set, which it clears instead.
                        device.screenInfo = device.screenInfo.withRotation(rotation);
                        if (device.rotationListener != null) {
                            device.rotationListener.onRotationChanged(rotation, supportBackgroundScreenPhone);
                        }
                        return;
                    }
                    EasyLog.d("Device", "device == null || device.screenInfo == null");
                    return;
                }
                // In background-screen mode only a moved app with a listener is handled: it
                // reports landscape with a size change, then schedules the settled callback on a
                // background thread after 600 ms.
                if (!DisplayInfoManager.getInstance().getDisplayInfo().isMoveApp()
                        || device.rotationListener == null) {
                    EasyLog.a("Device", "onRotationChanged BackgroundScreen");
                    return;
                }
                EasyLog.a("Device", "onRotationChanged before moveApp complete");
                device.rotationListener.onVirtualDisplayRotationChanged(1, true, false);
                ThreadPoolUtils.postOnBackgroundThread(new Runnable() {
                    @Override
                    public void run() {
                        device.rotationListener.onRotationSettled();
                    }
                }, 600L);
            }
        }
    }

    /**
     * The registered flag is written only by registerVirtualDisplayWatcher through setRegistered.
     */
    private static class VirtualDisplayRotationWatcher extends IRotationWatcher.Stub {
        private boolean registered = false;
        WeakReference<Device> deviceRef;

        VirtualDisplayRotationWatcher(Device device) {
            deviceRef = new WeakReference<>(device);
        }

        public boolean isRegistered() {
            return registered;
        }

        @Override
        public void onRotationChanged(int rotation) {
            EasyLog.c("Device", "virtualDisplayRotationWatcher onRotationChanged rotation:", rotation);
            // Outside background-screen mode the callback returns before taking the lock.
            if (!DisplayInfoManager.getInstance().isDisplayBackgroundScreen()) {
                EasyLog.a("Device", "onRotationChanged isDisplayBackgroundScreen false");
                return;
            }
            synchronized (Device.getStateLock()) {
                Device device = deviceRef.get();
                if (device == null || device.screenInfo == null || device.virtualDisplayListener == null) {
                    EasyLog.d("Device",
                            "device == null || device.screenInfo == null || device.rotationVirtualDisplayListener == null");
                    return;
                }
                // Multi-window apps are left alone. Rotation 0 is reported with sizeChanged false,
                // and the display info stays unchanged; the dual-display flag depends on the
                // sink's largest supported dimension.
                if (!device.isMultipleWindowApp(ScreenCaptureManager.getInstance().getTopPackageName())) {
                    if (rotation == 0) {
                        EasyLog.a("Device", "onRotationChanged rotation = 0.");
                        int sinkSupportMaxSmWidthHeight = CastSource.getInstance().getSinkSupportMaxSmWidthHeight();
                        boolean appScreenDualVirtualDisplay = DisplayInfoManager.getInstance()
                                .isAppScreenDualVirtualDisplay(sinkSupportMaxSmWidthHeight);
                        device.virtualDisplayListener.onVirtualDisplayRotationChanged(rotation, false,
                                appScreenDualVirtualDisplay);
                        return;
                    }
                    DisplayInfo displayInfo = DisplayInfoManager.getInstance().getDisplayInfo();
                    EasyLog.c("Device", "screenInfo getVideoSize1:", device.screenInfo.getSize().toString());
                    EasyLog.c("Device", "displayInfo getRotationVirtualDisplay:",
                            displayInfo.getRotationVirtualDisplay());
                    EasyLog.c("Device", "thread:", Thread.currentThread().getName());
                    // Other rotations act only when they differ from the recorded virtual
                    // rotation: width and height are swapped, e.g. 720x1600 becomes 1600x720. The
                    // new rotation and size are written to the display info, then to screenInfo
                    // through withSize, and the listener is told the size changed.
                    if (displayInfo.getRotationVirtualDisplay() != rotation) {
                        int height = device.screenInfo.getSize().getHeight();
                        int width = device.screenInfo.getSize().getWidth();
                        Size size = new Size(height, width);
                        displayInfo.setRotationVirtualDisplay(rotation);
                        displayInfo.setSize(size);
                        EasyLog.c("Device", "DisplayInfo size\uff1a", height, "-", width);
                        device.screenInfo = device.screenInfo.withSize(size);
                        EasyLog.c("Device", "screenInfo getVideoSize2:", device.screenInfo.getSize().toString());
                        int sinkSupportMaxSmWidthHeight = CastSource.getInstance().getSinkSupportMaxSmWidthHeight();
                        boolean appScreenDualVirtualDisplay = DisplayInfoManager.getInstance()
                                .isAppScreenDualVirtualDisplay(sinkSupportMaxSmWidthHeight);
                        device.virtualDisplayListener.onVirtualDisplayRotationChanged(rotation, true,
                                appScreenDualVirtualDisplay);
                    }
                    return;
                }
                EasyLog.a("Device", "setSinkDeviceInfo is multiple window app screen.");
            }
        }

        /**
         * Records whether watchRotation succeeded, so a failed registration is attempted again on
         * the next registerVirtualDisplayWatcher call.
         */
        public void setRegistered(boolean registered) {
            this.registered = registered;
        }
    }
}
