/*
 * Hosts the floating ball for the lifetime of an Android service. onCreate builds a
 * FloatingBallManager and a FloatingBallUpdateReceiver, and registers the receiver so that
 * broadcasts, settings changes and display rotation reach the ball while the service runs.
 * onStartCommand only marks the service as live. onDestroy clears that mark, destroys the manager,
 * resets the DisplayInfo2 and FloatingBallPositionStore singletons, releases the receiver and
 * releases the callout and document managers.
 */
package com.vivo.upnpserver.view.floatingball;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.utils.LogBufferUtils;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.PushStatusMarkUtils;

import callout.CalloutManager;
import callout.DocumentManager;

import app.floatball.FloatingBallManager;
import app.floatball.FloatingBallPositionStore;

import displayutil.DisplayInfo2;
import displayutil.IrregularScreenUtils;

public class FloatingBallService extends Service {
    private static final String TAG = "FloatingBallService";
    private FloatingBallManager floatingBallManager;
    FloatingBallUpdateReceiver updateReceiver;

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        Logger2.i(TAG, "onBind");
        // Returns a new plain Binder with no interface, so a bound client gets a handle but no
        // methods to call.
        return new Binder();
    }

    @Override // android.app.Service
    @SuppressLint({"WrongConstant"})
    public void onCreate() {
        Logger2.i(TAG, "onCreate");
        LogBufferUtils.logWithTag(TAG, "onCreate");
        super.onCreate();
        IrregularScreenUtils.init(getApplicationContext());
        this.floatingBallManager = new FloatingBallManager(getApplicationContext());
        this.updateReceiver = new FloatingBallUpdateReceiver(getApplicationContext());
        // The receiver has to be registered here, because onDestroy calls release, which undoes
        // this registration.
        this.updateReceiver.register();
    }

    @Override // android.app.Service
    public void onDestroy() {
        Logger2.i(TAG, "onDestroy");
        LogBufferUtils.logWithTag(TAG, "onDestroy");
        super.onDestroy();
        // Cleared before teardown starts, so the live mark is already false while the manager and
        // singletons are being reset.
        PushStatusMarkUtils.setFloatingBallServiceLive(false);
        this.floatingBallManager.destroy();
        DisplayInfo2.getInstance(getApplicationContext()).reset();
        FloatingBallPositionStore.getInstance(getApplicationContext()).reset();
        this.updateReceiver.release();
        // Clears the orientation listener that FloatingBallIdleView installs on the application in
        // its constructor, so configuration callbacks stop reaching a view of this destroyed
        // service.
        UpnpApplication.getInstance().setConfigChangeListener(null);
        CalloutManager.getInstance(this).release();
        DocumentManager.getInstance(this).release();
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int i, int i2) {
        Logger2.i(TAG, "onStartCommand");
        PushStatusMarkUtils.setFloatingBallServiceLive(true);
        // 2 is START_NOT_STICKY: if the process is killed, the system does not recreate the
        // service until something starts it again.
        return 2;
    }

    @Override // android.content.ComponentCallbacks2
    public void onTrimMemory(int i) {
        super.onTrimMemory(i);
    }

    @Override // android.app.Service
    public boolean onUnbind(Intent intent) {
        Logger2.i(TAG, "onUnbind");
        return super.onUnbind(intent);
    }
}
