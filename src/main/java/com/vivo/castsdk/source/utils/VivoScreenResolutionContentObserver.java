/*
 * Forwards each content change to the handler passed at construction as a message whose what is
 * 101, so the handler's owner reacts on that handler's thread; the observer does not register
 * itself.
 */
package com.vivo.castsdk.source.utils;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;

import com.vivo.easy.logger.EasyLog;

public class VivoScreenResolutionContentObserver extends ContentObserver {

    private static String TAG = "VivoScreenResolutionContentObserver";
    private static int SYSTEM_VIVO_SCREEN_RESOLUTION = 101;
    private Handler mHandler;

    public VivoScreenResolutionContentObserver(Handler handler) {
        super(handler);
        mHandler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        EasyLog.h(TAG,"-------------the SYSTEM_VIVO_SCREEN_RESOLUTION has changed-------------");
        // With a null handler the change is only logged.
        if (mHandler != null) {
            Message msg = Message.obtain();
            msg.what = SYSTEM_VIVO_SCREEN_RESOLUTION;
            mHandler.sendMessage(msg);
        }
    }
}
