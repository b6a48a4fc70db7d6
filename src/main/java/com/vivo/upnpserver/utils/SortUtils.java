package com.vivo.upnpserver.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.bean.MediaBaseBean;

import java.text.Collator;
import java.util.Comparator;

/**
 * The order the media lists are shown in, kept per media kind: the index picked in the sort dialog
 * (0 newest first, 1 by name, 2 largest first) and the comparator for it.
 */
public final class SortUtils {
    public static final int SORT_BY_TIME = 0;
    public static final int SORT_BY_NAME = 1;
    public static final int SORT_BY_SIZE = 2;
    private static final String PREFS = "media_sort";
    private static final String KEY_SORT = "sort_type";
    private static final String KEY_AUDIO_SORT = "audio_sort_type";
    private static final String KEY_IMAGE_SORT = "image_sort_type";

    private SortUtils() {
    }

    public static int getSortType() {
        return prefs().getInt(KEY_SORT, SORT_BY_TIME);
    }

    public static void saveSortType(int sortType) {
        prefs().edit().putInt(KEY_SORT, sortType).apply();
    }

    public static int getAudioSortType() {
        return prefs().getInt(KEY_AUDIO_SORT, SORT_BY_TIME);
    }

    public static void saveAudioSortType(int sortType) {
        prefs().edit().putInt(KEY_AUDIO_SORT, sortType).apply();
    }

    public static int getImageSortType() {
        return prefs().getInt(KEY_IMAGE_SORT, SORT_BY_TIME);
    }

    /** The picture picker's order: the pictures' saved sort type, as the grid lists them. */
    public static int getDefaultSortOrder() {
        return getImageSortType();
    }

    public static void saveImageSortType(int sortType) {
        prefs().edit().putInt(KEY_IMAGE_SORT, sortType).apply();
    }

    public static Comparator<MediaBaseBean> getComparator(int sortType) {
        switch (sortType) {
            case SORT_BY_NAME:
                final Collator collator = Collator.getInstance();
                return (a, b) -> collator.compare(a.getDiaplayName(), b.getDiaplayName());
            case SORT_BY_SIZE:
                return (a, b) -> Long.compare(b.getSize(), a.getSize());
            default:
                return (a, b) -> Long.compare(b.getDateModified(), a.getDateModified());
        }
    }

    private static SharedPreferences prefs() {
        return UpnpApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
