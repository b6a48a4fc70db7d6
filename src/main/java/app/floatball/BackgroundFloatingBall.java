/*
 * Lazily created singleton that brings the floating ball up and tears it down inside the
 * application process. start() initialises the irregular-screen utilities, builds the ball
 * manager, registers the update receiver and then marks itself started. stop() acts only after
 * that: it destroys the manager, resets the display-info and position-store singletons, releases
 * the receiver and clears the application's config-change listener.
 */
package app.floatball;

import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.PushStatusMarkUtils;
import com.vivo.upnpserver.view.floatingball.FloatingBallUpdateReceiver;

import displayutil.DisplayInfo2;
import displayutil.IrregularScreenUtils;

public final class BackgroundFloatingBall {
    private boolean started;
    private static BackgroundFloatingBall instance;
    private FloatingBallManager floatingBall;
    FloatingBallUpdateReceiver updateReceiver;

    public void start() {
        IrregularScreenUtils.init(UpnpApplication.getInstance());
        Logger2.i("BackgroundFloatingBall", "BackgroundFloatingBall onCreate");
        floatingBall = new FloatingBallManager(UpnpApplication.getInstance());
        updateReceiver = new FloatingBallUpdateReceiver(UpnpApplication.getInstance());
        updateReceiver.register();
        PushStatusMarkUtils.setFloatingBallServiceLive(false);
        started = true;
    }

    private BackgroundFloatingBall() {

    }

    /**
     * Synchronized, so concurrent first calls all get the same instance.
     */
    public static synchronized BackgroundFloatingBall getInstance() {
        if (instance == null) {
            instance = new BackgroundFloatingBall();
        }

        return instance;
    }

    /**
     * Does nothing unless start() has run since the last stop.
     */
    public void stop() {
        if (!started) {
            return;
        }else {
            Logger2.i("BackgroundFloatingBall", "BackgroundFloatingBall onDestroy()");
        }

        PushStatusMarkUtils.setFloatingBallServiceLive(false);
        // The flag is cleared before the teardown calls, so a repeated stop() returns early.
        started = false;
        floatingBall.destroy();
        DisplayInfo2.getInstance(UpnpApplication.getInstance()).reset();
        // This drops the store's singleton, so the next getInstance builds a new store bound to
        // the context passed at that time.
        FloatingBallPositionStore.getInstance(UpnpApplication.getInstance()).reset();
        updateReceiver.release();
        UpnpApplication.getInstance().setConfigChangeListener(null);
    }
}
