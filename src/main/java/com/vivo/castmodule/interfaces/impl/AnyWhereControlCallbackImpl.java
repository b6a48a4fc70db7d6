/*
 * No-op implementation of the accept/reject dialog callback; every method body is empty, so every
 * call is ignored.
 */
package com.vivo.castmodule.interfaces.impl;

import com.vivo.castmodule.interfaces.INoticeUpnpShowDialogCallback;

/**
 * AnyWhereControl回调实现类
 */
public class AnyWhereControlCallbackImpl implements INoticeUpnpShowDialogCallback {

    @Override
    public void accept() {

    }

    @Override
    public void reject() {

    }

    @Override
    public void accept(int type) {

    }

    @Override
    public void reject(int type) {

    }
}
