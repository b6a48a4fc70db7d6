/*
 * Exposes a bound Android service whose binder lets client apps list cast target devices, select
 * one to connect, check network readiness and register callbacks, while static notify methods push
 * device-list, connection and NFC events back to those callbacks. Binder calls arrive on binder
 * threads, so selection and NFC connection are posted to a main-looper Handler, while the queries
 * read UpnpDeviceManager directly on the calling thread. The callback sets live in static
 * RemoteCallbackLists shared by the binder and the notify methods, and each broadcast opens with
 * beginBroadcast and closes with finishBroadcast. Binding also uses the caller's package extra to
 * choose between reporting authorization and starting a one-time device search.
 */
package com.vivo.upnpserver.aidl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.FlavorUtils;
import com.vivo.upnpserver.utils.Logger2;

import app.cast.NfcCastManager;
import app.cast.UpnpServerManager;
import app.device.RemoteDevice2;
import app.renderer.DlnaDevice;
import app.renderer.ZenlerenDevice;
import app.renderer.MiracastDevice;
import app.upnp.CastManager;
import app.upnp.UpnpDeviceManager;

import config.ReportConfig;

import obdeto.ObdeToManager;

import java.util.ArrayList;
import java.util.List;

import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.RemoteDeviceIdentity;

import browse.DeviceSearchListener;
import callback.PermissionCallback;

public class AIDLDeviceService extends Service {

    /**
     * Static so the static notify methods can reach registered clients without a service instance;
     * RemoteCallbackList drops a client's entry on its own when that client's process dies.
     */
    private static RemoteCallbackList<DeviceStatusListener>  deviceStatusListeners = new RemoteCallbackList<>();

    private static RemoteCallbackList<DeviceListListener>  deviceListListeners =  new RemoteCallbackList<>();

    /**
     * The plain and Jovi variants are kept in separate lists and each notify method broadcasts to
     * only one list, so a client must register through the matching method to receive that kind of
     * event.
     */
    private static RemoteCallbackList<DeviceStatusListener2>  joviDeviceStatusListeners = new RemoteCallbackList<>();

    private static RemoteCallbackList<DeviceListListener2>  joviDeviceListListeners =  new RemoteCallbackList<>();

    private static RemoteCallbackList<NfcConnectListener>  nfcConnectListeners =  new RemoteCallbackList<>();

    /**
     * Set once the network is ready during a bind from a package outside the listed two, and never
     * cleared here, so later binds to this service instance skip the search check entirely.
     */
    private boolean searchStarted = false;

    /**
     * Bound to the main looper, so device selection and NFC connection run on the main thread, in
     * the order they were posted, rather than on the binder thread that received the call.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returned by onBind for every bind; its methods run on binder threads, so several clients can
     * be inside it at the same time.
     */
    private DeviceStatusController.Stub binder = new DeviceStatusController.Stub() {

        @Override
        public List<DeviceInfo> getDeviceList() {
            List<DeviceInfo> dlist = new ArrayList<>();

            // An empty list, never null, comes back when UpnpServerManager has no instance, so
            // clients can iterate the result without a null check.
            if(UpnpServerManager.getInstance() == null){
                return dlist;
            }

            // Only devices returned for flag 1 are listed, and each becomes a DeviceInfo built
            // from its uuid and its getDeviceId3() value.
            List<RemoteDevice2> list = UpnpDeviceManager.getInstance().getAllDeviceListByFlag(1);

            for (RemoteDevice2 rd: list) {
                dlist.add(
                        new DeviceInfo(rd.getUuid(), rd.getDeviceId3())
                );
            }
            return dlist;
        }

        @Override
        public void registerDeviceStatusListener(DeviceStatusListener listener) {
            deviceStatusListeners.register(listener);
            Logger2.c("AIDLDeviceService", "register  IDeviceStatusListener success");
        }

        @Override
        public void registerJoviDeviceStatusListener(DeviceStatusListener2 listener) {
            joviDeviceStatusListeners.register(listener);
            Logger2.c("AIDLDeviceService", "register  IJoviDeviceStatusListener success");
        }


        @Override
        public void unregisterDeviceStatusListener(DeviceStatusListener listener) {
            deviceStatusListeners.unregister(listener);
            Logger2.c("AIDLDeviceService", "unregister IDeviceStatusListener success");
        }

        @Override
        public void unregisterJoviDeviceStatusListener(DeviceStatusListener2 listener) {
            joviDeviceStatusListeners.unregister(listener);
            Logger2.c("AIDLDeviceService", "unregister IJoviDeviceStatusListener success");
        }

        @Override
        public void registerDeviceListListener(DeviceListListener listener) {
            deviceListListeners.register(listener);
            Logger2.c("AIDLDeviceService", "register  IDeviceListListener success");
        }

        @Override
        public void registerJoviDeviceListListener(DeviceListListener2 listener) {
            joviDeviceListListeners.register(listener);
            Logger2.c("AIDLDeviceService", "register  IJoviDeviceListListener success");
        }

        @Override
        public void unregisterDeviceListListener(DeviceListListener listener) {
            deviceListListeners.unregister(listener);
            Logger2.c("AIDLDeviceService", "unregister IDeviceListListener success");
        }

        @Override
        public void unregisterJoviDeviceListListener(DeviceListListener2 listener) {
            joviDeviceListListeners.unregister(listener);
            Logger2.c("AIDLDeviceService", "unregister IJoviDeviceListListener success");
        }

        @Override
        public void registerNfcConnectListener(NfcConnectListener listener) {
            nfcConnectListeners.register(listener);
            Logger2.c("AIDLDeviceService", "register  INfcConnectListener success");
        }

        @Override
        public void unregisterNfcConnectListener(NfcConnectListener listener) {
            nfcConnectListeners.unregister(listener);
            Logger2.c("AIDLDeviceService", "unregister INfcConnectListener success");
        }

        @Override
        public boolean isNetworkAvailable() {
            return CommonUtils.isNetworkReady(UpnpApplication.getInstance().getApplicationContext());
        }

        @Override
        public void selectDevice(String uuid) {
            Logger2.c("AIDLDeviceService", "selectDevice() uid :" + uuid);
            // A null or empty uuid is ignored with no disconnect and no selection.
            if (TextUtils.isEmpty(uuid)) {
                return;
            }
            UpnpDeviceManager dm = UpnpDeviceManager.getInstance();

            RemoteDevice2 currentDevice = dm.getCurrentDevice();

            // The argument is matched against the current device's getDeviceId3() value, not its
            // getUuid(); on a match the device is treated as already selected and nothing else
            // happens.
            if (currentDevice != null && uuid.equals(currentDevice.getDeviceId3())) {
                Logger2.c("AIDLDeviceService", "select device connected ,return");
                return;
            }

            // The Runnable uses the dm and currentDevice captured above, so the device it
            // disconnects is the one that was current when this call arrived, not when the
            // Runnable runs.
            getHandler(AIDLDeviceService.this).post(new Runnable() {
                @Override
                public void run() {
                    // Disconnecting and selecting share one Runnable, so the old device is always
                    // disconnected before selectJoviDevice is called with 4.
                    if (currentDevice != null) {
                        currentDevice.disconnect();
                    }
                    dm.selectJoviDevice(uuid, 4);
                }
            });
        }


        @Override
        public void stopMirroring() {
            Logger2.c("AIDLDeviceService", " stopMirroring ");
        }


        @Override
        public DeviceConnInfo getConnectedDeviceInfo(){
            UpnpServerManager um = UpnpServerManager.getInstance();
            // Returning null here makes the transaction reply carry a single 0 marker instead of
            // an object.
            if(um == null){
                return null;
            }

            RemoteDevice2 currentDevice = UpnpDeviceManager.getInstance().getCurrentDevice();
            if(currentDevice == null){
                return null;
            }

            DeviceConnInfo device = null;
            // Only a DlnaDevice or ZenlerenDevice yields a result, and its status is always 0; any
            // other current device, such as a MiracastDevice, yields null.
            if(currentDevice instanceof DlnaDevice || currentDevice instanceof ZenlerenDevice){
                device = new DeviceConnInfo(currentDevice.getUuid(), 0);
            }
            return device;
        }

        @Override
        public List<JoviDeviceInfo> queryAllDevices() {
            Logger2.c("AIDLDeviceService", "queryAllDevices: ");
            List<JoviDeviceInfo> deviceList = new ArrayList<>();
            // Each device is mapped the same way as in notifyDeviceListUpdate2, so the two
            // mappings must be changed together to keep clients consistent.
            List<RemoteDevice2> dlist = UpnpDeviceManager.getInstance().getDlnaZenlerenMiracastDevices();

            for (RemoteDevice2 rd : dlist) {
                JoviDeviceInfo deviceInfo = null;
                if(rd instanceof  DlnaDevice){
                    DlnaDevice device = (DlnaDevice)rd;
                    // The identity must be a RemoteDeviceIdentity for this cast to succeed; the
                    // host and the full URL string are both taken from its descriptor URL.
                    RemoteDeviceIdentity identity = (RemoteDeviceIdentity)device.getDevice().getIdentity();
                    deviceInfo = new JoviDeviceInfo(device.getUuid(), device.getDeviceId3(),
                            device.getDeviceId3(), identity.getDescriptorURL().getHost(), null,
                            identity.getDescriptorURL().toString());
                }else if (rd instanceof ZenlerenDevice){
                    ZenlerenDevice zenlerenDevice = (ZenlerenDevice) rd;
                    String url = null;
                    String ipStr = null;
                    // A ZenlerenDevice with no UPnP device still gets an entry, with its IP and
                    // URL left null instead of failing.
                    if(zenlerenDevice.getUpnpDevice() != null) {
                        RemoteDeviceIdentity identity = (RemoteDeviceIdentity)zenlerenDevice.getUpnpDevice().getIdentity();
                        url = identity.getDescriptorURL().toString();
                        ipStr = identity.getDescriptorURL().getHost();
                    }
                    deviceInfo = new JoviDeviceInfo(zenlerenDevice.getUuid(), zenlerenDevice.getDeviceId3(),
                            zenlerenDevice.getDeviceId3(), ipStr, null, url);
                }else if (rd instanceof MiracastDevice){
                    MiracastDevice miracastDevice = (MiracastDevice)rd;
                    // A MiracastDevice has no descriptor URL: its getDeviceId2() value fills the
                    // slot the other types fill with the URL host, and the third argument is null
                    // instead of getDeviceId3().
                    deviceInfo = new JoviDeviceInfo(miracastDevice.getUuid(), miracastDevice.getDeviceId3(),
                            null, miracastDevice.getDeviceId2(), null, null);
                }
                // A device of any other type still adds a null entry, which the reply writes as a
                // lone 0 marker in the list.
                deviceList.add(deviceInfo);
            }

            Logger2.c("AIDLDeviceService", "queryAllDevices() size :" + deviceList.size());

            return deviceList;
        }

        @Override
        public void selectJoviDevice(String uid) {
            Logger2.c("AIDLDeviceService", "selectJoviDevice() uid :" + uid);
            if(TextUtils.isEmpty(uid)){
                return;
            }

            UpnpDeviceManager dm = UpnpDeviceManager.getInstance();

            RemoteDevice2 currentDevice = dm.getCurrentDevice();
            // Unlike selectDevice, a getDeviceId3() match stops here only when the current
            // device's type is non-zero; a matching device of type 0 is disconnected and selected
            // again.
            if (currentDevice != null && uid.equals(currentDevice.getDeviceId3())) {
                Logger2.c("AIDLDeviceService", "select device connected");
                if (currentDevice.getType() != 0) {
                    return;
                }
            }

            getHandler(AIDLDeviceService.this).post(new Runnable() {
                @Override
                public void run() {
                    if(currentDevice != null){
                        currentDevice.disconnect();
                    }
                    // The third argument tells selectNewJoviDevice whether the device being
                    // replaced was a MiracastDevice, and it is false when no device was current.
                    dm.selectNewJoviDevice(uid, 5, currentDevice != null
                            && currentDevice instanceof MiracastDevice);
                }
            });
        }

        @Override
        public void connectNfcDevice(String deviceId) {
            Logger2.c("AIDLDeviceService", "connectNfcDevice: ");
            // The deviceId is passed on without any check, so a null or empty id also reaches
            // NfcCastManager.
            getHandler(AIDLDeviceService.this).post(new Runnable() {
                @Override
                public void run() {
                    NfcCastManager.getInstance().connectDevice(deviceId);
                }
            });
        }
    };

    /**
     * Static so the anonymous binder can reach the handler of the service instance that created
     * it.
     */
    static Handler getHandler(AIDLDeviceService service){
        return service.mainHandler;
    }

    /**
     * Package-level access to the shared lists; anyone broadcasting on them must call
     * finishBroadcast before the next beginBroadcast, since RemoteCallbackList throws on a nested
     * beginBroadcast.
     */
    static RemoteCallbackList getDeviceStatusListeners(){
        return deviceStatusListeners;
    }

    static RemoteCallbackList getDeviceListListeners(){
        return deviceListListeners;
    }

    static RemoteCallbackList getJoviDeviceListListeners(){
        return joviDeviceListListeners;
    }

    static RemoteCallbackList getNfcConnectListeners(){
        return nfcConnectListeners;
    }

    static RemoteCallbackList getJoviDeviceStatusListeners(){
        return joviDeviceStatusListeners;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A null intent skips every check, and the same binder is returned in all cases, even when
        // reading the extra throws.
        if(intent != null) {
            try {
                String packName = intent.getStringExtra("source_package");
                Logger2.c("AIDLDeviceService", "onBind: " + packName);
                // Callers naming one of these two packages never start a search from here; instead
                // authorization is reported, going through the privacy dialog when the network
                // check fails.
                if ("com.vivo.obvezo.obdeto".equals(packName)
                        || "com.android.systemui".equals(packName)) {
                    if (!CommonUtils.isNetworkReady(UpnpApplication.getInstance())) {
                        // The authorization result is reported only from these callbacks, whereas
                        // reportShowWindow below runs as soon as showPrivacyDialog returns.
                        FlavorUtils.showPrivacyDialog(new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                ObdeToManager.getInstance().reportAuthorization(true);
                            }

                            @Override
                            public void onDenied() {
                                ObdeToManager.getInstance().reportAuthorization(false);

                            }
                        });
                        ObdeToManager.getInstance().reportShowWindow(null);
                    } else {
                        ObdeToManager.getInstance().reportAuthorization(true);
                    }
                    // Only binds from the two listed packages set reportSource; binds from any
                    // other package leave it as it was.
                    ReportConfig.reportSource = "14";
                } else {
                    // Any other caller, including one that sends no package extra, reaches the
                    // one-time search check.
                    checkNetworkAndSearch();
                }
            }catch (Exception e){
                Logger2.e("AIDLDeviceService", "onBind getExtra e : " + e);
            }
        }
        return binder;
    }


    private void checkNetworkAndSearch(){
        // The flag and network readiness gate the whole block, while Wi-Fi is checked separately
        // inside it, so a ready network without Wi-Fi marks the search as started without starting
        // it.
        if (!searchStarted && CommonUtils.isNetworkReady(getApplicationContext())) {
            Logger2.i("AIDLDeviceService", "getNetworkAccess allowed");
            if (CommonUtils.isWifiConnected(getApplicationContext())) {
                Logger2.c("AIDLDeviceService", " startDeviceSearch ");
                CastManager.getInstance().startSearch(true, 7, this.deviceSearchListener);
            }
            searchStarted = true;
        }
    }


    private DeviceSearchListener deviceSearchListener = new DeviceSearchListener() {

        @Override
        public void onScanStateChanged(int status) {

        }
    };

    /**
     * Because finishBroadcast sits in finally, the broadcast is always closed, but a
     * RemoteException from one listener ends the loop and reaches the caller, so later listeners
     * miss this event.
     */
    public static void notifyJoviDeviceStatus(JoviDeviceConnInfo info)throws RemoteException{
        //通知apk连接设备信息
        int count = joviDeviceStatusListeners.beginBroadcast();
        try {
            for (int i = 0; i < count; i++) {
                DeviceStatusListener2 listener2 = (DeviceStatusListener2) joviDeviceStatusListeners.getBroadcastItem(i);
                if (listener2 != null) {
                    listener2.notifyConnectionChanged(info);
                }
            }
        } finally {
            joviDeviceStatusListeners.finishBroadcast();
        }
    }

    /**
     * Each listener gets its own DeviceInfo built from the device's friendly name and UDN string,
     * and a RemoteException from one listener is logged so the loop still reaches the rest.
     */
    public static void notifyDeviceAdded(Device device){
        //通知设备添加
        int count2 = deviceListListeners.beginBroadcast();
        for (int i = 0; i < count2; i++) {
            DeviceListListener listener2 = (DeviceListListener) deviceListListeners.getBroadcastItem(i);
            if (listener2 != null) {
                DeviceInfo di = new DeviceInfo(CommonUtils.getFriendlyName(device), device.getIdentity().getUdn().toString());
                try {
                    listener2.onDeviceAdded(di);
                } catch (RemoteException e) {
                    Logger2.e("AIDLDeviceService", "Exception : " + e.getMessage());

                }
            }
        }
        deviceListListeners.finishBroadcast();
    }

    /**
     * Sends the full current device list rather than a single change; the list is built once,
     * before the broadcast, and the same list goes to every Jovi list listener.
     */
    public static void notifyDeviceListUpdate2(){
        Logger2.c("AIDLDeviceService", "notifyDeviceListUpdate()");
        List<JoviDeviceInfo> list = new ArrayList<>();
        List<RemoteDevice2> dlist = UpnpDeviceManager.getInstance().getDlnaZenlerenMiracastDevices();

        for (RemoteDevice2 d : dlist) {
            JoviDeviceInfo deviceInfo = null;
            if(d instanceof DlnaDevice){
                DlnaDevice device = (DlnaDevice)d;
                RemoteDeviceIdentity identity = (RemoteDeviceIdentity)device.getDevice().getIdentity();

                deviceInfo = new JoviDeviceInfo(device.getUuid(), device.getDeviceId3(), device.getDeviceId3(),
                        identity.getDescriptorURL().getHost(), null, identity.getDescriptorURL().toString());
            }else if(d instanceof ZenlerenDevice){
                ZenlerenDevice zenlerenDevice = (ZenlerenDevice) d;
                String url = null;
                String ipStr = null;
                if(zenlerenDevice.getUpnpDevice() != null) {
                    RemoteDeviceIdentity identity = (RemoteDeviceIdentity)zenlerenDevice.getUpnpDevice().getIdentity();
                    url = identity.getDescriptorURL().toString();
                    ipStr = identity.getDescriptorURL().getHost();
                }
                deviceInfo = new JoviDeviceInfo(zenlerenDevice.getUuid(), zenlerenDevice.getDeviceId3(), zenlerenDevice.getDeviceId3(),
                        ipStr, null, url);
            }else if (d instanceof MiracastDevice){
                MiracastDevice miracastDevice = (MiracastDevice) d;
                deviceInfo = new JoviDeviceInfo(miracastDevice.getUuid(), miracastDevice.getDeviceId3(),
                        null, miracastDevice.getDeviceId2(), null, null);
            }
            list.add(deviceInfo);
        }

        // A failed delivery to one listener is logged and the loop moves on to the next.
        int count = joviDeviceListListeners.beginBroadcast();
        for (int i = 0; i < count; i++) {
            DeviceListListener2 listener2 = joviDeviceListListeners.getBroadcastItem(i);
            if (listener2 != null) {
                try {
                    listener2.notifyDeviceList(list);
                } catch (RemoteException e) {
                    Logger2.e("AIDLDeviceService", " notifyDeviceListUpdate " + e.toString());
                }
            }
        }
        joviDeviceListListeners.finishBroadcast();
    }
    /**
     * Works like notifyDeviceAdded but calls onDeviceRemoved, with the DeviceInfo built from the
     * removed device's friendly name and UDN string.
     */
    public static void notifyDeviceRemoved(Device device){
        //通知设备移除
        int count2 = deviceListListeners.beginBroadcast();
        for (int i = 0; i < count2; i++) {
            DeviceListListener listener2 = (DeviceListListener) deviceListListeners.getBroadcastItem(i);
            if (listener2 != null) {
                DeviceInfo di = new DeviceInfo(CommonUtils.getFriendlyName(device), device.getIdentity().getUdn().toString());
                try {
                    listener2.onDeviceRemoved(di);
                } catch (RemoteException e) {
                    Logger2.e("AIDLDeviceService", "Exception : " + e.getMessage());

                }
            }
        }
        deviceListListeners.finishBroadcast();
    }

    /**
     * As in notifyJoviDeviceStatus, a RemoteException from one listener ends the loop and is
     * passed to the caller after the finally block closes the broadcast.
     */
    public static void notifyNfcConnectStatus(JoviNfcConnInfo info) throws RemoteException{
        Logger2.c("AIDLDeviceService", "notifyNfcConnectStatus" );
        //通知NFC连接
        int count = nfcConnectListeners.beginBroadcast();
        try {
            for (int i = 0; i < count; i++) {
                NfcConnectListener listener = (NfcConnectListener) nfcConnectListeners.getBroadcastItem(i);
                if (listener != null) {
                    listener.notifyNfcConnect(info);
                }
            }
        } finally {
            nfcConnectListeners.finishBroadcast();
        }
    }
}
