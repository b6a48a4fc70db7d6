/*
 * Hands an app task to CastManager for its virtual display, then makes sure a usable device is
 * connected before returning. onCreate takes the task from the launching intent and reports the
 * start. onResume then looks at the current UPnP device and either searches for one, asks before
 * dropping a DLNA connection, or finishes at once with RESULT_OK. The result code tells the
 * launcher whether a device is connected when the activity ends.
 */
package com.vivo.upnpserver.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import callback.DialogCallback;
import cast.connect.CastManager;
import config.ReportConfig;
import app.device.RemoteDevice2;
import app.renderer.DlnaDevice;
import report.ReportManager2;
import app.upnp.UpnpDeviceManager;

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.utils.DialogUtils;
import com.vivo.upnpserver.utils.Logger2;

public class BackgroundPrepareActivity extends Activity {
    /**
     * Static, so these values outlive this instance; if reading the extras throws, the values from
     * an earlier launch are used.
     */
    private static int taskId;
    private static Bundle taskOptions;
    private static String taskPackageName;

    /**
     * Request code 1 brings the search result back to onActivityResult, which does not check the
     * code.
     */
    public void launchDeviceSearch() {
        Intent intent = new Intent(this, UpnpDeviceSearchActivity.class);
        intent.putExtra("device_search_source_key", 6);
        startActivityForResult(intent, 1);
    }

    public void showConfirmDialog() {
        final String title = getString(R.string.disconnect_dialog_title);
        final String message = getString(R.string.disconnect_dialog_msg);
        final String confirm = getString(R.string.disconnect_dialog_confirm_btn);
        final String cancel = getString(R.string.disconnect_dialog_cancel_btn);
        final UpnpDeviceManager deviceManager = UpnpDeviceManager.getInstance();
        DialogUtils.showConfirmDialog(false, this, title, cancel, message, confirm, new DialogCallback() {
            @Override
            public void onPositiveClick() {
                // Confirm: disconnects the current device if one is still set, then starts a new
                // search whose outcome finishes this activity through onActivityResult.
                RemoteDevice2 mDevice = deviceManager.getCurrentDevice();
                if (mDevice != null) {
                    mDevice.disconnect();
                }
                launchDeviceSearch();
            }

            @Override
            public void onNegativeClick(DialogInterface dialog) {
                dialog.dismiss();
                // notify task canceled
                BackgroundPrepareActivity.this.setResult(RESULT_CANCELED);
                CastManager.getInstance().taskMoveAppVirtualDisplayFinish();
                BackgroundPrepareActivity.this.finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        Logger2.debug("BackgroundPrepareActivity", "activity finish");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        final UpnpDeviceManager deviceManager = UpnpDeviceManager.getInstance();
        RemoteDevice2 device = deviceManager.getCurrentDevice();
        Logger2.debug("BackgroundPrepareActivity", "onActivityResult :" + device);
        if (device != null) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.info("BackgroundPrepareActivity", "onCreate()");
        try {
            taskId = getIntent().getIntExtra("task_id", -1);
            taskOptions = getIntent().getBundleExtra("task_options");
            taskPackageName = getIntent().getStringExtra("task_packagename");
        } catch (Exception e) {
            Logger2.error("BackgroundPrepareActivity", "get task extra :" + e.toString());
        }
        Logger2.info("BackgroundPrepareActivity",
                "taskId : " + taskId + " packageName: " + taskPackageName);
        // Runs even when the extras were absent; then taskId is -1 and the bundle and package name
        // are null.
        CastManager.getInstance().taskMoveAppVirtualDisplay(taskId, taskOptions, taskPackageName);
        ReportConfig.castSource = "11";
        ReportManager2.reportUpnpStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger2.info("BackgroundPrepareActivity", "onResume()");
        final UpnpDeviceManager deviceManager = UpnpDeviceManager.getInstance();
        RemoteDevice2 mDevice = deviceManager.getCurrentDevice();
        if (mDevice == null) {
            launchDeviceSearch();
        } else {
            if (mDevice instanceof DlnaDevice) {
                showConfirmDialog();
            } else {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger2.info("BackgroundPrepareActivity", "onStop()");
        finish();
    }
}
