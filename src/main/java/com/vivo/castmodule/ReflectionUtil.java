/*
 * Invokes a public method by name through reflection, with arguments passed as alternating value
 * and type pairs. Any failure is logged and yields null.
 */
package com.vivo.castmodule;

import com.vivo.easy.logger.EasyLog;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * 反射工具类
 */
public abstract class ReflectionUtil {
    private static String TAG = "ReflectionUtil";


    public static Object invokeMethod(Object ob, String methodName, Object... args) {
        try {
            EasyLog.debug(TAG, "invokeMethodWithClassType:" + methodName + " args:" + Arrays.toString(args));
            // An odd count cannot form pairs and is rejected; zero arguments call a no-arg method.
            if (args.length > 0 && args.length % 2 != 0) {
                //这里入参是成队成队的
                EasyLog.error(TAG, "invokeMethodWithClassType:" + methodName + "invalid args");
                return null;
            }

            int length = args.length / 2;
            Class<?> cls = ob.getClass();
            Class[] classTypes = new Class[length];
            Object[] classValues = new Object[length];
            if (classTypes.length > 0) {
                // invokeMethod(obj, "setX", 5, int.class) yields values [5] and types [int.class],
                // so getMethod looks up setX(int).
                for (int i = 0; i < length; i++) {
                    classValues[i] = args[i * 2];
                    classTypes[i] = (Class) args[i * 2 + 1];
                }
            }

            // getMethod finds only public methods, including inherited ones. null is also returned
            // for void methods and null results, so callers cannot tell these from a failure.
            Method method = cls.getMethod(methodName, classTypes);
            method.setAccessible(true);
            return method.invoke(ob, classValues);
        } catch (Exception e) {
            EasyLog.error(TAG, "invokeMethodWithClassType " + e.toString() + ", method:" + methodName);
            return null;
        }
    }
}
