/*
 * Base class for a casting panel: it inflates a shared layout asynchronously, wires the primary
 * and secondary buttons, and hands the finished view back to the host through
 * ResultListener.onResult. Subclasses must implement initViews(), which runs inside the inflation
 * callback after the buttons are found and before the floating-ball row is looked up in the
 * container, and onPrimaryButtonClick(). Two switch rows, the floating ball and screen-cast
 * privacy, share one click-debounce timestamp. The panel registers with EventBus in its
 * constructor and unregisters in onDismiss().
 */
package app.ralvemex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.evrebex.maxhub.screensharesdk.ScreenShare;
import com.evrebex.maxhub.screensharesdk.ScreenShareStatus;
import com.torviria.widget.button.VButton;
import com.torviria.widget.components.switches.VLoadingMoveBoolButton;
import com.torviria.widget.components.switches.VMoveBoolButton;
import com.torviria.widget.listitem.VListContent;
import com.vivo.castmodule.R;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.events.EventBus;
import com.vivo.upnpserver.report.bean.ButtonNameReportBean;
import com.vivo.upnpserver.report.bean.SwitchStatusPageReportBean;
import com.vivo.upnpserver.service.LocalPushServiceManager;
import com.vivo.upnpserver.utils.AccessibilityUtils;
import com.vivo.upnpserver.utils.DialogUtils;
import com.vivo.upnpserver.utils.FontSizeUtils;
import com.vivo.upnpserver.utils.ListContentStyles;
import com.vivo.upnpserver.utils.LogBufferUtils;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.PushStatusMarkUtils;
import com.vivo.upnpserver.utils.SystemPropertyUtils;
import com.vivo.upnpserver.utils.UpnpMediaShareUtils;
import com.vivo.upnpserver.utils.UpnpUtils;

import app.gardalor.GardaLorHelper;
import app.zenleren.ZenlerenHelper;
import app.presentation.BackgroundCastUtil;
import app.report.EventTracker;
import callback.DialogCallback;
import callback.ScreenResult;
import inflater.AsyncViewInflater;
import listeners.ResultListener;
import report.ReportManager2;
import config.ReportConfig;

public abstract class UpnpBasePanel implements ScreenResult, View.OnClickListener {
    /**
     * Receives this panel through onResult once asynchronous inflation has finished; until then
     * the panel's views are null.
     */
    protected ResultListener panelHost;
    /**
     * Filled from UpnpUtils.getDisplayOrientation when the panel is built, before inflation
     * starts.
     */
    protected int deviceType;

    protected ViewGroup container;

    protected TextView titleView;


    protected String subtitle;

    protected View contentView;// 根布局文件
    protected VButton primaryButton;

    /**
     * 副操作按钮
     */
    protected VButton secondaryButton;


    protected Context context;

    protected VListContent floatballItem;
    protected VListContent privacyItem;

    /**
     * 浮窗开关
     */
    protected VLoadingMoveBoolButton floatballSwitch;
    /**
     * 投屏隐私开关
     */
    protected VLoadingMoveBoolButton privacySwitch;

    /**
     * Panel type passed in by the creator; it is only stored here.
     */
    protected int panelType;

    public UpnpBasePanel(Context context, int type, ResultListener callback) {
        EventBus.getDefault().register(this);
        this.context = context;
        this.panelType = type;
        deviceType = UpnpUtils.getDisplayOrientation(context);
        panelHost = callback;
        inflateView();
    }

    public UpnpBasePanel(Context context, int type, String sub, ResultListener callback) {
        EventBus.getDefault().register(this);
        this.context = context;
        this.panelType = type;
        this.subtitle = sub;
        deviceType = UpnpUtils.getDisplayOrientation(context);
        panelHost = callback;
        inflateView();
    }

    @Override
    public void onPositive() {

    }

    /**
     * 关闭浮窗
     */
    public void turnOffFloatball() {
        // The hidden flag is written first, and the switch is then set to match it.
        PushStatusMarkUtils.setFloatingBallHidden(true);
        floatballSwitch.setChecked(false);
        UpnpUtils.showToastWithCooldown(context, 2131755421);
    }

    /**
     * 打开浮窗
     */
    public void turnOnFloatball() {
        PushStatusMarkUtils.setFloatingBallHidden(false);
        floatballSwitch.setChecked(true);
    }

    /**
     * Debounce timestamp shared by both switch listeners, so a toggle on one switch also blocks a
     * toggle on the other for the next 150 ms.
     */
    private long lastClickTime;

    /**
     * Floating-ball switch handler: a() is the perform-click path and runs the b() logic only when
     * accessibility is on, while b() does the actual toggle.
     */
    private VMoveBoolButton.n_2 floatballCheckListener = new VMoveBoolButton.n_2() {
        @Override
        public void a(boolean isChecked) {
            if (AccessibilityUtils.isAccessibilityEnabled()) {
                b(floatballSwitch.getMoveBoolButton(), isChecked);
            }
        }

        @Override
        public void b(VMoveBoolButton switchButton, boolean isChecked) {
            LogBufferUtils.logWithTag("UpnpBasePanel", "mShowFloatballChange onCheckedChanged: " + isChecked);
            // Example: a toggle at t=1000 passes and stores 1000; a toggle at t=1100 is dropped
            // (100 < 150), and the stored time stays 1000, so a toggle at t=1160 passes.
            if (System.currentTimeMillis() - lastClickTime < 150L) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            if (isChecked) {
                turnOnFloatball();
                EventTracker.trackSingleEvent("A108|10011",
                        new ButtonNameReportBean("7"));
            } else {
                // Hiding the floating ball leans on a notification to stay visible, so both
                // app-level notifications and the channel must be allowed before the ball is
                // hidden.
                boolean isNotificationEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
                boolean isChannelEnabled = UpnpUtils.isChannelNotBlocked(context);
                if (isNotificationEnabled && isChannelEnabled) {
                    // The first match wins: Zenleren, then MaxHub, then GardaLor. GardaLor mirroring
                    // only logs and posts no notification here.
                    if (ZenlerenHelper.getInstance(context).isMirroring2()) {
                        LocalPushServiceManager.getInstance().showZenlerenConnectNotification(UpnpApplication.getInstance());
                    } else if (ScreenShare.getInstance().getStatus() == ScreenShareStatus.SCREEN_MIRRORING) {
                        LocalPushServiceManager.getInstance().showMaxHubConnectNotification(UpnpApplication.getInstance());
                    } else if (GardaLorHelper.getInstance().isMirroring()) {
                        Logger2.i("UpnpBasePanel", "GardaLorHelper isMirrorRunning");
                    } else {
                        LocalPushServiceManager.getInstance().showConnectNotification(UpnpApplication.getInstance());
                    }
                    // The ball is hidden only after the notification branch has run; on the
                    // blocked path the switch stays unchecked unless the dialog is cancelled.
                    turnOffFloatball();
                } else {
                    // 更新状态
                    PushStatusMarkUtils.changeFloatingBallStatus(false, PushStatusMarkUtils.getCurrentStatus());
                    // The four strings are the dialog's title, body and two button labels, passed
                    // in that order to showWindowDialog.
                    String title = context.getString(2131755672);
                    String subTitle = context.getString(2131755124);
                    String leftBtn = context.getString(2131755423);
                    String rightBtn = context.getString(2131755650);
                    // 引导开启通知的弹窗，取消时恢复开启
                    DialogUtils.showWindowDialog(context, title, subTitle, leftBtn, rightBtn,
                            new DialogCallback() {

                                @Override
                                public void onPositiveClick() {
                                    // App-wide notifications are checked first; the channel screen
                                    // opens only when the app is allowed but the channel is
                                    // blocked.
                                    if (!isNotificationEnabled) {// 应用通知未开启
                                        // 拉起应用通知设置
                                        Intent intent = new Intent();
                                        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
                                        intent.putExtra("android.provider.extra.CHANNEL_ID", context.getApplicationInfo().uid);
                                        context.startActivity(intent);
                                    } else if (!isChannelEnabled) { // 通知渠道被阻止
                                        Intent intent =
                                                new Intent("com.android.systemui.settings.NotificationSettingsActivity");
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.putExtra("pkg", context.getPackageName());
                                        intent.putExtra("uid", context.getApplicationInfo().uid);
                                        intent.putExtra("channel_id", "channel_2");
                                        intent.putExtra("fragment", "ChannelSettings");
                                        intent.putExtra("enter_channel", "true");
                                        context.startActivity(intent);
                                    }
                                }

                                @Override
                                public void onNegativeClick(DialogInterface dialog) {
                                    // Cancelling puts the switch back to on, so the UI does not
                                    // show the ball as off while it was never hidden.
                                    floatballSwitch.setChecked(true);
                                    dialog.dismiss();
                                }
                            }
                    );
                }
                // The "off" report is sent on both paths, whether or not the notification dialog
                // was shown.
                EventTracker.trackSingleEvent("A108|10011",
                        new ButtonNameReportBean("2"));
            }
            // Refreshes the row's accessibility state with the requested value, even when the
            // turn-off path fell through to the dialog.
            AccessibilityUtils.setSwitchAccessibility(floatballItem, context.getString(2131755906),
                    null, isChecked);
        }
    };
    /**
     * Privacy switch handler; it uses the same shared debounce and accessibility forwarding as the
     * floating-ball handler.
     */
    protected VMoveBoolButton.n_2 privacyCheckListener = new VMoveBoolButton.n_2() {
        @Override
        public void a(boolean isChecked) {
            LogBufferUtils.logWithTag("UpnpBasePanel", "mPrivacyCheckedChange onPerformClickCheckedChanged: " + isChecked);
            if (AccessibilityUtils.isAccessibilityEnabled()) {
                b(privacySwitch.getMoveBoolButton(), isChecked);
            }
        }

        @Override
        public void b(VMoveBoolButton v, boolean isChecked) {
            LogBufferUtils.logWithTag("UpnpBasePanel", "mPrivacyCheckedChange onCheckedChanged: " + isChecked);
            if (System.currentTimeMillis() - lastClickTime < 150L) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            if (isChecked) {
                UpnpUtils.showToast(context, 2131756016);
                // The privacy state is stored in two places, the secure setting ("1" or "0") and a
                // system property ("true" or "false"), which are always written together.
                Settings.Secure.putString(context.getContentResolver(), "com.vivo.wifidisplay.privacy.enable", "1");
                SystemPropertyUtils.set("sys.vivo.privacy_ring", "true");
                EventTracker.trackSingleEvent("A108|10011",
                        new ButtonNameReportBean("12"));
            } else {
                UpnpUtils.showToast(context, 2131756015);
                Settings.Secure.putString(context.getContentResolver(), "com.vivo.wifidisplay.privacy.enable", "0");
                SystemPropertyUtils.set("sys.vivo.privacy_ring", "false");
                EventTracker.trackSingleEvent("A108|10011",
                        new ButtonNameReportBean("13"));
            }
            String sub;
            // The accessibility description text for the row depends on whether the build is
            // overseas.
            if (UpnpUtils.isOverseas()) {
                sub = context.getString(2131755809);
            } else {
                sub = context.getString(2131755811);
            }
            AccessibilityUtils.setSwitchAccessibility(privacyItem, context.getString(2131755812),
                    sub, isChecked);
            // Background casting and media-share privacy follow the switch value directly, so
            // turning privacy on also marks background cast as running.
            BackgroundCastUtil.setCastRunning(isChecked);
            UpnpMediaShareUtils.setPrivacySwitch(context, isChecked);
            // Reports the new switch state ("1" on, "0" off) together with the concrete panel's
            // simple class name as the page.
            EventTracker.trackSingleEvent("A108|10094",
                    new SwitchStatusPageReportBean("2", isChecked ? "1" : "0",
                            context.getString(2131755813),
                            getClass().getSimpleName()));
        }
    };
    /**
     * 初始化
     */
    abstract void initViews();


    /**
     * 返回面板的显示 view
     *
     * @return
     */
    @Override
    public View getView() {
        // Returns null until the asynchronous inflation callback has run.
        return contentView;
    }


    /**
     * 初始化显示
     */
    protected void inflateView() {
        // Inflation is asynchronous, so every view field stays null until onInflateFinished runs,
        // and callers should wait for panelHost.onResult.
        new AsyncViewInflater(context).inflate(2131492961, null, new AsyncViewInflater.InflateCallback() {
                    @Override
                    public void onInflateFinished(View view, int i, ViewGroup viewGroup) {
                        contentView = view;
                        container = (ViewGroup) view.findViewById(R.id.container);
                        ImageView decoration = contentView.findViewById(R.id.upnp_panel_top_decoration);
                        // The night-mode handling is cleared on the decoration, and a light or
                        // dark image is then chosen explicitly from the current UI mode.
                        UpnpUtils.setViewNightMode(decoration, 0);
                        if (UpnpUtils.isNightModeUi(context)) {
                            decoration.setImageResource(2131231262);
                        } else {
                            decoration.setImageResource(2131231261);
                        }
                        titleView = contentView.findViewById(R.id.panel_title);
                        primaryButton = (VButton) contentView.findViewById(R.id.upnp_full_btn);
                        primaryButton.setOnClickListener(UpnpBasePanel.this);
                        secondaryButton = (VButton) contentView.findViewById(R.id.upnp_phalanx_btn);
                        // 系统色模式与其他模式使用不同的字体色
                        if (UpnpUtils.isSystemColorMode()) {
                            primaryButton.setTextColor(context.getColor(2131101051));
                            secondaryButton.setTextColor(context.getColor(2131101051));
                        } else {
                            primaryButton.setTextColor(context.getColor(R.color.can_click_text_color_rom5));
                            secondaryButton.setTextColor(context.getColor(R.color.can_click_text_color_rom5));
                        }
                        primaryButton.setFillColor(context.getColor(2131100987));
                        secondaryButton.setFillColor(context.getColor(2131100987));
                        // Only the primary button's text size is capped; the secondary button is
                        // left unchanged.
                        FontSizeUtils.limitFontSize(context, primaryButton.getButtonTextView(), 3);
                        // Runs before the floating-ball lookup below, so any views a subclass adds
                        // to the container here can contain that row.
                        initViews();
                        // The floating-ball row is optional; when absent, both the switch setup
                        // and the card styling for it are skipped.
                        floatballItem = container.findViewById(R.id.upnp_float_ball_item);
                        if (floatballItem != null) {
                            Drawable floatdrawable = UpnpUtils.loadAnimatedDrawable(context, 1060936, 2131231252);
                            floatballItem.setIcon(floatdrawable);
                            UpnpUtils.setViewNightMode(floatballItem, 0);
                            floatballSwitch = (VLoadingMoveBoolButton) floatballItem.getSwitchView();
                            floatballItem.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Tapping the row toggles the switch only under accessibility;
                                    // otherwise the switch itself takes the touch.
                                    if (AccessibilityUtils.isAccessibilityEnabled()) {
                                        floatballSwitch.performClick();
                                    }
                                }
                            });
                            // The initial switch state mirrors the stored hidden flag and is set
                            // before the listener is attached, so this setup does not run the
                            // toggle logic.
                            if (PushStatusMarkUtils.isFloatingBallHidden()) {
                                floatballSwitch.setChecked(false);
                            } else {
                                floatballSwitch.setChecked(true);
                            }
                            // 无障碍适配
                            floatballSwitch.getMoveBoolButton().setFocusable(false);
                            floatballSwitch.getMoveBoolButton().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                            floatballSwitch.setOnBBKCheckedChangeListener(floatballCheckListener);
                            AccessibilityUtils.setSwitchAccessibility(floatballItem, context.getString(2131755906),
                                    null, !PushStatusMarkUtils.isFloatingBallHidden());
                        }
                        // Card styling depends on whether a visible privacy row sits alongside:
                        // both rows get styles 2 and 4, a lone floating-ball row gets style 1, and
                        // neither row is styled otherwise.
                        if (privacyItem != null && floatballItem != null && privacyItem.getVisibility() == View.VISIBLE) {
                            ListContentStyles.applyCardStyle(privacyItem, 2);
                            ListContentStyles.applyCardStyle(floatballItem, 4);
                        } else if (floatballItem != null) {
                            ListContentStyles.applyCardStyle(floatballItem, 1);
                        }
                        // Called last, so the host gets the panel only after every view and
                        // listener is in place.
                        panelHost.onResult(UpnpBasePanel.this);
                    }
                }
        );
    }

    /**
     * 设置特定面板主操作按钮的响应事件
     */
    public abstract void onPrimaryButtonClick();

    /**
     * 主操作视图点击
     */
    public void onMainActionClick() {

    }

    /**
     * 第一个操作按钮点击
     */
    public void onFirstActionClick() {

    }

    /**
     * 第二个操作按钮点击
     */
    public void onSecondActionClick() {

    }

    /**
     * 第三个操作按钮点击
     */
    public void onThirdActionClick() {

    }

    /**
     * 设置面板的标题
     *
     * @param titleText 设置面板的标题
     */
    public void setTitleText(CharSequence titleText) {
        // Calls made before inflation completes are silently ignored.
        if (titleView != null) {
            titleView.setText(titleText);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the primary button is handled here; subclasses that override onClick call this
        // first and then dispatch their own ids.
        if (v.getId() == R.id.upnp_full_btn) {
            onPrimaryButtonClick();
            EventTracker.trackSingleEvent("A108|10011",
                    new ButtonNameReportBean("1"));
            // The duration is the absolute gap from the recorded connect start, so it stays
            // non-negative even if the start time lies after the current time.
            ReportManager2.reportDisconnectFrom(null,
                    "0", ReportConfig.connectMode,
                    Math.abs(System.currentTimeMillis() - ReportConfig.connectStartTime));
        }
    }

    @Override
    public void onDismiss() {
        // Pairs with the registration in the constructor; a panel that is never dismissed stays
        // registered.
        EventBus.getDefault().unregister(this);
    }
}
