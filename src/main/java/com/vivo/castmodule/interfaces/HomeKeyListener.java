/*
 * Listener with one method that receives a key event type string.
 */
package com.vivo.castmodule.interfaces;

/**
 * 按键监听回调
 */
public interface HomeKeyListener {
    void homeKey(String type);
}
