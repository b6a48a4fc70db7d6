/*
 * Calls injectInputEvent(InputEvent, int) on a system input manager binder interface through
 * reflection. The method is looked up once in the constructor and reused for every event; a failed
 * lookup or invocation is rethrown as AssertionError.
 */
package com.vivo.castmodule;

import android.os.IInterface;
import android.view.InputEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class InputInjector {
    private final IInterface inputManager;
    private final Method injectMethod;

    public InputInjector(IInterface inputManager) {
        this.inputManager = inputManager;
        try {
            injectMethod = inputManager.getClass().getMethod("injectInputEvent", InputEvent.class, int.class);
        } catch (NoSuchMethodException e) {
            throw new AssertionError(e);
        }
    }

    public boolean injectInputEvent(InputEvent inputEvent, int mode) {
        try {
            // The reflected call returns a boxed Boolean, unboxed here.
            return (Boolean) injectMethod.invoke(inputManager, inputEvent, mode);
        } catch (InvocationTargetException | IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
