/*
 * Sets a window's touchable region by hooking the hidden
 * ViewTreeObserver.OnComputeInternalInsetsListener through reflection. createListener builds a
 * dynamic proxy of that interface backed by this object, addInsetsListener registers it on an
 * observer, and removeInsetsListener unregisters one listener again. When the proxy is called,
 * invoke copies the Region last given to setRegion into the insets info argument. With no region
 * set, it changes a different field on that argument. Reflection errors are logged and swallowed,
 * so a failed hook leaves touch handling as it was.
 */
package com.vivo.castmodule;

import android.graphics.Region;
import android.view.ViewTreeObserver;

import com.vivo.easy.logger.EasyLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

public class InsetsListenerHelper implements InvocationHandler {
    /**
     * Read on each proxied call; null means no region is copied.
     */
    private Region region = null;

    public static void addInsetsListener(ViewTreeObserver observer, Object listener) {
        if (observer == null) return;
        try {
            Class<?> listenerClz = Class.forName("android.view.ViewTreeObserver$OnComputeInternalInsetsListener");
            Class<?> observerClz = Class.forName("android.view.ViewTreeObserver");
            Class<?>[] types = {listenerClz};
            Method method = observerClz.getDeclaredMethod("addOnComputeInternalInsetsListener", types);
            // Reflection is needed because both the method and the listener type are hidden from
            // the public SDK; the listener passed in is expected to be the proxy from
            // createListener.
            method.invoke(observer, listener);
        } catch (Exception e) {
            EasyLog.warn("OnComputeInternalInsets", "addOnComputeInternalInsetsListener: e " + e);
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        try {
            // args[0] is treated as the insets info object, and its touchableRegion and
            // mTouchableInsets fields are reached by name after setAccessible.
            Field touchableRegion = args[0].getClass().getDeclaredField("touchableRegion");
            touchableRegion.setAccessible(true);
            Field insetsDecision = args[0].getClass().getDeclaredField("mTouchableInsets");
            insetsDecision.setAccessible(true);
            // With a region, Region.set copies its shape into the info's own Region and
            // mTouchableInsets becomes 3; with none, mTouchableInsets becomes 0. Later edits to
            // the stored Region show only at the next callback.
            if (region != null) {
                ((Region) touchableRegion.get(args[0])).set(region);
                insetsDecision.set(args[0], 3);
            } else {
                insetsDecision.set(args[0], 0);
            }
        } catch (Exception e) {
            EasyLog.warn("OnComputeInternalInsets", "invoke: e " + e);
        }
        return null;
    }

    public Object createListener() {
        Object obj = null;
        try {
            Class<?> listenerClz = Class.forName("android.view.ViewTreeObserver$OnComputeInternalInsetsListener");
            Class<?>[] listeners = {listenerClz};
            // The proxy implements only the listener interface and routes all of its method calls,
            // including equals, hashCode and toString, to invoke.
            obj = Proxy.newProxyInstance(InsetsListenerHelper.class.getClassLoader(), listeners, this);
        } catch (Exception e) {
            EasyLog.warn("OnComputeInternalInsets", "getListener: e " + e);
        }
        // Stays null if the interface cannot be loaded or the proxy cannot be built.
        return obj;
    }

    public static void removeInsetsListener(ViewTreeObserver observer) {
        if (observer == null) return;
        try {
            Class<?> observerClz = Class.forName("android.view.ViewTreeObserver");
            // Reads the observer's private listener collection and calls its getArray method by
            // reflection to see what is registered.
            Field listenerField = observer.getClass().getDeclaredField("mOnComputeInternalInsetsListeners");
            listenerField.setAccessible(true);
            Object obj = listenerField.get(observer);
            Method method = obj.getClass().getDeclaredMethod("getArray");
            method.setAccessible(true);
            ArrayList<Object> objs = (ArrayList<Object>) method.invoke(obj);
            Class<?> listenerClz = Class.forName("android.view.ViewTreeObserver$OnComputeInternalInsetsListener");
            Class<?>[] types = {listenerClz};
            if (objs != null && objs.size() > 0) {
                Method removeMethod = observerClz.getDeclaredMethod("removeOnComputeInternalInsetsListener", types);
                // Only the first registered listener is removed, whichever object it is; an empty
                // or null list does nothing.
                Object obj_listener = objs.get(0);
                removeMethod.invoke(observer, obj_listener);
            }
        } catch (Exception e) {
            EasyLog.warn("OnComputeInternalInsets", "removeOnComputeInternalInsetsListener: e " + e);
        }
    }

    /**
     * Stores the reference without copying; it takes effect at the next insets computation, and
     * null selects the mTouchableInsets value 0.
     */
    public void setRegion(Region region) {
        this.region = region;
    }
}
