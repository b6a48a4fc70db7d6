/*
 * Wraps Java reflection for loading classes, calling methods and reading static fields by name.
 * Each helper makes the member accessible before use and passes reflection exceptions on to the
 * caller; loadClassOrNull is the one exception, logging the failure and returning null. Primitive
 * results come back boxed, and callers unbox them with casts.
 */
package displayutil;

import com.vivo.upnpserver.utils.Logger2;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtils {
    /**
     * getMethod finds only public methods, including inherited ones, on the object's runtime
     * class.
     */
    public static Object invokeMethod(Object object, String name) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method annotation = object.getClass().getMethod(name);
        annotation.setAccessible(true);
        Object result = annotation.invoke(object);
        return result;
    }

    public static Object invokeMethodWithArgs(Object object, String name, Class<?>[] parameterTypes, Object... args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method annotation = object.getClass().getMethod(name, parameterTypes);
        annotation.setAccessible(true);
        Object result = annotation.invoke(object, args);
        return result;
    }

    /**
     * getDeclaredMethod finds members of any visibility but only those declared on cl itself, not
     * on its superclasses.
     */
    public static Object invokeStaticMethod(Class<?> cl, String name) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method annotation = cl.getDeclaredMethod(name);
        annotation.setAccessible(true);
        Object result =annotation.invoke(null);
        return result;
    }

    public static Object invokeStaticMethodWithArgs(Class<?> cl, String name, Class<?>[] parameterTypes, Object... args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method annotation = cl.getDeclaredMethod(name, parameterTypes);
        annotation.setAccessible(true);
        // The receiver is null, so name must refer to a static method.
        Object result = annotation.invoke(null,args);
        return result;
    }

    public static Class<?> loadClass(String className) throws ClassNotFoundException {
        return Class.forName(className);
    }

    /**
     * Logs and returns null when the class is missing, so callers must check the result.
     */
    public static Class<?> loadClassOrNull(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            Logger2.e("ReflectUtils", "ClassNotFoundException : " + e.getMessage());
        }
        return null;
    }

    public static Object getStaticField(Class<?> cl, String name) throws IllegalAccessException, NoSuchFieldException {
        Field s_tab = cl.getDeclaredField(name);
        s_tab.setAccessible(true);
        // The null receiver means only a static field can be read this way.
        Object result = s_tab.get(null);
        return result;
    }

    /**
     * Needs an accessible no-argument constructor; Class.newInstance also passes on any exception
     * that constructor throws.
     */
    public static Object createInstance(String name) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        return loadClass(name).newInstance();
    }
}
