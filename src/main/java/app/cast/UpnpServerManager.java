/*
 * Owns the UPnP control point. initUpnpService2 binds UpnpDeviceService, and on connection the
 * binder is kept in upnpService. The local HTTP media server starts if media-cast item 1 is
 * enabled, a DeviceRegistryListener feeding DeviceEventHandler is added, and a MediaRenderer
 * search is sent. Added renderers get their MAC from the ARP table and their name from the
 * descriptor host, then go to UpnpDeviceManager and the AIDL device service. Removed renderers
 * lose their MAC entry and are removed from UpnpDeviceManager. Methods that use upnpService skip
 * their work, or return null, while it is unset, and stopUpnpService tears everything down.
 */
package app.cast;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.vivo.upnpserver.aidl.AIDLDeviceService;
import com.vivo.upnpserver.cling.devicesearch.UpnpDeviceService;
import com.vivo.upnpserver.events.EventBus;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.LogUtils2;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Future;

import org.jupnp.android.AndroidUpnpService;
import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.SubscriptionCallback;
import org.jupnp.model.message.header.UDADeviceTypeHeader;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.RemoteDeviceIdentity;
import org.jupnp.model.types.UDADeviceType;

import report.ReportManager2;
import app.renderer.DlnaDevice;
import app.upnp.UpnpDeviceManager;
import app.device.HttpServerManager;
import app.device.IpUtil;
import app.device.RemoteDevice2;
import w8.DeviceRegistryListener;

/**
 * 搜索管理器
 * 绑定UPnP服务，搜索MediaRenderer设备，并执行控制回调
 */
public final class UpnpServerManager {
    private static volatile UpnpServerManager instance = null;
    private Context context;

    private DeviceRegistryListener registryListener = null;
    private Handler handler = null;
    /**
     * Set by initUpnpService2 only when media-cast item 1 is enabled. It blocks a second bind, and
     * stopUpnpService does nothing while it is false.
     */
    private boolean initialized = false;

    public AndroidUpnpService upnpService;
    private HttpServerManager mediaServer;
    private HashMap<String, RemoteDevice2> deviceMap = new HashMap<String, RemoteDevice2>();

    //存储Mac地址
    private HashMap<String, String> arpMacMap = new HashMap<String, String>();

    public static UpnpServerManager getInstance() {
        // Off the main thread this only returns the current instance, which stays null until a
        // main-thread call has created it.
        if(Looper.getMainLooper() != Looper.myLooper()){
            return instance;
        }
        if (instance == null) {
            synchronized(UpnpServerManager.class) {
                if (instance == null) {
                    instance = new UpnpServerManager();
                }
            }
        }
        return instance;
    }

    private UpnpServerManager() {
        EventBus.getDefault().register(this);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils2.debug("UpnpServerBiz", "  onServiceConnected()" + " ");
            // Only a binder that is an AndroidUpnpService is used. Otherwise an error is logged
            // and no search starts.
            if (service instanceof AndroidUpnpService) {
                LogUtils2.debug("UpnpServerBiz", "service  instanceof AndroidUpnpService ");
                try {
                    upnpService = (AndroidUpnpService) service;
                }catch(ClassCastException e){
                    LogUtils2.errorWithCause("UpnpServerBiz", " onServiceConnected ", e);
                    return;
                }
                // Uses the context stored by initUpnpService2, which is set before bindService and
                // so is available here.
                if(CommonUtils.isMediaCastItemEnabled(1, context)) {
                    initLocalMediaServer2();
                }
                // A new handler is created on each connection on the main thread, where Android
                // delivers service-connection callbacks. stopUpnpService clears its pending
                // messages.
                handler = new DeviceEventHandler();
                registryListener = new DeviceRegistryListener(handler);
                upnpService.getRegistry().addListener(registryListener);

                //搜索MediaRenderer设备
                LogUtils2.debug("UpnpServerBiz", "  start  search   ");
                upnpService.getControlPoint().search(new UDADeviceTypeHeader(new UDADeviceType("MediaRenderer")));

                //reportSearchTime;
                ReportManager2.dlnaSearchStartTime = System.currentTimeMillis();
                // The search start time and type "4" are recorded for reporting right after the
                // search is sent.
                ReportManager2.searchType4Active = true;
                ReportManager2.reportStartSearch("4");

            } else {
                LogUtils2.error("UpnpServerBiz", "service  not   instanceof AndroidUpnpService ");
            }
        }
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * 处理设备添加、移除的通知
     */
    class DeviceEventHandler extends Handler{
        @Override
        public void handleMessage(Message message) {
            // what 0 is an added device and 1 a removed one. Both cases ignore a null device or
            // one with an empty getDeviceId3.
            switch (message.what) {
                case 0: {
                    final DlnaDevice device = (DlnaDevice) message.obj;
                    if(device == null){
                        return;
                    }
                    if(TextUtils.isEmpty(device.getDeviceId3())){
                        return;
                    }
                    LogUtils2.info("UpnpServerBiz", "  device  add  " + "origin device " + device.getDevice() );
                    if(device.getDevice().getType() != null) {
                        LogUtils2.info("UpnpServerBiz", "  device  add  " + "origin device type " + device.getDevice().getType().getType()
                                + " " + "device name " + device.getUuid());
                    }

                    if("MediaRenderer".equals(device.getDevice().getType().getType())){
                        LogUtils2.info("UpnpServerBiz", "  device  add  " + device.getDeviceId3());
                        loadMacFromArp(device);
                        device.setDeviceName(((RemoteDeviceIdentity) device.getDevice().getIdentity()).getDescriptorURL().getHost());
                        addDevice(device);
                        try {
                            AIDLDeviceService.notifyDeviceAdded(device.getDevice());
                        } catch (Exception e) {
                            LogUtils2.error("UpnpServerBiz", e.toString());
                        }
                    }
                    break;
                }

                case 1: {
                    final DlnaDevice device = (DlnaDevice) message.obj;
                    if(device == null){
                        return;
                    }
                    if(TextUtils.isEmpty(device.getDeviceId3())){
                        return;
                    }
                    //需要删除Mac的具体设备
                    LogUtils2.info("UpnpServerBiz", "  device  remove  " + device.getDeviceId3() );
                    // Drops the MAC entry stored under getDeviceId3 so the map does not keep
                    // removed devices.
                    arpMacMap.remove(device.getDeviceId3());
                    UpnpDeviceManager.getInstance().removeDlnaDevice(device);
                    break;
                }

                default:
                    break;
            }
        }
    }


    //Removes all remote devices from the local registry
    public void clearRemoteDevices() {
        if(upnpService != null){
            upnpService.getRegistry().removeAllRemoteDevices();
        }
    }

    /**
     * If no local address is found, through an exception or a null result, the media server is not
     * started and mediaServer stays null.
     */
    protected void initLocalMediaServer2() {
        InetAddress localAddress = null;
        try {
            localAddress = IpUtil.getLocalAddress(context);
        } catch (Exception e) {
            LogUtils2.errorWithCause("UpnpServerBiz","initLocalMediaServer() : ", e);
            return;
        }
        if (localAddress == null) {
            return;
        }
        mediaServer = HttpServerManager.getInstance();
        mediaServer.startAsync();
    }

    public void initUpnpService2(Context context) {
        LogUtils2.debug("UpnpServerBiz", "initUpnpService()" + initialized);
        if (!initialized) {
            // initialized becomes true only when media-cast item 1 is enabled. Otherwise the flag
            // stays false, so a later call binds again and stopUpnpService returns early.
            if(CommonUtils.isMediaCastItemEnabled(1, context)) {
                initialized = true;
            }
            this.context = context;
            context.bindService(new Intent(context, UpnpDeviceService.class), serviceConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    public void stopUpnpService() {
        LogUtils2.info("UpnpServerBiz", "  stopUpnpService  ");
        if (!initialized) {
            LogUtils2.info("UpnpServerBiz", "  stopUpnpService  " + "return");
            return;
        }
        //invalid the flag fist
        initialized = false;

        // Pending add and remove messages are discarded, so none are handled after this point.
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if(upnpService != null) {
            // The UPnP stack is shut down before unbinding. An IllegalArgumentException from
            // unbindService is logged and ignored.
            upnpService.get().shutdown();
            upnpService = null;
            try{
                context.unbindService(serviceConnection);
            }catch (IllegalArgumentException e){
                LogUtils2.error("UpnpServerBiz","unbindService exception" + e.toString());
            }
        }
        if(mediaServer != null){
            mediaServer.stop();
            mediaServer = null;
        }
    }

    public void removeDevice2(Device device) {
        if (upnpService != null) {
            LogUtils2.debug("UpnpServerBiz", "removeDevice:" + device.getDisplayString());
            // device must be a RemoteDevice; the cast throws ClassCastException for any other
            // Device.
            upnpService.getRegistry().removeDevice((RemoteDevice) device);
        }
    }

    /**
     * Returns the control point's Future for the action, or null when the service is not bound.
     */
    public Future executeAction(ActionCallback actionCallback) {
        if (upnpService != null) {
            return upnpService.getControlPoint().execute(actionCallback);
        }
        return null;
    }

    public void executeSubscription(SubscriptionCallback subscriptionCallback) {
        if (upnpService != null) {
            upnpService.getControlPoint().execute(subscriptionCallback);
        }
    }

    /**
     * Clears every remote device from the registry and sends a new MediaRenderer search, so
     * devices are reported again only as they answer it.
     */
    public void updateDeviceList(){
        LogUtils2.info("UpnpServerBiz", "  updateDeviceList  " );
        if(upnpService != null) {
            upnpService.getRegistry().removeAllRemoteDevices();
            upnpService.getControlPoint().search(new UDADeviceTypeHeader(new UDADeviceType("MediaRenderer")));
        }
    }

    /**
     * 添加DLNA设备到设备管理器
     */
    public void addDevice(RemoteDevice2 device) {
        if(device == null || TextUtils.isEmpty(device.getDeviceId3())){
            return;
        }
        UpnpDeviceManager.getInstance().addDlnaDevice(device);
    }

    public AndroidUpnpService getUpnpService(){
        return this.upnpService;
    }

    //从ARP表中读取与设备IP对应的MAC地址
    private void loadMacFromArp(DlnaDevice device){
        // Reads /proc/net/arp line by line and skips the first line (the column header). It also
        // skips lines shorter than 63 characters, lines containing "IP", and entries whose
        // hardware-address field contains all zeros. The IP is the first 15 characters and the MAC
        // is characters 41 to 62, both trimmed. A line whose IP equals the device's descriptor
        // host stores that MAC under getDeviceId3. Any exception, such as a missing file, is
        // logged and ends the scan.
        String macAdddress;
        try {
            BufferedReader arpReader = new BufferedReader(new FileReader("/proc/net/arp"));
            String line = arpReader.readLine();
            if (line == null) {
                LogUtils2.info("UpnpServerBiz","readArp: null");
            }
            //IP address       HW type     Flags       HW address            Mask     Device
            while ((line = arpReader.readLine()) != null) {
                line = line.trim();

                if (line.length() < 63) {
                    continue;
                }else if(line.toUpperCase(Locale.US).contains("IP")) {
                    continue;
                }
                macAdddress = line.substring(41, 63).trim();

                if(macAdddress.contains("00:00:00:00:00:00")){
                    continue;
                }
                String getIP = ((RemoteDeviceIdentity) device.getDevice().getIdentity()).getDescriptorURL().getHost();
                if (getIP.equals(line.substring(0, 15).trim())) {
                    arpMacMap.put(device.getDeviceId3(), macAdddress);
                }
            }
            arpReader.close();

        } catch (Exception e) {
            LogUtils2.info("UpnpServerBiz", "readArp: ignored" + e.toString());
        }
    }
}
