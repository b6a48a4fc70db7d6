/*
 * Registers and removes rotation watchers for the default display through the window manager
 * service, logging failures instead of throwing them.
 */
package com.evrebex.maxhub.screensharesdk.windowmanger;

import android.os.RemoteException;
import android.os.ServiceManager;
import android.view.Display;
import android.view.IRotationWatcher;
import android.view.IWindowManager;

import com.evrebex.maxhub.screensharesdk.common.utils.RLog;

/**
 * The window manager's rotation watch for the default display: the mirror re-sizes its encoder
 * when the screen turns.
 */
public class WindowHelper {
    private static final String TAG = "WindowHelper";
    private static final WindowHelper INSTANCE = new WindowHelper();

    public static WindowHelper getInstance() {
        return INSTANCE;
    }

    private IWindowManager windowManager() {
        // Looked up on each call. With no such service the binder is null and asInterface returns
        // null, and the callers' RuntimeException catch absorbs the resulting
        // NullPointerException.
        return IWindowManager.Stub.asInterface(ServiceManager.getService("window"));
    }

    public void registerRotationWatcher(IRotationWatcher watcher) {
        try {
            windowManager().watchRotation(watcher, Display.DEFAULT_DISPLAY);
        } catch (RemoteException | RuntimeException e) {
            RLog.e(TAG, "registerRotationWatcher: " + e);
        }
    }

    public void unregisterRotationWatcher(IRotationWatcher watcher) {
        try {
            windowManager().removeRotationWatcher(watcher);
        } catch (RemoteException | RuntimeException e) {
            RLog.e(TAG, "unregisterRotationWatcher: " + e);
        }
    }
}
