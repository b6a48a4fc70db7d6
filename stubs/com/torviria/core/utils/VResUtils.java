// Stand-in for com.torviria.core.utils.VResUtils (vendor UI library, not served): resource reads that give 0/null for a missing id.
package com.torviria.core.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.Locale;

public class VResUtils {
    public static boolean isAvailableResId(int id) {
        return id != 0 && id != -1;
    }

    public static int dp2Px(int dp) {
        return VPixelUtils.dp2Px(dp);
    }

    public static int getColor(Context context, int id) {
        try {
            return context.getColor(id);
        } catch (Resources.NotFoundException e) {
            return 0;
        }
    }

    public static int getDimensionPixelSize(Context context, int id) {
        try {
            return context.getResources().getDimensionPixelSize(id);
        } catch (Resources.NotFoundException e) {
            return 0;
        }
    }

    public static String getString(Context context, int id) {
        try {
            return context.getString(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    public static Drawable getDrawable(Context context, int id) {
        try {
            return context.getDrawable(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    public static int getInteger(Context context, int id) {
        try {
            return context.getResources().getInteger(id);
        } catch (Resources.NotFoundException e) {
            return 0;
        }
    }

    public static boolean getBoolean(Context context, int id) {
        try {
            return context.getResources().getBoolean(id);
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }

    public static int getIdentifier(Context context, String name, String type, String pkg) {
        return context.getResources().getIdentifier(name, type, pkg);
    }

    public static String getIdResNameByValue(Context context, int id) {
        try {
            return context.getResources().getResourceName(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    public static String getIdResEntryNameByValue(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    public static boolean isLanguageBurmese(Context context) {
        return "my".equals(context.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
