/*
 * Shows the progress and outcome of a connection started from a scanned QR string. onCreate writes
 * 1 to the global setting "upnp_connect_status", builds the toolbar and two status rows, then
 * readScanResult registers this activity as the ConnectCallback of CaptureMirrorManager and hands
 * it the string. The manager later calls onConnectSuccess or onConnectFailed, which post to the UI
 * thread and swap the waiting animation for the result animation through showConnectResult;
 * onConnectEnd closes the screen. The toolbar arrow, back key, onConnectEnd, onResume during
 * active mirroring and an empty scan result all close through finishWithResult, and onDestroy
 * cancels the connect and unregisters the callback.
 */
package com.vivo.upnpserver.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.RenderMode;
import com.evrebex.maxhub.screensharesdk.ScreenShare;
import com.evrebex.maxhub.screensharesdk.ScreenShareStatus;
import com.torviria.widget.toolbar.VToolbar;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.capture.CaptureMirrorManager;
import com.vivo.upnpserver.utils.AccessibilityUtils;
import com.vivo.upnpserver.utils.AnimationUtils2;
import com.vivo.upnpserver.utils.AppConstants;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.LogBufferUtils;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.TextPaintUtil;

import callback.ConnectCallback;
import app.upnp.UpnpDeviceManager;

public class DeviceConnectActivity extends ToolbarActivity implements ConnectCallback {
    private LottieAnimationView waitAnimation;
    private TextView titleText;
    private LottieAnimationView successAnimation;
    /**
     * Raw payload of the "qr_scan_result" extra; it stays null if reading the extra fails, which
     * readScanResult treats the same as an empty string.
     */
    private String scanResult;
    private ImageView statusIconFirst, statusIconSecond;
    private TextView statusText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_connect_ui2);
        Logger2.i("DeviceConnectActivity", " DeviceConnectActivity onCreate");
        toolbar = (VToolbar) findViewById(2131296566);
        // Writing to Settings.Global needs the WRITE_SECURE_SETTINGS permission; without it this
        // call throws a SecurityException and onCreate stops here.
        Settings.Global.putInt(UpnpApplication.getInstance().getContentResolver(), "upnp_connect_status", 1);

        String title = getResources().getString(R.string.upnp_room_title);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(3909);
        // The arrow goes through finishWithResult, so the caller gets the same RESULT_OK as from
        // every other exit.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });

        toolbar.bringToFront();
        setupToolbarBackground(toolbar);

        titleText = findViewById(R.id.connectText);
        titleText.setText(R.string.device_connect);
        titleText.setTypeface(TextPaintUtil.getDefaultTypeface(60));
        AccessibilityUtils.setDescription(titleText, titleText.getText().toString());
        // The description is set again 100 ms later, so it matches whatever text the view holds
        // once that delay has passed.
        titleText.postDelayed(new Runnable() {
            @Override
            public void run() {
                AccessibilityUtils.setDescription(titleText, titleText.getText().toString());
            }
        }, 100);

        // finish() inside readScanResult only schedules the close and does not return from
        // onCreate, so the view setup below still runs on an empty scan result.
        readScanResult();

        statusText = findViewById(R.id.statusText);

        statusIconFirst = findViewById(R.id.statusIconFirst);
        CommonUtils.setNightMode(statusIconFirst, 0);

        statusIconSecond = findViewById(R.id.statusIconSecond);
        CommonUtils.setNightMode(statusIconSecond, 0);

        // First row shows a success icon on pads and a warning icon on other devices.
        if (CommonUtils.isPad()) {
            statusIconFirst.setImageDrawable(getResources().getDrawable(com.vivo.commonbase.R.drawable.vivo_base_toast_success_small));
        } else {
            statusIconFirst.setImageDrawable(getResources().getDrawable(com.vivo.commonbase.R.drawable.vivo_base_toast_warning_small));
        }
        // Permission state is read once here; nothing in this activity refreshes this row later.
        if (CommonUtils.isPermissionGranted()) {
            statusIconSecond.setImageDrawable(getResources().getDrawable(com.vivo.commonbase.R.drawable.vivo_base_toast_success_small));
            statusText.setText(getResources().getString(R.string.have_permission));
        } else {
            statusIconSecond.setImageDrawable(getResources().getDrawable(2131231290));
            statusText.setText(getResources().getString(R.string.no_permission));
        }

        waitAnimation = findViewById(R.id.connectAnimation);
        waitAnimation.setRenderMode(RenderMode.HARDWARE);
        waitAnimation.setVisibility(View.VISIBLE);
        AnimationUtils2.loadLottieAnimation(this, waitAnimation, "image/contect_wait.json");
        waitAnimation.u();

        successAnimation = findViewById(R.id.successAnimation);
        successAnimation.setRenderMode(RenderMode.HARDWARE);
        // Stays hidden until showConnectResult reveals it at the end of the hide animation.
        successAnimation.setVisibility(View.GONE);
    }

    /**
     * The callback is registered before processQRConnect, so results the manager raises while
     * processing the string already reach this activity.
     */
    private void readScanResult() {
        try {
            scanResult = getIntent().getStringExtra("qr_scan_result");
            Logger2.i("DeviceConnectActivity", "mScanResult-->" + scanResult);
        } catch (Exception e) {
            Logger2.e("DeviceConnectActivity", "onCreate getExtra e : " + e);
        }
        if (TextUtils.isEmpty(scanResult)) {
            finishWithResult();
        } else {
            CaptureMirrorManager.getInstance().registerCallback(this);
            CaptureMirrorManager.getInstance().processQRConnect(scanResult);
        }
    }

    /**
     * Only request code 4, which the log labels as screen projection, is passed on to
     * CaptureMirrorManager; other codes are ignored.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.Q)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4) {
            Logger2.i("DeviceConnectActivity", " requestCode == SCREEN_PROJECTION_REQUEST_CODE");
            CaptureMirrorManager.getInstance().onActivityResult(resultCode, data);
        }
    }

    @Override
    public void onConnectSuccess() {
        Logger2.i("DeviceConnectActivity", "onConnectSuccess");
        LogBufferUtils.logWithTag("DeviceConnectActivity", " onConnectSuccess()");
        // The callback may arrive off the main thread, so the view change is posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showConnectResult(true);
            }
        });
    }

    @Override
    public void onConnectFailed() {
        Logger2.i("DeviceConnectActivity", "onConnectFailure");
        LogBufferUtils.logWithTag("DeviceConnectActivity", " onConnectFailure()");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showConnectResult(false);
                // On failure, the settings permission dialog appears only when the permission is
                // still missing.
                if (!CommonUtils.isPermissionGranted()) {
                    CommonUtils.showSettingsPermissionDialog(DeviceConnectActivity.this);
                }

                // Resets the shared label to "other" and clears the device selection held by
                // UpnpDeviceManager.
                AppConstants.OTHER_LABEL = "other";
                UpnpDeviceManager.getInstance().setSelectingDevice(null);
            }
        });
    }

    @Override
    public void onConnectEnd() {
        finishWithResult();
    }

    /**
     * Does nothing; the waiting animation started in onCreate already covers this state.
     */
    @Override
    public void onConnecting() {
    }

    /**
     * Title text and view swap happen in the hide animator's end listener, so the result animation
     * starts only after the waiting animation has gone.
     */
    private void showConnectResult(boolean success) {
        Animator waitAnimator = AnimationUtils2.hideConnectResult(waitAnimation, titleText);
        waitAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The swap happens only when all three views have been assigned.
                if (waitAnimation != null && successAnimation != null && titleText != null) {
                    waitAnimation.setVisibility(View.GONE);
                    successAnimation.setVisibility(View.VISIBLE);
                    if (success) {
                        titleText.setText(R.string.device_connect_success);
                    } else {
                        titleText.setText(R.string.device_connect_failed);
                    }
                    AnimationUtils2.showConnectResult(successAnimation, titleText, success, DeviceConnectActivity.this);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Logger2.debug("DeviceConnectActivity", " onDestroy()");
        // Cancels before removing the callback, so the activity is still registered while the
        // pending connect is cancelled.
        CaptureMirrorManager.getInstance().cancelConnect();
        CaptureMirrorManager.getInstance().removeCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If screen mirroring is already running when the screen comes back, there is nothing left
        // to show, so it closes.
        if (ScreenShare.getInstance().getStatus() == ScreenShareStatus.SCREEN_MIRRORING) {
            finishWithResult();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onBackPressed() {
        Logger2.debug("DeviceConnectActivity", "onBackPressed");
        finishWithResult();
    }

    /**
     * RESULT_OK is set whether the connect succeeded or failed, so the result code does not tell
     * the caller the outcome.
     */
    public void finishWithResult() {
        Logger2.i("DeviceConnectActivity", "finishWithResult-->");
        setResult(RESULT_OK);
        finish();
    }
}
