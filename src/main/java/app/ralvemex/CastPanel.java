/*
 * Builds and drives the cast control panel shown while a session is connected to a remote device.
 * initViews inflates a layout through createPanelView, wires the background-cast card, the
 * screen-cast card and the cast-mark, volume and privacy controls, then hands some of its views to
 * the shared DocumentPushBiz singleton, which keeps updating them. onClick routes taps by view id
 * to pause or resume, entering or leaving background cast, starting a callout, and the volume
 * dialog. onDismiss detaches the views from the shared managers. Many decisions read global state,
 * mainly whether BackgroundCastUtil.getCastPackage() is non-null and DocumentPushBiz's
 * force-locked flag.
 */
package app.ralvemex;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torviria.core.utils.G2CornerUtil;
import com.torviria.widget.components.switches.VLoadingMoveBoolButton;
import com.torviria.widget.listitem.VListContent;
import com.vivo.castmodule.common.utils.ToastUtils;
import com.vivo.castmodule.R;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.report.bean.ButtonNameReportBean;
import com.vivo.upnpserver.utils.AccessibilityUtils;
import com.vivo.upnpserver.utils.AppConstants;
import com.vivo.upnpserver.utils.AppPkgListenerUtils;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.UpnpUtils;
import com.vivo.upnpserver.utils.DebugLogger;
import com.vivo.upnpserver.utils.DialogUtil;
import com.vivo.upnpserver.utils.ListContentStyles;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.PushStatusMarkUtils;
import com.vivo.upnpserver.utils.UpnpHoverModeManager;

import app.cast.CastPanelHelper;
import app.cast.DocumentPushBiz;
import app.device.RemoteDevice2;
import app.zenleren.ZenlerenHelper;
import app.presentation.BackgroundCastUtil;
import app.renderer.MaxHubDevice;
import app.report.EventTracker;
import app.upnp.UpnpDeviceManager;
import callout.CalloutManager;
import callout.DocumentManager;
import history.HistoryManager;
import icon.IconDrawableHelper;
import listeners.ResultListener;
import screen.OrientationUtil;
import report.ReportManager2;

public class CastPanel extends UpnpBasePanel {

    /**
     * Shared DocumentPushBiz instance, assigned in initViews after createPanelView. Before that it
     * is null, so code that runs earlier in initViews calls DocumentPushBiz.getInstance directly.
     */
    protected DocumentPushBiz castManager;
    /**
     * Handed to castManager.setViews as its first view and set to null again in onDismiss.
     */
    protected TextView titleView3;
    /**
     * Root of the inflated layout, set by createPanelView. Every findViewById here and in subclass
     * initViews goes through it, so it must be set before any lookup.
     */
    protected View panelView;
    /**
     * Card whose tap enters background cast. Its title view is given to castManager so the shared
     * manager can change the text.
     */
    protected VListContent backgroundContent;
    /**
     * Card shown only when a background cast package exists. Tapping it calls
     * cancelBackgroundCast.
     */
    protected VListContent screenCastContent;
    protected TextView castMarkButton;
    protected TextView changeVolumeButton;
    protected View changeVolumeDivider;
    protected View headerView;
    /**
     * Hidden only by updateContentVisibility, and only when neither card is visible.
     */
    private View placeholderView;

    /**
     * Closes any volume dialog that is still open. This panel's volume button opens a new one when
     * needed.
     */
    public CastPanel(Context context, int type, String path, ResultListener listener) {
        super(context, type, path, listener);
        DialogUtil.dismissVolumeDialog();
    }

    // While mirroring the last presentation display is used, otherwise the first one.
    private Display getPresentationDisplay(Context context) {
        // The display service comes from the application instance. The passed context is only used
        // to reach ZenlerenHelper.
        DisplayManager dm = (DisplayManager) UpnpApplication.getInstance().getSystemService(Context.DISPLAY_SERVICE);
        Display[] displays = dm.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        // Returns null when there is no presentation-category display. With two displays,
        // mirroring picks index 1 and otherwise index 0. With one display, both branches return
        // the same display.
        return (displays == null || displays.length <= 0) ? null :
                ZenlerenHelper.getInstance(context).isMirroring2() ? displays[displays.length - 1] : displays[0];
    }

    /**
     * The card is visible only if all of these hold: background cast is supported; recent tasks
     * are supported or no cast package is set; the current package is not the launcher; and the
     * session is not force-locked. For example, a supported device running the launcher hides the
     * card. Every path that fails a test ends at GONE.
     */
    private void updateBackgroundCastVisibility() {
        Logger2.log("UpnpCastPanel", "isBackgroundCastViewShow");
        // Starts visible, and each failed test turns it off. Only the final assignment at the end
        // touches the view.
        boolean backgroundCastVisible = true;
        if (castManager.isSupportCastBackground()) {
            // With a cast package already set and no recent-task support, the card is hidden
            // without checking the current package.
            if (CommonUtils.isRecentTaskSupported(context) || BackgroundCastUtil.getCastPackage() == null) {
                Logger2.log("UpnpCastPanel", "mBackgroundLayout currentApp : "
                        + AppPkgListenerUtils.getInstance(context).getCurrentPackage() + " backgroundapp : "
                        + DocumentPushBiz.getInstance(context).getMiracastPackage() + " " + "CurAppPackage "
                        + castManager.getCurrentPackageName());
                // Both the launcher in front and a paused (force-locked) session hide the card,
                // even when background cast is otherwise allowed.
                if (AppConstants.LAUNCHER_PACKAGE.equals(castManager.getCurrentPackageName())
                        || castManager.isForceLocked()) {
                    Logger2.log("UpnpCastPanel", "current app launcher2 ,need gone ");
                    backgroundCastVisible = false;
                }
            } else {
                backgroundCastVisible = false;
            }
        } else {
            backgroundCastVisible = false;
        }
        // Sets only this card. updateContentVisibility must run afterwards for the card style to
        // match.
        backgroundContent.setVisibility(backgroundCastVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Chooses card styles from the final visibility of both cards, so it must run after both are
     * set; both cards are read without a null check. When both are visible, the screen-cast card
     * gets style 2 and the background card gets style 4. When only one is visible, that card gets
     * style 1. The placeholder is hidden only when neither card is visible.
     */
    private void updateContentVisibility() {
        if (backgroundContent.getVisibility() == View.VISIBLE
                && screenCastContent.getVisibility() == View.VISIBLE) {
            ListContentStyles.applyCardStyle(screenCastContent, 2);
            ListContentStyles.applyCardStyle(backgroundContent, 4);
        } else if (backgroundContent.getVisibility() == View.VISIBLE) {
            ListContentStyles.applyCardStyle(backgroundContent, 1);
        } else if (screenCastContent.getVisibility() == View.VISIBLE) {
            ListContentStyles.applyCardStyle(screenCastContent, 1);
        } else if (placeholderView != null){
            placeholderView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigChanged() {
        Logger2.i("UpnpCastPanel", " UpnpCastPanel configChanged");
        CastPanelHelper.getInstance(context).refreshPanel();
    }

    @Override
    void initViews() {
        Logger2.log("UpnpCastPanel", "addView");
        // Captured once for the whole build. It may be replaced below by the miracast package for
        // the screen-cast title.
        String backgroundPackage = BackgroundCastUtil.getCastPackage();
        createPanelView();
        // Configured only when no background package exists. A paused session shows the start-cast
        // label and a running session shows the stop-cast label; the pause toggle in onClick keeps
        // this label in sync.
        if (secondaryButton != null && backgroundPackage == null) {
            secondaryButton.setText(DocumentPushBiz.getInstance(context)
                    .isForceLocked() ?
                    (context.getResources().getString(R.string.vivo_upnp_server_light_start_cast)) :
                    (context.getResources().getString(R.string.vivo_upnp_server_light_stop_cast)));
            secondaryButton.setVisibility(View.VISIBLE);
            secondaryButton.setOnClickListener(this);
        }
        castManager = DocumentPushBiz.getInstance(context);
        headerView = panelView.findViewById(R.id.header);

        backgroundContent = panelView.findViewById(R.id.vlist_content_background);
        if (backgroundContent != null) {
            // Every control gets its icon the same way: UpnpUtils.loadAnimatedDrawable with a
            // numeric id and a default drawable resource as the fallback.
            Drawable backgroundCastIcon = UpnpUtils.loadAnimatedDrawable(context,
                    1061510, R.drawable.vivo_upnp_server_pop_icon_backgroud_push_default);
            backgroundContent.setIcon(backgroundCastIcon);
            CommonUtils.setViewNightMode(backgroundContent, 0);
            backgroundContent.setOnClickListener(this);
            // Needs castManager, which was assigned just above.
            updateBackgroundCastVisibility();
        }

        placeholderView = panelView.findViewById(R.id.placeholder_content);

        screenCastContent = panelView.findViewById(R.id.vlist_content);
        if (screenCastContent != null) {
            Drawable screenCastPushIcon = UpnpUtils.loadAnimatedDrawable(context,
                    1061395, R.drawable.vivo_upnp_server_pop_icon_pushscreen_default);
            // The screen-cast icon is recoloured for night mode: white at 90% in dark UI, and the
            // default colour at full strength otherwise.
            if (CommonUtils.isNightModeUi(context)) {
                IconDrawableHelper.getInstance().applyColorStyle(screenCastPushIcon, "multicolor/white#90%");
            } else {
                IconDrawableHelper.getInstance().applyColorStyle(screenCastPushIcon, "multicolor/default#100%");
            }
            screenCastContent.setIcon(screenCastPushIcon);
            CommonUtils.setViewNightMode(screenCastContent, 0);
            // Only a running background package makes the card visible and clickable. Otherwise
            // the card stays GONE.
            if (backgroundPackage != null) {
                String miraPackage = DocumentPushBiz.getInstance(UpnpApplication.getInstance()).getMiracastPackage();
                // If the miracast package is non-empty and differs from the cast package, the
                // title uses the miracast package instead. For example, cast package A with
                // miracast package B labels the card with B.
                if (!TextUtils.isEmpty(miraPackage) && !TextUtils.equals(backgroundPackage, miraPackage)) {
                    backgroundPackage = DocumentPushBiz.getInstance(UpnpApplication.getInstance()).getMiracastPackage();
                }
                screenCastContent.setVisibility(View.VISIBLE);
                screenCastContent.setOnClickListener(this);
                String fileName = DocumentPushBiz.getInstance(UpnpApplication.getInstance()).getDocumentNameNoExt();
                // For the one document app package compared here, the title shows the document
                // name without extension when a name is known. Every other case falls back to the
                // app label.
                if ("com.yozo.vivo.office".equals(backgroundPackage) && null != fileName) {
                    screenCastContent.setTitle(context.getString(R.string.vivo_upnp_server_screen_cast, fileName));
                } else {
                    screenCastContent.setTitle(context.getString(R.string.vivo_upnp_server_screen_cast, CommonUtils.getAppLabel(context, backgroundPackage)));
                }
            } else {
                screenCastContent.setVisibility(View.GONE);
            }
        }
        // Runs only after both cards have their final visibility.
        updateContentVisibility();

        castMarkButton = panelView.findViewById(R.id.cast_mark);
        if (castMarkButton != null) {
            Drawable castMarkIcon = UpnpUtils.loadAnimatedDrawable(context,
                    1073216, R.drawable.vivo_upnp_server_pop_icon_slice_push_default);
            castMarkButton.setCompoundDrawablesWithIntrinsicBounds(null, castMarkIcon, null, null);
            // By De Morgan's law, the cast-mark button is hidden only when that document app is in
            // the foreground and the application reports isNoteWaiting. Either condition alone
            // keeps it visible.
            if (!CommonUtils.isProcessForeground(context, "com.yozo.vivo.office") || !UpnpApplication.getInstance().isNoteWaiting()) {
                castMarkButton.setVisibility(View.VISIBLE);
            } else {
                castMarkButton.setVisibility(View.GONE);
            }
            CommonUtils.setViewNightMode(castMarkButton, 0);
            G2CornerUtil.setViewOutLineG2RoundRect(castMarkButton, CommonUtils.getFilletRadius(context));
            castMarkButton.setOnClickListener(this);
        }

        changeVolumeButton = panelView.findViewById(R.id.change_volume_tv);
        changeVolumeDivider = panelView.findViewById(R.id.change_volume_divider);
        if (changeVolumeButton != null) {
            Drawable changeVolumeIcon = UpnpUtils.loadAnimatedDrawable(context,
                    1075555, R.drawable.vivo_upnp_server_pop_icon_remote_on_default);
            changeVolumeButton.setCompoundDrawablesWithIntrinsicBounds(null, changeVolumeIcon, null, null);
            CommonUtils.setViewNightMode(changeVolumeButton, 0);
            G2CornerUtil.setViewOutLineG2RoundRect(changeVolumeButton, CommonUtils.getFilletRadius(context));
            changeVolumeButton.setOnClickListener(this);
            // The volume button and its divider follow the same isRemoteOnSupported check, so they
            // appear or disappear together.
            changeVolumeButton.setVisibility(CommonUtils.isRemoteOnSupported() ? View.VISIBLE : View.GONE);
            if (changeVolumeDivider != null) {
                changeVolumeDivider.setVisibility(CommonUtils.isRemoteOnSupported() ? View.VISIBLE : View.GONE);
            }
        }

        // Unlike the other controls, privacyItem and privacySwitch are used without a null check.
        // Every layout that createPanelView can inflate must therefore contain vlist_privacy.
        privacyItem = panelView.findViewById(R.id.vlist_privacy);
        Drawable castMarkIcon = UpnpUtils.loadAnimatedDrawable(context,
                1061645, R.drawable.vivo_upnp_server_privacy_default);
        privacyItem.setIcon(castMarkIcon);
        CommonUtils.setViewNightMode(privacyItem, 0);
        privacySwitch = (VLoadingMoveBoolButton) privacyItem.getSwitchView();
        // A row tap is forwarded to the switch only when accessibility is enabled. The switch's
        // inner button is made non-focusable and hidden from accessibility further down.
        privacyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AccessibilityUtils.isAccessibilityEnabled()) {
                    privacySwitch.performClick();
                }
            }
        });
        if (CommonUtils.isOverseas()) {
            privacyItem.setSubtitle(context.getString(R.string.vivo_upnp_server_private_summay_oversea));
        }
        // When cast display is unsupported, the row is hidden and the switch gets no state or
        // listener.
        if (!CommonUtils.isCastDisplaySupported()) {
            privacyItem.setVisibility(View.GONE);
        } else {
            String privacyEnable = Settings.Secure.getString(context.getContentResolver(),
                    "com.vivo.wifidisplay.privacy.enable");
            // Only the exact secure-setting string "1" checks the switch. A null or any other
            // value leaves it unchecked.
            privacySwitch.setChecked("1".equals(privacyEnable));
            // Taking the inner button out of focus and accessibility lets setSwitchAccessibility
            // present the whole row as one switch. The description varies with the overseas
            // subtitle.
            privacySwitch.getMoveBoolButton().setFocusable(false);
            privacySwitch.getMoveBoolButton().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            privacySwitch.setOnBBKCheckedChangeListener(privacyCheckListener);
            if (CommonUtils.isOverseas()) {
                AccessibilityUtils.setSwitchAccessibility(privacyItem, context.getString(R.string.vivo_upnp_server_private),
                        context.getString(R.string.vivo_upnp_server_private_summay_oversea), privacySwitch.k());
            } else {
                AccessibilityUtils.setSwitchAccessibility(privacyItem, context.getString(R.string.vivo_upnp_server_private),
                        context.getString(R.string.vivo_upnp_server_private_summay), privacySwitch.k());
            }
        }

        final String currentDeviceName = UpnpDeviceManager.getInstance().getCurrentDeviceName();
        // The title names the current device. It is set once here and not refreshed when the
        // device changes.
        setTitleText(context.getString(R.string.vivo_upnp_server_desc2, currentDeviceName));

        final LinearLayout linearLayout1 = panelView.findViewById(R.id.panel_view_linear1);
        if (linearLayout1 != null) {
            linearLayout1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first. Otherwise the height changes it makes
                    // would trigger another layout pass and run it again.
                    linearLayout1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Give every child the measured height of the row.
                    int linearLayoutHeight = linearLayout1.getMeasuredHeight();
                    for (int i = 0; i < linearLayout1.getChildCount(); i++) {
                        View child = linearLayout1.getChildAt(i);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();
                        layoutParams.height = linearLayoutHeight;
                        child.setLayoutParams(layoutParams);
                    }
                }
            });
        }
        // The panel is attached only after all controls are wired.
        container.addView(panelView);

        // These calls must follow the view lookups. Both calls rely on views found above, and
        // backgroundContent is dereferenced here without a null check.
        castManager.setViews(titleView3, null, backgroundContent.getTitleView());
        DocumentPushBiz.getInstance(context).updateBackgroundView();
    }

    @Override
    public void onPrimaryButtonClick() {
        Logger2.i("UpnpCastPanel", "UpnpCastPanel disConnect");
        DebugLogger.logWithTag("UpnpCastPanel", "disConnect()");
        RemoteDevice2 device = UpnpDeviceManager.getInstance().getCurrentDevice();
        if (device != null) {
            if (device instanceof MaxHubDevice) {
                ((MaxHubDevice) device).stopMirror();
            } else {
                device.disconnect();
            }
        }
    }

    /**
     * Stops the background cast with notify set to true. It then shows the tip only when the
     * presentation display is in landscape.
     */
    public void cancelBackgroundCast() {
        DebugLogger.logWithTag("UpnpCastPanel", "cancelBackgroundCast");
        castManager.stopBackgroundCastAndNotify(true);
        Display display = getPresentationDisplay(context);
        // Uses a context for the presentation display, so the orientation check reflects that
        // screen rather than the panel's. enterBackgroundCast checks the panel context instead.
        Context sapientcontext = context.createDisplayContext(display);
        Logger2.i("UpnpCastPanel", " cancelBackgroundCast chipType "
                + ReportManager2.getChipType() + " isPortrait " + OrientationUtil.isPortrait(sapientcontext));
        if (!OrientationUtil.isPortrait(sapientcontext)) {
            DocumentPushBiz.getInstance(context).showTipsByOpenGL(2131492930);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles its ids first, and then this switch handles the panel's own ids.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.vlist_content_background:
                // The checks run in order, and the first match wins. A paused session,
                // multi-window landscape, or hover mode on a foldable each show a toast and do not
                // enter. The report below still runs in these cases.
                if (castManager.isForceLocked()) {
                    CommonUtils.showToast(context, R.string.vivo_upnp_server_can_take_effect_when_continue);
                } else if (CommonUtils.isInMultiLandscape(context)) {
                    CommonUtils.showToast(context, R.string.vivo_upnp_server_can_not_use_upper_screen);
                } else if (CommonUtils.isFoldableDevice()
                        && UpnpHoverModeManager.getInstance().isVisible()) {
                    CommonUtils.showToast(context, R.string.vivo_upnp_server_can_use_on_hover);
                } else if (BackgroundCastUtil.getCastPackage() != null
                        || CommonUtils.getVolumeChannel(context) != AppConstants.STATE_ACTIVE) {
                    if (CalloutManager.getInstance(UpnpApplication.getInstance()).isActive()) {
                        CalloutManager.getInstance(UpnpApplication.getInstance()).cancel();
                        DocumentManager.getInstance(UpnpApplication.getInstance()).cancel();
                        CommonUtils.showToast(context, R.string.vivo_upnp_server_cancel_history);
                    }
                    enterBackgroundCast();
                } else {
                    // This branch means the channel is ACTIVE and no package is set. The channel
                    // is reset to NONE before entering background cast.
                    Logger2.i("UpnpCastPanel", " VOLUME_CHANNEL_PHONE support background cast");
                    CommonUtils.saveVolumeChannel(context, AppConstants.STATE_NONE);
                    enterBackgroundCast();
                }
                if (castManager != null) {
                    ReportManager2.buttonClickSource = castManager.getCurrentPackageName();
                }
                // false marks a background-card tap and true marks a screen-cast card tap. Both
                // report regardless of the outcome.
                ReportManager2.reportButtonClick(false);
                break;

            case R.id.vlist_content:
                cancelBackgroundCast();
                ReportManager2.reportButtonClick(true);
                break;

            case R.id.upnp_phalanx_btn: {
                String chipType = ReportManager2.getChipType();
                // Toggles the force-locked (paused) flag. On pause, the current volume channel is
                // stored as the display type, and a NONE channel is raised to ACTIVE. On resume,
                // the channel returns to NONE only if the stored type was NONE. For example,
                // pausing with NONE stores NONE and sets ACTIVE, and resuming then restores NONE.
                boolean isPauseCastStatus = DocumentPushBiz.getInstance(context).isForceLocked();
                Logger2.i("UpnpCastPanel", " pause_id chipType "
                        + chipType + " isPauseCastStatus " + isPauseCastStatus);
                if (isPauseCastStatus) {
                    DocumentPushBiz.getInstance(context).removeTipsByPresentation();
                    if (DocumentPushBiz.getInstance(context).getDisplayType() == AppConstants.STATE_NONE) {
                        CommonUtils.saveVolumeChannel(context, AppConstants.STATE_NONE);
                    }
                    // This branch uses secondaryButton without a null check, unlike initViews.
                    secondaryButton.setText(context.getResources().getString(R.string.vivo_upnp_server_light_stop_cast));
                    DocumentPushBiz.getInstance(context).setForceLocked(false);
                } else {
                    DocumentPushBiz.getInstance(context).showTipsByPresentation(context, 2131493185);
                    int volumeChannel = CommonUtils.getVolumeChannel(context);
                    DocumentPushBiz.getInstance(context).setDisplayType(volumeChannel);
                    if (volumeChannel == AppConstants.STATE_NONE) {
                        CommonUtils.saveVolumeChannel(context, AppConstants.STATE_ACTIVE);
                    }
                    secondaryButton.setText(context.getResources().getString(R.string.vivo_upnp_server_light_start_cast));
                    DocumentPushBiz.getInstance(context).setForceLocked(true);
                }
            }
            break;

            case R.id.cast_mark: {
                DebugLogger.logWithTag("UpnpCastPanel", "cast mark onClick");
                // Any one of three conditions refuses the tap and returns early: remote-control
                // presentation, a background cast package, or an active callout. The last two use
                // a cooldown toast.
                if (CommonUtils.isRemoteControlPresentation()) {
                    ToastUtils.showShortToast(context, R.string.vivo_upnp_servserver_control_exit_toast);
                    return;
                }
                CalloutManager calloutManager = CalloutManager.getInstance(context);
                if(BackgroundCastUtil.getCastPackage() != null){
                    CommonUtils.showToastWithCooldown(context, R.string.vivo_upnp_server_background_cast_working);
                    return;
                }
                if (calloutManager.isActive()) {
                    CommonUtils.showToastWithCooldown(context, R.string.vivo_upnp_server_cast_working);
                    return;
                } else {
                    // The history panel is dismissed before CalloutManager and then
                    // DocumentManager start.
                    HistoryManager.getInstance(context).dismiss();
                    CalloutManager.getInstance(context).start();
                    DocumentManager.getInstance(context).start();
                }
            }
            break;

            case R.id.change_volume_tv: {
                // Changing the volume is refused while a background cast package is set. Otherwise
                // the history panel is dismissed before the dialog opens.
                if(BackgroundCastUtil.getCastPackage() != null){
                    CommonUtils.showToastWithCooldown(context, R.string.cannot_change_volume_tips);
                    return;
                }
                HistoryManager.getInstance(UpnpApplication.getInstance()).dismiss();
                DebugLogger.logWithTag("UpnpCastPanel", "changeVolumeChannel");
                DialogUtil.showVolumeDialog(context);
                EventTracker.trackSingleEvent("A108|10011",
                        new ButtonNameReportBean("9"));
            }
            break;

            default:
                Logger2.i("UpnpCastPanel", " no match view id ");
                break;
        }
    }

    @Override
    public void onDismiss() {
        Logger2.i("UpnpCastPanel", " UpnpCastPanel onDismiss");
        RemoteDevice2 device = UpnpDeviceManager.getInstance().getCurrentDevice();
        if (device == null) {
            return;
        }
        if (!DocumentManager.getInstance(context).isActive()) {
            PushStatusMarkUtils.changeFloatingBallStatus(false, 3);
        }
        castManager.clearViews();
        HistoryManager.getInstance(context).setCurrentPanel(null);
        panelView = null;
        titleView3 = null;
        titleView = null;
        primaryButton = null;
        container.removeAllViews();
        container = null;
    }

    /**
     * Unlike cancelBackgroundCast, the landscape check here uses the panel's own context.
     */
    public void enterBackgroundCast() {
        DebugLogger.logWithTag("UpnpCastPanel", "enterBackgroundCast");
        castManager.enterBackgroundCast();
        Logger2.i("UpnpCastPanel", " castBackground chipType "
                + ReportManager2.getChipType() + " isPortrait " + OrientationUtil.isPortrait(context));
        if (!OrientationUtil.isPortrait(context)) {
            DocumentPushBiz.getInstance(context).showTipsByOpenGL(2131492930);
        }
    }

    /**
     * Tablets always use the standard layout. Phones use the full variant when isSpecialMode
     * reports it for deviceType. Subclasses override this method to inflate other layouts.
     */
    protected void createPanelView() {
        if (CommonUtils.isTabletDevice()) {
            panelView = LayoutInflater.from(context).inflate(R.layout.vivo_upnp_server_panel_view_impl2, null);
        } else {
            panelView = LayoutInflater.from(context).inflate(CommonUtils.isSpecialMode(deviceType) ?
                    R.layout.vivo_upnp_server_panel_view_impl2_full : R.layout.vivo_upnp_server_panel_view_impl2, null);
        }
    }
}
