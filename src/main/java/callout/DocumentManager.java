package callout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.PushStatusMarkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The pen (drawing) tools over a cast: the session, pen mode and its drawing surface, a transparent
 * full-screen overlay that takes the touches while in pen mode. With the fountain pen
 * (setPenEnabled(false), as CalloutToolsView passes it) a touch draws a stroke in the pen colour;
 * with the laser pointer (setPenEnabled(true)) it shows a trail that goes when the finger lifts.
 */
public class DocumentManager {
    private static final int LASER_COLOR = Color.RED;
    /** How many of the last touch points the laser trail keeps. */
    private static final int LASER_TRAIL_POINTS = 12;

    private static DocumentManager instance;

    private final Context context;
    private boolean active;
    private boolean penMode;
    private boolean penEnabled;
    private int penColor;
    private int visibility = View.VISIBLE;
    /** The overlay on screen while in pen mode, else null. */
    private PenSurface surface;

    private DocumentManager(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public static synchronized DocumentManager getInstance(Context context) {
        if (instance == null) {
            instance = new DocumentManager(context);
        }
        return instance;
    }

    public synchronized void start() {
        active = true;
        visibility = View.VISIBLE;
    }

    public synchronized void stop() {
        exit();
        active = false;
    }

    public synchronized void cancel() {
        stop();
    }

    public synchronized void release() {
        active = false;
        exit();
        instance = null;
    }

    /** Enters pen mode on a clean page: the overlay goes on screen (called on the main thread). */
    public synchronized void prepare() {
        // A new session with the screen on shows its overlay, as start() does.
        visibility = !active && CommonUtils.isScreenInteractive(context) ? View.VISIBLE : visibility;
        active = true;
        penMode = true;
        if (surface != null || context == null) {
            return;
        }
        // TYPE_PHONE lies below the tool bar's TYPE_APPLICATION_OVERLAY window, so the tools stay
        // tappable over the overlay whichever was added first.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        params.setTitle("DocumentPenView");
        try {
            PenSurface view = new PenSurface(context);
            view.setVisibility(visibility);
            windowManager().addView(view, params);
            surface = view;
        } catch (RuntimeException e) {
            Logger2.error("DocumentManager", "show pen overlay failed: " + e);
        }
    }

    /**
     * Leaves pen mode; the overlay and what was drawn on it go. With the tools closed
     * (CalloutManager.clear) the session ends too and the floating ball comes back, as at a panel's
     * close, unless a turn's prepare() has started the session again by then.
     */
    public synchronized void exit() {
        penMode = false;
        penEnabled = false;
        if (surface != null) {
            try {
                windowManager().removeView(surface);
            } catch (RuntimeException e) {
                Logger2.error("DocumentManager", "remove pen overlay failed: " + e);
            }
            surface = null;
        }
        if (active && !CalloutManager.getInstance(context).isShown()) {
            active = false;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!isActive()) {
                    PushStatusMarkUtils.changeFloatingBallStatus(false, PushStatusMarkUtils.getCurrentStatus());
                }
            });
        }
    }

    private WindowManager windowManager() {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public synchronized void refresh() {
        if (active) {
            setVisibility(View.VISIBLE);
        }
    }

    public synchronized void setVisibility(int visibility) {
        this.visibility = visibility;
        if (surface != null) {
            surface.setVisibility(visibility);
        }
    }

    public synchronized void setPenEnabled(boolean enabled) {
        penEnabled = enabled;
    }

    public synchronized void setPenColor(int color) {
        penColor = color;
    }

    /** Takes the last stroke off the overlay. */
    public synchronized void undo() {
        if (surface != null && !surface.strokes.isEmpty()) {
            surface.undone.add(surface.strokes.remove(surface.strokes.size() - 1));
            surface.invalidate();
        }
    }

    /** Puts the last undone stroke back. */
    public synchronized void redo() {
        if (surface != null && !surface.undone.isEmpty()) {
            surface.strokes.add(surface.undone.remove(surface.undone.size() - 1));
            surface.invalidate();
        }
    }

    public synchronized boolean isActive() {
        return active;
    }

    public synchronized boolean isPenMode() {
        return penMode;
    }

    /** The pen session is up, whether or not setVisibility hides its overlay (the screen is off). */
    public synchronized boolean isShowing() {
        return isActive();
    }

    /** A stroke: its path and the paint it was drawn with. */
    private static final class Stroke {
        final Path path = new Path();
        final Paint paint;

        Stroke(int color, float width) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(width);
            paint.setColor(color);
        }
    }

    /** The drawing surface: the strokes drawn, those undone, and the laser trail of the touch in progress. */
    private final class PenSurface extends View {
        final List<Stroke> strokes = new ArrayList<>();
        final List<Stroke> undone = new ArrayList<>();
        private final float width = 4 * getResources().getDisplayMetrics().density;
        private final List<float[]> trail = new ArrayList<>();
        private final Paint laserPaint = new Stroke(LASER_COLOR, 2 * width).paint;
        private Stroke drawing;

        PenSurface(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            synchronized (DocumentManager.this) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        trail.clear();
                        drawing = null;
                        if (penEnabled) {
                            trail.add(new float[] {x, y});
                        } else {
                            drawing = new Stroke(penColor, width);
                            drawing.path.moveTo(x, y);
                            strokes.add(drawing);
                            undone.clear();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (drawing != null) {
                            drawing.path.lineTo(x, y);
                        } else {
                            trail.add(new float[] {x, y});
                            if (trail.size() > LASER_TRAIL_POINTS) {
                                trail.remove(0);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (drawing != null) {
                            drawing.path.lineTo(x, y);
                        }
                        drawing = null;
                        trail.clear();
                        break;
                    default:
                        break;
                }
            }
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            synchronized (DocumentManager.this) {
                for (Stroke stroke : strokes) {
                    canvas.drawPath(stroke.path, stroke.paint);
                }
                for (int i = 1; i < trail.size(); i++) {
                    // The older a segment of the trail, the fainter.
                    laserPaint.setAlpha(255 * i / trail.size());
                    canvas.drawLine(trail.get(i - 1)[0], trail.get(i - 1)[1], trail.get(i)[0], trail.get(i)[1], laserPaint);
                }
                if (trail.size() == 1) {
                    laserPaint.setAlpha(255);
                    canvas.drawPoint(trail.get(0)[0], trail.get(0)[1], laserPaint);
                }
            }
        }
    }
}
