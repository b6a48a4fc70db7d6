/*
 * Wraps a bound remote keyguard service behind one lazily created shared instance. initialize
 * stores a context and binds the service by explicit package and class name. When the connection
 * arrives, the binder becomes a KeyguardService proxy, pushListener is registered with it and the
 * callback gets onShow. Each command or query forwards one remote call only while service is
 * non-null, logs any RemoteException and otherwise returns a fixed default. Remote events come
 * back through pushListener to whatever callback setCallback last stored, and release unregisters
 * and unbinds.
 */
package keyguard;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;

import app.keyguard.KeyguardListener;
import app.keyguard.ipc.KeyguardService;
import app.keyguard.ipc.UpnpKeyguardListener;

import com.vivo.upnpserver.keyguard.KeyguardDeviceInfo;
import com.vivo.upnpserver.keyguard.KeyguardInfo;
import com.vivo.upnpserver.keyguard.KeyguardPositionInfo;
import com.vivo.upnpserver.utils.Logger2;

import java.util.List;

public class KeyguardServiceHelper {

    private static final String TAG = "KeyguardServiceHelper";
    /**
     * Kept from initialize so release can unbind later; while it is null, release skips
     * unbindService.
     */
    private Context context;

    /**
     * Null until onServiceConnected, and cleared again on disconnect, binding death or release;
     * every forwarding method checks it before making its remote call.
     */
    public KeyguardService service;
    /**
     * First set from bindService's result, which only says the bind request was accepted; so bound
     * can be true while service is still null, waiting for onServiceConnected.
     */
    public boolean bound = false;
    /** 0 until the card's colours have followed a night-mode change, then 1. */
    private int colorUpdateFlag;

    private static KeyguardServiceHelper instance;

    private KeyguardListener callback;

    /**
     * Creates the helper on the first call and returns that same object afterwards, so callback,
     * service and binding state are shared by every caller.
     */
    public static KeyguardServiceHelper getInstance() {
        if (instance == null)
            instance = new KeyguardServiceHelper();
        return instance;
    }

    // Forwards every event from the remote service to the registered callback
    private UpnpKeyguardListener pushListener = new UpnpKeyguardListener.Stub() {

        // Each override reads callback when the event arrives, so events before setCallback are
        // dropped. Several map to differently named listener methods, for example onKeyguardShown
        // to onCancel, onDismissed to onHide and onStateChanged to onProgress.
        @Override
        public void onLockStateChanged(boolean locked) throws RemoteException {
            if (callback != null)
                callback.onLockStateChanged(locked);
        }

        @Override
        public void onUnlocked() throws RemoteException {
            if (callback != null)
                callback.onUnlock();
        }

        @Override
        public void onShowStateChanged(boolean aboutToShow) throws RemoteException {
            if (callback != null)
                callback.onVisibilityChanged(aboutToShow);
        }

        @Override
        public void onDismissed() throws RemoteException {
            if (callback != null)
                callback.onHide();
        }

        @Override
        public void onPositionChanged(KeyguardPositionInfo positionInfo) throws RemoteException {
            if (callback != null)
                callback.onPositionChanged(positionInfo);
        }

        @Override
        public void onStateChanged(int state) throws RemoteException {
            if (callback != null)
                callback.onProgress(state);
        }

        @Override
        public void onDevicesChanged(List<KeyguardDeviceInfo> deviceInfos) throws RemoteException {
            if (callback != null)
                callback.onDevicesChanged(deviceInfos);
        }

        @Override
        public void onKeyguardShown() throws RemoteException {
            if (callback != null)
                callback.onCancel();
        }

        @Override
        public void onMessage(String message) throws RemoteException {
            if (callback != null)
                callback.onMessage(message);
        }

        @Override
        public void onKeyguardInfoChanged(KeyguardInfo info) throws RemoteException {
            if (callback != null)
                callback.onInfoChanged(info);
        }

        @Override
        public void onWallpaperChanged(Bitmap info) throws RemoteException {
            if (callback != null)
                callback.onCoverChanged(info);
        }

        @Override
        public void onSizeChanged(int w,int h) throws RemoteException {
            if (callback != null)
                callback.onSizeChanged(w,h);
        }
    };

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder iBinder) {
            Logger2.debug(TAG, "onServiceConnected");
            // Turns the raw binder into the KeyguardService proxy used by every method below.
            service = KeyguardService.KeyguardServiceStub.asInterface(iBinder);
            bound = true;
            // Must follow the assignment above, because initPushSDKListener calls service without
            // a null check.
            initPushSDKListener();
            if (callback != null) {
                // Fires on each connection delivered, so a callback set before binding completes
                // learns when the service becomes usable.
                callback.onShow();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Logger2.info(TAG, "Service Disconnected!");
            // Runs before service is cleared, because unRegisterListeners does nothing once
            // service is null; a failing remote call is only logged.
            unRegisterListeners();
            service = null;
            // Clearing bound lets a later startUpnpService bind again.
            bound = false;
        }

        @Override
        public void onBindingDied(ComponentName name) {
            Logger2.info(TAG, "Service binding died!");
            unRegisterListeners();
            service = null;
            bound = false;
        }
    };

    private void initPushSDKListener() {
        Logger2.debug(TAG, "initPushSDKListener");
        try {
            // Registers the same pushListener instance each time, which is the instance
            // unRegisterListeners later removes.
            service.registerCallback(pushListener);
        } catch (RemoteException e) {
            Logger2.error(TAG, "initPushSDKListener: " + e.toString());
        }
    }

    private void unRegisterListeners() {
        Logger2.debug(TAG, "unRegisterListeners");
        try {
            if (service != null)
                service.unregisterCallback(pushListener);
        } catch (RemoteException e) {
            Logger2.error(TAG, "unRegisterListeners: " + e.toString());
        }
    }

    /**
     * Like every command below, this does nothing while disconnected and only logs a
     * RemoteException, so callers get no sign that the call failed.
     */
    public void play() {
        if (service != null) {
            try {
                service.reset();
            } catch (RemoteException e) {
                Logger2.error(TAG, "trigerPlay: " + e.toString());
            }
        }
    }

    /**
     * One of several aliases (toggleMode, setMode, seekTo, skipNext, skipPrevious and others) that
     * just delegate, so changing the target method changes the alias too.
     */
    public void playOrPause() {
        play();
    }

    public void playPpt() {

        if (service != null) {
            try {
                service.refresh();
            } catch (RemoteException e) {
                Logger2.error(TAG, "trigerPlayPpt: " + e.toString());
            }
        }
    }

    public void toggleMode() {
        playPpt();
    }

    public void setVolume(int progress) {
        if (service != null) {
            try {
                service.setTimeout(progress);
            } catch (RemoteException e) {
                Logger2.error(TAG, "volumeSeek: " + e.toString());
            }
        }
    }

    /**
     * Must run before release can unbind. A second call replaces the stored context but does not
     * rebind while bound is still true.
     */
    public void initialize(Context context) {
        this.context = context;
        startUpnpService(context);
    }

    public void changeDevice(String deviceId) {
        if (service != null) {
            try {
                service.setName(deviceId);
            } catch (RemoteException e) {
                Logger2.error(TAG, "changeDevice: " + e.toString());
            }
        }
    }

    public void changeMode(int pushAlgType) {
        if (service != null) {
            try {
                service.setLevel(pushAlgType);
            } catch (RemoteException e) {
                Logger2.error(TAG, "changeMode: " + e.toString());
            }
        }
    }

    public void setMode(int mode) {
        changeMode(mode);
    }

    public void disconnect() {
        if (service != null) {
            try {
                service.disconnect();
            } catch (RemoteException e) {
                Logger2.error(TAG, "disconnect: " + e.toString());
            }
        }
    }

    public int getCurrentPushType() {
        // 2 is returned when disconnected or when the remote call throws, which a caller cannot
        // tell apart from a remote result of 2.
        int type = 2;

        if (service != null) {
            try {
                type =  service.getCount();
            } catch (RemoteException e) {
                Logger2.error(TAG, "getCurrentPushType: " + e.toString());
            }
        }

        return type;
    }

    public int getTransferState() {
        return getCurrentPushType();
    }

    public List<KeyguardDeviceInfo> getDeviceInfos() {
        if (service != null) {
            try {
                return service.getDeviceList();
            } catch (RemoteException e) {
                Logger2.error(TAG, "getDeviceInfos: " + e.toString());
            }
        }
        // Null, not an empty list, when disconnected or on failure, so callers must null-check.
        return null;
    }

    public int getFloatBallState() {
        if (service != null) {
            try {
                return service.getStatus();
            } catch (RemoteException e) {
                Logger2.error(TAG, "getFloatBallState: " + e.toString());
            }

        }

        // -1 covers both the disconnected and the failed-call cases.
        return -1;
    }

    /** The floating-ball state, 1 or 0 while a cast is on. */
    public int getPlayState() {
        return getFloatBallState();
    }

    public KeyguardInfo getInfo() {
        if (service != null) {
            try {
                return service.getKeyguardInfo();
            } catch (RemoteException e) {
                Logger2.error(TAG, "getInfo: " + e.toString());
            }
        }
        return null;
    }

    public KeyguardInfo getCurrentMedia() {
        return getInfo();
    }

    public KeyguardInfo getKeyguardInfo() {
        return getInfo();
    }

    public KeyguardDeviceInfo getSelectDeviceInfo() {
        if (service != null) {
            try {
                return service.getDeviceInfo();
            } catch (RemoteException e) {
                Logger2.error(TAG, "getSelectDeviceInfo: " + e.toString());
            }
        }
        return null;
    }

    public KeyguardDeviceInfo getCurrentDevice() {
        return getSelectDeviceInfo();
    }

    public void getVolumeSeek() {
        if (service != null) {
            try {
                // The returned value is not kept; the method only makes the remote call.
                service.getKeyguardVisibility();
            } catch (RemoteException e) {
                Logger2.error(TAG, "getVolumeSeek: " + e.toString());
            }
        }

    }

    /** Asks the service for the playback state (volume and seek), as the other cards' getVolumeSeek. */
    public void syncPlaybackState() {
        getVolumeSeek();
    }

    public boolean isAudioPlaying() {
        if (service != null) {
            try {
                return service.isActive();
            } catch (RemoteException e) {
                Logger2.error(TAG, "isAudioPlaying: " + e.toString());
            }
        }
        return false;
    }

    public boolean isPlaying() {
        return isAudioPlaying();
    }

    public boolean isCirculating() {
        if (service != null) {
            try {
                return service.isSecure();
            } catch (RemoteException e) {
                Logger2.error(TAG, "isCirculating: " + e.toString());
            }
        }
        return false;
    }

    /** True while no KeyguardUpnpService is bound, so the card has nothing to show. */
    public boolean isStopped() {
        // Tests service, not bound: between bindService and onServiceConnected, bound is true
        // while this still returns true.
        return service == null;
    }

    /** The card is going away: stops listening and unbinds the service. */
    public void release() {
        // Unregisters first, while service is still set, since unRegisterListeners needs it.
        unRegisterListeners();
        // Unbinds only when a bind was accepted and a context exists; after onServiceDisconnected
        // or onBindingDied, bound is already false, so unbindService is skipped.
        if (bound && context != null) {
            context.unbindService(connection);
        }
        // Cleared here directly because unbindService does not deliver onServiceDisconnected to
        // this connection.
        service = null;
        bound = false;
    }

    public boolean isColorUpdatePending() {
        // Zero is the field's default, so this is true until setColorUpdateFlag stores a non-zero
        // value; for example setColorUpdateFlag(1) makes it false, and setColorUpdateFlag(0) makes
        // it true again.
        return colorUpdateFlag == 0;
    }

    public void setColorUpdateFlag(int flag) {
        colorUpdateFlag = flag;
    }

    public boolean isBound() {
        return bound;
    }

    public boolean isVideoFramePush() {
        if (service != null) {
            try {
                return service.isLocked();
            } catch (RemoteException e) {
                Logger2.error(TAG, "isVideoFramePush: " + e.toString());
            }
        }
        return false;
    }

    /** In picture mode the card's controls show for a video-frame push, as on the other cards. */
    public boolean isControlAvailable() {
        return isVideoFramePush();
    }

    public void nextPush() {

        if (service != null) {
            try {
                service.stop();
            } catch (RemoteException e) {
                Logger2.error(TAG, "nextPush: " + e.toString());
            }
        }
    }

    public void skipNext() {
        nextPush();
    }

    public void prePush() {
        if (service != null) {
            try {
                service.start();
            } catch (RemoteException e) {
                Logger2.error(TAG, "prePush: " + e.toString());
            }
        }
    }

    public void skipPrevious() {
        prePush();
    }

    public void seek(int mode) {
        if (service != null) {
            try {
                service.setMode(mode);
            } catch (RemoteException e) {
                Logger2.error(TAG, "seek: " + e.toString());
            }
        }
    }

    public void seekTo(int progress) {
        seek(progress);
    }

    public void setCallback(KeyguardListener callback) {
        // Takes effect for all later events at once, since pushListener reads this field per
        // event; set it before the connection completes to receive onShow.
        this.callback = callback;
    }

    public void showControlPanel() {
        if (service != null) {
            try {
                service.pause();
            } catch (RemoteException e) {
                Logger2.error(TAG, "showControlPanel: " + e.toString());
            }
        }
    }

    public void startUpnpService(Context context) {
        Logger2.info(TAG, "startUpnpService , isBind: " + bound + ", mService: " + service);

        // Guards against binding twice; while bound is true the context argument is ignored.
        if (!bound) {
            Intent intent = new Intent();
            // Targets the service by explicit package and class name rather than by action.
            intent.setClassName("com.vivo.upnpserver",
                    "com.vivo.upnpserver.keyguard.service.KeyguardUpnpService");

            // BIND_AUTO_CREATE creates the service if it is not running; a false result leaves
            // bound false so the next call tries again.
            bound = context.bindService(intent, connection,
                    Context.BIND_AUTO_CREATE);
            // service is normally still null here, because onServiceConnected is delivered
            // asynchronously after bindService returns.
            Logger2.info(TAG, "end Bind -> isBind: " + bound + " mService: " + service);
        }
    }

    public void triggerEvent(int type) {
        if (service != null) {
            try {
                // Passes type unchanged to the remote setVolume call.
                service.setVolume(type);
            } catch (RemoteException e) {
                Logger2.error(TAG, "trigerEvent: " + e.toString());
            }
        }
    }
}
