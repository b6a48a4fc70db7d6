package com.vivo.upnpserver.application;

import android.content.res.Resources;
import android.os.RemoteException;
import android.view.IWindowManager;
import android.view.WindowManagerGlobal;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWindowManagerGlobal;

/**
 * Robolectric's window manager service, answering getInitialDisplayDensity with the display's density as a
 * device's does (Robolectric's answers 0, which the lock-screen card divides by). Listed in robolectric.properties.
 */
@Implements(value = WindowManagerGlobal.class, isInAndroidSdk = false)
public class ShadowInitialDensity extends ShadowWindowManagerGlobal {
    @Implementation
    public static Object getWindowManagerService() throws RemoteException {
        Object real = ShadowWindowManagerGlobal.getWindowManagerService();
        return Proxy.newProxyInstance(IWindowManager.class.getClassLoader(), new Class<?>[] {IWindowManager.class},
                (proxy, method, args) -> {
                    if ("getInitialDisplayDensity".equals(method.getName())) {
                        return Resources.getSystem().getDisplayMetrics().densityDpi;
                    }
                    try {
                        return method.invoke(real, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }
}
