package history;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.vivo.upnpserver.utils.Logger2;

import callback.ScreenResult;

/**
 * Hosts the one cast-control panel on screen: a panel handed to show() is put in an overlay window
 * at the bottom of the screen, replacing the previous one; key presses on it go to the key
 * listener (the media panel's volume keys).
 */
public final class HistoryManager {
    private static final String TAG = "HistoryManager";
    private static volatile HistoryManager instance;

    private final Context context;
    private final WindowManager windowManager;
    private ScreenResult current;
    private View shownView;
    private KeyListener keyListener;
    private int orientation;

    public interface KeyListener {
        boolean onKey(int keyCode, KeyEvent event);
    }

    private HistoryManager(Context context) {
        this.context = context.getApplicationContext();
        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
    }

    public static HistoryManager getInstance(Context context) {
        if (instance == null) {
            synchronized (HistoryManager.class) {
                if (instance == null) {
                    instance = new HistoryManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Shows the panel, replacing the one on screen, which is told it is dismissed.
     */
    public void show(ScreenResult result) {
        removeView();
        if (current != result) {
            forget();
        }
        current = result;
        View view = result == null ? null : result.getView();
        if (view == null) {
            return;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM;
        // The screen capture of a cast leaves out windows by this title.
        params.setTitle("UpnpCastPanel");
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener((v, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK
                ? event.getAction() != KeyEvent.ACTION_UP || dismissed()
                : keyListener != null && keyListener.onKey(keyCode, event));
        view.setOnTouchListener((v, event) -> event.getAction() == android.view.MotionEvent.ACTION_OUTSIDE && dismissed());
        try {
            windowManager.addView(view, params);
            view.requestFocus();      // the key listener runs only focused; in touch mode the window focuses nothing
            shownView = view;
        } catch (RuntimeException e) {
            Logger2.error(TAG, "show panel failed: " + e);
        }
    }

    /**
     * Takes the panel off the screen and forgets it; the panel drops what it registered (its
     * onDismiss, which also shows the floating ball again).
     */
    public void dismiss() {
        removeView();
        forget();
        keyListener = null;
    }

    private boolean dismissed() {
        dismiss();
        return true;
    }

    private void forget() {
        ScreenResult panel = current;
        current = null;
        if (panel != null) {
            panel.onDismiss();
        }
    }

    private void removeView() {
        if (shownView != null) {
            try {
                windowManager.removeViewImmediate(shownView);
            } catch (RuntimeException e) {
                Logger2.error(TAG, "remove panel failed: " + e);
            }
            shownView = null;
        }
    }

    /**
     * A panel that closed itself reports here (null), so it is not taken for the one on screen.
     */
    public void setCurrentPanel(ScreenResult result) {
        if (result == null) {
            removeView();
        }
        current = result;
    }

    public ScreenResult getScreenResult() {
        return current;
    }

    public void setKeyListener(KeyListener listener) {
        keyListener = listener;
    }

    /**
     * The panel is laid out again for the new orientation.
     */
    public void onOrientationChanged(int newOrientation) {
        if (orientation != newOrientation && current != null) {
            orientation = newOrientation;
            ScreenResult panel = current;
            show(panel);
        }
        orientation = newOrientation;
    }
}
