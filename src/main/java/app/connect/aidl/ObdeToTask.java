/*
 * Runnable wrapper for one remote call through the system-side proxy: run binds through the
 * connection singleton with the system flag, gets the proxy, and passes it with the stored
 * callback to invokeRemote. onError handles a failed bind or a null proxy.
 */
package app.connect.aidl;

import android.content.Context;
import android.os.RemoteException;

import app.obvezo.aidl.ObdeToClient;

import com.vivo.aiengine.find.device.sdk.impl.util.LogUtil;

abstract class ObdeToTask<ICallback> implements Runnable {

    private ObdeToConnection connection;
    public final Context context;
    private ICallback callback;
    public ObdeToTask(Context context, ICallback mcallback) {
        this.callback = mcallback;
        this.context = context;
    }

    public ObdeToTask(Context context) {
        this.callback = null;
        this.context = context;
    }
    public void releaseConnection() {
        if (connection != null) {
            connection = null;
        }
    }

    @Override
    public void finalize()
            throws Throwable {
        super.finalize();
        releaseConnection();
    }

    @Override
    public void run() {
        // With no context, the task does nothing and onError is not called.
        if (context == null) {
            return;
        }
        ObdeToClient service;
        if (this.connection == null) {
            this.connection = ObdeToConnection.getInstance(this.context);
        }
        // Can block up to one second while the bind completes.
        boolean bind = this.connection.bindService(true);

        try {
            if (bind) {
                service = this.connection.getCenterService();
                if (service != null) {
                    this.invokeRemote(service, callback);
                } else {
                    LogUtil.error("_V_ConnCenterTask", "Cannot get IClient");
                    this.onError();
                }
            } else {
                LogUtil.error("_V_ConnCenterTask", "Cannot get IClient");
                this.onError();
            }
        } catch (Exception e) {
            // Exceptions from invokeRemote are only logged; onError is not called for them.
            LogUtil.error("_V_ConnCenterTask", "callObdeToMethod : " + e);
        }

    }

    public abstract void onError();

    public abstract void invokeRemote(ObdeToClient service, ICallback callback) throws RemoteException;
}
