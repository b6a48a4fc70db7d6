/*
 * Calls isInteractive on a power manager binder interface through reflection, resolving the method
 * once in the constructor. A failed lookup or invocation becomes an AssertionError.
 */
package com.vivo.castmodule;

import android.os.IInterface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class InteractiveChecker {
    private final IInterface powerManager;
    private final Method isInteractiveMethod;

    public InteractiveChecker(IInterface powerManager) {
        this.powerManager = powerManager;
        try {
            isInteractiveMethod = powerManager.getClass().getMethod("isInteractive");
        } catch (NoSuchMethodException e) {
            throw new AssertionError(e);
        }
    }

    public boolean isInteractive() {
        try {
            // Unboxes the reflected Boolean result for each call.
            return (Boolean) isInteractiveMethod.invoke(powerManager);
        } catch (InvocationTargetException | IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
