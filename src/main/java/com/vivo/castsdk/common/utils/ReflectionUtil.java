/*
 * Calls a public method on an object by name through reflection, taking each argument paired with
 * its declared parameter class.
 */
package com.vivo.castsdk.common.utils;

import com.vivo.easy.logger.EasyLog;

import java.lang.reflect.Method;
import java.util.Arrays;

public class ReflectionUtil {
    private static String TAG = "ReflectionUtil";

    public static Object invokeMethodWithClassType(Object object,String method,Object... args) {
        try {
            EasyLog.a(TAG,"invokeMethodWithClassType:"+method+" args:"+ Arrays.toString(args));
            // Arguments come as value, class pairs: ("a", String.class, 5, int.class) gives params
            // ["a", 5] and types [String, int]. An odd count returns null.
            if (args.length>0&&args.length%2!=0) {
                EasyLog.d(TAG, "invokeMethodWithClassType:"+method+"invalid args");
                return null;
            }
            int size = args.length/2;
            Class<?> instance = object.getClass();
            Class[] types = new Class[size];
            Object[] params = new Object[size];
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    int from2 = i*2;
                    params[i] = args[from2];
                    types[i] = (Class)args[from2+1];
                }
            }
            Method method2 = instance.getMethod(method,types);
            method2.setAccessible(true);
            return method2.invoke(object, params);
        } catch (Exception e) {
            EasyLog.d(TAG, "invokeMethodWithClassType "+e.toString()+", method:"+method);
            return null;
        }
    }
}
