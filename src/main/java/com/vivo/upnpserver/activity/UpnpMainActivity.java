/*
 * Runs the main casting screen: it shows a rotating banner, a list of discovered cast devices, a
 * connect bar for the current or pending device, and a toolbar menu that leads to scanning,
 * service and help screens. onCreate registers the activity with the application, the event bus
 * and UpnpDeviceManager, and initViews builds every view before anything reads one. onStart begins
 * a CastManager search with this activity as listener, onResume resets search state and starts or
 * refreshes the device list, onStop drops the CastManager listener, and onDestroy undoes the
 * onCreate registrations. uiHandler, bound to the main thread, drives the banner loop, the search
 * timeout and the QR connect messages. Static flags in other classes
 * (DeviceListViewUtils.sListReady, ReportConfig.source, ReportManager2.castMode) are read and
 * written here as shared state.
 */
package com.vivo.upnpserver.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.VToolbarInternal;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.r_2;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieAnimationView;
import com.torviria.core.utils.VBlurUtils;
import com.torviria.widget.button.VButton;
import com.torviria.widget.components.divider.VDivider;
import com.torviria.widget.components.progress.VProgressBar;
import com.torviria.widget.listitem.VListContent;
import com.torviria.widget.pageindicator.VPageIndicator;
import com.torviria.widget.popup.VListPopupWindow;
import com.torviria.widget.recyclerview.VRecyclerView;
import com.vivo.castmodule.common.utils.ToastUtils;
import com.vivo.framework.themeicon.ThemeIconManager;
import com.vivo.springkit.nestedScroll.NestedScrollLayout3;
import com.vivo.tipshelper.TipsHelperSdk;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.capture.CaptureActivity;
import com.vivo.upnpserver.events.EventBus;
import com.vivo.upnpserver.report.bean.DialogButtonNameReportBean;
import com.vivo.upnpserver.report.bean.DialogNameReportBean;
import com.vivo.upnpserver.report.bean.FindFirstDeviceTimeReportBean;
import com.vivo.upnpserver.report.bean.ScanPageReportBean;
import com.vivo.upnpserver.report.bean.SearchResultReportBean;
import com.vivo.upnpserver.report.bean.UpnpMainStartReportBean;
import com.vivo.upnpserver.report.bean.UpnpStartReportBean;
import com.vivo.upnpserver.snapcast.SnapCastManager;
import com.vivo.upnpserver.utils.ActivityLauncher;
import com.vivo.upnpserver.utils.AccessibilityUtils;
import com.vivo.upnpserver.utils.AnimationUtils2;
import com.vivo.upnpserver.utils.AppConstants;
import com.vivo.upnpserver.utils.ChoiceItem;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.DeviceListViewUtils;
import com.vivo.upnpserver.utils.DialogUtils;
import com.vivo.upnpserver.utils.FlavorDialogUtils;
import com.vivo.upnpserver.utils.FlavorDialogUtils2;
import com.vivo.upnpserver.utils.ImeiUtils;
import com.vivo.upnpserver.utils.ItemTextViews;
import com.vivo.upnpserver.utils.ListContentStyles;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.LogBufferUtils;
import com.vivo.upnpserver.utils.NetUtils;
import com.vivo.upnpserver.utils.NetworkUtils2;
import com.vivo.upnpserver.utils.PermissionUtils;
import com.vivo.upnpserver.utils.SharedPrefUtils;
import com.vivo.upnpserver.utils.SpannableTextUtils;
import com.vivo.upnpserver.utils.TextPaintUtil;
import com.vivo.upnpserver.utils.WindowUtils;
import com.vivo.vcode.TrackerConfig;

import ui.adapter.DeviceListAdapter;
import ui.adapter.IconListAdapter;
import app.ui2.DeviceListStatusAnimator;
import callback.ActionCallback2;
import callback.CastStateCallback;
import callback.ClickAction;
import callback.ObdeToObserver;
import browse.DeviceSearchListener;
import callback.DialogCallback;
import callback.DispatchCallback;
import callback.GrowableBuffer;
import callback.PermissionCallback;
import app.cast.WifiDisplayController;
import config.ReportConfig;
import app.device.RemoteDevice2;
import listeners.ItemClickListener;
import mirror.ProjectionUtils;
import app.renderer.VivoCastDevice;
import report.ReportManager2;
import app.report.EventTracker;
import upgrade.ActivityUtils;
import app.upnp.CastManager;
import app.upnp.UpnpDeviceManager;

import vivo.app.themeicon.SystemFilletListener;
import vivo.restrictedusage.RestrictedUsageLogUtils;
import vivo.restrictedusage.annotation.RestrictedUsage;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Besides view clicks, the activity takes device-list, play-state and search callbacks from
 * UpnpDeviceManager and CastManager, and list item taps from DeviceListAdapter; each callback
 * updates the views directly, so it must arrive on the main thread.
 */
public class UpnpMainActivity extends ToolbarActivity implements View.OnClickListener,
        ObdeToObserver, CastStateCallback, GrowableBuffer, ItemClickListener,
        DeviceSearchListener, DispatchCallback {
    private static final String TAG = "UpnpMainActivity";
    /**
     * Milliseconds that startSearchAnimation waits before posting MSG_DEVICE_SEARCH_TIMEOUT; when
     * the timer fires, the not-found state shows only if the mirror service is still on.
     */
    private static final int EMPTY_VIEW_DELAY_ANIMATION = 10000;

    private VPageIndicator pageIndicator;
    private ViewPager2 bannerPager;
    private NestedScrollLayout3 nestedScrollLayout;
    /**
     * True when the launching intent's source_package extra matched the one package checked in
     * onCreate and onNewIntent; onResume and the privacy dialog's allow path clear it again.
     */
    private boolean fromVhome = false;
    /**
     * Size of the last non-empty device list. It only changes when a list with entries arrives, so
     * after the list empties it keeps the old size; 0 means no device has been seen since the
     * activity was created.
     */
    private int lastListSize;
    private r_2 snapHelper;
    private VRecyclerView deviceRecyclerView;
    private DeviceListAdapter deviceAdapter;
    private View footerView;
    private boolean initialScanEnabled = true;
    private boolean initialRefreshEnabled = true;

    private LinearLayout guideLayout;
    private TextView statusText;
    private VButton guideButton;
    private TextView footerText;
    private ImageView refreshIcon;
    private TextView emptyHintText;
    private TextView notFoundText;
    private VProgressBar searchProgress;
    private VButton retryButton;

    private TextView guideText;
    /**
     * Banner drawable ids; the length of this array sets the page count and the point where the
     * auto-advance wraps to page 0. refreshThemeColors may replace it in card style.
     */
    private Integer[] images;

    private RelativeLayout connectBar;
    private RelativeLayout emptyLayout;
    private RelativeLayout deviceListLayout;
    private VDivider divider;
    private TextView noDeviceText;
    private TextView firstActionText;
    private VButton scanAgainButton;
    private TextView scanHintText;
    private TextView secondActionText;
    private LottieAnimationView emptyAnimationView;

    /**
     * Switches the loading, device, none and disabled view groups registered in initViews; status
     * 1 is passed when a search starts and 2 when the search times out without devices.
     */
    private DeviceListStatusAnimator mSearchAnimiationManager;

    private static final int MSG_DEVICE_SEARCH_TIMEOUT = 10001;
    private static final int MSG_REFRESH_BANNER = 1;
    /**
     * Shows the connect error and closes a DeviceConnectActivity on top, cancelling any pending
     * MSG_DEVICE_CONNECT_WITH_QR first.
     */
    private static final int MSG_PRE_CHECK_FINISH = 1110;
    private static final int MSG_DEVICE_CONNECT_WITH_QR = 1111;
    /**
     * Banner auto-advance period in milliseconds, also used to restart the timer after a manual
     * drag.
     */
    private static final int DELAY = 6000;
    private VListPopupWindow mPopupWindow;
    private IconListAdapter mAdapter;
    /**
     * Lets the first-device time report fire at most once per onResume; showDeviceNotFound also
     * sets it, so a device that appears after the timeout is not reported.
     */
    private boolean deviceFound;
    private LinearLayout headerLayout;
    private TextView headerText;
    /**
     * Sent unchanged as the qr_scan_result string extra when MSG_DEVICE_CONNECT_WITH_QR opens
     * DeviceConnectActivity.
     */
    private String qrScanResult;
    /**
     * Cached copy of SharedPrefUtils.isMirrorServiceOn(); onResume compares the two to find out
     * whether the service state changed while the screen was away.
     */
    private boolean serviceOpened;
    /**
     * Time of the last accepted toolbar menu click, used for the 500 ms debounce in
     * setupMorePopup.
     */
    private long lastMenuClickTime = 0L;
    /**
     * Set on every onResume; onDeviceListChanged subtracts it from the current time to report how
     * long the first device took to appear.
     */
    private long searchStartTime;
    private VListContent guideListContent;
    private LottieAnimationView secondEmptyAnimationView;
    private View clickedView;

    /**
     * Deletes five cache directories. onCreate posts it to uiHandler, so the deletion runs on the
     * main thread after onCreate returns; onDestroy removes it in case it has not run yet.
     */
    private Runnable cleanCacheTask = new Runnable() {
        @Override
        public void run() {
            CommonUtils.deleteDirectory(new File(AppConstants.getCacheAudioDir()));
            CommonUtils.deleteDirectory(new File(AppConstants.getCacheImageDir()));
            CommonUtils.deleteDirectory(new File(AppConstants.getCacheImageJpgDir()));
            CommonUtils.deleteDirectory(new File(AppConstants.getCacheVideoFrameDir()));
            CommonUtils.deleteDirectory(new File(AppConstants.getCacheVideoFrameJpgDir()));
        }
    };

    /**
     * Registered only on API 33 and later; on a system fillet change it makes the banner adapter
     * rebind its items.
     */
    private SystemFilletListener filletChangeListener = new SystemFilletListener() {
        @Override
        public void onSystemFilletChanged(int proEdit, int fillet) {
            Logger2.debug(TAG, "MainActivity onSystemFilletChanged level:" + proEdit + " fillet:" + fillet);
            mAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Created without a Looper argument, so it binds to the thread that builds the activity, the
     * main thread, and every case below may touch views directly.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_BANNER:
                    // Wraps at the last page: with two images, page 1 goes back to 0 and page 0
                    // goes to 1; with one image the pager stays on 0. The message then reschedules
                    // itself, so the loop runs until onPause or a drag removes it.
                    int num = images.length;
                    if (bannerPager.getCurrentItem() == (num - 1)) {
                        bannerPager.setCurrentItem(0);
                    } else {
                        bannerPager.setCurrentItem(bannerPager.getCurrentItem() + 1);
                    }
                    uiHandler.sendEmptyMessageDelayed(MSG_REFRESH_BANNER, DELAY);
                    break;
                case MSG_DEVICE_SEARCH_TIMEOUT:
                    // A timeout after the user turned the service off is ignored, so the not-found
                    // view never replaces the empty-service layout.
                    if (SharedPrefUtils.isMirrorServiceOn()) {
                        showDeviceNotFound();
                    }
                    break;
                case MSG_PRE_CHECK_FINISH:
                    // The pending QR connect message is dropped first so DeviceConnectActivity is
                    // not opened after the error dialog appears.
                    removeMessages(MSG_DEVICE_CONNECT_WITH_QR);
                    Activity currentActivity = UpnpApplication.getInstance().getTopActivity();
                    if ((currentActivity != null) && (currentActivity instanceof DeviceConnectActivity)) {
                        currentActivity.finish();
                    }
                    FlavorDialogUtils2.showConnectError2(UpnpMainActivity.this, false);
                    break;
                case MSG_DEVICE_CONNECT_WITH_QR:
                    openDeviceConnectWithQr();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public int getDeviceFlag() {
        return 31;
    }

    @Override
    public void onScanStateChanged(int scanState) {
    }

    @Override
    public void onDeviceListChanged(List<RemoteDevice2> deviceList) {
        SnapCastManager.INSTANCE.removeSnapDeviceFromList(deviceList);
        Logger2.debug(TAG, " notifyDataChanged isServiceOpened: " + SharedPrefUtils.isMirrorServiceOn() + deviceList + " deviceList "
                + ((deviceList != null) ? deviceList.size() : 0));
        if (deviceRecyclerView != null && deviceAdapter != null && SharedPrefUtils.isMirrorServiceOn()) {
            if ((deviceList != null) && (deviceList.size() > 0)) {
                int castMode = ReportManager2.castMode;
                // Reports the first-device latency only on the change from no devices to some,
                // once per search, and only when ReportManager2.castMode is non-zero. Example:
                // searchStartTime 1000 and a first list at 3500 reports 2500 ms.
                if ((lastListSize == 0) && (deviceList.size() > 0) && !deviceFound && (castMode != 0)) {
                    long costTime = System.currentTimeMillis() - searchStartTime;
                    EventTracker.trackTraceEvent("A108|2|3|7",
                            new FindFirstDeviceTimeReportBean(costTime, ReportConfig.source, String.valueOf(castMode)));
                    deviceFound = true;
                    // Speaks a fixed string through accessibility so screen-reader users learn
                    // that devices appeared.
                    if (AccessibilityUtils.isAccessibilityEnabled()) {
                        String description = UpnpApplication.getInstance().getString(2131755068);
                        AccessibilityUtils.sendAnnouncement(deviceRecyclerView, description);
                    }
                }
                lastListSize = deviceList.size();
            } else {
                // An empty or null list resets the shared cast mode to 0, which blocks the
                // first-device report until that mode is set to a non-zero value again.
                ReportManager2.castMode = 0;
            }
            // Feature 2 selects between the two list paths: refreshDeviceListView takes the new
            // list, while setupDeviceList rebuilds the list from the device flag.
            if (CommonUtils.isFeatureEnabled(2)) {
                DeviceListViewUtils.refreshDeviceListView(deviceRecyclerView, deviceList, uiHandler,
                        notFoundText, deviceAdapter, refreshIcon, footerText, mSearchAnimiationManager);
            } else {
                DeviceListViewUtils.setupDeviceList(this, getDeviceFlag(), uiHandler, emptyHintText, retryButton, deviceRecyclerView, notFoundText, deviceAdapter, refreshIcon, statusText, footerText, mSearchAnimiationManager);
            }
        }
    }

    @Override
    public void onSearchStateChanged(boolean isSearching) {
    }

    @Override
    public void onPlayStateChanged() {
        RemoteDevice2 selectingDevice = UpnpDeviceManager.getInstance().getSelectingDevice();
        SnapCastManager instance = SnapCastManager.INSTANCE;
        if (instance.filterSelfieMonitor(selectingDevice) != null) {
            connectBar.setVisibility(View.VISIBLE);
            firstActionText.setVisibility(View.GONE);
            secondActionText.setVisibility(View.VISIBLE);
            if (CommonUtils.isOverseas()) {
                noDeviceText.setVisibility(View.GONE);
            }
            footerText.setVisibility(View.GONE);
        } else {
            RemoteDevice2 device = UpnpDeviceManager.getInstance().getCurrentDevice();
            if (instance.filterSelfieMonitor(device) == null) {
                connectBar.setVisibility(View.GONE);
                firstActionText.setVisibility(View.GONE);
                if (CommonUtils.isOverseas()) {
                    noDeviceText.setVisibility(View.VISIBLE);
                }
                // In card style the footer stays as the animator and list views left it instead of
                // being forced visible.
                if (!CommonUtils.isCardStyleMode()) {
                    footerText.setVisibility(View.VISIBLE);
                }
            } else {
                connectBar.setVisibility(View.VISIBLE);
                firstActionText.setVisibility(View.VISIBLE);
                if (CommonUtils.isOverseas()) {
                    noDeviceText.setVisibility(View.GONE);
                }
                footerText.setVisibility(View.GONE);
            }
            secondActionText.setVisibility(View.GONE);
        }
        // The adapter is refreshed in every branch so list rows redraw their connection state.
        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void finish() {
        Logger2.info(TAG, "finish()");
        Intent intent = getIntent();
        if (intent != null) {
            try {
                String sourcePackge = intent.getStringExtra("source_package");
                Logger2.debug(TAG, "sourcePackge");
                if ("com.vivo.upslide".equals(sourcePackge)) {
                    super.finish();
                } else {
                    super.finish();
                }
                if (!("com.vivo.upslide".equals(sourcePackge) || "com.vivo.vhome".equals(sourcePackge) || "com.vivo.easyshare".equals(getIntent().getStringExtra("intent_from")))) {
                    this.overridePendingTransition(AppConstants.ACTIVITY_CLOSE_ENTER_ANIM, AppConstants.ACTIVITY_CLOSE_EXIT_ANIM);
                }
            } catch (Exception e) {
                Logger2.error(TAG, "finish getExtra e : " + e);
            }
        }
    }

    @Override
    public void onBlurAlphaChanged(float alpha) {
        super.onBlurAlphaChanged(alpha);
        VBlurUtils.setMaterialAlpha(connectBar, alpha);
    }

    @Override
    public void onBackgroundChanged() {
    }

    @Override
    @RequiresApi(29)
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3 && CommonUtils.isWifiOpen(this)) {
            openDeviceSearch();
        }
        if (requestCode == 4) {
            Logger2.info(TAG, " requestCode == SCREEN_PROJECTION_REQUEST_CODE");
            ProjectionUtils.onScreenProjectionResult(resultCode, data);
        }
        if (requestCode == 6) {

            boolean hasCamera = PermissionUtils.isPermissionGranted(Manifest.permission.CAMERA, this);
            boolean hasStorage = PermissionUtils.hasStoragePermission(this);

            if (hasCamera && hasStorage) {
                openCaptureActivity();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger2.debug(TAG, "onNewIntent() ");
        this.setIntent(intent);
        try {
            String sourcePackage = intent.getStringExtra("source_package");
            fromVhome = false;
            if ("com.vivo.vhome".equals(sourcePackage)) {
                Logger2.debug(TAG, "sourcePackage is vhome");
                fromVhome = true;
            }
        } catch (Exception e) {
            Logger2.error(TAG, "onNewIntent getExtra e : " + e);
        }
    }

    @Override
    public void onClick(View v) {
        RemoteDevice2 device;
        switch (v.getId()) {
            // The static sListReady flag is cleared before the search screen opens. onResume and
            // the Bluetooth grant clear it as well.
            case R.id.device_search_icon:
                DeviceListViewUtils.sListReady = false;
                LogBufferUtils.logWithTag(TAG, "device search onClick");
                openDeviceSearch();
                break;
            case R.id.first_action_text:
                // Disconnects the current device if there is one, and reports the disconnect
                // anyway; Math.abs keeps the elapsed time since ReportConfig.startTime
                // non-negative.
                device = UpnpDeviceManager.getInstance().getCurrentDevice();
                if (device != null) {
                    device.disconnect();
                }
                ReportManager2.reportDisconnectFrom(null, "8", ReportConfig.disconnectSource, Math.abs(System.currentTimeMillis() - ReportConfig.startTime));
                break;
            case R.id.second_action_text:
                // Cancels a pending connection: the selecting device gets onConnected, then the
                // selection is cleared so the bar and rows stop showing it as pending.
                device = UpnpDeviceManager.getInstance().getSelectingDevice();
                if (device != null) {
                    device.onConnected();
                }
                UpnpDeviceManager.getInstance().setSelectingDevice(null);
                ReportManager2.reportCancelConnect();
                break;
            case R.id.scan_again_button:
                // Turns the mirror service on and updates serviceOpened before
                // updateLayoutVisibility, so the rebuilt popup menu already lists the items for
                // the service-on state.
                SharedPrefUtils.setMirrorServiceState(true);
                serviceOpened = true;
                updateLayoutVisibility(true);
                if (!CommonUtils.isFeatureEnabled(2)) {
                    deviceRecyclerView.setVisibility(View.GONE);
                    DeviceListViewUtils.setupDeviceList(this, getDeviceFlag(), uiHandler, emptyHintText, retryButton, deviceRecyclerView, notFoundText, deviceAdapter, refreshIcon, statusText, footerText, mSearchAnimiationManager);
                } else {
                    startSearchDevices();
                }
                break;
            case R.id.action_item:
                ActivityLauncher.startActivityWithFlags(this, Os11UpnpMainActivity.class, -1);
                break;
            // The list footer and the guide button both lead to the same connection help screen.
            case R.id.footer:
            case R.id.guide_button:
                ActivityLauncher.startActivityWithFlags(this, ConnectGuideHelpActivity.class, -1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshThemeColors();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.info(TAG, "onCreate()");
        setContentView(R.layout.upnp_main_layout);
        Configuration config = getResources().getConfiguration();
        Locale locale = config.locale;
        if (locale != null) {
            Logger2.info(TAG, "Language in showCastConnectDialog : " + locale.getLanguage());
        }

        UpnpApplication.getInstance().addObserver(this);
        EventBus.getDefault().register(this);
        UpnpApplication.getInstance().addNetObserver(this);
        UpnpApplication.getInstance().addMirrorObserver(this);
        mSearchAnimiationManager = new DeviceListStatusAnimator();
        initViews();
        if (CommonUtils.isCardStyleMode() || CommonUtils.isOverseas()) {
            setupImmersiveWindow();
        }
        UpnpDeviceManager upnpDeviceUtils = UpnpDeviceManager.getInstance();
        // While a Wi-Fi display cast is running, three device kinds are cleared outright;
        // otherwise only devices other than the selected one are dropped.
        if (WifiDisplayController.getInstance().isCasting(this)) {
            upnpDeviceUtils.clearDlnaDevice();
            upnpDeviceUtils.clearZenlerenDevice();
            upnpDeviceUtils.clearVivoCastDevice();
        } else {
            upnpDeviceUtils.clearDevicesOutOfSelected();
        }
        upnpDeviceUtils.addDeviceListener(this);

        //权限申请
        if (CommonUtils.isPrivacyAgreed(getApplicationContext())) {
            PermissionUtils.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION,
                    1005, this);
            //如果获取imei的权限则提前初始化imei
            if (PermissionUtils.isPermissionGranted(Manifest.permission.READ_PHONE_STATE, this)) {
                ImeiUtils.initImei(true);
                TrackerConfig.setIdentifier(getResources().getString(R.string.track_app_id), 0);
                checkUpgradeOnWifi();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    checkUpgradeOnWifi();
                }
            }
            Intent intent = getIntent();
            fromVhome = false;
            if (intent != null) {
                try {
                    // Each launch path writes a different ReportConfig.source: the first source
                    // package gives "1", the second "8", the intent_from match "0", a search deep
                    // link "7", settings "2", globalsearch "9" and any other extras "10". A deep
                    // link with any other source_from reports nothing.
                    String sourcePackage = intent.getStringExtra("source_package");
                    if ("com.vivo.upslide".equals(sourcePackage)) {
                        ReportConfig.source = "1";
                        UpnpStartReportBean upnpStartReportBean = new UpnpStartReportBean("1");
                        ReportManager2.reportUpnpStart();
                        EventTracker.trackTraceEvent("A108|15|1|7", upnpStartReportBean);
                    } else if ("com.vivo.vhome".equals(sourcePackage)) {
                        fromVhome = true;
                        ReportConfig.source = "8";
                        ReportManager2.reportUpnpStart();
                        UpnpMainStartReportBean upnpMainStartReportBean = new UpnpMainStartReportBean("6", ReportManager2.getSearchShowType(this));
                        EventTracker.trackTraceEvent("A108|15|1|7", upnpMainStartReportBean);
                    } else if ("com.vivo.easyshare".equals(getIntent().getStringExtra("intent_from"))) {
                        ReportConfig.source = "0";
                        ReportManager2.reportUpnpStart();
                        UpnpMainStartReportBean upnpMainStartReportBean = new UpnpMainStartReportBean("0", ReportManager2.getSearchShowType(this));
                        EventTracker.trackTraceEvent("A108|15|1|7", upnpMainStartReportBean);
                    } else {
                        Uri uri = intent.getData();
                        if (uri != null) {
                            String sourceFrom = uri.getQueryParameter("source_from");
                            Logger2.debug(TAG, " sourceFrom " + sourceFrom);
                            if ("com.vivo.globalsearch".equals(sourceFrom) || "com.vivo.search".equals(sourceFrom)) {
                                ReportConfig.source = "7";
                                ReportManager2.reportUpnpStart();
                                UpnpMainStartReportBean upnpMainStartReportBean = new UpnpMainStartReportBean("3", ReportManager2.getSearchShowType(this));
                                EventTracker.trackTraceEvent("A108|15|1|7", upnpMainStartReportBean);
                            }
                        } else {
                            // Any exception while reading these extras is caught below, which also
                            // skips setStarted(true); it is only logged.
                            Bundle extras = intent.getExtras();
                            String comefrom = extras.getString("come_from");
                            UpnpMainStartReportBean upnpMainStartReportBean = null;
                            if ("settings".equals(comefrom)) {
                                ReportConfig.source = "2";
                                upnpMainStartReportBean = new UpnpMainStartReportBean("2", ReportManager2.getSearchShowType(this));
                            } else {
                                if ("globalsearch".equals(comefrom)) {
                                    ReportConfig.source = "9";
                                    upnpMainStartReportBean = new UpnpMainStartReportBean("4", ReportManager2.getSearchShowType(this));
                                } else {
                                    ReportConfig.source = "10";
                                    upnpMainStartReportBean = new UpnpMainStartReportBean("5", ReportManager2.getSearchShowType(this));
                                }
                            }
                            ReportManager2.reportUpnpStart();
                            EventTracker.trackTraceEvent("A108|15|1|7", upnpMainStartReportBean);
                        }
                    }
                    UpnpApplication.getInstance().setStarted(true);
                } catch (Exception e) {
                    Logger2.error(TAG, "onCreate getExtra e : " + e);
                }
            }
        }
        // Posted rather than run inline so the cache deletion happens after onCreate finishes
        // building the screen.
        uiHandler.post(cleanCacheTask);

        // Below API 33 neither the fillet listener nor this first color pass happens, so action
        // text colors are first set by refreshThemeColors only on a configuration change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            refreshThemeColors();
            ThemeIconManager.getInstance().registerSystemFilletChangeListener(filletChangeListener);
        }
        LogBufferUtils.logWithTag(TAG, "enter main activity source: " + ReportConfig.source);
    }


    @Override
    protected void onDestroy() {
        LogBufferUtils.logWithTag(TAG, "onDestroy()");
        super.onDestroy();

        mSearchAnimiationManager.reset();

        UpnpApplication.getInstance().removeObserver(this);
        UpnpApplication.getInstance().removeNetObserver(this);
        UpnpApplication.getInstance().removeMirrorObserver(this);
        EventBus.getDefault().unregister(this);

        ActivityUtils.release();
        if (CommonUtils.isFreeFormSupported()) {
            WindowUtils.restoreWindowState(this);
        }
        uiHandler.removeCallbacks(cleanCacheTask);
        UpnpDeviceManager.getInstance().removeDeviceListener(this);

        // The animation view fields are set to null after the call so no later code reaches these
        // views after destruction.
        if (secondEmptyAnimationView != null) {
            secondEmptyAnimationView.i();
            secondEmptyAnimationView = null;
        }

        if (emptyAnimationView != null) {
            emptyAnimationView.i();
            emptyAnimationView = null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ThemeIconManager.getInstance().unregisterSystemFilletChangeListener(filletChangeListener);
        }
        // Removes the CastManager listener here as well as in onStop.
        CastManager.getInstance().removeListener(this);
        UpnpApplication.getInstance().setMainActivity(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        uiHandler.removeMessages(MSG_REFRESH_BANNER);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger2.debug(TAG, "onRequestPermissionsResult()  ");
        if (requestCode == 1004) {
            boolean hasCamera = PermissionUtils.isPermissionGranted(Manifest.permission.CAMERA, this);
            boolean hasStorage = PermissionUtils.hasStoragePermission(this);
            if (hasCamera && hasStorage) {
                openCaptureActivity();
            } else {
                PermissionUtils.showPermissionDialog(1004, this, false);
            }
        } else if (requestCode == 1006) {
            UpnpDeviceManager upnpDeviceManager = UpnpDeviceManager.getInstance();
            // An empty grantResults counts as refused, so a cancelled request clears the pending
            // selection and reports the cancel reason.
            if ((grantResults.length > 0) && (PackageManager.PERMISSION_GRANTED == grantResults[0])) {
                Logger2.debug(TAG, "record permission granted");
                RemoteDevice2 device = upnpDeviceManager.getSelectingDevice();
                if (device != null) {
                    device.onDisconnected(2);
                }
            } else {
                Logger2.debug(TAG, "record permission refused");
                upnpDeviceManager.setSelectingDevice(null);
                deviceAdapter.notifyDataSetChanged();
                ReportManager2.reportConnectCancelReason("1", "4");
                if (!PermissionUtils.shouldShowRationale(this, Manifest.permission.RECORD_AUDIO)) {
                    PermissionUtils.showPermissionDialog(1006, this, false);
                }
            }
        } else if (requestCode == 1005) {
            if (!PermissionUtils.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION, this)) {
                Logger2.info(TAG, " UpnpMainActivity request location not granted");
                // While the system still allows a rationale, only a toast is shown; the settings
                // dialog is reserved for a permanent denial.
                if (PermissionUtils.shouldShowRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    CommonUtils.showToastWithCooldown(this, 2131755488);
                } else {
                    PermissionUtils.showPermissionDialog(1005, this, false);
                }
            } else {
                Logger2.info(TAG, " UpnpMainActivity request location granted");
                CastManager.getInstance().setLocationStatus(4);
                CastManager.getInstance().setLocationMode(4);
            }
        } else if (requestCode == 1002) {
            if (!PermissionUtils.isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE, this)) {
                Logger2.debug(TAG, " storage permission not granted");
                if (!PermissionUtils.shouldShowRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    PermissionUtils.showPermissionDialog(1002, this, false);
                }
            } else {
                Logger2.debug(TAG, " storage permission granted :");
            }
        } else if (requestCode == 1003) {
            if (!CommonUtils.isCardStyleMode()) {
                if (PermissionUtils.isBluetoothConnectMissing(this)) {
                    Logger2.debug(TAG, "read storage permission refused");
                    if (!PermissionUtils.shouldShowRationale(this, Manifest.permission.BLUETOOTH_CONNECT)) {
                        PermissionUtils.showPermissionDialog(1003, this, false);
                    }
                } else {
                    // The list-ready flag is cleared before Bluetooth is turned on, as in onClick
                    // and onResume.
                    DeviceListViewUtils.sListReady = false;
                    CommonUtils.enableBluetooth(this);
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger2.debug(TAG, "onResume()");
        DeviceListViewUtils.sListReady = false;

        if (!CommonUtils.isPrivacyAgreed(this)) {
            int delayTime = 10;
            if (CommonUtils.isFreeFormSupported()) {
                delayTime = 200;
            }
            int finalDelayTime = delayTime;
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showDisclaimer();
                }
            }, finalDelayTime);
        } else if (!CommonUtils.isFeatureEnabled(2)) {
            DeviceListViewUtils.setupDeviceList(this, getDeviceFlag(), uiHandler, emptyHintText, retryButton, deviceRecyclerView, notFoundText, deviceAdapter, refreshIcon, statusText, footerText, mSearchAnimiationManager);
        } else if (fromVhome) {
            fromVhome = false;
        }
        // The device list is refreshed on every resume, whichever branch ran above.
        UpnpDeviceManager.getInstance().refreshDeviceList();
        // The toolbar title is set again on every resume because onNewIntent may have swapped in
        // an intent with a different intent_from extra.
        if ("com.vivo.easyshare".equals(getIntent().getStringExtra("intent_from"))) {
            String title = getResources().getString(R.string.title_go);
            toolbar.setTitle(title);
        } else {
            String title = getResources().getString(R.string.main_activity_label);
            toolbar.setTitle(title);
        }
        if (UpnpApplication.getInstance().isVpnAvailable()) {
            CommonUtils.preVpnVerify(false, this, 1);
        }

        searchStartTime = System.currentTimeMillis();
        deviceFound = false;
        guideListContent.W(false);
        // Card style starts a search on every resume; other modes search only when the stored
        // service state turned on since the last check. Example: serviceOpened false and service
        // now on starts a search, while on-to-on does nothing.
        if (CommonUtils.isCardStyleMode()) {
            startSearchDevices();
        } else {
            if (serviceOpened != SharedPrefUtils.isMirrorServiceOn()) {
                serviceOpened = SharedPrefUtils.isMirrorServiceOn();
                if (serviceOpened) {
                    if (!CommonUtils.isFeatureEnabled(2)) {
                        deviceRecyclerView.setVisibility(View.GONE);
                        DeviceListViewUtils.setupDeviceList(this, getDeviceFlag(), uiHandler, emptyHintText, retryButton, deviceRecyclerView, notFoundText, deviceAdapter, refreshIcon, statusText, footerText, mSearchAnimiationManager);
                    } else {
                        startSearchDevices();
                    }
                }
            }
        }
        // Runs after serviceOpened is final so the layout and rebuilt popup menu match the current
        // service state.
        updateLayoutVisibility(serviceOpened);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger2.debug(TAG, " UpnpMainActivity onStart ");
        WifiDisplayController.getInstance().regulateSelectedDeviceStatus();
        if (CommonUtils.isCardStyleMode()) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WifiDisplayController.getInstance().selectActiveRoute();
                }
            }, 500L);
        }
        if (CommonUtils.isPrivacyAgreed(getApplicationContext())) {
            RemoteDevice2 iDevice = UpnpDeviceManager.getInstance().getCurrentDevice();
            if (iDevice instanceof VivoCastDevice) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CastManager.getInstance().startSearch(true, getDeviceFlag(), UpnpMainActivity.this);
                    }
                }, 200L);
            } else {
                CastManager.getInstance().startSearch(true, getDeviceFlag(), this);
            }
        }
        // Starts the banner auto-advance; onPause removes the message again.
        uiHandler.sendEmptyMessageDelayed(MSG_REFRESH_BANNER, DELAY);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger2.debug(TAG, " UpnpMainActivity onStop ");
        // The CastManager listener is removed on every stop. onStart calls startSearch with this
        // activity again.
        CastManager.getInstance().removeListener(this);
        dismissPopup();
        PermissionUtils.dismissPermissionDialog();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Logger2.debug(TAG, "onWindowFocusChanged :" + hasFocus);
    }
/**
 * Checks for an upgrade only on a Wi-Fi connection; any other connection type skips the check.
 */
private void checkUpgradeOnWifi() {
    Logger2.debug(TAG, "  autoCheckUpgrade()  ");
    if (NetUtils.getConnectionType(getApplicationContext()) == NetUtils.ConnectionType.WIFI) {
        Logger2.debug(TAG, "autoCheckUpgrade()    ,     CHECK_UPDATE_LAUNCH  ");

        ActivityUtils.checkUpgrade(getApplicationContext(), 3);
    }
}

    /**
     * ColorStateList uses the first state set that matches, so order matters: pressed, disabled
     * and focused all get the pressed color, and the empty last set catches every other state with
     * the normal color.
     */
    private ColorStateList createColorStateList(int normal, int pressed) {
        final int[] colors = new int[]{pressed, pressed, pressed, normal};
        final int[][] states = new int[4][];
        states[0] = new int[]{android.R.attr.state_pressed};
        states[1] = new int[]{-android.R.attr.state_enabled};
        states[2] = new int[]{android.R.attr.state_focused};
        states[3] = new int[]{};
        ColorStateList colorStateList = new ColorStateList(states, colors);
        return colorStateList;
    }

    /**
     * With Wi-Fi off, a dialog offers to turn it on and falls back to the Wi-Fi settings screen
     * when enableWifi returns false. With Wi-Fi on, the scanner opens at once if camera and
     * storage are granted; otherwise permissions are requested and the result handlers for 1004
     * and 6 open it later.
     */
    private void checkCameraPermission() {
        if (!CommonUtils.isWifiOpen(getApplicationContext())) {
            DialogCallback callback = new DialogCallback() {
                @Override
                public void onPositiveClick() {
                    if (!CommonUtils.enableWifi(UpnpMainActivity.this)) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                        ActivityLauncher.startActivityWithIntent(UpnpMainActivity.this, intent);
                    }
                }

                @Override
                public void onNegativeClick(DialogInterface dialog) {
                    dialog.dismiss();
                }
            };
            DialogUtils.showWifiErrorDialog(false, UpnpMainActivity.this,
                    UpnpMainActivity.this.getString(R.string.network_title_wifi),
                    UpnpMainActivity.this.getString(R.string.close),
                    UpnpMainActivity.this.getString(R.string.open),
                    UpnpMainActivity.this.getString(R.string.btn_exit), callback);
        } else {
            boolean hasCamera = PermissionUtils.isPermissionGranted(Manifest.permission.CAMERA, UpnpMainActivity.this);
            boolean hasStorage = PermissionUtils.hasStoragePermission(this);
            if (hasCamera && hasStorage) {
                openCaptureActivity();
            } else {
                Logger2.debug(TAG, "  no permission  CAMERA  ");
                // From API 33 camera and all-files access are requested separately, so either
                // result path checks both before opening the scanner; older versions ask for all
                // three permissions in one 1004 request.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (!hasCamera) {
                        PermissionUtils.requestPermission(Manifest.permission.CAMERA, 1004, UpnpMainActivity.this);
                    }
                    if (!hasStorage) {
                        CommonUtils.requestAllFilesAccess(this, 6);
                    }
                } else {
                    String[] permissions = new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    PermissionUtils.requestPermissions(permissions, 1004, UpnpMainActivity.this);
                }
            }
        }
    }

    /**
     * Builds the connect bar at startup. noDeviceText is assigned only overseas, and every later
     * use of it in this class is guarded by an overseas check. Overseas it becomes a link that
     * shows the FAQ address as a QR dialog.
     */
    private void initActionViews() {
        if (CommonUtils.isOverseas()) {
            noDeviceText = findViewById(R.id.no_device);
            String view = getResources().getString(R.string.no_device_text);
            String url = getResources().getString(R.string.faq_qa_1);
            CommonUtils.setClickableText(view, url, noDeviceText, new ClickAction() {
                @Override
                public void onAction() {
                    String url = UpnpMainActivity.this.getResources().getString(R.string.faq_qa_1);
                    FlavorDialogUtils.showQrDialog(false, UpnpMainActivity.this, url);
                }
            });
        }
        RemoteDevice2 currentDevice = UpnpDeviceManager.getInstance().getCurrentDevice();
        RemoteDevice2 selectingDevice = UpnpDeviceManager.getInstance().getSelectingDevice();
        SnapCastManager instance = SnapCastManager.INSTANCE;
        selectingDevice = instance.filterSelfieMonitor(selectingDevice);
        currentDevice = instance.filterSelfieMonitor(currentDevice);
        connectBar = findViewById(R.id.connect_bar);
        firstActionText = findViewById(R.id.first_action_text);
        firstActionText.setTypeface(TextPaintUtil.getDefaultTypeface(70));
        divider = findViewById(R.id.divider);
        firstActionText.setOnClickListener(this);
        secondActionText = findViewById(R.id.second_action_text);
        secondActionText.setTypeface(TextPaintUtil.getDefaultTypeface(70));
        secondActionText.setOnClickListener(this);
        AccessibilityUtils.setLabeledButton(firstActionText);
        AccessibilityUtils.setLabeledButton(secondActionText);
        // Unlike onPlayStateChanged, the current device wins here: when it exists, the disconnect
        // action shows. The cancel action shows only when there is a selecting device and no
        // current device. A device that filterSelfieMonitor maps to null counts as absent.
        if ((currentDevice != null) || (selectingDevice != null)) {
            if (CommonUtils.isOverseas()) {
                noDeviceText.setVisibility(View.GONE);
            }
            connectBar.setVisibility(View.VISIBLE);
            if (currentDevice != null) {
                firstActionText.setVisibility(View.VISIBLE);
                secondActionText.setVisibility(View.GONE);
            } else {
                firstActionText.setVisibility(View.GONE);
                secondActionText.setVisibility(View.VISIBLE);
            }

        } else {
            if (CommonUtils.isOverseas()) {
                noDeviceText.setVisibility(View.VISIBLE);
            }
            connectBar.setVisibility(View.GONE);
            firstActionText.setVisibility(View.GONE);
            secondActionText.setVisibility(View.GONE);
        }
        // The connect bar's parent gets its padding from applyWindowInsets whenever window insets
        // are delivered.
        ViewCompat.B0(
                (View) findViewById(R.id.connect_bar_parent),
                (v, windowInsets) -> applyWindowInsets(v, windowInsets));
        if (CommonUtils.isOverseas()) {
            WindowUtils.applyTextStyle(this, noDeviceText);
        }
    }

    /**
     * Rebuilt on every updateLayoutVisibility because the items depend on mode and service state:
     * card style lists service and help, service-on lists scan, service and FAQ, service-off lists
     * only service. The same VListPopupWindow is reused and its listeners are replaced each time.
     */
    private void setupMorePopup() {
        serviceOpened = SharedPrefUtils.isMirrorServiceOn();
        List<com.torviria.widget.popup.a_2> itemViewList = new ArrayList<>();
        if (mPopupWindow == null) {
            mPopupWindow = new VListPopupWindow(this);
        }
        toolbar.r0(true);
        if (CommonUtils.isCardStyleMode()) {
            itemViewList.add(new com.torviria.widget.popup.a_2(getString(R.string.menu_service)));
            itemViewList.add(new com.torviria.widget.popup.a_2(getString(R.string.get_help)));
        } else {
            if (serviceOpened) {
                itemViewList.add(new com.torviria.widget.popup.a_2(getString(R.string.scan_code)));
                itemViewList.add(new com.torviria.widget.popup.a_2(getString(R.string.menu_service)));
                itemViewList.add(new com.torviria.widget.popup.a_2(getString(R.string.faq)));
            } else {
                itemViewList.add(new com.torviria.widget.popup.a_2(getString(R.string.menu_service)));
            }
        }
        mPopupWindow.y0(itemViewList);

        mPopupWindow.u0(0);
        mPopupWindow.v0();
        mPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions mean different items per list: position 0 is scan only in non-card
                // mode with the service on, and the service screen otherwise; position 1 is help
                // in card style and the service screen otherwise; position 2 exists only in the
                // three-item list.
                switch (position) {
                    case 0:
                        // While a car link is active, every position-0 action is blocked,
                        // including the service screen in the lists where it sits at position 0,
                        // and the popup stays open because of the early return.
                        if (UpnpApplication.getInstance().isCarLinked()) {
                            Logger2.debug("Circulation", " CarLinked , not allow scan ");
                            FlavorDialogUtils.showSimpleDialogAlt(UpnpApplication.getInstance(), null);
                            return;
                        }
                        if (CommonUtils.isCardStyleMode()) {
                            openMoreScreen();
                        } else {
                            if (serviceOpened) {
                                checkNetworkThenPermissions();
                                ReportManager2.reportMainMenuClick("1");
                            } else {
                                openMoreScreen();
                            }
                        }
                        break;
                    case 1:
                        if (CommonUtils.isCardStyleMode()) {
                            ActivityLauncher.startActivityWithFlags(UpnpMainActivity.this, ConnectGuideHelpActivity.class, -1);
                            ReportManager2.reportMainMenuClick("3");
                        } else {
                            openMoreScreen();
                        }
                        break;
                    case 2:
                        RestrictedUsageLogUtils.logRestrictedUsage(1);
                        Logger2.debug(TAG, "onClick :  go  to  faq");
                        ActivityLauncher.startActivityWithFlags(UpnpMainActivity.this, FAQActivity.class, -1);
                        EventTracker.trackTraceEvent("A108|2|2|10", null);
                        String kv = "3";
                        ReportManager2.reportMainMenuClick(kv);
                        break;
                    default:
                        Logger2.debug(TAG, "onItemClick default");
                        break;

                }
                dismissPopup();
            }
        });
        toolbar.setMenuItemClickListener(new VToolbarInternal.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Logger2.debug(TAG, "onMenuItemClick");
                // Debounce: a click counts only if more than 500 ms passed since the last accepted
                // one, and ignored clicks do not move the timestamp. Example: clicks at 1000, 1300
                // and 1600 ms open the popup at 1000 and 1600.
                long now = System.currentTimeMillis();
                if (now - lastMenuClickTime > 500) {
                    int id = item.getItemId();
                    Logger2.debug(TAG, "onMenuItemClick id" + id + " popup id :65521");

                    // Only the menu item with id 65521 opens the popup, and only after privacy
                    // consent; the click is reported as handled in every case.
                    if ((id == 65521) && CommonUtils.isPrivacyAgreed(UpnpMainActivity.this)) {
                        View moreView = toolbar.getPopupView();
                        mPopupWindow.setAnchorView(moreView);
                        mPopupWindow.show();
                        Logger2.debug(TAG, "onMenuItemClick show");
                    }
                    lastMenuClickTime = now;
                }
                return true;
            }
        });
        String description = ItemTextViews.getString(R.string.more_txt);
        AccessibilityUtils.setDescription(toolbar.getPopupView(), description);
    }

    /**
     * Needs toolbar assigned first, since initViews sets it just before this call; setupMorePopup
     * reads it through getPopupView.
     */
    @SuppressLint("RestrictedApi")
    private void setupToolbar() {
        String title = getResources().getString(R.string.main_activity_label);
        toolbar.setTitle(title);
        toolbar.setMaxLines(1);
        toolbar.setNavigationIcon(3909);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpnpMainActivity.this.finish();
            }
        });
        toolbar.setNavigationIcon(3909);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpnpMainActivity.this.finish();
            }
        });
        toolbar.bringToFront();
        bindToolbarHeight(toolbar, findViewById(R.id.appbar));
        setupMorePopup();
        guideListContent = findViewById(R.id.action_item);
        guideListContent.W(false);

        // The list-content entry leading to Os11UpnpMainActivity shows only in card style; other
        // modes hide it and use the toolbar background instead.
        if (CommonUtils.isCardStyleMode()) {
            toolbar.setCardStyle(true);
            ListContentStyles.applyCardStyle(guideListContent, 1);
            guideListContent.setVisibility(View.VISIBLE);
            guideListContent.setOnClickListener(this);
        } else {
            setupToolbarBackground(toolbar);
            guideListContent.setVisibility(View.GONE);
        }
    }

    /**
     * initActionViews runs first so the connect bar exists before setupToolbar and the scroll
     * listener use it. The scroll listener is attached 100 ms later on the main thread.
     */
    private void initViews() {
        initActionViews();
        toolbar = findViewById(R.id.toolbar);
        setupToolbar();

        ScrollView parentScrollView = findViewById(R.id.device_scroll_view);
        if (CommonUtils.isScrollTitleSupported()) {
            new Handler().postDelayed(() -> setScrollListener(parentScrollView), 100);
        }
        headerLayout = findViewById(R.id.header_layout);
        headerText = headerLayout.findViewById(R.id.tips_text);

        setupTipsText();

        pageIndicator = findViewById(R.id.indicator_vp);
        if (CommonUtils.isCardStyleMode()) {
            pageIndicator.setVisibility(View.GONE);
        }
        nestedScrollLayout = findViewById(R.id.top_layout);
        nestedScrollLayout.setIsViewPager(true);
        nestedScrollLayout.setIsDisplacement(false);
        bannerPager = findViewById(R.id.vp_child);
        AccessibilityUtils.setAccessibilityImportant(pageIndicator, false);

        try {
            // Reads ViewPager2's internal RecyclerView through reflection to give it id 3; if the
            // field is missing or not accessible, only an error is logged and setup goes on.
            Field recyclerViewField = ViewPager2.class.getDeclaredField("y");
            recyclerViewField.setAccessible(true);

            RecyclerView recyclerView = (RecyclerView) recyclerViewField.get(bannerPager);
            recyclerView.setId(3);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Logger2.error(TAG, " ViewPager2 RecyclerView setId exception ");
        }
        // The snap helper is only attached when the pager's first child is a RecyclerView;
        // otherwise snapHelper stays null and the nested scroll layout gets none.
        View childView = bannerPager.getChildAt(0);
        if (childView instanceof RecyclerView) {
            snapHelper = new r_2();
            snapHelper.c((RecyclerView) childView);
            nestedScrollLayout.setVivoPagerSnapHelper(snapHelper);
        }

        bannerPager = findViewById(R.id.vp_child);
        bannerPager.j(new ViewPager2.i_2() {

            @Override
            public void a(int state) {
                super.a(state);
                // A user drag restarts the full 6 s wait, so the banner does not jump right after
                // a manual swipe.
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    uiHandler.removeMessages(MSG_REFRESH_BANNER);
                    uiHandler.sendEmptyMessageDelayed(MSG_REFRESH_BANNER, DELAY);
                }
            }

            @Override
            public void c(int position) {
                super.c(position);
            }
        });
        // Card style and regions without the second banner get one page; overseas or supported
        // devices get two. The indicator count is set from this same array.
        if (CommonUtils.isCardStyleMode()) {
            images = new Integer[]{R.drawable.banner1};
        } else {
            if (CommonUtils.isOverseas() || CommonUtils.isSecondBannerSupported()) {
                images = new Integer[]{R.drawable.banner1, R.drawable.banner3};
            } else {
                images = new Integer[]{R.drawable.banner1};
            }
        }
        pageIndicator.setCount(images.length);
        mAdapter = new IconListAdapter(Arrays.asList(images));
        bannerPager.setAdapter(mAdapter);
        bannerPager.setMotionEventSplittingEnabled(false);
        retryButton = findViewById(R.id.retry_search);
        if (CommonUtils.isRom13OrLater()) {
            retryButton.setTextColor(getColor(R.color.main_title_color_rom13));
            retryButton.setStrokeColor(getColor(R.color.main_title_color_rom13));
        } else {
            retryButton.setTextColor(getColor(com.vivo.castmodule.R.color.can_click_text_color_rom5));
            retryButton.setStrokeColor(getColor(com.vivo.castmodule.R.color.can_click_text_color_rom5));
        }
        emptyHintText = findViewById(R.id.device_hint_text);
        notFoundText = findViewById(R.id.device_not_found_text);
        searchProgress = findViewById(R.id.search_progress);

        deviceRecyclerView = findViewById(R.id.device_list_view);
        deviceRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with no data; list callbacks or the refresh below fill it.
        deviceAdapter = new DeviceListAdapter(this, null);
        deviceAdapter.setListener(this);
        deviceRecyclerView.setAdapter(deviceAdapter);
        deviceRecyclerView.setVerticalScrollBarEnabled(false);
        refreshIcon = findViewById(R.id.device_search_icon);
        refreshIcon.setOnClickListener(this);
        AccessibilityUtils.setLabeledButton(refreshIcon);
        refreshIcon.setVisibility(View.GONE);
        guideLayout = findViewById(R.id.guide_layout);
        guideLayout.setVisibility(View.GONE);
        guideButton = findViewById(R.id.guide_button);
        guideText = findViewById(R.id.guide_text);
        footerView = LayoutInflater.from(this).inflate(R.layout.common_list_footer, deviceRecyclerView, false);
        footerText = footerView.findViewById(R.id.title_connect_help);
        AccessibilityUtils.setLabeledButton(footerText);
        // Card style shows an inline clickable guide text instead of the guide button, and does
        // not attach the help footer as the list header; other modes show the button and use the
        // footer as the list header.
        if (CommonUtils.isCardStyleMode()) {
            guideButton.setVisibility(View.GONE);
            guideText.setVisibility(View.VISIBLE);
            int color = CommonUtils.getHighlightColor();
            SpannableTextUtils spannableTextUtils = new SpannableTextUtils();
            List<ChoiceItem> mChoiceItems = new ArrayList<>();
            mChoiceItems.add(new ChoiceItem(color, new ClickAction() {
                @Override
                public void onAction() {
                    ActivityLauncher.startActivityWithFlags(UpnpMainActivity.this, ConnectGuideHelpActivity.class, -1);
                }
            }, true, false));
            spannableTextUtils.setClickableText(this, R.string.qr_code_guide_tip, guideText, mChoiceItems);
        } else {

            guideButton.setVisibility(View.VISIBLE);
            guideButton.setOnClickListener(this);
            guideText.setVisibility(View.GONE);
            deviceAdapter.setHeaderView(footerView);
            footerView.setOnClickListener(this);
            AccessibilityUtils.setLabeledButton(footerView);
        }
        emptyAnimationView = findViewById(R.id.empty_animation_view);
        secondEmptyAnimationView = findViewById(R.id.second_empty_animation_view);
        // Night mode picks the dark animation asset for both empty-state animations; the second
        // starts hidden.
        if (CommonUtils.isNightModeUi(this)) {
            AnimationUtils2.playLottieAnimationSafe(this, emptyAnimationView, "image/empty_result_dark.json");
            AnimationUtils2.playLottieAnimationSafe(this, secondEmptyAnimationView, "image/empty_result_dark.json");
        } else {
            AnimationUtils2.playLottieAnimationSafe(this, emptyAnimationView, "image/empty_result.json");
            AnimationUtils2.playLottieAnimationSafe(this, secondEmptyAnimationView, "image/empty_result.json");
        }
        secondEmptyAnimationView.setVisibility(View.GONE);
        statusText = findViewById(R.id.device_status_text);
        statusText.setTypeface(TextPaintUtil.getDefaultTypeface(50));

        statusText.setVisibility(View.GONE);
        deviceListLayout = findViewById(R.id.device_list_layout);
        emptyLayout = findViewById(R.id.empty_state_container);
        scanAgainButton = findViewById(R.id.scan_again_button);
        scanAgainButton.setOnClickListener(this);
        scanHintText = findViewById(R.id.scan_hint_text);

        // The two modes differ only in whether footerText belongs to the device group, so in card
        // style the animator never shows or hides the footer.
        if (CommonUtils.isCardStyleMode()) {
            mSearchAnimiationManager.setProgressBar(searchProgress)
                    .setStatusImage(refreshIcon)
                    .addLoadingViews(emptyHintText)
                    .addDeviceViews(deviceRecyclerView)
                    .addNoneDeviceViews(guideLayout)
                    .addDisabledViews(retryButton, statusText, secondEmptyAnimationView);
        } else {
            mSearchAnimiationManager.setProgressBar(searchProgress)
                    .setStatusImage(refreshIcon)
                    .addLoadingViews(emptyHintText)
                    .addDeviceViews(deviceRecyclerView, footerText)
                    .addNoneDeviceViews(guideLayout)
                    .addDisabledViews(retryButton, statusText, secondEmptyAnimationView);
        }

        // Fills the list at once from the devices already known under this screen's flag, but only
        // with consent, feature 2 and the service on; otherwise the list stays empty until a
        // callback or onResume.
        if (CommonUtils.isPrivacyAgreed(this) && CommonUtils.isFeatureEnabled(2) && SharedPrefUtils.isMirrorServiceOn()) {
            DeviceListViewUtils.refreshDeviceListView(deviceRecyclerView, UpnpDeviceManager.getInstance().getDeviceListByFlag(getDeviceFlag()), uiHandler, notFoundText, deviceAdapter, refreshIcon, footerText, mSearchAnimiationManager);

        }
        // In card style the guide dialog appears until the gallery-guide flag is stored; each
        // button reports a choice and the positive one opens Os11UpnpMainActivity.
        if (CommonUtils.isCardStyleMode()) {
            if (!SharedPrefUtils.isGalleryGuideShown()) {
                DialogUtils.showPermissionDialog(this, new DialogCallback() {
                    @Override
                    public void onPositiveClick() {
                        ActivityLauncher.startActivityWithFlags(UpnpMainActivity.this, Os11UpnpMainActivity.class, -1);
                        EventTracker.trackSingleEvent("A108|10096", new DialogButtonNameReportBean("4", "1"));
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog) {
                        EventTracker.trackSingleEvent("A108|10096", new DialogButtonNameReportBean("4", "0"));
                    }
                });
            }
        }
        // Tracked on every initViews call, whether or not the dialog above was shown.
        EventTracker.trackSingleEvent("A108|10095", new DialogNameReportBean("4"));
    }

    /**
     * Pads only the bottom edge with a value read from the insets; the other three paddings are
     * always set to 0, and the insets are returned unchanged so other views still receive them.
     */
    private static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat windowInsets) {
        v.setPadding(
                0,
                0,
                0,
                windowInsets
                        .f(WindowInsetsCompat.Type.c())
                        .d);
        return windowInsets;
    }

    /**
     * On every scroll change the inherited title helper adjusts the toolbar and connect bar, then
     * the title divider is updated; a null scroll view leaves no listener attached.
     */
    private void setScrollListener(ScrollView parentScrollView) {
        if (parentScrollView != null) {
            parentScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    titleHelper.onScroll(parentScrollView, toolbar, connectBar, UpnpMainActivity.this);
                    updateTitleDivider(parentScrollView);
                }
            });
        }
    }

    /**
     * Scanning counts as supported when either the device check or the system check passes.
     */
    private boolean isScanSupported() {
        return CommonUtils.isScanAllowedDevice() || CommonUtils.isScanAllowedSystem();
    }

    @RestrictedUsage(
            supportRegions = 1
    )
    private void checkNetworkThenPermissions() {
        if (CommonUtils.isWifiApEnabled(this)) {
            CommonUtils.preWifiApVerify(UpnpApplication.getInstance(), new ActionCallback2() {
                @Override
                public void onCallback() {
                    if (!CommonUtils.enableWifi(UpnpMainActivity.this)) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                        ActivityLauncher.startActivityWithIntent(UpnpMainActivity.this, intent);
                    }
                }
            });
        } else {
            //Camera permission
            checkCameraPermission();
        }
    }

    /**
     * Safe to call before the popup exists; onStop and every popup item click call it.
     */
    private void dismissPopup() {
        if (mPopupWindow != null) {
            Logger2.debug(TAG, "mPopupWindow.dismiss();");
            mPopupWindow.dismiss();
        }
    }

    /**
     * Called from initViews and refreshThemeColors so highlight colors follow the theme. Overseas,
     * the keyword is colored where it first occurs: at index 10 with length 4 the span covers 10
     * to 14. If the keyword is not found, the text is not set here at all.
     */
    private void setupTipsText() {
        if (CommonUtils.isOverseas()) {
            String headerTxt = getString(R.string.bottom_header_tips, getString(R.string.tips_keywords));
            SpannableString spannableString = new SpannableString(headerTxt);
            int mStartOffScreen = getResources().getColor(R.color.gradient_color_h);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(mStartOffScreen);
            String mTitle = getString(R.string.tips_keywords);
            int index = spannableString.toString().indexOf(mTitle);
            int size = mTitle.length();
            if (index > -1) {
                spannableString.setSpan(colorSpan, index, index + size, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                headerText.setText(spannableString);
            }
        } else {
            if (CommonUtils.isCardStyleMode()) {
                SpannableTextUtils spannableTextUtils = new SpannableTextUtils();
                List<ChoiceItem> mChoiceItems = new ArrayList<>();
                mChoiceItems.add(new ChoiceItem(CommonUtils.getHighlightColor(), new ClickAction() {
                    @Override
                    public void onAction() {
                        Logger2.debug(TAG, "jump to tips");
                        TipsHelperSdk.getInstance().jumpToTips(UpnpMainActivity.this, 1, true, true);
                        TipsHelperSdk.getInstance().reportContainerClickData(UpnpMainActivity.this, 1, 0);
                        EventTracker.trackTraceEvent("A108|2|5|10", null);
                    }
                }, false, false));
                spannableTextUtils.setClickableText(this, R.string.tips_text6, headerText, mChoiceItems);
                AccessibilityUtils.addClickAction(headerText, getString(R.string.tips));
            } else {
                SpannableTextUtils spannableTextUtils = new SpannableTextUtils();
                List<ChoiceItem> mChoiceItems = new ArrayList<>();
                // Outside card style a non-clickable colored part comes before the clickable tips
                // link, so the list holds two choice items in that order.
                mChoiceItems.add(new ChoiceItem(R.color.gradient_color_h, null, false, true));
                mChoiceItems.add(new ChoiceItem(CommonUtils.getHighlightColor(), new ClickAction() {
                    @Override
                    public void onAction() {
                        Logger2.debug(TAG, "jump to tips");
                        TipsHelperSdk.getInstance().jumpToTips(UpnpMainActivity.this, 1, true, true);
                        TipsHelperSdk.getInstance().reportContainerClickData(UpnpMainActivity.this, 1, 0);
                        EventTracker.trackTraceEvent("A108|2|5|10", null);
                    }
                }, false, false));
                spannableTextUtils.setClickableText(this, R.string.tips_text4, headerText, mChoiceItems);
                AccessibilityUtils.addClickAction(headerText, getString(R.string.tips));
            }
        }
    }

    /**
     * From ROM 13 the pressed color is the normal color at 30 percent alpha built through
     * createColorStateList; older versions use a selector resource. In card style the banner
     * images are swapped too, and the shorter images array also changes where the banner loop
     * wraps.
     */
    @SuppressLint("ResourceType")
    private void refreshThemeColors() {
        ColorStateList colorStateList;
        if (CommonUtils.isRom13OrLater()) {
            int color = this.getColor(R.color.main_title_color_rom13);
            int pressedColor = CommonUtils.applyAlpha(0.3f, color);
            colorStateList = createColorStateList(color, pressedColor);
        } else {
            int color = getColor(com.vivo.castmodule.R.color.can_click_text_color_rom5);
            colorStateList = getColorStateList(R.color.main_cancel_selector_color_rom5);
        }
        firstActionText.setTextColor(colorStateList);
        secondActionText.setTextColor(colorStateList);
        setupTipsText();
        if (CommonUtils.isCardStyleMode()) {
            if (mAdapter != null) {
                if (CommonUtils.isRom13OrLater()) {
                    images = new Integer[]{R.drawable.banner12};
                } else {
                    images = new Integer[]{R.drawable.banner1};
                }
                mAdapter.setIcons(Arrays.asList(images));
            }
        }
    }

    /**
     * Sets status 2 and marks deviceFound so a device found after the timeout does not report a
     * first-device time for this search.
     */
    private void showDeviceNotFound() {
        mSearchAnimiationManager.startStatusChange(null, null, 2);
        LogBufferUtils.logWithTag(TAG, "showDeviceCurrNotfindView");
        EventTracker.trackSingleEvent("A108|10019", null);
        deviceFound = true;
        EventTracker.trackSingleEvent("A108|10067", new SearchResultReportBean(null, ReportConfig.source, "0", null));
    }


    @RestrictedUsage(
            supportRegions = 1
    )
    private void showDisclaimer() {
        FlavorDialogUtils.showPrivacyComplianceDialog(this, new PermissionCallback() {
            @Override
            public void onAllowed() {
                CommonUtils.markNewNetworkAccess(UpnpMainActivity.this);
                NetworkUtils2.registerNetworkListener(UpnpMainActivity.this);
                UpnpDeviceManager.getInstance().addDeviceListener(UpnpMainActivity.this);
                CastManager.getInstance().startSearch(true, 31, UpnpMainActivity.this);
                if (CommonUtils.isWifiOpen(UpnpMainActivity.this)) {
                    WifiDisplayController.getInstance().initWifiDisplays2();
                }
                if (!CommonUtils.isFeatureEnabled(2)) {
                    DeviceListViewUtils.setupDeviceList(UpnpMainActivity.this, getDeviceFlag(), uiHandler, emptyHintText, retryButton, deviceRecyclerView, notFoundText, deviceAdapter, refreshIcon, statusText, footerText, mSearchAnimiationManager);
                } else if (fromVhome) {
                    fromVhome = false;
                }
                UpnpApplication.getInstance().onPrivacyAgreed();
                PermissionUtils.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION,
                        1005,
                        UpnpMainActivity.this);
            }

            @Override
            public void onRefused() {
                Logger2.debug(TAG, "negativeClick finish");
                UpnpMainActivity.this.finish();
            }
        }, new ClickAction() {
            @Override
            public void onAction() {
                if (CommonUtils.isFreeFormSupported()) {
                    FlavorDialogUtils.dismissPrivacyComplianceDialog();
                }
                Intent intent = new Intent(UpnpMainActivity.this, DisClaimerActivity.class);
                intent.putExtra("disclaimer_source", 2);
                ActivityLauncher.startActivityWithIntent(UpnpMainActivity.this, intent);
            }
        });
    }

    /**
     * Stops with a toast in three cases: scanning unsupported and blocked; unsupported and
     * unavailable outside overseas builds; overseas and restricted. Otherwise the scan report
     * fields are set and the scanner starts, in a new cleared task on free-form windows.
     */
    private void openCaptureActivity() {
        if (!isScanSupported()) {
            if (CommonUtils.isScanBlocked(this)) {
                ToastUtils.showShortToast(this, getResources().getString(R.string.qr_scan_unsupported_tips2));
                return;
            }
            if (!CommonUtils.isOverseas()) {
                if (CommonUtils.isScanUnavailable(this)) {
                    ToastUtils.showShortToast(this, getResources().getString(R.string.qr_scan_unsupported_tips));
                    return;
                }
            }
        }
        if (CommonUtils.isOverseas()) {
            if (CommonUtils.isScanRestricted(this)) {
                ToastUtils.showShortToast(this, getResources().getString(R.string.qr_scan_unsupported_tips));
                return;
            }
        }

        ReportConfig.scanType = "1";
        ReportConfig.captureMode = "3";
        Intent intent = new Intent(this, CaptureActivity.class);
        if (CommonUtils.isFreeFormSupported()) {
            WindowUtils.prepareFreeFormIntent(intent, this);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        ActivityLauncher.startActivityWithIntent(this, intent);
        overridePendingTransition(AppConstants.ACTIVITY_OPEN_ENTER_ANIM, AppConstants.ACTIVITY_OPEN_EXIT_ANIM);
        EventTracker.trackSingleEvent("A108|10012", new ScanPageReportBean("0", ReportConfig.source));
    }

    /**
     * Hands the stored QR result to DeviceConnectActivity as a string extra.
     */
    private void openDeviceConnectWithQr() {
        Map<String, String> stringExtras = new HashMap();
        stringExtras.put("qr_scan_result", qrScanResult);
        ActivityLauncher.startActivityWithStringExtras(this, DeviceConnectActivity.class, stringExtras, -1);
    }

    /**
     * Opens the more screen and reports menu click "2" from every caller.
     */
    private void openMoreScreen() {
        ActivityLauncher.startActivityWithFlags(this, MoreActivity.class, -1);
        EventTracker.trackTraceEvent("A108|2|1|10", null);
        ReportManager2.reportMainMenuClick("2");
    }

    /**
     * Opens device search with source value 2 under device_search_source_key.
     */
    private void openDeviceSearch() {
        Map<String, Integer> intExtras = new HashMap();
        intExtras.put("device_search_source_key", 2);
        ActivityLauncher.startActivityWithIntExtras(this, UpnpDeviceSearchActivity.class, intExtras, -1);
    }


    /**
     * The timeout is armed only while no device has been seen; any pending one is removed first,
     * so repeated searches keep one timer. Example: a search at 0 ms with no devices posts the
     * timeout for 10000 ms.
     */
    private void startSearchAnimation() {
        Logger2.debug(TAG, "startSearchAnimation mLastListSize  : " + lastListSize);
        if (lastListSize == 0) {
            if (uiHandler != null) {
                uiHandler.removeMessages(MSG_DEVICE_SEARCH_TIMEOUT);
                uiHandler.sendEmptyMessageDelayed(MSG_DEVICE_SEARCH_TIMEOUT, EMPTY_VIEW_DELAY_ANIMATION);
            }
        }
        if (mSearchAnimiationManager != null) {
            mSearchAnimiationManager.startStatusChange(null, null, 1);
        }
    }

    /**
     * The view changes and timer run on the main thread first; stopping both scans and starting
     * the new search then runs on the application's executor, so these calls happen off the main
     * thread.
     */
    private void startSearchDevices() {
        Logger2.info(TAG, "startSearchDevices");
        searchProgress.setVisibility(View.VISIBLE);
        refreshIcon.setVisibility(View.GONE);

        startSearchAnimation();

        UpnpDeviceManager.getInstance().clearDevicesOutOfSelected();
        UpnpApplication.getInstance().getTaskExecutor().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                WifiDisplayController.getInstance().stopWifiDisplayScan2();
                cast.connect.CastManager.getInstance().stopScan();
                CastManager.getInstance().startSearch(true, getDeviceFlag(), UpnpMainActivity.this);
            }
        });
    }

    /**
     * true shows the device list with either the progress bar (status 1, searching) or the refresh
     * icon; false shows the empty layout and hides both. The popup is rebuilt last because its
     * items depend on serviceOpened.
     */
    private void updateLayoutVisibility(boolean isEnable) {
        if (isEnable) {
            emptyLayout.setVisibility(View.GONE);
            deviceListLayout.setVisibility(View.VISIBLE);

            if (mSearchAnimiationManager.getCurrentStatus() == 1) {
                refreshIcon.setVisibility(View.GONE);
                searchProgress.setVisibility(View.VISIBLE);
            } else {
                refreshIcon.setVisibility(View.VISIBLE);
                searchProgress.setVisibility(View.GONE);
            }
            if (UpnpDeviceManager.getInstance().getCurrentDevice() == null && CommonUtils.isOverseas()) {
                noDeviceText.setVisibility(View.VISIBLE);
            }
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            deviceListLayout.setVisibility(View.GONE);

            refreshIcon.setVisibility(View.GONE);
            searchProgress.setVisibility(View.GONE);
            if (CommonUtils.isOverseas()) {
                noDeviceText.setVisibility(View.GONE);
            }
        }
        setupMorePopup();
    }


    @Override
    public void onItemClick2(View view, int position) {
        Logger2.debug(TAG, "onItemClick position " + position);
        this.clickedView = view;
        if (CommonUtils.isCardStyleMode()) {
            DeviceListViewUtils.onItemClick(clickedView, deviceAdapter, this, 2, position, null, uiHandler);
        } else {
            if (!PermissionUtils.hasStoragePermission(this)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    CommonUtils.requestAllFilesAccess(this, 5);
                } else {
                    String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    PermissionUtils.requestPermissions(permissions, 1002,
                            this);
                }
            } else {
                DeviceListViewUtils.onItemClick(clickedView, deviceAdapter, this, 2, position, null, uiHandler);
            }
        }
    }
}
