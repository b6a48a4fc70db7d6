/*
 * Sets up the SDK from the host application and logs a one-line device summary on a background
 * thread. Call init before using any API class. It stores the application that the factory and
 * getters read, initialises the thread helper, and creates the main, common, display and extra API
 * instances. The summary combines the device model, a system property read through reflection, the
 * app's version name, the SDK level and, from API 28 on, the process name.
 */
package vivo.cast.api;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;

import app.brinotix.ThreadHelper;
import app.brinotix.BrinoTixLog;
import app.brinotix.ContextUtil;

public class CastSdk {
    /**
     * Returns null when the package lookup throws; the error is logged and not rethrown.
     */
    private static String getAppVersionName() {
        PackageInfo packageInfo = null;
        String str = ContextUtil.getApplication().getPackageName();
        String versionName = null;
        try {
            PackageInfo packageInfo1 =
                    ContextUtil.getApplication().getPackageManager().getPackageInfo(str, 0);
            packageInfo = packageInfo1;
        } catch (Exception e) {
            BrinoTixLog.errorWithThrowable("VivoCastSDK", "", e);
        }
        if (packageInfo != null) {
            versionName = packageInfo.versionName;
        }
        return versionName;
    }

    /**
     * Calls the one-argument SystemProperties.get through reflection. A failed call or an empty
     * value gives def, so the property read below falls back to the string "null".
     */
    private static String getSystemProperty(String key, String def) {
        String value = def;
        try {
            Class cls = Class.forName("android.os.SystemProperties");
            Method method = cls.getMethod("get", String.class);
            value = (String) method.invoke(null, key);
        } catch (Exception e) {
            BrinoTixLog.errorWithThrowable("VivoCastSDK", "", e);
        }
        if (TextUtils.isEmpty(value)) {
            value = def;
        }
        return value;
    }

    public static void init(Application application) {
        // Must come first, because every following step and later API call reads the stored
        // application.
        ContextUtil.setApplication(application);
        // Initialised before logDeviceInfo posts its runnable through it.
        ThreadHelper.init();
        CastApiHolder.initApi();
        CommonApi.initCommonApi();
        DisplayApi.initDisplayApi();
        ExtraApiHolder.initExtraApi();
        // Log output follows the host app's debuggable flag, which is set after the API instances
        // are created.
        BrinoTixLog.setDebugEnabled(isDebuggable());
        logDeviceInfo();
    }

    private static boolean isDebuggable() {
        return ((ContextUtil.getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    private static void logDeviceInfo() {
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                sb.append("手机型号:");
                sb.append(Build.MODEL);
                sb.append(",软件版本号:");
                sb.append(getSystemProperty("ro.build.version.bbk", "null"));
                sb.append(",APK版本:");
                sb.append(getAppVersionName());
                // Application.getProcessName exists only from API 28, so devices below that level
                // omit the process-name field.
                int apiLevel = Build.VERSION.SDK_INT;
                sb.append(",SDK_INT:" + apiLevel);
                if (apiLevel >= 28) {
                    sb.append(",进程名称:");
                    sb.append(Application.getProcessName());
                }
                BrinoTixLog.verbose("VivoCastSDK", sb.toString());
                // Also written straight to logcat, independent of BrinoTixLog's debug setting.
                Log.v("VivoCastSDK", sb.toString());
            }
        });
    }
}
