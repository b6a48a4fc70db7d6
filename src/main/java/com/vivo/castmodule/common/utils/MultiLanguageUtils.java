/*
 * Gives callers a Context whose locale follows the system's first locale whenever the app's
 * current locale differs from it in language or country. getAppContext compares the first locale
 * of the app's configuration with element 0 of the value from getSystemLanguage. Only when both
 * are present and differ does it build a new configuration context with the system locale;
 * otherwise it returns the given context.
 */
package com.vivo.castmodule.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;
import android.text.TextUtils;

import com.vivo.easy.logger.EasyLog;

import f0.c_2;
import f0.d_2;

import java.util.Locale;

public class MultiLanguageUtils {

    private static final String TAG = "MultiLanguageUtils";

    /**
     * Sets both the single locale and a one-element locale list on the configuration, then returns
     * a new context created from it. The caller's reference is replaced by this new context rather
     * than the original being changed in place.
     */
    private static Context changeAppLanguage(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        configuration.setLocales(new LocaleList(locale));
        context = context.createConfigurationContext(configuration);
        return context;
    }

    public static Context getAppContext(Context context) {
        if (context == null) {
            EasyLog.warn(TAG, "context is null");
            return null;
        }
        Locale appLocale = getAppLocale(context);
        Locale systemLocale = getSystemLanguage().b(0);
        EasyLog.info(TAG, "getAppContext appLocale:", appLocale, ", systemLocale:", systemLocale);
        // If either locale is null, the context is returned unchanged. Only language and country
        // are compared, so two locales that differ only in script or variant also leave it
        // unchanged.
        if (null != appLocale && null != systemLocale &&
                (!TextUtils.equals(appLocale.getLanguage(), systemLocale.getLanguage()) ||
                        !TextUtils.equals(appLocale.getCountry(), systemLocale.getCountry()))) {
            EasyLog.info(TAG, "changeAppLanguage");
            context = changeAppLanguage(context, systemLocale);
        }
        return context;
    }
    private static Locale getAppLocale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }
    public static d_2 getSystemLanguage() {
        return c_2.a(Resources.getSystem().getConfiguration());
    }
}
