package input;

import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;

import com.vivo.upnpserver.utils.Logger2;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Target of the input-monitor listener proxy that BackgroundWakeLockManager registers. While the
 * background cast holds its wake lock (onWake), each input event counts as user activity, so the
 * phone's screen timeout restarts; after onSleep or release, input is only passed on. No event is
 * consumed.
 */
public class InputEventProxyHandler implements InvocationHandler {
    private static final String TAG = "InputEventProxyHandler";

    private final PowerManager powerManager;
    private volatile boolean awake;

    public InputEventProxyHandler(Context context) {
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    public void onWake() {
        awake = true;
    }

    public void onSleep() {
        awake = false;
    }

    public void release() {
        awake = false;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "hashCode":
                return System.identityHashCode(proxy);
            case "equals":
                return args != null && args.length == 1 && proxy == args[0];
            case "toString":
                return TAG;
            case "onInputEvent":
                if (awake) {
                    keepScreenOn();
                }
                return Boolean.FALSE;
            default:
                return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
        }
    }

    private void keepScreenOn() {
        try {
            Method userActivity = PowerManager.class.getMethod("userActivity", long.class, boolean.class);
            userActivity.invoke(powerManager, SystemClock.uptimeMillis(), false);
        } catch (ReflectiveOperationException | RuntimeException e) {
            Logger2.error(TAG, "userActivity: " + e);
        }
    }
}
