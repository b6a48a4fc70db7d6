/*
 * On each change notification it logs and posts a message with what = 100 to the handler given at
 * construction, which also delivers the observer's callbacks.
 */
package com.vivo.castsdk.source.utils;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;

import com.vivo.easy.logger.EasyLog;

public class SystemNavigationContentObserver extends ContentObserver {
    private static String TAG = "SystemNavigationContentObserver";
    private static int SYSTEM_NAVIGATION = 100;

    private Handler mHandler;
    public SystemNavigationContentObserver(Handler handler) {
        super(handler);
        mHandler = handler;
    }

    /**
     * selfChange is ignored; with a null handler the change is only logged.
     */
    @Override
    public void onChange(boolean selfChange) {
        EasyLog.h(TAG, "-------------the SYSTEM_NAVIGATION has changed-------------");
        if(mHandler != null) {
            Message msg = Message.obtain();
            msg.what = SYSTEM_NAVIGATION;
            mHandler.sendMessage(msg);
        }
    }
}
