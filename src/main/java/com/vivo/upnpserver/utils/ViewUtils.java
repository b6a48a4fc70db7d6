/*
 * Maps a view to a CountdownTimer; the shown method returns null for any view.
 */
package com.vivo.upnpserver.utils;

import android.view.View;

public class ViewUtils {

    public static CountdownTimer getViewHolder(View view) {
        return null;
    }

}
