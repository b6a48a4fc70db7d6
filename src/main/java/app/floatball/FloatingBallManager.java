/*
 * Shows a floating ball as an overlay window and keeps it against a screen edge, clear of system
 * bars, display cutouts and vertical ranges reported by two bound services. The constructor
 * restores the last saved edge and offset for the current rotation and adds the window hidden. It
 * then posts a snap to an edge followed by a fade-in. Most moves go through moveIdleViewWindow,
 * which ignores calls while the view is detached. Event-bus handlers set mode flags that hide the
 * ball, and it is shown again only when isAnyModeActive finds every flag clear. destroy unbinds
 * and unregisters at once and removes the window 150 ms later.
 */
package app.floatball;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;

import com.vivo.favorite.nail.model.NailModel;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.events.EventBus;
import com.vivo.upnpserver.utils.AccessibilityUtils;
import com.vivo.upnpserver.utils.AnimationUtils2;
import com.vivo.upnpserver.utils.LogBufferUtils;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.PushStatusMarkUtils;
import com.vivo.upnpserver.utils.SharedPrefUtils;
import com.vivo.upnpserver.utils.UpnpUtils;
import com.vivo.upnpserver.view.floatingball.ui.FloatingBallIdleView;
import com.vivo.virtualbutton.service.MutexModel;

import app.report.EventTracker;
import app.presentation.BackgroundCastUtil;
import app.tips.TipsPopupView;
import app.tips.TipsPopupViewHolder;
import app.upnp.UpnpDeviceManager;
import config.ReportConfig;
import nail.NailService;
import screen.OrientationUtil;
import event.ChildrenModeEvent;
import event.DisplayEvent;
import event.LayoutEvent;
import event.MotorModeEvent;
import event.ScreenCaptureEvent;
import event.ScreenshotEvent;
import event.ToolsVisibilityEvent;
import report.ReportManager2;
import screenshot.ScreenshotUtils;
import virtualbutton.VirtualButtonService;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import displayutil.DisplayInfo2;
import displayutil.IrregularScreenUtils;
import displayutil.NavigationStateManager;
import displayutil.PolygonHitTester;
import displayutil.SystemServicesProxy;

public class FloatingBallManager {
    /**
     * The app-icon animation currently in use. Each new icon animation cancels a running one first
     * and replaces this field, so only one set drives appIconView at a time.
     */
    private AnimatorSet iconAnimatorSet;
    /**
     * Content inflated into idleView; it holds both icon views.
     */
    private View idleViewContainer;
    /**
     * Refreshed by onConfigurationChanged. Its delayed pass sets it to 0 when the window's
     * on-screen Y equals its layout Y, meaning layout coordinates already start at the screen top.
     */
    private int statusbarHeight;
    /**
     * Target alpha for every hide animation started by the event handlers.
     */
    private final float hiddenAlpha = 0;
    private final static float shownAlpha = 1;
    /**
     * Pixel gap kept between the ball and the left or right edge when snapping. It is read from
     * resources when the class loads, so the application instance must exist before this class is
     * first touched.
     */
    private static final int edgeMargin = UpnpApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.floating_ball_margin_edge);
    private NavigationStateManager navBarHelper;
    private FloatingBallPositionStore positionHelper;
    private FloatingBallIdleView idleView;
    private AnimatorSet floatAnimatorSet;
    private DisplayInfo2 screenHelper;
    /**
     * Cubic bezier easing used by upOrCancelIdleView for both its portrait and landscape snaps.
     */
    private static final Interpolator bounceInterpolator = new PathInterpolator(0.16f, 0.43f, 0.36f, 1f);
    /**
     * While true, screenshot and capture events return at once and the screenshot recovery
     * runnable does nothing.
     */
    private boolean suppressed = false;
    /**
     * True from the start of an animateIdleView move until its end callback has run; read through
     * isAnimating.
     */
    private boolean animating = false;
    private boolean positionLocked;
    private long lastTouchTime = SystemClock.elapsedRealtime();
    /**
     * Target computed by the first pass of onConfigurationChanged and adjusted again by its
     * delayed pass, so both passes share these two values.
     */
    private int configChangedX, configChangedY;
    private boolean visible = true;
    /**
     * appIconView shows the casting app's icon inside the ball; guideIconView shows the drawable
     * picked by updateGuideIcon.
     */
    private ImageView appIconView, guideIconView;
    /**
     * Read once in the constructor and only written to the log by isAnyModeActive; it does not
     * affect whether the ball shows.
     */
    private boolean keyguardShowed = false;

    /**
     * Each of these four flags marks a mode that keeps the ball hidden. isAnyModeActive ORs them,
     * so the ball returns only after every one has been cleared.
     */
    private boolean inChildMode = false;
    private boolean duringScreenShot = false;
    private boolean duringSuperCapture = false;
    private boolean duringRealMotorMode = false;

    private WindowManager windowManager;
    /**
     * Bound to the main looper, so posted snaps, delayed config passes and destroy cleanup all run
     * on the UI thread, where window-manager view updates must happen.
     */
    private Handler handler;

    /**
     * rotation is read once in the constructor and is used for corner math and as the key when
     * saving position. savedX holds the saved edge code and savedY the offset along that edge,
     * both set after each snap.
     */
    private int rotation, savedX, savedY;

    /**
     * Proxy set when the service connects and cleared on disconnect; mutexModel is refreshed
     * through it on connect and on each status broadcast.
     */
    private VirtualButtonService virtualButtonService;
    private MutexModel mutexModel; // 虚拟按键服务返回的状态和位置信息
    /**
     * Set on connect; nailModel is read from it once, at connect time only.
     */
    private NailService nailService;
    private NailModel nailModel; // 常用功能入口的位置
    private Context context;
    /**
     * Package whose icon is currently shown in the ball, or null when none is.
     * updateIdleViewContent uses null versus non-null to choose between a fresh show and an icon
     * swap.
     */
    private String mirracastPackage;

    /**
     * Re-snaps when the navigation state changes. If the saved edge equals the edge
     * computeRotationCorner gives for the current rotation, that edge is forced; otherwise -1 lets
     * adjustToScreenEdge choose from the ball's position. Example: at ROTATION_90 the corner is 2,
     * so a saved edge of 2 leads to adjustToScreenEdge(true, 2), which keeps the ball on the right
     * edge.
     */
    private NavigationStateManager.StateChangeListener screenChangeListener = new NavigationStateManager.StateChangeListener() {
        @Override
        public void onStateChanged() {
            // Posted because the listener may be called off the main thread, and
            // adjustToScreenEdge reads and writes the window.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    boolean shouldSnapToRotationCorner = savedX == computeRotationCorner();
                    adjustToScreenEdge(true, shouldSnapToRotationCorner ? computeRotationCorner() : -1);
                }
            });
        }
    };
    FloatingBallIdleView.ClickListener idleViewClickListener = new FloatingBallIdleView.ClickListener() {
        @Override
        public void onClick() {
            Logger2.i("FloatingBallManager", "   floatingball  click");
            LogBufferUtils.logWithTag("FloatingBallManager", "onFloatingBallClick");
            // Any click on the ball sets the guide flag to true. isNavBarHidden returns its
            // negation, so from then on updateGuideTipUI stops creating the tip popup.
            if (guideTipPopup != null) {
                SharedPrefUtils.setFloatBallGuideNeeded(true);
                guideTipPopup.dismiss();
            }

            UpnpApplication.getInstance().notifyShowPlayObservers();
            EventTracker.trackSingleEvent("A108|10007", null);
        }

    };
    /**
     * Posted 1500 ms after a screenshot-start event. It clears duringScreenShot and tries to show
     * the ball, so the ball comes back after that delay even without an end event; the end event
     * removes it from the queue.
     */
    private Runnable screenshotRecoverRunnable = new Runnable() {
        @Override
        public void run() {
            if (!suppressed) {
                Logger2.i("FloatingBallManager", "Screen shot: Recover floating ball to show.");
                duringScreenShot = false;
                hideIdleViewIfInactive(false);
            }
        }
    };
    /**
     * On connect, fetches the service's status and position into mutexModel, then re-snaps through
     * upOrCancelIdleView(true) so the ball moves around the newly reported range. A
     * RemoteException is logged and neither mutexModel nor the position changes.
     */
    private ServiceConnection virtualButtonConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            virtualButtonService = VirtualButtonService.Stub.asInterface(service);
            try {
                mutexModel = virtualButtonService.getStatusAndPosition();
                upOrCancelIdleView(true);
            } catch (RemoteException e) {
                Logger2.e("FloatingBallManager", "getVirtualButtonStatusAndPosition: " + e.toString());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the proxy lets bindVirtualButtonService bind again; mutexModel keeps its
            // last value, so snaps keep avoiding the last reported range.
            if (virtualButtonService != null) {
                virtualButtonService = null;
            }
        }
    };
    /**
     * On every status broadcast, refreshes mutexModel when the service is connected, then re-snaps
     * whether or not the refresh worked.
     */
    private BroadcastReceiver virtualStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("virtual_status");
            if (virtualButtonService != null) {
                try {
                    mutexModel = virtualButtonService.getStatusAndPosition();
                } catch (RemoteException e) {
                    Logger2.e("FloatingBallManager", "getVirtualButtonStatusAndPosition mVirtualButtonStatus " + e.toString());
                }
            }

            upOrCancelIdleView(true);
            // no status value needs its own handling
            switch (action) {
                default:
                    break;
            }
        }
    };

    private void noop() {
    }

    /**
     * On connect, reads nailModel once; collectBlockedRanges then treats it as a vertical range to
     * avoid. Disconnect only logs, so nailService and nailModel keep their values.
     */
    private ServiceConnection nailConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger2.e("FloatingBallManager", "mNailConnection :onServiceConnected");
            nailService = NailService.Stub.asInterface(service);
            try {
                nailModel = nailService.getStatusAndPosition();
            } catch (RemoteException e) {
                Logger2.e("FloatingBallManager", "getNailStatusAndPosition :" + e.toString());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger2.e("FloatingBallManager", "mNailConnection :onServiceDisconnected");
        }
    };

    /**
     * Created during field initialisation with new Handler(), which uses the constructing thread's
     * Looper and throws if that thread has none, so the manager must be built on a Looper thread.
     */
    private ContentObserver taskbarObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Logger2.debug("FloatingBallManager", "taskbar: show = " + UpnpUtils.isTaskBarFullyVisible());
            // Keeps the ball's bottom inside the work area when the taskbar setting changes; X is
            // left as is. Example: work area 2000, ball height 150, y 1900 becomes 1850, while y
            // 1200 stays.
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) idleView.getLayoutParams();
            int moveToY = layoutParams.y > UpnpUtils.getWorkAreaHeight(context) - idleView.getMeasuredHeight() ? UpnpUtils.getWorkAreaHeight(context) - idleView.getMeasuredHeight() : layoutParams.y;
            int moveToX = layoutParams.x;
            moveIdleViewWindow(moveToX, moveToY);
        }
    };

    /**
     * Interpolates each axis linearly between two Positions and truncates to int; used by
     * upOrCancelIdleView's ValueAnimator.ofObject. Example: start (0,100), end (200,300), fraction
     * 0.5 gives (100,200).
     */
    public class PositionEvaluator implements TypeEvaluator {
        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            Position startPosition = (Position) startValue;
            Position endPosition = (Position) endValue;
            int x = (int) (startPosition.getX() + fraction * (endPosition.getX() - startPosition.getX()));
            int y = (int) (startPosition.getY() + fraction * (endPosition.getY() - startPosition.getY()));
            return new Position(x, y);
        }
    }

    /**
     * Immutable pair of window coordinates used as the animated value in upOrCancelIdleView.
     */
    public class Position {
        private int x;
        private int y;

        public Position(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }
    }

    /**
     * Set at the end of the constructor, so constructing the class directly also replaces what
     * getInstance returns.
     */
    private static FloatingBallManager instance;

    /**
     * The order here matters. Helpers and the handler must exist before the view, and rotation
     * plus the saved position must be read before addIdleViewToWindow, which looks up the stored
     * point by rotation and posts the first snap. Bus, service, receiver and observer registration
     * follow once the window exists, because their callbacks move the view.
     */
    public FloatingBallManager(Context context) {
        this.context = context;
        // Set on the passed context before any view is created, so FloatingBallIdleView and the
        // inflated content both pick up this theme.
        this.context.setTheme(R.style.FloatBallCustomTheme);

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenHelper = DisplayInfo2.getInstance(context);
        navBarHelper = NavigationStateManager.getInstance(context);
        navBarHelper.addListener(screenChangeListener);

        handler = new Handler(Looper.getMainLooper());
        positionHelper = FloatingBallPositionStore.getInstance(context);
        Logger2.i("FloatingBallManager", " FloatingBallManager ");
        idleView = new FloatingBallIdleView(context, idleViewClickListener);
        idleView.setFloatingBallManager(this);
        rotation = SystemServicesProxy.getInstance(context).getDisplayRotation(Display.DEFAULT_DISPLAY);
        // savedX and savedY are filled before the first snap, so the navigation listener can
        // compare against the saved edge even before adjustToScreenEdge has run.
        FloatingBallPosition position = positionHelper.load();
        savedX = position.alongEdge;
        savedY = position.translation;
        keyguardShowed = SystemServicesProxy.getInstance(context).isKeyguardLocked();
        addIdleViewToWindow();

        EventBus.getInstance().register(this);

        bindVirtualButtonService();
        bindNailService();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.vivo.action.virtual_status");
        // From API level 34 a context-registered receiver must declare whether it is exported;
        // this one is registered as not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            context.registerReceiver(virtualStatusReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(virtualStatusReceiver, filter);
        }
        // Both settings keys feed the same observer, which only clamps the ball's Y to the work
        // area.
        context.getContentResolver().registerContentObserver(Settings.System.getUriFor("pref_task_bar_visible_for_others"), false, taskbarObserver);
        context.getContentResolver().registerContentObserver(Settings.Secure.getUriFor("pref_task_bar_show_for_others"), false, taskbarObserver);
        instance = this;
    }

    /**
     * Lazily builds the manager with the application context on first use; later calls return the
     * same object unless a direct construction has replaced it.
     */
    public static FloatingBallManager getInstance() {
        if (instance == null) {
            instance = new FloatingBallManager(UpnpApplication.getInstance());
        }
        return instance;
    }


    // edge codes: 0 left, 1 top, 2 right, 3 bottom
    private int computeRotationCorner() {
        int rotationCorner;

        switch (rotation) {
            case Surface.ROTATION_90:
                rotationCorner = 2;
                break;
            case Surface.ROTATION_270:
                rotationCorner = navBarHelper.isLandscapeAlwaysRight()
                        ? 2
                        : 0;
                break;
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
            default:
                rotationCorner = 3;
        }
        return rotationCorner;
    }

    /**
     * Takes the window's left X, adds half the ball width to get its centre, and compares that
     * with half the available width. Example: available 1080, ball 120, margin 20, X 600 gives
     * centre 660, which is past 540, so it returns 1080 - 120 - 20 = 940; X 300 returns the
     * fallback.
     */
    private int computeSnapX(int curCenterX, int fallback) {
        boolean leftHalf = (curCenterX + idleView.getMeasuredWidth() / 2) <= UpnpUtils.getAvailableWidthNoNav(context) / 2;
        return leftHalf ? fallback
                : UpnpUtils.getAvailableWidthNoNav(context) - idleView.getMeasuredWidth() - edgeMargin;
    }

    /**
     * Returns 0 for an empty list; the unchecked cast means the list must hold Integers.
     */
    private Integer minOf(List list) {
        return list.isEmpty() ? 0 : (Integer) Collections.min(list);
    }

    private Integer maxOf(List list) {
        return list.isEmpty() ? 0 : (Integer) Collections.max(list);
    }

    /**
     * Returns a flat list of Y values, a top and a bottom for each reported range. Callers use
     * only its min and max, so all ranges merge into one band from the highest top to the lowest
     * bottom. nailModel counts only while visible. In mutex mode 1 it counts for states 0 and 2;
     * in mode 2 the comma-separated bounds string supplies the top at index 1 and the height at
     * index 3. Example: "0,1500,1080,200" adds 1500 and 1700.
     */
    private List collectBlockedRanges() {
        List list = new ArrayList();

        if (nailModel != null && nailModel.isVisible()) {
            int y = nailModel.getY();
            list.add(y);
            list.add(y + nailModel.getHeight());
        }

        if (mutexModel != null) {
            switch (mutexModel.mode) {
                case 1:
                    if (mutexModel.state == 0 || mutexModel.state == 2) {
                        int y = mutexModel.top;
                        list.add(y);
                        list.add(y + mutexModel.height);
                    }
                    break;
                case 2:
                    String bottomPosition = mutexModel.bounds;
                    if (!TextUtils.isEmpty(bottomPosition)) {
                        String[] splitStrings = bottomPosition.split(",");
                        try {
                            int y = Integer.parseInt(splitStrings[1]);
                            int a = Integer.parseInt(splitStrings[3]);
                            list.add(y);
                            list.add(y + a);
                        } catch (NumberFormatException e) {
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return list;
    }

    /**
     * Binds only while the connection object still exists and no proxy is held; unbindNailService
     * nulls the connection, so after destroy this never binds again. BIND_AUTO_CREATE starts the
     * service if it is not running.
     */
    private void bindNailService() {
        if (nailConnection != null && nailService == null) {
            Intent intent = new Intent();
            intent.setAction("vivo.favorite.nail.exportservice");
            intent.setPackage("com.vivo.favorite");
            context.bindService(intent, nailConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void bindVirtualButtonService() {
        if (virtualButtonConnection != null && virtualButtonService == null) {
            Intent intent = new Intent();
            intent.setAction("com.vivo.virtualbutton.service.VirtualButtonManagerService");
            intent.setPackage("com.vivo.virtualbutton");
            context.bindService(intent, virtualButtonConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Guarded by the attach check because WindowManager throws IllegalArgumentException when asked
     * to remove a view it does not hold.
     */
    private void removeIdleViewImmediate() {
        if (idleView != null && idleView.isAttachedToWindow()) {
            windowManager.removeViewImmediate(idleView);
        }
    }

    /**
     * Nulling the connection makes a second call a no-op; unbindService throws
     * IllegalArgumentException for a connection that is not bound.
     */
    private void unbindNailService() {
        if (nailConnection != null) {
            context.unbindService(nailConnection);
            nailConnection = null;
        }
    }

    private void unbindVirtualButtonService() {
        if (virtualButtonConnection != null) {
            context.unbindService(virtualButtonConnection);
            virtualButtonConnection = null;
        }
    }

    /**
     * Logs all mode flags, including the keyguard state, but returns only the OR of the four mode
     * flags.
     */
    private boolean isAnyModeActive() {
        Logger2.i("FloatingBallManager", "mKeyguardShowed==>" + keyguardShowed + ",mInChildMode==>" + inChildMode
                + ",mDuringScreenShot==>" + duringScreenShot + ",mDuringSuperCapture==>" + duringSuperCapture
                + ",mDuringRealMotorMode==>" + duringRealMotorMode);
        return inChildMode || duringScreenShot || duringSuperCapture || duringRealMotorMode;
    }

    /**
     * Starts the show animation to full alpha when no mode is active and otherwise leaves the view
     * alone. This is the only path that calls startFloatingBallAnimation with isShow true.
     */
    private void hideIdleViewIfInactive(boolean immediate) {
        if (!isAnyModeActive()) {
            startFloatingBallAnimation(true, shownAlpha);
        }
    }

    /**
     * Moves the ball onto an edge and saves the result. It picks an edge, clamps the target inside
     * an inset band, shifts it off the navigation bar and display cutout, adjusts for landscape
     * bars and the work area, then moves. The move is either a 250 ms animation or immediate, and
     * afterwards savedX, savedY and the position store get the edge code and the offset along that
     * edge. cornerOverride -1 chooses the edge from the ball's position, 0 to 2 force an edge, and
     * any other value forces the bottom.
     */
    public void adjustToScreenEdge(boolean animate, int cornerOverride) {
        // edge codes: 0 left, 1 top, 2 right, 3 bottom
        final int corner;
        final int moveToX;
        final int moveToY;
        // position along the chosen edge, stored together with the edge code
        final int translation;

        // Returns without saving anything while the view is detached, for example before the first
        // add has taken effect or after destroy has removed it.
        if (!idleView.isAttachedToWindow()) {
            Logger2.i("FloatingBallManager", "adjustFloatingBallIdleViewWindowToScreenEdge >> FloatingBallIdleView has not attached to window.");
            return;
        }

        final int displayWidth = screenHelper.getDisplayWidth();
        final int displayHeight = screenHelper.getDisplayHeight();
        final int floatBallWidth = idleView.getWidth();
        final int floatBallHeight = idleView.getHeight();
        // The value from getLeftOffset serves as the inset on all four sides in the clamps below.
        final int topOffset = screenHelper.getLeftOffset();

        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) idleView.getLayoutParams();
        int originX = layoutParams.x;
        int originY = layoutParams.y;
        int originRightEdge = displayWidth - originX - floatBallWidth;
        int floatCenterX = originX + floatBallWidth / 2;
        int floatCenterY = originY + floatBallHeight / 2;
        // The centre is pulled into 1 to size-1 so the polygon tests get a point on the display
        // even when the window hangs partly off screen. Example: originX -80 with width 120 gives
        // centre -20, which becomes 1.
        floatCenterX = floatCenterX <= 0 ? 1 : floatCenterX >= displayWidth ? displayWidth - 1 : floatCenterX;
        floatCenterY = floatCenterY <= 0 ? 1 : floatCenterY >= displayHeight ? displayHeight - 1 : floatCenterY;
        Point center = new Point(floatCenterX, floatCenterY);

        List<Point> screenCorners = getScreenCorners();
        List<Point> navBarCorners = getNavBarCorners();

        // Automatic choice: a centre inside the top trapezoid goes to the top edge with X kept,
        // inside the bottom shape to the bottom, and otherwise to whichever side gap is smaller.
        // Example: display 1080, ball 120, x 300 gives a left gap of 300 and a right gap of 660,
        // so the left edge.
        if (cornerOverride == -1) {
            if (PolygonHitTester.contains(center, screenCorners)) {
                moveToX = layoutParams.x;
                moveToY = 0;
                translation = moveToX;
                corner = 1;
            } else if (PolygonHitTester.contains(center, navBarCorners)) {
                moveToX = layoutParams.x;
                moveToY = displayHeight - floatBallHeight;
                // The bottom Y is also written straight into the live layout params here; the
                // animation still starts from originY, which was read earlier.
                layoutParams.y = moveToY;
                translation = moveToX;
                corner = 3;
            } else if (originX < originRightEdge) {
                moveToX = 0;
                moveToY = layoutParams.y;
                translation = moveToY;
                corner = 0;
            } else {
                moveToX = displayWidth - floatBallWidth;
                moveToY = layoutParams.y;
                translation = moveToY;
                corner = 2;
            }
        } else if (cornerOverride == 0) {
            moveToX = 0;
            moveToY = originY;
            translation = originY;
            corner = 0;
        } else if (cornerOverride == 1) {
            moveToX = originX;
            moveToY = 0;
            translation = originX;
            corner = 1;
        } else if (cornerOverride == 2) {
            moveToX = displayWidth - floatBallWidth;
            moveToY = originY;
            translation = originY;
            corner = 2;
        } else {
            moveToX = originX;
            moveToY = displayHeight - floatBallHeight;
            layoutParams.y = moveToY;
            translation = originX;
            corner = 3;
        }

        // Clamps each axis to between topOffset and size - topOffset - ball. Example: inset 30,
        // width 1080, ball 120, moveToX 1000 overflows 1050, so X becomes 1080 - 30 - 120 = 930.
        int finalX = moveToX < topOffset ? topOffset
                : moveToX + floatBallWidth > (displayWidth - topOffset)
                ? (displayWidth - topOffset) - floatBallWidth : moveToX;
        int finalY = moveToY < topOffset ? topOffset
                : moveToY + floatBallHeight > (displayHeight - topOffset)
                ? (displayHeight - topOffset) - floatBallHeight : moveToY;

        boolean navBarShowed = navBarHelper.shouldShowNavBar();
        boolean isAlwayRight = navBarHelper.isLandscapeAlwaysRight();

        final int rightOffset = screenHelper.getNavigationBarHeight();
        final int offset = navBarShowed ? rightOffset : 0;
        Logger2.debug("FloatingBallManager", "navBarShowed : " + navBarShowed + " mCurrentRotation : " + rotation + " useAnimation : " + animate);
        // On non-tablet devices with a visible navigation bar, a ball reaching into the bar is
        // shifted off it: up in portrait, left at ROTATION_90, and left or right at ROTATION_270
        // depending on the bar's side. Example: portrait, height 2400, inset 30, ball 150, bar
        // 130, right offset 30, finalY 2220 reaches 2370, which is over 2240, so it becomes 2220 +
        // 30 - 30 - 130 = 2090.
        if (navBarShowed && !UpnpUtils.isTabletDevice()) {
            int rightBottomOffset = screenHelper.getRightOffset();
            switch (rotation) {
                case Surface.ROTATION_0:
                case Surface.ROTATION_180:
                    if (finalY + floatBallHeight > (displayHeight - topOffset) - offset) {
                        finalY = finalY + topOffset - rightBottomOffset - offset;
                    }
                    break;
                case Surface.ROTATION_90:
                    if (finalX + floatBallWidth > (displayWidth - topOffset) - offset) {
                        finalX = finalX + topOffset - rightBottomOffset - offset;
                    }
                    break;
                case Surface.ROTATION_270:
                    if (isAlwayRight) {
                        if (finalX + floatBallWidth > (displayWidth - topOffset) - offset) {
                            finalX = finalX + topOffset - rightBottomOffset - offset;
                        }
                    } else {
                        if (finalX < topOffset + offset) {
                            finalX = finalX - topOffset + rightBottomOffset + offset;
                        }
                    }
                    break;
            }
        }
        // When a cutout exists, the two ball corners facing it for the current rotation are tested
        // against its rect, and a hit pushes the ball away by the rect's size: down at 0, right at
        // 90, up at 180, left at 270.
        if (IrregularScreenUtils.isIrregularScreen()) {
            Rect earRect = IrregularScreenUtils.getEarRect(context, rotation);
            switch (rotation) {
                case Surface.ROTATION_0:
                    if (earRect.contains(finalX, finalY) || earRect.contains(finalX + floatBallWidth, finalY)) {
                        finalY = finalY + earRect.height();
                    }
                    break;
                case Surface.ROTATION_90:
                    if (earRect.contains(finalX, finalY) || earRect.contains(finalX, finalY + floatBallHeight)) {
                        finalX = finalX + earRect.width();
                    }
                    break;
                case Surface.ROTATION_180:
                    if (earRect.contains(finalX, finalY + floatBallHeight)
                            || earRect.contains(finalX + floatBallWidth, finalY + floatBallHeight)) {
                        finalY = finalY - earRect.height();
                    }
                    break;
                case Surface.ROTATION_270:
                    if (earRect.contains(finalX + floatBallWidth, finalY)
                            || earRect.contains(finalX + floatBallWidth, finalY + floatBallHeight)) {
                        finalX = finalX - earRect.width();
                    }
                    break;
            }

        }

        if (animate) {
            // In landscape on non-tablets the X is reduced by the navigation bar height at
            // ROTATION_270 and by the status bar height at ROTATION_90. Portrait and tablets skip
            // this, which is why the first branch is empty. The Y clamp that follows keeps the
            // ball's bottom inside the work area.
            if (OrientationUtil.isPortrait(UpnpApplication.getInstance()) || UpnpUtils.isTabletDevice()) {
            } else if (rotation == Surface.ROTATION_270) {
                finalX -= UpnpUtils.getNavigationBarHeight();
            } else if (rotation == Surface.ROTATION_90) {
                finalX -= UpnpUtils.getStatusBarHeight(context);
            }
            if (finalY > UpnpUtils.getWorkAreaHeight(context) - idleView.getMeasuredHeight()) {
                finalY = UpnpUtils.getWorkAreaHeight(context) - idleView.getMeasuredHeight();
            }
            // The save runs from the animation's end callback, which the animation framework also
            // calls after a cancel, so an interrupted move still stores its target edge and
            // offset.
            animateIdleView(originX, originY, finalX, finalY, FloatingBallInterpolators.EASE_OUT_SLOW, 250, new Runnable() {
                @Override
                public void run() {
                    savedX = corner;
                    savedY = translation;
                    // Saved under the current rotation, which addIdleViewToWindow later uses to
                    // look up the starting point.
                    positionHelper.save(rotation, corner, translation);
                }
            });
        } else {
            if (OrientationUtil.isPortrait(UpnpApplication.getInstance()) || UpnpUtils.isTabletDevice()) {
            } else if (rotation == Surface.ROTATION_270) {
                finalX -= UpnpUtils.getNavigationBarHeight();
            } else if (rotation == Surface.ROTATION_90) {
                finalX -= UpnpUtils.getStatusBarHeight(context);
            }
            if (finalY > UpnpUtils.getWorkAreaHeight(context) - idleView.getMeasuredHeight()) {
                finalY = UpnpUtils.getWorkAreaHeight(context) - idleView.getMeasuredHeight();
            }
            moveIdleViewWindow(finalX, finalY);
            savedX = corner;
            savedY = translation;
            positionHelper.save(rotation, corner, translation);
        }

        Logger2.debug("FloatingBallManager",
                ("adjustFloatingBallIdleViewWindowToScreenEdge >> (" + originX + ", " + originY + ") -> (" + finalX + ", " + finalY + ") duration = 250"));
    }

    public void unlockPosition() {
        positionLocked = false;
    }

    /**
     * Runs in two phases. First it rescales the position by the screen aspect ratio and hides a
     * shown ball so it is not seen jumping. Then, 500 ms later, it reads the real on-screen Y,
     * floors Y at the status bar, snaps X to a side, steps around blocked ranges in portrait, and
     * shows the ball again.
     */
    public void onConfigurationChanged() {
        statusbarHeight = UpnpUtils.getStatusBarHeight(context);
        Logger2.debug("FloatingBallManager", "configurationChanged  mStatusbarHeight : " + statusbarHeight);
        if (idleView != null) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) idleView.getLayoutParams();
            int currentHeigth = params.x;
            // Scales X by width over height, multiplying before dividing to keep integer
            // precision. Example: x 900 with real size 1080 by 2400 gives 900 * 1080 / 2400 = 405.
            configChangedX = currentHeigth * UpnpUtils.getRealWidth() / UpnpUtils.getRealHeight();
            // Keeps the ball inside the width minus its own width and both bar heights. Example:
            // 1080 - 120 - 130 - 80 = 750 caps an X of 900.
            if (configChangedX > UpnpUtils.getRealWidth() - idleView.getMeasuredWidth() - UpnpUtils.getNavigationBarHeight() - UpnpUtils.getStatusBarHeight(context)) {
                configChangedX = UpnpUtils.getRealWidth() - idleView.getMeasuredWidth() - UpnpUtils.getNavigationBarHeight() - UpnpUtils.getStatusBarHeight(context);
            }

            configChangedY = params.y * UpnpUtils.getRealHeight() / UpnpUtils.getRealWidth();
            if (configChangedY > UpnpUtils.getRealHeight() - idleView.getMeasuredHeight() - UpnpUtils.getNavigationBarHeight() - UpnpUtils.getStatusBarHeight(context)) {
                configChangedY = UpnpUtils.getRealHeight() - idleView.getMeasuredHeight() - UpnpUtils.getNavigationBarHeight() - UpnpUtils.getStatusBarHeight(context);
            }
            Logger2.debug("FloatingBallManager", "configurationChanged  mConfigChangedX : " + configChangedX +
                    " mConfigChangedY : " + configChangedY + " params.x " + params.x + " origin height " +
                    UpnpUtils.getRealHeight() + " origin width " + UpnpUtils.getRealWidth() +
                    " idleView mesureWidth " + idleView.getMeasuredWidth() + " navigation bar height " + UpnpUtils.getNavigationBarHeight());
            // Only a ball that is shown, with alpha not 0, is hidden here and restored later, so a
            // ball hidden by a mode stays hidden after the rotation.
            if (idleView.getAlpha() != 0) {
                idleView.setVisibility(View.GONE);
            }
            moveIdleViewWindow(configChangedX, configChangedY);
            // Runs 500 ms later on the main handler and reads the moved window's location on
            // screen, which the first phase cannot know yet.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    WindowManager.LayoutParams params = (WindowManager.LayoutParams) idleView.getLayoutParams();
                    int[] postions = new int[2];
                    idleView.getLocationOnScreen(postions);
                    int locationY = postions[1];
                    // If the on-screen Y equals the layout Y, window coordinates already include
                    // the status bar, so statusbarHeight is treated as 0 and Y is only floored at
                    // 0; otherwise Y is floored at the status bar height. On cutout or hole-punch
                    // screens this first case is allowed only in landscape.
                    if (UpnpUtils.isEarPhoneSupported() || UpnpUtils.isHoleScreen()) {
                        if (!OrientationUtil.isPortrait(UpnpApplication.getInstance()) && locationY == params.y) {
                            statusbarHeight = 0;
                            if (configChangedY < 0) {
                                configChangedY = 0;
                            }
                        } else {
                            if (configChangedY < statusbarHeight) {
                                configChangedY = statusbarHeight;
                            }
                        }

                    } else {
                        if (locationY == params.y) {
                            statusbarHeight = 0;
                            if (configChangedY < 0) {
                                configChangedY = 0;
                            }
                        } else {
                            if (configChangedY < statusbarHeight) {
                                configChangedY = statusbarHeight;
                            }
                        }
                    }
                    Logger2.debug("FloatingBallManager", "configurationChanged  mConfigChangedX : " + configChangedX +
                            " mConfigChangedY : " + configChangedY + " mStatusbarHeight : " + statusbarHeight + " isPortrait " + OrientationUtil.isPortrait(UpnpApplication.getInstance()));
                    int finalX = edgeMargin;
                    int finalY = configChangedY;
                    // In landscape X snaps to whichever half the ball is in. In portrait the
                    // default X is the left margin; the right side also steps around the merged
                    // blocked band, and the left side steps around the mutex range only in mode 1
                    // with state 1 or 2.
                    if (!OrientationUtil.isPortrait(UpnpApplication.getInstance())) {
                        finalX = computeSnapX(configChangedX, edgeMargin);
                    } else {
                        int screenHeight = statusbarHeight + configChangedY;
                        // floatBallHeigth is the ball's centre in screen coordinates: status bar
                        // plus Y plus half the height. A centre between half a ball above the band
                        // and the band's midpoint moves the ball just above the band; a centre
                        // between the midpoint and half a ball below it moves the ball just below.
                        // Example: band 1500 to 1700, ball 150, status bar 80, Y 1450 gives centre
                        // 1605, past the midpoint 1600, so finalY = 1700 - 80 = 1620.
                        int floatBallHeigth = screenHeight + idleView.getMeasuredHeight() / 2;
                        if (configChangedX + idleView.getMeasuredWidth() / 2 >= UpnpUtils.getAvailableWidthNoNav(context) / 2) {
                            finalX = UpnpUtils.getAvailableWidthNoNav(context) - idleView.getMeasuredWidth() - edgeMargin;
                            // With no ranges, both bounds are 0, so only a centre within half a
                            // ball of the top matches, which would set Y to -statusbarHeight.
                            List list = collectBlockedRanges();
                            int yUp = minOf(list);
                            int yDown = maxOf(list);
                            if (floatBallHeigth > yUp - idleView.getMeasuredHeight() / 2 && floatBallHeigth <= (yDown + yUp) / 2) {
                                finalY = yUp - statusbarHeight - idleView.getMeasuredHeight();
                            } else if (floatBallHeigth > (yDown + yUp) / 2 && floatBallHeigth <= yDown + idleView.getMeasuredHeight() / 2) {
                                finalY = yDown - statusbarHeight;
                            }
                        } else if (mutexModel != null
                                && mutexModel.mode == 1
                                && (mutexModel.state == 1
                                || mutexModel.state == 2)) {
                            int isBottom = mutexModel.top;
                            int yDown = isBottom + mutexModel.height;
                            if (floatBallHeigth > isBottom - idleView.getMeasuredHeight() / 2 && floatBallHeigth <= (yDown + isBottom) / 2) {
                                finalY = isBottom - statusbarHeight - idleView.getMeasuredHeight();
                            } else if (floatBallHeigth > (yDown + isBottom) / 2 && floatBallHeigth <= yDown + idleView.getMeasuredHeight() / 2) {
                                finalY = yDown - statusbarHeight;
                            }
                        }
                    }
                    Logger2.debug("FloatingBallManager", "configurationChanged  finalX : " + finalX + " finalY : " + finalY);
                    if (idleView.getAlpha() != 0) {
                        idleView.setVisibility(View.VISIBLE);
                    }
                    moveIdleViewWindow(finalX, finalY);
                }
            }, 500);

        }

    }

    /**
     * Unbinding and unregistering happen at once, while window removal, bus unregistration,
     * listener removal and cancelling the show or hide animation run 150 ms later on the main
     * handler. Call it at most once, because unregistering the receiver a second time throws
     * IllegalArgumentException.
     */
    public void destroy() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger2.i("FloatingBallManager", "destroy");
                removeIdleViewImmediate();
                noop();
                EventBus.getInstance().unregister(FloatingBallManager.this);
                navBarHelper.removeListener(screenChangeListener);
                if (floatAnimatorSet != null) {
                    floatAnimatorSet.cancel();
                }
            }
        }, 150);

        unbindVirtualButtonService();
        unbindNailService();
        context.unregisterReceiver(virtualStatusReceiver);
        context.getContentResolver().unregisterContentObserver(taskbarObserver);
    }

    public FloatingBallIdleView getIdleViewPublic() {
        return idleView;
    }

    public boolean isAnimating() {
        return animating;
    }


    /**
     * Animates the window position with two int holders, "x" and "y", on a ValueAnimator that has
     * no target object. Each frame reads both values and calls moveIdleViewWindow. A null
     * interpolator becomes linear. Example: from (0,500) to (960,500) over 250 ms, X passes about
     * 480 at the midpoint under a linear curve.
     */
    private void animateIdleView(int originX, int originY, int toX, int toY, Interpolator interpolator, long duration, Runnable onEnd) {
        PropertyValuesHolder valuesHolderX = PropertyValuesHolder.ofInt("x", originX, toX);
        PropertyValuesHolder valuesHolderY = PropertyValuesHolder.ofInt("y", originY, toY);
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(valuesHolderX, valuesHolderY);
        animator.setDuration(duration);
        Interpolator finalInterpolator = interpolator != null ? interpolator : new LinearInterpolator();
        animator.setInterpolator(finalInterpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer valueX = (Integer) animation.getAnimatedValue("x");
                Integer valueY = (Integer) animation.getAnimatedValue("y");
                if (valueX != null && valueY != null) {
                    int x = valueX;
                    int y = valueY;
                    moveIdleViewWindow(x, y);
                }

            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (onEnd != null) {
                    onEnd.run();
                }
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * Builds the top-edge hit area, a trapezoid one ball tall that narrows by one ball width at
     * each end: (0,0), (W,0), (W-w,h), (w,h). In landscape with a visible navigation bar, the side
     * holding the bar is trimmed by the bar height. Example: W 1080, ball 120 gives (0,0),
     * (1080,0), (960,120), (120,120), so a centre at (540,60) goes to the top edge.
     */
    private List<Point> getScreenCorners() {
        List<Point> corners = new ArrayList<>();
        boolean navBarShowed = navBarHelper.shouldShowNavBar();
        boolean isAlwayRight = navBarHelper.isLandscapeAlwaysRight();
        int wholeWidth = screenHelper.getDisplayWidth();
        int wholeHeight = screenHelper.getDisplayHeight();
        int floatBallWidth = idleView.getWidth();
        int floatBallHeight = idleView.getHeight();
        int TopOffset = screenHelper.getNavigationBarHeight();
        if (!navBarShowed) {
            TopOffset = 0;
        }
        if (navBarShowed) {
            switch (rotation) {
                case Surface.ROTATION_0:
                case Surface.ROTATION_180:
                    corners.add(new Point(0, 0));
                    corners.add(new Point(wholeWidth, 0));
                    corners.add(new Point(wholeWidth - floatBallWidth, floatBallHeight));
                    corners.add(new Point(floatBallWidth, floatBallHeight));
                    break;
                case Surface.ROTATION_90:
                    corners.add(new Point(0, 0));
                    corners.add(new Point(wholeWidth - TopOffset, 0));
                    corners.add(new Point(wholeWidth - TopOffset - floatBallWidth, floatBallHeight));
                    corners.add(new Point(floatBallWidth, floatBallHeight));
                    break;
                case Surface.ROTATION_270:
                    if (isAlwayRight) {
                        corners.add(new Point(0, 0));
                        corners.add(new Point(wholeWidth - TopOffset, 0));
                        corners.add(new Point(wholeWidth - TopOffset - floatBallWidth, floatBallHeight));
                        corners.add(new Point(floatBallWidth, floatBallHeight));
                    } else {
                        corners.add(new Point(TopOffset, 0));
                        corners.add(new Point(wholeWidth, 0));
                        corners.add(new Point(wholeWidth - floatBallWidth, floatBallHeight));
                        corners.add(new Point(TopOffset + floatBallWidth, floatBallHeight));
                    }
                    break;
            }
        } else {
            corners.add(new Point(0, 0));
            corners.add(new Point(wholeWidth, 0));
            corners.add(new Point(wholeWidth - floatBallWidth, floatBallHeight));
            corners.add(new Point(floatBallWidth, floatBallHeight));
        }
        return corners;
    }

    /**
     * Builds the bottom-edge hit area. In this method topOffset holds the ball width and
     * floatBallWidth holds the navigation bar height, which is 0 when the bar is hidden. In
     * portrait with a bar the shape is a six-point outline covering the bar strip plus one ball
     * height above it. In landscape it is a trapezoid along the bottom, trimmed on the bar's side,
     * and with no bar it mirrors the top trapezoid.
     */
    private List<Point> getNavBarCorners() {
        List<Point> corners = new ArrayList<>();
        boolean navBarShowed = navBarHelper.shouldShowNavBar();
        boolean isAlwayRight = navBarHelper.isLandscapeAlwaysRight();
        int wholeWidth = screenHelper.getDisplayWidth();
        int wholeHeight = screenHelper.getDisplayHeight();
        int topOffset = idleView.getWidth();
        int idleViewHeight = idleView.getHeight();
        int floatBallWidth = screenHelper.getNavigationBarHeight();

        if (!navBarShowed) {
            floatBallWidth = 0;
        }
        if (navBarShowed) {
            switch (rotation) {
                case Surface.ROTATION_0:
                case Surface.ROTATION_180:
                    corners.add(new Point(0, wholeHeight));
                    corners.add(new Point(wholeWidth, wholeHeight));
                    corners.add(new Point(wholeWidth, wholeHeight - floatBallWidth));
                    corners.add(new Point(wholeWidth - topOffset, wholeHeight - floatBallWidth - idleViewHeight));
                    corners.add(new Point(topOffset, wholeHeight - floatBallWidth - idleViewHeight));
                    corners.add(new Point(0, wholeHeight - floatBallWidth));
                    break;
                case Surface.ROTATION_90:
                    corners.add(new Point(0, wholeHeight));
                    corners.add(new Point(wholeWidth - floatBallWidth, wholeHeight));
                    corners.add(new Point(wholeWidth - floatBallWidth - topOffset, wholeHeight - idleViewHeight));
                    corners.add(new Point(topOffset, wholeHeight - idleViewHeight));
                    break;
                case Surface.ROTATION_270:
                    if (isAlwayRight) {
                        corners.add(new Point(0, wholeHeight));
                        corners.add(new Point(wholeWidth - floatBallWidth, wholeHeight));
                        corners.add(new Point(wholeWidth - floatBallWidth - topOffset, wholeHeight - idleViewHeight));
                        corners.add(new Point(topOffset, wholeHeight - idleViewHeight));
                    } else {
                        corners.add(new Point(floatBallWidth, wholeHeight));
                        corners.add(new Point(wholeWidth, wholeHeight));
                        corners.add(new Point(wholeWidth - topOffset, wholeHeight - idleViewHeight));
                        corners.add(new Point(floatBallWidth + topOffset, wholeHeight - idleViewHeight));
                    }
                    break;
            }
        } else {
            corners.add(new Point(0, wholeHeight));
            corners.add(new Point(wholeWidth, wholeHeight));
            corners.add(new Point(wholeWidth - topOffset, wholeHeight - idleViewHeight));
            corners.add(new Point(topOffset, wholeHeight - idleViewHeight));
        }
        return corners;
    }

    /**
     * True while the stored guide flag is false; updateGuideTipUI creates the tip popup only in
     * that case.
     */
    private boolean isNavBarHidden() {
        return !SharedPrefUtils.isFloatBallGuideNeeded();
    }

    /**
     * Adds the ball window once, using the two screenHelper values as its width and height. The
     * window is an application overlay that takes no focus, lets touches outside pass through and
     * may extend beyond the screen. It starts GONE at alpha 0, then gets its content, and a posted
     * task snaps it to an edge and starts the fade-in.
     */
    private void addIdleViewToWindow() {
        if (idleView.isAttachedToWindow()) {
            Logger2.i("FloatingBallManager", "addFloatingBallIdleViewToWindow >> FloatingBallIdleView has attached to window.");
            return;
        }
        // TYPE_APPLICATION_OVERLAY needs the draw-over-other-apps permission; without it addView
        // throws.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(screenHelper.getTopOffset(), screenHelper.getBottomOffset(), WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ScreenshotUtils.setPrivateFlags(layoutParams);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On API 31 and later, setTrustedOverlay is looked up by reflection on the runtime
            // class. getDeclaredMethod throws NoSuchMethodException rather than returning null,
            // and that and any invocation failure are logged and ignored.
            Class<? extends WindowManager.LayoutParams> layoutParamsClass = layoutParams.getClass();
            try {
                Method method = layoutParamsClass.getDeclaredMethod("setTrustedOverlay");
                if (method != null) {
                    method.invoke(layoutParams);
                }
            } catch (Exception e) {
                Logger2.e("FloatingBallManager", " setTrustedOverlay exception ");
            }

        }
        // All x and y values in this class are offsets from the top-start corner because of this
        // gravity.
        layoutParams.gravity = Gravity.START | Gravity.TOP;

        Point displayPoint = positionHelper.getPoint(rotation);
        layoutParams.x = displayPoint.x;
        layoutParams.y = displayPoint.y;
        layoutParams.setTitle("FloatingBallIdleView");
        disableWindowAnimations(layoutParams);

        windowManager.addView(idleView, layoutParams);
        // Starting GONE at alpha 0 keeps startFloatingBallAnimation from returning early, and the
        // first show fades in from fully transparent.
        idleView.setVisibility(View.GONE);
        idleView.setAlpha(0);
        idleViewContainer = createIdleViewContent();
        UpnpUtils.setViewNightMode(idleViewContainer, 0);
        idleView.addView(idleViewContainer);
        // Posted so it runs after this method returns; adjustToScreenEdge does nothing unless the
        // view is attached, and it reads the view's width and height.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adjustToScreenEdge(false, -1);
                hideIdleViewIfInactive(false);
            }
        });
    }

    /**
     * Reads the privateFlags field of the layout params by reflection and ORs a fixed bit into it;
     * if the field is missing or cannot be accessed, the error is logged and the params are left
     * unchanged.
     */
    private void disableWindowAnimations(WindowManager.LayoutParams params) {
        try {
            Field privateFlags = params.getClass().getField("privateFlags");
            int value = (Integer) privateFlags.get(params);
            value = value | 0x00000040;
            params.getClass().getField("privateFlags").set(params, value);
        } catch (Exception e) {
            Logger2.e("FloatingBallManager", "disableAnimations error : " + e.getMessage());
        }
    }

    /**
     * Inflates without a parent and caches both icon views. updateGuideIcon must come after the
     * lookup because it writes to guideIconView.
     */
    private View createIdleViewContent() {
        idleViewContainer = LayoutInflater.from(context).inflate(R.layout.floatingball_idle_layout_content, null);
        guideIconView = idleViewContainer.findViewById(R.id.guide_icon);
        appIconView = idleViewContainer.findViewById(R.id.app_icon);
        updateGuideIcon();
        return idleViewContainer;
    }

    /**
     * Shows or hides the ball with a 150 ms linear alpha and scale animation. A show returns at
     * once if the view is already VISIBLE; a hide always runs. The running set is cancelled first,
     * and a cancelled hide sets the view GONE in its listener, so the show must set VISIBLE after
     * that cancel, as it does here.
     */
    private void startFloatingBallAnimation(boolean isShow, float toAlpha) {

        if (isShow && idleView.getVisibility() == View.VISIBLE) {
            return;
        }
        Logger2.debug("FloatingBallManager", " startFloatingBallAnimation isShow=" + isShow + ",toAlpha=" + toAlpha);
        AnimatorSet animSet = floatAnimatorSet;
        if (animSet != null && animSet.isRunning()) {
            floatAnimatorSet.cancel();
        }
        floatAnimatorSet = new AnimatorSet();
        // Alpha starts from the current value, so an interrupted fade continues from where it
        // stopped instead of jumping.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(idleView, "alpha", idleView.getAlpha(), toAlpha);
        ObjectAnimator scaleXAnimator;
        ObjectAnimator scaleYAnimator;
        if (isShow) {
            scaleXAnimator = ObjectAnimator.ofFloat(idleView, View.SCALE_X, 0.8f, 1.0f);
            scaleYAnimator = ObjectAnimator.ofFloat(idleView, View.SCALE_Y, 0.8f, 1.0f);
            // The view is made visible before the animation starts so that the guide tip can
            // anchor to it and accessibility focus can land on it.
            idleView.setVisibility(View.VISIBLE);
            updateGuideTipUI();
            if (AccessibilityUtils.isAccessibilityEnabled()) {
                AccessibilityUtils.requestFocus(idleView);
                String des = UpnpApplication.getInstance().getString(R.string.accessibility_float_ball_idleview_desc);
                AccessibilityUtils.sendAnnouncement(idleView, des);
            }
            floatAnimatorSet.playTogether(alphaAnimator, scaleXAnimator, scaleYAnimator);
        } else {
            scaleXAnimator = ObjectAnimator.ofFloat(idleView, View.SCALE_X, 1.0f, 0.8f);
            scaleYAnimator = ObjectAnimator.ofFloat(idleView, View.SCALE_Y, 1.0f, 0.8f);
            // GONE is set on both end and cancel, so a hide cut short by a new show still leaves
            // the view GONE until that show makes it visible again.
            floatAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    Logger2.debug("FloatingBallManager", "is hide onAnimationEnd");
                    if (idleView != null) {
                        idleView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationEnd(animation);
                    Logger2.debug("FloatingBallManager", "is hide onAnimationCancel");
                    if (idleView != null) {
                        idleView.setVisibility(View.GONE);
                    }
                }
            });
            floatAnimatorSet.playTogether(alphaAnimator, scaleXAnimator, scaleYAnimator);
        }
        floatAnimatorSet.setInterpolator(new LinearInterpolator());
        floatAnimatorSet.setDuration(150);
        floatAnimatorSet.start();
    }

    /**
     * Called with the display event's isBackground value. When true, it fetches the cast app's
     * icon and either swaps it into an icon already shown or shows the icon fresh, reporting
     * elapsed time since lastTime or since hideTime respectively. When false, it reports time
     * shown if an icon was up, sets the cast state to 1 when a device is connected and 3
     * otherwise, hides the icon and clears mirracastPackage.
     */
    private void updateIdleViewContent(boolean show) {
        Logger2.debug("FloatingBallManager", "updateIdleViewContent: " + show + " mirracastPackage : " + BackgroundCastUtil.getCastPackage());
        if (show) {
            Drawable icon = UpnpUtils.getAppIcon(context, BackgroundCastUtil.getCastPackage());
            Logger2.debug("FloatingBallManager", "updateIdleViewContent icon : " + icon);
            if (mirracastPackage != null) {
                startReplaceIconAnimation(icon);
                // The ReportConfig timestamps are static fields shared with other code, and each
                // branch resets lastTime so the next report measures from now.
                ReportConfig.currentTime = System.currentTimeMillis();
                ReportManager2.setCastState(2);
                ReportManager2.reportAppCastTime(BackgroundCastUtil.getCastPackage(), (ReportConfig.currentTime - ReportConfig.lastTime));
                ReportConfig.lastTime = System.currentTimeMillis();
            } else {
                appIconView.setImageDrawable(icon);
                startAppIconAnimation(true);
                ReportConfig.lastTime = System.currentTimeMillis();
                ReportConfig.showTime = System.currentTimeMillis();
                ReportManager2.reportAppCastTime(BackgroundCastUtil.getCastPackage(), (ReportConfig.showTime - ReportConfig.hideTime));
                ReportManager2.setCastState(2);

            }
            mirracastPackage = BackgroundCastUtil.getCastPackage();
        } else {
            if (mirracastPackage != null) {
                ReportConfig.currentTime = System.currentTimeMillis();
                ReportConfig.hideTime = System.currentTimeMillis();
                ReportManager2.reportAppCastTime(BackgroundCastUtil.getCastPackage(), (ReportConfig.currentTime - ReportConfig.lastTime));
            }
            if (UpnpDeviceManager.getInstance().getCurrentDevice() != null) {
                ReportManager2.setCastState(1);
            } else {
                ReportManager2.setCastState(3);
            }
            startAppIconAnimation(false);
            mirracastPackage = null;
        }
    }

    /**
     * Fades and scales appIconView in or out over 250 ms. A show is skipped when the icon is
     * already visible for the same package. A hide sets the view GONE on end or cancel, so an icon
     * hide cut short by a new show still leaves it GONE until the show makes it visible.
     */
    private void startAppIconAnimation(boolean isShow) {
        if (isShow && appIconView.getVisibility() == View.VISIBLE
                && BackgroundCastUtil.getCastPackage().equals(mirracastPackage)) {
            Logger2.debug("FloatingBallManager", "startAppIconAnimation return");
            return;
        }
        Logger2.debug("FloatingBallManager", "startAppIconAnimation isShow=" + isShow);
        AnimatorSet animSet = iconAnimatorSet;
        if (animSet != null && animSet.isRunning()) {
            iconAnimatorSet.cancel();
        }
        iconAnimatorSet = new AnimatorSet();
        if (isShow) {
            Interpolator alphaInterp = AnimationUtils2.createBezierInterpolator(0.4f, 0.0f, 1.0f, 1.0f);
            Interpolator scaleXInterp = AnimationUtils2.createBezierInterpolator(0.25f, 0.1f, 0.25f, 1.0f);
            Interpolator scaleYInterpolator = AnimationUtils2.createBezierInterpolator(0.25f, 0.1f, 0.25f, 1.0f);
            ObjectAnimator alphaAnimator = AnimationUtils2.createAlphaAnimator(appIconView, 0.0f, 1.0f, 250, alphaInterp);
            ObjectAnimator scaleXAnimator = AnimationUtils2.createScaleXAnimator(appIconView, 0.0f, 1.0f, 250, scaleXInterp);
            ObjectAnimator scaleYAnimator = AnimationUtils2.createScaleYAnimator(appIconView, 0.0f, 1.0f, 250, scaleYInterpolator);
            appIconView.setVisibility(View.VISIBLE);
            iconAnimatorSet.playTogether(alphaAnimator, scaleXAnimator, scaleYAnimator);
        } else {
            Interpolator alphaInterp = AnimationUtils2.createBezierInterpolator(0.15f, 0.25f, 0.15f, 1.0f);
            Interpolator scaleXInterp = AnimationUtils2.createBezierInterpolator(0.25f, 0.1f, 0.25f, 1.0f);
            Interpolator scaleYInterp = AnimationUtils2.createBezierInterpolator(0.25f, 0.1f, 0.25f, 1.0f);
            ObjectAnimator alphaAnimator = AnimationUtils2.createAlphaAnimator(appIconView, 1.0f, 0.0f, 250, alphaInterp);
            ObjectAnimator scaleXAnimator = AnimationUtils2.createScaleXAnimator(appIconView, 1.0f, 0.0f, 250, scaleXInterp);
            ObjectAnimator scaleYAnimator = AnimationUtils2.createScaleYAnimator(appIconView, 1.0f, 0.0f, 250, scaleYInterp);
            iconAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    Logger2.debug("FloatingBallManager", "is hide onAnimationEnd");
                    if (appIconView != null) {
                        appIconView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationEnd(animation);
                    Logger2.debug("FloatingBallManager", "is hide onAnimationCancel");
                    if (appIconView != null) {
                        appIconView.setVisibility(View.GONE);
                    }
                }
            });
            iconAnimatorSet.playTogether(alphaAnimator, scaleXAnimator, scaleYAnimator);
        }
        iconAnimatorSet.start();
    }

    /**
     * Swaps the icon in two 250 ms halves. The first half shrinks the icon to 0.85, the drawable
     * is replaced when the X shrink ends or is cancelled, and a 250 ms start delay makes the
     * second half grow it back to 1 afterwards, for 500 ms in total. Because the swap also runs on
     * cancel, a new animation that cancels this one still leaves the new icon in place.
     */
    private void startReplaceIconAnimation(Drawable icon) {
        Logger2.debug("FloatingBallManager", "startReplaceIconAnimation ");
        AnimatorSet animSet = iconAnimatorSet;
        if (animSet != null && animSet.isRunning()) {
            Logger2.debug("FloatingBallManager", "startReplaceIconAnimation cancel");
            iconAnimatorSet.cancel();
        }
        iconAnimatorSet = new AnimatorSet();

        Interpolator scaleXInterp0 = AnimationUtils2.createBezierInterpolator(0.25f, 0.1f, 0.25f, 1.0f);
        Interpolator scaleYInterp0 = AnimationUtils2.createBezierInterpolator(0.25f, 0.1f, 0.25f, 1.0f);
        ObjectAnimator scaleXAnimation0 = AnimationUtils2.createScaleXAnimator(appIconView, 1.0f, 0.85f, 250, scaleXInterp0);
        ObjectAnimator scaleYAnimation0 = AnimationUtils2.createScaleYAnimator(appIconView, 1.0f, 0.85f, 250, scaleYInterp0);
        scaleXAnimation0.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Logger2.debug("FloatingBallManager", "scaleXAnimation0 onAnimationEnd");
                appIconView.setImageDrawable(icon);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationEnd(animation);
                Logger2.debug("FloatingBallManager", "scaleXAnimation0 onAnimationCancel");
                appIconView.setImageDrawable(icon);
            }
        });
        Interpolator scaleXInterp1 = AnimationUtils2.createBezierInterpolator(0.25f, 0.1f, 0.25f, 1.0f);
        Interpolator scaleYInterp1 = AnimationUtils2.createBezierInterpolator(0.25f, 0.1f, 0.25f, 1.0f);
        ObjectAnimator scaleXAnimation1 = AnimationUtils2.createScaleXAnimator(appIconView, 0.85f, 1.0f, 250, scaleXInterp1);
        ObjectAnimator scaleYAnimation1 = AnimationUtils2.createScaleYAnimator(appIconView, 0.85f, 1.0f, 250, scaleYInterp1);
        scaleXAnimation1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Logger2.debug("FloatingBallManager", "scaleXAnimation1 onAnimationEnd");
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                Logger2.debug("FloatingBallManager", "scaleXAnimation1 onAnimationCancel");
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                Logger2.debug("FloatingBallManager", "scaleXAnimation1 onAnimationStart");
            }
        });
        scaleXAnimation1.setStartDelay(250);
        scaleYAnimation1.setStartDelay(250);
        iconAnimatorSet.playTogether(scaleXAnimation0, scaleYAnimation0, scaleXAnimation1, scaleYAnimation1);
        iconAnimatorSet.start();
    }

    /**
     * Writes the new coordinates into the view's live layout params and pushes them with
     * updateViewLayout; calls made while the view is detached are logged and ignored.
     */
    public void moveIdleViewWindow(int x, int y) {
        if (!idleView.isAttachedToWindow()) {
            Logger2.i("FloatingBallManager", "moveFloatingBallIdleViewWindow >> FloatingBallIdleView has not attached to window.");
            return;
        }
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) idleView.getLayoutParams();
        layoutParams.x = x;
        layoutParams.y = y;
        windowManager.updateViewLayout(idleView, layoutParams);
    }

    /**
     * Moves the ball by startX and startY from its current position, without animation, and does
     * nothing while the guide tip is showing. X is clamped between edgeMargin and the available
     * width minus the ball. A Y below edgeMargin becomes edgeMargin, and a bottom beyond the work
     * area is pulled back inside. Example: margin 20, x 10, startX -50 gives -40, clamped to 20.
     */
    public void nudgeIdleView(int startX, int startY, int delta, boolean left1) {
        if (isGuideTipShowing()) {
            Logger2.debug("FloatingBallManager", "vTipPopupWindowIsSHow , return");
            return;
        }
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) idleView.getLayoutParams();
        int finalX = layoutParams.x + startX;
        int finalY = edgeMargin;
        if (finalX < edgeMargin) {
            finalX = edgeMargin;
        } else if (finalX > UpnpUtils.getAvailableWidthNoNav(context) - idleView.getMeasuredWidth()) {
            finalX = UpnpUtils.getAvailableWidthNoNav(context) - idleView.getMeasuredWidth();
        }
        int moveY = layoutParams.y + startY;
        if (moveY >= edgeMargin) {
            if (moveY + idleView.getMeasuredHeight() > UpnpUtils.getWorkAreaHeight(context)) {
                finalY = UpnpUtils.getWorkAreaHeight(context) - idleView.getMeasuredHeight();
            } else {
                finalY = moveY;
            }
        }
        int finalToX = finalX;
        moveIdleViewWindow(finalToX, finalY);
    }

    /**
     * After a fold flip, pulls a ball whose bottom is below the work area back up by an extra
     * margin, then snaps X to a side. In pad mode any centre beyond the margin plus one ball width
     * goes right. Otherwise only a centre past the available width goes right. Example: pad mode,
     * margin 20, ball 120, centre 200 is past 140, so X = available - 120 - 20.
     */
    public void onFoldScreenFlip() {
        Logger2.debug("FloatingBallManager", "onNexFoldScreenFlip ");
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) idleView.getLayoutParams();
        int finalY = layoutParams.y;
        if (finalY > UpnpUtils.getWorkAreaHeight(context) - idleView.getMeasuredHeight()) {
            finalY = UpnpUtils.getWorkAreaHeight(context) - idleView.getMeasuredHeight() - edgeMargin;
        }
        int floatBallX = layoutParams.x + idleView.getMeasuredWidth() / 2;
        boolean cond;
        if (UpnpUtils.isNexFoldAsPad()) {
            cond = floatBallX > edgeMargin + idleView.getMeasuredWidth();
        } else {
            cond = floatBallX > UpnpUtils.getAvailableWidthNoNav(context);
        }
        int finalX = cond
                ? UpnpUtils.getAvailableWidthNoNav(context) - idleView.getMeasuredWidth() - edgeMargin : edgeMargin;
        Logger2.debug("FloatingBallManager", "onNexFoldScreenFlip  finalX : " + finalX + " finalY : " + finalY);
        moveIdleViewWindow(finalX, finalY);
    }

    /**
     * Creates a new tip popup each time the ball is shown while the guide flag is false, sized to
     * the screen width minus 160 dp. The arrow position value depends on RTL layout. Tapping the
     * secondary icon sets the guide flag, reports and dismisses the popup. After showing it
     * anchored to the ball, it adjusts the popup's window params and reports the display.
     */
    private void updateGuideTipUI() {
        Logger2.debug("FloatingBallManager", "updateGuideTipUI");
        if (isNavBarHidden()) {
            Logger2.debug("FloatingBallManager", "updateGuideTipUI show");
            int popupWidth = UpnpUtils.getScreenWidth() - UpnpUtils.dpToPx(160.0f);
            guideTipPopup = new TipsPopupView(context, popupWidth);
            String tipContent = context.getString(R.string.tap_ball_guide_toast);
            TipsPopupViewHolder tipViewHolder = guideTipPopup.createContent(tipContent);
            if (UpnpUtils.isRtlLayout()) {
                guideTipPopup.setArrowPosition(3);
            } else {
                guideTipPopup.setArrowPosition(5);
            }
            guideTipPopup.setOutsideTouchable(false);
            if (tipViewHolder != null) {
                tipViewHolder.getSecondaryIcon().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger2.debug("FloatingBallManager", "updateGuideTipUI onClick dismiss");
                        SharedPrefUtils.setFloatBallGuideNeeded(true);
                        ReportManager2.reportBubbleShow();
                        guideTipPopup.dismiss();
                    }
                });
            }
            guideTipPopup.showAt(idleView, 0, 0);
            setWindowTitle("VTipsPopupWindowVie");
            ReportManager2.reportBubbleShowOnce();
        }

    }


    /**
     * nudgeIdleView and upOrCancelIdleView check this and leave the ball where it is while the tip
     * is on screen, which keeps the popup's anchor still.
     */
    private boolean isGuideTipShowing() {
        return guideTipPopup != null && guideTipPopup.isShowing();
    }

    /**
     * The last popup created; it is not cleared on dismiss, which is why isGuideTipShowing also
     * checks isShowing.
     */
    private TipsPopupView guideTipPopup;

    /**
     * Picks the guide icon drawable by the push status mark; it runs when the content is created
     * and each time a tools-visibility event ends.
     */
    private void updateGuideIcon() {
        if (PushStatusMarkUtils.isSpecialStatus()) {
            guideIconView.setImageResource(R.drawable.floatingball_guide_icon_with_mode);
        } else {
            guideIconView.setImageResource(R.drawable.floatingball_guide_icon);
        }
    }

    /**
     * Fetches the popup's decor window params by reflection through the popup class's grandparent,
     * so guideTipPopup must already be set. On API 34 and later it sets private flags on them;
     * earlier levels set the title s instead. Reflection failures are logged and the popup is left
     * unchanged.
     */
    public void setWindowTitle(String s) {
        Logger2.debug("FloatingBallManager", "setWindowTitle");
        Class<?> popupWindowClass = guideTipPopup.getClass().getSuperclass().getSuperclass();
        try {
            Method method = popupWindowClass.getDeclaredMethod("getDecorViewLayoutParams");
            Logger2.debug("FloatingBallManager", " method : " + method);
            method.setAccessible(true);
            Object layoutParams = method.invoke(guideTipPopup);
            Logger2.debug("FloatingBallManager", " layoutParams : " + layoutParams);
            if (layoutParams != null) {
                WindowManager.LayoutParams p = (WindowManager.LayoutParams) layoutParams;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    ScreenshotUtils.setPrivateFlags(p);
                } else {
                    p.setTitle(s);
                }
            }
            Logger2.debug("FloatingBallManager", "setWindowTitle success");
        } catch (NoSuchMethodException e) {
            Logger2.e("FloatingBallManager", "setWindowTitle NoSuchMethodException e : " + e.getMessage());
        } catch (InvocationTargetException e) {
            Logger2.e("FloatingBallManager", "setWindowTitle InvocationTargetException e : " + e.getMessage() + "  " + e.getCause());
        } catch (IllegalAccessException e) {
            Logger2.e("FloatingBallManager", "setWindowTitle IllegalAccessException e : " + e.getMessage());
        }
    }

    /**
     * A background value of true shows or swaps the cast app's icon and false hides it; the ball
     * itself is not shown or hidden here.
     */
    public final void onBusEvent(DisplayEvent event) {
        if (event != null) {
            Logger2.debug("FloatingBallManager", "onBusEvent event.isBackground : " + event.isBackground + " event.app : " + event.getApp());
        }
        updateIdleViewContent(event.isBackground);
    }

    /**
     * Snaps the ball to the nearer side with a 250 ms bounce, and does nothing while the guide tip
     * shows. In portrait both X and Y animate. The right side steps around the merged blocked band
     * with half-ball margins, and the left side steps around the mutex range in mode 1, state 1 or
     * 2, with full-ball margins. In landscape only X animates and Y is unchanged. When
     * hasStatusBar is true, the status bar height is added so the centre matches the ranges'
     * screen coordinates.
     */
    public void upOrCancelIdleView(boolean hasStatusBar) {
        if (isGuideTipShowing()) {
            Logger2.debug("FloatingBallManager", "upOrCancleFloatBallIdleView vTipPopupWindowIsSHow , return");
            return;
        }
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) idleView.getLayoutParams();
        int y = layoutParams.y;
        int x = layoutParams.x;
        int offset = hasStatusBar ? UpnpUtils.getStatusBarHeight(context) : 0;
        // Example: y 1400, status bar 80, ball 150 gives a centre of 1555. Against a band 1500 to
        // 1700 with midpoint 1600, that falls in the upper half, so the target Y is 1500 - 80 -
        // 150 = 1270, just above the band.
        int floatheigth = y + offset + idleView.getMeasuredHeight() / 2;
        int floatBallX = x + idleView.getMeasuredWidth() / 2;
        int finalY = edgeMargin;
        if (OrientationUtil.isPortrait(UpnpApplication.getInstance())) {
            Position from = new Position(x, y);
            Position to;
            if (floatBallX > UpnpUtils.getAvailableWidthNoNav(context) / 2) {
                int rightPositionX = UpnpUtils.getAvailableWidthNoNav(context) - idleView.getMeasuredWidth() - finalY;
                to = new Position(rightPositionX, y);
                List blockList = collectBlockedRanges();
                // An empty list keeps the current Y, which avoids the 0 bounds that minOf and
                // maxOf return for an empty list.
                if (blockList.size() == 0) {
                    to = new Position(rightPositionX, y);
                } else {
                    int yUp = minOf(blockList);
                    int yDown = maxOf(blockList);
                    if (floatheigth > yUp - idleView.getMeasuredHeight() / 2 && floatheigth <= (yDown + yUp) / 2) {
                        to = new Position(rightPositionX, yUp - offset - idleView.getMeasuredHeight());
                    } else if (floatheigth > (yDown + yUp) / 2 && floatheigth <= yDown + idleView.getMeasuredHeight() / 2) {
                        to = new Position(rightPositionX, yDown - offset);
                    }
                }
            } else {
                to = new Position(finalY, y);
                if (mutexModel != null
                        && mutexModel.mode == 1) {
                    if ((mutexModel.state == 1
                            || mutexModel.state == 2)) {
                        int isBottom = mutexModel.top;
                        int yDown = isBottom + mutexModel.height;
                        if (floatheigth > isBottom - idleView.getMeasuredHeight() && floatheigth <= (yDown + isBottom) / 2) {
                            to = new Position(finalY, isBottom - offset - idleView.getMeasuredHeight());
                        } else if (floatheigth > (yDown + isBottom) / 2 && floatheigth <= yDown + idleView.getMeasuredHeight()) {
                            to = new Position(finalY, yDown - offset);
                        }

                    }
                }
            }

            ValueAnimator valueAnimator = ValueAnimator.ofObject(new PositionEvaluator(), from, to);
            valueAnimator.setDuration(250);
            valueAnimator.setInterpolator(FloatingBallManager.bounceInterpolator);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Position value = (Position) animation.getAnimatedValue();
                    int x = value.x;
                    int y = value.y;
                    moveIdleViewWindow(x, y);
                }
            });
            valueAnimator.start();
        } else {
            int rightPositionX = UpnpUtils.getAvailableWidthNoNav(context) - idleView.getMeasuredWidth() - finalY;
            ValueAnimator xAnimator = ValueAnimator.ofInt(x, floatBallX > UpnpUtils.getAvailableWidthNoNav(context) / 2 ? rightPositionX : finalY);
            xAnimator.setDuration(250);
            xAnimator.setInterpolator(FloatingBallManager.bounceInterpolator);
            xAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int x = (Integer) animation.getAnimatedValue();
                    // y was captured before the animation started, so a change to the window's Y
                    // during these 250 ms is overwritten on each frame.
                    moveIdleViewWindow(x, y);
                }
            });
            xAnimator.start();
        }
    }

    public final void onBusEvent(LayoutEvent event) {
    }

    /**
     * Hides the ball when child mode starts. When it ends, the flag is cleared and the ball is
     * shown only if no other mode is still active.
     */
    public final void onBusEvent(ChildrenModeEvent event) {
        if (event.active) {
            inChildMode = true;
            startFloatingBallAnimation(false, hiddenAlpha);
        } else {
            inChildMode = false;
            hideIdleViewIfInactive(false);
        }
    }

    /**
     * Ignored while suppressed. A start event hides the ball and schedules recovery after 1500 ms.
     * An end event clears the flag, shows the ball if no other mode is active and removes every
     * pending recovery. Example: a start event with no end event leaves the ball hidden until the
     * recovery runs 1500 ms later.
     */
    public final void onBusEvent(ScreenshotEvent event) {
        if (suppressed) {
            return;
        }

        if (event.active) {
            duringScreenShot = true;
            startFloatingBallAnimation(false, hiddenAlpha);
            handler.postDelayed(screenshotRecoverRunnable, 1500);
        } else {
            duringScreenShot = false;
            hideIdleViewIfInactive(false);
            handler.removeCallbacks(screenshotRecoverRunnable);
        }
    }

    /**
     * Same flow as screenshots but without a recovery timer, so the ball stays hidden until the
     * end event arrives; ignored while suppressed.
     */
    public final void onBusEvent(ScreenCaptureEvent event) {
        if (suppressed) {
            return;
        }

        if (event.active) {
            duringSuperCapture = true;
            startFloatingBallAnimation(false, hiddenAlpha);
        } else {
            duringSuperCapture = false;
            hideIdleViewIfInactive(false);
        }
    }

    /**
     * Hides the ball without setting any mode flag. When the event ends, the guide icon is
     * refreshed before the show attempt, so the ball returns with the current icon, and only if no
     * mode flag is set.
     */
    public final void onBusEvent(ToolsVisibilityEvent event) {
        Logger2.i("FloatingBallManager", " FloatingBallManager onBusEvent: " + event.active);
        if (event.active) {
            startFloatingBallAnimation(false, hiddenAlpha);
        } else {
            updateGuideIcon();
            hideIdleViewIfInactive(false);
        }
    }

    /**
     * Hides the ball while the mode is active. When it ends, the flag is cleared and the ball is
     * shown only if the other three mode flags are also clear.
     */
    public final void onBusEvent(MotorModeEvent event) {
        if (event.active) {
            duringRealMotorMode = true;
            startFloatingBallAnimation(false, hiddenAlpha);
        } else {

            duringRealMotorMode = false;
            hideIdleViewIfInactive(false);
        }
    }

}
