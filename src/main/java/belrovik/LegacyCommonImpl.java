/*
 * Implements CommonImpl operations for older systems by reaching hidden framework methods through
 * reflection: the activity manager for framework version, screen freezing and task removal, the
 * input method manager for committing, composing and deleting text, plus a system property, a
 * secure setting and SecureWindowManager for window and power state. Most methods first call
 * VersionChecker.checkVersion with a minimum API level and return a default (0, false or nothing)
 * on any nonzero result. Reflection failures are caught and reported rather than thrown, so
 * callers see the same default as for an unsupported system. Two resolved Method objects are kept
 * per instance and reused across calls.
 */
package belrovik;

import android.os.IInterface;
import android.provider.Settings;

import com.vivo.car.annotations.AndroidVersion;
import com.vivo.car.annotations.ApiVersion;
import com.vivo.car.annotations.VersionCheck;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.brinotix.ContextUtil;
import app.brinotix.ReflectionUtils2;
import app.brinotix.SecureWindowManager;
import app.brinotix.BrinoTixLog;
import app.brinotix.VersionChecker;
import app.vivo.shim.CommonImpl;
import callback3.CallErrorListener;

/**
 * 通用功能实现类 - 旧版本系统兼容层
 *
 * <p>通过反射调用系统隐藏接口，提供输入法文本操作、任务移除、
 * 冻屏、系统属性查询等功能</p>
 */
public class LegacyCommonImpl extends CommonImpl {

    private static final String TAG = "android_old_CommonImpl";
    private static Map<String, String> cache = new ConcurrentHashMap<>();
    /**
     * Resolved by removeAllTask2 from the runtime class of the activity manager it sees, then
     * reused; it stays null until a lookup succeeds, so a lookup that throws is retried on the
     * next call.
     */
    private Method removeAllTaskMethod;
    /**
     * Same lazy caching as removeAllTaskMethod, filled by deleteSurroundingText2 from the input
     * method manager's class.
     */
    private Method deleteSurroundingTextMethod;

    public LegacyCommonImpl() {

    }

    @Override
    @VersionCheck(ANDROID_VERSION = AndroidVersion.ANDROID_9, API_VERSION = ApiVersion.API_NULL)
    public int getFrameworkApiVersion(CallErrorListener... callErrorListeners) {
        // Minimum level 28 matches the ANDROID_9 annotation; any nonzero check result means
        // unsupported and the method answers 0 without touching the framework.
        int check_result = VersionChecker.checkVersion(-1, 28, "getFrameworkApiVersion", callErrorListeners);
        BrinoTixLog.debug(TAG, "check_result:getFrameworkApiVersion");
        if (check_result != 0) {
            return 0;
        }
        // 0 doubles as the failure value: it is returned when the manager is null, when the call
        // yields a non-Integer, or when any reflective step throws.
        int current = 0;
        try {
            Class<?> clazz = Class.forName("android.app.ActivityManagerNative");
            Method getDefaultMethod = clazz.getMethod("getDefault");
            Object activityManager = getDefaultMethod.invoke(null);
            if (null != activityManager) {
                // Looked up on the runtime class of the object getDefault returned, so only public
                // methods of that class or its supertypes are found.
                Method realVersionMethod = activityManager.getClass().getMethod("versionForCarnetworking");
                Object currentObject = realVersionMethod.invoke(activityManager);
                if (currentObject instanceof Integer) {
                    current = (int)currentObject;
                }
            }
        } catch (Exception e) {
            BrinoTixLog.errorWithThrowable(TAG, "", e);
        }
        return current;
    }

    /**
     * Runs with no version check, unlike most of its neighbours; the three arguments go straight
     * to the framework's setFreezingScreen(boolean, int, int), and any failure is only logged,
     * never passed to errorListeners.
     */
    @Override
    public void setFreezingScreen2(boolean enable, int forceDuration, int publicMode, CallErrorListener... errorListeners) {
        try {
            Class<?> clazz = Class.forName("android.app.ActivityManagerNative");
            Method getDefaultMethod = clazz.getMethod("getDefault");
            Object activityManager = getDefaultMethod.invoke(null);
            if (activityManager != null) {
                Method method = activityManager.getClass().getMethod("setFreezingScreen", boolean.class, int.class, int.class);
                method.invoke(activityManager, enable, forceDuration, publicMode);
            }
        } catch (Exception e) {
            BrinoTixLog.errorWithThrowable(TAG, "", e);
        }
    }

    @Override
    @VersionCheck(ANDROID_VERSION = AndroidVersion.ANDROID_10, API_VERSION = ApiVersion.API_NULL)
    public boolean isSysSupportScreenShare(CallErrorListener... callErrorListeners) {
        // Level 29 matches the ANDROID_10 annotation; on an older system the answer is false.
        int check_result = VersionChecker.checkVersion(-1, 29, "isSysSupportScreenShare", callErrorListeners);
        BrinoTixLog.debug(TAG, "check_result:isSysSupportScreenShare");
        if (check_result != 0) {
            return false;
        }
        BrinoTixLog.debug(TAG, "isSysSupportScreenShare==========");
        String str = ReflectionUtils2.getSystemProperty("persist.vivo.support.pcshare");
        // Only the exact string "1" counts as support; equals is called on the literal, so a null
        // or any other value gives false.
        return "1".equals(str);
    }

    private final Method cachedMethod = null;
    /**
     * Delegates to SecureWindowManager and unwraps its boolean; errorListeners are not consulted,
     * and the same holds for isPasswordWindow2 and setFakePowerMode2.
     */
    @Override
    public boolean isSecureWindow2(int displayId, CallErrorListener... errorListeners) {
        return SecureWindowManager.isSecureWindow(displayId).getMethodResultBoolean();
    }

    @Override
    public boolean isPasswordWindow2(int displayId, CallErrorListener... errorListeners) {
        return SecureWindowManager.isPasswordWindow(displayId).getMethodResultBoolean();
    }

    @Override
    public void setFakePowerMode2(boolean enable, String reason, CallErrorListener... errorListeners) {
        SecureWindowManager.setFakePowerMode(enable, reason);
    }

    @Override
    @VersionCheck(ANDROID_VERSION = AndroidVersion.ANDROID_10, API_VERSION = ApiVersion.API_NULL)
    public boolean isFakePowerMode2(CallErrorListener... callErrorListeners) {
        int check_result = VersionChecker.checkVersion(-1, 29, "isFakePowerMode", callErrorListeners);
        BrinoTixLog.debug(TAG, "check_result:isFakePowerMode");
        if (check_result != 0) {
            return false;
        }
        // Reads the secure setting with default 0, so a device that never wrote it reports false;
        // only the value 1 means on.
        return Settings.Secure.getInt(ContextUtil.getApplication().getContentResolver(), "vscreen_always_on", 0) == 1;
    }

    @Override
    @VersionCheck(ANDROID_VERSION = AndroidVersion.ANDROID_10, API_VERSION = ApiVersion.API_NULL)
    public void commitInputText2(String s, int i, CallErrorListener... callErrorListeners) {
        int check_result = VersionChecker.checkVersion(-1, 29, "commitInputText", callErrorListeners);
        BrinoTixLog.debug(TAG, "check_result:commitInputText");
        if (check_result !=0) {
            return;
        }

        BrinoTixLog.debug(TAG, "setCommitText:" + s + "     " + "newCursorPosition:" + i);

        try {
            // The manager is fetched fresh on every call and the (String, int) method is resolved
            // each time, unlike deleteSurroundingText2 which caches its Method; a null manager
            // ends the call quietly after a verbose log.
            IInterface impl = ReflectionUtils2.getInputMethodManager();
            if (impl == null) {
                BrinoTixLog.verbose(TAG, "setCommitText IInputMethodManager == null");
                return;
            }
            Method method = impl.getClass().getMethod("setCommitText", String.class, int.class);
            method.invoke(impl, s, i);
        } catch (Exception e) {
            BrinoTixLog.errorWithThrowable(TAG, "setCommitText error", e);
        }
    }

    @Override
    @VersionCheck(ANDROID_VERSION = AndroidVersion.ANDROID_10, API_VERSION = ApiVersion.API_NULL)
    public void setComposingText2(String s, int i, CallErrorListener... callErrorListeners) {
        int check_result = VersionChecker.checkVersion(-1, 29, "setComposingText", callErrorListeners);
        BrinoTixLog.debug(TAG, "check_result:setComposingText");
        if (check_result != 0) {
            return;
        }

        BrinoTixLog.debug(TAG, "setComposingText:" + s);

        try {
            // Same path as commitInputText2 but against setComposingText; the text and int are
            // passed through unchanged.
            IInterface impl = ReflectionUtils2.getInputMethodManager();
            if (impl == null) {
                BrinoTixLog.verbose(TAG, "setComposingText IInputMethodManager == null");
                return;
            }
            Method method = impl.getClass().getMethod("setComposingText", String.class, int.class);
            method.invoke(impl, s, i);

        } catch (Exception e) {
            BrinoTixLog.errorWithThrowable(TAG, "setComposingText error", e);
        }
    }

    @Override
    @VersionCheck(ANDROID_VERSION = AndroidVersion.ANDROID_10, API_VERSION = ApiVersion.API_NULL)
    public void removeAllTask2(int displayId, boolean killProcess, CallErrorListener... callErrorListeners) {
        int check_result = VersionChecker.checkVersion(-1, 29, "removeAllTask", callErrorListeners);
        BrinoTixLog.debug(TAG, "check_result:removeAllTask");
        if (check_result != 0) {
            return;
        }

        BrinoTixLog.debug(TAG, "removeAllTaskForCast displayId:" + displayId + "          " + "destroyContentOnRemoval:" + killProcess);

        try {
            // Takes the activity manager from ReflectionUtils2 rather than from
            // ActivityManagerNative.getDefault as getFrameworkApiVersion does.
            IInterface impl = ReflectionUtils2.getActivityManager();
            if (impl == null) {
                BrinoTixLog.verbose(TAG, "removeAllTask activityManager == null");
                return;
            }

            if (removeAllTaskMethod == null) {
                removeAllTaskMethod = impl.getClass().getMethod("removeAllTaskForCast",int.class,boolean.class);
            }
            if (removeAllTaskMethod == null) {
                BrinoTixLog.verbose(TAG, "removeAllTaskForCast == null");
                return;
            }
            // Failures here, including a method lookup that throws, are printed with
            // printStackTrace rather than written through BrinoTixLog like the other methods.
            removeAllTaskMethod.invoke(impl, displayId, killProcess);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @VersionCheck(ANDROID_VERSION = AndroidVersion.ANDROID_10, API_VERSION = ApiVersion.API_NULL)
    public void deleteSurroundingText2(int beforeLength, int afterLength, CallErrorListener... callErrorListeners) {
        int check_result = VersionChecker.checkVersion(-1, 29, "deleteSurroundingText", callErrorListeners);
        BrinoTixLog.debug(TAG, "check_result:deleteSurroundingText");
        if (check_result != 0) {
            return;
        }

        BrinoTixLog.debug(TAG, "deleteSurroundingText beforeLength:" + beforeLength + "    " + "afterLength:" + afterLength);

        try {
            IInterface impl = ReflectionUtils2.getInputMethodManager();
            if (impl == null) {
                BrinoTixLog.verbose(TAG, "deleteSurroundingText IInputMethodManager == null");
                return;
            }
            if (deleteSurroundingTextMethod == null) {
                // Resolved against the input method manager's class and kept for later calls;
                // beforeLength and afterLength are passed as given, with no range checks here.
                deleteSurroundingTextMethod = impl.getClass().getMethod("deleteSurroundingText",
                        new Class[] {int.class,int.class});
            }
            if (deleteSurroundingTextMethod == null) {
                BrinoTixLog.verbose(TAG, "deleteSurroundingText == null");
                return;
            }
            deleteSurroundingTextMethod.invoke(impl, beforeLength, afterLength);
        } catch (Exception e) {
            BrinoTixLog.errorWithThrowable(TAG, "deleteSurroundingText error", e);
        }
    }

}
