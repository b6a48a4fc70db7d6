/*
 * Builds and runs the cast settings screen from R.xml.settings_preference. i2 inflates it, sets up
 * context and handler, binds each preference by key and hands unsupported ones to H1 on their
 * category, then initData loads the current states. Switch changes arrive in i and are written to
 * secure settings, a system property, shared preferences, CastManager and UpnpMediaShareUtils.
 * Clicks arrive in j and open activities or start an upgrade check. initData's settingsObserver
 * and i2's EventBus and application observers push outside changes back onto the preferences, and
 * C0 removes them all.
 */
package com.vivo.upnpserver.fragment;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;
import androidx.preference.p_2;
import androidx.preference.x_2;
import androidx.recyclerview.widget.RecyclerView;

import com.evrebex.maxhub.crcp.info.SystemProperties;
import com.torviria.widget.recyclerview.VRecyclerView;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.activity.DisClaimerActivity;
import com.vivo.upnpserver.activity.MediaShareActivity;
import com.vivo.upnpserver.activity.MessageRelayActivity;
import com.vivo.upnpserver.activity.MoreActivity;
import com.vivo.upnpserver.activity.NfcTouchPushActivity;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.bean.SharedTypeBean;
import com.vivo.upnpserver.events.EventBus;
import com.vivo.upnpserver.events.NeedVersionUpdateEvent;
import com.vivo.upnpserver.report.bean.MenuNameReportBean;
import com.vivo.upnpserver.report.bean.SwitchStatusPageReportBean;
import com.vivo.upnpserver.utils.ActivityLauncher;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.LogBufferUtils;
import com.vivo.upnpserver.utils.ImeiUtils;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.NetUtils;
import com.vivo.upnpserver.utils.PermissionUtils;
import com.vivo.upnpserver.utils.SharedPrefUtils;
import com.vivo.upnpserver.utils.UpnpMediaShareUtils;
import com.vivo.vcode.TrackerConfig;

import upgrade.ActivityUtils;

import app.report.EventTracker;

import app.upnp.UpnpDeviceManager;

import app.presentation.BackgroundCastUtil;

import app.cast.MediaShareManager;

import app.ui2.ScreenOffAnimationDialog;

import config.ReportConfig;

import cast.connect.CastManager;

import report.ReportManager2;

import listeners.VisibilityListener;

import java.util.List;

import callback.CastStateCallback;
import callback.DispatchCallback;

/**
 * The fragment is its own listener: i handles switch value changes and j handles clicks, both
 * dispatching on the preference key. The remaining interface methods below are called from outside
 * and update the same preference fields.
 */
public class MoreSettingsFragment extends PreferenceFragmentCompat implements
        Preference.d_2, Preference.e_2,
        CastStateCallback, VisibilityListener, DispatchCallback, MoreActivity.TitleClickCallback {
    private static final String TAG = "MoreSettingsFragment";
    /**
     * Set once in i2, falling back to the application context when z() is null. bindPreferences
     * and initData both use it, so it must be assigned before they run.
     */
    private Context context;

    /**
     * Each field is looked up by XML key in bindPreferences and may be null if the key is absent,
     * so every use is null-checked.
     */
    private PreferenceScreen rootScreen;
    private PreferenceScreen mediaShareScreen;
    private PreferenceScreen messageRelayScreen;
    private PreferenceScreen nfcTouchPushScreen;
    private PreferenceScreen versionUpdateScreen;
    private PreferenceScreen disclaimerScreen;
    private PreferenceScreen openSourceScreen;
    private SwitchPreference mirrorServiceSwitch; 
    private SwitchPreference privacyProtectSwitch; 
    private SwitchPreference screenOffSwitch;
    private SwitchPreference fileRelaySwitch;
    /**
     * Entries the device can't use are passed to H1 on these categories, or the pad category on
     * rootScreen. setPreferencesVisible also passes all three to m1 with the same flag as the
     * entries.
     */
    private PreferenceCategory tvDividerCategory; 
    private PreferenceCategory padDividerCategory; 
    private PreferenceCategory bottomDividerCategory; 
    private PreferenceScreen recommendScreen;

    /**
     * Created in i2. Scroll, highlight and mirror-opened work is posted here so C0 can drop
     * anything pending with removeCallbacksAndMessages(null).
     */
    private Handler handler;

    /**
     * "V" plus the version name, built in initData. onVisibilityChanged passes it to i1 again
     * after checkUpgrade2 or T0 passed null.
     */
    private String versionText;

    /**
     * Filled by loadMediaShareState and passed unchanged to startMediaShare2. The three flags
     * start false and are only ever set to true here.
     */
    private String sharePath;

    private boolean isVideoShare = false;

    private boolean isAudioShare = false;

    private boolean isImageShare = false;

    private String shareDevName;

    /**
     * The Handler is created when the fragment is constructed, so onChange runs on that thread.
     * initData registers this observer for two secure-setting URIs and C0 unregisters it.
     */
    private final ContentObserver settingsObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean z, Uri uri) {
            super.onChange(z, uri);
            Logger2.log(TAG, "ContentObserver: onchange :" + uri);
            // The full URI is compared to tell the two registrations apart; any other URI is only
            // logged.
            if (Settings.Secure.getUriFor("vscreen_always_on").equals(uri)) {
                ContentResolver contentResolver = context.getContentResolver();
                // A missing value reads as 1, so the switch is treated as on until the setting is
                // written. 1 gives true; 0 or any other number gives false.
                int screenOffStatus = Settings.Secure.getInt(contentResolver, "vscreen_always_on", 1);
                if (screenOffSwitch != null) {
                    screenOffSwitch.F1(screenOffStatus == 1);
                }
            } else if (Settings.Secure.getUriFor("com.vivo.wifidisplay.privacy.enable").equals(uri)) {
                // Only the exact string "1" counts as on, so null or "0" gives false. The system
                // property is only updated when the switch exists.
                String str = Settings.Secure.getString(context.getContentResolver(), "com.vivo.wifidisplay.privacy.enable");
                if (privacyProtectSwitch != null) {
                    privacyProtectSwitch.F1("1".equals(str));
                    SystemProperties.set("sys.vivo.privacy_ring", "1".equals(str) ? "true" : "false");
                }
            }
        }
    };

    /**
     * Below Android Q without READ_PHONE_STATE, this only requests the permission with code 1001,
     * and T0 repeats the upgrade steps if it is granted on Wi‑Fi. Otherwise i1 gets null and o1
     * gets false. After 200 ms, version_new_layout is inflated and passed to n1, the fragment is
     * set as upgrade listener, and checkUpgrade runs with 2.
     */
    private void checkUpgrade2() {
        Logger2.log(TAG, "checkUpgrade");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
                !PermissionUtils.isPermissionGranted(Manifest.permission.READ_PHONE_STATE, s())) {
            Logger2.log(TAG, "no permission READ_PHONE_STATE ");
            PermissionUtils.requestPermission(Manifest.permission.READ_PHONE_STATE, 1001, s()
            );
        } else {
            Logger2.log(TAG, "checkUpgrade(), CHECK_UPDATE_USER ");
            if (versionUpdateScreen != null) {
                versionUpdateScreen.i1(null);
                versionUpdateScreen.o1(false);
                // This delay runs on a new Handler, not the field, so C0's
                // removeCallbacksAndMessages does not cancel it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        View versionUpdateNewView = LayoutInflater.from(context).inflate(R.layout.version_new_layout, null);
                        versionUpdateScreen.o1(true);
                        versionUpdateScreen.n1(versionUpdateNewView);
                        ActivityUtils.setUpgradeListener(MoreSettingsFragment.this);
                        ActivityUtils.checkUpgrade(context, 2);
                    }
                }, 200L);
            }
        }
    }

    /**
     * After delayTimeMs on the shared handler, this walks the adapter from position 0 and passes
     * the first position whose V() equals key to Q1. If the list or adapter is null it only logs;
     * if no key matches, nothing happens.
     */
    private void highlightPreference(String key, int delayTimeMs) {

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (b2() == null || b2().getAdapter() == null) { 
                    Logger2.log(TAG, "hightLight getListView is null");
                } else {
                    p_2
                            adapter = (p_2) b2().getAdapter();
                    for (int i = 0; i < adapter.f(); i++) {
                        Preference preference = adapter.C(i);
                        if (TextUtils.equals(preference.V(), key)) {
                            ((VRecyclerView) b2()).Q1(i);
                            break;
                        }
                    }

                }
            }
        }, delayTimeMs);
    }

    /**
     * Must run after bindPreferences because it fills the switches bound there. It reads share
     * state and each switch's state, copies them into UpnpMediaShareUtils and the privacy system
     * property, and registers settingsObserver for both secure-setting URIs so later outside
     * changes reach the switches.
     */
    private void initData() {

        loadMediaShareState();

        // For example, a version name of 3.1.0 gives V3.1.0.
        versionText = "V" + CommonUtils.getVersionName(context);
        if (versionUpdateScreen != null) {
            versionUpdateScreen.i1(versionText);
        }

        updateMediaShareStatus();
        if (privacyProtectSwitch != null) {
            // isPrivacyEnabled is called twice here, and each call also writes the value through
            // setPrivacySwitch.
            privacyProtectSwitch.F1(isPrivacyEnabled());
            SystemProperties.set("sys.vivo.privacy_ring", isPrivacyEnabled() ? "true" : "false");
        }
        context.getContentResolver().registerContentObserver(Settings.Secure.getUriFor("com.vivo.wifidisplay.privacy.enable"), false, settingsObserver);
        if (screenOffSwitch != null) {
            screenOffSwitch.F1(isScreenOffEnabled());
        }
        // File relay is only synced when supported; otherwise isFileRelayEnabled would return
        // false anyway.
        if (CommonUtils.isFileRelaySupported()) {
            if (fileRelaySwitch != null) {
                fileRelaySwitch.F1(isFileRelayEnabled());
                UpnpMediaShareUtils.setFileRelaySwitch(context, isFileRelayEnabled());
            }
        }
        context.getContentResolver().registerContentObserver(Settings.Secure.getUriFor("vscreen_always_on"), false, settingsObserver);
        // Each is* call in this log line re-reads its setting and repeats its write to
        // UpnpMediaShareUtils.
        LogBufferUtils.logWithTag(TAG, "initData isFileRelayChecked = " + isFileRelayEnabled() + " , isPrivacyChecked :" + isPrivacyEnabled() + " , isScreenoffChecked: " + isScreenOffEnabled());
        // This automatic check bypasses the READ_PHONE_STATE branch that checkUpgrade2 takes.
        if (CommonUtils.shouldCheckUpgrade(context)) {
            ActivityUtils.autoCheckUpgrade(context);
        }
    }

    /**
     * Reads the folder, device name and shared types. Each id 0, 1 or 2 sets its flag and other
     * ids are skipped. For example, ids [1, 2] give image and video true and audio false; an empty
     * list leaves all three false.
     */
    private void loadMediaShareState() {
        sharePath = UpnpMediaShareUtils.getSharedFolderPath(context);
        List<SharedTypeBean> sharedTypeBeanList = UpnpMediaShareUtils.getSharedTypes(context);
        for (int i = 0; i < sharedTypeBeanList.size(); i++) {
            SharedTypeBean sharedTypeBean = sharedTypeBeanList.get(i);
            int id = sharedTypeBean.getId();
            // 0: audio, 1: image, 2: video
            switch (id) {
                case 0:
                    isAudioShare = true;
                    break;
                case 1:
                    isImageShare = true;
                    break;
                case 2:
                    isVideoShare = true;
                    break;
                default:
                    break;
            }
        }
        shareDevName = UpnpMediaShareUtils.getDeviceName(context);
        Logger2.h("mShareFilePath===>" + sharePath + ",mIsAudioShare===>" + isAudioShare + ",mIsImageShare===>" + isImageShare + ",mIsVideoShare===>" + isVideoShare + ",mShareDevName===>" + shareDevName);
    }

    /**
     * Looks up each preference by key with g and wires this fragment through g1 or f1. Entries the
     * device can't use go to H1 on their category instead of being wired: message relay when
     * neither package is installed, NFC push without NFC, and privacy or screen-off when
     * unsupported. Ends with setPreferencesVisible using the stored mirror-service state.
     */
    private void bindPreferences() {
        rootScreen = (PreferenceScreen) g("root_preference");
        mediaShareScreen = (PreferenceScreen) g("media_share");
        tvDividerCategory = (PreferenceCategory) g("divider_connect_tv");
        padDividerCategory = (PreferenceCategory) g("divider_connect_vivo_pad");
        if (mediaShareScreen != null) {
            mediaShareScreen.g1(this);
            // The listener passed to D copies the given view's minimum height onto
            // mediaShareScreen.k() and requests layout.
            mediaShareScreen.D(new x_2.c_2() {
                @Override
                public void a(View view) {
                    mediaShareScreen.k().setMinimumHeight(view.getMinimumHeight());
                    mediaShareScreen.k().requestLayout();
                }
            });
        }
        messageRelayScreen = (PreferenceScreen) g("message_relay");
        if (messageRelayScreen != null) {
            // Both package checks must fail before the entry goes to H1; with either package
            // installed it is wired normally.
            if (!CommonUtils.isAppInstalled(context, "com.tencent.mobileqq") && !CommonUtils.isAppInstalled(context, "com.tencent.mm")) {
                if (padDividerCategory != null) { 
                    padDividerCategory.H1(messageRelayScreen);
                }
            } else {
                messageRelayScreen.g1(this);
            }
        }
        nfcTouchPushScreen = (PreferenceScreen) g("nfc_touch_push");
        if (nfcTouchPushScreen != null) {
            if (!CommonUtils.isNfcSupported(context)) { 
                if (padDividerCategory != null) {
                    padDividerCategory.H1(nfcTouchPushScreen);
                }
            } else {
                nfcTouchPushScreen.g1(this);
            }
        }
        versionUpdateScreen = (PreferenceScreen) g("version_update");
        if (versionUpdateScreen != null) {
            versionUpdateScreen.g1(this);
        }
        disclaimerScreen = (PreferenceScreen) g("disclaimer_item");
        if (disclaimerScreen != null) {
            disclaimerScreen.g1(this);
        }
        openSourceScreen = (PreferenceScreen) g("open_source"); 
        if (openSourceScreen != null) {
            openSourceScreen.g1(this);
        }
        mirrorServiceSwitch = (SwitchPreference) g("mirror_service");
        if (mirrorServiceSwitch != null) {
            mirrorServiceSwitch.f1(this);
            // The mirror switch reads its state from SharedPrefUtils rather than secure settings,
            // and it is wired without any support check.
            boolean isMirrorService = SharedPrefUtils.isMirrorServiceOn();
            LogBufferUtils.logWithTag(TAG, "isMirrorService: " + isMirrorService);
            mirrorServiceSwitch.F1(isMirrorService);
        }
        privacyProtectSwitch = (SwitchPreference) g("privacy_protect");
        if (privacyProtectSwitch != null) {
            if (!CommonUtils.isPrivacyProtectSupported()) {
                if (tvDividerCategory != null) {
                    tvDividerCategory.H1(privacyProtectSwitch);
                }
            } else {
                privacyProtectSwitch.f1(this);
            }
        }
        screenOffSwitch = (SwitchPreference) g("screen_off");
        if (screenOffSwitch != null) {
            if (!CommonUtils.isScreenOffSupported()) {
                if (tvDividerCategory != null) {
                    tvDividerCategory.H1(screenOffSwitch);
                }
            } else {
                screenOffSwitch.f1(this);
            }
        }
        fileRelaySwitch = (SwitchPreference) g("file_relay");
        if (fileRelaySwitch != null) {
            fileRelaySwitch.f1(this);
        }
        bottomDividerCategory = (PreferenceCategory) g("divider_bottom");
        // Without file relay support the whole pad category goes to rootScreen.H1, after its
        // children were already handled above.
        if (!CommonUtils.isFileRelaySupported()) {
            if (padDividerCategory != null) {
                if (rootScreen != null) {
                    rootScreen.H1(padDividerCategory);
                }
            }
        }
        recommendScreen = (PreferenceScreen) g("recommend_view");
        // Must come last because it touches every field assigned above.
        setPreferencesVisible(SharedPrefUtils.isMirrorServiceOn());
    }

    /**
     * Reads the search key extra from the launching intent; null or empty returns early and
     * unknown keys do nothing. The two relay keys first scroll to fixed positions 5 and 4 at 100
     * ms, then highlight at 300 ms, after the scroll. The three switch keys only highlight, at 100
     * ms.
     */
    private void handleSearchHighlight(Intent intent) {
        String settingKey = intent.getStringExtra(":settings:fragment_args_key");
        Logger2.log(TAG, "initSearchHightAnimation settingKey : " + settingKey);
        if (TextUtils.isEmpty(settingKey)) {
            return;
        }
        switch (settingKey) {
            case "message_relay":
                scrollToPosition(5);
                highlightPreference("message_relay", 300);
                return;
            case "file_relay":
                scrollToPosition(4);
                highlightPreference("file_relay", 300);
                return;
            case "privacy_protect":
                highlightPreference("privacy_protect", 100);
                return;
            case "screen_off":
                highlightPreference("screen_off", 100);
                return;
            case "mirror_service":
                highlightPreference("mirror_service", 100);
                return;
        }
    }

    /**
     * Short-circuits: when file relay is unsupported, CastManager is not asked.
     */
    private boolean isFileRelayEnabled() {
        return CommonUtils.isFileRelaySupported() && CastManager.getInstance().isFileReplyOpen2();
    }

    /**
     * Every call also writes the value it read through setPrivacySwitch. Only "1" counts as true.
     */
    private boolean isPrivacyEnabled() {
        String privacyStatus = Settings.Secure.getString(context.getContentResolver(), "com.vivo.wifidisplay.privacy.enable");
        UpnpMediaShareUtils.setPrivacySwitch(context, "1".equals(privacyStatus));
        return "1".equals(privacyStatus);
    }

    /**
     * Like isPrivacyEnabled, each call writes its result through setScreenOffCastSwitch, and an
     * unset value counts as on.
     */
    private boolean isScreenOffEnabled() {
        int screenOffStatus = Settings.Secure.getInt(context.getContentResolver(), "vscreen_always_on", 1);
        UpnpMediaShareUtils.setScreenOffCastSwitch(context, screenOffStatus == 1);
        return screenOffStatus == 1;
    }

    // Shows or hides every entry except the mirror service switch itself.
    private void setPreferencesVisible(boolean z) {
        if (mediaShareScreen != null) {
            mediaShareScreen.m1(z);
        }

        if (messageRelayScreen != null) {
            messageRelayScreen.m1(z);
        }

        if (nfcTouchPushScreen != null) {
            nfcTouchPushScreen.m1(z);
        }

        if (versionUpdateScreen != null) {
            versionUpdateScreen.m1(z);
        }

        if (disclaimerScreen != null) {
            disclaimerScreen.m1(z);
        }
        if (openSourceScreen != null) {
            openSourceScreen.m1(z);
        }

        if (mirrorServiceSwitch != null) {
            mirrorServiceSwitch.f1(this);
        }
        if (privacyProtectSwitch != null) {
            privacyProtectSwitch.m1(z);
        }
        if (screenOffSwitch != null) {
            screenOffSwitch.m1(z);
        }
        if (fileRelaySwitch != null) {
            fileRelaySwitch.m1(z);
        }
        if (tvDividerCategory != null) {
            tvDividerCategory.m1(z);
        }
        if (padDividerCategory != null) {
            padDividerCategory.m1(z);
        }
        if (bottomDividerCategory != null) {
            bottomDividerCategory.m1(z);
        }
        if (recommendScreen != null) {
            recommendScreen.m1(z);
        }
        // bottom_text has no field, so it is looked up again on every call.
        PreferenceScreen more = (PreferenceScreen) g("bottom_text");
        if (more != null) {
            more.m1(z);
        }
    }

    /**
     * After 100 ms on the shared handler, casts the list to VRecyclerView and passes position and
     * 0 to b2. The positions are the fixed indexes from handleSearchHighlight.
     */
    private void scrollToPosition(int position) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((VRecyclerView) b2()).b2(position, 0);
            }
        }, 100L);
    }

    /**
     * Sharing counts as started only when the stored switch is on and sharing is available. If
     * started while CommonUtils.mediaShareNotified is false, it shows the notification and starts
     * sharing with the fields from loadMediaShareState, so that method must run first. The on/off
     * string goes to mediaShareScreen.i1.
     */
    private void updateMediaShareStatus() {
        boolean isMediaShareStarted = UpnpMediaShareUtils.isMediaShareSwitchOn(context) && CommonUtils.isMediaShareAvailable(context);
        LogBufferUtils.logWithTag(TAG, "updateMediaShareStatus :" + isMediaShareStarted);
        String statusTxt;
        if (isMediaShareStarted) {
            statusTxt = a0(R.string.total_switcher_on);
            if (!CommonUtils.mediaShareNotified) {
                CommonUtils.showMediaShareNotification(z());
                MediaShareManager.getInstance().startMediaShare2(context, sharePath, isAudioShare, isImageShare, isVideoShare, shareDevName);
            }

        } else {
            statusTxt = a0(R.string.total_switcher_off);
        }
        if (mediaShareScreen != null) {
            mediaShareScreen.i1(statusTxt);

        }
    }

    /**
     * Undoes what i2 and initData set up: both application observers, the EventBus registration,
     * settingsObserver, and every Runnable still pending on handler.
     */
    @Override 
    public void C0() {
        super.C0();
        UpnpApplication.getInstance().removeNetObserver(this);
        UpnpApplication.getInstance().removeMirrorObserver(this);
        EventBus.c().m(this);
        context.getContentResolver().unregisterContentObserver(settingsObserver);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Acts only on code 1001, the code checkUpgrade2 uses. On grant it records the permission,
     * sets the tracker identifier and, on Wi‑Fi only, repeats checkUpgrade2's delayed upgrade
     * steps. On mobile data nothing more happens. On denial, the permission dialog is shown only
     * when shouldShowRationale returns false.
     */
    @Override 
    public void T0(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.T0(requestCode, permissions, grantResults); 
        Logger2.log(TAG, "onRequestPermissionsResult()  ");
        if (requestCode == 1001) {
            // An empty grantResults array is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ImeiUtils.setPermissionGranted(true);
                TrackerConfig.setIdentifier(U().getString(R.string.trace_app_id), 0);
                NetUtils.ConnectionType connectionType = NetUtils.getConnectionType(context);
                if (connectionType == NetUtils.ConnectionType.WIFI) {
                    Logger2.log(TAG, " onRequestPermissionsResult() , CHECK_UPDATE_USER  ");
                    if (versionUpdateScreen != null) {
                        versionUpdateScreen.i1(null);
                        versionUpdateScreen.o1(false);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                View versionUpdateNewView = LayoutInflater.from(context).inflate(R.layout.version_new_layout, null);
                                versionUpdateScreen.o1(true);
                                versionUpdateScreen.n1(versionUpdateNewView);
                                ActivityUtils.setUpgradeListener(MoreSettingsFragment.this);
                                ActivityUtils.checkUpgrade(context, 2);
                            }
                        }, 200L);
                    }
                }
            } else {
                Logger2.log(TAG, "read storage permission refused");
                if (!PermissionUtils.shouldShowRationale(s(), Manifest.permission.READ_PHONE_STATE)) {
                    PermissionUtils.showPermissionDialog(1001, s(), false);
                }
            }

        }
    }

    @Override 
    public void X0() {
        // Dismisses any permission dialog that T0 may have shown.
        super.X0();
        PermissionUtils.dismissPermissionDialog();
    }

    /**
     * Passes true to X1 on the list, cast to VRecyclerView.
     */
    @Override 
    public void onTitleClick() {
        ((VRecyclerView) b2()).X1(true);
    }

    /**
     * Only the stopped case changes the summary; a start is left for updateMediaShareStatus or s0
     * to show.
     */
    @Override 
    public void onMediaShareStateChanged(boolean isStarted) {
        if (!isStarted) {
            String statusValue = a0(R.string.total_switcher_off);
            if (mediaShareScreen != null) {
                mediaShareScreen.i1(statusValue);

            }
        }
    }

    /**
     * Passes false to o1 right away. After 200 ms it restores versionText, passes visible to W0
     * (which onBusEvent also calls), attaches a new ImageView through n1, and passes false to U
     * and V on k().
     */
    @Override 
    public void onVisibilityChanged(boolean visible) {
        if (versionUpdateScreen != null) {
            versionUpdateScreen.o1(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    versionUpdateScreen.i1(versionText);
                    versionUpdateScreen.W0(visible);
                    ImageView versionUpdateNewIv = new ImageView(context);
                    versionUpdateNewIv.setImageResource(R.drawable.version_new_iv_vector);
                    versionUpdateScreen.o1(true);
                    versionUpdateScreen.n1(versionUpdateNewIv);
                    // The same k() calls that j makes with true on click are made here with false.
                    if(versionUpdateScreen.k() != null) {
                        versionUpdateScreen.k().U(false);
                        versionUpdateScreen.k().V(false);
                    }
                }
            }, 200L);
        }
    }

    /**
     * value is cast to boolean, so only boolean preferences may be wired here. Returns true for
     * every key, including keys it does not handle.
     */
    @Override 
    public boolean i(@NonNull Preference preference, Object value) {
        String preferenceKey = preference.V();
        final boolean isChecked = (boolean) value;
        Logger2.log(TAG, "preferenceChange key = " + preference.V() + ", isChecked = " + isChecked);
        LogBufferUtils.logWithTag(TAG, "preferenceChange key = " + preference.V() + ", isChecked = " + isChecked);
        switch (preferenceKey) {
            case "mirror_service":
                // Order: visibility first, then the stored state, then starting or stopping the
                // service.
                setPreferencesVisible(isChecked);

                SharedPrefUtils.setMirrorServiceState(isChecked);
                if (isChecked) {
                    // On: restarts the device manager and re-evaluates media sharing. Off: stops
                    // it, stops sharing and casting, and reports a disconnect whose duration is
                    // the absolute time since ReportConfig.connectStartTime, e.g. 90000 for a
                    // start 90 s earlier.
                    UpnpDeviceManager.getInstance().start();
                    updateMediaShareStatus();
                } else {
                    UpnpDeviceManager.getInstance().stop();
                    MediaShareManager.getInstance().stopShare();
                    CommonUtils.stopCasting(s());
                    ReportManager2.reportDisconnectFrom(null, "3",
                            ReportConfig.connectInfo, Math.abs(System.currentTimeMillis() - ReportConfig.connectStartTime));
                }
                // The bean's first argument tells the switches apart: "5" mirror, "1" privacy, "2"
                // screen off, "3" file relay. The second is "1" for on and "0" for off.
                EventTracker.trackSingleEvent("A108|10094", new SwitchStatusPageReportBean("5", isChecked ? "1" : "0", a0(R.string.more_settings), s().getClass().getSimpleName()));
                break;
            case "privacy_protect":
                // Writes the secure setting directly, so settingsObserver sees the same change and
                // passes it back to the switch.
                if (isChecked) {
                    CommonUtils.showToast(context, R.string.privacy_protect_toast_enabled);
                    Settings.Secure.putString(context.getContentResolver(), "com.vivo.wifidisplay.privacy.enable", "1");
                    SystemProperties.set("sys.vivo.privacy_ring", "true");
                } else {
                    CommonUtils.showToast(context, R.string.privacy_protect_toast_disabled);
                    Settings.Secure.putString(context.getContentResolver(), "com.vivo.wifidisplay.privacy.enable", "0");
                    SystemProperties.set("sys.vivo.privacy_ring", "false");
                }
                BackgroundCastUtil.setCastRunning(isChecked);
                UpnpMediaShareUtils.setPrivacySwitch(context, isChecked);

                EventTracker.trackSingleEvent("A108|10094", new SwitchStatusPageReportBean("1", isChecked ? "1" : "0", a0(R.string.more_settings), s().getClass().getSimpleName()));
                break;
            case "screen_off":
                // Both conditions must hold. On any other Android version even a legacy device
                // takes the full path below.
                if (CommonUtils.isScreenOffLegacyDevice() && Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                    // Only the setting is written here; nothing else is synced or reported.
                    if (isChecked) {
                        Settings.Secure.putInt(context.getContentResolver(), "vscreen_always_on", 1);
                    } else {
                        Settings.Secure.putInt(context.getContentResolver(), "vscreen_always_on", 0);
                    }
                    break;
                } else {
                    if (isChecked) {
                        Settings.Secure.putInt(context.getContentResolver(), "vscreen_always_on", 1);
                        // The guide dialog shows at most once: its flag is set right after the
                        // first show, and only when the switch turns on.
                        if (!CommonUtils.isScreenOffGuideShown(context)) {
                            new ScreenOffAnimationDialog().showDialog(s());
                            CommonUtils.setScreenOffGuideShown(context, true);
                        }
                    } else {
                        Settings.Secure.putInt(context.getContentResolver(), "vscreen_always_on", 0);
                    }
                }
                BackgroundCastUtil.setOpenGlEnabled(isChecked);
                UpnpMediaShareUtils.setScreenOffCastSwitch(context, isChecked);


                EventTracker.trackSingleEvent("A108|10094", new SwitchStatusPageReportBean("2", isChecked ? "1" : "0", a0(R.string.more_settings), s().getClass().getSimpleName()));
                break;
            case "file_relay":
                // File relay state lives in CastManager, which isFileRelayEnabled reads back.
                CastManager.getInstance().setFileRelay2(isChecked);
                UpnpMediaShareUtils.setFileRelaySwitch(context, isChecked);

                EventTracker.trackSingleEvent("A108|10094", new SwitchStatusPageReportBean("3", isChecked ? "1" : "0", a0(R.string.more_settings), s().getClass().getSimpleName()));
                break;
        }
        return true;
    }

    @Override 
    public void i2(Bundle savedInstanceState, String rootKey) {
        Logger2.log(TAG, "onCreatePreferences");
        LogBufferUtils.logWithTag(TAG, "onCreatePreferences");
        EventBus.c().i(this);
        UpnpApplication.getInstance().addNetObserver(this);
        UpnpApplication.getInstance().addMirrorObserver(this);
        n2(true);
        s2(R.xml.settings_preference, rootKey);
        context = (z() != null) ? z() : UpnpApplication.getInstance().getApplicationContext();
        handler = new Handler();
        bindPreferences();
        initData();
        if (s() != null) {
            handleSearchHighlight(s().getIntent());
        }
    }

    @Override 
    public boolean j(@NonNull Preference preference) {
        String preferenceKey = preference.V();
        Logger2.log(TAG, "onPreferenceClick key = " + preference.V());
        LogBufferUtils.logWithTag(TAG, "onPreferenceClick key = " + preference.V());
        switch (preferenceKey) {
            case "media_share":
                Intent intent = new Intent(context, MediaShareActivity.class);
                // s0 matches request code 1001 to read back the switch status. The permission
                // request uses the same number, but its result comes back through T0.
                T1(intent, 1001);
                EventTracker.trackSingleEvent("A108|9|1|10", new MenuNameReportBean(a0(R.string.title_activity_media_share)));
                break;
            case "message_relay":
                ActivityLauncher.startActivityWithFlags(z(), MessageRelayActivity.class, -1);
                break;
            case "nfc_touch_push":
                ActivityLauncher.startActivityWithFlags(z(), NfcTouchPushActivity.class, -1);
                break;
            case "version_update":

                if (preference.k() != null) {
                    preference.k().U(true);
                    preference.k().V(true);
                }
                // The upgrade check runs only on Wi‑Fi or mobile data; with any other connection
                // type a toast reports being offline.
                NetUtils.ConnectionType connectionType = NetUtils.getConnectionType(context);
                if (connectionType == NetUtils.ConnectionType.WIFI || connectionType == NetUtils.ConnectionType.MOBILE) {
                    checkUpgrade2();
                } else {
                    CommonUtils.showToast(context, R.string.check_version_offline);
                }
                EventTracker.trackSingleEvent("A108|9|1|10", new MenuNameReportBean(a0(R.string.more_setting_version)));
                break;
            case "disclaimer_item":
                Intent intent2 = new Intent(z(), DisClaimerActivity.class);
                R1(intent2); 
                EventTracker.trackSingleEvent("A108|9|1|10", new MenuNameReportBean(a0(R.string.disclaimer)));
                break;
            case "open_source": 
                CommonUtils.openOpenSourcePage(z());
                break;
        }
        return false;
    }

    @NonNull
    @Override
    public RecyclerView j2(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, @Nullable Bundle savedInstanceState) {
        return super.j2(inflater, parent, savedInstanceState);
    }

    @Override
    public void onMirrorServiceOpened() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mirrorServiceSwitch != null) {
                    mirrorServiceSwitch.F1(true);
                    setPreferencesVisible(true);
                }
            }
        });
    }

    /**
     * Delivered through the EventBus registration made in i2. Only needUpdate true calls W0(true);
     * false changes nothing.
     */
    public final void onBusEvent(NeedVersionUpdateEvent needVersionUpdateEvent) {
            Logger2.log(TAG, "onBusEvent   NeedVersionUpdateEvent");
        if (needVersionUpdateEvent.needUpdate) {
            if (versionUpdateScreen != null) {
                versionUpdateScreen.W0(true);
            }
        }
    }

    @Override 
    public void s0(int requestCode, int resultCode, @Nullable Intent data) {
        super.s0(requestCode, resultCode, data);
        if (1001 == requestCode &&
                1002 == resultCode) {
            String shareSwitchText;
            if (data.getBooleanExtra("mediashare_switcher_status", false)) {
                shareSwitchText = a0(R.string.total_switcher_on);
            } else {
                shareSwitchText = a0(R.string.total_switcher_off);
            }
            if (mediaShareScreen != null) {
                mediaShareScreen.i1(shareSwitchText);

            }
        }
    }
}
