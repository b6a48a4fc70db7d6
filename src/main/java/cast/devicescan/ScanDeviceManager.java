/*
 * Single manager that turns a scanned device list into ScanDevice entries and carries out connect
 * and disconnect requests made by id. mergeScanDevices rebuilds the scanDevices map, and
 * connectScanDevice and disconnectDevice look ids up in that map, so a merge must come first.
 * Scanned devices connect through connectDevice, while pad and phone peers go through
 * selectPadDevice or selectPhoneDevice and then connectPadDevice or connectPhoneDevice. Those
 * paths may pass through a confirmation dialog and a mutex preemption first. currentDeviceId,
 * disconnectingId, pendingDisconnectId and mirrorDeviceId track the request in progress, and the
 * disconnect callbacks and stopAllCast clear them. Dialogs, connects and disconnects are mostly
 * posted to mainHandler.
 */
package cast.devicescan;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.vivo.castmodule.common.p2p.ConnectParameters;
import com.vivo.castmodule.common.p2p.DeviceScanInfo;
import com.vivo.castmodule.interfaces.PreemptChannelMutexResult;
import com.vivo.castmodule.interfaces.impl.CastSourceManagerImpl;
import com.vivo.obvezo.obdeto.bean.ScanDevice;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.connectcenter.scan.UpnpScanDevice;
import com.vivo.upnpserver.snapcast.SnapCastManager;
import com.vivo.upnpserver.utils.SharedPrefUtils;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.DialogUtil;
import com.vivo.upnpserver.utils.LogUtils2;
import com.vivo.upnpserver.utils.FlavorUtils;

import obdeto.ObdeToManager;

import app.renderer.DlnaDevice;
import app.renderer.ZenlerenDevice;
import app.renderer.VivoCastDevice;

import app.upnp.UpnpDeviceManager;

import app.upnp.devices.UpnpDeviceUtils;

import cast.connect.CastManager;
import cast.connect.ConnectCallbackImpl;

import callback.DialogCallback;

import app.device.RemoteDevice2;

import app.zenleren.ZenlerenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanDeviceManager {
    private static volatile ScanDeviceManager instance;

    /**
     * Keyed by the id the connect center sees: the Zenleren uid where there is one, otherwise
     * getDeviceId3. mergeScanDevices rebuilds it from scratch.
     */
    private final ConcurrentHashMap<String, UpnpScanDevice> scanDevices = new ConcurrentHashMap<>();

    /**
     * pinDevice and setPinnedDevices fill this list. mergeScanDevices marks an entry pinned when
     * its getDeviceId3 is listed. pinDevice keeps duplicates out, but setPinnedDevices copies
     * whatever it is given.
     */
    private final List<String> pinnedDeviceIds = new ArrayList<>();

    /**
     * Id of the connect started here and not yet finished. It is cleared on cancel, on failed
     * preemption, or when a matching disconnect is reported. For scanned devices it holds
     * getDeviceId3; for pad and phone peers it holds the id passed in. It is package-private so
     * the callback classes can clear it.
     */
    String currentDeviceId;

    /**
     * Set through setLocalDeviceName. Phone scan sessions use it as their device name, and the pad
     * and phone switch dialogs use it as the second name in their text.
     */
    String localDeviceName;

    /**
     * Set by disconnectDevice. stopAllCast reports stop and using state 0 for it, then clears it.
     */
    private String disconnectingId;
    /**
     * Set by the pad and phone disconnect calls. stopAllCast reports it only when disconnectingId
     * is null.
     */
    private String pendingDisconnectId;
    /**
     * Recorded by onDeviceDisconnected on code 0. stopAllCast reports it unused only if neither id
     * above is set, and clears it on every call.
     */
    private String mirrorDeviceId;

    /**
     * Main-looper handler. PadConnectCallback also reaches it to schedule its delayed connect.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    private ScanDeviceManager() {
    }

    /**
     * Starts a connect for a device from the scan map. It refuses with event 3 when a device is
     * already selecting or current, and with event 4 plus a toast when a virtual display exists.
     * Otherwise it marks the device as selecting and branches. With no current device it connects
     * at once; a different current device gets a switch dialog; the same DLNA device gets a
     * reconnect dialog; any other same device just undoes the selection.
     */
    private void connectDevice(RemoteDevice2 device){
        UpnpDeviceManager upnpDeviceManager = UpnpDeviceManager.getInstance();
        RemoteDevice2 currentDevice = upnpDeviceManager.getCurrentDevice();

        // Events are reported under the Zenleren uid when there is one, matching the scan map key.
        // currentDeviceId below still takes getDeviceId3.
        String deviceId = null;
        if (device instanceof ZenlerenDevice) {
            deviceId = ((ZenlerenDevice) device).getUid();
        } else {
            deviceId = device.getDeviceId3();
        }
        final String sentDeviceId = deviceId;
        // This guard is also what rejects a second tap while a switch dialog from an earlier tap
        // is still open, because the selecting device is set before that dialog is posted.
        if (upnpDeviceManager.getSelectingDevice() != null || upnpDeviceManager.getCurrentDeviceId() != null) {
            LogUtils2.i("ScanDeviceManager", "upnpDeviceManager.getCurrentSelectingDevice() != null");
            ObdeToManager.getInstance().dispatchObserverEvent(deviceId, 3, null);
            return;
        }
        final Context context = UpnpApplication.getInstance().getApplicationContext();
        // The refusal event is dispatched immediately, while the toast is posted to the main
        // thread.
        if (CommonUtils.hasVirtualDisplay(context)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ObdeToManager.getInstance().reportShowToast(context.getResources().getString(R.string.screen_cast_lock_tip), sentDeviceId);
                }
            });
            ObdeToManager.getInstance().dispatchObserverEvent(deviceId, 4, null);
            return;
        }

        upnpDeviceManager.setSelectingDevice(device);
        // Stored as getDeviceId3 because onDeviceDisconnected and resetCurrentDevice compare
        // against that form.
        currentDeviceId = device.getDeviceId3();

        LogUtils2.i("ScanDeviceManager", "connectDevice: " + device.getUuid() + ", deviceId: " + device.getDeviceId3());

        if (currentDevice != null) {
            if (!UpnpDeviceUtils.isSameUpnpDevice(currentDevice, device)) {
                // Reason 2 is later passed by PadDelayedConnect to the new device's
                // onDisconnected, the same call that starts a connect when nothing is current.
                DialogCallback callBack = new PadConnectCallback(this, currentDevice, upnpDeviceManager, device, 2, deviceId);

                final String cancelContent = UpnpApplication.getInstance().getResources().getString(R.string.button_cancel2);
                final String title = UpnpApplication.getInstance().getResources().getString(R.string.reacquire_title);
                String msgTemplate = UpnpApplication.getInstance().getResources().getString(R.string.reacquire_msg_template);
                // The template receives the current device's uuid first, then the new device's
                // uuid.
                String reacquireContent = String.format(msgTemplate, currentDevice.getUuid(), device.getUuid());
                final String reacquireAgain = UpnpApplication.getInstance().getResources().getString(R.string.reacquire_again);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.showReconnectDialog(true, UpnpApplication.getInstance(), title, cancelContent, reacquireContent, reacquireAgain, callBack);
                    }
                });
            } else if (currentDevice instanceof DlnaDevice) {
                LogUtils2.i("ScanDeviceManager", "click same dlna device");
                DialogCallback buttonListener = new DialogCallback() {
                    @Override
                    public void onConfirm() {
                        // Confirming reconnects the same device directly, without disconnecting it
                        // first.
                        device.onDisconnected(2);
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        upnpDeviceManager.setSelectingDevice(null);
                        currentDeviceId = null;
                        ObdeToManager.getInstance().dispatchObserverEvent(sentDeviceId, 2, null);
                    }
                };
                final String cancelContent = UpnpApplication.getInstance().getResources().getString(R.string.button_cancel2);
                final String title = UpnpApplication.getInstance().getResources().getString(R.string.reacquire_title);
                String reacquireContent = UpnpApplication.getInstance().getResources().getString(R.string.reacquire_msg_same_device);
                final String onceAgain = UpnpApplication.getInstance().getResources().getString(R.string.reacquire_again);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.showReconnectDialog(true, UpnpApplication.getInstance(), title, cancelContent, reacquireContent, onceAgain, buttonListener);
                    }
                });
            } else {
                // A non-DLNA device that is already current needs no action, so the selection set
                // above is undone without reporting any event.
                LogUtils2.i("ScanDeviceManager", "click same device");
                upnpDeviceManager.setSelectingDevice(null);
                currentDeviceId = null;
            }
        } else {
            // Nothing is connected, so onDisconnected(2) starts the connect immediately.
            device.onDisconnected(2);
        }
    }

    /**
     * Connects to a pad peer with CastManager.connect2. When the cooperation mutex flavor check
     * holds, the mutex state is read first and the user must confirm. Confirm preempts the mutex
     * and connects only if preemption succeeds; on failure it shows a toast, clears the selection
     * and reports event 4, as cancel does. Without the check it connects at once.
     */
    private void connectPadDevice(String deviceId) {
        LogUtils2.d("ScanDeviceManager", "connect pad start: ");
        if (FlavorUtils.isCooperationMutex(UpnpApplication.getInstance())) {
            int mutexState = CastSourceManagerImpl.getInstance().checkConnectionMutex();
            DialogCallback callBack = new DialogCallback() {
                @Override
                public void onConfirm() {
                    CastSourceManagerImpl.getInstance().preemptChannelMutexResource(mutexState, new PreemptChannelMutexResult() {
                        @Override
                        public void onResult(boolean preempted) {
                            if (!preempted) {
                                ObdeToManager.getInstance().reportShowToast(UpnpApplication.getInstance().getString(R.string.preempt_failed), deviceId);
                                UpnpDeviceManager.getInstance().setSelectingDevice(null);
                                currentDeviceId = null;

                                ObdeToManager.getInstance().dispatchObserverEvent(deviceId, 4, null);
                            } else {
                                UpnpDeviceManager.getInstance().setSelectingDeviceId(deviceId);
                                ConnectParameters connectParameters = new ConnectParameters();
                                connectParameters.setDeviceId(deviceId);
                                connectParameters.setServiceId("com.vivo.cast.SERVICE");
                                connectParameters.setConnectType("1");
                                connectParameters.setConnectFrom("14");
                                // Builds the same parameters as the direct path below, after the
                                // selecting id has been recorded.
                                CastManager.getInstance().connect2(connectParameters, ConnectCallbackImpl.getInstance());
                            }
                        }
                    });
                }

                @Override
                public void onCancel(DialogInterface dialog) {
                    UpnpDeviceManager.getInstance().setSelectingDevice(null);
                    currentDeviceId = null;
                    ObdeToManager.getInstance().dispatchObserverEvent(deviceId, 4, null);
                }
            };
            final String cancelContent = UpnpApplication.getInstance().getResources().getString(R.string.button_cancel2);
            final String title = UpnpApplication.getInstance().getResources().getString(R.string.login_sure);
            final String onceAgain = UpnpApplication.getInstance().getResources().getString(R.string.login_sure);
            // State 1 shows the key dialog with the cast_mutex2 text, and every other state shows
            // the reconnect dialog with the connect_mutex text. Both branches report the shown
            // window for deviceId.
            if (mutexState == 1) {
                final String content = UpnpApplication.getInstance().getString(R.string.cast_mutex2);
                DialogUtil.showKeyDialog(UpnpApplication.getInstance(), title, cancelContent, content, onceAgain, callBack);
                ObdeToManager.getInstance().reportShowWindow(deviceId);
            } else {
                final String content = UpnpApplication.getInstance().getResources().getString(R.string.connect_mutex);
                DialogUtil.showReconnectDialog(true, UpnpApplication.getInstance(), title, cancelContent, content, onceAgain, callBack);
                ObdeToManager.getInstance().reportShowWindow(deviceId);
            }
        } else {
            // The selecting id is set before connect2, so the busy guard in the select methods
            // rejects new requests while this connect is in progress.
            UpnpDeviceManager.getInstance().setSelectingDeviceId(deviceId);
            ConnectParameters connectParameters = new ConnectParameters();
            connectParameters.setDeviceId(deviceId);
            connectParameters.setServiceId("com.vivo.cast.SERVICE");
            connectParameters.setConnectType("1");
            connectParameters.setConnectFrom("14");
            CastManager.getInstance().connect2(connectParameters, ConnectCallbackImpl.getInstance());
        }
    }

    /**
     * Phone counterpart of connectPadDevice. It uses the strict mutex flavor check and
     * PhoneConnectCallback. On the direct path it builds a scan session and starts it with
     * onDisconnected(2) instead of calling CastManager.
     */
    private void connectPhoneDevice(String deviceId) {
        LogUtils2.d("ScanDeviceManager", "connect phone start: ");
        if (FlavorUtils.isCooperationMutexStrict(UpnpApplication.getInstance())) {
            int mutexState = CastSourceManagerImpl.getInstance().checkConnectionMutex();
            DialogCallback callBack = new PhoneConnectCallback(this, mutexState, deviceId);
            final String cancelContent = UpnpApplication.getInstance().getResources().getString(R.string.button_cancel2);
            final String title = UpnpApplication.getInstance().getResources().getString(R.string.login_sure);
            final String onceAgain = UpnpApplication.getInstance().getResources().getString(R.string.login_sure);
            if (mutexState == 1) {
                final String content = UpnpApplication.getInstance().getString(R.string.cast_mutex2);
                DialogUtil.showKeyDialog(UpnpApplication.getInstance(), title, cancelContent, content, onceAgain, callBack);
                ObdeToManager.getInstance().reportShowWindow(deviceId);
            } else {
                final String content = UpnpApplication.getInstance().getResources().getString(R.string.connect_mutex);
                DialogUtil.showReconnectDialog(true, UpnpApplication.getInstance(), title, cancelContent, content, onceAgain, callBack);
                ObdeToManager.getInstance().reportShowWindow(deviceId);
            }
        } else {
            UpnpDeviceManager.getInstance().setSelectingDeviceId(deviceId);
            createScanSession(deviceId, localDeviceName, "com.vivo.cast.SERVICE", 0).onDisconnected(2);
        }
    }

    /**
     * Builds a VivoCastDevice of type 4 that carries a DeviceScanInfo. It is marked logged in and
     * connectable before it is returned, and callers start it with onDisconnected(2).
     */
    VivoCastDevice createScanSession(String deviceId, String deviceName, String serviceType, int errCode) {
        VivoCastDevice session = new VivoCastDevice(4);
        DeviceScanInfo deviceScanInfo = new DeviceScanInfo(deviceId, deviceName, serviceType, errCode);
        session.setDeviceInfo(deviceScanInfo);
        session.setLoggedIn(true);
        session.setCanConnect(true);
        return session;
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static ScanDeviceManager getInstance() {
        if (instance == null) {
            instance = new ScanDeviceManager();
            return instance;
        }
        return instance;
    }

    /**
     * Returns a JSON object whose protocol key is MIRACAST. mergeScanDevices builds it once per
     * merge and sets the same string on every entry.
     */
    private String buildProtocolJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("protocol", "MIRACAST");
        } catch (JSONException e) {
        }
        return jsonObject.toString();
    }

    /**
     * Matches getDeviceId3 or, for Zenleren, the uid, so callers may pass either form. deviceId must
     * be non-null.
     */
    private boolean isSameDevice(String deviceId, RemoteDevice2 device) {
        if (deviceId.equals(device.getDeviceId3())) {
            return true;
        }
        if (device instanceof ZenlerenDevice && deviceId.equals(((ZenlerenDevice) device).getUid())) {
            return true;
        }
        return false;
    }

    /**
     * The match uses getDeviceId3, and only then is the id swapped to the Zenleren uid for
     * reporting. Code 0 records mirrorDeviceId and reports using state 1: for Zenleren only while
     * mirroring, never for VivoCastDevice.
     */
    public void onDeviceDisconnected(RemoteDevice2 remoteDevice, int disconnectCode) {
        String deviceId = remoteDevice.getDeviceId3();
        // Only the connect started here is reported, and the event uses the disconnect code
        // itself. Any other device skips straight to the code-0 handling.
        if (currentDeviceId != null && deviceId.equals(currentDeviceId)) {
            currentDeviceId = null;
            if (remoteDevice instanceof ZenlerenDevice) {
                deviceId = ((ZenlerenDevice) remoteDevice).getUid();
            }
            ObdeToManager.getInstance().dispatchObserverEvent(deviceId, disconnectCode, null);
        }
        if (disconnectCode == 0) {
            if (remoteDevice instanceof ZenlerenDevice) {
                boolean isMirroring = ZenlerenHelper.getInstance(UpnpApplication.getInstance()).isMirroring2();
                if (isMirroring) {
                    mirrorDeviceId = ((ZenlerenDevice) remoteDevice).getUid();
                    ObdeToManager.getInstance().reportDeviceUsingState(mirrorDeviceId, 1);
                }
            } else if (!(remoteDevice instanceof VivoCastDevice)) {
                // Non-Zenleren devices record getDeviceId3 here, because deviceId is swapped to
                // the uid only inside the match above.
                mirrorDeviceId = deviceId;
                ObdeToManager.getInstance().reportDeviceUsingState(mirrorDeviceId, 1);
            }
            // The clear runs on every code-0 disconnect, even when no using state was reported.
            ObdeToManager.getInstance().dispatchObserverClear();
        }
    }

    /**
     * Reports the end of casting for one tracked id, checked in order: disconnectingId, then
     * pendingDisconnectId, then mirrorDeviceId. The first two get a stop_cast event with code 0,
     * and disconnectingId and mirrorDeviceId get using state 0. The observer clear and the
     * mirrorDeviceId reset run every time, but pendingDisconnectId is kept when disconnectingId
     * was the one reported.
     */
    public void stopAllCast() {
        if (disconnectingId != null) {
            ObdeToManager.getInstance().dispatchObserverEvent(disconnectingId, 0, "stop_cast");
            ObdeToManager.getInstance().reportDeviceUsingState(disconnectingId, 0);
            disconnectingId = null;
        } else if (pendingDisconnectId != null) {
            ObdeToManager.getInstance().dispatchObserverEvent(pendingDisconnectId, 0, "stop_cast");
            pendingDisconnectId = null;
        } else if (mirrorDeviceId != null) {
            ObdeToManager.getInstance().reportDeviceUsingState(mirrorDeviceId, 0);
        }
        ObdeToManager.getInstance().dispatchObserverClear();
        mirrorDeviceId = null;
    }

    /**
     * Reports disconnectCode under the given id only when it equals currentDeviceId, then clears
     * currentDeviceId. Unlike onDeviceDisconnected, the id is not swapped and no code-0 handling
     * runs. deviceId must be non-null.
     */
    public void resetCurrentDevice(String deviceId, int disconnectCode) {
        if (currentDeviceId != null && deviceId.equals(currentDeviceId)) {
            currentDeviceId = null;
            ObdeToManager.getInstance().dispatchObserverEvent(deviceId, disconnectCode, null);
        }
    }

    /**
     * Starts a connect to a pad peer by its id, with the same busy and virtual display guards as
     * connectDevice. It records currentDeviceId but leaves the selecting device unset. With a
     * different current device it shows a switch dialog whose confirm disconnects that device and
     * calls connectPadDevice; with none it posts connectPadDevice.
     */
    public void selectPadDevice(String deviceId) {
        LogUtils2.d("ScanDeviceManager", "connect pad device: ");
        UpnpDeviceManager upnpDeviceManager = UpnpDeviceManager.getInstance();
        RemoteDevice2 currentDevice = upnpDeviceManager.getCurrentDevice();
        if (upnpDeviceManager.getSelectingDevice() != null || upnpDeviceManager.getCurrentDeviceId() != null) {
            LogUtils2.i("ScanDeviceManager", "upnpDeviceManager.getCurrentSelectingDevice() != null");
            ObdeToManager.getInstance().dispatchObserverEvent(deviceId, 3, null);
            return;
        }
        final Context context = UpnpApplication.getInstance().getApplicationContext();
        if (CommonUtils.hasVirtualDisplay(context)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ObdeToManager.getInstance().reportShowToast(context.getResources().getString(R.string.screen_cast_lock_tip), deviceId);
                }
            });
            ObdeToManager.getInstance().dispatchObserverEvent(deviceId, 4, null);
            return;
        }

        LogUtils2.d("ScanDeviceManager", "connect pad device: " + deviceId);

        currentDeviceId = deviceId;

        if (currentDevice != null) {
            // A tap on the current device returns here, and currentDeviceId keeps the value set
            // above.
            if (currentDevice.getDeviceId3().equals(deviceId)) {
                LogUtils2.i("ScanDeviceManager", "click same device");
                return;
            }
            DialogCallback buttonListener = new DialogCallback() {
                @Override
                public void onConfirm() {
                    currentDevice.disconnect();
                    connectPadDevice(deviceId);
                }

                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    upnpDeviceManager.setSelectingDevice(null);
                    currentDeviceId = null;
                    ObdeToManager.getInstance().dispatchObserverEvent(deviceId, 2, null);
                }
            };
            final String cancelContent = UpnpApplication.getInstance().getResources().getString(R.string.button_cancel2);
            final String title = UpnpApplication.getInstance().getResources().getString(R.string.reacquire_title);
            String msgTemplate = UpnpApplication.getInstance().getResources().getString(R.string.reacquire_msg_template);
            // The message names the current device's uuid and localDeviceName. A null
            // localDeviceName is formatted as the text null.
            String reacquireContent = String.format(msgTemplate, currentDevice.getUuid(), localDeviceName);
            final String onceAgain = UpnpApplication.getInstance().getResources().getString(R.string.reacquire_again);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    DialogUtil.showReconnectDialog(true, UpnpApplication.getInstance(), title, cancelContent, reacquireContent, onceAgain, buttonListener);
                    ObdeToManager.getInstance().reportShowWindow(deviceId);
                }
            });
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    connectPadDevice(deviceId);
                }
            });
        }
    }

    /**
     * Phone counterpart of selectPadDevice, without the virtual display check. The confirm path
     * and the direct path both lead to connectPhoneDevice.
     */
    public void selectPhoneDevice(String deviceId) {
        LogUtils2.d("ScanDeviceManager", "connect phone device: ");
        UpnpDeviceManager upnpDeviceManager = UpnpDeviceManager.getInstance();
        RemoteDevice2 currentDevice = upnpDeviceManager.getCurrentDevice();
        if (upnpDeviceManager.getSelectingDevice() != null || upnpDeviceManager.getCurrentDeviceId() != null) {
            LogUtils2.i("ScanDeviceManager", "upnpDeviceManager.getCurrentSelectingDevice() != null");
            ObdeToManager.getInstance().dispatchObserverEvent(deviceId, 3, null);
            return;
        }

        LogUtils2.d("ScanDeviceManager", "connect phone device: " + deviceId);

        currentDeviceId = deviceId;

        if (currentDevice != null) {
            if (currentDevice.getDeviceId3().equals(deviceId)) {
                LogUtils2.i("ScanDeviceManager", "click same device");
                return;
            }
            DialogCallback buttonListener = new DialogCallback() {
                @Override
                public void onConfirm() {
                    currentDevice.disconnect();
                    connectPhoneDevice(deviceId);
                }

                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    upnpDeviceManager.setSelectingDevice(null);
                    currentDeviceId = null;
                    ObdeToManager.getInstance().dispatchObserverEvent(deviceId, 2, null);
                }
            };
            final String cancelContent = UpnpApplication.getInstance().getResources().getString(R.string.button_cancel2);
            final String title = UpnpApplication.getInstance().getResources().getString(R.string.reacquire_title);
            String msgTemplate = UpnpApplication.getInstance().getResources().getString(R.string.reacquire_msg_template);
            String reacquireContent = String.format(msgTemplate, currentDevice.getUuid(), localDeviceName);
            final String onceAgain = UpnpApplication.getInstance().getResources().getString(R.string.reacquire_again);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    DialogUtil.showReconnectDialog(true, UpnpApplication.getInstance(), title, cancelContent, reacquireContent, onceAgain, buttonListener);
                    ObdeToManager.getInstance().reportShowWindow(deviceId);
                }
            });
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    connectPhoneDevice(deviceId);
                }
            });
        }
    }

    public void unpinDevice(String deviceId) {
        if (pinnedDeviceIds.contains(deviceId)) {
            pinnedDeviceIds.remove(deviceId);
        }
    }

    /**
     * Replaces the whole pin list. The change shows in entries only after the next
     * mergeScanDevices.
     */
    public void setPinnedDevices(List<String> deviceIds) {
        pinnedDeviceIds.clear();
        pinnedDeviceIds.addAll(deviceIds);
    }

    public void setLocalDeviceName(String localDeviceName) {
        this.localDeviceName = localDeviceName;
    }

    public void pinDevice(String pinDeviceId) {
        if (!pinnedDeviceIds.contains(pinDeviceId)) {
            pinnedDeviceIds.add(pinDeviceId);
        }
    }

    /**
     * Maps each requested id to 1 if it is a key in the last merged scan map and to 0 otherwise,
     * then serializes the map with Gson. For example, ids a and b with only a scanned give a:1 and
     * b:0. Duplicate ids collapse into one key, and key order is not fixed.
     */
    public String buildDeviceStateJson(List<String> listIds) {
        Map<String, Integer> map = new HashMap<>();
        Gson gson = new Gson();
        for (String id : listIds) {
            if (scanDevices.containsKey(id)) {
                map.put(id, 1);
            } else {
                map.put(id, 0);
            }
        }
        return gson.toJson(map);
    }

    /**
     * Both devices pass through filterSelfieMonitor before matching. isSameDevice accepts either
     * getDeviceId3 or a Zenleren uid as deviceId. When both devices match, the current device
     * wins.
     */
    public int getDeviceConnectState(String deviceId) {
        RemoteDevice2 currentDevice = UpnpDeviceManager.getInstance().getCurrentDevice();
        RemoteDevice2 selectingDevice = UpnpDeviceManager.getInstance().getSelectingDevice();
        SnapCastManager snapCastManager = SnapCastManager.INSTANCE;
        currentDevice = snapCastManager.filterSelfieMonitor(currentDevice);
        selectingDevice = snapCastManager.filterSelfieMonitor(selectingDevice);
        // 1: the current device, 2: the device being selected, 0: neither
        if (currentDevice != null && isSameDevice(deviceId, currentDevice)) {
            return 1;
        } else if (selectingDevice != null && isSameDevice(deviceId, selectingDevice)) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * Clears scanDevices, refills it from the given list and returns its values. Devices missing
     * from the list become unknown to connectScanDevice and disconnectDevice, and two devices with
     * the same key leave only the later one. Fields come from differently named getters: the name
     * from getUuid, the manufacturer from getName, the model from getAddress, the Bluetooth MAC
     * from getServiceUrl. The type is always TV.
     */
    public List<ScanDevice> mergeScanDevices(List<RemoteDevice2> remoteDeviceList) {
        LogUtils2.d("ScanDeviceManager", "combineDevice");
        scanDevices.clear();
        RemoteDevice2 currentDevice = UpnpDeviceManager.getInstance().getCurrentDevice();
        RemoteDevice2 selectingDevice = UpnpDeviceManager.getInstance().getSelectingDevice();
        SnapCastManager snapCastManager = SnapCastManager.INSTANCE;
        currentDevice = snapCastManager.filterSelfieMonitor(currentDevice);
        selectingDevice = snapCastManager.filterSelfieMonitor(selectingDevice);
        String recentDeviceId = SharedPrefUtils.getLastConnectedDevice();
        final String protocol = buildProtocolJson();
        for (RemoteDevice2 device : remoteDeviceList) {
            UpnpScanDevice scanDevice = new UpnpScanDevice();
            if (device instanceof ZenlerenDevice) {
                scanDevice.setDeviceId(((ZenlerenDevice) device).getUid());
            } else {
                scanDevice.setDeviceId(device.getDeviceId3());
            }
            scanDevice.setDeviceName(device.getUuid());
            scanDevice.setDeviceType("TV");
            scanDevice.setManufacture(device.getName());
            scanDevice.setDeviceModel(device.getAddress());
            scanDevice.setBluetoothMac(device.getServiceUrl());
            scanDevice.setProtocol(protocol);
            // A Zenleren entry counts as in use only while mirroring and only when its uid matches;
            // other entries match by getDeviceId3.
            if (currentDevice != null) {
                if (device instanceof ZenlerenDevice) {
                    if (currentDevice instanceof ZenlerenDevice
                            && ZenlerenHelper.getInstance(UpnpApplication.getInstance()).isMirroring2()
                            && ((ZenlerenDevice) currentDevice).getUid().equals(scanDevice.getDeviceId())) {
                        LogUtils2.d("ScanDeviceManager", "set using device: " + scanDevice.getDeviceId());
                        scanDevice.setUsing("upnpserver_screen_mirroring");
                    }
                } else {
                    if (device.getDeviceId3().equals(currentDevice.getDeviceId3())) {
                        LogUtils2.d("ScanDeviceManager", "set using device: " + scanDevice.getDeviceId());
                        scanDevice.setUsing("upnpserver_screen_mirroring");
                    }
                }
            }
            // The recent marker is applied only when nothing is current or selecting. The stored
            // last-connected id may match either getDeviceId3 or a Zenleren uid.
            if (currentDevice == null && selectingDevice == null) {
                if (device.getDeviceId3().equals(recentDeviceId) || (device instanceof ZenlerenDevice
                        && ((ZenlerenDevice) device).getUid().equals(recentDeviceId))) {
                    LogUtils2.d("ScanDeviceManager", "set recent device: " + scanDevice.getDeviceId());
                    scanDevice.setRecentConn(1);
                }
            }
            scanDevice.setRemoteDevice(device);
            // Pins are checked against getDeviceId3, even for Zenleren entries keyed by uid.
            if (pinnedDeviceIds.contains(device.getDeviceId3())) {
                scanDevice.setPinned(true);
            }
            LogUtils2.d("ScanDeviceManager", "add scan device: " + scanDevice.getDeviceId() + " : " + device.getUuid());
            scanDevices.put(scanDevice.getDeviceId(), scanDevice);
        }
        // The returned order follows the map's iteration, not the input list.
        return new ArrayList<>(scanDevices.values());
    }

    /**
     * Looks the id up in the last merge. A hit posts connectDevice to the main thread, where its
     * busy and virtual display checks run; a miss reports event 6 at once.
     */
    public void connectScanDevice(final String deviceId) {
        LogUtils2.d("ScanDeviceManager", "connect device: " + deviceId);
        final UpnpScanDevice scanDevice = scanDevices.get(deviceId);
        if (scanDevice != null) {
            LogUtils2.d("ScanDeviceManager", "connect device start");
            final RemoteDevice2 remoteDevice = scanDevice.getRemoteDevice();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    connectDevice(remoteDevice);
                }
            });
        } else {
            LogUtils2.d("ScanDeviceManager", "connect device not found");
            ObdeToManager.getInstance().dispatchObserverEvent(deviceId, 6, null);
        }
    }

    /**
     * With a scan entry, disconnectingId is the given id. Otherwise the current device is
     * disconnected instead, and its uid or getDeviceId3 is stored so stopAllCast reports the id
     * that device is listed under. In both cases disconnectingId is set before the posted
     * disconnect runs.
     */
    public void disconnectDevice(String deviceId) {
        LogUtils2.d("ScanDeviceManager", "disConnect device: ");
        UpnpScanDevice scanDevice = scanDevices.get(deviceId);
        if (scanDevice != null) {
            LogUtils2.d("ScanDeviceManager", "disConnect device start");
            disconnectingId = deviceId;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    scanDevice.disconnect();
                }
            });
        } else {
            LogUtils2.d("ScanDeviceManager", "disConnect select device");
            final RemoteDevice2 remoteDevice = UpnpDeviceManager.getInstance().getCurrentDevice();
            if (remoteDevice instanceof ZenlerenDevice) {
                disconnectingId = ((ZenlerenDevice) remoteDevice).getUid();
            } else {
                disconnectingId = remoteDevice.getDeviceId3();
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    remoteDevice.disconnect();
                }
            });
        }
    }

    /**
     * Records the id for stopAllCast before asking CastManager to disconnect.
     * disconnectPhoneDevice does the same.
     */
    public void disconnectPadDevice(String deviceId) {
        LogUtils2.d("ScanDeviceManager", "disConnect pad device: " + deviceId);
        pendingDisconnectId = deviceId;
        CastManager.getInstance().disconnect(deviceId);
    }

    public void disconnectPhoneDevice(String deviceId){
        LogUtils2.d("ScanDeviceManager", "disConnect phone device: " + deviceId);
        pendingDisconnectId = deviceId;
        CastManager.getInstance().disconnect(deviceId);
    }

    public String getCurrentDeviceId() {
        return currentDeviceId;
    }

    public String getLocalDeviceName() {
        return localDeviceName;
    }

    public String getPendingDisconnectId() {
        return pendingDisconnectId;
    }

    public String getDisconnectingId() {
        return disconnectingId;
    }
}
