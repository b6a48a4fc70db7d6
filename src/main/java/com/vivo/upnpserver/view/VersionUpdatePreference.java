/*
 * Preference row with a fixed layout that fills a tips text view with a formatted string on bind.
 * Each constructor passes the same resource id to c1. onBindViewHolder builds the text by
 * inserting one string resource, followed by a newline, into another string resource as its format
 * argument.
 */
package com.vivo.upnpserver.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceViewHolder;

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.application.UpnpApplication;

public class VersionUpdatePreference extends PreferenceScreen {

    @SuppressLint("RestrictedApi")
    public VersionUpdatePreference(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        c1(2131493065);
    }

    @SuppressLint("RestrictedApi")
    public VersionUpdatePreference(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        c1(2131493065);
    }

    @SuppressLint("RestrictedApi")
    public VersionUpdatePreference(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        c1(2131493065);
    }

    @Override
    public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The cast assumes the bound layout has a TextView with this id; if the view is missing,
        // setText throws.
        TextView tipsView = (TextView) holder.findViewById(R.id.version_update_tips);
        // Both strings are read through the application instance rather than the preference's
        // context, so they follow the application's resources.
        String tipsContent = UpnpApplication.getInstance().getString(2131755244);
        String versionUpdateSpan = UpnpApplication.getInstance().getString(2131755245, tipsContent + "\n");
        tipsView.setText(versionUpdateSpan);
    }
}
