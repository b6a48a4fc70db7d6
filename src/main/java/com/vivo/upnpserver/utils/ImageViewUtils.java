package com.vivo.upnpserver.utils;

import android.widget.ImageView;

import com.vivo.upnpserver.R;

/**
 * Marks on picture cells: the picker's check box (filled when checked, empty otherwise) and the
 * preview's removal mark (shown only on marked pictures).
 */
public final class ImageViewUtils {
    private ImageViewUtils() {
    }

    public static void setCheckedIcon(ImageView view, boolean checked) {
        view.setImageResource(checked ? R.drawable.screens_check_on : R.drawable.screens_check_off);
        view.setVisibility(ImageView.VISIBLE);
    }

    public static void setSelectIcon(ImageView view, boolean marked) {
        view.setImageResource(R.drawable.screens_check_on);
        view.setVisibility(marked ? ImageView.VISIBLE : ImageView.GONE);
    }
}
