/*
 * Shows the NFC touch-to-cast settings screen. It builds the toolbar, a help link, a
 * background-cast switch backed by a secure setting, a status card with one button that turns on
 * Bluetooth, NFC reader mode and Wi-Fi, and two Lottie demonstration animations. updateStatusView
 * is the shared refresh point, called from initViews, the NFC and Wi-Fi broadcast receivers, the
 * adapter callback held by the application and the hotspot dialog's negative button. It sets the
 * card's visibility, the button label and mStatusHint, which the button later shows as a toast.
 * Receivers and the callback are registered at the end of onCreate and released in onDestroy.
 */
package com.vivo.upnpserver.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.RenderMode;
import com.torviria.core.utils.G2CornerUtil;
import com.torviria.core.utils.VBlurUtils;
import com.torviria.widget.button.VButton;
import com.torviria.widget.components.switches.VLoadingMoveBoolButton;
import com.torviria.widget.components.switches.VMoveBoolButton;
import com.torviria.widget.listitem.VListContent;
import com.vivo.castmodule.common.VivoNightModeUtils;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.report.bean.SwitchStatusPageReportBean;
import com.vivo.upnpserver.utils.ActivityLauncher;
import com.vivo.upnpserver.utils.AccessibilityUtils;
import com.vivo.upnpserver.utils.AnimationUtils2;
import com.vivo.upnpserver.utils.AppConstants;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.DialogUtils;
import com.vivo.upnpserver.utils.ListContentStyles;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.LogBufferUtils;
import com.vivo.upnpserver.utils.PermissionUtils;
import com.vivo.upnpserver.utils.SignatureUtils;
import com.vivo.upnpserver.utils.TextPaintUtil;
import com.vivo.upnpserver.utils.UpnpMediaShareUtils;

import app.report.EventTracker;
import nfc.NfcReaderManager;
import cast.connect.CastManager;
import callback.AdapterStateCallback;
import callback.DialogCallback;
import span.ClickSpanAction;
import span.SpanLinkMovementMethod;

public class NfcTouchPushActivity extends ToolbarActivity {
    private static final String TAG = "NfcTouchPushActivity";
    private VListContent mListItem;
    private VLoadingMoveBoolButton mSwitch;
    private VButton mOpenNfcBtn;
    private ImageView mIconCast;
    private ImageView mIconAppCast;
    private View mWifiCard;
    private TextView mTvBtHelp;
    private View mTVPushHelp;
    private LottieAnimationView mAnimviewCast;
    private LottieAnimationView mAnimviewAppCast;
    /**
     * Set once the app-cast animation has been started, either by tapping its icon or
     * automatically after the cast animation first ends; it keeps the automatic start from running
     * more than once.
     */
    private boolean mIsAppCastStarted;
    /**
     * Toast text chosen by the last updateStatusView run; it stays null until then, and also when
     * Wi-Fi is off, Bluetooth on, the hotspot on and reader mode enabled.
     */
    private String mStatusHint;
    /**
     * Caller package from the "fromPkg" extra; it is used only in finish to pick the closing
     * transition.
     */
    private String mPkgName;

    /**
     * Refreshes the status card whenever the NFC adapter state changes; any other action is
     * ignored.
     */
    private BroadcastReceiver mNfcReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (NfcAdapter.ACTION_ADAPTER_STATE_CHANGED.equals(action)) {
                updateStatusView();
            }
        }
    };
    /**
     * Refreshes the status card when the Wi-Fi state changes, so the card and button label follow
     * toggles made outside this screen.
     */
    private BroadcastReceiver mWifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                Logger2.debug(TAG, "NetworkConnectChangedReceiver :");
                updateStatusView();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before the caller check so finish can log the package and choose its transition.
        mPkgName = getIntent().getStringExtra("fromPkg");
        // Callers running under an app uid must pass one of the signature checks
        if (CommonUtils.getLaunchedFromUidReflect(this) >= 10000) {
            // The caller passes if any one of the three digest checks matches; the launching
            // package is looked up again for each check.
            if (!SignatureUtils.checkSha1Signature(CommonUtils.getLaunchedFromPackage(this), this)
                    && !SignatureUtils.checkMd5Signature(CommonUtils.getLaunchedFromPackage(this), this)
                    && !SignatureUtils.checkSha256Signature(CommonUtils.getLaunchedFromPackage(this), this)) {
                Logger2.debug(TAG, "no allow launch activity");
                finish();
            }
        }

        LogBufferUtils.logWithTag(TAG, "onCreate");
        setContentView(R.layout.vui_activity_touch_push);
        // Must run before initViews, because updateStatusView inside it reads
        // NfcReaderManager.getInstance().
        NfcReaderManager.init(this);
        initViews();
        // Registered after the views exist, because these callbacks and receivers call
        // updateStatusView, which writes to mWifiCard and mOpenNfcBtn.
        registerAdapterCallback();
        registerNfcReceiver();
        registerWifiReceiver();
    }

    /**
     * Finds the views and wires their listeners; mWifiCard and mOpenNfcBtn must be assigned before
     * the first updateStatusView call further down.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        String title = getResources().getString(R.string.nfc_touch_push);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(3909);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.bringToFront();
        setupToolbarBackground(toolbar);
        ScrollView scrollView = findViewById(R.id.scrollview);
        bindToolbarHeight(toolbar, findViewById(R.id.scroll_root));
        // Each scroll lets titleHelper adjust the toolbar against the Wi-Fi card and redraws the
        // title divider for the new position.
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                titleHelper.onScroll(scrollView, toolbar, mWifiCard, NfcTouchPushActivity.this);
                updateTitleDivider(scrollView);
            }
        });
        // Adds bottom padding from the incoming insets only when CommonUtils reports gesture
        // navigation off; the insets are returned unchanged so children still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(this.findViewById(R.id.root_layout), (v, insets) -> {
            if (CommonUtils.isNavigationGestureOff(NfcTouchPushActivity.this)) {
                v.setPadding(0, 0, 0, insets.f(WindowInsetsCompat.Type.c()).d);
            }
            return insets;
        });
        toolbar.setOnTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scrollView != null) {
                    scrollView.smoothScrollTo(0, 0);
                }
            }
        });

        mTvBtHelp = findViewById(R.id.tv_bt_help);
        String hintStr = getString(R.string.to_select_device);
        SpannableString spannableString = new SpannableString(hintStr);
        // Turns the regex-matched part of the hint into a link that opens
        // SupportNfcDevicesActivity; the flags value -1 is passed through as given.
        CommonUtils.applyClickableSpanByRegex(spannableString, hintStr, mTvBtHelp, new ClickSpanAction() {
            @Override
            public void onClick() {
                ActivityLauncher.startActivityWithFlags(NfcTouchPushActivity.this, SupportNfcDevicesActivity.class, -1);
            }
        });
        // The movement method is set so taps on the span reach its click action rather than being
        // treated as plain text.
        mTvBtHelp.setMovementMethod(new SpanLinkMovementMethod());
        mTvBtHelp.setText(spannableString);
        mTvBtHelp.setTypeface(TextPaintUtil.getDefaultTypeface(70));
        mTVPushHelp = findViewById(R.id.touch_hint);
        // The touch hint is hidden when CastManager reports no background-screen support.
        if (!CastManager.getInstance().isBackgroundScreenSupported()) {
            mTVPushHelp.setVisibility(View.GONE);
        }
        mListItem = findViewById(R.id.back_cast_btn_item);
        ListContentStyles.applyCardStyle(mListItem, 1);
        mSwitch = (VLoadingMoveBoolButton) mListItem.getSwitchView();
        // A tap anywhere on the row is forwarded to the switch, so both routes share the change
        // listener below.
        mListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSwitch.performClick();
            }
        });
        // The inner button is kept out of focus and accessibility so the row alone is announced;
        // setSwitchAccessibility supplies its label and state.
        mSwitch.getMoveBoolButton().setFocusable(false);
        mSwitch.getMoveBoolButton().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // The setting holds "1" for on and "0" for off; any other value, including null when it
        // was never written, reads as off.
        String nfcCast = Settings.Secure.getString(getContentResolver(), "nfc_background_cast_on");
        mSwitch.setChecked("1".equals(nfcCast));
        AccessibilityUtils.setSwitchAccessibility(mListItem, getString(R.string.cast_background_screen), null, mSwitch.k());
        // Pushes the stored value into UpnpMediaShareUtils at startup, so both agree before the
        // user touches the switch.
        UpnpMediaShareUtils.setBackgroundCastSwitch(this, "1".equals(nfcCast));
        mSwitch.setOnBBKCheckedChangeListener(new VMoveBoolButton.n_2() {
            @Override
            public void a(boolean isChecked) {
                LogBufferUtils.logWithTag(TAG, "mAppBackgroundCastSwitch onPerformClickCheckedChanged: " + isChecked);
                // The perform-click path delegates to b, so the setting write, sync, event report
                // and accessibility update all happen in one place.
                b(mSwitch.getMoveBoolButton(), isChecked);
            }

            @Override
            public void b(VMoveBoolButton moveBoolButton, boolean isChecked) {
                LogBufferUtils.logWithTag(TAG, "mAppBackgroundCastSwitch onCheckedChanged: " + isChecked);
                if (isChecked) {
                    Settings.Secure.putString(getContentResolver(), "nfc_background_cast_on", "1");
                } else {
                    Settings.Secure.putString(getContentResolver(), "nfc_background_cast_on", "0");
                }
                UpnpMediaShareUtils.setBackgroundCastSwitch(NfcTouchPushActivity.this, isChecked);
                // Reports the new state as "1" or "0" with the screen title and class name.
                EventTracker.trackSingleEvent("A108|10094", new SwitchStatusPageReportBean(
                        "6", isChecked ? "1" : "0", getString(R.string.nfc_touch_push),
                        NfcTouchPushActivity.class.getSimpleName()));
                AccessibilityUtils.setSwitchAccessibility(mListItem, getString(R.string.cast_background_screen), null, isChecked);
            }
        });

        mWifiCard = findViewById(R.id.wifi_hint);
        mOpenNfcBtn = findViewById(R.id.status_hint_btn);

        // First fill of the status card, before its button listener is attached.
        updateStatusView();

        // Turns on each of Bluetooth, NFC and reader mode that is off, then handles Wi-Fi: with
        // the hotspot on, a dialog asks to turn it off; otherwise Wi-Fi is enabled directly if it
        // is off.
        mOpenNfcBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogBufferUtils.logWithTag(TAG, "mOpenNfcBtn onClick");
                if (!CommonUtils.isBluetoothEnabled()) {
                    CommonUtils.enableBluetooth(NfcTouchPushActivity.this);
                }
                if (!NfcReaderManager.getInstance().isNfcOn()) {
                    NfcReaderManager.getInstance().turnOnNfc();
                }
                if (!NfcReaderManager.getInstance().isReaderModeEnabled()) {
                    NfcReaderManager.getInstance().enableReaderMode();
                    LogBufferUtils.logWithTag(TAG, "enableNfcReaderMode");
                }
                // Hotspot state is read once, before any change, and decides both the dialog
                // branch and whether the card is hidden at the end.
                boolean wifiApEnabled = CommonUtils.isWifiApOpen(NfcTouchPushActivity.this);
                DialogCallback callback = new DialogCallback() {
                    @Override
                    public void onPositiveClick() {
                        Handler handler = new Handler();
                        // Waits 1000 ms, then tries enableWifi; on false it opens the system Wi-Fi
                        // settings in a new task and logs any launch failure, and on success it
                        // shows a toast and hides the card.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!CommonUtils.enableWifi(NfcTouchPushActivity.this)) {
                                    Intent intent = new Intent("android.settings.WIFI_SETTINGS");
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    try {
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        Logger2.error(TAG, "Failed to start activity: " + e.getMessage());
                                    }
                                } else {
                                    CommonUtils.showToastWithCooldown(NfcTouchPushActivity.this, R.string.wifi_enable_success);
                                    mWifiCard.setVisibility(View.GONE);
                                }

                            }
                        }, 1000);
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog) {
                        // Declining the dialog leaves the radios as they are, and the card is
                        // rebuilt from the current state.
                        updateStatusView();
                    }
                };
                if (wifiApEnabled) {
                    DialogUtils.showAlertDialog(NfcTouchPushActivity.this, getString(R.string.hotspot_need_turn_off), callback);
                } else if (CommonUtils.isWifiOpen(NfcTouchPushActivity.this) == false) {
                    CommonUtils.enableWifi(NfcTouchPushActivity.this);
                }
                // The hint comes from the last updateStatusView run, so it describes the state
                // before this click's changes; when it is null no toast appears.
                if (mStatusHint != null) {
                    CommonUtils.showTextToast(NfcTouchPushActivity.this, mStatusHint);
                }
                // With the hotspot on, the card stays visible until the dialog outcome hides it or
                // refreshes it.
                if (!wifiApEnabled) {
                    mWifiCard.setVisibility(View.GONE);
                }
            }
        });

        mAnimviewCast = findViewById(R.id.animview_cast);
        mAnimviewAppCast = findViewById(R.id.animview_app_cast);
        CommonUtils.setViewNightMode(mAnimviewCast, 0);
        CommonUtils.setViewNightMode(mAnimviewAppCast, 0);
        G2CornerUtil.setViewOutLineG2RoundRect(mAnimviewCast, CommonUtils.getFilletRadius(this));
        G2CornerUtil.setViewOutLineG2RoundRect(mAnimviewAppCast, CommonUtils.getFilletRadius(this));
        mAnimviewCast.setRenderMode(RenderMode.HARDWARE);
        mAnimviewAppCast.setRenderMode(RenderMode.HARDWARE);
        mIconCast = findViewById(R.id.cast);
        mIconAppCast = findViewById(R.id.app_cast);
        AccessibilityUtils.makeButtonAccessible(mIconCast);
        AccessibilityUtils.makeButtonAccessible(mIconAppCast);
        // The cast animation starts playing at once, while the app-cast animation is only loaded;
        // it starts later, from the cast listener or its icon.
        if (VivoNightModeUtils.isNightMode(this)) {
            AnimationUtils2.playLottieAnimationSafe(this, mAnimviewCast, "image/touch_cast_dark.json");
            AnimationUtils2.loadLottieAnimation(this, mAnimviewAppCast, "image/touch_app_cast_dark.json");
        } else {
            AnimationUtils2.playLottieAnimationSafe(this, mAnimviewCast, "image/touch_cast.json");
            AnimationUtils2.loadLottieAnimation(this, mAnimviewAppCast, "image/touch_app_cast.json");
        }

        // Four 150 ms alpha animators share one bezier curve; they are created once here and
        // reused by the listeners below.
        ObjectAnimator iconCastFadeIn = AnimationUtils2.createAlphaAnimator(mIconCast, 0f, 1f, 150, AnimationUtils2.createBezierInterpolator(0.33f, 0f, 0.67f, 1f));
        ObjectAnimator iconCastFadeOut = AnimationUtils2.createAlphaAnimator(mIconCast, 1f, 0f, 150, AnimationUtils2.createBezierInterpolator(0.33f, 0f, 0.67f, 1f));
        ObjectAnimator iconAppCastFadeIn = AnimationUtils2.createAlphaAnimator(mIconAppCast, 0f, 1f, 150, AnimationUtils2.createBezierInterpolator(0.33f, 0f, 0.67f, 1f));
        ObjectAnimator iconAppCastFadeOut = AnimationUtils2.createAlphaAnimator(mIconAppCast, 1f, 0f, 150, AnimationUtils2.createBezierInterpolator(0.33f, 0f, 0.67f, 1f));
        // When the cast animation reaches fraction 1, its icon reappears and fades in. On the
        // first such end, and only with background-screen support, the app-cast icon fades out and
        // hides, u() is called on that view and the flag is set, so this branch runs at most once.
        mAnimviewCast.g(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation.getAnimatedFraction() >= 1.0f) {
                    mIconCast.setVisibility(View.VISIBLE);
                    iconCastFadeIn.start();
                    if (!mIsAppCastStarted && CastManager.getInstance().isBackgroundScreenSupported()) {
                        iconAppCastFadeOut.start();
                        mAnimviewAppCast.u();
                        mIconAppCast.setVisibility(View.GONE);
                        mIsAppCastStarted = true;
                    }
                }
            }
        });
        // When the app-cast animation ends, its icon is shown again and faded in.
        mAnimviewAppCast.g(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation.getAnimatedFraction() >= 1.0f) {
                    mIconAppCast.setVisibility(View.VISIBLE);
                    iconAppCastFadeIn.start();
                }
            }
        });
        // A tap fades out and hides the icon, and calls v() on the animation view only when p()
        // returns false.
        mIconCast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iconCastFadeOut.start();
                if (!mAnimviewCast.p()) {
                    mAnimviewCast.v();
                }
                mIconCast.setVisibility(View.GONE);
            }
        });
        // Same as the cast icon, but it also sets mIsAppCastStarted, so the automatic start in the
        // cast listener is skipped afterwards.
        mIconAppCast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iconAppCastFadeOut.start();
                if (!mAnimviewAppCast.p()) {
                    mAnimviewAppCast.v();
                    mIsAppCastStarted = true;
                }
                mIconAppCast.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        Logger2.debug(TAG, "finish :" + mPkgName);
        // The closing transition is overridden only for this one caller package, and it has to be
        // set after super.finish() to take effect.
        if ("com.vivo.obvezo.obdeto".equals(mPkgName)) {
            overridePendingTransition(AppConstants.ACTIVITY_CLOSE_ENTER_ANIM, AppConstants.ACTIVITY_CLOSE_EXIT_ANIM);
        }
    }

    @Override
    public void onBlurAlphaChanged(float alpha) {
        super.onBlurAlphaChanged(alpha);
        // Keeps the Wi-Fi card's blur material in step with the toolbar blur alpha.
        VBlurUtils.setMaterialAlpha(mWifiCard, alpha);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses any permission dialog when the screen stops, so it is not left showing over
        // other screens.
        PermissionUtils.dismissPermissionDialog();
    }

    private void registerWifiReceiver() {
        IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // The flagged registration is used only on API 34 and later; earlier versions use the
        // plain two-argument call.
        if (Build.VERSION.SDK_INT >= 34) {
            registerReceiver(mWifiReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mWifiReceiver, filter);
        }
    }

    private void registerNfcReceiver() {
        IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED);
        if (Build.VERSION.SDK_INT >= 34) {
            registerReceiver(mNfcReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mNfcReceiver, filter);
        }
    }

    /**
     * Both adapter events just refresh the status card; the application keeps this callback until
     * onDestroy sets it to null.
     */
    private void registerAdapterCallback() {
        UpnpApplication.getInstance().setSessionHolder(new AdapterStateCallback() {
            @Override
            public void onAdapterEnabled() {
                updateStatusView();
            }

            @Override
            public void onAdapterDisabled() {
                updateStatusView();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each receiver was registered once in onCreate, so each is unregistered once here;
        // unregistering one that is not registered throws IllegalArgumentException.
        UpnpApplication.getInstance().setSessionHolder(null);
        unregisterReceiver(mNfcReceiver);
        unregisterReceiver(mWifiReceiver);
    }

    /**
     * Hides the card only when Wi-Fi, Bluetooth and reader mode are all on. Otherwise it shows the
     * card and picks the button label from the Wi-Fi and Bluetooth states and reader mode, and the
     * hint also from the hotspot or NFC state. For example, with Wi-Fi on, Bluetooth off and
     * reader mode on, the label is turn_on_bluetooth, and the hint is please_turn_on_bluetooth_nfc
     * if NFC is enabled, otherwise please_turn_on_bluetooth_and_nfc.
     */
    private void updateStatusView() {
        boolean nfcReaderEnabled = NfcReaderManager.getInstance().isReaderModeEnabled();
        if (CommonUtils.isWifiOpen(this) && CommonUtils.isBluetoothOn() && nfcReaderEnabled) {
            mWifiCard.setVisibility(View.GONE);
        } else {
            mWifiCard.setVisibility(View.VISIBLE);
            if (CommonUtils.isWifiOpen(this)) {
                // This branch is reached only when reader mode is off, because all three on is
                // handled above.
                if (CommonUtils.isBluetoothOn()) {
                    mOpenNfcBtn.setText(getResources().getString(R.string.open_nfc));
                    mStatusHint = getString(R.string.please_turn_on_bluetooth);
                } else {
                    mOpenNfcBtn.setText(getResources().getString(nfcReaderEnabled ? R.string.turn_on_bluetooth : R.string.turn_on_bluetooth_and_nfc));
                    mStatusHint = CommonUtils.isNfcEnabled(this) ? getString(R.string.please_turn_on_bluetooth_nfc) : getString(R.string.please_turn_on_bluetooth_and_nfc);
                }
            } else {
                if (CommonUtils.isBluetoothOn()) {
                    mOpenNfcBtn.setText(getResources().getString(nfcReaderEnabled ? R.string.turn_on_all_wlan : R.string.turn_on_wlan));
                    // With Wi-Fi off and Bluetooth on, the hotspot decides the hint. Hotspot on
                    // with reader mode enabled gives null, so no toast; hotspot on with reader
                    // mode off asks for Bluetooth; hotspot off picks between two Wi-Fi strings by
                    // reader mode.
                    mStatusHint = CommonUtils.isWifiApOpen(this) ? (nfcReaderEnabled ? null : getString(R.string.please_turn_on_bluetooth)) : getString(nfcReaderEnabled ? R.string.wifi_enable_success : R.string.please_turn_on_wifi);
                } else {
                    mOpenNfcBtn.setText(getResources().getString(nfcReaderEnabled ? R.string.turn_on_bluetooth_all : R.string.turn_on_bluetooth_wlan_and_nfc));
                    mStatusHint = CommonUtils.isWifiApOpen(this) ? (nfcReaderEnabled ? getString(R.string.please_turn_on_bluetooth_nfc) : getString(R.string.please_turn_on_bluetooth_and_nfc)) : getString(nfcReaderEnabled ? R.string.please_turn_on_bluetooth_wifi_nfc : R.string.please_turn_on_bluetooth_and_wlan);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For Bluetooth request 1003: if BLUETOOTH_CONNECT is still missing, the app dialog
        // appears only when no rationale should be shown, and otherwise it just logs. Once
        // granted, Bluetooth is enabled straight away.
        if (requestCode == 1003) {
            if (PermissionUtils.isBluetoothConnectMissing(this)) {
                Logger2.debug(TAG, "bluetooth permission refused");
                if (!PermissionUtils.shouldShowRationale(this, Manifest.permission.BLUETOOTH_CONNECT)) {
                    PermissionUtils.showPermissionDialog(1003, this, false);
                }
            } else {
                CommonUtils.enableBluetooth(this);
            }
        }
    }
}
