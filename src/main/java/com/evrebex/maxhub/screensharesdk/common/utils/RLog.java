/*
 * Static logging front end that passes each call to NLog while a shared enable flag is set. init
 * acts once per process: it picks a log directory (the app data directory unless a path was set
 * first), creates a Logs folder under it, hands NLog that path, Log.DEBUG and the package name as
 * base tag, then turns logging on. Calls made before init still go to NLog.
 */
package com.evrebex.maxhub.screensharesdk.common.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evrebex.maxhub.common.Logger;
import com.evrebex.maxhub.log.NLog;

import java.io.File;

/**
 * 日志封装
 */
public final class RLog {

    private static final String baseTag = "RLog";
    private static boolean sIsInit = false;
    private static String logPath = "";
    /**
     * Starts true, so every method forwards even before init; setLogEnable changes it together
     * with Logger's file sink.
     */
    private static boolean logEnable = true;

    public static void v(String msg) {
        if (logEnable) {
            NLog.q( msg );
        }
    }

    public static void d(String msg) {
        if (logEnable) {
            NLog.c( msg );
        }
    }

    public static void i(String msg) {
        if (logEnable) {
            NLog.j( msg );
        }
    }

    public static void w(String msg) {
        if (logEnable) {
            NLog.s( msg );
        }
    }

    public static void e(String msg) {
        if (logEnable) {
            NLog.g( msg );
        }
    }

    public static void e(Throwable tr) {
        if (logEnable) {
            NLog.h( tr, "Crash" );
        }
    }

    public static final void init(Context context) {
        // A second init only logs a notice and returns, so a path given to a later init(context,
        // path) is stored in logPath but not applied.
        if (sIsInit) {
            d( "Rlog is already initialized！！！" );
            return;
        }

        sIsInit = true;

        // An empty logPath falls back to the parent of getFilesDir(), the app's private data
        // directory.
        if (TextUtils.isEmpty( logPath )) {
            logPath = context.getFilesDir().getParent();
        }
        FileUtils.createOrExistsDir( logPath + File.separator + "Logs" );
        NLog.l( NLog.MODE.SIMPLE, logPath );

        NLog.o( android.util.Log.DEBUG );
        String appPackage = context.getPackageName();
        // With an empty package name the tag "RLog" is used instead.
        NLog.n( TextUtils.isEmpty( appPackage ) ? baseTag : appPackage );
        Log.i( baseTag, "logpath: " + logPath );

        setLogEnable( true );
    }

    public static final void init(Context context, String path) {
        // The path must be stored before init reads it; an empty path behaves like init(context).
        logPath = path;
        init( context );
    }

    public static final void setLogEnable(boolean enable) {
        RLog.logEnable = enable;
        Logger.setFileSinkEnable( enable );
    }

    public static final void setLogLevel(int logLevel) {
        NLog.o( logLevel );
    }

    public static final void setBaseTag(String tag) {
        NLog.n( tag );
    }

    public static void v(String tag, String msg) {
        if (logEnable) {
            NLog.p( tag, msg );
        }
    }

    public static void d(String tag, String msg) {
        if (logEnable) {
            NLog.d( tag, msg );
        }
    }

    public static void i(String tag, String msg) {
        if (logEnable) {
            NLog.i( tag, msg );
        }
    }

    public static void w(String tag, String msg) {
        if (logEnable) {
            NLog.r( tag, msg );
        }
    }

    public static void e(String tag, String msg) {
        if (logEnable) {
            NLog.f( tag, msg );
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (logEnable) {
            NLog.e( tag, msg, tr );
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (logEnable) {
            NLog.r( tag, msg, tr );
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (logEnable) {
            NLog.f( tag, msg, tr );
        }
    }

    /**
     * Same as i(tag, text); the logEnable check repeats the one inside i.
     */
    public static void r(String tag, String text) {
        if (logEnable) {
            i( tag, text );
        }
    }
}
