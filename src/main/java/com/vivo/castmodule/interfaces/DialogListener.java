/*
 * Callback with a single method, fired when a dialog is submitted.
 */
package com.vivo.castmodule.interfaces;

/**
 * 弹窗dialog回调
 */
public interface DialogListener {
    void onSubmit();
}
