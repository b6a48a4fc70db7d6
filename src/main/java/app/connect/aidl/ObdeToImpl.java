/*
 * Binds the app-side API to the remote connect service and answers requests coming back from it.
 * Outbound calls wrap the remote method in an ObdeToTask when systemApp is set, or a
 * ConnCenterTask otherwise. registerObserver and requestConnect queue their task on the
 * single-thread executor, while queryDeviceInfo runs its task on the calling thread so it can
 * return the result. Inbound requests arrive as Bundles through the device finder listener and go
 * to handleAppCallback, which answers them through the registered observer. Death of the service
 * binder starts a background thread that registers the observer again, and the static retryCounter
 * keeps only one such thread running.
 */
package app.connect.aidl;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import app.obvezo.aidl.ObdeToClient;

import com.vivo.aiengine.find.device.sdk.impl.util.LogUtil;

import devicefinder.BaseDeviceFinder;
import obdeto.ObdeToCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Client-side IObdeTo. Each call is routed through a system or non-system task, chosen once
 * at construction. Inbound requests from the remote side arrive through the device finder listener
 * and are answered by the registered observer.
 */
public class ObdeToImpl extends ObdeToApi {
    private final String tag = "ObdeToImpl";
    /**
     * Fixed in the constructor; it decides which task type, and therefore which proxy, every
     * outbound call uses.
     */
    private boolean systemApp;
    private Context context;
    /**
     * Holds the last non-null observer passed to registerObserver; inbound requests are answered
     * with success false while it is null.
     */
    private ObdeToObserver observer;
    /**
     * Static, so it is shared by every instance. A non-zero value means a retry thread is running,
     * and the value is the number of attempts left, starting at 5.
     */
    private static final AtomicInteger retryCounter = new AtomicInteger(0);

    /**
     * The listener is installed during construction, so requests can arrive before any observer is
     * set; those requests get a success false reply.
     */
    public ObdeToImpl(final Context context) {
        super(context);
        this.context = context;
        systemApp = ObdeToUtils.isSystemApp(context);
        registerEventListener();
    }

    /**
     * 监听观察者所在Binder的死亡，死亡后重试设置观察者
     *
     * @param setCallbackError 当前Binder对象
     */
    private void registerDeathRecipient(final IBinder setCallbackError) {
        try {
            // Without a binder there is nothing to watch, so no re-registration will follow this
            // registration.
            if (setCallbackError == null) {
                LogUtil.error(tag, "callError: IObdeToObserver binder is null ");
        return;
    }
            LogUtil.debug(tag, "IObdeToObserver obtainBindDied");
            // A new recipient is created on each call; when it fires it unlinks itself and then
            // starts the retry loop.
            setCallbackError.linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    LogUtil.error(tag, "callError: IObdeToObserver binderDied do something. ");
                    try {
                        setCallbackError.unlinkToDeath(this, 0);
                    } catch (Exception e) {
                        LogUtil.error(tag, "obtainBindDied binderDied, e = " + e.getMessage());
                    }
                    retrySetCallbackObserver();
                }
            }, 0);
        } catch (RemoteException e) {
            LogUtil.error(tag, "obtainBindDied: " + e.getMessage());
        }
    }

    private void retrySetCallbackObserver() {
        // A non-zero counter means a retry thread is already active, so a second death or failure
        // does not start another one.
        if (retryCounter.get() != 0) {
            LogUtil.error(tag, "retrySetCallbackObserver IObdeToObserver trying.");
            return;
        }
        Thread setCallbackError = new Thread(new Runnable() {
            @Override
            public void run() {
                String setCallbackError = "retrySetCallbackObserver IObdeToObserver.";
                // Each pass checks the counter, sleeps 5 s, queues a re-registration, and
                // decrements the counter. Starting from 5, this queues at most five attempts about
                // 5 s apart. The counter then reaches 0 and the next check ends the loop. A
                // successful attempt sets the counter to 0, which also ends the loop at its next
                // check.
                while (true) {
                    LogUtil.error(tag, setCallbackError);
                    if (retryCounter.get() <= 0) {
                        return;
                    }
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException setCallbackError1) {
                        // After an interrupt the pass still queues one attempt and decrements the
                        // counter to -1, so the next check ends the loop.
                        retryCounter.set(0);
                    }
                    if (systemApp) {
                        executor.submit(new ObdeToTask<String>(context) {
                            @Override
                            public void onError() {
                                LogUtil.error(tag, "callError: IObdeToObserver ");
                            }

                            @Override
                            public void invokeRemote(ObdeToClient service, String x) throws RemoteException {
                                // Registers the current observer field, which may have been
                                // replaced since the binder died, and watches the new binder so a
                                // later death retries again.
                                service.getConnectService().registerObserver(observer);
                                registerDeathRecipient(service.asBinder());
                                retryCounter.set(0);
                            }
                        });
                    } else {
                        executor.submit(new ConnCenterTask<String>(context) {
                            @Override
                            public void onClientUnavailable() {
                                LogUtil.error(tag, "callError: IObdeToObserver ");
                            }

                            @Override
                            public void callWithClient(ConnCenterClient client, String x) throws RemoteException {
                                client.getConnectService().registerObserver(observer);
                                registerDeathRecipient(client.asBinder());
                                retryCounter.set(0);
                            }
                        });
                    }
                    setCallbackError = "callError: IObdeToObserver  retry : " + retryCounter.decrementAndGet();
                }
            }
        });
        // The counter is set before the thread starts, so the thread's first check sees 5 and the
        // guard at the top already rejects concurrent triggers.
        retryCounter.set(5);
        setCallbackError.start();
    }

    private void registerEventListener() {
        // With no finder instance, no listener is set and inbound requests are never handled.
        BaseDeviceFinder mFinderDelegate = BaseDeviceFinder.getInstance(context);
        if (mFinderDelegate != null) {
            mFinderDelegate.setResultListener(new BaseDeviceFinder.ObdeToEventListener() {
                @Override
                public void onObdeToEvent(Bundle bundle) {
                    super.onObdeToEvent(bundle);
                    if (bundle == null) {
                        return;
                    }
                    try {
                        // Missing keys read as the literal string "null", so only a bundle whose
                        // cmd is exactly "app" is dispatched.
                        String cmd = bundle.getString("cmd", "null");
                        final String cmd2 = bundle.getString("cmd2", "null");
                        LogUtil.info(tag, "onObdeToEvent start, cmd = " + cmd + ", cmd2 =" + cmd2);
                        if (TextUtils.equals(cmd, "app")) {
                            handleAppCallback(bundle, cmd2);
                        }
                    } catch (Exception e) {
                        // Any exception from parsing, from the observer or from sending the reply
                        // is logged here and does not reach the caller.
                        LogUtil.errorWithCause(tag, "onDeviceStateChanged error", e);
                    }
                }
            });
        }
    }

    /**
     * The reply Bundle starts with success true. Each case adds its output key, or sets success
     * false with a reason. The reply then goes back through the MessageCallback binder from the
     * request.
     */
    private void handleAppCallback(Bundle bundle, String cmd2) throws RemoteException {
        if (bundle == null || TextUtils.isEmpty(cmd2)) {
            return;
        }
        final Bundle outBundle = new Bundle();
        outBundle.putBoolean("success", true);
        ObdeToCallback serviceCallbackApp = null;
        try {
            // When that binder is missing or cannot be wrapped, the request is still handled but
            // no reply is sent.
            serviceCallbackApp = ObdeToCallback.ObdeToCallbackStub.asInterface(bundle.getBinder("MessageCallback"));
        } catch (Exception e) {
            LogUtil.error(tag, "callback from obvezo is null");
        }

        // Without an observer the failure reply is sent at once and no case runs.
        if (observer == null) {
            LogUtil.error(tag, "connect center mObserver is null, handleAppCallback fail");
            outBundle.putBoolean("success", false);
            outBundle.putString("reason", "connect center mObserver is null, handleAppCallback fail");
            if (serviceCallbackApp != null) {
                serviceCallbackApp.onResult(outBundle);
            }
            return;
        }
        // Case labels are compared by exact, case-sensitive string match; any other value falls
        // through to the default failure reply.
        switch (cmd2) {
            case "onCheckServiceIfInUsing":
                String deviceId1 = bundle.getString("deviceId");
                String serviceId1 = bundle.getString("serviceId");
                int result = observer.onCheckServiceIfInUsing(deviceId1, serviceId1);
                outBundle.putInt("outInt", result);
                break;
            case "onDynamicNameRequest":
                final ArrayList<String> serviceIds = bundle.getStringArrayList("serviceIds");
                String dynamicRes = observer.onDynamicNameRequest(serviceIds);
                outBundle.putString("outString", dynamicRes);
                break;
            // The scan cases hand the caller's callback binder to the observer, and the reply only
            // carries success.
            case "onRequestStartScan":
                ScanResult2 callbackScan = ScanResult2.Stub.asInterface(bundle.getBinder("callback"));
                observer.onRequestStartScan(callbackScan);
                break;
            case "onResquestStopScan":
                CallbackResult mReceiver1 = CallbackResult.Stub.asInterface(bundle.getBinder("callback"));
                observer.onResquestStopScan(mReceiver1);
                break;
            case "onSupportOptionRequestByDevice":
                deviceId1 = bundle.getString("deviceId");
                serviceId1 = bundle.getString("serviceId");
                List<String> res2 = observer.onSupportOptionRequestByDevice(deviceId1, serviceId1);
                // A null or empty list makes the reply success false with a reason, and no list
                // key is added.
                if (res2 == null || res2.size() == 0) {
                    outBundle.putBoolean("success", false);
                    outBundle.putString("reason", "app does not return anything");
                    break;
                } else {
                    // The result is copied into an ArrayList because putStringArrayList only
                    // accepts that type.
                    ArrayList<String> array1 = new ArrayList<>();
                    for (String info : res2) {
                        array1.add(info);
                    }
                    outBundle.putStringArrayList("SupportOptions", array1);
                    break;
                }
            case "onSupportServiceRequestByDevice":
                deviceId1 = bundle.getString("deviceId");
                List<String> res1 = observer.onSupportServiceRequestByDevice(deviceId1);
                if (res1 == null || res1.size() == 0) {
                    outBundle.putBoolean("success", false);
                    outBundle.putString("reason", "app does not return anything");
                    break;
                } else {
                    ArrayList<String> array = new ArrayList<>();
                    for (String info : res1) {
                        array.add(info);
                    }
                    outBundle.putStringArrayList("SupportServices", array);
                    break;
                }
            case "onGetPropertyInfo":
                deviceId1 = bundle.getString("deviceId");
                String property = observer.onGetPropertyInfo(deviceId1);
                outBundle.putString("property", property);
                break;
            // The dispatch result reaches the remote side through the passed callback; the reply
            // bundle only carries success.
            case "onServiceDispatch":
                String mjsonStr = bundle.getString("json");
                LogUtil.debug(tag, "onServiceDispatch json = " + mjsonStr);
                ServiceCallback callback = ServiceCallback.Stub.asInterface(bundle.getBinder("callback"));
                observer.onServiceDispatch(mjsonStr, callback);
                break;
            case "onCheckBoundDeviceExist":
                final ArrayList<String> boundDeviceIds = bundle.getStringArrayList("deviceIds");
                String boundDeviceRes = observer.onCheckBoundDeviceExist(boundDeviceIds);
                outBundle.putString("outString", boundDeviceRes);
                break;
            case "onGetServiceSwitchState":
                final ArrayList<String> servicesId = bundle.getStringArrayList("serviceIds");
                String switchRes = observer.onGetServiceSwitchState(servicesId);
                outBundle.putString("outString", switchRes);
                break;
            case "onGetCommonBleConfigs": {
                String commonBleConfigs = observer.onGetCommonBleConfigs();
                outBundle.putString("outString", commonBleConfigs);
                break;
            }
            case "onCheckSupportServiceList": {
                List<String> supportList = observer.onCheckSupportServiceList();
                if (supportList == null || supportList.size() == 0) {
                    outBundle.putBoolean("success", false);
                    outBundle.putString("reason", "app does not return anything");
                    break;
                } else {
                    ArrayList<String> array = new ArrayList<>();
                    for (String info : supportList) {
                        array.add(info);
                    }
                    outBundle.putStringArrayList("SupportServices", array);
                    break;
                }
            }
            case "onGetDeviceConnection": {
                deviceId1 = bundle.getString("deviceId");
                String deviceConnection = observer.onGetDeviceConnection(deviceId1);
                outBundle.putString("outString", deviceConnection);
                break;
            }
            default:
                outBundle.putBoolean("success", false);
                outBundle.putString("reason", "without handle");
                break;
        }
        // The reply is sent after every case, including the failure cases and the default.
        if (serviceCallbackApp != null) {
            serviceCallbackApp.onResult(outBundle);
        }
        LogUtil.info(tag, cmd2 + " done");
    }

    @Override
    public void registerObserver(final ObdeToObserver setCallbackError) {
        LogUtil.info(tag, "app setCallbackObserver, observer = " + setCallbackError);
        if (setCallbackError == null) {
            return;
        }
        if (observer != setCallbackError) {
            LogUtil.error(tag, "setCallbackObserver IObdeToObserver : " + true);
            if (systemApp) {
                executor.submit(new ObdeToTask<String>(context) {
                    @Override
                    public void onError() {
                        LogUtil.error(tag, "callError: IObdeToObserver");
                        // A failed bind or a null proxy starts the retry loop, which registers
                        // whatever the observer field holds at that time.
                        retrySetCallbackObserver();
                    }

                    @Override
                    public void invokeRemote(ObdeToClient service, String x) throws RemoteException {
                        service.getConnectService().registerObserver(setCallbackError);
                        registerDeathRecipient(service.asBinder());
                    }
                });
            } else {
                executor.submit(new ConnCenterTask<String>(context) {
                    @Override
                    public void onClientUnavailable() {
                        LogUtil.error(tag, "callError: IObdeToObserver");
                        retrySetCallbackObserver();
                    }

                    @Override
                    public void callWithClient(ConnCenterClient client, String x) throws RemoteException {
                        client.getConnectService().registerObserver(setCallbackError);
                        registerDeathRecipient(client.asBinder());
                    }
                });
            }
        }
        observer = setCallbackError;
    }

    @Override
    public String queryDeviceInfo(final String type) {

        // The one-element array lets the anonymous task write the result. run() executes on the
        // calling thread, which can block up to one second while binding, so res[0] is filled
        // before the return. It stays null if binding or the remote call fails.
        final String[] res = new String[1];
        if (systemApp) {
            new ObdeToTask<String>(context) {

                @Override
                public void onError() {
                    LogUtil.error(tag, "callError: getBoundDeviceByType");
                }

                @Override
                public void invokeRemote(ObdeToClient service, String x) throws RemoteException {
                    res[0] = service.getConnectService().queryDeviceInfo(type);
                }
            }.run();
        } else {
            new ConnCenterTask<String>(context) {

                @Override
                public void onClientUnavailable() {
                    LogUtil.error(tag, "callError: getBoundDeviceByType");
                }

                @Override
                public void callWithClient(ConnCenterClient client, String x) throws RemoteException {
                    res[0] = client.getConnectService().queryDeviceInfo(type);
                }
            }.run();
        }
        return res[0];
    }

    @Override
    public void requestConnect(final String deviceId, final String serviceId, final CallbackResult callback) {
        if (systemApp) {
            // The callback is handed to the task constructor and comes back as x in invokeRemote.
            executor.submit(new ObdeToTask<CallbackResult>(context, callback) {
                @Override
                public void onError() {
                    LogUtil.error(tag, "callError: reportBusinessInfo");
                }

                @Override
                public void invokeRemote(ObdeToClient service, CallbackResult x) throws RemoteException {
                    service.getConnectService().requestConnect(deviceId, serviceId, x);
                }
            });
        } else {
            executor.submit(new ConnCenterTask<CallbackResult>(context, callback) {
                @Override
                public void onClientUnavailable() {
                    LogUtil.error(tag, "callError: reportBusinessInfo");
                }

                @Override
                public void callWithClient(ConnCenterClient client, CallbackResult x) throws RemoteException {
                    client.getConnectService().requestConnect(deviceId, serviceId, x);
                }
            });
        }
    }

    @Override
    public IBinder asBinder() {
        return asBinder();
    }
}
