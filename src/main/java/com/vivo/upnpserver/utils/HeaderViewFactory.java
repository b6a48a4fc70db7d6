package com.vivo.upnpserver.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.vivo.upnpserver.R;

/**
 * The header rows of the local media lists.
 */
public final class HeaderViewFactory {
    private HeaderViewFactory() {
    }

    /** A picture, a title, a count line and a selection mark (hidden). */
    public static View createHeaderView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.media_select_header, null);
    }

    /** The "all recorded videos" row: a picture and the count line. */
    public static View createRecordHeader(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.video_record_header, null);
    }

    /** The recently played video: frame, length, name, date and size, and play or playing marks. */
    public static View createRecentHeader(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.video_recent_header, null);
    }
}
