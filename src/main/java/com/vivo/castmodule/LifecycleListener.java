/*
 * Declares the onReady and onRelease callbacks for implementers to receive.
 */
package com.vivo.castmodule;

public interface LifecycleListener {
    void onReady();

    void onRelease();
}
