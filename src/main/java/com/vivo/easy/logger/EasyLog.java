/*
 * Provides static logging helpers that send each message to VLog with a shared tag prefix
 * prepended, letting it through only when the static level threshold is at or below the message's
 * Android priority. Varargs overloads join their arguments into one string before logging. The
 * many short and suffixed methods further down each forward to one of the error, warn, info, debug
 * or verbose methods, so they all obey the same threshold and prefix. Both settings are static, so
 * a prefix set once through setTagPrefix or k applies to every later call in the process.
 */
package com.vivo.easy.logger;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import vivo.util.VLog;

@SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
public class EasyLog {

  // Threshold compared against the android.util.Log priorities, which run from VERBOSE (2) up to
  // ERROR (6); at its initial value 0 every level passes, and raising it to Log.WARN (5) would
  // drop verbose, debug and info output.
  private static int logLevel = 0;
  // Prepended to every tag by plain concatenation, so with a prefix of "Share_" a tag of "Drag" is
  // logged as "Share_Drag"; an empty prefix leaves tags unchanged.
  private static String tagPrefix = "";

  public static void error(String tag, String msg) {
    if (logLevel <= Log.ERROR) {
      VLog.e(tagPrefix + tag, msg);
    }
  }

  public static void debug(@NonNull String tag, String msg) {
    if (logLevel <= Log.DEBUG) {
      VLog.d(tagPrefix + tag, msg);
    }
  }

  public static void debug(@NonNull String tag, String msg, Throwable throwable) {
    if (logLevel <= Log.DEBUG) {
      VLog.d(tagPrefix + tag, msg, throwable);
    }
  }

  // A call with one String message binds to the two-argument String overload rather than this one;
  // this overload handles several parts or non-String values.
  public static void debug(@NonNull String tag, Object... msg) {
    if (logLevel <= Log.DEBUG) {
      VLog.d(tagPrefix + tag, concat(msg));
    }
  }

  public static void verbose(@NonNull String tag, String msg) {
    if (logLevel <= Log.VERBOSE) {
      VLog.v(tagPrefix + tag, msg);
    }
  }

  // Joins the parts with no separator, using StringBuilder.append(Object), so concat("size=", 3,
  // null) yields "size=3null" and an empty argument list yields "".
  private static String concat(Object... objects) {
    StringBuilder stringBuilder = new StringBuilder();
    for (Object obj : objects) {
      stringBuilder.append(obj);
    }
    return stringBuilder.toString();
  }

  public static void error(String tag, String msg, Throwable throwable) {
    if (logLevel <= Log.ERROR) {
      VLog.e(tagPrefix + tag, msg, throwable);
    }
  }

  public static void error(String tag, Object... msg) {
    if (logLevel <= Log.ERROR) {
      VLog.e(tagPrefix + tag, concat(msg));
    }
  }

  public static void info(String tag, String msg) {
    if (logLevel <= Log.INFO) {
      VLog.i(tagPrefix + tag, msg);
    }
  }

  public static void info(String tag, String msg, Throwable throwable) {
    if (logLevel <= Log.INFO) {
      VLog.i(tagPrefix + tag, msg, throwable);
    }
  }

  public static void info(String tag, Object... msg) {
    if (logLevel <= Log.INFO) {
      VLog.i(tagPrefix + tag, concat(msg));
    }
  }

  public static void warn(String tag, String msg) {
    if (logLevel <= Log.WARN) {
      VLog.w(tagPrefix + tag, msg);
    }
  }

  public static void warn(String tag, String msg, Throwable throwable) {
    if (logLevel <= Log.WARN) {
      VLog.w(tagPrefix + tag, msg, throwable);
    }
  }

  public static void warn(String tag, Object... msg) {
    if (logLevel <= Log.WARN) {
      VLog.w(tagPrefix + tag, concat(msg));
    }
  }

  // TextUtils.isEmpty is true for both null and "", so either input stores "" and the prefix never
  // becomes null, which keeps the tag concatenation from producing a "null" prefix.
  public static void setTagPrefix(@NonNull String tag) {
    tagPrefix = TextUtils.isEmpty(tag) ? "" : tag;
  }

  // The short and suffixed names below are the forms the callers use; each hands on to the level above.
  public static void a(String tag, String msg) { debug(tag, msg); }
  public static void b(String tag, String msg, Throwable t) { error(tag, msg, t); }
  // Passing the Object[] parameter to debug selects the varargs debug overload and hands the array
  // over as is, so the parts are concatenated exactly as the caller supplied them rather than
  // wrapped in a further array.
  public static void c(String tag, Object... msg) { debug(tag, msg); }
  public static void d(String tag, String msg) { info(tag, msg); }
  public static void e(String tag, String msg) { error(tag, msg); }
  public static void e(String tag, String msg, Throwable t) { error(tag, msg, t); }
  public static void f(String tag, Object... msg) { info(tag, msg); }
  public static void h(String tag, String msg) { info(tag, msg); }
  public static void i(String tag, Object... msg) { info(tag, msg); }
  public static void j(String tag, Object... msg) { debug(tag, msg); }
  public static void k(String prefix) { setTagPrefix(prefix); }
  public static void m(String tag, String msg) { warn(tag, msg); }
  public static void n(String tag, String msg, Throwable t) { warn(tag, msg, t); }
  public static void o(String tag, Object... msg) { debug(tag, msg); }
  public static void v(String tag, String msg) { verbose(tag, msg); }
  public static void w(String tag, String msg) { warn(tag, msg); }
  public static void trace(String tag, String msg) { debug(tag, msg); }
  public static void log(String tag, Object... msg) { debug(tag, msg); }
  public static void logValue(String tag, Object... msg) { debug(tag, msg); }
  public static void debugAll(String tag, Object... msg) { debug(tag, msg); }
  public static void debugArgs(String tag, Object... msg) { debug(tag, msg); }
  public static void debugConcat(String tag, Object... msg) { debug(tag, msg); }
  public static void debugJoin(String tag, Object... msg) { debug(tag, msg); }
  public static void debugParts(String tag, Object... msg) { debug(tag, msg); }
  public static void debugValues(String tag, Object... msg) { debug(tag, msg); }
  public static void debugThrowable(String tag, String msg, Throwable t) { debug(tag, msg, t); }
  public static void iArgs(String tag, Object... msg) { info(tag, msg); }
  public static void infoArgs(String tag, Object... msg) { info(tag, msg); }
  public static void infoConcat(String tag, Object... msg) { info(tag, msg); }
  public static void infoJoin(String tag, Object... msg) { info(tag, msg); }
  public static void infoValues(String tag, Object... msg) { info(tag, msg); }
  public static void warnArgs(String tag, Object... msg) { warn(tag, msg); }
  public static void warnJoin(String tag, Object... msg) { warn(tag, msg); }
  public static void warnValues(String tag, Object... msg) { warn(tag, msg); }
  public static void warnThrowable(String tag, String msg, Throwable t) { warn(tag, msg, t); }
  public static void warnWithThrowable(String tag, String msg, Throwable t) { warn(tag, msg, t); }
  public static void errorArgs(String tag, Object... msg) { error(tag, msg); }
  public static void errorParts(String tag, Object... msg) { error(tag, msg); }
  public static void errorValues(String tag, Object... msg) { error(tag, msg); }
  public static void errorMessage(String tag, String msg) { error(tag, msg); }
  public static void errorThrowable(String tag, String msg, Throwable t) { error(tag, msg, t); }
  public static void errorWithException(String tag, String msg, Throwable t) { error(tag, msg, t); }
  public static void errorWithThrowable(String tag, String msg, Throwable t) { error(tag, msg, t); }
  public static void exception(String tag, String msg, Throwable t) { error(tag, msg, t); }

  @Retention(RetentionPolicy.SOURCE)
  public @interface LogLevel {

  }

}
