package reflect;

import android.util.Log;

import java.lang.reflect.Method;

/** Calls a method by name on an object; a method the platform lacks is logged and skipped. */
public final class ReflectUtils {
    private static final String TAG = "ReflectUtils";

    private ReflectUtils() {
    }

    public static Object invoke(Object target, String name, Class<?>[] parameterTypes, Object[] args) {
        try {
            Method method = target.getClass().getMethod(name, parameterTypes);
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.w(TAG, "invoke " + name + " failed: " + e);
            return null;
        }
    }
}
