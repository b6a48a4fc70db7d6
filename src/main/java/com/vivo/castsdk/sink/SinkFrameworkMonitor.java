/*
 * Carries drag, drop and clipboard events from the remote PC into the cast sink, so that text or
 * files dropped there land in the app under the pointer. Two event sources feed it, and register()
 * picks one: the binder controller stub, or the DragMonitor on the screen-core path. Both paths
 * lead into handleDragResult, postDropMessage and postPrimaryClip, which hand work to a
 * main-looper Handler. On a drop, handleDrop checks session, progress and permission state, then
 * either injects a text drag or calls downloadFiles. downloadFiles streams chunks from a pipe into
 * files, and DownloadCallback media-scans each file and injects a drag of its URI. targetPackage,
 * supportsDrop, dropText, dropItems and the custom-key coordinates are shared across binder,
 * monitor, background and main threads.
 */
package com.vivo.castsdk.sink;

import android.app.IDragController;
import android.app.IEasyShareController;
import android.content.ClipData;
import android.content.ClipDescription;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.inputmethod.CursorAnchorInfo;
import android.webkit.MimeTypeMap;

import com.vivo.castmodule.ActivityManagerWrapper;
import com.vivo.castmodule.CastSinkManager;
import com.vivo.castmodule.CastSystemEventMonitor;
import com.vivo.castmodule.FileCallback;
import com.vivo.castmodule.MimeTypeUtils;
import com.vivo.castmodule.NetClientProxy;
import com.vivo.castmodule.PipeUtils;
import com.vivo.castmodule.ServiceManager;
import com.vivo.castmodule.TextEvent2;
import com.vivo.castmodule.TransferListener;
import com.vivo.castmodule.WindowManagerProxy;
import com.vivo.castsdk.common.GlobalSettings;
import com.vivo.castsdk.common.utils.ExtDragServiceManager;
import com.vivo.castsdk.common.utils.PcMirroringUtil;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.DialogType;
import com.vivo.castsdk.sdk.common.ProgressManager;
import com.vivo.castsdk.sdk.common.SystemConfigAppWhiteManage;
import com.vivo.castsdk.sdk.common.gson.DownloadInfo;
import com.vivo.castsdk.sdk.common.gson.DropItem;
import com.vivo.castsdk.sdk.common.settings.CastSettingManager;
import com.vivo.castsdk.sdk.common.utils.PackageInfoUtils;
import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.castsdk.sdk.sink.CastSink;
import com.vivo.castsdk.sdk.sink.ISinkAppDragCallback;
import com.vivo.easy.logger.EasyLog;
import com.vivo.sdk.vivocastsdk.monitor.DragMonitor;
import com.vivo.sdk.vivocastsdk.monitor.MonitorManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.channels.Pipe;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import vivo.cast.api.CommonApi;
import callback.DragMonitorCallback;
import callback.SystemEventCallback;
import transfer.ChunkReader;

/**
 * A process-wide single instance, reached through getInstance (which registers on first use) or
 * peekInstance (which does not).
 */
public class SinkFrameworkMonitor {
    private IDragController dragController;
    /**
     * Package reported by the latest ACTION_DRAG_LOCATION result in handleDragResult. It is the
     * target for the permission check, the save-path lookup and the progress dialog's drop
     * package.
     */
    public String targetPackage = "";
    /**
     * Copy of targetPackage taken in shouldHandleDrop. Failure reports, trace events and the
     * post-scan injection check use it, so location updates that arrive during a transfer do not
     * change which package they name.
     */
    public String lastDropPackage = null;
    /**
     * Whether the app under the pointer accepted the drag at the last location event, after the
     * gallery and upnp overrides. It picks the insert-or-send dialog type and gates the injected
     * drag after a media scan.
     */
    boolean supportsDrop = false;
    /**
     * When set through setDropText, the next handleDrop injects this text as a plain-text drag
     * instead of downloading files. handleDrop then clears it, so it serves one drop only.
     */
    private String dropText = null;
    /**
     * Default destination, a subfolder of the public Downloads directory, computed once at
     * construction. createUniqueDir also builds its numbered subfolders under it.
     */
    private String saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "投屏";
    /**
     * Set by cancelDownload from any thread and checked before each buffer write. downloadFiles
     * resets it to false just before sending the request, so a cancel from an earlier transfer
     * does not abort the next one.
     */
    private volatile boolean downloadCancelled = false;
    /**
     * Static guard that makes register attach the monitors only once. getInstance reads it to
     * register lazily.
     */
    private static boolean registered;
    /**
     * Sum of the requested file sizes for the current transfer. Each download task resets it to
     * zero before adding up its items.
     */
    private static long dropTotalBytes;
    /**
     * elapsedRealtime in milliseconds of the last custom-key 10 event, or -1 before any.
     * postDropMessage treats stored coordinates older than 300 ms as stale.
     */
    private volatile float lastDragTime = -1;
    // 当前拖拽对象的坐标
    private volatile int dragCustomX;
    /**
     * X and Y are written only for free-window events in onDragCustomKeyReady, and resetDragCoords
     * sets both back to -1.
     */
    private volatile int dragCustomY;
    /**
     * Window name that goes with the custom coordinates. null means no usable value, and
     * awaitDragCustomKey's fast path requires it to be non-null.
     */
    private volatile String dragCustomWindow;
    /**
     * Latch installed by awaitDragCustomKey, counted down and cleared by onDragCustomKeyReady. It
     * is null while nobody waits, and then key events only store coordinates.
     */
    private volatile CountDownLatch customKeyLatch;
    /**
     * DropItem list supplied through setDropItems ahead of a drop. handleDrop stops with an error
     * log when it is still null at drop time.
     */
    private ArrayList dropItems = null;
    /**
     * Last shadow state pushed to the app callback. Each location result is compared against it,
     * so onChangeDragShadow fires only when the state flips. A drop, a drag end and
     * shouldHandleDrop reset it to false.
     */
    private boolean dragShadowShown = false;

    /**
     * Binder stub installed on the controller path. Most callbacks first remove pending messages
     * of the same code and then post, so only the newest notification of each kind waits in the
     * queue.
     */
    private final IEasyShareController easyShareCallback = new IEasyShareController.Stub() {
        @Override
        public void notifyDragStartedFromPC(int x, int y, ClipData data) {
            EasyLog.debug("SinkFrameworkMonitor", "notifyDragStartedFromPC: x=" + x + ", y=" + y + ", data=" + data);
            mainHandler.removeMessages(1);
            // x and y travel in arg1 and arg2 and the clip data in obj, so no wrapper object is
            // needed for this message.
            mainHandler.obtainMessage(1, x, y, data).sendToTarget();
        }

        @Override
        public void notifyDropStartedFromPC(int x, int y, ClipData data, String lastWindow) {
            EasyLog.debug("SinkFrameworkMonitor", "notifyDropStartedFromPC x:" + x + " y:" + y + " data:" + data + " lastwindow:" + lastWindow);
            EasyLog.error("SinkFrameworkMonitor", "source side do not care about this and should never get this notification");
            // Queues the drop without asking shouldHandleDrop first, unlike the monitor path
            // further down.
            postDropMessage(x, y, data, lastWindow);
        }

        @Override
        public void notifyDragResult(int action, boolean result, String packageName) {
            EasyLog.debug("SinkFrameworkMonitor", "notifyDragResult: action=" + action + ", result=" + result + ", packageName=" + packageName);
            // Runs synchronously on the binder thread, so targetPackage and supportsDrop are
            // already updated before the main-thread message 2 is processed.
            handleDragResult(action, result, packageName);
        }

        @Override
        public void notifyPrimaryClip(ClipData data) {
            EasyLog.debug("SinkFrameworkMonitor", "notifyPrimaryClip: data=" + data);
            postPrimaryClip(data);
        }

        @Override
        public void notifyClientReady(boolean isReady) {
            EasyLog.debugArgs("SinkFrameworkMonitor", "notifyClientReady:", isReady);
        }

        @Override
        public void setDragController(IDragController controller) {
            EasyLog.debug("SinkFrameworkMonitor", "setDragController:" + controller);
            dragController = controller;
        }

        @Override
        public boolean notifyShouldHandleDrop(int x, int y, ClipData data, String lastWindow){
            EasyLog.debug("SinkFrameworkMonitor", "notifyShouldHandleDrop x:" + x + " y:" + y + " data:" + data + " lastwindow:" + lastWindow);
            // The boolean goes straight back to the system as the answer for this drop. The app
            // callback is consulted on the calling binder thread.
            return shouldHandleDrop(x, y, data, lastWindow);
        }

        @Override
        public void notifyPwdMode(boolean modeState) {
            EasyLog.debug("SinkFrameworkMonitor", "notifyMode: state=" + modeState);
            mainHandler.removeMessages(3);
            // The boolean is packed into arg1 as 1 or 0, since Message has no boolean field.
            mainHandler.obtainMessage(3, modeState ? 1 : 0, 0, 0).sendToTarget();
        }

        @Override
        public void notifyCursorAnchorInfo(CursorAnchorInfo cursorAnchorInfo) {
            EasyLog.debugArgs("SinkFrameworkMonitor", "notifyCursorAnchorInfo:", cursorAnchorInfo);
        }

        @Override
        public void notifyTaskSecure(boolean isSecure) {
            EasyLog.debug("SinkFrameworkMonitor", "notifyTaskSecure: isSecure=" + isSecure);
            mainHandler.removeMessages(4);
            mainHandler.obtainMessage(4, isSecure).sendToTarget();
        }

        @Override
        public void notifyInterceptMotionEventInForceBrightnessOffState(MotionEvent motionEvent) {
            EasyLog.debug("SinkFrameworkMonitor", "notifyInterceptMotionEventInForceBrightnessOffState: event=" + motionEvent);
            mainHandler.removeMessages(5);
            mainHandler.obtainMessage(5, motionEvent).sendToTarget();
        }

        @Override
        public void notifyForceBrightnessOffStateChanged(boolean state) {
            EasyLog.debug("SinkFrameworkMonitor", "notifyForceBrightnessOffStateChanged: isOff=" + state);
            mainHandler.removeMessages(6);
            mainHandler.obtainMessage(6, state).sendToTarget();
        }
    };

    private ActivityManagerWrapper easyShareController;
    WindowManagerProxy dragInjector;

    /**
     * All posted work runs here on the main looper, which serialises shadow updates, drop handling
     * and clipboard forwarding. Code 2 comes from handleDragResult, 7 from postPrimaryClip and 8
     * from postDropMessage. Other codes match no case and are ignored.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // arg2 carries the drag result encoded as 1 or 0 by handleDragResult.
                    updateDragShadow(msg.arg1, msg.arg2 == 1, (String) msg.obj);
                    break;
                case 7: {
                    ClipData data = (ClipData) msg.obj;
                    handlePrimaryClip(data);
                    break;
                }
                case 8: {
                    DropPayload item = (DropPayload) msg.obj;
                    // handleDrop can block this thread for up to 300 ms inside awaitDragCustomKey
                    // while it waits for free-window coordinates.
                    handleDrop(item.dragX, item.dragY, item.clipData, item.windowTitle);
                }
            }
        }
    };

    /**
     * System-event monitor started by register on both paths. Only customAction does any work; the
     * other callbacks are empty.
     */
    private final CastSystemEventMonitor windowCallback = new CastSystemEventMonitor(new SystemEventCallback() {
        @Override
        public void notifyScreenWakelock(boolean acquire) {}

        @Override
        public void notifyPowerModeChanged(boolean powerSaveMode) {}

        @Override
        public void notifyTaskSecure(boolean secure) {}

        @Override
        public void notifyPwdMode(boolean pwdMode) {}

        @Override
        public void notifySnapshots() {}

        @Override
        public void notifyDisplayStateChanged(boolean on) {}

        @Override
        public void onTransitionEvent(int type, int external, int ex, int newType, int transitionCount, Bundle info) {
        }

        @Override
        public void customAction(Bundle info) {
            EasyLog.debugArgs("SinkFrameworkMonitor", "customAction customKey:", info.getInt("custom_key", -1));
            // 10: request drag event
            if (info.getInt("custom_key", -1) == 10) {
                // The timestamp is taken before the bundle is parsed, so a drop that follows
                // within 300 ms keeps the coordinates this event stores.
                lastDragTime = SystemClock.elapsedRealtime();
                // Each missing value defaults to -1. Only the relative pair is used, truncated to
                // int; the absolute pair is only logged. A -1 stays -1 after the cast and fails
                // awaitDragCustomKey's greater-than-zero test.
                float relX = info.getFloat("relX", -1);
                float relY = info.getFloat("relY", -1);
                float absX = info.getFloat("absX", -1);
                float absY = info.getFloat("absY", -1);
                int windowMode = info.getInt("mode", -1);
                String window = info.getString("window", "");
                EasyLog.debugArgs("SinkFrameworkMonitor", "relX-relY:", relX, " x ", relY, " absX-absY:", absX, " x ", absY, " window_mode:", windowMode, " window:", window);
                // 106: free window mode
                onDragCustomKeyReady((int)relX,(int)relY, window, windowMode == 106);
            }
        }

        @Override
        public void onWakeTimeout(long time) {

        }
    });

    /**
     * Replaces the binder stub when the screen-core path is active. It acts on remote drops, drag
     * results, primary clips and the five-argument drop query; the other callbacks only log or do
     * nothing.
     */
    private DragMonitor dragMonitor = new DragMonitor<>(new DragMonitorCallback() {

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void notifyDragStartedFromRemote(float x, float y, ClipData data) {

        }

        @Override
        public void notifyDropStartedFromRemote(int x, int y, ClipData data) {
            EasyLog.debugArgs("SinkFrameworkMonitor", "notifyDropStartedFromRemote x-y:", x, "-", y);
            // Here the monitor asks shouldHandleDrop itself. Only on a true answer does it look up
            // the window title at the drop point through CommonApi.queryString and queue the drop
            // with that title.
            if (shouldHandleDrop(x, y, data, null)) {
                final String currentWindowTitle = CommonApi.queryString(x, y);
                EasyLog.debug("SinkFrameworkMonitor", "get currentWindowTitle :" + currentWindowTitle);
                postDropMessage(x, y, data, currentWindowTitle);
            }
        }

        @Override
        public void notifyDragResult(int type, boolean result, String packageName) {
            EasyLog.debugArgs("SinkFrameworkMonitor", "notifyDragResult x-b-s:", result, "-", "-", packageName, " action= ", type);
            handleDragResult(type, result, packageName);
        }

        @Override
        public void notifyDragState(int dragState, int type, int accessibility, ClipData data) {
            EasyLog.debugArgs("SinkFrameworkMonitor", "notifyDragState x-y:", dragState, "-", type);
        }

        @Override
        public void notifyPrimaryClip(ClipData data) {
            EasyLog.debug("SinkFrameworkMonitor", "notifyPrimaryClip");
            postPrimaryClip(data);
        }

        @Override
        public void notifyShouldHandleDrop(int x, int y, ClipData data, boolean result) {
            EasyLog.debugArgs("SinkFrameworkMonitor", "notifyShouldHandleDrop x-y:", x, "-", y);
        }

        @Override
        public boolean notifyShouldHandleDrop(int x, int y, ClipData data, boolean result, String lastWindow) {
            EasyLog.debugArgs("SinkFrameworkMonitor", "notifyShouldHandleDrop x-y:", x, "-", y, "     ", lastWindow);
            // The app callback's answer is returned to the monitor as the decision for this drop.
            return shouldHandleDrop(x, y, data, lastWindow);
        }

        @Override
        public void notifyPwdMode(boolean modeState) {
            EasyLog.debugArgs("SinkFrameworkMonitor", "notifyMode b:", modeState);
        }

        @Override
        public void notifyCursorAnchorInfo(CursorAnchorInfo cursorAnchorInfo) {
            EasyLog.debugArgs("SinkFrameworkMonitor", "notifyCursorAnchorInfo:", cursorAnchorInfo);
        }

        @Override
        public void notifyClientReady(boolean isReady) {

            EasyLog.debugArgs("SinkFrameworkMonitor", "notifyClientReady:", isReady);
        }

        @Override
        public void notifyTaskSecure(boolean secure) {
            EasyLog.debugArgs("SinkFrameworkMonitor", "notifyTaskSecure b:", secure);
        }

        @Override
        public void notifyInterceptMotionEventInForceBrightnessOffState(MotionEvent motionEvent) {
            EasyLog.debug("SinkFrameworkMonitor", "notifyInterceptMotionEventInForceBrightnessOffState");
        }

        @Override
        public void notifyForceBrightnessOffStateChanged(boolean state) {
            EasyLog.debugArgs("SinkFrameworkMonitor", "notifyForceBrightnessOffStateChanged b", state);
        }

        public void onCallback(String event, Object... args) {

        }

        @Override
        public void customAction(Bundle info) {

        }
    });

    /**
     * Private so that only the holder class creates the instance. Either wrapper may be null, and
     * register and unregister check the controller before using it.
     */
    private SinkFrameworkMonitor() {
        easyShareController = new ServiceManager().getActivityManagerWrapper();
        dragInjector = new ServiceManager().getWindowManagerProxy();
    }

    /**
     * Holder idiom: the JVM builds the instance once, when this class is first initialised, which
     * happens on the first access in getInstance or peekInstance.
     */
    private abstract static class SingletonHolder {
        private static final SinkFrameworkMonitor instance = new SinkFrameworkMonitor();
    }

    /**
     * Setting -1 and null makes awaitDragCustomKey's fast path fail, so the next drop waits for a
     * fresh key event. Callers are the drop-completion paths, unregister and postDropMessage when
     * the stored values are stale.
     */
    final void resetDragCoords() {
        dragCustomX = -1;
        dragCustomY = -1;
        dragCustomWindow = null;
    }

    /**
     * Writes the sink-sharing setting as 1, marks the class registered, then attaches exactly one
     * drag source: the DragMonitor on the screen-core path, or otherwise the binder stub when a
     * controller exists. The window-event monitor is attached in both cases. Any later call
     * returns at once because the static flag is already set.
     */
    public void register() {
        EasyLog.debug("SinkFrameworkMonitor", "register");
        if (registered) {
            return;
        }

        CastSettingManager.getInstance().updateSettingSystemOrSecureInt(CastContextProvider.getInstance().getContext(),
                "easy_share_sink_sharing", 1);
        registered = true;
        if (GlobalSettings.isUseScreenCoreSdkAndroidT()) {
            MonitorManager.getInstance().startMonitor(dragMonitor);
        } else if (easyShareController != null) {
            easyShareController.setEasyShareController(easyShareCallback);
        }
        MonitorManager.getInstance().startMonitor(windowCallback);
    }

    /**
     * Mirrors register: detaches the same drag source and the window monitor and clears the flag.
     * It also resets the coordinates so a later registration does not reuse old free-window
     * values.
     */
    public void unregister() {
        if (GlobalSettings.isUseScreenCoreSdkAndroidT()) {
            MonitorManager.getInstance().stopMonitor(dragMonitor);
        } else if (easyShareController != null) {
            easyShareController.setEasyShareController((IEasyShareController) null);
        }
        MonitorManager.getInstance().stopMonitor(windowCallback);
        registered = false;
        resetDragCoords();
    }

    /**
     * Calling this registers as a side effect the first time, or again after unregister.
     */
    public static SinkFrameworkMonitor getInstance() {
        SinkFrameworkMonitor sinkFrameworkMonitor = SingletonHolder.instance;
        if (!registered) {
            sinkFrameworkMonitor.register();
        }
        return sinkFrameworkMonitor;
    }

    /**
     * Returns the same instance without registering anything.
     */
    public static SinkFrameworkMonitor peekInstance() {
        return SingletonHolder.instance;
    }

    public ArrayList getDropItems() {
        return dropItems;
    }

    /**
     * Returns true at once when stored coordinates look usable, meaning x or y is positive and a
     * window is set. For example, (0, 0, "w") fails the test and waits. Otherwise it installs a
     * fresh latch and waits up to 300 ms for onDragCustomKeyReady. That method counts down for
     * non-free-window events too, so a true result can leave the caller reading -1 and null.
     */
    public boolean awaitDragCustomKey() {
        if (dragCustomX > 0 || dragCustomY > 0) {
            if (dragCustomWindow != null) {
                return true;
            }
        }
        CountDownLatch latch = null;
        boolean result = false;
        try {
            latch = new CountDownLatch(1);
            customKeyLatch = latch;
            EasyLog.warn("SinkFrameworkMonitor", "wait for request drag event custom Key latch");
            // await returns false on timeout. An interrupt also leaves the result false.
            result = latch.await(300, TimeUnit.MILLISECONDS);
            EasyLog.warnArgs("SinkFrameworkMonitor", "request drag event custom Key latch has been counted down :", result);
        } catch (InterruptedException e) {
            EasyLog.warn("SinkFrameworkMonitor", "dragEventCustomKeyAwait: e " + e);
        }
        return result;
    }

    /**
     * Runs synchronously on the caller's thread. It clears the shadow flag, copies targetPackage
     * into lastDropPackage, tells the app callback to drop the shadow, then returns the callback's
     * decision. With no callback registered it returns false and the drop is declined.
     */
    private boolean shouldHandleDrop(int x, int y, ClipData data, String lastWindow) {
        boolean ret = false;
        dragShadowShown = false;
        lastDropPackage = targetPackage;
        ISinkAppDragCallback cb = CastSinkManager.getInstance().getDragCallback();
        if (cb != null) {
            cb.onChangeDragShadow(DragEvent.ACTION_DROP, false, targetPackage);
            ret = cb.onAppShouldHandleDrop(x, y, data, lastWindow);
        }
        EasyLog.debug("SinkFrameworkMonitor", "ret:" + ret);
        return ret;
    }

    public void setDropText(String text) {
        dropText = text;
    }

    public void cancelDownload() {
        downloadCancelled = true;
    }

    /**
     * MimeTypeMap takes the extension from the path string, so "/x/a.jpg" gives "jpg" and then
     * "image/jpeg". An unknown extension leaves the type null.
     */
    private String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        EasyLog.debug("SinkFrameworkMonitor", "get mime type:" + type);
        return type;
    }

    /**
     * Only location events adjust the result. The gallery package counts as accepting only when
     * ExtDragServiceManager reports a save path that exists on disk, and the upnp server package
     * never does. The adjusted value is recorded and pushed to the shadow callback when it flips.
     * A drop or a drag end clears the shadow flag.
     */
    private void handleDragResult(int dragEvent, boolean result, String packageName) {
        if (dragEvent == DragEvent.ACTION_DRAG_LOCATION) {
            if ("com.vivo.gallery".equals(packageName)) {
                String supportSavePath = ExtDragServiceManager.getInstance().querySupportSavePath(packageName);
                if (supportSavePath == null || !new File(supportSavePath).exists()) {
                    result = false;
                }
            }
            if ("com.vivo.upnpserver".equals(packageName)) {
                result = false;
            }
            supportsDrop = result;
            targetPackage = packageName;
            if (dragShadowShown != result) {
                dragShadowShown = result;
                ISinkAppDragCallback dragCallback = CastSink.getInstance().getDragCallback();
                if (dragCallback != null){
                    dragCallback.onChangeDragShadow(dragEvent, result, packageName);
                } else {
                    EasyLog.error("SinkFrameworkMonitor", "drag cb is null");
                }
            }
        } else if (dragEvent == DragEvent.ACTION_DROP
                || dragEvent == DragEvent.ACTION_DRAG_ENDED) {
            dragShadowShown = false;
        }

        // Every event, location or not, is also posted as message 2 carrying the adjusted result.
        // For a location event the flag already equals the result by then, so updateDragShadow
        // usually takes its animation branch.
        mainHandler.obtainMessage(2, dragEvent, result ? 1 : 0, packageName).sendToTarget();
    }

    /**
     * Stored custom coordinates survive only if a key-10 event came within the last 300 ms. For
     * example, a key at 1000 ms and a drop at 1250 ms keeps them, while a drop at 1400 ms resets
     * them. Pending drops are dropped so only this newest one is handled.
     */
    private void postDropMessage(int x, int y, ClipData data, String lastWindow) {
        if (lastDragTime <= 0
                || SystemClock.elapsedRealtime() - lastDragTime > 300) {
            resetDragCoords();
        }
        DropPayload item = new DropPayload();
        item.dragX = x;
        item.dragY = y;
        item.clipData = data;
        item.windowTitle = lastWindow;
        mainHandler.removeMessages(8);
        mainHandler.obtainMessage(8, item).sendToTarget();
    }

    /**
     * Coalesces clipboard notifications so that only the newest pending clip is forwarded on the
     * main thread.
     */
    private void postPrimaryClip(ClipData data){
        mainHandler.removeMessages(7);
        mainHandler.obtainMessage(7, data).sendToTarget();
    }

    // return new dir path
    public String createUniqueDir(String path) throws Exception {
        // The path argument is replaced on the first pass, so the result depends only on saveDir.
        // It probes saveDir/0, saveDir/1 and so on, creates the first one missing and returns it;
        // with 0 and 1 present it returns saveDir/2. mkdir reports failure by its return value,
        // which the catch does not see.
        int i = 0;
        boolean loop = true;
        while (loop) {
            path = saveDir + "/" + i;
            File file = new File(path);
            if (!file.exists()) {
                try {
                    file.mkdir();
                    loop = false;
                } catch (Exception e) {
                    EasyLog.error("SinkFrameworkMonitor", "Creat default fileDir failed !");
                    throw new Exception("Creat default fileDir failed !");
                }

            } else {
                i++;
            }
        }
        return path;
    }

    /**
     * Runs on a background thread in one of two modes. A single item is a phone file being opened:
     * one-file dialog, count 1. A null item means the items list must be non-null and holds a
     * drop, with the dialog type chosen by supportsDrop. The request lists save paths, and the
     * pipe then returns one chunk per file in that order. callback gets onFileReady per file and
     * onComplete on stop or failure.
     */
    public void downloadFiles(final DropItem item, final ArrayList items, String packageName, FileCallback callback) {
        ThreadPoolUtils.postOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                EasyLog.debug("SinkFrameworkMonitor", "START DOWNLOAD");
                DownloadInfo info = new DownloadInfo();
                info.setId(String.valueOf(0));
                info.setType("FROM_PC_PHONE_MIRROR");
                dropTotalBytes = 0L;
                // The counter sits in a one-element array so the anonymous listener can increment
                // it. It picks which DropItem names the next chunk, which assumes chunks arrive in
                // list order.
                final int[] index = {0};
                ArrayList<String> downloadList = null;
                if (item != null) {
                    downloadList = new ArrayList<>();
                    downloadList.add(item.savePath);
                    dropTotalBytes = item.fileSize;
                } else {
                    // Each item adds its savePath to the request and its fileSize to the total;
                    // for example, sizes of 100 and 250 give a total of 350.
                    downloadList = new ArrayList<>(items.size());
                    for (int i = 0; i < items.size(); i++) {
                        downloadList.add(((DropItem) items.get(i)).savePath);
                        dropTotalBytes = dropTotalBytes + ((DropItem) items.get(i)).fileSize;
                    }
                }
                int downloadListLength = downloadList.size();
                info.setDownloadList(downloadList);
                if (item == null) {
                    DialogType type = DialogType.DROP_FILE_PHONE_TO_PC;
                    if (supportsDrop) {
                        type = DialogType.DROP_FILE_PHONE_INSERT_PC;
                    }

                    ProgressManager.getInstance().getProgressCallback().showTransformDialog(dropTotalBytes, type, downloadListLength, 0);
                    ProgressManager.getInstance().getProgressCallback().setDropPkg(targetPackage);
                } else {
                    ProgressManager.getInstance().getProgressCallback().showTransformDialog(dropTotalBytes, DialogType.OPEN_PHONE_FILE, 1, 2000);
                }
                // Cleared just before the request so that only a cancel arriving during this
                // transfer stops it.
                downloadCancelled = false;
                NetClientProxy.getInstance().sendDownloadInfo(info, new TransferListener() {
                    @Override
                    public void onSourceChannel(Pipe.SourceChannel sourceChannel) {
                        String destParent = "";
                        EasyLog.debug("SinkFrameworkMonitor", "downloadFiles onSourceChannel: ");
                        File downloadedFile = null;
                        ChunkReader reader = null;
                        BufferedOutputStream destination = null;
                        try {
                            InputStream source = Channels.newInputStream(sourceChannel);
                            String supportSavePath = null;
                            if (targetPackage != null) {
                                supportSavePath = ExtDragServiceManager.getInstance().querySupportSavePath(targetPackage);
                                EasyLog.debug("SinkFrameworkMonitor", "supportSavePath: " + supportSavePath);
                                if (supportSavePath != null && !new File(supportSavePath).exists()) {
                                    supportSavePath = SinkFrameworkMonitor.this.saveDir;
                                }
                            }
                            reader = new ChunkReader(source);
                            // One pass per file chunk. readHeader returning null ends the
                            // transfer.
                            while (reader.readHeader() != null) {
                                if (null == supportSavePath) {
                                    File file = new File(SinkFrameworkMonitor.this.saveDir);
                                    if (!file.exists()) {
                                        try {
                                            file.mkdir();
                                        } catch (Exception e) {
                                            EasyLog.error("SinkFrameworkMonitor", "Creat default fileDir failed !");
                                            // Only a thrown exception reaches this branch. In list
                                            // mode with a callback it clears the busy status,
                                            // completes and returns; in other cases it falls
                                            // through and keeps saveDir as the target.
                                            if (callback != null && item == null) {
                                                ProgressManager.getInstance().setStatus(false);
                                                callback.onComplete();
                                                return;
                                            }
                                        }
                                    }
                                    supportSavePath = SinkFrameworkMonitor.this.saveDir;
                                }
                                if (item != null) {
                                    // Single mode names the file after the last path component of
                                    // the source. A non-empty file with that name already there
                                    // sends the copy into a new numbered subfolder of saveDir, not
                                    // of supportSavePath.
                                    downloadedFile = new File(supportSavePath, new File(item.savePath).getName());
                                    if (downloadedFile.exists() && downloadedFile.length() > 0) {
                                        EasyLog.debug("SinkFrameworkMonitor", "文件已存在！");
                                        downloadedFile = new File(createUniqueDir(SinkFrameworkMonitor.this.saveDir), new File(item.savePath).getName());
                                    }
                                    EasyLog.debug("SinkFrameworkMonitor", "downloadedFile:" + downloadedFile.getAbsolutePath());
                                } else {
                                    EasyLog.debug("SinkFrameworkMonitor", "Total file length: " + items.size() + "Current index: " + index[0]);
                                    // List mode takes the name from the current DropItem's
                                    // fileName, then increments the index. After the first file
                                    // the index is 1, and that count is what uploadTraceEvent
                                    // receives. A null rename result keeps the existing name.
                                    downloadedFile = new File(supportSavePath, new File(((DropItem) items.get(index[0])).fileName).getName());
                                    index[0]++;
                                    if (downloadedFile.exists()) {
                                        String newFileName = PcMirroringUtil.renameFileNameIfNeed(downloadedFile.getName(), downloadedFile.length(), downloadedFile.getParent());
                                        if (newFileName != null) {
                                            downloadedFile = new File(supportSavePath, newFileName);
                                        } else {
                                            EasyLog.error("SinkFrameworkMonitor", "获取新的文件名失败");
                                        }
                                    }
                                }
                                try {
                                    destination = new BufferedOutputStream(new FileOutputStream(downloadedFile));
                                } catch (IOException e) {
                                    EasyLog.debug("SinkFrameworkMonitor", "Failed to create BufferedOutputStream!");
                                    // An open failure is rethrown as AssertionError so the first
                                    // catch can separate it from stream IOExceptions: it reports
                                    // failure code 1 and a permission prompt, while IOExceptions
                                    // report code 6.
                                    throw new AssertionError(e);
                                }

                                byte[] buffer = new byte[16 * 1024];
                                int bytesRead;
                                // Copies 16 KiB at a time until the reader returns -1 for this
                                // chunk, reporting each write's byte count to progress. On cancel,
                                // the partial file is deleted and an Exception is thrown, which
                                // the generic catch reports as interrupt code 4.
                                while ((bytesRead = reader.read(buffer)) != -1) {
                                    if (downloadCancelled) {
                                        if (!downloadedFile.isDirectory())
                                            downloadedFile.delete();
                                        throw new Exception("user cancelled file destPath = " + downloadedFile);
                                    }
                                    destination.write(buffer, 0, bytesRead);
                                    ProgressManager.getInstance().getProgressCallback().updateProgress(bytesRead);
                                }
                                destination.flush();
                                destination.close();
                                EasyLog.debug("SinkFrameworkMonitor", "download file ok: " + downloadedFile);
                                if (callback != null) {
                                    callback.onFileReady(downloadedFile);
                                }
                                if (item == null)
                                    ProgressManager.getInstance().getProgressCallback().uploadTraceEvent(lastDropPackage, MimeTypeUtils.getMimeType(downloadedFile.getName()), packageName, index[0]);
                            }
                            // After the last chunk, the parent of the last written file is
                            // reported. When no chunk arrived an empty path is sent instead.
                            ProgressManager.getInstance().getProgressCallback().finishTransform(downloadedFile != null ? downloadedFile.getParentFile().toString() : "");
                        } catch (AssertionError e) {
                            // the destination file could not be opened for writing
                            String fileType = "";
                            if (downloadedFile != null) {
                                fileType = MimeTypeUtils.getFileType(downloadedFile);
                                destParent = downloadedFile.getParentFile().toString();
                            }
                            // Failure report with code 1 and the destination folder. The folder is
                            // empty when the open failed before any file object existed.
                            ProgressManager.getInstance().getProgressCallback().TransformFailed(lastDropPackage, destParent, 1);
                            CastSink.getInstance().promptNoFilePermissions(fileType);
                            if (null != callback) {
                                callback.onComplete();
                            }
                        } catch (IOException e) {
                            EasyLog.errorArgs("SinkFrameworkMonitor", "download file fail ", e.toString());
                            if (downloadedFile != null) {
                                destParent = downloadedFile.getParentFile().toString();
                            }
                            ProgressManager.getInstance().getProgressCallback().TransformFailed(lastDropPackage, destParent, 6);
                            if (null != callback) {
                                callback.onComplete();
                            }
                        } catch (Exception e) {
                            // Reached on user cancel and on any other exception, such as
                            // createUniqueDir throwing.
                            ProgressManager.getInstance().getProgressCallback().InterruptTransform(lastDropPackage, 4);
                            EasyLog.exception("SinkFrameworkMonitor", "cancel download ", e);
                            if (callback != null) {
                                callback.onComplete();
                            }
                        } finally {
                            EasyLog.info("SinkFrameworkMonitor", "download finally");
                            // Closes both streams on every exit, including after the explicit
                            // close above.
                            PipeUtils.closeQuietly(destination);
                            PipeUtils.closeQuietly(reader);
                        }
                        // Clears the busy status after any caught outcome. The mkdir-failure
                        // return skips this line but has already cleared the status itself.
                        ProgressManager.getInstance().setStatus(false);
                    }

                    @Override
                    public void onStop() {
                        EasyLog.debug("SinkFrameworkMonitor", "downloadFiles onFailed: ");
                        ProgressManager.getInstance().setStatus(false);
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }

                    @Override
                    public void onStart() {
                        EasyLog.debug("SinkFrameworkMonitor", "downloadFiles onSuccess: ");
                        ProgressManager.getInstance().setStatus(false);
                    }
                });
            }
        });
    }

    /**
     * Holds one drop's point and window. Each downloaded file is media-scanned. When a scan
     * finishes and the target accepted the drop and is not the gallery package, a start, drop and
     * end drag of the file's content URI is injected at that point.
     */
    class DownloadCallback implements FileCallback {
        @Override
        public void onFileReady(File file) {
            // The listener is built per file, so every scan completion knows which file it belongs
            // to.
            MediaScannerConnection.scanFile(CastContextProvider.getInstance().getContext(), new String[]{file.toString()}, null, new ScanCompletedListener(file));
        }

        @Override
        public void onComplete() {
            // Called on stop and failure paths so the next drop does not reuse these coordinates.
            resetDragCoords();
        }

        class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
            private File file;

            ScanCompletedListener(File file) {
                this.file = file;
            }

            @Override
            public void onScanCompleted(String path, Uri uri) {
                EasyLog.debug("SinkFrameworkMonitor", "update ExternalStorage Scanned  path:" + path + " uri=" + uri);
                // Both values are read when the scan completes, not when the drop happened.
                if (supportsDrop && !"com.vivo.gallery".equals(lastDropPackage)) {
                    String[] mimeTypes = new String[]{getMimeType(file.getAbsolutePath())};
                    ClipDescription description = new ClipDescription("vpctophone", mimeTypes);
                    ClipData.Item item = new ClipData.Item(uri);
                    ClipData data = new ClipData(description, item);


                    // The three events go out in start, drop, end order, the same sequence as the
                    // text path, so the target sees a complete drag.
                    dragInjector.dispatchDragEvent(DragEvent.ACTION_DRAG_STARTED, dragX, dragY, data.getDescription(), data, true, lastWindow);
                    dragInjector.dispatchDragEvent(DragEvent.ACTION_DROP, dragX, dragY, data.getDescription(), data, true, lastWindow);
                    dragInjector.dispatchDragEvent(DragEvent.ACTION_DRAG_ENDED, dragX, dragY, data.getDescription(), data, true, lastWindow);
                }
                // Runs after every scan. Later files in a multi-file drop still use this object's
                // own dragX, dragY and lastWindow, so they are injected at the same point.
                resetDragCoords();
            }
        }

        private int dragX;
        private int dragY;
        private String lastWindow;

        /**
         * Takes the point and window as handleDrop finally resolved them, custom-key values
         * included.
         */
        DownloadCallback(int x, int y, String lastWindow) {
            dragX = x;
            dragY = y;
            this.lastWindow = lastWindow;
        }
    }


    /**
     * Stores the coordinates only for free-window events. Any event releases a waiting latch and
     * then clears it, so one event ends at most one wait and a later event with no waiter only
     * stores values.
     */
    public void onDragCustomKeyReady(int x, int y, String window, boolean isFreeWindow) {
        if (isFreeWindow) {
            EasyLog.debug("SinkFrameworkMonitor", "dragEventCustomKeyCountDown isFreeWindow is true.");
            dragCustomX = x;
            dragCustomY = y;
            dragCustomWindow = window;
        }
        if (customKeyLatch == null) {
            return;
        }
        EasyLog.debug("SinkFrameworkMonitor", "request drag event custom Key latch count down");
        customKeyLatch.countDown();
        customKeyLatch = null;
    }

    // mainhandle func
    private void updateDragShadow(int dragEvent, boolean result, String packageName) {
        // For a location event whose result differs from the recorded flag, the shadow is changed.
        // Every other event, including a location event already applied by handleDragResult, goes
        // to onChangeDragAnimation.
        if (dragEvent == DragEvent.ACTION_DRAG_LOCATION && dragShadowShown != result) {
            dragShadowShown = result;
            ISinkAppDragCallback dragCallback = CastSink.getInstance().getDragCallback();
            if (dragCallback != null) {
                dragCallback.onChangeDragShadow(dragEvent, result, packageName);
            } else{
                EasyLog.error("SinkFrameworkMonitor", "ISinkAppDragCallback is null");
            }
        } else {
            ISinkAppDragCallback dragCallback = CastSink.getInstance().getDragCallback();
            if (dragCallback != null) {
                dragCallback.onChangeDragAnimation(dragEvent, packageName);
            } else {
                EasyLog.error("SinkFrameworkMonitor", "ISinkAppDragCallback is null");
            }

        }
    }

    // mainhandle msg
    private void handleDrop(int x,int y, ClipData data, String lastWindow) {
        // The checks run in a set order, each one ending the drop. A connected source session is
        // stopped; a running transfer gets onDragging; a stopped sink shows a toast; a missing
        // callback logs an error. Only then are permissions, text and files handled.
        EasyLog.debug("SinkFrameworkMonitor", "notifyDropStartedFromPC:" + data + ",lastwindow:" + lastWindow);
        if (CastSinkManager.getInstance().isSourceConnected()) {
            CastSinkManager.getInstance().stopSourceSession();
            return;
        }

        // 当前正在传输文件
        if (ProgressManager.getInstance().getStatus()) {
            ProgressManager.getInstance().getProgressCallback().onDragging();
            return;
        }

        if (CastSinkManager.getInstance().isStopped()) {
            CastSinkManager.getInstance().showDocumentUploadToast();
            return;
        }

        ISinkAppDragCallback cb = CastSinkManager.getInstance().getDragCallback();
        if (cb == null) {
            EasyLog.error("SinkFrameworkMonitor", "error castDragCallback is null");
            return;
        }
        EasyLog.debugArgs("SinkFrameworkMonitor", "drag: targetAppPackageName ", targetPackage, " isSupportDrop ", supportsDrop, " mDropText is null = ", dropText == null);
        // Only file drops are checked, and only into an accepting app that
        // SystemConfigAppWhiteManage says needs the check. A pending dropText skips it.
        if (dropText == null && supportsDrop && SystemConfigAppWhiteManage.needCheckPermission(targetPackage)) {
            Set<String> whitePermissionSet = new HashSet<>();
            // The permission checked is READ_MEDIA_VIDEO from API 33 and WRITE_EXTERNAL_STORAGE
            // below that.
            String loadPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? android.Manifest.permission.READ_MEDIA_VIDEO : android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
            whitePermissionSet.add(loadPermission);
            String[] deniedPermissions = PackageInfoUtils.getAppDeniedPermissions(CastContextProvider.getInstance().getContext(), targetPackage, whitePermissionSet);
            String[] grantedPermissions = PackageInfoUtils.getAppGrantPermissions(CastContextProvider.getInstance().getContext(), targetPackage, whitePermissionSet);


            // The drop is refused when a non-null denied list has entries or a non-null granted
            // list is empty. Null arrays pass this test.
            if ((deniedPermissions != null && deniedPermissions.length != 0) || (grantedPermissions != null && grantedPermissions.length == 0)) {
                ProgressManager.getInstance().getProgressCallback().setDropPkg(targetPackage);
                ProgressManager.getInstance().getProgressCallback().permissionNotSupport(targetPackage, 3);
                return;
            }
        }
        // Marks a transfer as running before the wait for custom coordinates. The text path clears
        // it right away; the file path clears it from the transfer listener.
        ProgressManager.getInstance().setStatus(true);

        // if drag coords is invalid, try get drag custom key
        if (awaitDragCustomKey()) {
            // When the wait succeeds, the system-reported point and window are replaced. After a
            // latch release with nothing stored, these are -1 and null.
            x = dragCustomX;
            y = dragCustomY;
            lastWindow = dragCustomWindow;
        }
        if (dropText != null) {
            // The text is wrapped as a single plain-text item and injected as a full start, drop,
            // end sequence at the resolved point.
            ClipData.Item item = new ClipData.Item(dropText);
            String[] mimeTypes = new String[]{"text/plain"};
            ClipDescription description = new ClipDescription("drag file", mimeTypes);
            ClipData textData = new ClipData(description, item);
            EasyLog.debug("SinkFrameworkMonitor", "injectDragEvent: data=" + textData);

            dragInjector.dispatchDragEvent(DragEvent.ACTION_DRAG_STARTED, x, y, description, textData, true, lastWindow);
            dragInjector.dispatchDragEvent(DragEvent.ACTION_DROP, x, y, description, textData, true, lastWindow);
            dragInjector.dispatchDragEvent(DragEvent.ACTION_DRAG_ENDED, x, y, description, textData, true, lastWindow);

            // Clearing the text makes the next drop go back to downloading files.
            dropText = null;
            ProgressManager.getInstance().setStatus(false);
            resetDragCoords();
            return;
        }

        if (dropItems == null) {
            EasyLog.error("SinkFrameworkMonitor", "mDropItems can not be null");
            return;
        }
        String pkg = null;
        if (data != null) {
            if (dropItems.size() > 0) {
                // The first item's fileFrom becomes the packageName for trace events, and only
                // when the drop carried clip data; otherwise it stays null.
                pkg = ((DropItem) dropItems.get(0)).fileFrom;
            }

        }

        // The callback captures the resolved point and window so files can be injected after their
        // media scans.
        downloadFiles(null, dropItems, pkg, new DownloadCallback(x, y, lastWindow));
    }

    public void setDropItems(ArrayList items) {
        dropItems = items;
    }

    private void handlePrimaryClip(ClipData clipData){
        // Nothing is forwarded while clip sharing is disabled in GlobalSettings.
        if (!GlobalSettings.isVivoCastClipEnable()) {
            EasyLog.debug("SinkFrameworkMonitor", "handleNotifyPrimaryClip clipboardEnable is true.");
            return;
        }

        if (clipData == null) {
            return;
        }

        // Only the first item is forwarded.
        ClipData.Item item = clipData.getItemAt(0);
        String string;
        if (null == item) {
            return;
        }

        // Plain text wins over HTML. An item with neither sends nothing.
        if (item.getText() != null) {
            string = item.getText().toString();
            EasyLog.debug("SinkFrameworkMonitor", "handleNotifyPrimaryClip: text=" + string);
            // The peer's message format decides the encoding: a binary TextEvent2 of type 3 when
            // new commands are supported, otherwise a prefixed text line.
            if (CastContextProvider.getInstance().isNewMsgCmd()) {
                CastSinkManager.getInstance().sendBinaryToSource(new TextEvent2((short) 3, string));
            } else {
                CastSinkManager.getInstance().sendTextToSource("PC_SHARE_COPY_TEXT:" + string);
            }
        } else if (item.getHtmlText() != null) {
            string = item.getHtmlText();
            EasyLog.debug("SinkFrameworkMonitor", "handleNotifyPrimaryClip: html text=" + string);
            if (CastContextProvider.getInstance().isNewMsgCmd()) {
                CastSinkManager.getInstance().sendBinaryToSource(new TextEvent2((short) 3, string));
            } else {
                CastSinkManager.getInstance().sendTextToSource("PC_SHARE_COPY_TEXT:" + string);
            }
        }
    }

    /**
     * Carries a drop's four values through message 8, since a Message holds only two ints and one
     * object.
     */
    public class DropPayload{
        int dragX;
        int dragY;
        ClipData clipData;
        String windowTitle;
    }
}
