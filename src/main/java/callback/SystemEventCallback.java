package callback;

import android.os.Bundle;

import callbacks.BaseCallback;

/** Told of the system events that a SystemEventMonitor observes (secure task, power, display, wake lock). */
public interface SystemEventCallback extends BaseCallback {
    void notifyTaskSecure(boolean secure);

    void notifyPwdMode(boolean pwdMode);

    void notifyPowerModeChanged(boolean powerMode);

    void notifyDisplayStateChanged(boolean on);

    void notifyScreenWakelock(boolean acquire);

    void notifySnapshots();

    void customAction(Bundle bundle);

    void onTransitionEvent(int event, int toState, int transition, int fromRotation, int toRotation, Bundle configuration);

    void onWakeTimeout(long timeStamp);
}
