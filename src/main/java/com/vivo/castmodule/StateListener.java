/*
 * Callback telling the listener whether casting is active after a state change.
 */
package com.vivo.castmodule;

public interface StateListener {
    void onStateChanged(boolean isCasting);
}
