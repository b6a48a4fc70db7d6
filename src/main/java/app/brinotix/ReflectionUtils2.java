/*
 * Reflection helpers for hidden platform classes. The static block reads
 * WindowManager.DOCKED_INVALID and the WindowConfiguration windowing-mode constants once, when the
 * class loads, and falls back to fixed defaults on failure. The static methods look up system
 * service binders through ServiceManager and wrap them with the interface's Stub.asInterface, read
 * static int fields, and read system properties. Each lookup is repeated on every call, and
 * failures are handled per method: some return a default value and others throw an AssertionError.
 */
package app.brinotix;

import android.os.IBinder;
import android.os.IInterface;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionUtils2 {

    private static final int windowingModeFullscreen;
    private static final int windowingModePinned;
    private static final int windowingModeSplitPrimary;
    private static final int windowingModeSplitSecondary;
    private static final int windowingModeFreeform;
    public static final int dockedInvalid;

    static {
        // getStaticIntField returns -1 when the field is missing, so dockedInvalid becomes -1 on
        // platforms that lack the constant.
        dockedInvalid = getStaticIntField(WindowManager.class, "DOCKED_INVALID");
        // Defaults used when WindowConfiguration constants can't be read
        int fullscreen = 1;
        int pinned = 2;
        int splitPrimary = 3;
        int splitSecondary = 4;
        // freeform has no initial value because both the try and the catch branch assign it. If a
        // read fails partway, the constants already read keep their platform values and the rest
        // keep the defaults above. For example, if the split-primary read throws, fullscreen and
        // pinned keep the values just read, splitPrimary stays 3, splitSecondary stays 4 and
        // freeform becomes 5.
        int freeform;
        try {
            Class<?> clazz = Class.forName("android.app.WindowConfiguration");
            fullscreen = (Integer) clazz.getDeclaredField("WINDOWING_MODE_FULLSCREEN").get(null);
            pinned = (Integer) clazz.getDeclaredField("WINDOWING_MODE_PINNED").get(null);
            splitPrimary = (Integer) clazz.getDeclaredField("WINDOWING_MODE_SPLIT_SCREEN_PRIMARY").get(null);
            splitSecondary = (Integer) clazz.getDeclaredField("WINDOWING_MODE_SPLIT_SCREEN_SECONDARY").get(null);
            freeform = (Integer) clazz.getDeclaredField("WINDOWING_MODE_FREEFORM").get(null);
        } catch (Exception e) {
            BrinoTixLog.errorWithThrowable("ReflectionUtils", "", e);
            BrinoTixLog.error("ReflectionUtils", "static initializer: " + e);
            freeform = 5;
        }
        windowingModeFullscreen = fullscreen;
        windowingModePinned = pinned;
        windowingModeSplitPrimary = splitPrimary;
        windowingModeSplitSecondary = splitSecondary;
        windowingModeFreeform = freeform;
    }

    public static IInterface getActivityManager() {
        return getServiceInterface("activity", "android.app.IActivityManager");
    }

    public static IInterface getInputMethodManager() {
        return getServiceInterface("input_method", "com.android.internal.view.IInputMethodManager");
    }
    /**
     * Reads a static int by name. It returns -1 when the field is absent or inaccessible. Other
     * reflection errors, such as the field not being an int, are not caught and reach the caller.
     */
    public static int getStaticIntField(Class clazz, String name) {
        try {
            Field field = clazz.getDeclaredField(name);
            if (field == null)
                return 0;
            // The object argument is ignored for a static field, so passing the Class works.
            return field.getInt(clazz);
        } catch (IllegalAccessException | NoSuchFieldException e) {
            BrinoTixLog.errorWithThrowable("ReflectionUtils", "", e);
            return -1;
        }
    }
    /**
     * Gets a named binder from ServiceManager and converts it with the Stub.asInterface method of
     * the given interface. Any failure, including a missing class or method, is rethrown as an
     * AssertionError, so callers see an Error rather than an Exception.
     */
    public static IInterface getServiceInterface(String serviceName, String interfaceName) {
        try {
            IBinder service = (IBinder) Class.forName("android.os.ServiceManager")
                    .getDeclaredMethod("getService", String.class)
                    .invoke(null, serviceName);
            Method stub = Class.forName(interfaceName + "$Stub").getMethod("asInterface", IBinder.class);
            return (IInterface) stub.invoke(null, service);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
    /**
     * Reads a system property through the hidden SystemProperties.get(key, default). It passes ""
     * as the default and starts from "", so callers get "" when the property is unset, the value
     * is not a String, or the reflective call fails.
     */
    public static String getSystemProperty(String key) {
        String ret = "";
        try {
            Class systemProperties = Class.forName("android.os.SystemProperties");
            Method method = systemProperties.getMethod("get", String.class, String.class);
            Object returnValue = method.invoke(systemProperties, key, "");
            if (returnValue instanceof String) {
                ret = (String)returnValue;
            }
        } catch (Exception e) {
            BrinoTixLog.errorWithThrowable("ReflectionUtils", "getString failed", e);
        }

        return ret;
    }
}
