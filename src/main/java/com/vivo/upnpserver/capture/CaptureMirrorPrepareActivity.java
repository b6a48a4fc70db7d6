/*
 * Takes a scanned QR string from its starting intent, gets the device ready, then hands the string
 * to DeviceConnectActivity. onCreate reads the extras, drops a current device of type 4 and any
 * PC-suite cast, and records where the scan came from in ReportConfig. It checks Wi-Fi state at
 * once if the network is ready; otherwise onResume shows the privacy dialog, whose approval
 * connects Wi-Fi before checking. The activity finishes itself on stop and on any activity result.
 */
package com.vivo.upnpserver.capture;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.upnpserver.activity.DeviceConnectActivity;
import com.vivo.upnpserver.activity.DisClaimerActivity;
import com.vivo.upnpserver.utils.ActivityLauncher;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.FlavorDialogUtils;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.NetworkUtils2;

import app.device.RemoteDevice2;
import app.upnp.UpnpDeviceManager;

import config.ReportConfig;

import callback.ClickAction;
import callback.PermissionCallback;

import java.util.HashMap;
import java.util.Map;

public class CaptureMirrorPrepareActivity extends BaseCaptureMirrorActivity {

    /**
     * Preference file "capture_dialog"; onCreate sets capture_location_dialog to false on every
     * creation, with commit writing it synchronously.
     */
    private SharedPreferences mSharedPrefs;

    /**
     * Approval marks new network access, turns on Wi-Fi and checks Wi-Fi state; refusal closes the
     * activity, and the link action opens the disclaimer screen.
     */
    private void requestScanPermissions() {
        FlavorDialogUtils.showPrivacyComplianceDialog(this, new PermissionCallback() {
                    @Override
                    public void onAllowed() {
                        //连接Wifi通道
                        CommonUtils.markNewNetworkAccess(CaptureMirrorPrepareActivity.this);
                        NetworkUtils2.connectWifi(CaptureMirrorPrepareActivity.this);
                        checkWifiState();
                    }

                    @Override
                    public void onRefused() {
                        finish();
                    }
                },
                //打开免责声明界面
                new ClickAction() {
                    @Override
                    public void onClick() {
                        ActivityLauncher.startActivityWithFlags(CaptureMirrorPrepareActivity.this, DisClaimerActivity.class, -1);

                    }
                });
    }

    /**
     * Passes the scanned string on under the same "qr_scan_result" key it was read from, then
     * closes this screen through the base class.
     */
    @Override
    public void startConnectActivity2() {
        Map<String, String> params = new HashMap<>();
        params.put("qr_scan_result", scanResult);
        ActivityLauncher.startActivityWithStringExtras(CaptureMirrorPrepareActivity.this, DeviceConnectActivity.class, params, -1);
        setResultAndFinish();
    }

    @Override
    public void finish() {
        super.finish();
        Logger2.d(TAG, "activity finish");
    }

    /**
     * Any returned activity closes this screen, whatever the request or result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "CaptureMirrorPrepareActivity";
        mSharedPrefs = getSharedPreferences("capture_dialog", MODE_PRIVATE);

        Logger2.d(TAG, "onCreate");
        // If reading the extras throws, the error is logged and the fields keep their earlier
        // values.
        try {
            Intent intent = getIntent();
            scanResult = intent.getStringExtra("qr_scan_result");
            scanCode = intent.getStringExtra("qr_scan_package");
            scanSource = intent.getStringExtra("qr_scan_background_package");
        } catch (Exception e) {
            Logger2.e(TAG, " getExtra e : " + e);
        }
        Logger2.i(TAG, "handleScanResult-->" + scanResult + " mScanPackage " + scanCode + " mScanBgPackage " + scanSource);
        // finish() only schedules the close; the rest of onCreate still runs for this call.
        if (TextUtils.isEmpty(scanResult)) {
            finish();
        }

        SharedPreferences.Editor mEditor = mSharedPrefs.edit();
        mEditor.putBoolean("capture_location_dialog", false);
        mEditor.commit();

        RemoteDevice2 remoteDevice = UpnpDeviceManager.getInstance().getCurrentDevice();
        // Only a current device whose getType() is 4 is disconnected; other current devices are
        // left connected.
        if (remoteDevice != null && remoteDevice.getType() == 4) {
            remoteDevice.disconnect();
        }

        if (CommonUtils.isPcSuiteCast()) {
            CommonUtils.sendDisconnectPcBroadcast(this);
        }

        if (CommonUtils.isNetworkReady(this)) {
            checkWifiState();
        }
        // The literal-first equals() also handles a null scanSource, so a missing package maps to
        // "5". CaptureMirrorManager puts this value into result reports while connectChannel is
        // "16".
        if ("com.bbk.launcher2".equals(scanSource)) {
            ReportConfig.scanSourceType = "1";
        } else if ("com.vivo.globalsearch".equals(scanSource)) {
            ReportConfig.scanSourceType = "2";
        } else{
            ReportConfig.scanSourceType = "5";
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger2.i(TAG, "onResume()");
        // Runs on every resume while the network is not ready, so the privacy dialog can be shown
        // again.
        if (!CommonUtils.isNetworkReady(this)) {
            requestScanPermissions();
        }
    }

    @Override
    public void onStop() {
        // The screen never stays in the background: stopping it always closes it.
        super.onStop();
        Logger2.i(TAG, "onStop()");
        finish();
    }

}
