/*
 * Calls methods by reflection in two ways: by an exact list of parameter types, or by fitting the
 * runtime arguments to each public method of that name. Any lookup or call failure is logged and
 * returned as null, so a caller cannot tell it apart from a method that returns null or void.
 */
package reflect;

import android.util.Log;

import java.lang.invoke.MethodType;
import java.lang.reflect.Method;

/** Calls a method by name on an object; a method the platform lacks is logged and skipped. */
public final class ReflectUtils {
    private static final String TAG = "ReflectUtils";

    private ReflectUtils() {
    }

    public static Object invoke(Object target, String name, Class<?>[] parameterTypes, Object[] args) {
        try {
            Method method = target.getClass().getMethod(name, parameterTypes);
            // Lets the call go through when the method is public but the class that declares it is
            // not.
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.w(TAG, "invoke " + name + " failed: " + e);
            return null;
        }
    }

    /** Calls the public method of that name whose parameters take these arguments (boxed primitives match). */
    public static Object invoke(Object target, String name, Object... args) {
        // The first public method whose name and arguments fit is called. Among overloads that all
        // fit, which one runs depends on the order getMethods returns.
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name) && accepts(method.getParameterTypes(), args)) {
                try {
                    return method.invoke(target, args);
                } catch (ReflectiveOperationException | RuntimeException e) {
                    Log.w(TAG, "invoke " + name + " failed: " + e);
                    return null;
                }
            }
        }
        Log.w(TAG, "invoke " + name + ": no such method");
        return null;
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            // Arguments arrive boxed, so a primitive parameter is checked against its wrapper; for
            // example, an int parameter accepts an Integer. A null argument passes the check for
            // any parameter.
            Class<?> t = types[i].isPrimitive() ? MethodType.methodType(types[i]).wrap().returnType() : types[i];
            if (args[i] != null && !t.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
