/*
 * Runs the main screen of the UPnP cast app: a title bar with back, scan and more icons, media
 * entries that open list activities, and a switch that starts or stops device search through
 * CastManager. onCreate registers this activity with UpnpApplication and EventBus, builds the
 * views, and may request location; onDestroy undoes those registrations, while onStart and onStop
 * pair the CastManager receiver registrations. The scan path runs onScanClicked, then
 * checkCameraPermissions, then a permission request whose answer reaches
 * onRequestPermissionsResult (1004) or onActivityResult (6), and only then startCapture. The
 * switch's checked state follows whether UpnpDeviceManager has a current device, and the listener
 * callbacks update it.
 */
package com.vivo.upnpserver.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;


import app.report.EventTracker;

import com.torviria.widget.components.divider.VDivider;
import com.torviria.widget.components.switches.VMoveBoolButton;
import com.vivo.castmodule.common.utils.ToastUtils;
import com.vivo.common.BbkTitleView;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.bean.SwitchHolder;
import com.vivo.upnpserver.capture.CaptureActivity;
import com.vivo.upnpserver.document.DocumentClassifyActivity;
import com.vivo.upnpserver.events.EventBus;
import com.vivo.upnpserver.report.bean.DisconnectFromReportBean;
import com.vivo.upnpserver.report.bean.ScanPageReportBean;
import com.vivo.upnpserver.report.bean.SwitchStatusRouteReportBean;
import com.vivo.upnpserver.utils.ActivityLauncher;
import com.vivo.upnpserver.utils.AppConstants;
import com.vivo.upnpserver.utils.ButtonUtils;
import com.vivo.upnpserver.utils.DialogUtils;
import com.vivo.upnpserver.utils.DeviceListViewUtils;
import com.vivo.upnpserver.utils.LogUtils;
import com.vivo.upnpserver.utils.NetworkUtils;
import com.vivo.upnpserver.utils.PermissionUtils;
import com.vivo.upnpserver.utils.ResourceUtils;
import com.vivo.upnpserver.utils.WindowUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.upnp.UpnpDeviceManager;
import app.upnp.CastManager;

import projection.ProjectionHelper;

import listener.ConnectionListener;
import listener.DeviceSelectionListener;
import browse.DeviceSearchListener;
import callback.DialogCallback;
import listener.WifiSettingsCallback;

import app.device.RemoteDevice2;

import mirror.ProjectionUtils;

import upgrade.ActivityUtils;

import config.ReportConfig;

public class Os11UpnpMainActivity extends BaseActivity implements View.OnClickListener, DeviceSearchListener, DeviceSelectionListener, ConnectionListener {

    private static final String TAG = "Os11UpnpMainActivity";

    private RelativeLayout videoEntry;
    private RelativeLayout imageEntry;
    private RelativeLayout audioEntry;
    private RelativeLayout fileEntry;
    private BbkTitleView titleBar;
    private LinearLayout contentLayout;
    private VMoveBoolButton moveSwitch;
    private RelativeLayout screenInstructionEntry;
    /**
     * Holds the switch, its row layout and its texts for ButtonUtils.updateSwitchAccessibility;
     * built once in initViews and passed again after each switch change.
     */
    private SwitchHolder switchHolder;
    private TextView titleText;
    private TextView hintText;

    /**
     * Set by checkSourcePackage in onCreate and consumed once in onResume, which clears it, so the
     * automatic switch-on happens only on the first resume after creation.
     */
    private boolean fromVhome = false;

    /**
     * Without Wi-Fi, only a confirm dialog appears: confirming tries to turn Wi-Fi on and opens
     * system Wi-Fi settings when tryEnableWifi returns false; no capture starts on that path. With
     * Wi-Fi, missing permissions are requested, and startCapture runs only when camera and
     * read-storage are both already held.
     */
    private void checkCameraPermissions() {
        if (!NetworkUtils.isWifiConnected(getApplicationContext())) {
            String title = getString(R.string.switch_confirm_title_str);
            String msg = getString(R.string.upnp_conn_device_msg);
            String ok = getString(R.string.upnp_search_fix_immediate_str);
            String cancel = getString(R.string.cancel);
            DialogUtils.showConfirmDialog(false, this, title, cancel, msg, ok, new DialogCallback() {
                @Override
                public void onConfirm() {
                    if (!NetworkUtils.tryEnableWifi(Os11UpnpMainActivity.this)) {
                        Intent intent = new Intent("android.settings.WIFI_SETTINGS");
                        ActivityLauncher.startActivityWithIntent(Os11UpnpMainActivity.this, intent);
                    }

                }

                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
        } else {
            boolean hasCameraPer = PermissionUtils.hasPermission(Manifest.permission.CAMERA, this);
            boolean hasReadStoragePer = PermissionUtils.hasReadStoragePermission(this);

            if (!hasCameraPer || !hasReadStoragePer) {
                LogUtils.debug(TAG, "  no permission  CAMERA  ");
                // On SDK 33 and later the two requests go separately: camera under 1004, answered
                // in onRequestPermissionsResult, and storage through NetworkUtils under 6,
                // answered in onActivityResult. For example, with camera held but storage missing,
                // only the code-6 request is made. Below 33, a single 1004 request covers camera
                // plus read and write storage.
                if (Build.VERSION.SDK_INT >= 33) {
                    if (!hasCameraPer) {
                        PermissionUtils.requestPermission(Manifest.permission.CAMERA, 1004, this);
                    }
                    if (!hasReadStoragePer) {
                        NetworkUtils.requestReadStoragePermission(this, 6);
                    }
                } else {
                    PermissionUtils.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1004, this);
                }
            } else {
                startCapture();
            }
        }
    }

    /**
     * Inflates the header only when not isMarsCloud, and hides it when no device is current. A
     * ViewStub can be inflated only once, so this must run once per layout, as it does from
     * initViews.
     */
    private void inflateHeader() {
        RemoteDevice2 mediaPusher = UpnpDeviceManager.getInstance().getCurrentDevice();

        if (!NetworkUtils.isMarsCloud()) {
            ViewStub vStub = findViewById(R.id.protocol_item_view_stub);
            View headView = vStub.inflate();
            if (mediaPusher == null) {
                headView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The back button calls finish(), which is overridden below and decides the closing animation.
     */
    private void setupTitleBar() {
        String titleStr = getResources().getString(R.string.app_name);
        titleBar.setCenterText(titleStr);

        titleBar.showLeftButton();
        titleBar.setLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK);
        titleBar.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ButtonUtils.setContentDescription(titleBar.getLeftButton(), ResourceUtils.getString(R.string.talkback_back));

        // 部分BbkTitleView版本没有该方法
        try {
            titleBar.setMainTitleViewCenter(false);
        } catch (NoSuchMethodError e) {
            LogUtils.debug(TAG, e.toString());
        }

        //接入OriginOs标题栏按钮资源
        titleBar.initRightIconButton();
        // The scan and more strings become the content descriptions of the two right icons set up
        // below.
        String scanStrId = ResourceUtils.getString(R.string.permission_camera_desc);
        String recordStrId = ResourceUtils.getString(R.string.screen_instruction);
        String moreStrId = ResourceUtils.getString(R.string.more);
        titleBar.setIconViewDrawableRes(BbkTitleView.RIGHT_ICON_FIRST, R.drawable.vigour_icon_scan_line_black);
        titleBar.setIconViewOnClickListner(BbkTitleView.RIGHT_ICON_FIRST, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onScanClicked();
            }
        });
        // The icon view is read from titleBar by its field name through
        // ResourceUtils.getFieldValue and cast to View, so this line relies on BbkTitleView having
        // a field named mRightIconFirst; the same holds for mRightIconSec further down.
        ButtonUtils.setContentDescription((View) ResourceUtils.getFieldValue(titleBar, "mRightIconFirst"), scanStrId);

        titleBar.setIconViewDrawableRes(BbkTitleView.RIGHT_ICON_SEC, R.drawable.vigour_icon_more_line_black);
        titleBar.setIconViewOnClickListner(BbkTitleView.RIGHT_ICON_SEC, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogUtils.debug(TAG, "onClick :  go  to  MoreActivity");
                openMore();
            }
        });
        ButtonUtils.setContentDescription((View) ResourceUtils.getFieldValue(titleBar, "mRightIconSec"), moreStrId);
    }

    /**
     * Order matters: titleBar must be assigned before setupTitleBar, which dereferences it, and
     * all views must exist before the switch state and accessibility are set.
     */
    private void initViews() {
        inflateHeader();

        titleBar = findViewById(R.id.main_title_view);
        setupTitleBar();
        contentLayout = findViewById(R.id.main_ll_upnp_item_container);
        hintText = findViewById(R.id.main_tv_upnp_hint);

        hintText.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);

        // The container's top margin is set in code to the upnp_8dp dimension, overriding whatever
        // the layout gives it.
        int topMargin = getResources().getDimensionPixelSize(R.dimen.upnp_8dp);
        LinearLayout.LayoutParams contentLl = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        contentLl.topMargin = topMargin;
        contentLayout.setLayoutParams(contentLl);

        videoEntry = findViewById(R.id.main_tv_video);
        videoEntry.setOnClickListener(this);
        imageEntry = findViewById(R.id.main_tv_image);
        imageEntry.setOnClickListener(this);
        audioEntry = findViewById(R.id.main_tv_audio);
        audioEntry.setOnClickListener(this);
        fileEntry = findViewById(R.id.main_tv_file);
        fileEntry.setOnClickListener(this);
        // The file entry keeps its click listener but is hidden when file transfer is not
        // supported, so it cannot be tapped.
        if (!NetworkUtils.isFileTransferSupported()) {
            fileEntry.setVisibility(View.GONE);
        }

        screenInstructionEntry = findViewById(R.id.main_tv_screen_instruction);
        screenInstructionEntry.setOnClickListener(this);
        LinearLayout.LayoutParams screenInstructionLp = (LinearLayout.LayoutParams) screenInstructionEntry.getLayoutParams();
        VDivider videoDivider = (VDivider) findViewById(R.id.main_divider_before_rl_video);
        VDivider fileDivider = (VDivider) findViewById(R.id.main_divider_after_rl_file);
        videoDivider.setVisibility(View.VISIBLE);
        fileDivider.setVisibility(View.VISIBLE);
        // setMargins takes pixels, so the 16 is a pixel top margin with zero on the other sides.
        screenInstructionLp.setMargins(0, 16, 0, 0);
        screenInstructionEntry.setLayoutParams(screenInstructionLp);


        ImageView bottomImageView = findViewById(R.id.main_iv_icon_bottom);
        if (bottomImageView != null) {
            bottomImageView.setImageDrawable(getResources().getDrawable(R.drawable.up_hint_icon_img));
        }

        View layout_move_switch = findViewById(R.id.switch_move_bt);
        TextView tv_title = (TextView) findViewById(R.id.tv_content_title);
        TextView tv_summary = (TextView) findViewById(R.id.tv_content_summary);
        // The switch starts checked exactly when a current device exists, and its checked-change
        // listener is attached only after that initial setChecked.
        moveSwitch = findViewById(R.id.monen_state_move_bt);
        moveSwitch.enableFollowSystemColor(true);
        moveSwitch.setChecked(isCastConnected());
        moveSwitch.setOnBBKCheckedChangeListener(new SwitchChangeListener());

        switchHolder = new SwitchHolder();
        switchHolder.context = this;
        switchHolder.layout = layout_move_switch;
        switchHolder.switchButton = moveSwitch;
        switchHolder.disconnectSummary = getString(R.string.summary_disconnect);
        // The accessibility description is the title text joined with the summary text of the
        // switch row.
        switchHolder.description = ResourceUtils.joinText(ButtonUtils.getTextOf(tv_title), ButtonUtils.getTextOf(tv_summary));
        ButtonUtils.updateSwitchAccessibility(switchHolder, isCastConnected());
        // Any plain click listener on the switch is removed; reactions to the switch go through
        // SwitchChangeListener.
        moveSwitch.setOnClickListener(null);

        titleText = findViewById(R.id.main_tv_upnp_title);
        String hintStr = getResources().getString(R.string.upnp_hint_title_new);
        titleText.setText(hintStr);

        View bottomLayout = findViewById(R.id.main_rl_fill_empty_space);
        boolean isMarsCloud = NetworkUtils.isMarsCloud();
        // Same isMarsCloud condition as the header inflation: the bottom filler gets an upnp_131dp
        // bottom margin only when the header may exist.
        if (!isMarsCloud) {
            int botHeight = getResources().getDimensionPixelSize(R.dimen.upnp_131dp);
            RelativeLayout.LayoutParams bottomLP = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
            bottomLP.bottomMargin = botHeight;
            bottomLayout.setLayoutParams(bottomLP);
        }

    }

    /**
     * Connected means only that UpnpDeviceManager reports a current device; onDeviceConnected
     * applies the same rule to the switch.
     */
    private boolean isCastConnected() {
        RemoteDevice2 pusher = UpnpDeviceManager.getInstance().getCurrentDevice();
        return pusher != null;
    }

    /**
     * True in any of pad, fold, split or desktop mode; startCapture then skips both its roaming
     * and multi-window toasts.
     */
    private boolean isBusy() {
        return NetworkUtils.isPadMode() || NetworkUtils.isFoldMode() || NetworkUtils.isSplitMode() || NetworkUtils.isDesktopMode();
    }

    /**
     * When a Wi-Fi prompt is needed, its confirm tries enabling Wi-Fi or opens Wi-Fi settings, and
     * the scan does not continue; the user taps scan again afterwards.
     */
    private void onScanClicked() {
        if (NetworkUtils.needsWifiPrompt(this)) {
            NetworkUtils.showWifiPrompt(this, new WifiSettingsCallback() {
                @Override
                public void onConfirm() {
                    if (!NetworkUtils.tryEnableWifi(Os11UpnpMainActivity.this)) {
                        Intent intent = new Intent("android.settings.WIFI_SETTINGS");
                        ActivityLauncher.startActivityWithIntent(Os11UpnpMainActivity.this, intent);
                    }
                }
            });
        } else {
            checkCameraPermissions();
        }
    }

    /**
     * Resets the flag first, then sets it only for an exact "com.vivo.vhome" extra; a missing
     * extra yields null, and equals on the literal then gives false.
     */
    private void checkSourcePackage() {
        String sourcePackage = getIntent().getStringExtra("source_package");
        fromVhome = false;
        if ("com.vivo.vhome".equals(sourcePackage)) {
            LogUtils.debug(TAG, "sourcePackage is vhome");
            fromVhome = true;
        }
    }

    /**
     * Checks run in order: roaming toast, then multi-window toast, then launch. For example, a
     * phone in none of the isBusy modes while roaming gets the toast and no capture; in split
     * mode, isBusy is true, both toasts are skipped and the free-form intent is launched.
     */
    private void startCapture() {
        if (!isBusy() && NetworkUtils.isDataRoaming(this)) {
            ToastUtils.showShortToast(this, getResources().getString(R.string.vigour_data_roaming_text));
        } else if (!isBusy() && isInMultiWindowMode()) {
            ToastUtils.showShortToast(this, getResources().getString(R.string.un_support_multiwindow));
        } else {
            ReportConfig.scanSource = "1";
            Intent intent = new Intent(this, CaptureActivity.class);
            // In split mode the intent is prepared through WindowUtils. onDestroy releases
            // it under the same condition.
            if (NetworkUtils.isSplitMode()) {
                // Prepared only in split mode; onDestroy calls WindowUtils.release under the same
                // isSplitMode check.
                WindowUtils.prepareFreeFormIntent(intent, this);
            }
            ActivityLauncher.startActivityWithIntent(this, intent);
            ScanPageReportBean reportBean = new ScanPageReportBean("0", ReportConfig.source);
            EventTracker.trackSingleEvent("A108|10012", reportBean);
        }
    }

    private void openMore() {
        ActivityLauncher.startActivityWithFlags(this, MoreActivity.class, -1);
        EventTracker.trackTraceEvent("A108|2|1|10", null);
    }

    /**
     * Opens the search screen with the int extra device_search_source_key = 2; used when the
     * switch turns on, after returning from Wi-Fi settings with Wi-Fi up, and on the first resume
     * when launched from vhome.
     */
    private void openDeviceSearch() {
        Map<String, Integer> extras = new HashMap<String, Integer>();
        extras.put("device_search_source_key", 2);
        ActivityLauncher.startActivityWithIntExtras(this, UpnpDeviceSearchActivity.class, extras, -1);
    }

    @Override
    public void finish() {
        // The result is set before super.finish so the caller receives RESULT_OK.
        setResult(RESULT_OK);
        LogUtils.info(TAG, "finish()");
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        try {
            String sourcePkg = intent.getStringExtra("source_package");
            LogUtils.debug(TAG, "sourcePackge");

            if ("com.vivo.upslide".equals(sourcePkg)) {
                super.finish();
            } else {
                super.finish();
            }
            // The close animation override runs after super.finish and applies only when the
            // source is neither upslide nor vhome and intent_from is not easyshare; any exception
            // while reading extras is logged.
            if (!"com.vivo.upslide".equals(sourcePkg)
                    && !"com.vivo.vhome".equals(sourcePkg)) {
                if (!"com.vivo.easyshare".equals(getIntent()
                        .getStringExtra("intent_from"))) {
                    overridePendingTransition(AppConstants.ACTIVITY_CLOSE_ENTER_ANIM, AppConstants.ACTIVITY_CLOSE_EXIT_ANIM);
                }
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "onCreate getExtra e : " + e);
        }
    }

    /**
     * Installed on moveSwitch in initViews; gets the switch and its new checked state and reacts
     * to it.
     */
    private class SwitchChangeListener implements VMoveBoolButton.i_2 {

        @Override
        public void a(VMoveBoolButton VMoveBoolButton, boolean checked) {
            // Without Wi-Fi the dialog handles both confirm and cancel, and the early return skips
            // the accessibility update at the end of this method.
            if (!NetworkUtils.isWifiConnected(Os11UpnpMainActivity.this)) {
                String title = getString(R.string.switch_confirm_title_str);
                String msg = getString(R.string.upnp_conn_device_msg);
                String ok = getString(R.string.upnp_search_fix_immediate_str);
                String cancel = getString(R.string.cancel);

                DialogUtils.showConfirmDialog(false, Os11UpnpMainActivity.this, title, cancel, msg, ok, new DialogCallback() {
                    @Override
                    public void onConfirm() {
                        boolean isOpenWifi = NetworkUtils.tryEnableWifi(Os11UpnpMainActivity.this);
                        // Records whether enabling Wi-Fi succeeded: success goes straight to
                        // device search, failure opens Wi-Fi settings with request code 3, which
                        // onActivityResult answers by searching or unchecking the switch.
                        NetworkUtils.setWifiOpened(isOpenWifi);
                        if (isOpenWifi) {
                            openDeviceSearch();
                        } else {
                            Intent intent = new Intent("android.settings.WIFI_SETTINGS");
                            Os11UpnpMainActivity.this.startActivityForResult(intent, 3);
                        }
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling reverts the switch so it does not stay on without Wi-Fi.
                        moveSwitch.setChecked(false);
                        dialog.dismiss();
                    }
                });
                return;
            } else if (checked) {
                openDeviceSearch();
                // CastManager search is started here only when isLocationRequired is true; the
                // search screen is opened either way.
                if (NetworkUtils.isLocationRequired(UpnpApplication.getInstance())) {
                    CastManager.getInstance().startSearch(true, 15, Os11UpnpMainActivity.this);
                }
                SwitchStatusRouteReportBean reportBean = new SwitchStatusRouteReportBean("1");
                EventTracker.trackTraceEvent("A108|9|3|10", reportBean);
            } else {
                CastManager.getInstance().stopSearch(Os11UpnpMainActivity.this);
                SwitchStatusRouteReportBean reportBean = new SwitchStatusRouteReportBean("0");
                EventTracker.trackTraceEvent("A108|9|3|10", reportBean);
                // The duration is the absolute millisecond gap between now and
                // ReportConfig.startTime; for example, a startTime 5000 ms in the past reports
                // 5000, and Math.abs keeps the value non-negative if startTime is ahead of now.
                DisconnectFromReportBean reportBean2 = new DisconnectFromReportBean(null, "3", ReportConfig.disconnectSource,
                        Math.abs(System.currentTimeMillis() - ReportConfig.startTime));
                EventTracker.trackSingleEvent("A108|10013", reportBean2);
            }
            ButtonUtils.updateSwitchAccessibility(switchHolder, checked);
        }
    }


    @Override
    public void onScanStateChanged(int event) {
    }

    @Override
    public void onDisconnected() {
    }

    /**
     * The switch is only ever unchecked here, and only when projection turns off outside BSLV
     * mode; turning projection on leaves it unchanged.
     */
    @Override
    public void onProjectionChanged(boolean on) {
        ProjectionHelper.getInstance();
        boolean isBslv = ProjectionHelper.isBslvMode(this);
        if (!isBslv) {
            if (!on) {
                moveSwitch.setChecked(false);
            }
        }
    }

    /**
     * Mirrors the isCastConnected rule onto the switch: checked when a current device exists,
     * unchecked otherwise.
     */
    @Override
    public void onDeviceConnected() {
        RemoteDevice2 mediaPusher = UpnpDeviceManager.getInstance().getCurrentDevice();
        if (mediaPusher == null) {
            moveSwitch.setChecked(false);
        } else {
            moveSwitch.setChecked(true);
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.Q)
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 3) {
            if (NetworkUtils.isWifiConnected(this)) {
                openDeviceSearch();
            } else {
                moveSwitch.setChecked(false);
            }
        }

        if (requestCode == 4) {
            LogUtils.info(TAG, " requestCode == SCREEN_PROJECTION_REQUEST_CODE");
            ProjectionUtils.onScreenProjectionResult(resultCode, intent);
        }
        if (requestCode == 6) {
            // Both permissions are read again rather than trusting resultCode, so capture starts
            // only when camera and storage are both held.
            boolean hasCameraPer = PermissionUtils.hasPermission(Manifest.permission.CAMERA, this);
            boolean hasReadStoragePer = PermissionUtils.hasReadStoragePermission(this);

            if (hasCameraPer && hasReadStoragePer) {
                startCapture();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each entry opens its own activity, all launched with the flags argument -1.
        int id = v.getId();
        switch (id) {
            case R.id.main_tv_video:
                LogUtils.info(TAG, "goto  video list");
                ActivityLauncher.startActivityWithFlags(this, VideoListActivity.class, -1);
                break;
            case R.id.main_tv_image:
                LogUtils.info(TAG, "goto  image list");
                ActivityLauncher.startActivityWithFlags(this, ImageListActivity.class, -1);
                break;
            case R.id.main_tv_audio:
                LogUtils.info(TAG, "goto  audio list");
                ActivityLauncher.startActivityWithFlags(this, AudioListActivity.class, -1);
                break;
            case R.id.main_tv_file:
                LogUtils.info(TAG, "goto  file list");
                ActivityLauncher.startActivityWithFlags(this, DocumentClassifyActivity.class, -1);
                break;
            case R.id.main_tv_screen_instruction:
                ActivityLauncher.startActivityWithFlags(this, ScreenInstructionActivity.class, -1);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.info(TAG, "onCreate()");
        // The layout must be set before initViews, since every findViewById there depends on it.
        setContentView(R.layout.os11_upnp_main);

        Locale locale = getResources().getConfiguration().locale;
        if (null != locale) {
            LogUtils.info(TAG, "Language in showCastConnectDialog : " + locale.getLanguage());
        }
        // Runs before onResume so fromVhome is ready for the first resume.
        checkSourcePackage();

        // These three registrations are undone in onDestroy.
        UpnpApplication.getInstance().setMainActivity(this);
        EventBus.getDefault().register(this);
        UpnpApplication.getInstance().registerStateListener(this);

        initViews();

        // Requested under 1005; when granted, onRequestPermissionsResult re-registers CastManager
        // receiver 4.
        if (NetworkUtils.isLocationRequired(getApplicationContext())) {
            PermissionUtils.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION,
                    1005, this);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases what onCreate and startCapture set up; stopSearch runs whether or not a search
        // was started.
        super.onDestroy();
        LogUtils.info(TAG, "onDestroy()");
        UpnpApplication.getInstance().setMainActivity(null);
        UpnpApplication.getInstance().unregisterStateListener(this);
        EventBus.getDefault().unregister(this);

        ActivityUtils.release();
        if (NetworkUtils.isSplitMode()) {
            WindowUtils.release(this);
        }
        CastManager.getInstance().stopSearch(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtils.debug(TAG, "onRequestPermissionsResult()  ");
        // For 1004 the actual permissions are re-checked instead of grantResults, because the
        // request may cover several permissions; if either is still missing, the denied dialog
        // appears and capture does not start.
        if (requestCode == 1004) {
            boolean hasCam = PermissionUtils.hasPermission(Manifest.permission.CAMERA, this);
            boolean hasReadexternal = PermissionUtils.hasReadStoragePermission(this);

            if (hasCam && hasReadexternal) {
                startCapture();
            } else {
                PermissionUtils.showPermissionDeniedDialog(1004,
                        this, false);
            }
        } else if (requestCode == 1006) {
            UpnpDeviceManager mDeviceManager = UpnpDeviceManager.getInstance();
            // The length check guards an empty grantResults array, and only the first result is
            // inspected.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LogUtils.debug(TAG, "record permission granted");

                RemoteDevice2 pusher = mDeviceManager.getSelectingDevice();
                if (pusher != null) {
                    pusher.onDisconnected(2);
                }
            } else {
                LogUtils.debug(TAG, "record permission refused");

                // On refusal the selecting device is cleared, and the denied dialog shows only
                // when no rationale should be shown.
                mDeviceManager.setSelectingDevice(null);

                if (!PermissionUtils.shouldShowRationale(this, Manifest.permission.RECORD_AUDIO)) {
                    PermissionUtils.showPermissionDeniedDialog(1006, this, false);
                }
            }
        } else if (requestCode == 1005) {
            if (!PermissionUtils.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION, this)) {
                LogUtils.info(TAG, " UpnpDeviceSearchActivity request location not granted");
                if (PermissionUtils.shouldShowRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    NetworkUtils.showToast(this, R.string.open_location_in_settings_toast);
                } else {
                    PermissionUtils.showPermissionDeniedDialog(1005, this, false);
                }
            } else {
                LogUtils.info(TAG, " UpnpDeviceSearchActivity request location granted");

                // Unregistering first means receiver 4 is registered again after location is
                // granted instead of adding a second registration.
                CastManager.getInstance().unregisterReceiver(4);
                CastManager.getInstance().registerReceiver(4);
            }
        } else if (requestCode == 1002) {
            if (!PermissionUtils.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE, this)) {
                LogUtils.debug(TAG, " storage permission not granted");
                if (!PermissionUtils.shouldShowRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    PermissionUtils.showPermissionDeniedDialog(1002, this, false);
                }
            } else {
                LogUtils.debug(TAG, " storage permission granted :");
            }
        } else if (requestCode == 1003) {
            if (PermissionUtils.isBluetoothPermissionDenied(this)) {
                LogUtils.debug(TAG, "read storage permission refused");
                if (!PermissionUtils.shouldShowRationale(this, Manifest.permission.BLUETOOTH_CONNECT)) {
                    PermissionUtils.showPermissionDeniedDialog(1003, this, false);
                }
            } else {
                // The device list flag is reset before connectBluetooth, as onResume also does.
                DeviceListViewUtils.sListReady = false;
                NetworkUtils.connectBluetooth(this);

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.info(TAG, "onResume()");
        // Reset on every resume, not only the first one.
        DeviceListViewUtils.sListReady = false;
        if (fromVhome) {
            // Turns the switch on and opens search only if the switch is off and not isMarsCloud;
            // the flag is cleared either way, so this runs at most once per launch.
            if (!moveSwitch.isChecked() && !NetworkUtils.isMarsCloud()) {
                LogUtils.debug(TAG, "sourcePackage is vhome");
                moveSwitch.setChecked(true);
                openDeviceSearch();
            }
            fromVhome = false;
        }

        if (UpnpApplication.getInstance().isVpnAvailable()) {
            // With a VPN up, the VPN confirm dialog is shown when this screen resumes.
            NetworkUtils.preVpnVerify(false, this, 1);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        //开启接收器;
        CastManager.getInstance().registerReceiver(8);
        // Paired with the unregistrations in onStop, so receivers 8 and 4 are registered only
        // between onStart and onStop.
        CastManager.getInstance().registerReceiver(4);
    }


    @Override
    protected void onStop() {
        super.onStop();
        //注销onStart()所注册的接收器
        CastManager.getInstance().unregisterReceiver(8);
        CastManager.getInstance().unregisterReceiver(4);
    }


    /**
     * getLocalClassName gives the class name relative to the package, so on losing focus the
     * switch is checked only when the current activity is UpnpDeviceSearchActivity, such as after
     * openDeviceSearch has launched it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        LogUtils.debug(TAG, "onWindowFocusChanged :" + hasFocus);
        if (!hasFocus) {
            if (null != UpnpApplication.getInstance().getCurrentActivity()
                    && "activity.UpnpDeviceSearchActivity".equals(UpnpApplication.getInstance().getCurrentActivity().getLocalClassName())) {
                moveSwitch.setChecked(true);
            }
        }
    }

}
