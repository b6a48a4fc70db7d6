/*
 * Base activity for the app's screens: it adjusts system bar appearance and closes tracked screens
 * when the home key is pressed. In onCreate it registers a close-system-dialogs receiver and an
 * observer on the "pref_task_bar_show_for_others" system setting, and onDestroy unregisters both,
 * so the two registrations must stay paired. A broadcast whose reason is "homekey" finishes
 * activities taken from ActivityStackUtils, and a change to the setting re-runs
 * updateStatusBarStyle. onResume repaints the window background and navigation bar color on every
 * return to the foreground, then reapplies the light-status-bar flag for the current night mode.
 */
package com.vivo.upnpserver.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.torviria.core.utils.VThemeIconUtils;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.ActivityStackUtils;

import java.util.List;

import callout.CalloutManager;

public class BaseActivity extends FragmentActivity {
    /**
     * Permission groups by media type, exposed to subclasses; each array lists the Manifest
     * permissions to request together.
     */
    protected static final String[] imagePermissions = {Manifest.permission.READ_MEDIA_IMAGES};
    protected static final String[] imageVideoPermissions = {Manifest.permission.READ_MEDIA_IMAGES,Manifest.permission.READ_MEDIA_VIDEO};
    protected static final String[] videoPermissions = {Manifest.permission.READ_MEDIA_VIDEO};
    protected static final String[] audioPermissions = {Manifest.permission.READ_MEDIA_AUDIO};
    protected static final String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE};

    // Finishes the tracked activities when the home key closes the system dialogs.
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {

        // Only an exact "homekey" value under the "reason" extra leads to finishing; any other
        // reason, or none, only logs.
        final String reasonKey = "reason";
        final String homeKeyValue = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger2.log("BaseActivity", " key   onReceive = " + intent.getAction());
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                String reason = null;
                // If reading the extras throws, reason stays null, so the home-key branch below is
                // skipped and nothing is finished.
                try {
                    reason = intent.getStringExtra(reasonKey);
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        Logger2.log("BaseActivity", " key   onReceive = " + extras.keySet().toString());
                    }
                    Logger2.log("BaseActivity", " reason = " + reason);
                } catch (Exception e) {
                    Logger2.error("BaseActivity", " get reason exception = " + e.toString());
                }
                // Two passes: when CalloutManager reports enabled, tracked activities in break
                // mode or embedded are finished; then every activity registered under
                // UpnpApplication.sPushTypeCache is finished whatever its mode.
                if (homeKeyValue.equals(reason)) {
                    List<Activity> breakActivitys = ActivityStackUtils.getActivities();
                    if (CalloutManager.getInstance(UpnpApplication.getInstance()).isEnabled()) {
                        for (Activity activity : breakActivitys) {
                            // Null entries and already destroyed activities are skipped, so finish
                            // is called only on live ones.
                            if (activity != null && !activity.isDestroyed()) {
                                if (CommonUtils.isBreakMode(activity) || CommonUtils.isActivityEmbedded(activity)) {
                                    activity.finish();
                                }
                            }
                        }
                    }
                    List<Activity> activitys = ActivityStackUtils.getActivitiesFor(UpnpApplication.sPushTypeCache);
                    for (Activity activity : activitys) {
                        if (activity != null && !activity.isDestroyed()) {
                            activity.finish();
                        }
                    }
                }
            }
        }
    };

    /**
     * The Handler binds to the looper of the thread that constructs the activity, so onChange runs
     * there and can update the window directly.
     */
    private ContentObserver taskBarObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Logger2.log("BaseActivity", "getLauncherTaskBarShow: " + CommonUtils.isTaskBarShownForOthers());
            updateStatusBarStyle();
        }
    };

    /**
     * Night mode clears both light-bar bits so the bars get light icons; day mode sets them for
     * dark icons. The navigation bar color only takes effect with
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, and turning contrast enforcement off on Q and later
     * stops the system adding its own scrim.
     */
    protected void setupImmersiveWindow() {
        Window window = getWindow();

        int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
        boolean isNightModeOpen = CommonUtils.isNightModeUi(this);
        if (isNightModeOpen) {
            systemUiVisibility &= ~(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        } else {
            systemUiVisibility |= (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
        window.getDecorView().setSystemUiVisibility(systemUiVisibility);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.setNavigationBarContrastEnforced(false);
        }
        window.setNavigationBarColor(getColor(2131100896));
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    /**
     * Overwrites the visibility flags instead of OR-ing them in, so any light-status-bar bit set
     * earlier is lost and toggleNavigationBarLight has to run afterwards. With gesture navigation
     * on and no task bar, LAYOUT_HIDE_NAVIGATION is added so content can lay out behind the
     * navigation area.
     */
    protected void updateStatusBarStyle() {
        Window window = getWindow();

        int systemUiVisibility = (CommonUtils.isNavigationGestureOff(this) || CommonUtils.isTaskBarShownForOthers()) ?
                (View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) :
                (View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(systemUiVisibility);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.TRANSPARENT);

        // setFitInsetsTypes needs API 30 (R); with button navigation or a shown task bar the
        // navigation bar keeps its previous styling.
        if (CommonUtils.isNavigationGestureOff(this) || Build.VERSION.SDK_INT < Build.VERSION_CODES.R || CommonUtils.isTaskBarShownForOthers()) {
            return;
        }
        // Dropping navigationBars from the fit-insets types lets the window extend under the
        // gesture bar, which is then made transparent.
        window.getAttributes().setFitInsetsTypes(window.getAttributes().getFitInsetsTypes() & ~WindowInsets.Type.navigationBars());
        window.setNavigationBarContrastEnforced(false);
        window.setNavigationBarColor(Color.TRANSPARENT);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    /**
     * Only the light-status-bar bit changes; every other bit read back from the decor view is
     * kept.
     */
    protected void toggleNavigationBarLight() {
        int systemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
        if (CommonUtils.isNightModeUi(this)) {
            systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From API 34 a runtime receiver must declare whether it is exported; system broadcasts
        // such as this one still reach a NOT_EXPORTED receiver.
        IntentFilter homeKeyFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(homeKeyReceiver, homeKeyFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(homeKeyReceiver, homeKeyFilter);
        }
        // Registered without descendants (false), so only this exact settings key triggers
        // taskBarObserver.
        getContentResolver().registerContentObserver(Settings.System.getUriFor("pref_task_bar_show_for_others"), false, taskBarObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // this must mirror the registration in onCreate.
        unregisterReceiver(homeKeyReceiver);
        getContentResolver().unregisterContentObserver(taskBarObserver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // On Q and below, pausing releases any orientation this activity requested.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only overseas builds in system color mode with day UI use the dynamic neutral color at
        // index 95; every other case uses the same fixed color resource.
        if (CommonUtils.isOverseas()) {
            if (CommonUtils.isSystemColorMode() && !CommonUtils.isNightModeUi(this)) {
                int my_neutral_95 = VThemeIconUtils.getMyDynamicColorByType(this, VThemeIconUtils.MY_NEUTRAL, VThemeIconUtils.MY_INDEX_95);
                getWindow().getDecorView().setBackgroundColor(my_neutral_95);
                getWindow().setNavigationBarColor(my_neutral_95);
            } else {
                getWindow().getDecorView().setBackgroundColor(getColor(2131100896));
                getWindow().setNavigationBarColor(getColor(2131100896));
            }
        } else {
            getWindow().getDecorView().setBackgroundColor(getColor(2131100896));
            getWindow().setNavigationBarColor(getColor(2131100896));
        }
        toggleNavigationBarLight();
    }
}
