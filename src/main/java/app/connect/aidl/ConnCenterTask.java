/*
 * Runnable base that binds to the connection service, obtains a ConnCenterClient and passes it,
 * together with an optional callback, to the subclass's callWithClient. Subclasses supply the call
 * itself and what to do when no client can be had.
 */
package app.connect.aidl;

import android.content.Context;
import android.os.RemoteException;

import com.vivo.aiengine.find.device.sdk.impl.util.LogUtil;

abstract class ConnCenterTask<ICallback> implements Runnable {
    private ICallback callback;
    /**
     * Fetched lazily on the first run and cleared by release; the next run fetches it again.
     */
    private ObdeToConnection connector;
    public final Context context;

    public abstract void callWithClient(ConnCenterClient connCenterClient, ICallback icallback) throws RemoteException;

    public abstract void onClientUnavailable();

    public ConnCenterTask(Context context2) {
        this.context = context2;
    }

    public ConnCenterTask(Context context2, ICallback callback2) {
        this.context = context2;
        this.callback = callback2;
    }

    @Override // java.lang.Runnable
    public void run() {
        // With a null context, run does nothing at all, not even onClientUnavailable.
        if (this.context != null) {
            if (this.connector == null) {
                this.connector = ObdeToConnection.getInstance(this.context);
            }
            // Either a failed bind or a null client ends the run through onClientUnavailable.
            boolean obdeTo = this.connector.bindService(false);
            try {
                if (!obdeTo) {
                    LogUtil.error("_V_NoSys_ConnCenterTask", "Cannot get IClient");
                    onClientUnavailable();
                    return;
                }
                ConnCenterClient nonSystemService = this.connector.getNonSystemService();
                if (nonSystemService == null) {
                    LogUtil.error("_V_NoSys_ConnCenterTask", "Cannot get IConnCenterClient");
                    onClientUnavailable();
                    return;
                }
                callWithClient(nonSystemService, this.callback);
            } catch (Exception e) {
                LogUtil.error("_V_NoSys_ConnCenterTask", "callObdeToMethod : " + e);
            }
        }
    }

    public void release() {
        if (this.connector != null) {
            this.connector = null;
        }
    }

    @Override // java.lang.Object
    public void finalize() throws Throwable {
        super.finalize();
        release();
    }
}
