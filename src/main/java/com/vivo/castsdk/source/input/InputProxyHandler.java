/*
 * Receives every call made on a dynamic proxy of an input-listener interface and acts only on
 * onInputEvent with a MotionEvent. When PC share is supported and an input method manager exists,
 * an event with the PC-share flag sets attention 2, hides the soft keyboard and starts the
 * brightness-off countdown. Any other event sets attention 1, stops that countdown and may post a
 * throttled UserAttentionEvent. Every call returns Boolean.FALSE.
 */
package com.vivo.castsdk.source.input;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.vivo.castsdk.common.utils.PcMirroringUtil;
import com.vivo.castmodule.InputMethodManagerProxy;
import com.vivo.castsdk.sdk.common.eventbus.UserAttentionEvent;
import com.vivo.castsdk.sdk.source.CastSource;
import com.vivo.castsdk.source.ForceBrightnessOffManager;
import com.vivo.castsdk.source.UserAttention;
import com.vivo.castmodule.EventController;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import eventbus.EventBusHolder;

public class InputProxyHandler implements InvocationHandler {
    private static final String TAG = "InputProxyHandler";
    private static final int NOTIFY_INTERVALS = 15 * 1000;
    private Context mContext;
    private InputMethodManagerProxy mInputMethodManager;
    private long lastNotifyTime = 0;

    @SuppressLint("UseSparseArrays")
    public InputProxyHandler(Context context) {
        mContext = context;
        // May be null; invoke checks it before handling any event.
        mInputMethodManager = CastSource.getInstance().getServiceManager().getInputMethodManager();
    }

    private int getWindowType() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            return WindowManager.LayoutParams.TYPE_PHONE;
        }
    }

    public void userFocusOnPAD() {
        UserAttention.getInstance().setAttention(2);
        mInputMethodManager.hideSoftInputIfAllowed();
        ForceBrightnessOffManager.getInstance().startForceBrightnessOffCountDownIfNeed();
    }

    /**
     * Updates lastNotifyTime on every call, so it returns true only after a 15 s gap since the
     * previous call, not since the previous post. Calls at 100 s, 110 s and 120 s give true,
     * false, false, because each gap is 10 s.
     */
    private boolean shouldNotify() {
        boolean notify = System.currentTimeMillis() - lastNotifyTime >= NOTIFY_INTERVALS;
        lastNotifyTime = System.currentTimeMillis();
        return notify;
    }

    @Override
    public Object invoke(Object o, Method method, Object[] objects) {
        // Proxy passes null arguments for methods with no parameters, so those calls return false
        // at once.
        if (null == objects) {
            return Boolean.FALSE;
        }

        String methodName = method.getName();
        if (methodName.equals("onInputEvent")) {
            if (null != objects && null != objects[0] && objects[0] instanceof MotionEvent) {
                MotionEvent motionEvent = (MotionEvent) objects[0];
                if (PcMirroringUtil.isPcAndPhoneAllSupportPcShare() && mInputMethodManager != null) {
                    // If the event has the pcShareEventFlag bit set it takes the attention-2 path;
                    // any other event counts as attention 1.
                    if ((motionEvent.getFlags() & EventController.pcShareEventFlag) == EventController.pcShareEventFlag) {
                        userFocusOnPAD();
                    } else {
                        UserAttention.getInstance().setAttention(1);
                        ForceBrightnessOffManager.getInstance().stopForceBrightnessOffCountDownIfNeed();
                        if (CastSource.getInstance().mDeviceType == 0) {
                            if (shouldNotify()) {
                                EventBusHolder.getDefault().post(new UserAttentionEvent(1));
                            }
                        }
                    }
                }
            }
        }
        return Boolean.FALSE;
    }
}
