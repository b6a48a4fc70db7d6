package com.vivo.castmodule.sink;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.vivo.castmodule.DisplayServiceLink;
import com.vivo.castmodule.CastModuleHook;
import com.vivo.castmodule.CastSinkManager;
import com.vivo.castmodule.DisplayServicePanelMenu;
import com.vivo.castmodule.NotificationManager2;
import com.vivo.castmodule.R;
import com.vivo.castmodule.ReconnectHandle;
import com.vivo.castmodule.common.CastStatusCode;
import com.vivo.castmodule.common.DropDialogManager;
import com.vivo.castmodule.common.gson.ServerReadyInfo;
import com.vivo.castmodule.common.p2p.P2PManager;
import com.vivo.castmodule.interfaces.DisplayServiceCallback;
import com.vivo.castsdk.sdk.common.DisplayInfoManager;
import com.vivo.castsdk.sdk.common.gson.DisplayInfo;
import com.vivo.castsdk.sdk.common.gson.PhoneConfigInfo;
import com.vivo.castsdk.sdk.common.gson.Size;
import com.vivo.castsdk.sdk.sink.CastSink;
import com.vivo.castsdk.sdk.sink.ISinkAppPrivacyCallback;
import com.vivo.easy.logger.EasyLog;

/**
 * The sink's display window: a foreground service that puts the received screen of the source
 * into an overlay window (layout service_display). SinkConnectController starts it with the
 * source's "address" and "port" once the link is up, or with "show_display_init_window" to show
 * the connecting window first. While it lives, the phone's control messages reach the sink, the
 * transfer dialogs show the pad's file transfers and its notification's buttons are heard. Its
 * handler takes the session messages of the cast module (104 disconnected with a reason, 109
 * close: the link to the phone is ended, 114 connect failed, 115/116 keep the screen on or let it
 * go, 117 reconnecting, 118 show the window again). It shows what the phone's privacy messages tell
 * (ISinkAppPrivacyCallback): the secrecy layer over a secure page, a password entry or a locked phone, and
 * the loading view.
 */
public class DisplayService extends Service implements ISinkAppPrivacyCallback {
    private static final String TAG = "DisplayService";
    public static final int MSG_DISCONNECTED = 104;
    public static final int MSG_CLOSE = 109;
    public static final int MSG_CONNECT_FAILED = 114;
    public static final int MSG_KEEP_SCREEN_ON = 115;
    public static final int MSG_CANCEL_SCREEN_ON = 116;
    public static final int MSG_RECONNECTING = 117;
    public static final int MSG_SHOW_WINDOW = 118;
    private static final int NOTIFICATION_ID = 11180;

    public static final float MENU_BAR_HEIGHT_DP = 24f;
    public static final float MENU_BAR_MARGIN_DP = 4f;
    public static final int TOP_OFFSET = 0;
    public static final int LEFT_OFFSET = 0;
    public static int windowPadding = 0;
    public static int windowOffsetX = 0;
    public static int windowOffsetY = 0;
    public static float baseTopOffset = MENU_BAR_HEIGHT_DP + MENU_BAR_MARGIN_DP;

    private static volatile DisplayService instance;
    private static Notification pendingNotification;

    public WindowManager windowManager;
    public WindowManager.LayoutParams windowParams;
    public WindowManager.LayoutParams defaultWindowParams;
    public final Point windowPosition = new Point();
    public final Point bigWindowPoint = new Point();
    public View windowView;
    public View initWindowView;
    public View displayView;
    public View displayContainer;
    public View videoArea;
    public RelativeLayout minimizeLayout;
    public View coverView;
    public View menuBar;
    public View menuExtraView;
    public View fullScreenBar;
    public View floatingMenuView;
    public View floatingMenuMask;
    public View secrecyLayout;
    public View secrecyView;
    public View secrecyPayView;
    public View secrecyCardView;
    public View animationView;
    public View appScreenSwitch;
    public TextView titleView;
    public ImageView menuArrowView;
    public ImageView captureImageView;

    public DisplayServicePanelMenu panelMenu;
    public DisplayServicePanelMenu menuController;
    public DisplayServiceLink displayServiceLink;
    public DragTipWindow dragTipWindow;
    public final BubbleController bubbleController = new BubbleController();
    public final WindowController windowController = new WindowController();
    public final ConnectionController connectionController = new ConnectionController();
    public final ScreenSwitcher screenSwitcher = new ScreenSwitcher();
    public final SinkHelper sinkHelper = new SinkHelper();
    public final SinkPanel sinkPanel = new SinkPanel();
    final DisplayServiceSurfaceView surfaceHelper = new DisplayServiceSurfaceView();
    final DisplayServiceKeyBoard keyBoard = new DisplayServiceKeyBoard();

    public int screenWidth;
    public int screenHeight;
    public int displayWidth;
    public int displayHeight;
    public int windowWidth;
    public int windowHeight;
    public int windowLeft;
    public int windowTop;
    public int windowRight;
    public int windowBottom;
    public int windowState;
    public int orientation;
    public int menuHeight;
    public int fullScreenSize;
    public int sideMargin;
    public int inputBottomMargin;
    public int streamWidth;
    public int streamHeight;
    public int sourceWidth;
    public int sourceHeight;
    public int frameLeft;
    public int frameHeight;
    public float density = 1f;
    public float scale = 1f;

    public boolean fullScreen;
    public boolean isFullScreen;
    public boolean isFullScreenMode;
    public boolean isHalfScreen;
    public boolean isWideLayout;
    public boolean isMinMaxWindow;
    public boolean isCasting;
    public boolean isReleased;
    public boolean windowAdded;
    private WaterSlideTouchHelper touchHelper;
    public boolean windowMoved;
    public boolean windowShowing;
    public boolean taskConnectFullLoading;
    public boolean connectFailedShown;
    public boolean launchRequested;
    private boolean immersionMode;
    private boolean decoding;
    private boolean waiting;
    private boolean minimizeOnRight;
    private boolean floatingBallDragged;
    private int floatingBallOffsetY;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleServiceMessage(msg);
        }
    };

    public static DisplayService getInstance() {
        return instance;
    }

    public static DisplayService s() {
        return instance;
    }

    /** Starts the service in the foreground with the given notification. */
    public static void start(Context context, Intent intent, Notification notification) {
        pendingNotification = notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        CastModuleHook.setBeforeAppDetails(this::prepareOpenFile);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        density = metrics.density;
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        orientation = getResources().getConfiguration().orientation;
        menuHeight = (int) ((MENU_BAR_HEIGHT_DP + MENU_BAR_MARGIN_DP) * density);
        sideMargin = (int) (MENU_BAR_MARGIN_DP * density);
        CastSinkManager.getInstance().ensureSourceMessageSender();
        DropDialogManager.getInstance().init(this, 1);
        NotificationManager2.getInstance().registerReceiver(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (pendingNotification != null) {
            startForeground(NOTIFICATION_ID, pendingNotification);
        }
        if (intent == null) {
            return START_NOT_STICKY;
        }
        fullScreen = intent.getBooleanExtra("isFullScreen", false);
        isFullScreen = fullScreen;
        taskConnectFullLoading = intent.getBooleanExtra("isTaskConnectFullLoading", taskConnectFullLoading);
        String address = intent.getStringExtra("address");
        ensureWindow();
        if (address != null) {
            isCasting = true;
            surfaceHelper.setSourceAddress(address, intent.getIntExtra("port", 0));
            showCastWindow();
        } else if (intent.getBooleanExtra("show_display_init_window", false)) {
            initWindowView.setVisibility(View.VISIBLE);
        }
        return START_NOT_STICKY;
    }

    private void ensureWindow() {
        if (windowView != null) {
            return;
        }
        windowView = LayoutInflater.from(this).inflate(R.layout.service_display, null);
        initWindowView = windowView.findViewById(R.id.ll_connect_progress_bar);
        displayContainer = windowView.findViewById(R.id.rl_video_surface_view);
        videoArea = windowView.findViewById(R.id.surface_display);
        minimizeLayout = (RelativeLayout) windowView;
        coverView = windowView.findViewById(R.id.rl_transition_cover);
        menuBar = windowView.findViewById(R.id.rl_menu);
        // The menu bar's slide animations mark it (tag TRUE while one runs) for the panel menu to wait on.
        animationView = menuBar;
        menuExtraView = windowView.findViewById(R.id.menu_extra_view);
        titleView = windowView.findViewById(R.id.tv_window_tile);
        menuArrowView = windowView.findViewById(R.id.iv_window_title_arrow);
        captureImageView = windowView.findViewById(R.id.iv_overlay);
        secrecyLayout = windowView.findViewById(R.id.rl_secrecy);
        secrecyView = windowView.findViewById(R.id.tv_privacy_reminder);
        secrecyPayView = windowView.findViewById(R.id.tv_obscured_password);
        secrecyCardView = windowView.findViewById(R.id.tv_obscured_lock_screen);
        panelMenu = new DisplayServicePanelMenu();
        panelMenu.init(this, windowView, menuBar, 8 * density);
        menuController = panelMenu;
        keyBoard.bindView(this, windowView);
        // The phone's control messages reach the sink once the window's views and callbacks are there.
        CastSink.getInstance().setPrivacyCallback(this);
        CastSinkManager.getInstance().getSourceMessageSender().setEnabled(true);
        windowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, PixelFormat.TRANSLUCENT);
        windowParams.gravity = Gravity.TOP | Gravity.START;
        defaultWindowParams = new WindowManager.LayoutParams();
        defaultWindowParams.copyFrom(windowParams);
        windowManager.addView(windowView, windowParams);
        windowAdded = true;
        windowShowing = true;
        updateWindowSize(fullScreen);
        // Files and text dragged onto the picture go to the source, and the source's drags follow the pointer here.
        dragTipWindow = new DragTipWindow(this, screenWidth, screenHeight, TOP_OFFSET, LEFT_OFFSET, scale);
        dragTipWindow.createWindowParams(orientation);
        dragTipWindow.showTipView(windowManager, getContentResolver());
        dragTipWindow.bindDropViews(windowView);
        dragTipWindow.setupDragListeners((VideoSurfaceView) videoArea, displayContainer);
        // The menu bar's buttons: minimize hides the window (the notification's Show window brings it back); full
        // screen fills the screen with the picture and back.
        windowView.findViewById(R.id.ib_minimize).setOnClickListener(view -> minimizeWindow());
        windowView.findViewById(R.id.ib_full_screen).setOnClickListener(view -> toggleFullScreen());
        // Drags of the window (and the bubble's presses in full screen) slide it within the screen's edges.
        touchHelper = new WaterSlideTouchHelper(this);
        // A press that starts on the menu bar is the bubble's: released in place it opens the panel menu.
        windowView.setOnTouchListener((view, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                bubbleController.pressed = panelMenu.touching;
                panelMenu.touching = false;
            }
            return touchHelper.onTouch(view, event);
        });
    }

    private void showCastWindow() {
        if (displayView != null) {
            return;
        }
        displayView = surfaceHelper.initSurfaceView(getContentResolver(), windowView, density,
                new DisplayServiceCallback() {
                    @Override
                    public void onGlobalLayout(int width, int height) {
                        displayWidth = width;
                        displayHeight = height;
                    }

                    @Override
                    public void onFrameSizeChanged(int width, int height) {
                        streamWidth = width;
                        streamHeight = height;
                        sourceWidth = width;
                        sourceHeight = height;
                        // The decoder reports from the network or codec thread; the window is laid
                        // out on the main thread.
                        handler.post(DisplayService.this::refreshDisplayLayout);
                    }
                });
        // A touch on the picture goes to the source, mapped from the view onto the source's frame.
        displayView.setOnTouchListener((view, event) -> {
            CastSink.getInstance().sendTouchEvent(event, new Size(streamWidth, streamHeight),
                    new Size(view.getWidth(), view.getHeight()));
            return true;
        });
        initWindowView.setVisibility(View.GONE);
    }

    void handleServiceMessage(Message msg) {
        EasyLog.debug(TAG, "handleMessage: ", msg.what);
        switch (msg.what) {
            case MSG_CLOSE:
                // Closed on the pad (the callers have told the phone's server to close): the
                // sink's channels and the P2P link end; a second close before onDestroy finds it
                // released.
                if (!isReleased) {
                    isReleased = true;
                    CastSink.getInstance().deInit();
                    P2PManager.getInstance().disconnect(CastStatusCode.CAST_DISCONNECT_CLOSE_DISPLAY_SERVICE);
                    ReconnectHandle.getInstance().release();
                }
                stopSelf();
                break;
            case MSG_DISCONNECTED:
                stopSelf();
                break;
            case MSG_CONNECT_FAILED:
                connectFailedShown = true;
                surfaceHelper.showConnectFailed();
                break;
            case MSG_KEEP_SCREEN_ON:
                setKeepScreenOn(true);
                break;
            case MSG_CANCEL_SCREEN_ON:
                setKeepScreenOn(false);
                break;
            case MSG_RECONNECTING:
                surfaceHelper.showConnectLoadingView();
                break;
            case MSG_SHOW_WINDOW:
                if (windowView != null) {
                    windowView.setVisibility(View.VISIBLE);
                    windowShowing = true;
                    isMinMaxWindow = false;
                }
                break;
            default:
                break;
        }
    }

    private void setKeepScreenOn(boolean on) {
        if (windowView != null) {
            windowView.setKeepScreenOn(on);
        }
    }

    public Handler getHandler() {
        return handler;
    }

    public Handler getServiceHandler() {
        return handler;
    }

    public Handler t() {
        return handler;
    }

    /** The window is attached and a cast is running in it. */
    public boolean M() {
        return isAttachedToWindow() && isCasting;
    }

    public boolean isAttachedToWindow() {
        return windowView != null && windowView.isAttachedToWindow();
    }

    public Size getWindowSize() {
        return new Size(windowWidth, windowHeight);
    }

    public Size getAppScreenSize() {
        return new Size(displayWidth, displayHeight);
    }

    public void updateWindowSize(boolean full) {
        if (full) {
            windowWidth = screenWidth;
            windowHeight = screenHeight;
        } else {
            // The screen's portrait shape, two thirds of the screen high: in landscape too it lies on the screen.
            windowWidth = Math.min(screenWidth, screenHeight) * 2 * screenHeight
                    / (3 * Math.max(screenWidth, screenHeight));
            windowHeight = screenHeight * 2 / 3;
        }
        windowLeft = windowPosition.x;
        windowTop = windowPosition.y;
        windowRight = windowLeft + windowWidth;
        windowBottom = windowTop + windowHeight;
        fullScreenSize = full ? 0 : menuHeight;
        updateWindowLayout();
    }

    public void updateWindowLayout() {
        if (windowAdded && windowParams != null) {
            windowParams.x = windowPosition.x;
            windowParams.y = windowPosition.y;
            windowParams.width = windowWidth;
            windowParams.height = windowHeight;
            windowManager.updateViewLayout(windowView, windowParams);
        }
    }

    public void refreshDisplayLayout() {
        if (displayContainer != null) {
            displayContainer.requestLayout();
        }
    }

    public void resetFullScreenLayout() {
        fullScreen = true;
        isFullScreen = true;
        updateWindowSize(true);
        refreshDisplayLayout();
    }

    public void updateSurfaceLayout(int orientation, RelativeLayout.LayoutParams params) {
        if (displayView == null || params == null) {
            return;
        }
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        displayView.setLayoutParams(params);
    }

    public void updateAppScreenState(boolean appScreen) {
        windowState = appScreen ? 1 : 0;
    }

    public void onSwitchedToMirrorScreen() {
        updateAppScreenState(false);
        refreshDisplayLayout();
    }

    public void onSwitchedToAppScreen() {
        updateAppScreenState(true);
        refreshDisplayLayout();
    }

    public void setImmersionMode(boolean immersion) {
        immersionMode = immersion;
    }

    public void enterImmersionMode() {
        if (menuBar != null) {
            menuBar.setVisibility(immersionMode ? View.GONE : View.VISIBLE);
        }
    }

    public void setCaptureImageVisibility(int visibility) {
        if (captureImageView != null) {
            captureImageView.setVisibility(visibility);
        }
    }

    public boolean isRunningAnimation() {
        return animationView != null && animationView.getAnimation() != null
                && !animationView.getAnimation().hasEnded();
    }

    public void updateLoadingState() {
        if (initWindowView != null && decoding) {
            initWindowView.setVisibility(View.GONE);
        }
    }

    public void onLoadingVisibilityChange() {
        updateLoadingState();
    }

    public void setDecoding(boolean decoding) {
        this.decoding = decoding;
    }

    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }

    public void onSourceDeviceInfo(ServerReadyInfo stored, ServerReadyInfo ready) {
        EasyLog.debug(TAG, "onSourceDeviceInfo ", ready);
        isCasting = true;
    }

    public void switchToMinMaxWindow() {
        isMinMaxWindow = !isMinMaxWindow;
        if (windowView != null) {
            windowView.setVisibility(isMinMaxWindow ? View.GONE : View.VISIBLE);
        }
        windowShowing = !isMinMaxWindow;
    }

    public void minimizeWindow() {
        if (!isMinMaxWindow) {
            bigWindowPoint.set(windowPosition.x, windowPosition.y);
            switchToMinMaxWindow();
        }
    }

    public void onMinimizeWindowShown() {
        windowShowing = false;
    }

    /** The full-screen button: the window fills the screen (and tells the source), or goes back to its size. */
    public void toggleFullScreen() {
        Size size = new Size(streamWidth, streamHeight);
        if (!fullScreen) {
            surfaceHelper.openFullScreen(this, size, true, new Gson(), orientation, null, true, false, false);
            onWindowFull();
        } else {
            surfaceHelper.releaseDisplayInfo(this, size, false, new Gson(), orientation, true);
            fullScreen = false;
            isFullScreen = false;
            updateWindowSize(false);
            refreshDisplayLayout();
        }
    }

    public void onWindowFull() {
        resetFullScreenLayout();
    }

    public void onWindowTouchEnd() {
        windowLeft = windowPosition.x;
        windowTop = windowPosition.y;
        windowRight = windowLeft + windowWidth;
        windowBottom = windowTop + windowHeight;
    }

    public void setMinimizeOnRight(boolean right) {
        minimizeOnRight = right;
    }

    public void onMinimizeSideChanged(boolean left) {
        minimizeOnRight = !left;
    }

    public void setFloatingBallDragged(boolean dragged) {
        floatingBallDragged = dragged;
    }

    public void setFloatingBallOffsetY(int offsetY) {
        floatingBallOffsetY = offsetY;
    }

    public void offsetMinimizeWindowY(int dy) {
        bigWindowPoint.y += dy;
    }

    public void initDisplayServiceLink() {
        displayServiceLink = DisplayServiceLink.getInstance(displayServiceLink);
    }

    public void showLinkService() {
        initDisplayServiceLink();
    }

    public void prepareOpenFile() {
        if (isMinMaxWindow) {
            switchToMinMaxWindow();
        }
    }

    public void reconnect() {
        connectFailedShown = false;
        surfaceHelper.showConnectLoadingView();
        CastSinkManager.getInstance().reconnect();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientation = newConfig.orientation;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        updateWindowSize(fullScreen);
        if (touchHelper != null) {
            touchHelper.setConfigurationChanged(true);
            touchHelper.initEdges(orientation);
        }
        if (dragTipWindow != null) {
            dragTipWindow.updateWindowPosition(windowManager, orientation);
        }
    }

    @Override
    public void onDestroy() {
        isReleased = true;
        isCasting = false;
        handler.removeCallbacksAndMessages(null);
        DisplayServiceLink.release(displayServiceLink);
        CastSink.getInstance().setPrivacyCallback(null);
        CastSink.getInstance().setDragCallback(null);
        CastSinkManager.getInstance().getSourceMessageSender().setEnabled(false);
        DropDialogManager.getInstance().deInit();
        NotificationManager2.getInstance().unregisterReceiver(this);
        if (windowAdded) {
            windowManager.removeViewImmediate(windowView);
            dragTipWindow.removeTipView(windowManager);
            windowAdded = false;
        }
        windowShowing = false;
        if (instance == this) {
            instance = null;
            CastModuleHook.setBeforeAppDetails(null);
        }
        super.onDestroy();
    }

    // The phone's privacy messages arrive on the control channel's thread; the views change on the main thread.
    @Override
    public void onPrivacyViewVisibility(boolean visibility, int type) {
        handler.post(() -> {
            // Type 1: a password is being entered on the phone; otherwise a secure page is in front.
            secrecyPayView.setVisibility(visibility && type == 1 ? View.VISIBLE : View.GONE);
            secrecyView.setVisibility(visibility && type != 1 ? View.VISIBLE : View.GONE);
            updateSecrecyLayout();
        });
    }

    @Override
    public void onPhoneIsLock(boolean isLock) {
        handler.post(() -> {
            secrecyCardView.setVisibility(isLock ? View.VISIBLE : View.GONE);
            updateSecrecyLayout();
        });
    }

    private void updateSecrecyLayout() {
        boolean shown = secrecyView.getVisibility() == View.VISIBLE || secrecyPayView.getVisibility() == View.VISIBLE
                || secrecyCardView.getVisibility() == View.VISIBLE;
        secrecyLayout.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onShowLoading() {
        handler.post(() -> surfaceHelper.setLoadingVisibility(View.VISIBLE));
    }

    @Override
    public void onExitLoading(boolean isCastPadPrivacy) {
        handler.post(() -> surfaceHelper.setLoadingVisibility(View.INVISIBLE));
    }

    /** The connected notification again, with the sound device as it is now. */
    @Override
    public void updateNotification() {
        NotificationManager2.getInstance().startConnectedForeground(this, NOTIFICATION_ID, 1);
    }

    @Override
    public void updateDisplayInfo(DisplayInfo displayInfo) {
        DisplayInfoManager.getInstance().setDisplayInfo(displayInfo);
    }

    // The window has no view for the phone's fold, launcher, navigation and background-screen states.
    @Override
    public void onExitBackgroundScreen() {
    }

    @Override
    public void onPhoneIsFlipFold(boolean isFlipFold) {
    }

    @Override
    public void onFoldablePhoneIsCollapseOrExpand() {
    }

    @Override
    public void onPhoneIsLauncher(boolean isHome, String pkgName) {
    }

    @Override
    public void onPhoneConfigInfo(PhoneConfigInfo phoneConfigInfo) {
    }

    /** The touch state of the floating menu bubble. */
    public class BubbleController {
        public boolean pressed;

        public void onClick() {
            pressed = false;
            if (panelMenu != null) {
                panelMenu.toggle();
            }
        }

        public void onRelease() {
            pressed = false;
        }
    }

    /** The window's reactions to the panel menu and to the projection switch. */
    public class WindowController {
        public void onProjectionSwitch() {
            screenSwitcher.prepareSwitch();
            screenSwitcher.switchScreen(windowState == 0);
        }

        public void onPanelMenuShow() {
            if (menuArrowView != null) {
                menuArrowView.setVisibility(View.VISIBLE);
            }
        }

        public boolean isConnected() {
            return connectionController.connected;
        }
    }

    /** Whether the link to the source is up, as the notification and menu show it. */
    public class ConnectionController {
        boolean connected = true;

        public void setConnected(boolean connected) {
            this.connected = connected;
            isCasting = connected;
        }
    }

    /** Switches the window between the mirrored screen and an app screen. */
    public class ScreenSwitcher {
        public void prepareSwitch() {
            if (panelMenu != null) {
                panelMenu.hide();
            }
        }

        public void switchScreen(boolean toAppScreen) {
            if (toAppScreen) {
                onSwitchedToAppScreen();
            } else {
                onSwitchedToMirrorScreen();
            }
        }
    }

    /** Starts the sink's side services once the picture runs. */
    public class SinkHelper {
        public void start(Context context) {
            isCasting = true;
            EasyLog.debug(TAG, "sink helper start ", context != null);
        }
    }

    /** The slide-in panel of the window. */
    public class SinkPanel {
        public void collapse() {
            if (panelMenu != null && panelMenu.isShowing()) {
                panelMenu.hide();
            }
        }
    }
}
