/*
 * Binds a remote Android service and forwards each connection, scan, payload and authorization
 * call to it through the ObdeToClient AIDL interface. Every public operation creates a
 * CompletableResult and calls ensureBound, which starts a bind if none is live or pending. It
 * wraps the result in a main-looper Messenger that the service answers with a "res" status bundle,
 * then posts a Runnable to the work HandlerThread, or to the payload thread for most payloads.
 * Each Runnable calls connectApi at once if it is set; otherwise it waits on the CountDownLatch
 * that onServiceConnected releases, for 5 seconds, and may rebind. binderDied and
 * onServiceDisconnected drop connectApi and quit the threads, so the next call binds and starts
 * the threads again. The service reports events back as JSON strings, which DataConverter turns
 * into listener arguments.
 */
package connect.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.obvezo.aidl.ObdeToClient;
import aidl.IAuthorizationCallback;
import app.obvezo.aidl.IConnectionCallback;
import app.obvezo.aidl.IPayloadCallback;
import app.obvezo.aidl.IScanCallback;
import com.vivo.connect.logger.EasyLog;
import com.vivo.connect.transfer.DataAmount;
import com.vivo.connect.transfer.Payload;
import connect.ConnectOptions;
import connect.ConnectionClient;
import connect.ConnectionListener;
import connect.ConnectionResult;
import connect.ResultCallback;
import connect.ObdeToContract;
import connect.ConnectionInfo2;
import util.DataConverter;
import app.model.CommonOptions;
import scan.ScanCallback;
import scan.ScanOptions;
import tasks.CompletableTask;
import taskimpl.CompletableResult;
import transfer.PayloadCallback;
import util.Preconditions;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Implements IBinder.DeathRecipient so that binderDied runs when the service's binder dies.
 * onServiceConnected links it to the binder.
 */
public class ConnectClientImpl extends ConnectionClient implements IBinder.DeathRecipient {
    private static final String TAG = "ConnectClientImpl";
    /**
     * Runs sendPayload Runnables for every payload type except 1. startWorkThreads recreates it
     * whenever it is null or no longer alive.
     */
    public HandlerThread payloadThread;
    /**
     * Holds the return value of bindService. release, onServiceDisconnected and the finally block
     * of every disconnect Runnable set it back to false.
     */
    public boolean bound;
    public ExecutorService executor;
    /**
     * Serial queue for all service calls other than non-type-1 payloads, so those calls reach the
     * service in the order they were posted. workHandler is bound to its looper.
     */
    public HandlerThread workThread;
    public Handler workHandler;
    /**
     * Weak, so the client does not keep the Context alive. Once the Context is collected, get()
     * returns null, and bindConnectService and release catch the resulting exception.
     */
    public WeakReference<Context> contextRef;
    /**
     * A new latch with count 1 is made for each bind attempt in tryBindService. finishBinding
     * counts it down when the service connects or the bind fails, and waitServiceConnected waits
     * on it. It is volatile because the work and payload threads read it.
     */
    public volatile CountDownLatch countDownLatch;
    /**
     * Set on the main thread by onServiceConnected and read by the work and payload threads. Null
     * means there is no live connection, and tryBindService uses that to decide whether to bind
     * again.
     */
    public volatile ObdeToClient connectApi;
    /**
     * True from the start of bindService until finishBinding. While it is set, tryBindService does
     * not start a second bind.
     */
    public volatile boolean binding;
    /**
     * Counts timed-out waits that led to a rebind. Nothing in this class resets it, so at most
     * four rebinds happen over the object's life.
     */
    public int retryCount = 0;
    /**
     * Suffix for the names of new threads. It goes up on every startWorkThreads call, even when no
     * thread is created.
     */
    public int threadSeq = 0;
    public Handler payloadHandler;
    /**
     * Payload last kept by sendPayload for type 3. stopPayloadFlush compares it with the service
     * and device that disconnected.
     */
    public volatile Payload payload;
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            EasyLog.c(TAG, "onServiceConnected, service=" + service);
            // connectApi is assigned before finishBinding, so a thread woken from the latch finds
            // it non-null.
            ConnectClientImpl.this.connectApi = ObdeToClient.ObdeToClientStub.asInterface(service);
            try {
                // If linking fails, the failure is only logged and the connection is still used,
                // but binderDied will not be called for this binder.
                ConnectClientImpl.this.connectApi.asBinder().linkToDeath(ConnectClientImpl.this, 0);
            } catch (Exception e) {
                EasyLog.c(TAG, "onServiceConnected：" + e.toString());
            }
            // Releases the latch whether or not linkToDeath succeeded.
            finishBinding();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            EasyLog.c(TAG, "onServiceDisconnected");
            // 释放资源
            if (ConnectClientImpl.this.workThread != null) {
                // The work thread is quit and cleared so that startWorkThreads makes a new one on
                // the next call. workHandler still points at the old looper until then.
                ConnectClientImpl.this.workThread.quit();
                ConnectClientImpl.this.workThread = null;
            }
            ConnectClientImpl.this.bound = false;
            if (ConnectClientImpl.this.connectApi != null) {
                IBinder binder = ConnectClientImpl.this.connectApi.asBinder();
                try {
                    // The binder is about to be dropped, so the death link is removed to keep
                    // binderDied from running release for a connection that has already gone.
                    binder.unlinkToDeath(ConnectClientImpl.this, 0);
                } catch (Exception e) {
                    EasyLog.c(TAG, "onServiceDisconnected unlinkToDeath err:" + e.getMessage());
                }
            }
            // With connectApi null and binding false, the next tryBindService call starts a fresh
            // bind. The ServiceConnection stays registered, so the platform may also call
            // onServiceConnected again.
            ConnectClientImpl.this.connectApi = null;
            if (payloadThread != null) {
                payloadThread.quit();
                payloadThread = null;
            }
        }
    };

    public ConnectClientImpl(Context context) {
        // The single-thread executor is created here.
        this.contextRef = new WeakReference<>(context);
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Builds the reply channel for getDeviceId; its handler runs on the main looper. Status 0
     * means success, and the id is read from the "extra_1" string of the nested "extra" bundle.
     * getInt returns 0 when "res" is absent, so a reply with no status counts as success.
     */
    public final Messenger createDeviceIdMessenger(CompletableResult<String> transformer) {
        Handler handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int status = msg.getData().getInt("res");
                EasyLog.a(TAG, "status:" + status);
                Bundle bundle = msg.getData();
                if (status == 0) {
                    Bundle extra = bundle.getBundle("extra");
                    // If there is no "extra" bundle, the task still succeeds but no result value
                    // is set.
                    if (extra != null) {
                        String value = extra.getString("extra_1");
                        transformer.setResult(value);
                    }
                    transformer.setSuccess(true);
                } else {
                    // On failure the service puts the cause under "exc". A missing cause is
                    // replaced with a generic exception so that setError still receives the status
                    // code.
                    Throwable throwable = (Throwable) bundle.getSerializable("exc");
                    if (throwable == null) {
                        throwable = new RuntimeException("Unknown error.");
                    }
                    transformer.setError((Exception) throwable, status);
                }
            }
        };
        return new Messenger(handler);
    }

    /**
     * Same reply protocol as createDeviceIdMessenger, for operations that only report success or
     * failure. Any status other than 0 fails the task with that status as the code.
     */
    public final Messenger createVoidMessenger(CompletableResult<Void> transformer) {
        Handler handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int status = msg.getData().getInt("res");
                if (status == 0) {
                    transformer.setSuccess(true);
                } else {
                    Throwable throwable = (Throwable) msg.getData().getSerializable("exc");
                    if (throwable == null) {
                        throwable = new RuntimeException("Unknown error.");
                    }
                    transformer.setError((Exception) throwable, status);
                }
            }
        };
        return new Messenger(handler);
    }


    public Context getContext() {
        // Returns null once the Context has been garbage collected.
        return this.contextRef.get();
    }

    /**
     * Counts the latch down only while it is still above zero, so waiters are woken once. Calling
     * it a second time for the same attempt just clears binding again. It is called on connect, on
     * a failed bind and on a bind exception.
     */
    public final void finishBinding() {
        if (countDownLatch != null && countDownLatch.getCount() != 0) {
            EasyLog.c(TAG, "countDown:" + countDownLatch.getCount());
            releaseLatch();
        }
        binding = false;
    }

    // Binds the service if it is neither connected nor being bound, and makes sure the work threads are running.
    public final synchronized boolean tryBindService() {
        EasyLog.c(TAG, "tryBindService");
        EasyLog.c(TAG, "mConnectApi is null:" + (this.connectApi == null) + ", isBinding:" + this.binding);
        // Both conditions matter: a live connection needs no bind, and a pending one must not be
        // duplicated.
        if (this.connectApi == null && !this.binding) {
            // The latch is replaced before the bind starts, so waitServiceConnected, which reads
            // the field when called, waits on this attempt's latch.
            this.countDownLatch = new CountDownLatch(1);
            this.binding = true;
            boolean result = bindConnectService();
            if (result) {
                startWorkThreads();
            } else {
                // When bindService returns false, no onServiceConnected follows. Releasing the
                // latch here keeps waiters from blocking for the full 5 seconds and clears binding
                // for a later retry.
                finishBinding();
            }
            return result;
        }
        // The connection is live or a bind is pending, so the method only ensures the threads
        // exist. It returns true even when the connection is not up yet.
        startWorkThreads();
        return true;
    }

    /**
     * Each HandlerThread is recreated only if it is null or has died. HandlerThread.getLooper
     * blocks until the new thread's looper is ready, so each Handler is usable as soon as it is
     * created.
     */
    public final void startWorkThreads() {
        if (workThread == null || !workThread.isAlive()) {
            String workThreadName = "ConnSDKWorkThread" + threadSeq;
            EasyLog.c(TAG, "make work thread:" + workThreadName);
            this.workThread = new HandlerThread(workThreadName);
            this.workThread.start();
            this.workHandler = new Handler(this.workThread.getLooper());
        }
        if (payloadThread == null || !payloadThread.isAlive()) {
            String payloadThreadName = "payloadThread" + threadSeq;
            payloadThread = new HandlerThread(payloadThreadName);
            payloadThread.start();
            payloadHandler = new Handler(payloadThread.getLooper());
        }
        // Example: the first call creates "ConnSDKWorkThread0" and "payloadThread0" and moves
        // threadSeq to 1. After release quits both threads, the call with threadSeq 3 creates
        // "ConnSDKWorkThread3".
        threadSeq++;
    }

    public final boolean bindConnectService() {
        EasyLog.c(TAG, "bindConnectService3333");
        try {
            EasyLog.c(TAG, "bindService called:com.vivo.obvezo.action.VIVO_CONNECT_SERVICE---com.vivo.obvezo--com.vivo.obvezo.VivoConnectService---1");
            // Explicit action plus component, so only that package's service is bound.
            // BIND_AUTO_CREATE starts the service if it is not already running.
            Intent serviceAction = new Intent("com.vivo.obvezo.action.VIVO_CONNECT_SERVICE");
            serviceAction.setComponent(new ComponentName("com.vivo.obvezo", "com.vivo.obvezo.VivoConnectService"));
            // A true result only means the request was accepted. The IBinder arrives later,
            // asynchronously, through onServiceConnected on the main thread.
            this.bound = this.contextRef.get().bindService(serviceAction, this.serviceConnection, Context.BIND_AUTO_CREATE);
            EasyLog.c(TAG, "bindService called:" + this.bound);
        } catch (Exception e) {
            EasyLog.b(TAG, "bindConnectService err:" + e);
            e.printStackTrace();
            finishBinding();
            return false;
        }
        return this.bound;
    }

    /**
     * Synchronized on the client, like tryBindService and ensureBound. Callers must have checked
     * that the latch is non-null.
     */
    public final synchronized void releaseLatch() {
        countDownLatch.countDown();
    }

    /**
     * On failure the task is completed with error code 403 and the caller returns it at once,
     * without posting anything. On success workHandler and payloadHandler exist, because
     * tryBindService started the threads.
     */
    public final synchronized boolean ensureBound(CompletableResult<?> transformer) {
        if (!tryBindService()) {
            EasyLog.b(TAG, "bindService error 403");
            transformer.setError(new RuntimeException("bindService error"), 403);
            return false;
        }
        return true;
    }


    /**
     * Called only from the posted Runnables, so the up-to-5-second wait blocks a HandlerThread.
     * Example: if the service connects 2 seconds in, await returns true and the connectApi check
     * passes. If nothing arrives within 5000 ms, a new bind is started but not awaited; connectApi
     * is most likely still null, so the method returns false and the caller's Runnable makes no
     * service call.
     */
    public final boolean waitServiceConnected(String tag) throws InterruptedException {
        String logSignature = tag;
        // A null latch means tryBindService has never run, so no connection is expected.
        if (this.countDownLatch == null) {
            EasyLog.b(logSignature, "mCountDownLatch is null");
            return false;
        }
        // The count is read before await. If it was already zero, for example after a failed bind
        // released the latch, await returns at once and no rebind is tried.
        long currentCount = this.countDownLatch.getCount();
        EasyLog.c(logSignature, "waitServiceConnected:" + currentCount);
        if (!this.countDownLatch.await(5000L, TimeUnit.MILLISECONDS)) {
            EasyLog.c(tag, "createGroupForClient await time out.");
            if (currentCount != 0) {
                if  (retryCount < 4) {
                    EasyLog.c(tag, "binderDied retryCount:" + retryCount);
                    // binding is cleared first; otherwise tryBindService would see the pending,
                    // stalled bind and skip rebinding.
                    this.binding = false;
                    tryBindService();
                    retryCount++;
                } else {
                    EasyLog.c(tag, "exceeded maximum number of retries");
                }
                EasyLog.c(tag, "count down complete");
            }
        } else {
            EasyLog.c(tag, "createGroupForClient await end.");
        }
        // This final check decides the result on both paths, because a released latch can also
        // mean a failed bind rather than a connection.
        if (connectApi == null) {
            EasyLog.b(tag, "mConnectApi is null");
            return false;
        }
        return true;
    }


    /**
     * Unbinds and quits both threads. All of these steps share one try, so if unbindService throws
     * (it does when the connection is not bound), bound and the threads are left as they were and
     * only the error is logged.
     */
    public void release() {
        EasyLog.c(TAG, "release:" + this.bound);
        try {
            this.contextRef.get().unbindService(this.serviceConnection);
            this.bound = false;
            if (this.workThread != null) {
                this.workThread.quit();
                this.workThread = null;
            }
            if (payloadThread != null) {
                payloadThread.quit();
                payloadThread = null;
            }
        } catch (Exception e) {
            EasyLog.b(TAG, "release error:" + e.getMessage());
        }
        // Cleared outside the try, so the next call binds again even if unbinding failed.
        this.connectApi = null;
    }


    @Override
    public CompletableTask<Void> acceptConnection(@NonNull String serviceId, @NonNull String targetId, @NonNull final PayloadCallback payloadCallback) {
        EasyLog.c(TAG, "acceptConnection:" + targetId + ", payloadCallback:" + payloadCallback);
        final CompletableResult<Void> transformer = new CompletableResult<>();
        if (!ensureBound(transformer)) {
            return transformer;
        }
        final Messenger mMessenger = createVoidMessenger(transformer);
        // The service calls these methods on a binder thread, not the main thread. Each JSON
        // string is parsed with DataConverter before the listener is called.
        final IPayloadCallback stub = new IPayloadCallback.PayloadCallbackStub() {
            @Override
            public void onPayloadStarted(String mDeviceId, String payload) {
                if (payloadCallback != null) {
                    EasyLog.c(TAG, "onPayloadReceived  payloadCallback:" + payloadCallback + ", IPayloadCallback:" + this);
                    // onPayloadStarted is delivered to the listener as onPayloadReceived.
                    payloadCallback.onPayloadReceived(mDeviceId, DataConverter.parsePayload(payload));
                }
            }

            @Override
            public void onPayloadFile(String mDeviceId, String connectPayloadJson, ParcelFileDescriptor parcelFileDescriptor) {
                if (payloadCallback != null) {
                    EasyLog.c(TAG, "onFileReceived  payloadCallback:" + payloadCallback + ", IPayloadCallback:" + this);
                    // The AutoCloseInputStream closes the descriptor when the stream is closed, so
                    // the listener owns and must close the stream.
                    ParcelFileDescriptor.AutoCloseInputStream ins = new ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor);
                    payloadCallback.onFileReceived(mDeviceId, DataConverter.parsePayload(connectPayloadJson), ins);
                }
            }

            @Override
            public void onPayloadComplete(String mDeviceId, final String payloadTransferUpdate) {
                if (payloadCallback != null) {
                    EasyLog.c(TAG, "onPayloadTransferUpdate  payloadCallback:" + payloadCallback + ", IPayloadCallback:" + this);
                    payloadCallback.onPayloadTransferUpdate(mDeviceId, DataConverter.parseTransferUpdate(payloadTransferUpdate));
                }
            }
        };
        EasyLog.c(TAG, "acceptConnection  payloadCallback:" + payloadCallback + ", IPayloadCallback:" + stub);
        Runnable acceptConnectionRunnable = new Runnable() {
            public void run() {
                try {
                    EasyLog.c(TAG, "ready to call acceptConnection1");
                    // Fast path when already connected. Otherwise the Runnable waits for the bind,
                    // and gives up silently if waitServiceConnected returns false.
                    if (connectApi != null) {
                        connectApi.acceptConnection(mMessenger, serviceId, targetId, stub);
                    } else {
                        if (!waitServiceConnected(":acceptConnectionRunnable")) {
                            return;
                        }
                        connectApi.acceptConnection(mMessenger, serviceId, targetId, stub);
                    }
                    EasyLog.c(TAG, "ready to call acceptConnection2");
                } catch (Exception e) {
                    EasyLog.b(TAG, "accept connection error:" + e);
                }
            }
        };
        // Posted, not run inline, so the calling thread never waits for the bind or the binder
        // call.
        workHandler.post(acceptConnectionRunnable);
        return transformer;
    }


    @Override
    public CompletableTask<Boolean> checkAppAuthorization() {
        EasyLog.c(TAG, "checkAppAuthorization");
        final CompletableResult<Boolean> transformer = new CompletableResult<>();
        if (!ensureBound(transformer)) {
            return transformer;
        }
        final Messenger messenger = createAuthMessenger(transformer);
        Runnable checkAppAuthorizationRunnable = new Runnable() {
            public void run() {
                try {
                    EasyLog.c(TAG, "run checkAppAuthorization ");
                    if (connectApi != null) {
                        connectApi.checkAppAuthorization(messenger);
                    } else {
                        EasyLog.c(TAG, "run else checkAppAuthorization");
                        if (!waitServiceConnected(":checkAppAuthorization")) {
                            return;
                        }
                        connectApi.checkAppAuthorization(messenger);
                    }
                } catch (Exception e) {
                    EasyLog.b(TAG, "checkAppAuthorization  error:" + e);
                }
            }
        };
        workHandler.post(checkAppAuthorizationRunnable);
        EasyLog.c(TAG, "checkAppAuthorization  is result");
        return transformer;
    }


    /**
     * Synchronized so the check reads a single consistent payload. TextUtils.equals treats two
     * nulls as equal, so a payload with no service or target id matches a null argument.
     */
    public final synchronized void stopPayloadFlush(String sd, String dd) {
        EasyLog.c(TAG, "stopPayloadFlush, serviceId=" + sd + ", devicId=" + dd);
        // Copied to a local because the volatile field can be replaced by the payload thread
        // during the check.
        Payload current = this.payload;
        EasyLog.c(TAG, "payload:" + current);
        if (current == null) {
            return;
        }
        EasyLog.c(TAG, "payload sd=" + current.getServiceId() + ", dd=" + current.getTargetId());
        if (TextUtils.equals(sd, current.getServiceId()) && TextUtils.equals(dd, current.getTargetId())) {
            throw null;
        }
    }

    @Override
    public void binderDied() {
        EasyLog.c(TAG, "binderDied");
        if (this.connectApi != null) {
            IBinder binder = this.connectApi.asBinder();
            try {
                binder.unlinkToDeath(this, 0);
            } catch (Exception e) {
                EasyLog.c(TAG, "binderDied unlinkToDeath err:" + e.getMessage());
            }
        }
        release();
    }

    @Override
    public CompletableTask<Void> connect(@NonNull String serviceId, @NonNull String deviceId, @NonNull final ConnectOptions options, @NonNull final ConnectionListener connCallback) {
        EasyLog.c(TAG, "connect :" + deviceId + ", connectionCallback:" + connCallback);
        EasyLog.c(TAG, "connect sdk versionName:1.0");
        final CompletableResult<Void> transformer = new CompletableResult<>();
        if (!ensureBound(transformer)) {
            return transformer;
        }
        final String sdKey = serviceId;
        final String ddKey = deviceId;
        final Messenger messenger = createVoidMessenger(transformer);
        // 回调的数据对象为Json String，需要解析出来
        final IConnectionCallback connectionCallback = new IConnectionCallback.ConnectionCallbackStub() {
            @Override
            public void onConnectResult(final String device, String result) {
                EasyLog.c(TAG, "onConnectionResult:    dd:" + device + "    connectionCallback:" + connCallback);
                if (connCallback != null) {
                    try {
                        ConnectionResult connectionResult = DataConverter.parseConnectionResult(result);
                        EasyLog.c(TAG, "connectionCallback is not null and call onConnectionResult     connectionResult:" + connectionResult.toString());
                        connCallback.onConnectionResult(device, connectionResult);
                        EasyLog.c(TAG, "call onConnectionResult end");
                    } catch (Exception e) {
                        EasyLog.b(TAG, "call onConnectionResult error:" + e.toString());
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onMessageReceived(final String device, String info) {
                EasyLog.c(TAG, "onConnectionRequest:" + device + ", connectionCallback=" + connCallback);
                if (connCallback == null) {
                    // do nothing
                } else {
                    try {
                        ConnectionInfo2 conInfo = DataConverter.parseConnectionInfo(info);
                        EasyLog.c(TAG, "connectionCallback is not null and call onConnectionInitiated    info=" + conInfo.toString());
                        connCallback.onConnectionInitiated(device, conInfo);
                        EasyLog.c(TAG, "call onConnectionInitiated end");
                    } catch (Exception e) {
                        EasyLog.b(TAG, "call onConnectionInitiated error:" + e.toString());
                    }
                }
            }

            @Override
            public void onConnectionLost(final String device, String result) {
                EasyLog.c(TAG, "onTransferLayerSwitched dd=" + device + ", result=" + result);
                if (connCallback == null) {

                } else {
                    // Parsing happens outside the try, so only exceptions thrown by the listener
                    // are caught here.
                    ObdeToContract data = DataConverter.parseSwitchResult(result);
                    try {
                        EasyLog.c(TAG, "call onTransferLayerSwitched start");
                        connCallback.onTransferLayerSwitched(device, data);
                        EasyLog.c(TAG, "call onTransferLayerSwitched end");
                    } catch (Exception e) {
                        EasyLog.b(TAG, "call onTransferLayerSwitched error:" + e.toString());
                    }
                }
            }

            @Override
            public void onStatusChanged(final String device, String service, int dataAmount) {
                EasyLog.c(TAG, "onDisconnect: dd" + device + ", sd:" + service + ", dataAmount=" + dataAmount);
                if (connCallback != null) {
                    stopPayloadFlush(service, device);
                    try {
                        EasyLog.c(TAG, "call onDisconnected:" + connCallback);
                        connCallback.onDisconnected(device, dataAmount);
                        EasyLog.c(TAG, "call onDisconnected end");
                    } catch (Exception e) {
                        EasyLog.b(TAG, "call onDisconnected error:" + e.toString());
                    }
                }
            }
        };
        Runnable connectRunnable = new Runnable() {
            public void run() {
                try {
                    if (connectApi != null) {
                        EasyLog.c(TAG, "ready to call connect1");
                        // Options are turned into JSON on the work thread at call time, so changes
                        // made to options after connect returns but before the Runnable runs are
                        // included.
                        connectApi.connect(messenger, sdKey, ddKey, DataConverter.toConnectOptionsJson(options), connectionCallback);
                    } else {
                        if (!waitServiceConnected(":connectRunnable")) {
                            return;
                        }
                        EasyLog.c(TAG, "ready to call connect2");
                        connectApi.connect(messenger, sdKey, ddKey, DataConverter.toConnectOptionsJson(options), connectionCallback);
                    }
                    EasyLog.c(TAG, "connect, is connCallback null:" + (connectionCallback == null));
                } catch (Exception e) {
                    EasyLog.b(TAG, "connect error:" + e);
                }
            }
        };
        this.workHandler.post(connectRunnable);
        return transformer;
    }

    @Override
    public CompletableTask<Void> disconnect(String serviceId, String deviceId) {
        EasyLog.c(TAG, "disconnect, dd:" + deviceId + ", sd:" + serviceId);
        final CompletableResult<Void> transformer = new CompletableResult<>();
        if (!ensureBound(transformer)) {
            return transformer;
        }
        final String ddKey = deviceId;
        final Messenger messenger = createVoidMessenger(transformer);
        Runnable disconnectRunnable = new Runnable() {
            public void run() {
                try {
                    if (connectApi != null) {
                        EasyLog.c(TAG, "mConnectApi is not null, call mConnectApi.disconnect()1");
                        connectApi.disconnect(messenger, serviceId, ddKey);
                    } else {
                        if (!waitServiceConnected(":disconnectRunnable")) {
                            return;
                        }
                        EasyLog.c(TAG, "await end, call mConnectApi.disconnect()");
                        EasyLog.c(TAG, "mConnectApi is not null, call mConnectApi.disconnect()2");
                        connectApi.disconnect(messenger, serviceId, ddKey);
                    }
                    EasyLog.c(TAG, "disconnect call end");
                } catch (Exception e) {
                    EasyLog.b(TAG, "disconnect error:" + e);
                } finally {
                    // Runs whether the call succeeded, failed or was skipped after a timed-out
                    // wait. It only clears the flag; the service binding itself stays in place.
                    if (ConnectClientImpl.this.bound) {
                        ConnectClientImpl.this.bound = false;
                    }
                }
            }
        };
        workHandler.post(disconnectRunnable);
        return transformer;
    }

    @Override
    public CompletableTask<String> getDeviceId() {
        EasyLog.c(TAG, "getDeviceId");
        final CompletableResult<String> transformer = new CompletableResult<>();
        final Messenger messenger = createDeviceIdMessenger(transformer);

        if (!ensureBound(transformer)) {
            return transformer;
        }
        Runnable getDeviceRunnable = new Runnable() {
            public void run() {
                try {
                    EasyLog.c(TAG, "mConnectApi is null:" + (connectApi == null));
                    if (connectApi != null) {
                        connectApi.getDeviceId(messenger);
                    } else {
                        if (!waitServiceConnected(":getDeviceRunnable")) {
                            return;
                        }
                        ConnectClientImpl.this.connectApi.getDeviceId(messenger);
                        EasyLog.c(TAG, "getDeviceId called");
                    }

                } catch (Exception e) {
                    EasyLog.b(TAG, "disconnect error:" + e);
                }
            }
        };
        workHandler.post(getDeviceRunnable);
        return transformer;
    }

    /**
     * Reply channel for both authorization calls. On success the task result is the
     * "firstStartApp" boolean from the "extra" bundle, which getBoolean reports as false when the
     * key is absent.
     */
    public final Messenger createAuthMessenger(CompletableResult<Boolean> transformer) {
        Handler handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int status = msg.getData().getInt("res");
                Bundle bundle = msg.getData();
                if (status == 0) {
                    Bundle extra = bundle.getBundle("extra");
                    boolean firstStartApp = extra.getBoolean("firstStartApp");
                    EasyLog.c(TAG, "generateAuthorizationMessenger firstStartApp = " + firstStartApp);
                    transformer.setResult(firstStartApp);
                } else {
                    Throwable throwable = (Throwable) bundle.getSerializable("exc");
                    if (throwable == null) {
                        throwable = new RuntimeException("Unknown error.");
                    }
                    transformer.setError((Exception) throwable, status);
                }
            }
        };
        return new Messenger(handler);
    }

    @Override
    public CompletableTask<Boolean> openAuthorization(final ResultCallback callback) {
        EasyLog.c(TAG, "openAuthorization");
        final CompletableResult<Boolean> transformer = new CompletableResult<>();
        if (!ensureBound(transformer)) {
            return transformer;
        }
        final Messenger messenger = createAuthMessenger(transformer);
        final IAuthorizationCallback authorCallback = new IAuthorizationCallback.AuthorizationCallbackStub() {
            @Override
            public void onResult(boolean status) {
                if (callback != null) {
                    try {
                        EasyLog.c(TAG, "call onResult start, result:" + status);
                        callback.onResult(status);
                        EasyLog.c(TAG, "call onResult end");
                    } catch (Exception e) {
                        EasyLog.c(TAG, "call onResult error:" + e.toString());
                    }
                }
            }
        };
        Runnable openAuthorizationRunnable = new Runnable() {
            public void run() {
                try {
                    EasyLog.c(TAG, "run openAuthorization mConnectApi " + connectApi);
                    if (connectApi != null) {
                        connectApi.openAuthorization(messenger, authorCallback);
                    } else {
                        EasyLog.c(TAG, "run else openAuthorization");
                        if (!waitServiceConnected(":openAuthorization")) {
                            return;
                        }
                        connectApi.openAuthorization(messenger, authorCallback);
                    }
                } catch (Exception e) {
                    EasyLog.b(TAG, "openAuthorization  error:" + e);
                }
            }
        };
        workHandler.post(openAuthorizationRunnable);
        EasyLog.c(TAG, "openAuthorization  is result");
        return transformer;
    }

    @Override
    public CompletableTask<Void> rejectConnection(String serviceId, String deviceId) {
        EasyLog.c(TAG, "rejectConnection:" + deviceId);
        final CompletableResult<Void> transformer = new CompletableResult<>();
        if (!ensureBound(transformer)) {
            return transformer;
        }
        final Messenger messenger = createVoidMessenger(transformer);
        Runnable rejectConnectionRunnable = new Runnable() {
            public void run() {
                try {
                    EasyLog.c(TAG, "ready to call rejectConnection1");
                    if (connectApi != null) {
                        connectApi.rejectConnection(messenger, serviceId, deviceId);
                    } else {
                        if (!waitServiceConnected(":rejectConnectionRunnable")) {
                            return;
                        }
                        connectApi.rejectConnection(messenger, serviceId, deviceId);
                    }
                    EasyLog.c(TAG, "ready to call rejectConnection2");
                } catch (Exception e) {
                    EasyLog.b(TAG, "reject connection error:" + e);
                }
            }
        };
        workHandler.post(rejectConnectionRunnable);
        return transformer;
    }

    @Override
    public CompletableTask<Void> setCommonOptions(final CommonOptions commonOptions) {
        EasyLog.c(TAG, "commonOptions:" + commonOptions.toString());
        final CompletableResult<Void> transformer = new CompletableResult<>();
        if (!ensureBound(transformer)) {
            return transformer;
        }
        final Messenger messenger = createVoidMessenger(transformer);
        Runnable rejectConnectionRunnable = new Runnable() {
            public void run() {
                try {
                    EasyLog.c(TAG, "ready to call rejectConnection1");
                    if (connectApi != null) {
                        connectApi.setCommonOptions(messenger, DataConverter.toCommonOptionsJson(commonOptions));
                    } else {
                        if (!waitServiceConnected(":rejectConnectionRunnable1")) {
                            return;
                        }
                        connectApi.setCommonOptions(messenger, DataConverter.toCommonOptionsJson(commonOptions));
                    }
                    EasyLog.c(TAG, "ready to call rejectConnection2");
                } catch (Exception e) {
                    EasyLog.b(TAG, "reject connection error:" + e);
                }
            }
        };
        workHandler.post(rejectConnectionRunnable);
        return transformer;
    }

    @Override
    public CompletableTask<Void> sendPayload(@NonNull String deviceId,
                                             @NonNull String serviceId,
                                             @NonNull final Payload payload,
                                             @DataAmount int dataAmount) {
        EasyLog.c(TAG, "sendPayload: " + deviceId + ", sd:" + serviceId + ",payload:" + payload);
        if (TextUtils.isEmpty(payload.getServiceId())) {
            payload.setServiceId(serviceId);
        }
        if (TextUtils.isEmpty(payload.getTargetId())) {
            payload.setTargetId(deviceId);
        }
        final CompletableResult<Void> transformer = new CompletableResult<>();
        if (!ensureBound(transformer)) {
            return transformer;
        }
        final Messenger messenger = createVoidMessenger(transformer);
        // Type 1 payloads have their byte length checked against the range 0 to 5120 by
        // Preconditions.checkInRange. If the check fails, or getBytes returns null and the length
        // lookup throws, the task fails with code 307 and nothing is posted.
        if (payload.getType() == 1) {
            try {
                Preconditions.checkInRange(payload.getBytes().length, 0, 5120, "Bytes length");
            } catch (Exception e) {
                transformer.setError(e, 307);
                return transformer;
            }
        }
        Runnable sendPayloadRunnable = new Runnable() {
            public void run() {
                try {
                    // Serialized on the thread that runs the send, after the ids were filled in
                    // above.
                    String payloadJson = DataConverter.toPayloadJson(payload);
                    EasyLog.c(TAG, "payload json:" + payloadJson);
                    if (connectApi != null) {
                        if (payload.getType() == 3) {
                            throw null;
                        }
                        EasyLog.c(TAG, "ready to sendPayload1");
                        connectApi.sendPayload(messenger, deviceId, serviceId, payloadJson, dataAmount, null);
                    } else {
                        if (!waitServiceConnected(":sendPayloadRunnable")) {
                            return;
                        }
                        if (payload.getType() == 3) {
                            throw null;
                        }
                        EasyLog.c(TAG, "ready to sendPayload2");
                        connectApi.sendPayload(messenger, deviceId, serviceId, payloadJson, dataAmount, null);
                    }
                    EasyLog.c(TAG, "sendPayload end");
                    if (payload.getType() == 3) {
                        ConnectClientImpl.this.payload = payload;
                        throw null;
                    }
                } catch (Exception e) {
                    EasyLog.b(TAG, "send payload error:" + e);
                }
            }
        };
        // Type 1 goes on the work thread, in order with all other service calls; every other type
        // goes on the separate payload thread.
        if (payload.getType() == 1) {
            this.workHandler.post(sendPayloadRunnable);
        } else {
            this.payloadHandler.post(sendPayloadRunnable);
        }
        return transformer;
    }


    @Override
    public CompletableTask<Void> setConnectionCallback(@NonNull ConnectOptions connectOptions, @NonNull final ConnectionListener connectionCallback) {
        EasyLog.c(TAG, "setConnectionCallback connectOptions:" + connectOptions + ", connectionCallback:" + connectionCallback);
        final CompletableResult<Void> transformer = new CompletableResult<>();
        if (!ensureBound(transformer)) {
            return transformer;
        }
        final Messenger mMessenger = createVoidMessenger(transformer);

        final IConnectionCallback connectionCallback1 = new IConnectionCallback.ConnectionCallbackStub() {
            @Override
            public void onConnectResult(final String device, String result) {
                EasyLog.c(TAG, "onConnectionResult:    dd:" + device + "    connectionCallback:" + connectionCallback);
                if (connectionCallback != null) {
                    try {
                        final ConnectionResult connectionResult = DataConverter.parseConnectionResult(result);
                        EasyLog.c(TAG, "call onConnectionResult       connectionResult:" + connectionResult.toString());
                        connectionCallback.onConnectionResult(device, connectionResult);
                        EasyLog.c(TAG, "call onConnectionResult end");
                    } catch (Exception e) {
                        EasyLog.b(TAG, "call onConnectionResult error:" + e.toString());
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onMessageReceived(final String device, String info) {
                EasyLog.c(TAG, "onConnectionRequest:" + device + ", info");
                if (connectionCallback != null) {
                    try {
                        EasyLog.c(TAG, "connectionCallback is not null and call onConnectionInitiated:" + connectionCallback);
                        connectionCallback.onConnectionInitiated(device, DataConverter.parseConnectionInfo(info));
                        EasyLog.c(TAG, "call onConnectionInitiated end");
                    } catch (Exception e) {
                        EasyLog.b(TAG, "call onConnectionInitiated error:" + e.toString());
                    }
                }
            }

            @Override
            public void onConnectionLost(final String device, String result) {
                EasyLog.c(TAG, "onTransferLayerSwitched dd=" + device + ", result=" + result);
                if (connectionCallback == null) {

                } else {
                    ObdeToContract data = DataConverter.parseSwitchResult(result);
                    try {
                        EasyLog.c(TAG, "call onTransferLayerSwitched start");
                        connectionCallback.onTransferLayerSwitched(device, data);
                        EasyLog.c(TAG, "call onTransferLayerSwitched end");
                    } catch (Exception e) {
                        EasyLog.b(TAG, "call onTransferLayerSwitched error:" + e.toString());
                    }
                }
            }

            @Override
            public void onStatusChanged(final String device, String service, int dataAmount) {
                EasyLog.c(TAG, "onDisconnect: device" + device + ", sd:" + service + ", dataAmount=" + dataAmount);
                if (connectionCallback != null) {
                    try {
                        EasyLog.c(TAG, "call onDisconnected:" + connectionCallback);
                        connectionCallback.onDisconnected(device, dataAmount);
                        EasyLog.c(TAG, "call onDisconnected end");
                    } catch (Exception e) {
                        EasyLog.b(TAG, "call onDisconnected error:" + e.toString());
                    }
                    EasyLog.c(TAG, "call onDisconnected end");
                }
            }
        };
        Runnable setConnectionCallbackRunnable = new Runnable() {
            public void run() {
                try {
                    // The branches are reversed from most other Runnables, but the rule is the
                    // same: wait for the bind only when connectApi is null.
                    if (connectApi == null) {
                        if (!waitServiceConnected(":setConnectionCallback")) {
                            return;
                        }
                        connectApi.setConnectionCallback(mMessenger, DataConverter.toConnectOptionsJson(connectOptions), connectionCallback1);
                    } else {
                        connectApi.setConnectionCallback(mMessenger, DataConverter.toConnectOptionsJson(connectOptions), connectionCallback1);
                    }
                } catch (Exception e) {
                    EasyLog.b(TAG, "setConnectionCallback  err:" + e.getMessage());
                }
            }
        };
        this.workHandler.post(setConnectionCallbackRunnable);
        return transformer;
    }

    @Override
    public CompletableTask<Void> startScan(@NonNull String serviceId, @NonNull ScanOptions options, @NonNull final ScanCallback callback) {
        EasyLog.c(TAG, "startScan:" + serviceId);
        EasyLog.c(TAG, "connect sdk versionName:1.0");
        final CompletableResult<Void> transformer = new CompletableResult<>();
        if (!ensureBound(transformer)) {
            return transformer;
        }
        final String sdKey = serviceId;
        final Messenger mMessenger = createVoidMessenger(transformer);
        final IScanCallback scanCallback = new IScanCallback.ScanCallbackStub() {
            @Override
            public void onDeviceFound(String deviceId, String device) {
                EasyLog.c(TAG, "onFound dd = " + deviceId + ", scanCallback:" + callback);
                if (callback != null) {
                    try {
                        // Parse errors and listener exceptions are both caught here, so one bad
                        // record does not fail the binder call.
                        callback.onFound(deviceId, DataConverter.parseScanInfo(device));
                        EasyLog.c(TAG, "invoke onFound end, dd:" + deviceId);
                    } catch (Exception e) {
                        EasyLog.b(TAG, "onFound call error:" + e.toString());
                    }
                }
            }

            @Override
            public void onLost(final String deviceKey) {
                EasyLog.c(TAG, "onLost dd:" + deviceKey + ", scanCallback:" + callback);
                if (callback != null) {
                    try {
                        callback.onLost(deviceKey);
                        EasyLog.c(TAG, "invoke onLost end, dd:" + deviceKey);
                    } catch (Exception e) {
                        EasyLog.b(TAG, "invoke onLost error:" + e.toString());
                    }
                }
            }
        };
        Runnable startScanRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (connectApi != null) {
                        EasyLog.c(TAG, "ready to call startScan1");
                        connectApi.startScan(mMessenger, sdKey, DataConverter.toScanOptionsJson(options), scanCallback);
                    } else {
                        if (!waitServiceConnected(":startScanRunnable")) {
                            return;
                        }
                        EasyLog.c(TAG, "ready to call startScan2");
                        connectApi.startScan(mMessenger, sdKey, DataConverter.toScanOptionsJson(options), scanCallback);
                    }
                    EasyLog.c(TAG, "call startScan end.");
                } catch (Exception e) {
                    EasyLog.b(TAG, "start scan err:" + e);
                }
            }
        };
        this.workHandler.post(startScanRunnable);
        return transformer;
    }

    @Override
    public CompletableTask<Void> stopScan(@NonNull String serviceId) {
        EasyLog.c(TAG, "stopScan" + serviceId);
        EasyLog.c(TAG, "connect sdk versionName:1.0");
        final CompletableResult<Void> transformer = new CompletableResult<>();
        if (!ensureBound(transformer)) {
            return transformer;
        }
        final String sd = serviceId;
        final Messenger mMessenger = createVoidMessenger(transformer);
        Runnable stopScanRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits for the bind only when there is no live connection. A false return
                    // from waitServiceConnected ends the Runnable without contacting the service.
                    if (connectApi == null) {
                        if (!waitServiceConnected(":stopScanRunnable")) {
                            return;
                        }
                        EasyLog.c(TAG, "ready to call stopScan1");
                        connectApi.stopScan(mMessenger, sd);
                    } else {
                        EasyLog.c(TAG, "ready to call stopScan2");
                        connectApi.stopScan(mMessenger, sd);
                    }
                    EasyLog.c(TAG, "call stopScan end");
                } catch (Exception e) {
                    EasyLog.b(TAG, "stop scan error:" + e);
                }
            }
        };
        this.workHandler.post(stopScanRunnable);
        return transformer;
    }


}
