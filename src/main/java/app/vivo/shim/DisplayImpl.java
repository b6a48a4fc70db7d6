package app.vivo.shim;

import android.content.ComponentName;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.input.InputManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.vivo.car.annotations.AndroidVersion;
import com.vivo.car.annotations.ApiVersion;
import com.vivo.car.annotations.VersionCheck;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import vivo.cast.api.ApiFactory;
import app.reflect.DisplayConstants;
import app.reflect.VirtualDisplayHolder;
import callback3.CallErrorListener;
import app.brinotix.ContextUtil;
import app.brinotix.DebugThrower;
import app.brinotix.ThreadHelper;
import app.brinotix.BrinoTixLog;
import app.brinotix.VersionChecker;

/**
 * Display-side operations: layer filtering, input injection into a chosen display, and tracking of
 * virtual display holders by id and name.
 */
public class DisplayImpl {

    /**
     * Holders are keyed by display name. displayNameById maps a display id to that name, and
     * releaseDisplay removes both entries together. The maps are concurrent because display
     * callbacks arrive on the worker thread.
     */
    Map<String, VirtualDisplayHolder> displayHolders = new ConcurrentHashMap<String, VirtualDisplayHolder>();
    Map<Integer, String> displayNameById = new ConcurrentHashMap<Integer, String>();
    public DisplayManager displayManager;
    public WindowManager windowManager;

    public DisplayImpl() {
        BrinoTixLog.verbose("VivoDisplayImpl", "init");

        final Context context = ContextUtil.getApplication();
        if (context == null) {
            DebugThrower.logIllegalArgument("VivoDisplayImpl", "application is null when create VivoDisplayApi");
        }

        displayManager = context.getSystemService(DisplayManager.class);
        // The listener runs on the worker handler, so these callbacks come on that thread, not the
        // constructing one.
        displayManager.registerDisplayListener(new DisplayManager.DisplayListener() {
            @Override
            public void onDisplayAdded(int displayId) {

                BrinoTixLog.verbose("VivoDisplayImpl", "onDisplayAdded " + displayId);

                if (displayListener != null) {
                    displayListener.onDisplayAdded(displayId);
                }
            }

            @Override
            public void onDisplayChanged(int displayId) {

                BrinoTixLog.verbose("VivoDisplayImpl", "onDisplayChanged " + displayId);

                if (displayListener != null) {
                    displayListener.onDisplayChanged(displayId);
                }
            }

            @Override
            public void onDisplayRemoved(int displayId) {

                BrinoTixLog.verbose("VivoDisplayImpl", "onDisplayRemoved " + displayId);

                if (displayListener != null) {
                    displayListener.onDisplayRemoved(displayId);
                }

                // A display removed by the system also has its holder released and its map entries
                // dropped.
                releaseDisplay(displayId);
            }
        }, ThreadHelper.getWorkerHandler());

        windowManager = context.getSystemService(WindowManager.class);
    }

    @VersionCheck(ANDROID_VERSION = AndroidVersion.ANDROID_NULL,
            API_VERSION = ApiVersion.API_1)
    public boolean filterLayers(int displayId, List<String> layerList, CallErrorListener... listener) {
        // A failed check returns false without touching the layers.
        int check_result = VersionChecker.checkVersion(1, -1, "FilterLayers", listener);
        BrinoTixLog.debug("VivoDisplayImpl", "check_result:FilterLayers");
        if (check_result != 0) {
            return false;
        }

        BrinoTixLog.debug("VivoDisplayImpl", "call new FilterLayers displayId =" + displayId + ",arg layers =" + new Gson().toJson(layerList));
        final List<String> newStyleFormat = new ArrayList<String>();
        boolean old_format = false;
        // Any prefixed entry switches to the stripped list; entries without a known prefix are dropped
        for (String layer : layerList) {
            if (layer.startsWith(DisplayConstants.displayPrefix)) {
                old_format = true;
            } else {
                // Example: ["inside:A", "B"] becomes ["A"], with B dropped. ["B"] alone is kept as
                // ["B"] because no prefixed entry was seen. [displayPrefix + "x"] becomes an empty
                // list and the call returns false.
                if (layer.startsWith("inside:")) {
                    // 7 is the length of "inside:". A bare "inside:" adds nothing but still
                    // switches to the stripped list.
                    String layername = layer.substring(7);
                    if (!TextUtils.isEmpty(layername)) {
                        newStyleFormat.add(layername);
                    }
                    old_format = true;
                } else if (layer.startsWith("outside:")) {
                    // 8 is the length of "outside:".
                    String layername = layer.substring(8);
                    if (!TextUtils.isEmpty(layername)) {
                        newStyleFormat.add(layername);
                    }
                    old_format = true;
                }
            }
        }

        if (!old_format) {
            BrinoTixLog.verbose("VivoDisplayImpl", "not old format");
        } else {
            layerList = newStyleFormat;
        }

        // An empty list reaches here either when the caller passed none or when every prefixed
        // entry stripped to nothing.
        if (layerList.size() <= 0) {
            DebugThrower.logIllegalArgument("VivoDisplayImpl", "Layers empty when FilterLayers");
            return false;
        }

        BrinoTixLog.verbose("VivoDisplayImpl", "final layerList = " + new Gson().toJson(layerList));
        // Above API 33 the list goes to setPrivacyProtectionL. At 33 and below it goes to
        // setFilterLayers. Both receive the same list.
        if (Build.VERSION.SDK_INT > 33) {
            BrinoTixLog.verbose("VivoDisplayImpl", "Build.VERSION.SDK_INT > 33");
            ApiFactory.getCastManager().setPrivacyProtectionL(displayId, layerList);
        } else {
            BrinoTixLog.verbose("VivoDisplayImpl", "Build.VERSION.SDK_INT < 32");
            ApiFactory.getCastManager().setFilterLayers(displayId, layerList);
        }

        return true;
    }

    /**
     * Retargets the given KeyEvent to displayId and injects it. Returns false on any failure
     * instead of throwing.
     */
    public boolean injectKeyEvent(int displayId, KeyEvent data) {
        BrinoTixLog.verbose("VivoDisplayImpl", "key" + new Gson().toJson(data));
        boolean result = false;
        try {
            // setDisplayId is reached by reflection and changes the caller's event object itself.
            Method method_setDisplayId = KeyEvent.class.getDeclaredMethod("setDisplayId", int.class);
            method_setDisplayId.setAccessible(true);
            method_setDisplayId.invoke(data, displayId);

            InputManager inputManager = ContextUtil.getApplication().getApplicationContext().getSystemService(
                    InputManager.class);
            // injectInputEvent(InputEvent, int) is also reached by reflection. A missing method or
            // a refused call lands in the catch below.
            Method injectInputEvent = InputManager.class.getDeclaredMethod("injectInputEvent",
                    InputEvent.class, int.class);
            injectInputEvent.setAccessible(true);
            BrinoTixLog.debug("VivoDisplayImpl", "inject KeyEvent to diaplay,id =" + displayId + ",keyCode = " + data.getKeyCode());
            result = (boolean) injectInputEvent.invoke(inputManager, data, 0);
            BrinoTixLog.debug("VivoDisplayImpl", "inject MotionEvent result :" + result);
        } catch (Exception e) {
            BrinoTixLog.debug("VivoDisplayImpl", "inject KeyEvent fail cause:" + e);
        }
        return result;
    }

    /**
     * Like injectKeyEvent, but a null event throws before the try because data is dereferenced in
     * the log line.
     */
    public boolean injectMotionEvent(int displayId, MotionEvent data) {
        BrinoTixLog.debug("VivoDisplayImpl", "inject MotionEvent to diaplay,id = " + displayId + ",action = " + data.getAction());
        boolean result = false;
        try {
            Method method_setDisplayId = MotionEvent.class.getDeclaredMethod("setDisplayId", int.class);
            method_setDisplayId.setAccessible(true);
            method_setDisplayId.invoke(data, displayId);

            InputManager inputManager = ContextUtil.getApplication().getApplicationContext().getSystemService(
                    InputManager.class);

            Method injectInputEvent = InputManager.class.getDeclaredMethod("injectInputEvent",
                    InputEvent.class, int.class);
            injectInputEvent.setAccessible(true);
            result = (boolean) injectInputEvent.invoke(inputManager, data, 0);
            BrinoTixLog.debug("VivoDisplayImpl", "inject MotionEvent result :" + result);
            // The event is recycled after a completed injection, so the caller must not use it
            // afterwards. If an exception is thrown first, it is not recycled.
            data.recycle();
        } catch (Exception e) {
            BrinoTixLog.debug("VivoDisplayImpl", "inject MotionEvent fail cause: " + e);
        }
        return result;
    }

    @VersionCheck(ANDROID_VERSION = AndroidVersion.ANDROID_NULL,
            API_VERSION = ApiVersion.API_1)
    public ComponentName getForegroundAppForDisplay(int displayId, CallErrorListener... listener) {
        int check_result = VersionChecker.checkVersion(
                1, -1, "getForegroundAppForDisplay", listener);
        BrinoTixLog.debug("VivoDisplayImpl", "check_result:getForegroundAppForDisplay");
        if (check_result != 0) {
            return null;
        }
        // A failed check returns null.
        return ApiFactory.getCastManager().getForegroundApp(displayId);
    }

    @VersionCheck(ANDROID_VERSION = AndroidVersion.ANDROID_NULL,
            API_VERSION = ApiVersion.API_1)
    public boolean moveAppToDisplay2(int displayId, int taskId, boolean force,
                                     boolean allowContunue, String szTaskName,
                                     CallErrorListener... listener) {
        int check_result = VersionChecker.checkVersion(1, -1, "moveAppToDisplay", listener);
        BrinoTixLog.debug("VivoDisplayImpl", "check_result:moveAppToDisplay");
        if (check_result != 0) {
            return false;
        }
        return ApiFactory.getCastManager().moveAppToDisplay(displayId, taskId, force, szTaskName);
    }

    @VersionCheck(ANDROID_VERSION = AndroidVersion.ANDROID_NULL,
            API_VERSION = ApiVersion.API_1)
    public int registerVirtualDisplayInfo2(String packageName, String displayName, int flags,
                                           CallErrorListener... listener) {
        int check_result = VersionChecker.checkVersion(
                1, -1, "registerVirtualDisplayInfo", listener);
        BrinoTixLog.debug("VivoDisplayImpl", "check_result:registerVirtualDisplayInfo");
        if (check_result != 0) {
            // A failed check returns 0.
            return 0;
        }

        BrinoTixLog.verbose("VivoDisplayImpl", "registerVirtualDisplayInfo " + "pkg:" + packageName + ",name:" + displayName + ",flags:" + flags);
        return ApiFactory.getCastManager().registerVirtualDisplayInfo(packageName, displayName, flags);
    }

    /**
     * Synchronized so the worker-thread callback and direct callers don't interleave the two-map
     * removal. The listener arguments are not used.
     */
    public synchronized void releaseDisplay(int displayId, CallErrorListener... listener) {

        BrinoTixLog.verbose("VivoDisplayImpl", "releaseDisplay id = " + displayId);

        // Ids with no recorded name are ignored. A known id always loses its mapping, even when no
        // holder exists under its name.
        if (displayNameById.containsKey(displayId)) {
            String name = displayNameById.get(displayId);
            if (!TextUtils.isEmpty(name) && displayHolders.containsKey(name)) {
                VirtualDisplayHolder holder = displayHolders.get(name);
                if (holder != null) {
                    holder.release();
                }
                displayHolders.remove(name);
            }
            displayNameById.remove(displayId);
        }
    }

    private DisplayManager.DisplayListener displayListener = null;
}
