/*
 * Binds to a remote CarLink kit service found by intent action, registers a client callback with
 * it, and hands out media controller wrappers. registerCallback stores the listener and starts a
 * bind when no live binder is held. The ServiceConnection then defers attach or detach work
 * through WorkerHandler. That work sets or clears the shared carLinkService field and calls the
 * listener's onConnected or onDisconnected. getController reads the same field, so it returns null
 * until attachment has finished and again after a disconnect.
 */
package carlink;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.annotation.Nullable;

import car.cast.CarMediaInteractor;

import carlink.callback.CarLinkCallback;
import carlink.kit.CarLinkKit;
import carlink.kit.CarLinkKitService;

import velnotro.util.Logger2;
import velnotro.util.ServicePackageFinder;
import velnotro.util.WorkerHandler;

/**
 * Binds to the CarLink kit service.
 * If no service is connected, getController returns null, so check it first.
 */
public class CarLinkProxy extends CarLinkKit {
    // Events from the remote service are received but not handled here.
    private final CarLinkCallback callback = new CarLinkCallback() {
        @Override
        public void onRefresh() {
        }

        @Override
        public void onEnabledChanged(boolean enabled) {
        }

        @Override
        public void onAvrcpChanged(boolean startAvrcp) {
        }

        @Override
        public void onPlaySong(String songId) {
        }

        @Override
        public void onValueChanged(String key, String value, Bundle extras) {
            // An empty or null value returns at once; a non-empty value also leads to no further
            // action.
            if (TextUtils.isEmpty(value)) {
                return;
            }
        }

        @Override
        public void onSeek(int position) {
            // Seek events are left to the base callback's behaviour.
            super.onSeek(position);
        }

        @Override
        public void onPrepare() {
        }

        @Override
        public boolean onKeyEvent(KeyEvent event, Bundle extra) {
            // Whether the key event counts as consumed is decided by the base callback.
            return super.onKeyEvent(event, extra);
        }

        @Override
        public boolean onCommand(Bundle extras) {
            // Reports false for every command bundle.
            return false;
        }

        @Override
        public void onVolumeChanged(boolean mute, long currentVolume) {
        }

        @Override
        public void onInsetsChanged(Rect edgeInsets) {
        }

        @Override
        public void onSchemeChanged(int schemeInt) {
        }

        @Override
        public void onStateChanged(int result, int state,
                                   int position, Bundle extraData) {
        }

        @Override
        public void onExtrasChanged(Bundle extras) {
        }

        @Override
        public void onReadyChanged(boolean isReady, boolean isSurprise) {
        }

        @Override
        public void onPauseChanged(boolean pause, Bundle map) {
        }

        @Override
        public void onPauseRequest(boolean pause, boolean permanent, boolean preConsume, Bundle map) {
        }

    };
    /**
     * The application context is preferred so the long-lived proxy does not keep a shorter-lived
     * context. The given context is used only when getApplicationContext returns null.
     */
    private Context context;
    /**
     * Becomes true only when bindService reports success.
     */
    private boolean bound = false;
    private boolean connected = false;
    /**
     * Set in attachBinder and cleared in detachBinder. While it is null, getController returns
     * null and rebindIfDead binds again.
     */
    private CarLinkKitService carLinkService;
    /**
     * Both callbacks only log and defer the real work, so the binder wrapping and the listener
     * calls happen in WorkerHandler posts, not inline in the callback.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, final IBinder binder) {
            Logger2.logDebug("CarLinkProxyImpl", "onServiceConnected");
            attachBinder(binder);
        }


        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger2.logDebug("CarLinkProxyImpl", "onServiceDisconnected");
            detachBinder();
        }
    };
    private CarLinkListener listener;
    /**
     * Looked up lazily and cached; it is searched again only while it is still empty.
     */
    private String servicePackage;

    public CarLinkProxy(Context cx) {
        Context applicationContext = cx.getApplicationContext();
        this.context = applicationContext != null ? applicationContext : cx;
    }

    /**
     * Returns true only when bindService accepts the request. It returns false when no service
     * package is found, when bindService refuses, or when it throws. The actual connection arrives
     * later through onServiceConnected.
     */
    private boolean bindCarLinkService() {
        if (TextUtils.isEmpty(servicePackage)) {
            servicePackage = ServicePackageFinder.findServicePackage(context, "vivo.intent.action.carlink.kit.service");
            Logger2.logDebug("CarLinkProxyImpl", "mServicePkg = " + servicePackage);
            if (TextUtils.isEmpty(servicePackage)) {
                return false;
            }
        }

        Logger2.logDebug("CarLinkProxyImpl", "bind()   " + context.getPackageName());

        Intent serviceIntent = new Intent("vivo.intent.action.carlink.kit.service");
        serviceIntent.setPackage(servicePackage);
        try {
            // BIND_AUTO_CREATE asks the system to create the service if it is not running yet.
            if (context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
                bound = true;
                return true;
            }
        } catch (Exception e) {
            Logger2.logErrorWithThrowable("CarLinkProxyImpl", "bind service error", e);
        }
        return false;
    }

    /**
     * Binds again when no service is held, or when the held binder reports it is no longer alive;
     * a live binder leaves everything as it is.
     */
    private void rebindIfDead() {
        WorkerHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (carLinkService != null) {
                    if (!carLinkService.asBinder().isBinderAlive()) {
                        bindCarLinkService();
                    }
                } else {
                    bindCarLinkService();
                }
            }
        });
    }

    /**
     * Wraps the binder, registers this package with the callback, and only then calls onConnected.
     * If the wrap gives null, or registration throws, the listener is not told about the
     * connection.
     */
    private void attachBinder(final IBinder service) {
        WorkerHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    carLinkService = CarLinkKitService.CarLinkKitServiceStub.asInterface(service);
                    if (carLinkService == null) {
                        return;
                    }
                    carLinkService.registerClient(context.getPackageName(), callback, 0, null);
                    if (listener != null) {
                        listener.onConnected();
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Dropping the reference makes getController return null from here on, before the listener
     * hears of the disconnect.
     */
    private void detachBinder() {
        WorkerHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                CarLinkProxy.this.carLinkService = null;
                if (listener != null) {
                    listener.onDisconnected();
                }
            }
        });
    }

    private void prepare() {
    }


    /**
     * Replaces any earlier listener. onConnected is called later from the attach step, not from
     * this method.
     */
    @Override
    public void registerCallback(CarLinkListener callback) {
        this.listener = callback;
        rebindIfDead();
        prepare();
    }

    /**
     * Builds a new wrapper on every call. Returns null when no service is attached, when the
     * remote kit is null, or when the remote call throws.
     */
    @Override
    @Nullable
    public CarMediaInteractor getController() {
        try {
            if (carLinkService != null) {
                carlink.info.CarMediaInteractor remoteInteractor = carLinkService.getKit();
                if (remoteInteractor == null) {
                    Logger2.logError("CarLinkProxyImpl", "createCarMediaInteractor error, remote null");
                    return null;
                }
                return new CarMediaInteractor(remoteInteractor);
            }
        } catch (Exception e) {
            Logger2.logErrorWithThrowable("CarLinkProxyImpl", "createCarMediaInteractor error. return null", e);
        }
        return null;
    }
}
