/*
 * Opens the device search screen as a dialog fragment hosted by an otherwise empty activity.
 * onCreate registers a receiver that closes the screen on the home key and prunes the device lists
 * according to the casting state. It also writes 1 to the global upnp_connect_status setting and
 * reads the launch extras. If network access is not yet allowed, it hands over to a privacy dialog
 * activity and finishes; that dialog's listener relaunches this activity on consent. Otherwise it
 * requests location access, reports the start of the search and shows the search fragment.
 * shouldReleaseSdk carries the choice made in onCreate into onDestroy. There it decides whether
 * the SDK connection is cancelled and pending push selections are cleared, while permission
 * results are routed to the fragment.
 */
package com.vivo.upnpserver.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.fragment.UpnpDeviceSearchFragment;
import com.vivo.upnpserver.receiver.WifiDisplayStatusReceiver;
import com.vivo.upnpserver.report.bean.ButtonNameReportBean;
import com.vivo.upnpserver.sdk.UpnpSdkService;
import com.vivo.upnpserver.snapcast.SnapCastManager;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.LogBufferUtils;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.NetworkUtils2;
import com.vivo.upnpserver.utils.PermissionUtils;

import config.ReportConfig;

import app.cast.AudioPushBiz;
import app.cast.ImagePushBiz;
import app.cast.WifiDisplayController;

import app.device.RemoteDevice2;

import app.upnp.UpnpDeviceManager;

import callback.DialogActionListener;

import cast.connect.CastManager;

import report.ReportManager2;

import app.report.EventTracker;

public class UpnpDeviceSearchActivity extends FragmentActivity {

    private static final String TAG = "UpnpDeviceSearchActivity";
    /**
     * Set to true in onCreate and to false only on the privacy-dialog path. This makes onDestroy
     * keep the SDK connection and the pending push selections for the relaunch that follows
     * consent.
     */
    private boolean shouldReleaseSdk;
    /**
     * Stays null when onCreate returns early on the privacy-dialog path.
     */
    private UpnpDeviceSearchFragment searchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger2.log(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Restores the value written by onSaveInstanceState under the same key.
        if (savedInstanceState != null) {
            ReportManager2.networkType = savedInstanceState.getInt("search_activity_title_type");
        }
        WifiDisplayStatusReceiver.isFirstSearch = true;
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Android 14 (API 34) and later require an export flag when a receiver is registered at
        // runtime.
        if (Build.VERSION.SDK_INT >= 34) {
            registerReceiver(closeDialogReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeDialogReceiver, filter);
        }
        shouldReleaseSdk = true;
        UpnpDeviceManager manager = UpnpDeviceManager.getInstance();
        // While casting, the DLNA, Zenleren and vivo cast lists are all emptied. Otherwise only
        // clearDevicesOutOfSelected runs.
        if(WifiDisplayController.getInstance().isCasting(this) ){
            manager.clearDlnaDevice();
            manager.clearZenlerenDevice();
            manager.clearVivoCastDevice();
        } else {
            manager.clearDevicesOutOfSelected();
        }

        //设置投屏中设备
        Settings.Global.putInt(UpnpApplication.getInstance().getContentResolver(), "upnp_connect_status", 1);
        Intent intent = getIntent();
        String source = null;
        if (intent != null) {
            try{
                // Missing extras leave the defaults of 0 and null. A failure while reading them is
                // logged, and any values not yet read keep their defaults.
                sourceKey = intent.getIntExtra("device_search_source_key", 0);
                fromWhere = intent.getIntExtra("from_where", 0);
                source = intent.getStringExtra("game_package_name");
                if(fromWhere == 4) {
                    EventTracker.trackSingleEvent("A108|10008",new ButtonNameReportBean("2"));
                }
            }catch (Exception e) {
                Logger2.logError(TAG,"getExtra e : "+ e);
            }

        }

        // On this path the receiver is already registered, so onDestroy can still unregister it.
        // The fragment is never created, and shouldReleaseSdk is cleared before finishing.
        if (!CommonUtils.isNetworkReady(this)) {
            showPrivacyDialog();
            shouldReleaseSdk = false;
            finish();
            return;
        }

        //check location permission
        if (sourceKey != 1) {
            PermissionUtils.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, 1005, this);
        }

        // A non-empty game package name sets the search source to "3". Otherwise, source key 2
        // sets it to "1" and resets networkType to -1, and every other key leaves both unchanged.
        // Each branch reports the start once.
        if(!TextUtils.isEmpty(source)) {
            ReportConfig.searchSource = "3";
            ReportManager2.reportUpnpStart();
        } else {
            if (sourceKey == 2) {
                ReportConfig.searchSource = "1";
                ReportManager2.networkType = -1;
            }
            ReportManager2.reportUpnpStart();
        }
        EventTracker.trackTraceEvent("A108|3|1|7", null);
        // Checked before a new fragment is created under the same tag, so a fragment the manager
        // restored after recreation is dealt with first.
        Fragment dialogFragment = getSupportFragmentManager().findFragmentByTag("search_activity_dialog_fragment");
        if(dialogFragment != null) {
            getSupportFragmentManager().l().o(dialogFragment).j();
        }
        searchFragment = new UpnpDeviceSearchFragment();
        searchFragment.m2(getSupportFragmentManager(), "search_activity_dialog_fragment");
        UpnpApplication.sPushTypeCache = getTaskId();
        LogBufferUtils.logWithTag(TAG, "enter device search activity source: " + ReportConfig.searchSource);

    }

    /**
     * The back key, the home-key broadcast, a disagree choice and the privacy path all end here,
     * so the cast manager is notified on each of them.
     */
    @Override
    public void finish() {
        super.finish();
        CastManager.getInstance().taskMoveAppVirtualDisplayFinish();
    }

    /**
     * Any privacy dialog activity that is already current is finished first, so only the new one
     * remains. The listener is stored on the application object because this activity finishes
     * right after starting the dialog.
     */
    private void showPrivacyDialog() {
        Activity deviceSearchActivity = UpnpApplication.getInstance().getCurrentActivityInstance();
        if (deviceSearchActivity != null) {
            if (deviceSearchActivity instanceof PrivacyDialogEmptyActivity) {
                deviceSearchActivity.finish();
            }
        }
        Intent intent = new Intent(this, PrivacyDialogEmptyActivity.class);
        startActivity(intent);

        UpnpApplication.getInstance().setPlayerHolder(new DialogActionListener() {
            @Override
            public void onAgree(){
                CommonUtils.markNewNetworkAccess(getApplicationContext());
                NetworkUtils2.init(getApplicationContext());
                UpnpApplication.getInstance().reportSwitchStatus();
                Context applicationContext = UpnpApplication.getInstance().getApplicationContext();
                Intent intent = new Intent(applicationContext, UpnpDeviceSearchActivity.class);
                // A new task is required when starting from the application context, and clearing
                // the task gives a fresh search screen. Only the source key is carried over; the
                // other launch extras are dropped.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("device_search_source_key", sourceKey);
                applicationContext.startActivity(intent);
            }

            @Override
            public void onDisagree() {
                UpnpSdkService.notifyConnectCancel();
                finish();
            }

            @Override
            public void onDisclaimerClick() {
                Context context = UpnpApplication.getInstance();
                // Also started from the application context, which is why the new-task flag is
                // set.
                Intent disclaimerIntent = new Intent(context, DisClaimerActivity.class);
                disclaimerIntent.putExtra("disclaimer_source", 1);
                disclaimerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                UpnpApplication.getInstance().startActivity(disclaimerIntent);
            }
        });
    }
    private int fromWhere = 0;

    /**
     * Only the stored intent is replaced. onCreate is not run again, so the new extras take effect
     * only if the activity is recreated.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("search_activity_title_type", ReportManager2.networkType);
    }

    private int sourceKey = 0;

    /**
     * Only the "homekey" reason closes the screen; other reasons are only logged. If reading the
     * extras throws, the reason stays null and nothing closes.
     */
    private BroadcastReceiver closeDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger2.log(TAG, " key   onReceive = " + intent.getAction());
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                String reason = null;
                try {
                    reason = intent.getStringExtra("reason");
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        Logger2.log(TAG, " key   onReceive = " + bundle.keySet().toString());
                    }
                    Logger2.log(TAG, " reason = " + reason);
                } catch (Exception e) {
                    Logger2.logError(TAG, " get reason exception = " + e.toString());
                }
                if ("homekey".equals(reason)) {
                    finish();
                }
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The setting is written as 0 only when filterSelfieMonitor returns null for the current
     * device. It is then overwritten with 2 when a device is current and a snap-screen cast is
     * running, so the last write wins.
     */
    @Override
    protected void onDestroy() {
        Logger2.log(TAG, "onDestroy");
        LogBufferUtils.logWithTag(TAG, "onDestroy");
        super.onDestroy();
        unregisterReceiver(closeDialogReceiver);
        UpnpDeviceManager manager = UpnpDeviceManager.getInstance();
        RemoteDevice2 currentDevice = manager.getCurrentDevice();
        if (SnapCastManager.INSTANCE.filterSelfieMonitor(currentDevice) == null) {
            Settings.Global.putInt(UpnpApplication.getInstance().getContentResolver(), "upnp_connect_status", 0);
            //如果要去弹框页面就不要去关闭sdk
            if (shouldReleaseSdk) {
                UpnpSdkService.notifyConnectCancel();
            }
        }
        if (manager.getCurrentDevice() != null &&
                SnapCastManager.INSTANCE.isCastingToSnapScreen()) {
            Logger2.logError(TAG, "UPNP_DEVICE_CONNECT_STATUS 2");
            Settings.Global.putInt(UpnpApplication.getInstance().getContentResolver(), "upnp_connect_status", 2);
        }
        UpnpApplication.getInstance().notifyPlayStateObservers();
        //去弹框页面就不清理pushbiz了
        if (shouldReleaseSdk) {
            AudioPushBiz.getInstance(UpnpApplication.getInstance()).clearPendingDeviceSelect();
            ImagePushBiz.getInstance(UpnpApplication.getInstance()).clearDeviceSearchPending();
        }
        UpnpApplication.getInstance().setRootView(null);

        // networkType is reset only when network access is allowed, so the value used on the
        // privacy-dialog path survives.
        if(CommonUtils.isNetworkReady(this)) {
            ReportManager2.networkType = -1;
        }
        Fragment dialogFragment = getSupportFragmentManager().findFragmentByTag("search_activity_dialog_fragment");
        if(dialogFragment != null) {
            getSupportFragmentManager().l().o(dialogFragment).j();
        }
    }

    /**
     * Back always closes the whole screen and consumes the event, bypassing the fragment.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Codes other than 1005 are handled by the fragment when it receives those results. Unknown
     * codes fall through to the default handling.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1005) {
            searchFragment.permissionRequest();
        } else if (requestCode == 1006) {
            searchFragment.permissionRequestCodeRecord(grantResults);
        } else if (requestCode == 1004) {
            searchFragment.permissionRequestCodeCamera(grantResults);
        } else if (requestCode == 1002) {
            searchFragment.permissionRequestExternalStorage();
        } else if(requestCode == 1003) {
            searchFragment.permissionRequestCodeBluetoothConnect();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }
}
