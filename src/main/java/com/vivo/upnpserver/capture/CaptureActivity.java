/*
 * Scans QR codes from a camera preview and turns a decoded text into a cast connection attempt.
 * Camera start is driven by the preview surface: onResume either opens the camera right away
 * (surface already exists) or waits for surfaceCreated, and initCamera then builds the
 * CaptureActivityHandler that feeds decode results back into handleDecode. handleDecode classifies
 * the text into AppConstants.OTHER_LABEL by substring markers and rejects unsupported kinds with a
 * dialog. Accepted kinds drop any current sessions, store the text in the inherited scanResult
 * field and continue with the inherited checkWifiState. onStop tears the camera down, as does
 * onPause while camera sensor privacy is on, and a receiver for the system sensor-use dialog
 * restarts the preview after the user agrees to keep using it.
 */
package com.vivo.upnpserver.capture;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.SensorPrivacyManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.torviria.widget.toolbar.VToolbar;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.activity.CaptureHelpActivity;
import com.vivo.upnpserver.activity.DeviceConnectActivity;
import com.vivo.upnpserver.activity.InstrumentActivity;
import com.vivo.upnpserver.activity.PadHelpActivity;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.capture.decode.CaptureActivityHandler;
import com.vivo.upnpserver.capture.decode.InactivityTimer;
import com.vivo.upnpserver.capture.view.ScanLineView;
import com.vivo.upnpserver.capture.view.ViewfinderView;
import com.vivo.upnpserver.report.bean.ScanResultReportBean;
import com.vivo.upnpserver.report.bean.SearchFailReportBean;
import com.vivo.upnpserver.utils.ActivityLauncher;
import com.vivo.upnpserver.utils.AppConstants;
import com.vivo.upnpserver.utils.AppPkgListenerUtils;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.FlavorDialogUtils2;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.PermissionUtils;
import com.vivo.upnpserver.utils.ResourceUtils;
import com.vivo.upnpserver.utils.TextPaintUtil;

import span.ClickSpanAction;
import span.SpanLinkMovementMethod;

import java.io.IOException;
import java.util.Vector;

import camera.ActivityRouter;

import app.device.RemoteDevice2;
import app.upnp.UpnpDeviceManager;
import report.ReportManager2;
import app.report.EventTracker;

public class CaptureActivity extends BaseCaptureMirrorActivity implements
        SurfaceHolder.Callback {
    private VToolbar toolbar;
    /**
     * Created when the activity object is constructed, so it posts to that thread's looper; only
     * initCamera uses it, for the delayed viewfinder start.
     */
    Handler handler2 = new Handler();
    /**
     * Created lazily by initCamera once the camera driver opens; onPause and onStop quit it and
     * set it to null, so the next initCamera builds a fresh one.
     */
    private CaptureActivityHandler captureHandler;
    private ViewfinderView viewfinderView;
    /**
     * True from surfaceCreated until surfaceDestroyed; onResume uses it to choose between opening
     * the camera now and waiting for the surface callback, and the sensor receiver checks it
     * before restarting the preview.
     */
    private boolean hasSurface;
    /**
     * Never given a non-null value in this class; onResume sets it and characterSet back to null,
     * and both are read only when a new CaptureActivityHandler is constructed.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    /**
     * Created in onCreate, told about activity on every decode, and shut down in onDestroy.
     */
    private InactivityTimer inactivityTimer;
    private TextView tipView;
    private TextView subtitleView;
    private TextView helpView;
    ScanLineView scanLineView;

    /**
     * Sends the stored scanResult to DeviceConnectActivity under "qr_scan_result" with request
     * code 5, which onActivityResult watches for.
     */
    @Override
    public void startConnectActivity2() {
        ActivityLauncher.startActivityForResultWithExtra(CaptureActivity.this, DeviceConnectActivity.class, "qr_scan_result", scanResult, -1, 5);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.d(TAG, "onActivityResult:" + requestCode);
        // Request code 5 is the one startConnectActivity2 uses; -1 is Activity.RESULT_OK, so only
        // a successful connect screen closes the scanner, and any other result leaves it open.
        if (requestCode == 5) {
            if (resultCode == -1) {
                finish();
            }
        }
    }

    /**
     * Hides only the laser line; the camera driver and decode handler keep running.
     */
    public void stopScanning() {
        viewfinderView.hiddenLaserLine();
    }

    /**
     * Null before the camera has opened and after onPause or onStop have quit the handler.
     */
    public Handler getCaptureHandler() {
        return captureHandler;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Called with each decoded code. The outcome is one of three: finish on empty text, a
     * not-supported dialog for unknown or disallowed kinds, or disconnecting current sessions and
     * moving on to the Wi-Fi check with scanResult set.
     */
    public void handleDecode(Result obj, Bitmap barcode) {
        inactivityTimer.onActivity();
        String resultString = obj.getText();

        Logger2.i(TAG, " handleDecode resultString " + resultString);

        // Cleared first so an empty or rejected scan never leaves a stale value for
        // startConnectActivity2 to send.
        scanResult = null;

        if (TextUtils.isEmpty(resultString)) {
            // 解析到空字符串时，直接finish掉
            finish();
            return;
        }

        // The first matching branch wins, so order matters. Text containing both "f=pc" and
        // "&from=lebo&" gets "&from=lebo&". A marker whose feature check fails falls through to
        // the later tests: "?mh2=" text on a device without cast-plus support ends as "other"
        // unless a later marker also matches.
        if (resultString.contains("&from=lebo&")
                || resultString.contains("hpplay.com.cn")
                || resultString.contains("lebo.cn")) {
            AppConstants.OTHER_LABEL = "&from=lebo&";
        } else if (resultString.contains("?mh2=")
                && CommonUtils.isCastPlusSupported()) {
            AppConstants.OTHER_LABEL = "?mh2=";
        } else if (resultString.contains("tcast.api.my7v.com")
                && CommonUtils.isCastPlusSupported()) {
            AppConstants.OTHER_LABEL = "tcast.api.my7v.com";
        } else if (resultString.contains("f=pc")) {
            AppConstants.OTHER_LABEL = "f=pc";
        } else if (resultString.contains("upnp?from=vivo&pad*")
                && CommonUtils.isObveZoSdkAvailable()) {
            AppConstants.OTHER_LABEL = "upnp?from=vivo&pad*";
        } else if (resultString.contains("douyin_webcast_mate_pc")
                && AppPkgListenerUtils.isDouyinMateAvailable()) {
            AppConstants.OTHER_LABEL = "douyin_webcast_mate_pc";
        } else {
            AppConstants.OTHER_LABEL = "other";
        }

        // "other" is reported as a failed scan and answered with the generic not-supported dialog;
        // the decode handler is passed along to that dialog helper.
        if (AppConstants.OTHER_LABEL.equals("other")) {
            EventTracker.trackSingleEvent("A108|10069", new ScanResultReportBean("0", "0", null));
            FlavorDialogUtils2.showNotSupportWithHandler(this, captureHandler);
            return;
        } else if (AppConstants.OTHER_LABEL.equals("f=pc")
                && CommonUtils.isTabletDevice()) {
            EventTracker.trackSingleEvent("A108|10069", new ScanResultReportBean("0", "0", null));
            String message = getString(R.string.README_NOT_SUPPORT_PC);
            FlavorDialogUtils2.showNotSupportWithMessage(this, captureHandler, message);
            return;
        }

        // A connected device of type 4 and an active PC-suite cast are both ended before the new
        // target is connected.
        RemoteDevice2 device = UpnpDeviceManager.getInstance().getCurrentDevice();
        if (device != null && device.getType() == 4) {
            device.disconnect();
        }
        if (CommonUtils.isPcSuiteCast()) {
            CommonUtils.sendDisconnectPcBroadcast(this);
        }

        Logger2.d(TAG, " CaptureActivity handleDecode " + resultString);

        // Set only after every rejection path has returned, so checkWifiState always sees an
        // accepted result.
        scanResult = resultString;
        checkWifiState();
    }

    /**
     * The viewfinder and scan-line animation are posted 50 ms later whether or not the camera
     * opens. If openDriver throws an IOException or RuntimeException, the method returns before
     * creating the decode handler, so the animation runs but nothing is decoded.
     */
    private void initCamera(SurfaceHolder holder) {
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 开启取景框，开始扫描
                viewfinderView.resetViewfinder();
                viewfinderView.startViewfinder();
                scanLineView.startScanAnimation();
            }
        }, 50);
        try {
            ActivityRouter.getInstance().openDriver(holder);
        } catch (IOException ioe) {
            Logger2.d(TAG, " CaptureActivity initCamera " + ioe.toString());
            return;
        } catch (RuntimeException e) {
            Logger2.d(TAG, " CaptureActivity initCamera " + e.toString());
            return;
        }
        // Reuses an existing handler, so repeated calls while the surface stays alive create no
        // second decode loop.
        if (captureHandler == null) {
            captureHandler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so logging done by the base class during its own onCreate
        // still uses the earlier TAG value.
        TAG = "CaptureActivity";
        setContentView(R.layout.activity_capture);
        // Must run before getFramingRect below and before any openDriver call in initCamera, since
        // both go through ActivityRouter.getInstance().
        ActivityRouter.init(this);
        FrameLayout scrLayout = findViewById(R.id.viewing_fl);
        viewfinderView = findViewById(R.id.viewfinder_view);

        viewfinderView.setTipText(ResourceUtils.getString(2131755944));
        Rect frame = ActivityRouter.getInstance()
                .getFramingRect();

        scanLineView = (ScanLineView) LayoutInflater.from(this).inflate(R.layout.layout_scan_line_2, null);
        // The scan line covers exactly the framing rectangle. For a frame of left 100, top 300,
        // right 620, bottom 820, it is 520×520 at left margin 100 and top margin 300, and the
        // right margin is the real screen width minus 620.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(frame.right - frame.left, frame.bottom - frame.top);
        lp.leftMargin = frame.left;
        lp.rightMargin = CommonUtils.getRealWidth() - frame.right;
        lp.topMargin = frame.top;
        scrLayout.addView(scanLineView, lp);
        initToolbar();

        // Starts false so the first onResume installs the surface callback instead of opening the
        // camera on a surface that does not exist yet.
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);

        TextView topTip = findViewById(R.id.scan_a_scan_tip);
        tipView = findViewById(R.id.scan_other_tip);
        Typeface font = TextPaintUtil.getDefaultTypeface(60);
        tipView.setTypeface(font);
        subtitleView = findViewById(R.id.scan_subtitle);
        Typeface subtitleFont = TextPaintUtil.getDefaultTypeface(40);
        subtitleView.setTypeface(subtitleFont);

        // On tablets the top tip gets tablet text and side margins, the location tip and subtitle
        // are hidden, and a help link to CaptureHelpActivity is shown instead.
        if (CommonUtils.isTabletDevice()) {
            topTip.setText(getResources().getString(R.string.scan_a_scan_pad));
            ViewGroup.MarginLayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins((int) getResources().getDimension(R.dimen.margin_left_48), 0, (int) getResources().getDimension(R.dimen.margin_left_48), 0);
            topTip.setLayoutParams(layoutParams);
            tipView.setVisibility(View.GONE);
            subtitleView.setVisibility(View.GONE);
            helpView = findViewById(R.id.help_tip);
            helpView.setVisibility(View.VISIBLE);
            helpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CaptureActivity.this, CaptureHelpActivity.class);
                    startActivity(intent);
                    EventTracker.trackTraceEvent("A108|3|2|10", null);
                }
            });
        } else {
            // On a foldable used as a tablet in landscape, the top tip is capped at three lines
            // with a fixed width and made scrollable, so long text stays inside that width.
            if (CommonUtils.isNexFoldAsPad() && UpnpApplication.getInstance().getCurrentOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                topTip.setMaxLines(3);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) topTip.getLayoutParams();
                params.width = getResources().getDimensionPixelSize(R.dimen.height_299);
                topTip.setLayoutParams(params);
                topTip.setMovementMethod(ScrollingMovementMethod.getInstance());
            }
            topTip.setText(getResources().getString(R.string.scan_a_scan));
            // On high-density screens the location tip gets a larger bottom margin.
            if (CommonUtils.isHighDensity()) {
                RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) tipView.getLayoutParams();
                lp1.bottomMargin = getResources().getDimensionPixelSize(R.dimen.margin_48);
                tipView.setLayoutParams(lp1);
            }

            // Only phones build the clickable location tip; the tablet branch leaves tipView
            // hidden.
            showLocationTip();
        }

        // Resets the "capture_location_dialog" flag in the inherited captureDialogPrefs; commit
        // writes it synchronously. onStop repeats the same reset.
        SharedPreferences.Editor captureEditor = captureDialogPrefs.edit();
        captureEditor.putBoolean("capture_location_dialog", false);
        captureEditor.commit();

        // Paired with unregisterSensorReceiver in onDestroy, so the receiver lives for the whole
        // activity lifetime.
        registerSensorReceiver();
    }

    /**
     * Fills the tip's format string with two link texts and makes each one clickable. The
     * TV-manual link is always added; the tablet-help link is added only when the SDK check
     * passes, and otherwise its text stays plain. onResume calls this again while the tip is
     * visible, which rebuilds the spans.
     */
    private void showLocationTip() {
        String onlyVivoTv = String.format(getString(R.string.scan_other_tip), getString(R.string.vivo_tv), getString(R.string.pad_connect_inner));
        SpannableString spannableString = new SpannableString(onlyVivoTv);
        //连接vivo电视用说明书
        CommonUtils.applyClickableSpanByIndex(spannableString, getString(R.string.vivo_tv), tipView, new ClickSpanAction() {
            @Override
            public void onClick() {
                Logger2.d(TAG, "onClick :  go  to  InstrumentActivity");
                ActivityLauncher.startActivityWithFlags(CaptureActivity.this, InstrumentActivity.class, -1);
                EventTracker.trackTraceEvent("A108|21|2|10", new SearchFailReportBean("1"));//1电视说明书
            }
        });
        //连接pad参考帮助
        if (CommonUtils.isObveZoSdkAvailable()) {
            CommonUtils.applyClickableSpanByIndex(spannableString, getString(R.string.pad_connect_inner), tipView, new ClickSpanAction() {
                @Override
                public void onClick() {
                    Logger2.d(TAG, "onClick :  go  to  PadHelpActivity");
                    ActivityLauncher.startActivityWithFlags(CaptureActivity.this, PadHelpActivity.class, -1);
                    EventTracker.trackTraceEvent("A108|21|2|10", new SearchFailReportBean("3"));//3连接pad参考帮助
                }
            });
        }
        // Without this movement method, taps on the text would not reach the click spans.
        tipView.setMovementMethod(new SpanLinkMovementMethod());
        tipView.setText(spannableString);
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.files_detail_toolbar);
        String title = getString(R.string.scan);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(3909);
        // The toolbar's back navigation simply finishes the scanner, which goes through the
        // overridden finish and its exit animation rules.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        Logger2.d(TAG, "mSensorUseDialogClickReceiver onDestroy=");
        // Stops the inactivity timer and removes the sensor receiver registered in onCreate;
        // unregistering it twice would throw, so this is the only place it happens.
        inactivityTimer.shutdown();
        unregisterSensorReceiver();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger2.d(TAG, "onResume:");
        // finish() only asks for the activity to close; the rest of this onResume still runs in
        // the same call.
        if (!PermissionUtils.isPermissionGranted(Manifest.permission.CAMERA, this)) {
            finish();
        }
        Window window = getWindow();
        window.setNavigationBarColor(getColor(R.color.color_cancel_bg));
        window.addFlags(Integer.MIN_VALUE);
        SurfaceView surfaceView = findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // The surface still exists, so surfaceCreated() won't be called;
            // init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        // Rebuilds the clickable spans on every return to this screen while the phone-layout tip
        // is showing.
        if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
            showLocationTip();
        }

        decodeFormats = null;
        characterSet = null;

        // Start time of this visit; onStop reports the display time from it.
        ReportManager2.activityStartTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger2.d(TAG, "mSensorUseDialogClickReceiver onPause=");
        // Only while camera sensor privacy is on is the camera released as early as pause;
        // otherwise release waits for onStop.
        if (CommonUtils.isSensorPrivacyEnabled(SensorPrivacyManager.Sensors.CAMERA, getPackageName())) {
            if (captureHandler != null) {
                captureHandler.quitSynchronously();
                captureHandler = null;
            }
            Logger2.d(TAG, "mSensorUseDialogClickReceiver onPause closeDriver=");
            ActivityRouter.getInstance().closeDriver();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Quitting and nulling the handler before closeDriver lets the next initCamera build a new
        // handler for the reopened camera.
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        Logger2.d(TAG, "mSensorUseDialogClickReceiver onStop=");
        ActivityRouter.getInstance().closeDriver();
        SharedPreferences.Editor captureEditor = captureDialogPrefs.edit();
        captureEditor.putBoolean("capture_location_dialog", false);
        captureEditor.commit();

        // Reports how long the screen was shown, measured from the time stored in onResume.
        ReportManager2.reportActivityShowTime("1");
    }


    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * The guard makes initCamera run once per surface lifetime even if the callback fires again.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    /**
     * Cleared so the next onResume installs the callback and waits, instead of opening the camera
     * on a destroyed surface.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;

    }

    /**
     * Closes first and then picks the exit animation. The close animation is skipped entirely for
     * the three listed callers. For other callers it is applied unless the scanner was opened from
     * device search (extra 1) on a phone; tablets always get it. A failure reading the extras is
     * only logged.
     */
    @Override
    public void finish() {
        Logger2.i(TAG, "finish()");
        super.finish();
        Intent intent = getIntent();
        if (intent != null) {
            try {
                String sourcePackge = intent.getStringExtra("source_package");
                int sourceDeviceSearch = intent.getIntExtra("source_device_search", -1);// 是否从设备搜索页打开
                Logger2.d(TAG, "sourcePackge = " + sourcePackge);
                if (!"com.vivo.upslide".equals(sourcePackge) && !"com.vivo.vhome".equals(sourcePackge) && !"com.vivo.easyshare".equals(getIntent().getStringExtra("intent_from"))) {
                    Logger2.d(TAG, "sourcePackge");
                    if (sourceDeviceSearch != 1 || CommonUtils.isTabletDevice()) {// Pad 端还需要加一遍退出动画
                        overridePendingTransition(AppConstants.ACTIVITY_CLOSE_ENTER_ANIM, AppConstants.ACTIVITY_CLOSE_EXIT_ANIM);
                    }
                }
            } catch (Exception e) {
                Logger2.e(TAG, "finish getExtra e : " + e);
            }
        }
    }

    /**
     * Reacts only to the system sensor-use dialog action. A positive click restarts the preview
     * through ActivityRouter, but only while the preview surface exists; a negative click or any
     * other action is ignored.
     */
    private final BroadcastReceiver sensorDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger2.d(TAG, "mSensorUseDialogClickReceiver action=" + action);
            if ("com.android.systemui.action.SENSOR_USE_DIALOG_CLICK".equals(action)) {
                boolean checkKeepUse = intent.getBooleanExtra("positive_clicked", false);
                if (checkKeepUse) {
                    SurfaceView surfaceView = findViewById(R.id.preview_view);
                    SurfaceHolder surfaceHolder = surfaceView.getHolder();
                    Logger2.d(TAG, "mSensorUseDialogClickReceiver hasSurface=" + hasSurface + " surfaceHolder " + surfaceHolder);
                    if (hasSurface) {
                        ActivityRouter.getInstance().startPreview();
                    }
                }
            }
        }
    };

    private void registerSensorReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.android.systemui.action.SENSOR_USE_DIALOG_CLICK");
        // From API 34 on, a context-registered receiver has to declare whether it is exported;
        // RECEIVER_NOT_EXPORTED keeps other apps from sending to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(sensorDialogReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(sensorDialogReceiver, intentFilter);
        }
    }

    private void unregisterSensorReceiver() {
        unregisterReceiver(sensorDialogReceiver);
    }
}
