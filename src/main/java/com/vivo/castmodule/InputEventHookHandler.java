/*
 * Serves as the dynamic proxy handler for an input monitor listener and turns each MotionEvent it
 * receives into shared UserAttention state. Events carrying every bit of
 * EventController.pcShareEventFlag enter PC share mode: attention becomes 2, the soft input is
 * hidden and the forced brightness-off countdown starts. Any other motion event sets attention 1
 * and stops that countdown, and on device type 0 it may post a UserAttentionEvent, gated by a
 * 15-second gap.
 */
package com.vivo.castmodule;

import android.content.Context;
import android.view.MotionEvent;

import com.vivo.castsdk.common.utils.PcMirroringUtil;
import com.vivo.castsdk.sdk.common.eventbus.UserAttentionEvent;
import com.vivo.castsdk.sdk.source.CastSource;
import com.vivo.castsdk.source.ForceBrightnessOffManager;

import eventbus.EventBusHolder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * input事件hook类,用于控制输入事件
 */
public class InputEventHookHandler implements InvocationHandler {
    private long lastEventTime = 0L;
    private Context context;
    private InputMethodManagerProxy inputMethodManager;
    public InputEventHookHandler(Context context) {
        this.context = context;
        this.inputMethodManager = CastSource.getInstance().getServiceManager().getInputMethodManager();
    }

    /**
     * 距上次输入事件是否已超过15秒，并记录本次时间
     * @return 是否需要上报用户关注事件
     */
    private boolean isUserAttentionDue() {
        // Example: with the previous check at 10,000 ms, a check at 20,000 ms has a gap of 10,000
        // and is not due, while one at 25,000 ms would be; because every check renews the stamp,
        // events spaced under 15 s apart never become due.
        boolean due = System.currentTimeMillis() - this.lastEventTime >= 15000;
        this.lastEventTime = System.currentTimeMillis();
        return due;
    }

    /**
     * 当前是否处于pc Share模式。
     * @return 是否处于pc Share模式;
     */
    public boolean isPcShareActive() {
        return UserAttention.getInstance().getAttention() == 2;
    }

    /**
     * 进入pc黑屏分享模式
     */
    public void enterPcShareMode() {
        UserAttention.getInstance().setAttention(2);
        inputMethodManager.hideSoftInputIfAllowed();
        ForceBrightnessOffManager.getInstance().startForceBrightnessOffCountDownIfNeed();
    }

    public boolean useDispatchEventMethod() {
        return isPcShareActive();
    }

    public void dispatchInject() {
        enterPcShareMode();
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        // Any other listener method, or a call without arguments, only returns false.
        if (args != null && "onInputEvent".equals(method.getName())) {
            Object obj = args[0];
            // Nothing changes unless both phone and PC support PC share and an input method proxy
            // was obtained.
            if ((obj instanceof MotionEvent) && PcMirroringUtil.isPcAndPhoneAllSupportPcShare() && this.inputMethodManager != null) {
                MotionEvent ev = (MotionEvent) obj;
                if ((ev.getFlags() & EventController.pcShareEventFlag) == EventController.pcShareEventFlag) {
                    enterPcShareMode();
                } else {
                    UserAttention.getInstance().setAttention(1);
                    ForceBrightnessOffManager.getInstance().stopForceBrightnessOffCountDownIfNeed();
                    if (CastSource.getInstance().mDeviceType == 0 && isUserAttentionDue()) {
                        EventBusHolder.getDefault().post(new UserAttentionEvent(1));
                    }
                }
            }
        }
        return false;
    }
}
