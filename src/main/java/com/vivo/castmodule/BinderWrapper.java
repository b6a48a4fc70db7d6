/*
 * Holds one IInterface reference, fixed at construction and never exposed.
 */
package com.vivo.castmodule;

import android.os.IInterface;

public final class BinderWrapper {
    private final IInterface binder;

    public BinderWrapper(IInterface binder) {
        this.binder = binder;
    }
}
