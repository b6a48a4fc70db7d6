/*
 * Process-wide singleton that binds to the remote connect service and hands out its client proxy.
 * bindService picks one of two service components by the system flag, starts the bind, and blocks
 * the caller for up to one second on a latch that onServiceConnected or onServiceDisconnected
 * counts down. The proxies and binder are static fields, while bound and binding are per-instance
 * flags. The death recipient, the disconnect callback and unbindService each clear bound, so the
 * next bindService call binds again. Callers bind first and then read the proxy through
 * getCenterService or getNonSystemService.
 */
package app.connect.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import app.obvezo.aidl.ObdeToClient;

import com.vivo.aiengine.find.device.sdk.impl.util.LogUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ObdeToConnection implements ServiceConnection {

    /**
     * Volatile so that a thread passing the unsynchronized first check in getInstance sees a fully
     * constructed object.
     */
    private static volatile ObdeToConnection instance;
    private final Context context;
    /**
     * Static proxy and binder fields are filled by onServiceConnected and cleared by the death and
     * disconnect paths; the static setters below also write them.
     */
    private static ObdeToClient centerService;
    private static ConnCenterClient nonSystemService;
    private static IBinder binder;
    /**
     * Records which proxy onServiceConnected should fill; it is overwritten on every bindService
     * call, so the most recent caller's flag wins.
     */
    private boolean systemApp;
    private boolean bound;
    /**
     * Set while a bind is in flight, so a second caller gets false at once instead of starting
     * another bind.
     */
    private boolean binding;
    /**
     * One-shot latch; each callback counts it down and then swaps in a fresh one, so a later bind
     * has a latch to wait on.
     */
    private CountDownLatch connectedLatch = new CountDownLatch(1);

    /**
     * Clearing bound and binding here lets the next bindService call start a new bind instead of
     * returning the stale state.
     */
    private final IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            centerService = null;
            binder = null;
            bound = false;
            nonSystemService = null;
            binding = false;
            LogUtil.error("ObdeToConnection", "binderDied");
        }
    };

    private long bindStartTime = 0;

    public ObdeToConnection(Context context) {
        this.context = context;
    }

    /**
     * Only the context given on the first call is kept; contexts passed on later calls are ignored
     * until releaseInstance drops the singleton.
     */
    public static ObdeToConnection getInstance(Context context) {
        if (instance == null) {
            synchronized (ObdeToConnection.class) {
                if (instance == null) {
                    instance = new ObdeToConnection(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns true when already bound, because checkLimit keeps its initial true. Returns false
     * when another bind is in progress or Context.bindService refuses. Otherwise it returns the
     * bindService result after waiting up to 1000 ms. A true result does not mean the proxy is
     * set, since the wait can time out first, so callers still null-check the proxy.
     */
    public boolean bindService(boolean isSystem) {
        systemApp = isSystem;
        boolean checkLimit = true;
        if (!isSystem) {
            if (!bound) {
                LogUtil.info("ObdeToConnection", "[notSystemApp] bindService called:com.vivo.obvezo.action.CONNECT_CENTER_SERVICE---com.vivo.obvezo--com.vivo.obvezo.obdeto.ObdeToService---1,mIsBinding:" + this.binding);
                if (this.binding) {
                    // Returns without reaching the reset of binding at the end, so the caller that
                    // is already binding keeps ownership of the flag.
                    return false;
                }
                this.binding = true;
                Intent intent = new Intent(CONNECT_CENTER_SERVICE_ACTION);
                intent.setComponent(new ComponentName(CONNECT_CENTER_SERVICE_APP, CONNECT_CENTER_SERVICE_CLAZZ));
                // Context.bindService returns false when the component cannot be found or bound,
                // and in that case no wait takes place.
                checkLimit = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
                LogUtil.info("ObdeToConnection", "onCreate: bind status is " + checkLimit);
                if (checkLimit) {
                    try {
                        // The await result is ignored: a timeout and a successful connection both
                        // continue to the same reset of binding below.
                        connectedLatch.await(1000, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag so code above this call can still see the
                        // interruption.
                        Thread.currentThread().interrupt();
                        LogUtil.error("ObdeToConnection", "onCreate: bind await error " + e);
                    }
                }
            }
        } else {
            if (!bound) {
                LogUtil.info("ObdeToConnection", "[isSystemApp] bindService called:com.vivo.obvezo.action.VIVO_CONNECT_SERVICE---com.vivo.obvezo--com.vivo.obvezo.VivoConnectService---1,mIsBinding:" + binding);
                if (binding) {
                    return false;
                }
                binding = true;
                Intent intent = new Intent("com.vivo.obvezo.action.VIVO_CONNECT_SERVICE");
                intent.setComponent(new ComponentName("com.vivo.obvezo", "com.vivo.obvezo.VivoConnectService"));
                checkLimit = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
                LogUtil.info("ObdeToConnection", "onCreate: bind status is " + checkLimit);
                if (checkLimit) {
                    try {
                        connectedLatch.await(1000, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        LogUtil.error("ObdeToConnection", "onCreate: bind await error " + e);
                    }
                }
            }
        }
        // Reached on every path except the early false returns, including the already-bound case,
        // so binding is cleared here even when no bind was started.
        binding = false;
        return checkLimit;
    }

    private static final String CONNECT_CENTER_SERVICE_ACTION = "com.vivo.obvezo.action.CONNECT_CENTER_SERVICE";
    private static final String CONNECT_CENTER_SERVICE_APP = "com.vivo.obvezo";
    private static final String CONNECT_CENTER_SERVICE_CLAZZ = "com.vivo.obvezo.obdeto.ObdeToService";

    /**
     * A null proxy also clears bound, so the next bindService call binds again instead of
     * returning true with no proxy.
     */
    public ObdeToClient getCenterService() {
        if (centerService == null) {
            LogUtil.error("ObdeToConnection", "getObdeToService: IClient Service is null");
            bound = false;
        }
        return centerService;
    }

    public ConnCenterClient getNonSystemService() {
        if (nonSystemService == null) {
            LogUtil.error("ObdeToConnection", "getObdeToServiceFromNonSystemApp: IClient Service is null");
            bound = false;
        }
        return nonSystemService;
    }

    /**
     * Clears only the flags; the static proxies and binder keep their values until one of the
     * callbacks or the death recipient resets them.
     */
    public void unbindService() {
        if (bound) {
            context.unbindService(this);
            LogUtil.debug("ObdeToConnection", "ObdeToConnection unbind !");
            bound = false;
            binding = false;
        }
    }

    /**
     * Static setters write the shared fields and return the value they stored, so they can be used
     * inside expressions.
     */
    public static ObdeToClient setCenterService(ObdeToClient x) {
        centerService = x;
        return x;
    }

    public static IBinder setBinder(IBinder x) {
        binder = x;
        return x;
    }

    public static boolean setBound(ObdeToConnection that, boolean x) {
        that.bound = x;
        return x;
    }

    public static ConnCenterClient setNonSystemService(ConnCenterClient x) {
        nonSystemService = x;
        return x;
    }

    public static boolean setBinding(ObdeToConnection that, boolean x) {
        that.binding = x;
        return x;
    }

    /**
     * Unbinds and drops the singleton, so the next getInstance call builds a new one with the
     * context it is given.
     */
    public static void releaseInstance() {
        if (instance != null) {
            instance.unbindService();
            instance = null;
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        LogUtil.info("ObdeToConnection", "onServiceConnected: connect to connect center");
        try {
            // The proxy type is chosen by the flag from the most recent bindService call.
            if (systemApp) centerService = ObdeToClient.Stub.asInterface(iBinder);
            else nonSystemService = ConnCenterClient.Stub.asInterface(iBinder);
            binder = iBinder;
            // If linkToDeath throws because the remote process is already gone, bound stays false
            // and the latch is not counted down, so a waiting bindService call runs out its full
            // 1000 ms.
            iBinder.linkToDeath(deathRecipient, 0);
            bound = true;
            binding = false;
            // 通知等待线程绑定成功
            connectedLatch.countDown();
            // 重置 Latch 以便重新绑定
            connectedLatch = new CountDownLatch(1);
        } catch (RemoteException e) {
            LogUtil.error("ObdeToConnection", "onServiceConnected, e = " + e);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        LogUtil.info("ObdeToConnection", "onServiceDisconnected: disconnect");
        centerService = null;
        nonSystemService = null;
        if (binder != null) {
            try {
                // Unlinking can throw if the recipient was never linked, so the failure is logged
                // and the cleanup continues.
                binder.unlinkToDeath(deathRecipient, 0);

            } catch (Exception e) {
                LogUtil.error("ObdeToConnection", "onServiceDisconnected, e = " + e.getMessage());
            }
            binder = null;
        }
        bound = false;
        binding = false;
        // 唤醒等待绑定结果的线程
        connectedLatch.countDown();
        // 重置 Latch 以便重新绑定
        connectedLatch = new CountDownLatch(1);
    }
}
