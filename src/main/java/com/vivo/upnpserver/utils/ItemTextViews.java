package com.vivo.upnpserver.utils;

import com.vivo.upnpserver.application.UpnpApplication;

import java.util.Locale;

/**
 * Texts for views and announcements: app strings by id, and formatting in the current locale.
 * ResourceUtils is this class under the name other callers use.
 */
public class ItemTextViews {
    protected ItemTextViews() {
    }

    public static String getString(int resId) {
        return UpnpApplication.getInstance().getString(resId);
    }

    public static String format(String format, Object... args) {
        return String.format(Locale.getDefault(), format, args);
    }
}
