/*
 * Chooses between day and night resources, colors and drawables for widgets by testing whether the
 * app configuration is in night UI mode, and forwards a night-mode flag to View and Canvas objects
 * through reflection. The reflective class and method lookups run once in the static initializer
 * and are kept in static fields. When a lookup fails, its field stays null and the matching
 * setNightMode overload does nothing. Each widget setter reads the mode when it is called and
 * applies one resource; it does not follow later mode changes.
 */
package com.vivo.castmodule.common;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.easy.logger.EasyLog;

import java.lang.reflect.Method;

public class VivoNightModeUtils {

    public static final int MODE_NORMAL = -2;
    public static final int MODE_NIGHT = 1;
    private static final String TAG = "VivoNightModeUtils";

    /**
     * These stay null when their lookup failed; the setNightMode overloads check them before
     * invoking.
     */
    private static Class<?> vivoBaseViewClazz;
    private static Class<?> baseCanvas;
    private static Method setNightModeOnView;
    private static Method setNightModeOnCanvas;

    /**
     * init the static data while class loading the first time
     */
    static {
        // Each class lookup must run before its method lookup, because the method lookup is
        // skipped while the class field is still null.
        initVivoBaseViewClass();
        initSetNightModeOnViewMethod();
        initBaseCanvasClass();
        initSetNightModeOnCanvasMethod();
    }

    /**
     * The mode comes from the context held by CastContextProvider, and the resolver argument is
     * not read; a null context counts as normal mode.
     */
    public static int getCurrentMode(ContentResolver resolver) {
        CastContextProvider castContextProvider = CastContextProvider.getInstance();
        Context context = castContextProvider.getContext();
        if (context == null) {
            return MODE_NORMAL;
        }

        // Example: uiMode 0x21 (UI_MODE_TYPE_NORMAL | UI_MODE_NIGHT_YES) masked with
        // UI_MODE_NIGHT_MASK 0x30 gives 0x20, which is UI_MODE_NIGHT_YES, so MODE_NIGHT is
        // returned; UI_MODE_NIGHT_NO or UI_MODE_NIGHT_UNDEFINED give MODE_NORMAL.
        int mode = (context.getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK);

        if (mode == Configuration.UI_MODE_NIGHT_YES) {
            return MODE_NIGHT;
        } else {
            return MODE_NORMAL;
        }
    }

    /**
     * get Class baseCanvas in the static initializer
     */
    private static void initBaseCanvasClass() {
        try {
            baseCanvas = Class.forName("android.graphics.BaseCanvas");
        } catch (Exception e) {
            EasyLog.info(TAG, e + "       baseCanvas initial");
        }
    }

    /**
     * init method setNightModeOnCanvas
     */
    private static void initSetNightModeOnCanvasMethod() {
        try {
            if (baseCanvas != null) {
                // getDeclaredMethod finds only a method declared on that class itself, not an
                // inherited one; on failure the field stays null.
                setNightModeOnCanvas = baseCanvas.getDeclaredMethod("setNightMode", int.class);
            }
        } catch (Exception e) {
            EasyLog.info(TAG, e + "       setNightModeOnCanvas initial");
        }
    }

    /**
     * init method setNightModeOnView
     */
    private static void initSetNightModeOnViewMethod() {
        try {
            if (vivoBaseViewClazz != null) {
                setNightModeOnView = vivoBaseViewClazz.getDeclaredMethod("setNightMode", int.class);
            }
        } catch (Exception e) {
            EasyLog.info(TAG, e + "       setNightModeOnView initial");
        }
    }

    /**
     * get Class VivoBaseView in the static initializer
     */
    private static void initVivoBaseViewClass() {
        try {
            // From API 29 the method is looked up on View itself; on older releases a platform
            // class is loaded by name, and a missing class leaves the field null.
            if (Build.VERSION.SDK_INT >= 29) {
                vivoBaseViewClazz = View.class;
            } else {
                vivoBaseViewClazz = Class.forName("android.view.VivoBaseView");
            }
        } catch (Exception e) {
            EasyLog.info(TAG, e + "       VivoBaseView initial");
        }
    }

    /**
     * check current mode is MODE_NIGHT or not
     */
    public static boolean isModeNight(ContentResolver resolver) {
        // A NullPointerException while reading the configuration is logged and treated as not
        // night.
        try {
            return getCurrentMode(resolver) == VivoNightModeUtils.MODE_NIGHT;
        } catch (NullPointerException e) {
            EasyLog.info(TAG, e + "       setHintTextColor");
        }
        return false;
    }

    /**
     * Uses the same mask test as getCurrentMode, but on the given context; a null context gives
     * false.
     */
    public static boolean isNightMode(Context context) {
        if (context == null) {
            return false;
        }
        int mode = (context.getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK);
        if (mode == Configuration.UI_MODE_NIGHT_YES) {
            return true;
        }
        return false;
    }

    /**
     * Picks nightDrawable only in MODE_NIGHT; a null view throws NullPointerException inside the
     * try, which is only logged.
     */
    public static void setBackgroundResource(ContentResolver resolver, View view, int normalDrawable, int nightDrawable) {
        try {
            view.setBackgroundResource(getCurrentMode(resolver) == VivoNightModeUtils.MODE_NIGHT
                    ? nightDrawable : normalDrawable);
        } catch (NullPointerException e) {
            EasyLog.info(TAG, e + "       setBackgroundResource");
        }
    }

    /**
     * Uses the same night or normal choice as setBackgroundResource, applied to the check mark.
     */
    public static void setCheckMarkDrawable(ContentResolver resolver, CheckedTextView view, int normalDrawable, int nightDrawable) {
        try {
            view.setCheckMarkDrawable(getCurrentMode(resolver) == MODE_NIGHT
                    ? nightDrawable : normalDrawable);
        } catch (NullPointerException e) {
            EasyLog.info(TAG, e + "       setBackgroundResource");
        }
    }

    /**
     * The two ints are passed to setHintTextColor, so they are used as color values, not as
     * resource ids.
     */
    public static void setHintTextColor(ContentResolver resolver, EditText editText, int normalDrawable, int nightDrawable) {
        try {
            editText.setHintTextColor(getCurrentMode(resolver) == MODE_NIGHT
                    ? nightDrawable : normalDrawable);
        } catch (NullPointerException e) {
            EasyLog.info(TAG, e + "       setHintTextColor");
        }
    }

    /**
     * Uses the same night or normal choice, applied as the button's image resource.
     */
    public static void setImageButtonResource(ContentResolver resolver, ImageButton imageButton, int normalDrawable, int nightDrawable) {
        try {
            imageButton.setImageResource(getCurrentMode(resolver) == MODE_NIGHT
                    ? nightDrawable : normalDrawable);
        } catch (NullPointerException e) {
            EasyLog.info(TAG, e + "       setImageResource");
        }
    }
    public static void setImageResource(ContentResolver resolver, ImageView imageView, int normalDrawable, int nightDrawable) {
        try {
            imageView.setImageResource(getCurrentMode(resolver) == MODE_NIGHT
                    ? nightDrawable : normalDrawable);
        } catch (NullPointerException e) {
            EasyLog.info(TAG, e + "       setImageResource");
        }
    }

    /**
     * Acts only when BaseCanvas and its setNightMode were found and the canvas is an instance of
     * it; a null canvas fails isInstance and is ignored, and errors from invoke are logged.
     */
    public static void setNightMode(Canvas view, int nightMode) {
        if ((baseCanvas != null) && (setNightModeOnCanvas != null) && baseCanvas.isInstance(view)) {
            try {
                setNightModeOnCanvas.invoke(view, nightMode);
            } catch (Exception e) {
                EasyLog.info(TAG, e + "       Canvas setNightMode");
            }
        }
    }

    /**
     * Takes Drawable objects rather than resource ids; the chosen one is set directly.
     */
    public static void setProgressBarProgressDrawable(ContentResolver resolver, ProgressBar progressBar, Drawable normalDrawable, Drawable nightDrawable) {
        try {
            progressBar.setProgressDrawable(getCurrentMode(resolver) == VivoNightModeUtils.MODE_NIGHT
                    ? nightDrawable : normalDrawable);
        } catch (NullPointerException e) {
            EasyLog.info(TAG, e + "       setBackgroundResource");
        }
    }

    /**
     * darkColor is used in MODE_NIGHT, lightColor otherwise.
     */
    public static void setTextColor(ContentResolver resolver, TextView textView, int lightColor, int darkColor) {
        try {
            textView.setTextColor(getCurrentMode(resolver) == VivoNightModeUtils.MODE_NIGHT
                    ? darkColor : lightColor);
        } catch (NullPointerException e) {
            EasyLog.info(TAG, e + "       setTextColor");
        }
    }

    /**
     * Uses the same guard as the Canvas overload; nightMode is passed through unchanged.
     */
    public static void setNightMode(View view, int nightMode) {
        if (vivoBaseViewClazz != null && setNightModeOnView != null && vivoBaseViewClazz.isInstance(view)) {
            try {
                setNightModeOnView.invoke(view, nightMode);
            } catch (Exception e) {
                EasyLog.info(TAG, e + "       View setNightMode");
            }
        }
    }
}
