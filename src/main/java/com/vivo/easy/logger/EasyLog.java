package com.vivo.easy.logger;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import vivo.util.VLog;

@SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
public class EasyLog {

  // With the default 0, which is below Log.VERBOSE (2), every call passes its level check. Raising
  // it to Log.WARN (5) would drop verbose, debug and info output.
  private static int logLevel = 0;
  // Prepended to every tag. Empty means tags are logged unchanged.
  private static String tagPrefix = "";

  public static void error(String tag, String msg) {
    // A call logs only when its own level is at or above logLevel. The other methods use the same
    // rule.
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

  // Appends each argument's string form with no separator, so null elements become "null". For
  // example, ("a", 1, null) gives "a1null".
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

  public static void setTagPrefix(@NonNull String tag) {
    // A null or empty argument becomes "" so that "tagPrefix + tag" never starts with the text
    // "null".
    tagPrefix = TextUtils.isEmpty(tag) ? "" : tag;
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface LogLevel {

  }

}
