/*
 * A lazily created singleton reports whether a framework hover-mode manager, reached by class name
 * through reflection, says it is visible. The class and its instance are cached in fields after
 * the first successful lookup, so later calls only resolve and invoke isVisible.
 */
package com.vivo.upnpserver.utils;

import java.lang.reflect.Method;

public final class UpnpHoverModeManager {
    private static volatile UpnpHoverModeManager instance = null;
    private Class<?> managerClass = null;
    private Object hoverModeManager = null;

    private UpnpHoverModeManager() {
    }

    public static UpnpHoverModeManager getInstance() {
        if (instance == null) {
            instance = new UpnpHoverModeManager();
        }
        return instance;
    }

    public boolean isVisible() {
        boolean result = false;
        Logger2.i("UpnpHoverModeManager", "isVisible");
        try {
            // The framework manager is only reachable through reflection.
            if (managerClass == null) {
                managerClass = Class.forName("com.vivo.framework.hovermode.VivoAppHoverModeManager");
            }
            if (hoverModeManager == null) {
                Method method = managerClass.getMethod("getInstance");
                hoverModeManager = method.invoke(managerClass);
            }
            Method method = managerClass.getMethod("isVisible");
            Object object = method.invoke(hoverModeManager);
            if (object != null) {
                result = (Boolean) object;
            }
        } catch (Exception e) {
            Logger2.e("UpnpHoverModeManager", "isVisible error " + e.getMessage());
        }
        return result;
    }
}
