/*
 * Shows a preference row that hosts a recommend view with a single entry, and starts an external
 * activity when that entry is tapped. Each constructor stores the context and passes the same
 * resource id to c1 before any binding happens. On bind, the recommend view is found in the row,
 * given a title and one item, and registered with this preference as its click callback. A tap on
 * the item then comes back through c, which calls openOfficeComputerSearch.
 */
package com.vivo.upnpserver.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceViewHolder;

import com.torviria.widget.recommend.VRecommendView;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.utils.ActivityLauncher;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.LogUtils2;
import com.vivo.upnpserver.utils.WindowUtils;

import f4.a_2;

public class RecommendViewPreference extends PreferenceScreen implements VRecommendView.c_2 {

    /**
     * Kept from construction because both binding and launching need it later; it is the context
     * the preference was created with.
     */
    private Context context;

    @SuppressLint("RestrictedApi")
    public RecommendViewPreference(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        c1(2131493207);
    }

    @SuppressLint("RestrictedApi")
    public RecommendViewPreference(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        c1(2131493207);
    }

    @SuppressLint("RestrictedApi")
    public RecommendViewPreference(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        c1(2131493207);
    }

    /**
     * Builds an intent for a fixed package with a flag extra of 2 and passes it to
     * ActivityLauncher; if no matching activity exists, the failure is only logged and the tap has
     * no visible effect.
     */
    private void openOfficeComputerSearch() {
        LogUtils2.debug("startOfficeComputerSearchActivity");
        try {
            Intent intent = new Intent("vivo.intent.action.PCSUITE_INTENT");
            intent.setPackage("com.vivo.pcsuite");
            intent.putExtra("pcsuite_flag", 2);
            Activity activity = UpnpApplication.getInstance().getCurrentActivityInstance();
            // The null check keeps a missing current activity away from prepareLaunchIntent; the
            // launch goes ahead with or without that step.
            if (CommonUtils.isFoldableDevice() && activity != null) {
                WindowUtils.prepareLaunchIntent(intent, activity);
            }
            ActivityLauncher.startActivityWithIntent(context, intent);
        } catch (ActivityNotFoundException e) {
            LogUtils2.error(" startOfficeComputerSearchActivity ActivityNotFoundException ");
        }
    }

    /**
     * The tapped item is ignored because onBindViewHolder only ever adds one item.
     */
    @Override
    public void c(a_2 item) {
        openOfficeComputerSearch();
    }

    @Override
    public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The cast assumes the bound layout has a VRecommendView with this id; any other view type
        // makes binding throw.
        VRecommendView recommendView = (VRecommendView) holder.findViewById(R.id.cast_recommend_view);
        recommendView.setBackground(null);
        recommendView.setRecommendTitle(context.getString(2131755901));
        // Exactly one item is built, so the array length of 1 and the fixed index 0 match.
        a_2[] recommendItems = new a_2[1];
        a_2 itemPC = new a_2();
        itemPC.c(context.getString(2131755900));
        itemPC.b(1);
        recommendItems[0] = itemPC;
        recommendView.k(recommendItems);
        recommendView.setRecommendItemClickCallback(this);
        recommendView.p(0, 0);
    }
}
