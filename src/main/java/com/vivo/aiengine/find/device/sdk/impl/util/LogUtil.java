/*
 * Logging helper over VLog that prefixes every tag with "vIoT-". Verbose output from debug and
 * errorWithCause is gated by a volatile flag that starts from a system property and can later be
 * switched by a broadcast, while info and error always log. init stores a context and registers
 * the broadcast receiver, at most once per process thanks to an atomic flag.
 */
package com.vivo.aiengine.find.device.sdk.impl.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.concurrent.atomic.AtomicBoolean;

import com.vivo.upnpserver.utils.SystemPropertyUtils;
import vivo.util.VLog;

public class LogUtil {
    private static final String BLUETOOTH_ADBLOG_ACTION = "android.vivo.bbklog.action.CHANGED";
    private static final String LOG_PREFIX = "vIoT-";
    private static Context context;
    /**
     * Read once at class load: true only if persist.sys.log.ctrl is exactly yes.
     */
    private static volatile boolean enabled = isLogCtrlEnabled();
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean setEnabled(boolean enable) {
        enabled = enable;
        return enable;
    }

    private static void checkInit() {
        info(LOG_PREFIX + "_checkInit", "sdk check init " + context);
        Context ctx = context;
        if (ctx != null) {
            registerLogReceiver(ctx);
        }
    }

    public static void debug(String tag, String text) {
        if (enabled) {
            VLog.d(LOG_PREFIX + tag, text);
        }
    }

    public static void info(String tag, String text) {
        VLog.i(LOG_PREFIX + tag, text);
    }

    public static void error(String tag, String text) {
        VLog.e(LOG_PREFIX + tag, text);
    }

    public static void errorWithCause(String tag, String text, Throwable throwable) {
        if (enabled) {
            VLog.e(LOG_PREFIX + tag, text, throwable);
        }
    }

    private static void registerLogReceiver(Context ctx) {
        // getAndSet lets only the first caller register; later calls, even from other threads,
        // skip it.
        if (!initialized.getAndSet(true)) {
            info(LOG_PREFIX + "_Init", "sdk log init");
            IntentFilter iFt = new IntentFilter();
            iFt.setPriority(1000);
            iFt.addAction(BLUETOOTH_ADBLOG_ACTION);
            ctx.registerReceiver(new BroadcastReceiver() {

                @Override // android.content.BroadcastReceiver
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        // Turns logging on only when the extra adblog_status equals on; any other
                        // value or a missing extra turns it off.
                        LogUtil.setEnabled("on".equals(intent.getStringExtra("adblog_status")));
                        LogUtil.info(LogUtil.LOG_PREFIX + "_init", "sdk log onoff changed : " + LogUtil.isEnabled());
                    }
                }
            }, iFt, 2);
        }
    }

    public static boolean isLogCtrlEnabled() {
        return "yes".equals(SystemPropertyUtils.get("persist.sys.log.ctrl"));
    }

    public static void init(Context ctx) {
        // A null context is ignored, leaving any earlier context and the receiver state unchanged.
        if (ctx != null) {
            context = ctx;
            checkInit();
        }
    }
}
