/*
 * Runs the drop-down menu of a cast window. It shows and hides the panel with enter and exit
 * animations and a rotating arrow, offers an audio-route choice in two lists, and has a button
 * that switches between mirror screen and app screen. Almost every method reads or drives the
 * shared DisplayService instance and the DisplayInfoManager display state, and screen switches are
 * sent to the source through CastSink. init must run first, because it stores the context, finds
 * every view, builds the adapters and wires the listeners the other methods rely on. A large
 * layout is used in full screen and a small one otherwise, and most updates are applied to both so
 * that either one can be shown.
 */
package com.vivo.castmodule;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.vivo.castmodule.common.ReportManager;
import com.vivo.castmodule.common.VivoNightModeUtils;
import com.vivo.castmodule.common.gson.ServerReadyInfo;
import com.vivo.castmodule.common.p2p.P2PManager;
import com.vivo.castmodule.common.utils.CastUtils;
import com.vivo.castmodule.common.utils.NoDoubleClickListener;
import com.vivo.castmodule.interfaces.impl.CastSinkManagerImpl;
import com.vivo.castmodule.sink.DisplayService;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.DisplayInfoManager;
import com.vivo.castsdk.sdk.common.gson.DisplayInfo;
import com.vivo.castsdk.sdk.common.gson.ReportEventConnectInfo;
import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.castsdk.sdk.sink.CastSink;
import com.vivo.easy.logger.EasyLog;

import java.util.ArrayList;
import java.util.List;

public class DisplayServicePanelMenu {
    private static final String TAG = "DisplayServicePanelMenu";
    private Context context;
    /**
     * Panel container. Its visibility decides what toggle, hide, rotateArrow and updateNightMode
     * do.
     */
    public RelativeLayout panelLayout;
    /**
     * Large and small copies of the app-screen switch button. updateTitle keeps their text and
     * visibility in step.
     */
    private CheckedTextView appProjectionBtn;
    private CheckedTextView appProjectionBtnSmall;
    private View dividingLine;
    private View dividingLineSmall;
    private ListView listView;
    private ListView listViewSmall;
    /**
     * Each list has two audio-route labels. Row 0 stops audio recording and row 1 starts it, and
     * the checked row follows CastSink's recording state.
     */
    private List phoneItems;
    private List padItems;
    /**
     * refreshAdapters recreates these adapters, so the references change over time.
     */
    private CheckableListAdapter phoneAdapter;
    private CheckableListAdapter padAdapter;
    private LinearLayoutCompat rootView;
    private LinearLayoutCompat rootViewSmall;
    private TextView switchAudioText;
    private TextView switchAudioTextSmall;
    /**
     * True only between an ACTION_DOWN on the touch view and the next event of any kind.
     */
    public boolean touching = false;
    /**
     * Only 1 counts as phone mode. The value is set through setMode and read by updateTitle when
     * it decides whether to offer the app-screen button on a mirror screen.
     */
    private int mode = 0;
    private float alpha = 0f;
    /**
     * Read by the list click handlers. bindAdapters sets it to its argument and then back to true
     * before it returns.
     */
    private boolean hideAfterClick = true;
    /**
     * Whether the app-screen button is shown. Each new adapter receives it as its last argument.
     */
    private boolean hasAppScreen;

    //设置箭头动画
    private void rotateArrow() {
        // Opening the menu turns the arrow from 0 to 180 degrees around its centre, and closing
        // turns it from 180 back to 0. show and hide change the panel's visibility before calling
        // this, so the check sees the new state.
        float fromDegree = 0.0f;
        float toDegree = 180.0f;

        if (panelLayout.getVisibility() != View.VISIBLE) {
            fromDegree = 180.0f;
            toDegree = 0.0f;
        }

        RotateAnimation animation = new RotateAnimation(fromDegree, toDegree,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(350);
        // fillAfter keeps the arrow at its final angle. While the menu is open the animation stays
        // attached, and updateNightMode uses that to skip replacing the arrow image.
        animation.setFillAfter(true);
        // Cubic curve with control points (0.2, 0.15) and (0, 1), so the turn speeds up quickly
        // and eases into its end.
        Interpolator interpolator = new PathInterpolator(0.2f, 0.15f, 0f, 1f);
        animation.setInterpolator(interpolator);
        // The listener is attached after the start call; the end callback still fires once the
        // animation finishes.
        DisplayService.getInstance().menuArrowView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the closing turn the animation is removed, so the arrow no longer carries
                // one and updateNightMode may set its image again.
                if (panelLayout.getVisibility() != View.VISIBLE) {
                    DisplayService.getInstance().menuArrowView.clearAnimation();
                }
            }
        });
    }

    //切换App屏
    public void switchToAppScreen() {
        // In full screen the full-screen size and the app-screen size are passed along with screen
        // type 2. Windowed mode passes only the type. switchToMirrorScreen uses type 1 for the
        // opposite switch.
        if (DisplayService.getInstance().fullScreen) {
            DisplayInfoManager.getInstance().updateToAppScreenFull(2, DisplayService.getInstance().fullScreenSize, DisplayService.getInstance().getAppScreenSize());
        } else {
            DisplayInfoManager.getInstance().updateToAppScreen(2);
        }

        //通知源端切换应用屏
        CastSink.getInstance().sendBinaryEventToSource(DisplayInfoManager.getInstance().getSinkToSourceDisplayInfo());

        //隐藏操作菜单
        hide();

        // Only a windowed window is told that it switched; full screen skips this call.
        if (!DisplayService.getInstance().fullScreen) {
            DisplayService.getInstance().onSwitchedToAppScreen();
        }

        ReportManager.getInstance().setAppScreen(true);
    }

    //上报窗口菜单展示
    public void reportMenuShow() {
        // Maps the current state to a report code: windowed mirror is 1, full-screen mirror 2,
        // windowed app screen 3 and full-screen app screen 4. For example, a full-screen window
        // showing an app screen has isFullScreen and isAppScreen both true, so it reports 4.
        DisplayInfo displayInfo = DisplayInfoManager.getInstance().getDisplayInfo();
        boolean isFullScreen = DisplayService.getInstance().fullScreen;
        boolean isAppScreen = displayInfo.isAppScreen();
        int type = 0;

        if (isFullScreen) {
            type = (isAppScreen ? 4 : 2);
        } else {
            type = (isAppScreen ? 3 : 1);
        }

        ReportManager.getInstance().putFloatingMenuShow(type);
    }

    //设置夜间模式
    public void updateNightMode() {
        // Without a context no resources can be resolved, so nothing is restyled. init sets the
        // context.
        if (context == null) {
            EasyLog.debug(TAG, "setNightModeResource mContext is null.");
            return;
        }

        //面板背景
        VivoNightModeUtils.setNightMode(rootView, View.SCROLLBARS_INSIDE_INSET);
        // Each call gets the content resolver plus a light and a dark resource, and is made for
        // both the large and the small layout.
        VivoNightModeUtils.setBackgroundResource(context.getContentResolver(), rootView, R.drawable.panel_menu_ll_shape_30, R.drawable.panel_menu_ll_shape_night_30);
        VivoNightModeUtils.setNightMode(rootViewSmall, View.SCROLLBARS_INSIDE_INSET);
        VivoNightModeUtils.setBackgroundResource(context.getContentResolver(), rootViewSmall, R.drawable.panel_menu_ll_shape_14, R.drawable.panel_menu_ll_shape_night_14);

        //独立显示投屏窗口字体颜色
        VivoNightModeUtils.setNightMode(appProjectionBtn, View.SCROLLBARS_INSIDE_INSET);
        VivoNightModeUtils.setTextColor(context.getContentResolver(), appProjectionBtn, context.getResources().getColor(R.color.color_ff1a1a1a), context.getResources().getColor(R.color.color_ffFFE0E0E));
        VivoNightModeUtils.setNightMode(appProjectionBtnSmall, View.SCROLLBARS_INSIDE_INSET);
        VivoNightModeUtils.setTextColor(context.getContentResolver(), appProjectionBtnSmall, context.getResources().getColor(R.color.color_ff1a1a1a), context.getResources().getColor(R.color.color_ffFFE0E0E));

        VivoNightModeUtils.setNightMode(dividingLine, View.SCROLLBARS_INSIDE_INSET);
        VivoNightModeUtils.setBackgroundResource(context.getContentResolver(), dividingLine, R.color.color_fff2f2f2, R.color.color_FF3F3F3F);
        VivoNightModeUtils.setNightMode(dividingLineSmall, View.SCROLLBARS_INSIDE_INSET);
        VivoNightModeUtils.setBackgroundResource(context.getContentResolver(), dividingLineSmall, R.color.color_fff2f2f2, R.color.color_FF3F3F3F);

        VivoNightModeUtils.setNightMode(appProjectionBtn, View.SCROLLBARS_INSIDE_INSET);
        VivoNightModeUtils.setBackgroundResource(context.getContentResolver(), appProjectionBtn, R.drawable.vigour_list_background_selector_light_bottom, R.drawable.vigour_list_background_selector_dark_bottom);
        VivoNightModeUtils.setNightMode(appProjectionBtnSmall, View.SCROLLBARS_INSIDE_INSET);
        VivoNightModeUtils.setBackgroundResource(context.getContentResolver(), appProjectionBtnSmall, R.drawable.vigour_list_background_selector_light_small_bottom, R.drawable.vigour_list_background_selector_dark_small_bottom);

        //投屏标题
        VivoNightModeUtils.setNightMode(DisplayService.getInstance().titleView, View.SCROLLBARS_INSIDE_INSET);

        //投屏更多操作图标
        if (DisplayService.getInstance().menuArrowView.getAnimation() != null) {
            // While the arrow still carries its rotation, the image is left as it is.
            return;
        }
        // A hidden panel gets the up-arrow images and a visible panel gets the plain arrow images.
        if (panelLayout.getVisibility() != View.VISIBLE) {
            VivoNightModeUtils.setImageResource(context.getContentResolver(), DisplayService.getInstance().menuArrowView, R.drawable.ic_menu_arrow_up, R.drawable.ic_menu_arrow_up_dark);
        } else {
            VivoNightModeUtils.setImageResource(context.getContentResolver(), DisplayService.getInstance().menuArrowView, R.drawable.ic_menu_arrow, R.drawable.ic_menu_arrow_dark);
        }
    }

    public void show() {
        // The panel is made visible before rotateArrow so that the arrow turns from 0 to 180. The
        // window button click is then reported with codes "4" and "5", followed by the menu-show
        // report.
        Animation animation = AnimationUtils.loadAnimation(CastContextProvider.getInstance().getContext(), R.anim.vigour_popup_window_enter_down_left_anim);
        panelLayout.startAnimation(animation);
        panelLayout.setVisibility(View.VISIBLE);
        rotateArrow();

        ReportManager.getInstance().putWindowBtnClick(DisplayInfoManager.getInstance().getDisplayInfo(), "4", "5");
        reportMenuShow();
    }


    /**
     * windowController is told first. The switch direction then follows the current display info:
     * an app screen goes back to mirror (screen type "2", menu code 4), and anything else goes to
     * app screen (screen type "1", menu code 3).
     */
    public void onProjectionClick() {
        DisplayService.getInstance().windowController.onProjectionSwitch();
        boolean isFullScreen = DisplayService.getInstance().fullScreen;
        String screenType = "1";
        String subType = "3";
        // subType is "1" in full screen and "3" otherwise. It becomes reportConnect's first
        // argument and screenType its second. For example, a windowed mirror screen gives
        // reportMenuClick(3) and then reportConnect("3", "1"), both taken from the state before
        // the switch.
        if (isFullScreen) {
            subType = "1";
        }
        if (DisplayInfoManager.getInstance().getDisplayInfo().isAppScreen()) {
            switchToMirrorScreen();
            screenType = "2";
            reportMenuClick(4);
        } else {
            switchToAppScreen();
            reportMenuClick(3);
        }
        reportConnect(subType, screenType);
    }

    public void updateTitle() {
        //主线程执行
        ThreadPoolUtils.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                DisplayService service = DisplayService.getInstance();

                // Stops if DisplayService no longer has an instance, because every later step
                // reaches its views through it.
                if (service == null) {
                    EasyLog.info(TAG, "DisplayService is null");
                    return;
                }

                String btnString;
                DisplayInfo displayInfo = DisplayInfoManager.getInstance().getDisplayInfo();

                //设置标题
                ServerReadyInfo serverReadyInfo = CastSinkManagerImpl.getInstance().getCastSettings().getSourceDeviceInfo();
                // Without pad OS2 adaptation, the button and dividers are hidden and only the
                // title changes. The title is chosen by display screen type 3 rather than by
                // isAppScreen.
                if (!CastContextProvider.getInstance().isAdaptPadOS2()) {//如果为OS1.X系列，则不显示应用投屏按钮
                    appProjectionBtn.setVisibility(View.GONE);
                    appProjectionBtnSmall.setVisibility(View.GONE);
                    hasAppScreen = false;
                    refreshAdapters(true);
                    dividingLineSmall.setVisibility(View.GONE);
                    dividingLine.setVisibility(View.GONE);
                    if (displayInfo.getDisplayScreenType() == 3) {
                        DisplayService.getInstance().titleView.setText(R.string.display_service_title_text_app_screen);
                    } else {
                        DisplayService.getInstance().titleView.setText(R.string.display_service_title_text_floating_screen);
                    }
                    return;
                }
                //应用支持应用投屏或当前已是应用屏，且源端与分辨率均支持时，显示应用投屏按钮
                if ((DisplayInfoManager.getInstance().isSupportAppScreen(displayInfo.getPackageName()) || displayInfo.isAppScreen())
                        && serverReadyInfo != null
                        && !serverReadyInfo.isNotSupportAppScreen()
                        && SinkResolutionUtils.isResolutionUnlimited(MediaCodecParamUtil.getInstance().getMinMaxDimension())) {
                    // appName starts from the app name, but an app screen always takes the virtual
                    // display's app name, even when that name is empty.
                    String appName = "";
                    if (!TextUtils.isEmpty(displayInfo.getAppName())) {
                        appName = displayInfo.getAppName();
                    }
                    if (displayInfo.isAppScreen()) {
                        appName = displayInfo.getVirtualDisplayAppName();
                    }

                    if (displayInfo.isAppScreen()) {
                        //独立内容屏按钮显示
                        if (!TextUtils.isEmpty(appName)) {
                            btnString = context.getResources().getString(R.string.panel_cancel_application_projection, appName);
                        } else {
                            btnString = context.getResources().getString(R.string.panel_cancel_application_projection_all);
                        }
                        DisplayService.getInstance().titleView.setText(R.string.display_service_title_text_app_screen);

                        //更新悬浮球icon图标
                        FloatingBallManager.getInstance().updateMinimizeWindowBytes(displayInfo.getAppIcon());

                        //显示关闭按钮
                        appProjectionBtn.setVisibility(View.VISIBLE);
                        appProjectionBtnSmall.setVisibility(View.VISIBLE);
                        hasAppScreen = true;
                        refreshAdapters(true);
                        dividingLineSmall.setVisibility(View.VISIBLE);
                        dividingLine.setVisibility(View.VISIBLE);
                    } else {

                        //独立展示屏按钮显示
                        DisplayService.getInstance().updateAppScreenState(false);
                        btnString = context.getResources().getString(R.string.panel_application_projection, appName);
                        DisplayService.getInstance().titleView.setText(R.string.display_service_title_text_floating_screen);

                        //清除悬浮球icon图标
                        FloatingBallManager.getInstance().updateMinimizeWindowBytes(null);

                        // From a mirror screen the button appears only in phone mode (mode 1); in
                        // any other mode it stays hidden.
                        if (isPhoneMode()) {
                            //竖机模式支持APP为底的独立内容屏展示
                            appProjectionBtn.setVisibility(View.VISIBLE);
                            appProjectionBtnSmall.setVisibility(View.VISIBLE);
                            hasAppScreen = true;
                            refreshAdapters(true);
                            dividingLineSmall.setVisibility(View.VISIBLE);
                            dividingLine.setVisibility(View.VISIBLE);
                        } else {
                            //其他模式不支持APP为底的独立内容屏展示
                            appProjectionBtn.setVisibility(View.GONE);
                            appProjectionBtnSmall.setVisibility(View.GONE);
                            hasAppScreen = false;
                            refreshAdapters(true);
                            dividingLineSmall.setVisibility(View.GONE);
                            dividingLine.setVisibility(View.GONE);
                        }

                        if (!DisplayService.getInstance().fullScreen) {
                            DisplayService.getInstance().onSwitchedToMirrorScreen();
                        }
                    }
                    // The text is set even when the buttons are hidden, so they carry the current
                    // wording once they are shown.
                    appProjectionBtn.setText(btnString);
                    appProjectionBtnSmall.setText(btnString);
                } else {
                    // If any condition fails, the button and dividers are hidden, the floating
                    // ball icon and the app-screen state are cleared, and a windowed window is
                    // switched to mirror handling.
                    FloatingBallManager.getInstance().updateMinimizeWindowBytes(null);
                    appProjectionBtn.setVisibility(View.GONE);
                    appProjectionBtnSmall.setVisibility(View.GONE);
                    hasAppScreen = false;
                    refreshAdapters(true);
                    dividingLineSmall.setVisibility(View.GONE);
                    dividingLine.setVisibility(View.GONE);
                    DisplayService.getInstance().updateAppScreenState(false);
                    DisplayService.getInstance().titleView.setText(R.string.display_service_title_text_floating_screen);
                    if (!DisplayService.getInstance().fullScreen) {
                        DisplayService.getInstance().onSwitchedToMirrorScreen();
                    }
                }

                //监听应用投屏按钮，设置按钮最小高度
                appProjectionBtn.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        final int lineCount = appProjectionBtn.getLineCount();
                        // The height change is posted instead of made inside the layout callback,
                        // so it runs after the current layout pass.
                        ThreadPoolUtils.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (lineCount > 1) {
                                    appProjectionBtn.setMinHeight(CastUtils.dp2px(62));
                                } else {
                                    appProjectionBtn.setMinHeight(CastUtils.dp2px(48));
                                }
                            }
                        });
                    }
                });

                // The small button uses 48 dp for wrapped text and 34 dp for a single line.
                appProjectionBtnSmall.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        final int lineCount = appProjectionBtnSmall.getLineCount();
                        ThreadPoolUtils.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (lineCount > 1) {
                                    appProjectionBtnSmall.setMinHeight(CastUtils.dp2px(48));
                                } else {
                                    appProjectionBtnSmall.setMinHeight(CastUtils.dp2px(34));
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    public void toggle() {
        // Opening is refused while any of the three secrecy views is visible, or while
        // animationView's tag is Boolean true. Closing has no such checks.
        if (panelLayout.getVisibility() != View.VISIBLE) {
            //如果隐私视图可见或动画进行中，则不执行界面显示操作
            if (DisplayService.getInstance().secrecyView.getVisibility() == View.VISIBLE ||
                    DisplayService.getInstance().secrecyPayView.getVisibility() == View.VISIBLE ||
                    DisplayService.getInstance().secrecyCardView.getVisibility() == View.VISIBLE) {
                EasyLog.debug(TAG, "Secrecy View is Visible.");
                return;
            }
            // The tag is checked for null before it is cast to Boolean.
            if (DisplayService.getInstance().animationView.getTag() != null && (Boolean) DisplayService.getInstance().animationView.getTag()) {
                EasyLog.debug(TAG, "View Running Animation Start.");
                return;
            }
            // The controller is told first, and then layouts and night mode are refreshed before
            // the show animation starts.
            DisplayService.getInstance().windowController.onPanelMenuShow();
            this.updateVisibility();
            show();
        } else {
            hide();
        }
    }

    public void updateWidth() {
        // The small layout's width is the window width minus 38 dp. For example, at a density
        // where 38 dp is 76 px, a 900 px window gives 824 px. Small and medium screens use a fixed
        // 276 dp instead. The cast requires rootViewSmall to sit in a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootViewSmall.getLayoutParams();
        layoutParams.width = DisplayService.getInstance().windowWidth - CastUtils.dp2px(38);
        if (WindowFeatureUtil.getInstance().isSmallScreen()||WindowFeatureUtil.getInstance().isMediumScreen()){
            layoutParams.width = CastUtils.dp2px(276);
        }
        rootViewSmall.setLayoutParams(layoutParams);
    }

    public void updateVisibility() {
        //服务被销毁，直接返回
        DisplayService service = DisplayService.getInstance();
        // Returns without touching any view when DisplayService has no instance.
        if (service == null) {
            EasyLog.info(TAG, "DisplayService is null");
            return;
        }
        updateNightMode();
        // Passing false only changes hideAfterClick during binding; the checked row is still set
        // from the recording state.
        refreshAdapters(false);
        // Full screen shows the large layout and hides menuExtraView unless pad OS2 adaptation is
        // on. Windowed mode shows the small layout, resized by updateWidth, and always shows
        // menuExtraView.
        if (DisplayService.getInstance().fullScreen) {
            rootView.setVisibility(View.VISIBLE);
            rootViewSmall.setVisibility(View.GONE);
            if (!CastContextProvider.getInstance().isAdaptPadOS2()) {
                DisplayService.getInstance().menuExtraView.setVisibility(View.GONE);
            } else {
                DisplayService.getInstance().menuExtraView.setVisibility(View.VISIBLE);
            }
        } else {
            DisplayService.getInstance().menuExtraView.setVisibility(View.VISIBLE);
            updateWidth();
            rootView.setVisibility(View.GONE);
            rootViewSmall.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads the header texts, posts a title refresh, rebuilds both item lists with freshly
     * loaded labels and binds new adapters to them.
     */
    public void initAudioSwitchTexts() {
        switchAudioText.setText(context.getString(R.string.panel_media_audio_switching));
        switchAudioTextSmall.setText(context.getString(R.string.panel_media_audio_switching));
        updateTitle();
        phoneItems = new ArrayList();
        padItems = new ArrayList();
        phoneItems.add(context.getString(R.string.panel_media_audio_switching_to_phone));
        phoneItems.add(context.getString(R.string.panel_media_audio_switching_to_pad));
        padItems.add(context.getString(R.string.panel_media_audio_switching_to_phone));
        padItems.add(context.getString(R.string.panel_media_audio_switching_to_pad));

        refreshAdapters(false);
    }

    /**
     * App-screen state becomes true only when the display is a full app screen and the window
     * controller reports a connection. If DisplayService or its controller is missing, nothing
     * changes. The method is static, so the delayed task in hide can run it.
     */
    private static void refreshState() {
        //根据全屏应用投屏与连接状态更新应用屏状态
        if (DisplayService.getInstance() != null && DisplayService.getInstance().windowController != null) {
            boolean connected;
            connected = DisplayInfoManager.getInstance().isFullAppScreen() && DisplayService.getInstance().windowController.isConnected();
            DisplayService.getInstance().updateAppScreenState(connected);
        }
    }

    public boolean isShowing() {
        // Before init the panel is null, so the menu counts as not showing.
        if (panelLayout == null) {
            return false;
        }
        return panelLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Only mode 1 is phone mode; the default 0 is not.
     */
    public boolean isPhoneMode() {
        return mode == 1;
    }

    public void hide() {
        // Hiding a menu that is already hidden does nothing, so the exit animation and the arrow
        // turn do not repeat.
        if (isShowing()) {
            Animation animation = AnimationUtils.loadAnimation(CastContextProvider.getInstance().getContext(), R.anim.vigour_popup_window_exit_down_left_anim);
            panelLayout.startAnimation(animation);
            panelLayout.setVisibility(View.GONE);
            rotateArrow();
            // The app-screen state is refreshed on a background thread with a delay argument of
            // 500, after the exit animation has started.
            ThreadPoolUtils.postOnBackgroundThread(()->{
                refreshState();
            },500);
        }
    }

    /**
     * Row 0 stops audio recording only if it is playing and reports function 1. Any other row
     * starts recording only if it is not playing and reports 2. Picking the route that is already
     * active therefore sends nothing, and the menu still hides when hideAfterClick is true.
     */
    private void onPadItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (i == 0) {
            if (CastSink.getInstance().isRecordingPlaying()) {
                CastSink.getInstance().stopAudioRecord();
                reportMenuClick(1);
            }
        } else {
            if (!CastSink.getInstance().isRecordingPlaying()) {
                CastSink.getInstance().startAudioRecord();
                reportMenuClick(2);
            }
        }
        if (hideAfterClick) {
            hide();
        }
    }

    /**
     * Clears the app-screen state first, then sets screen type 1 in the display state (with the
     * full-screen size in full screen). It then sends the new display info to the source and hides
     * the menu.
     */
    public void switchToMirrorScreen() {
        DisplayService.getInstance().updateAppScreenState(false);
        if (DisplayService.getInstance().fullScreen) {
            DisplayInfoManager.getInstance().updateToMirrorScreenFull(1, DisplayService.getInstance().fullScreenSize);
        } else {
            DisplayInfoManager.getInstance().updateToMirrorScreen(1);
        }

        //通知源端切换镜像屏
        CastSink.getInstance().sendBinaryEventToSource(DisplayInfoManager.getInstance().getSinkToSourceDisplayInfo());

        //隐藏操作菜单
        hide();

        // Only a windowed window is told that it switched.
        if (!DisplayService.getInstance().fullScreen) {
            DisplayService.getInstance().onSwitchedToMirrorScreen();
        }

        ReportManager.getInstance().setMirrorScreen(true);
    }

    /**
     * Must run before any other method, since it stores the context and looks up every view the
     * others use. The float argument is stored in alpha.
     */
    public void init(Context context, View view, View touchView, float corner) {
        this.context = context;
        this.alpha = corner;
        panelLayout = (RelativeLayout) view.findViewById(R.id.service_panel_menu);
        //全屏时显示大布局，否则显示小布局
        if (DisplayService.getInstance().fullScreen) {
            rootView = panelLayout.findViewById((R.id.ll_panel_menu_root_view));
            rootView.setVisibility(View.VISIBLE);
            rootViewSmall = panelLayout.findViewById((R.id.ll_panel_menu_root_view_small));
            rootViewSmall.setVisibility(View.GONE);

        } else {
            rootView = panelLayout.findViewById((R.id.ll_panel_menu_root_view));
            rootView.setVisibility(View.GONE);
            rootViewSmall = panelLayout.findViewById((R.id.ll_panel_menu_root_view_small));
            rootViewSmall.setVisibility(View.VISIBLE);
        }

        // The small layout starts at the window width minus 38 dp. Unlike updateWidth, this step
        // does not apply the fixed 276 dp width for small or medium screens.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootViewSmall.getLayoutParams();

        layoutParams.width = DisplayService.getInstance().windowWidth - CastUtils.dp2px(38);
        rootViewSmall.setLayoutParams(layoutParams);

        switchAudioText = view.findViewById(R.id.tv_switch_audio);
        switchAudioText.setText(this.context.getString(R.string.panel_media_audio_switching));
        listView = view.findViewById(R.id.listView);
        appProjectionBtn = view.findViewById(R.id.btn_application_projection);

        dividingLine = view.findViewById(R.id.dividing_line);

        phoneItems = new ArrayList();
        phoneItems.add(this.context.getString(R.string.panel_media_audio_switching_to_phone));
        phoneItems.add(this.context.getString(R.string.panel_media_audio_switching_to_pad));

        switchAudioTextSmall = view.findViewById(R.id.tv_switch_audio_small);
        switchAudioTextSmall.setText(this.context.getString(R.string.panel_media_audio_switching));
        listViewSmall = view.findViewById(R.id.listView_small);
        appProjectionBtnSmall = view.findViewById(R.id.btn_application_projection_small);

        dividingLineSmall = view.findViewById(R.id.dividing_line_small);

        padItems = new ArrayList();
        padItems.add(this.context.getString(R.string.panel_media_audio_switching_to_phone));
        padItems.add(this.context.getString(R.string.panel_media_audio_switching_to_pad));

        // The adapters start with false as their third argument; refreshAdapters later passes
        // hasAppScreen there. The second argument is true only for padAdapter.
        phoneAdapter = new CheckableListAdapter(phoneItems, false, false);
        padAdapter = new CheckableListAdapter(padItems, true, false);

        // Binding also checks the row that matches the current recording state.
        bindAdapters(true);

        // Both buttons run the same switch, and NoDoubleClickListener stands between a click and
        // onProjectionClick.
        appProjectionBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                onProjectionClick();
            }
        });

        appProjectionBtnSmall.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                onProjectionClick();
            }
        });

        // Returning false leaves the event to the view's other handlers; this listener only
        // records whether a press has just started.
        touchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touching = true;
                } else {
                    touching = false;
                }

                return false;
            }
        });

        // Runs last because it changes the buttons, dividers and adapters found above.
        updateTitle();
    }

    /**
     * Takes effect at the next updateTitle, which reads it through isPhoneMode.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Same rules as onPadItemClick, applied to the large layout's list.
     */
    private void onPhoneItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (i == 0) {
            if (CastSink.getInstance().isRecordingPlaying()) {
                CastSink.getInstance().stopAudioRecord();
                reportMenuClick(1);
            }
        } else {
            if (!CastSink.getInstance().isRecordingPlaying()) {
                CastSink.getInstance().startAudioRecord();
                reportMenuClick(2);
            }
        }
        if (hideAfterClick) {
            hide();
        }
    }

    /**
     * New adapters are built each time so that they pick up the current hasAppScreen value and
     * item lists.
     */
    private void refreshAdapters(boolean updateCheckedItem) {
        phoneAdapter = new CheckableListAdapter(phoneItems, false, hasAppScreen);
        padAdapter = new CheckableListAdapter(padItems, true, hasAppScreen);
        bindAdapters(updateCheckedItem);
    }

    //上报连接
    public void reportConnect(String type, String subType) {
        // Gathers the connection type, the same-account flag and the source device name. The same
        // values go to ReportManager and, as a ReportEventConnectInfo, to the source. connectState
        // is always "1".
        String connectType = P2PManager.getInstance().getConnectionDeviceInfo().getConnectType();
        String connectState = "1";
        boolean selfCast = P2PManager.getInstance().getConnectionDeviceInfo().isSameOpenId();
        String receName = "";
        ServerReadyInfo serverReadyInfo = CastSinkManagerImpl.getInstance().getCastSettings().getSourceDeviceInfo();
        // The receiver name stays empty when the source info or its device name is missing.
        if (serverReadyInfo != null && !TextUtils.isEmpty(serverReadyInfo.getPhoneDeviceName())) {
            receName = serverReadyInfo.getPhoneDeviceName();
        }
        // projectionType is "2" for an app screen and "1" otherwise. The package name is reported
        // only for an app screen that has a non-empty package name.
        String projectionType = DisplayInfoManager.getInstance().getDisplayInfo().isAppScreen() ? "2" : "1";
        String packageName = "";
        if (!TextUtils.isEmpty(DisplayInfoManager.getInstance().getDisplayInfo().getPackageName()) && DisplayInfoManager.getInstance().getDisplayInfo().isAppScreen()) {
            packageName = DisplayInfoManager.getInstance().getDisplayInfo().getPackageName();
        }
        ReportManager.getInstance().putConnectSuccess(connectType, connectState, type, subType, projectionType, packageName, selfCast, receName);
        ReportEventConnectInfo reportEventConnectInfo = new ReportEventConnectInfo(connectType, connectState, type, subType, projectionType, packageName, selfCast, receName);
        CastSink.getInstance().sendBinaryEventToSource(reportEventConnectInfo);
    }

    //上报悬浮窗菜单点击事件
    public void reportMenuClick(int function) {
        // Codes used in this class are 1 for stopping recording, 2 for starting it, 3 for
        // switching to app screen and 4 for switching to mirror.
        ReportManager.getInstance().putFloatingMenuClick(function);
    }

    /**
     * phoneAdapter goes to the large list and padAdapter to the small one. Click listeners are set
     * again on every binding.
     */
    private void bindAdapters(boolean updateCheckedItem) {
        hideAfterClick = updateCheckedItem;
        listView.setAdapter(phoneAdapter);
        listViewSmall.setAdapter(padAdapter);
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            onPhoneItemClick(adapterView, view, i, l);
        });
        listViewSmall.setOnItemClickListener((adapterView, view, i, l) -> {
            onPadItemClick(adapterView, view, i, l);
        });

        // The checked row follows the recording state: 1 while recording plays and 0 otherwise, on
        // both lists. For example, while recording plays, row 1 is checked in both.
        int position = CastSink.getInstance().isRecordingPlaying() ? 1 : 0;
        listView.setItemChecked(position, true);
        listViewSmall.setItemChecked(position, true);
        // hideAfterClick is set back to true before returning, so every later list click hides the
        // menu.
        hideAfterClick = true;
    }
}
