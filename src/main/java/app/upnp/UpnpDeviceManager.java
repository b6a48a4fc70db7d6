/*
 * Keeps every discovered cast target in per-protocol maps keyed by device id, merges them into
 * ordered lists chosen by a bit flag, and tracks the device that is current and the one still
 * being selected. The add and remove methods change one map and then notify, usually through
 * notifyDevicesChanged, which pushes fresh lists to registered listeners, the keyguard service,
 * the AIDL and SDK services, the circulation service and SnapCastManager. The connect and select
 * methods look an id up in the maps and route it through setCurrentSelectDevice or
 * setSelectingDevice. Those setters fan the new state out to system settings, notifications,
 * broadcasts and a Handler. That Handler runs the repeating no-kill note, coalesced list
 * notifications and the Miracast selection timeout, so all three share one looper and the same
 * selection fields.
 */
package app.upnp;

import android.content.Context;
import android.content.Intent;
import android.media.MediaRouter;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import com.evrebex.maxhub.screensharesdk.ScreenShare;
import com.evrebex.maxhub.screensharesdk.ScreenShareStatus;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.vivo.castmodule.common.p2p.DeviceScanInfo;
import com.vivo.upnpserver.activity.UpnpMainActivity;
import com.vivo.upnpserver.aidl.AIDLDeviceService;
import com.vivo.upnpserver.aidl.JoviDeviceConnInfo;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.circulation.UpnpCirculationService;
import com.vivo.upnpserver.keyguard.KeyguardDeviceInfo;
import com.vivo.upnpserver.keyguard.service.KeyguardUpnpService;
import com.vivo.upnpserver.sdk.ConnInfo;
import com.vivo.upnpserver.sdk.UpnpSdkService;
import com.vivo.upnpserver.snapcast.SnapCastManager;
import com.vivo.upnpserver.utils.AppConstants;
import com.vivo.upnpserver.utils.LogBufferUtils;
import com.vivo.upnpserver.utils.UpnpUtils;
import com.vivo.upnpserver.utils.DialogUtils;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.PushStatusMarkUtils;
import com.vivo.upnpserver.utils.SharedPrefUtils;
import com.vivo.upnpserver.service.LocalPushServiceManager;

import app.renderer.GardaLorDevice;
import app.renderer.DlnaDevice;
import app.renderer.ZenlerenDevice;
import app.renderer.MaxHubDevice;
import app.renderer.MiracastDevice;
import app.renderer.VivoCastDevice;
import app.renderer.PlaceholderDevice;
import app.presentation.BackgroundWakeLockManager;
import app.upnp.devices.UpnpDeviceUtils;
import app.cast.AudioPushBiz;
import app.cast.DocumentPushBiz;
import app.cast.ImagePushBiz;
import app.cast.UpnpServerManager;
import app.cast.WifiDisplayController;
import app.zenleren.ZenlerenHelper;
import cast.devicescan.ScanDeviceManager;
import report.ReportManager2;
import config.ReportConfig;
import callback.ObdeToObserver;
import app.device.RemoteDevice2;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jupnp.android.AndroidUpnpService;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.RemoteDeviceIdentity;

/**
 * 设备存储管理集合
 */

public final class UpnpDeviceManager {

    private static final String TAG = "UpnpDeviceManager";

    /**
     * The single shared instance, created lazily inside the synchronized getInstance; volatile
     * makes the published reference visible to every thread that reads the field.
     */
    private static volatile UpnpDeviceManager instance;

    //设备列表观察者
    private CopyOnWriteArrayList<ObdeToObserver> deviceListeners = new CopyOnWriteArrayList<>();

    //当前设备要获取的设备类型
    private int deviceFlag = 2;
    /**
     * Stored by setSearchSource and returned by getSearchSource; nothing else in this class reads
     * it.
     */
    private int searchSource;

    //当前选中的设备
    private RemoteDevice2 mCurrentSelectDevice;
    //正在选择的设备
    private RemoteDevice2 mSelectingDevice;
    //正在选择的设备id
    private String selectingDeviceId;

    // 选择的MediaRouter设备
    private RemoteDevice2 mSelectedMediaRouterDevice;

    // 设备方法map
    private ConcurrentHashMap<String, RemoteDevice2> dlnaDevices = new ConcurrentHashMap<>();
    /**
     * Holds only ZenlerenDevice values and shares uids with dlnaDevices.
     */
    private ConcurrentHashMap<String, RemoteDevice2> zenlerenDevices = new ConcurrentHashMap<>();
    /**
     * Rebuilt wholesale by addMiracastDevices and by updateMiracastDevice, which keys the kept
     * entry by getDeviceId2 rather than getDeviceId3.
     */
    private ConcurrentHashMap<String, RemoteDevice2> miracastDevices = new ConcurrentHashMap<>();
    /**
     * Entries come only from addMaxhubDevice keyed by getDeviceId3; a repeated id leaves the first
     * entry in place.
     */
    private ConcurrentHashMap<String, RemoteDevice2> maxhubDevices = new ConcurrentHashMap<>();

    //vivocast
    private ConcurrentHashMap<String, RemoteDevice2> vivoCastDevices = new ConcurrentHashMap<>();
    /**
     * Counterpart of vivoCastDevices for devices whose scan info reports isSameOpenId as true;
     * every merged list that includes both maps puts this one ahead of vivoCastDevices.
     */
    private ConcurrentHashMap<String, RemoteDevice2> vivoCastSameOpenIdDevices = new ConcurrentHashMap<>();

    //极速投屏
    private ConcurrentHashMap<String, RemoteDevice2> gardaLorDevices = new ConcurrentHashMap<>();

    /**
     * Looked up by route name in selectMediaRouterDevice and read by getAllDeviceList and
     * filterMediaRouterList; neither clearAllDevices nor clearDevices empties it.
     */
    private ConcurrentHashMap<String, RemoteDevice2> mediaRouterDevices = new ConcurrentHashMap<>();

    // 配网设备的列表 key为deviceid
    private ConcurrentHashMap<String, Integer> configDevices = new ConcurrentHashMap<>();
    /**
     * Guards loadConfigDevices so configDevices is read from SharedPrefUtils only on the first
     * call; setConfigDevice then writes each change back to the stored map.
     */
    private boolean configLoaded = false;

    /**
     * Application context from UpnpApplication, used for settings, the package name and starting
     * an activity outside any task.
     */
    private Context mContext;

    /**
     * Cached reflective handle to getStatusCode, looked up from the class of the first route
     * passed to isRouteConnected and reused for later routes.
     */
    private Method statusCodeMethod;
    /**
     * Handler message codes: MSG_KEEP_NO_KILL_NOTE renews the no-kill note, MSG_NOTIFY_DEVICE
     * republishes device lists, and MSG_SEAHC_TIMEOUT ends a Miracast selection that did not
     * complete in time.
     */
    private static final int MSG_KEEP_NO_KILL_NOTE = 0;
    private static final int MSG_NOTIFY_DEVICE = 1;
    private static final int MSG_SEAHC_TIMEOUT = 2;

    /**
     * 600 * 1000 = 600000 ms, so while a device is current the no-kill note is resent every ten
     * minutes.
     */
    private static final long DELAY_KEEP_NO_KILL_NOTE = 600 * 1000;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the singleton, so
     * every message below is handled on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_KEEP_NO_KILL_NOTE:
                    // Sends the note and reschedules the same message, forming a loop that ends
                    // only when a selection setter called with null removes the pending message.
                    UpnpApplication.getInstance().sendNoKillNote(true, mContext.getPackageName());
                    mHandler.sendEmptyMessageDelayed(MSG_KEEP_NO_KILL_NOTE, DELAY_KEEP_NO_KILL_NOTE);
                    break;
                case MSG_NOTIFY_DEVICE:
                    // Posted by the vivoCast add methods after they remove any pending copy, so a
                    // burst of adds produces one notification.
                    notifyDevicesChanged();
                    break;
                case MSG_SEAHC_TIMEOUT:
                    // Queued by setSelectingDevice for a MiracastDevice;
                    // removeSelectingDeviceWhenTimeout returns at once if the selection has since
                    // ended.
                    removeSelectingDeviceWhenTimeout();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Lazy creation under the class lock; the first caller's thread also runs the field
     * initializers, which fixes the Handler's looper.
     */
    public static synchronized UpnpDeviceManager getInstance() {
        if (instance == null) {
            instance = new UpnpDeviceManager();
        }
        return instance;
    }

    /**
     * The application instance must already exist, because mContext is taken from it here and
     * dereferenced by the Handler and the selection setters.
     */
    private UpnpDeviceManager() {
        mContext = UpnpApplication.getInstance();
    }

    public void addGardaLorDevice(GardaLorDevice castDevice) {
        Logger2.i(TAG, " UpnpDeviceManager add gardaLorDevice id: " + castDevice.getDeviceId3());
        // deviceSource is written only while it is still 0, so the first kind of device found
        // since the last clear decides the reported source; clearAllDevices and clearDevices reset
        // it to 0.
        if (ReportManager2.deviceSource == 0) {
            ReportManager2.deviceSource = 4;
        }
        // A known id returns before notifying, so the earlier GardaLorDevice object stays in the
        // map and listeners are not told again.
        if (gardaLorDevices.containsKey(castDevice.getDeviceId3())) {
            return;
        }
        gardaLorDevices.put(castDevice.getDeviceId3(), castDevice);
        notifyDevicesChanged();
    }

    public void removeGardaLorDevice(String castId) {
        Logger2.i(TAG, " UpnpDeviceManager remove gardaLorDevice id: " + castId);
        if (gardaLorDevices.containsKey(castId)) {
            Logger2.i(TAG, " UpnpDeviceManager remove gardaLorDevice ");
            gardaLorDevices.remove(castId);
        }
        // Listeners are notified even when the id was not in the map.
        notifyDevicesChanged();
    }

    /**
     * Maps are tried in the order DLNA, zenleren, Miracast, and the first hit wins. DLNA becomes
     * current at once, while Miracast and non-DLNA zenleren connects only become the selecting
     * device.
     */
    public void connectDevice(String deviceId, int type) {
        // If an id is present in both dlnaDevices and zenlerenDevices, the DLNA entry is used,
        // because that map is checked first.
        RemoteDevice2 castSession = dlnaDevices.get(deviceId);
        if (castSession != null) {
            setCurrentSelectDevice(castSession);
            // DLNA entries ignore type and always receive 1.
            castSession.onDisconnected(1);
            return;
        }
        if (zenlerenDevices.get(deviceId) != null) {
            RemoteDevice2 zenlerenDeviceTemp = zenlerenDevices.get(deviceId);
            // Type 1 on a zenleren device needs an attached DLNA device. Without one, the same
            // ConnInfo code 3 is sent as for an unknown id.
            if (type == 1) {
                Device device = ((ZenlerenDevice) zenlerenDeviceTemp).getUpnpDevice();
                if (device != null) {
                    // With a DLNA device attached, the zenleren entry becomes current at once and
                    // receives 1, just like a DLNA entry.
                    setCurrentSelectDevice(zenlerenDeviceTemp);
                    zenlerenDeviceTemp.onDisconnected(1);
                } else {
                    UpnpSdkService.notifyConnectResult2(new ConnInfo(deviceId, 3));
                }
            } else {
                // Any other type only marks the entry as selecting; because it is not a
                // MiracastDevice, setSelectingDevice starts no timeout for it.
                setSelectingDevice(zenlerenDeviceTemp);
                zenlerenDeviceTemp.onDisconnected(type);
            }
            return;
        }
        if (miracastDevices.get(deviceId) != null) {
            RemoteDevice2 miracastTemp = miracastDevices.get(deviceId);
            // A Miracast entry becomes the selecting device, which starts the 35 s timeout in
            // setSelectingDevice.
            setSelectingDevice(miracastTemp);
            miracastTemp.onDisconnected(type);
            return;
        }
        // Reached only when no map holds the id; the caller learns of the failure through ConnInfo
        // code 3.
        UpnpSdkService.notifyConnectResult2(new ConnInfo(deviceId, 3));
    }

    /**
     * A zenleren match stops audio and image push and releases the helper before the delayed
     * connect. The wait is 5000 ms after a page click in push mode, else 800 ms, and type is not
     * used.
     */
    public void selectNewJoviDevice(String pickCode, int type, boolean isClickPageInPushMode) {
        Logger2.c(TAG, "selectNewJoviDevice uid" + pickCode);
        // Only the zenleren and Miracast maps are consulted here; unlike selectJoviDevice, a
        // DLNA-only id falls through to opening the main activity.
        RemoteDevice2 zenlerenSession = zenlerenDevices.get(pickCode);
        if (zenlerenSession != null) {
            Logger2.c(TAG, "select zenleren jovi device");
            setSelectingDevice(zenlerenSession);
            AudioPushBiz audioPushBiz = AudioPushBiz.getInstance(UpnpApplication.getInstance());
            ImagePushBiz imagePushBiz = ImagePushBiz.getInstance(UpnpApplication.getInstance());
            // The running audio and image pushes are stopped and the helper is released before the
            // new connection is queued, so the delayed connect starts from a released helper.
            audioPushBiz.stopAudioPush();
            imagePushBiz.stopImagePush();
            ZenlerenHelper.getInstance(UpnpApplication.getInstance()).release();
            ZenlerenDevice zenlerenDevice = (ZenlerenDevice) zenlerenSession;
            // For example, a click from the page in push mode waits 5000 ms and any other call
            // waits 800 ms; "1" is passed to connectDelayed unchanged.
            ZenlerenHelper.getInstance(UpnpApplication.getInstance()).connectDelayed(zenlerenDevice.getServiceInfo(), "1", isClickPageInPushMode ? 5000 : 800);
            return;
        }
        RemoteDevice2 deviceSession = miracastDevices.get(pickCode);
        if (deviceSession != null) {
            Logger2.c(TAG, "select miracast jovi device");
            setSelectingDevice(deviceSession);
            // Only this Miracast branch passes type on; the zenleren branch above does not use it.
            deviceSession.onDisconnected(type);
        } else {
            Logger2.c(TAG, "cannot match any cast device");
            // With no match the main activity is opened instead; FLAG_ACTIVITY_NEW_TASK is
            // required because mContext is the application context, not an activity.
            Intent connectIntent = new Intent(mContext, UpnpMainActivity.class);
            connectIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            connectIntent.putExtra("source_package", "com.vivo.vhome");
            mContext.startActivity(connectIntent);
        }
    }

    /**
     * The zenleren branch connects with deviceFlag, not selectType. If no map matches, nothing
     * happens.
     */
    public void selectJoviDevice(String pickcode, int selectType) {
        Logger2.c(TAG, "selectJoviDevice uid" + pickcode);
        // Lookup order is DLNA, zenleren, then Miracast; only the Miracast hit stays in the
        // selecting state, while the other two become current at once.
        RemoteDevice2 session = dlnaDevices.get(pickcode);
        if (session != null) {
            Logger2.c(TAG, "select dlna jovi device");
            setCurrentSelectDevice(session);
            session.onDisconnected(selectType);
            return;
        }

        session = zenlerenDevices.get(pickcode);
        if (session != null) {
            Logger2.c(TAG, "select zenleren jovi device");
            setCurrentSelectDevice(session);
            // Only the zenleren branch shows the connect notification here; setCurrentSelectDevice
            // does not show it itself.
            LocalPushServiceManager.getInstance().showConnectNotificationNoPanel(UpnpApplication.getInstance());
            session.onDisconnected(deviceFlag);
        } else {
            session = miracastDevices.get(pickcode);
            if (session != null) {
                Logger2.c(TAG, "select mircast jovi device");
                setSelectingDevice(session);
                session.onDisconnected(selectType);
            }
        }
    }

    /**
     * Returns a snapshot without maxhub, vivoCast or gardaLor devices.
     */
    public List<RemoteDevice2> getDlnaZenlerenMiracastDevices() {
        // The result lists DLNA, then zenleren, then Miracast entries, each group in its map's
        // iteration order, in a new ArrayList the caller may change.
        List<RemoteDevice2> devices = new ArrayList<>();
        devices.addAll(dlnaDevices.values());
        devices.addAll(zenlerenDevices.values());
        devices.addAll(miracastDevices.values());
        return devices;
    }

    private void removeSelectingDeviceWhenTimeout() {
        Logger2.c(TAG, "removeSelectingDeviceWhenTimeout");
        LogBufferUtils.logWithTag(TAG, "removeSelectingDeviceWhenTimeout");
        // Returns quietly when the selection has already ended; setCurrentSelectDevice sets
        // mSelectingDevice to null without cancelling the queued message, and this check absorbs
        // that late timeout.
        if (mSelectingDevice == null) {
            return;
        }
        // Only a MiracastDevice that is still selecting is abandoned; any other selecting device
        // is left as it is.
        if (mSelectingDevice instanceof MiracastDevice) {
            ReportManager2.doConnectDeviceResultReport("0", "1", "2002");
            ReportManager2.reportConnectResult("2", false, "2002");
            ScanDeviceManager.getInstance().onDeviceDisconnected(mSelectingDevice, 8);
            // SnapCastManager hears about the failed selection only for this one device name, with
            // result code 13 passed as is.
            if ("vivo Selfie Monitor".equals(mSelectingDevice.getName())) {
                SnapCastManager.INSTANCE.notifyResult(13, null);
            }
            // Disconnect runs before the field is cleared; play-state observers and device
            // listeners are told afterwards, so they see the selection gone.
            mSelectingDevice.disconnect();
            mSelectingDevice = null;
            UpnpApplication.getInstance().notifyPlayStateObservers();
            notifyDevicesChanged();
        }
    }

    /**
     * The list built from deviceFlag only feeds the keyguard UI and never includes gardaLor. Each
     * listener instead gets its own list built from its own flag.
     */
    public void notifyDevicesChanged() {
        List<RemoteDevice2> devices = new ArrayList<>();
        // For example, deviceFlag 1 gives DLNA devices plus zenleren entries carrying a DLNA
        // device, 2 gives every group except gardaLor with same-open-id devices first, and any
        // other value gives zenleren, Miracast and maxhub.
        switch (deviceFlag) {
            case 1:
                devices.addAll(dlnaDevices.values());
                List<RemoteDevice2> dlnaReadyZenlerenDevices = getDlnaReadyZenlerenDevices();
                devices.addAll(dlnaReadyZenlerenDevices);
                break;
            case 2:
                devices.addAll(vivoCastSameOpenIdDevices.values());
                devices.addAll(dlnaDevices.values());
                devices.addAll(zenlerenDevices.values());
                devices.addAll(miracastDevices.values());
                devices.addAll(maxhubDevices.values());
                devices.addAll(vivoCastDevices.values());
                break;
            default:
                devices.addAll(zenlerenDevices.values());
                devices.addAll(miracastDevices.values());
                devices.addAll(maxhubDevices.values());
                break;
        }
        //上报设备
        Iterator<ObdeToObserver> listenerIterator = deviceListeners.iterator();
        // Each listener gets a fresh list from getDeviceListByFlag with its own flag, so listeners
        // with different flags see different subsets in the same round; the CopyOnWriteArrayList
        // iterator is a snapshot, so listeners added or removed meanwhile do not change this
        // round.
        while (listenerIterator.hasNext()) {
            ObdeToObserver listener = listenerIterator.next();
            List<RemoteDevice2> resultSession = getDeviceListByFlag(listener.getDeviceFlag());
            listener.onDeviceListChanged(resultSession);
        }
        // 上报给锁屏UI
        List<KeyguardDeviceInfo> infos = new ArrayList<>();
        for (RemoteDevice2 session : devices) {
            // Each entry is reduced to its uuid, getDeviceId3 and type for the keyguard service.
            infos.add(new KeyguardDeviceInfo(session.getUuid(), session.getDeviceId3(), session.getType()));
        }
        // The keyguard, AIDL, SDK, circulation and SnapCastManager notices follow the listeners,
        // in this order, on the calling thread.
        KeyguardUpnpService.notifyDeviceList(infos);
        // 上报给第3方应用
        AIDLDeviceService.notifyDeviceListUpdate2();
        // 上报给长连接推送
        UpnpSdkService.notifyDeviceListUpdate3();
        //上报给流转
        UpnpCirculationService.releaseDeviceSearch();
        // 上报给SnapCast
        SnapCastManager.INSTANCE.onDeviceListUpdate();
    }

    /**
     * flag is a bit mask: 1 DLNA, 2 zenleren, 4 Miracast and maxhub, 8 vivoCast, 16 gardaLor.
     * Outside overseas mode the bits add up; for example, 5 gives DLNA followed by Miracast and
     * maxhub.
     */
    public List<RemoteDevice2> getDeviceListByFlag(int flag) {
        Logger2.i(TAG, " getDeviceListByFlag： " + flag);
        List<RemoteDevice2> listSession = new ArrayList<>();
        // Overseas mode picks one group only: all five bits (0x1f) gives getAllDeviceList,
        // otherwise Miracast if bit 4 is set, else DLNA if bit 1 is set. zenleren, vivoCast and
        // gardaLor are never returned here, and the last-connected reordering is not applied.
        if (UpnpUtils.isOverseas()) {
            // For example, in overseas mode flag 31 returns getAllDeviceList, flag 5 returns only
            // Miracast devices because bit 4 is tested before bit 1, and flag 2 returns an empty
            // list.
            if ((flag & 0x1f) == 31) {
                listSession = getAllDeviceList();
            } else if ((flag & 4) == 4) {
                // Miracast
                listSession.addAll(miracastDevices.values());
            } else if ((flag & 1) == 1) {
                // DLNA
                listSession.addAll(dlnaDevices.values());
            }
        } else {
            // For example, outside overseas mode flag 11 (8 + 2 + 1) yields same-open-id devices,
            // other vivoCast devices, DLNA devices and then zenleren entries, before the
            // last-connected device is moved to the front.
            if ((flag & 8) == 8) {
                // vivoCast
                listSession.addAll(vivoCastSameOpenIdDevices.values());
                listSession.addAll(vivoCastDevices.values());
            }
            if ((flag & 1) == 1) {
                // DLNA
                listSession.addAll(dlnaDevices.values());
            }
            if ((flag & 2) == 2) {
                // zenleren
                if (deviceFlag == 1) {
                    // The global deviceFlag, not the caller's flag, decides whether zenleren
                    // entries without a DLNA device are left out.
                    listSession.addAll(getDlnaReadyZenlerenDevices());
                } else {
                    listSession.addAll(zenlerenDevices.values());
                }
            }
            if ((flag & 4) == 4) {
                // Miracast
                listSession.addAll(miracastDevices.values());
                // maxhub devices ride on the Miracast bit; no separate bit selects them.
                listSession.addAll(maxhubDevices.values());
            }
            if ((flag & 0x10) == 16) {
                // gardaLor
                listSession.addAll(gardaLorDevices.values());
            }
            // The reassignment keeps the same list object, because moveConfigDeviceToFront changes
            // and returns its argument.
            listSession = moveConfigDeviceToFront(listSession);
        }
        Logger2.i(TAG, " UpnpDeviceManager getDeviceListByFlag resultDeviceList: " + listSession.size());
        return listSession;
    }

    public List<RemoteDevice2> getAllDeviceListByFlag(int flag) {
        Logger2.i(TAG, " UpnpDeviceManager getAllDeviceList " + flag);
        List<RemoteDevice2> resultDeviceList = new ArrayList<>();
        // Also stores flag as the global deviceFlag without calling notifyDevicesChanged, unlike
        // setDeviceFlag, so listeners and the keyguard see the new flag only at the next
        // notification.
        deviceFlag = flag;
        // Unlike getDeviceListByFlag, flag is matched as a whole value, not as bits: only 1, 2 and
        // 6 have their own groups, and a value such as 3 or 4 takes the default.
        switch (flag) {
            case 1:
                resultDeviceList.addAll(dlnaDevices.values());
                List<RemoteDevice2> dlnaReadyZenlerenDevices = getDlnaReadyZenlerenDevices();
                resultDeviceList.addAll(dlnaReadyZenlerenDevices);
                break;
            case 2:
                resultDeviceList.addAll(vivoCastSameOpenIdDevices.values());
                resultDeviceList.addAll(dlnaDevices.values());
                resultDeviceList.addAll(zenlerenDevices.values());
                resultDeviceList.addAll(miracastDevices.values());
                resultDeviceList.addAll(maxhubDevices.values());
                resultDeviceList.addAll(vivoCastDevices.values());
                // Case 2 here includes gardaLor devices, which the same case in
                // notifyDevicesChanged leaves out.
                resultDeviceList.addAll(gardaLorDevices.values());
                break;
            // 6 leaves out DLNA and maxhub devices but keeps vivoCast and gardaLor devices.
            case 6:
                resultDeviceList.addAll(vivoCastSameOpenIdDevices.values());
                resultDeviceList.addAll(zenlerenDevices.values());
                resultDeviceList.addAll(miracastDevices.values());
                resultDeviceList.addAll(vivoCastDevices.values());
                resultDeviceList.addAll(gardaLorDevices.values());
                break;
            default:
                resultDeviceList.addAll(zenlerenDevices.values());
                resultDeviceList.addAll(miracastDevices.values());
                resultDeviceList.addAll(maxhubDevices.values());
                resultDeviceList.addAll(gardaLorDevices.values());
                break;
        }
        Logger2.i(TAG, " UpnpDeviceManager getAllDeviceList.size " + resultDeviceList.size());
        return resultDeviceList;
    }

    /**
     * 返回MediaRouter、Miracast、Dlna设备，去掉与Miracast重复的MediaRouter设备
     *
     * @return
     */
    public List<RemoteDevice2> getAllDeviceList() {
        Logger2.i(TAG, "getAllDeviceList");
        List<RemoteDevice2> resultDeviceList = new ArrayList<>();
        resultDeviceList.clear();
        resultDeviceList.addAll(mediaRouterDevices.values());
        resultDeviceList.addAll(miracastDevices.values());
        resultDeviceList.addAll(dlnaDevices.values());
        // The filter runs after all three groups are added, so it can drop the MediaRouter entries
        // that share an id with a Miracast entry.
        filterMediaRouterList(resultDeviceList);
        return resultDeviceList;
    }

    /**
     * 过滤与Miracast设备id相同的MediaRouter设备项
     */
    public void filterMediaRouterList(List<RemoteDevice2> resultDeviceList) {
        // getInstance here returns this same singleton, so the selection is read from and cleared
        // on this object.
        RemoteDevice2 selectDevice = UpnpDeviceManager.getInstance().getSelectedMediaRouterDevice();
        Collection<RemoteDevice2> mCastSessions = miracastDevices.values();
        Collection<RemoteDevice2> mMirrorCastSessions = mediaRouterDevices.values();
        // Each Miracast entry is compared with every MediaRouter entry; for example, 3 Miracast
        // and 4 MediaRouter entries make 12 comparisons.
        for (RemoteDevice2 castSession : mCastSessions) {
            Iterator<RemoteDevice2> mirrorIterator = mMirrorCastSessions.iterator();
            while (mirrorIterator.hasNext()) {
                RemoteDevice2 mirrorCastDevice = mirrorIterator.next();
                // A MediaRouter entry with a null getDeviceId3 never matches.
                if (mirrorCastDevice.getDeviceId3() != null && mirrorCastDevice.getDeviceId3().equals(castSession.getDeviceId3())) {
                    Logger2.i(TAG, "filterMediaRouterList routeDevice name:" + mirrorCastDevice.getName() + ",id:" + mirrorCastDevice.getDeviceId3());
                    Logger2.c(TAG, " filterMediaRouterList " + mirrorCastDevice + " selectedMediaRouterDevice " + selectDevice);
                    // 重复的设备正是选中的MediaRouter设备时，断开并清空选中
                    if (selectDevice != null && mirrorCastDevice == selectDevice) {
                        // When the duplicate is the selected MediaRouter device, it is
                        // disconnected and the selection cleared before it leaves the list.
                        mirrorCastDevice.disconnect();
                        UpnpDeviceManager.getInstance().setSelectedMediaRouterDevice(null);
                    }
                    // Only the result list loses the entry, and mediaRouterDevices keeps it, so
                    // the filter has to run on every build.
                    resultDeviceList.remove(mirrorCastDevice);
                }
            }
        }
    }

    /**
     * Every value in zenlerenDevices must be a ZenlerenDevice, otherwise the cast throws
     * ClassCastException.
     */
    public List<RemoteDevice2> getDlnaReadyZenlerenDevices() {
        // The result order follows the zenleren map's iteration order; entries whose DLNA device
        // is null are skipped.
        List<RemoteDevice2> devices = new ArrayList<>();
        Iterator<RemoteDevice2> iterator = zenlerenDevices.values().iterator();
        while (iterator.hasNext()) {
            RemoteDevice2 session = iterator.next();
            ZenlerenDevice zenlerenDevice = (ZenlerenDevice) session;
            if (zenlerenDevice.getUpnpDevice() != null) {
                devices.add(session);
            }
        }
        return devices;
    }

    /**
     * Adds the LeLink device a scanned QR code describes and returns its entry (a ZenlerenDevice),
     * or null when the info carries no usable uid.
     */
    public RemoteDevice2 addQRServiceInfo(LelinkServiceInfo serviceInfo) {
        // The single info takes the full list path, so it also sets report state and notifies
        // listeners before findZenlerenDevice looks the entry up.
        addZenlerenDevices(Collections.singletonList(serviceInfo));
        return findZenlerenDevice(serviceInfo);
    }

    // Where the device search page was opened from (its device_search_source_key).
    public int getSearchSource() {
        return searchSource;
    }

    public void setSearchSource(int searchSource) {
        this.searchSource = searchSource;
    }

    public RemoteDevice2 findZenlerenDevice(LelinkServiceInfo serviceInfo) {
        // Matching is delegated to UpnpDeviceUtils.findMatchingDevice over zenlerenDevices, and
        // its result is returned as is.
        return UpnpDeviceUtils.findMatchingDevice(zenlerenDevices, serviceInfo);
    }

    public RemoteDevice2 getMiracastDevice(String id) {
        // The key is whichever id addMiracastDevices or updateMiracastDevice stored the entry
        // under.
        return miracastDevices.get(id);
    }

    public RemoteDevice2 getCurrentDevice() {
        return mCurrentSelectDevice;
    }

    public String getCurrentDeviceId() {
        // Returns the id stored by setSelectingDeviceId, which setCurrentSelectDevice and
        // setSelectingDevice(null) reset to null; it is not read from mCurrentSelectDevice.
        return selectingDeviceId;
    }

    public RemoteDevice2 getSelectingDevice() {
        // Non-null from setSelectingDevice until a setter makes a device current, the Miracast
        // timeout fires, or clearVivoCastDevice drops a vivoCast selection.
        return mSelectingDevice;
    }

    public List<RemoteDevice2> getDeviceListForMedia() {
        Logger2.i(TAG, "getDeviceListForMedia");
        List<RemoteDevice2> resultDeviceList = new ArrayList<>();
        // DLNA devices plus DLNA-ready zenleren entries, the same set notifyDevicesChanged builds
        // when deviceFlag is 1.
        resultDeviceList.addAll(dlnaDevices.values());
        resultDeviceList.addAll(getDlnaReadyZenlerenDevices());
        Logger2.i(TAG, " UpnpDeviceManager getDeviceListForMedia：" + resultDeviceList.size());
        return resultDeviceList;
    }

    public String getCurrentDeviceName() {
        // Null when nothing is current.
        if (mCurrentSelectDevice != null) {
            return mCurrentSelectDevice.getName();
        }
        return null;
    }

    public RemoteDevice2 getSelectedMediaRouterDevice() {
        return mSelectedMediaRouterDevice;
    }

    public void setSelectedMediaRouterDevice(RemoteDevice2 device) {
        // Besides this setter, filterMediaRouterList and setCurrentSelectDevice(null) are the
        // paths in this class that clear the selection.
        mSelectedMediaRouterDevice = device;
    }

    public List<RemoteDevice2> getVivoCastDevices() {
        List<RemoteDevice2> resultDeviceList = new ArrayList<>();
        // Same-open-id devices come first, as in every merged list.
        resultDeviceList.addAll(vivoCastSameOpenIdDevices.values());
        resultDeviceList.addAll(vivoCastDevices.values());
        return resultDeviceList;
    }

    public void addMiracastDevices(Collection<RemoteDevice2> list) {
        // The source and the search-result report are set only when the new list is non-empty and
        // no other kind of device has set the source since the last clear.
        if (list != null && list.size() > 0) {
            if (ReportManager2.deviceSource == 0) {
                ReportManager2.deviceSource = 1;
                ReportManager2.reportSearchResultType2();
            }
        }
        LogBufferUtils.logWithTag(TAG, "addMiracastDevices: ");
        // 都要更新
        miracastDevices.clear();
        UpnpDeviceUtils.addMiracastDevices(miracastDevices, list);
        // Listeners are told before the config devices are loaded, so that first load does not
        // change this notification.
        notifyDevicesChanged();

        // 每次更新设备时，先检测一下配网设备的数据
        loadConfigDevices();
    }

    public void removeDeviceListener(ObdeToObserver listener) {
        deviceListeners.remove(listener);
    }

    /**
     * The screen came on or went off; on, the listeners get the list again.
     */
    public void setScreenOn(boolean screenOn) {
        // Screen off does nothing; screen on calls refreshDeviceList, which reaches only the
        // listeners.
        if (screenOn) {
            refreshDeviceList();
        }
    }

    public void setDeviceFlag(int flag) {
        // Unlike getAllDeviceListByFlag, this setter republishes at once with the new flag.
        deviceFlag = flag;
        notifyDevicesChanged();
    }

    public int getDeviceFlag() {
        return deviceFlag;
    }

    public boolean isFlagDeviceListEmpty(int flag) {
        // Only bits 1, 2, 4 and 16 are checked, and bit 4 looks at Miracast alone; for example,
        // flag 8 returns true even with vivoCast devices found, and flag 4 returns true when only
        // maxhub devices are present.
        if ((flag & 1) == 1) {
            if (!dlnaDevices.values().isEmpty()) {
                return false;
            }
        }
        if ((flag & 2) == 2) {
            // Every zenleren entry counts, including those without a DLNA device.
            if (!zenlerenDevices.values().isEmpty()) {
                return false;
            }
        }
        if ((flag & 4) == 4) {
            if (!miracastDevices.values().isEmpty()) {
                return false;
            }
        }
        if ((flag & 0x10) == 16) {
            if (!gardaLorDevices.values().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false when the uid is unknown or the zenleren entry has no DLNA device.
     */
    public boolean connectDlnaDeviceById(String uid) {
        // Both success paths make the entry current and send 1; a zenleren entry without a DLNA
        // device falls through to false, like an unknown uid.
        RemoteDevice2 session = dlnaDevices.get(uid);
        if (session != null) {
            setCurrentSelectDevice(session);
            session.onDisconnected(1);
            return true;
        }

        session = zenlerenDevices.get(uid);
        if (session != null) {
            ZenlerenDevice zenlerenDevice = (ZenlerenDevice) session;
            Device device = zenlerenDevice.getUpnpDevice();
            if (device != null) {
                setCurrentSelectDevice(session);
                session.onDisconnected(1);
                return true;
            }
        }

        return false;
    }

    public void loadConfigDevices() {
        // Only the first call reads the stored map; later calls keep the in-memory map with any
        // setConfigDevice changes.
        if (!configLoaded) {
            configLoaded = true;
            configDevices = SharedPrefUtils.getConfigDeviceMap();
        }
    }

    public boolean isRouteConnected(MediaRouter.RouteInfo info) {
        // res stays false when any reflective step throws, so an unreadable route counts as not
        // connected.
        boolean res = false;
        try {
            Class<?> clz = info.getClass();
            if (statusCodeMethod == null) {
                // getMethod finds public methods only, inherited ones included.
                statusCodeMethod = clz.getMethod("getStatusCode");
            }
            // The result is unboxed, and status code 6 is the only value counted as connected.
            int code = (Integer) statusCodeMethod.invoke(info);
            if (code == 6) {
                res = true;
            } else {
                res = false;
            }
        } catch (InvocationTargetException e) {
            Logger2.e(TAG, " InvocationTargetException : " + e.getMessage());
        } catch (NoSuchMethodException e) {
            Logger2.e(TAG, " NoSuchMethodException : " + e.getMessage());
        } catch (IllegalAccessException e) {
            Logger2.e(TAG, " IllegalAccessException : " + e.getMessage());
        }
        return res;
    }

    // 判读该设备是否配置过网络
    public boolean hasConfigDevice(String id) {
        if (id == null) {
            // A null id counts as not configured.
            Logger2.i(TAG, "hasConfigDevice id is null");
            return false;
        }
        return configDevices.containsKey(id);
    }

    public boolean isConfigDeviceGo(String id) {
        // True only when the id is stored with value 2.
        return hasConfigDevice(id) && configDevices.get(id).intValue() == 2;
    }

    public boolean needConnectByGo(String id) {
        // 先判断deviceId是否是配过网的设备
        if (!hasConfigDevice(id)) {
            Logger2.i(TAG, "needConnectByGo false");
            return false;
        }

        Integer status = configDevices.get(id);
        // Only stored statuses 3 and 2 need a GO connection; for example, status 3 sets
        // goConnectType "0", status 2 sets "1", and status 1 sets goConnectFlag "0" and returns
        // false.
        boolean needConnectByGo = (status.intValue() == 3 || status.intValue() == 2);
        Logger2.i(TAG, "needConnectByGo :" + needConnectByGo);

        // 上报GO的连接方式
        if (needConnectByGo && status.intValue() == 3) {
            ReportManager2.goConnectType = "0";
        }

        if (needConnectByGo && status.intValue() == 2) {
            ReportManager2.goConnectType = "1";
        }

        // goConnectFlag is written only on the false path; the true path leaves it as it was.
        if (!needConnectByGo) {
            ReportManager2.goConnectFlag = "0";
            return false;
        }

        return needConnectByGo;
    }

    public void setConfigDevice(String id, int config_op) {
        Logger2.i(TAG, "setConfigDevice configValue :" + config_op);
        // Each change writes the whole map back through SharedPrefUtils, so configDevices and the
        // stored copy stay in step.
        configDevices.put(id, config_op);
        SharedPrefUtils.setConfigDeviceMap(configDevices);
    }

    public void selectMediaRouterDevice(MediaRouter.RouteInfo route) {
        // mediaRouterDevices is keyed by route name, and the entry must be a PlaceholderDevice or
        // the cast throws.
        PlaceholderDevice routeDevice = (PlaceholderDevice) mediaRouterDevices.get(route.getName());
        if (routeDevice != null) {
            // manager is this singleton; the route becomes current and the listeners are refreshed
            // only when its name is known.
            UpnpDeviceManager manager = getInstance();
            manager.setCurrentSelectDevice(routeDevice);
            manager.refreshDeviceList();
        }
    }

    /**
     * A repeated id returns without notifying. This path records the same deviceSource value, 4,
     * as gardaLor.
     */
    public void addMaxhubDevice(MaxHubDevice maxHubDevice) {
        Logger2.i(TAG, " UpnpDeviceManager add maxhubdevice id: " + maxHubDevice.getDeviceId3());
        // Same first-source-wins rule as gardaLor, with the same value 4.
        if (ReportManager2.deviceSource == 0) {
            ReportManager2.deviceSource = 4;
        }
        // A known id returns without notifying and keeps the first MaxHubDevice object.
        if (maxhubDevices.containsKey(maxHubDevice.getDeviceId3())) {
            return;
        }
        maxhubDevices.put(maxHubDevice.getDeviceId3(), maxHubDevice);
        notifyDevicesChanged();
    }

    public void removeMaxhubDevice(String id) {
        Logger2.i(TAG, " UpnpDeviceManager remove maxhubdevice id: " + id);
        if (maxhubDevices.containsKey(id)) {
            Logger2.i(TAG, " UpnpDeviceManager remove maxhubdevice");
            maxhubDevices.remove(id);
        }
        // Listeners are notified even when the id was unknown.
        notifyDevicesChanged();
    }

    public void addVivoCastDevice(VivoCastDevice vivoCastDevice) {
        Logger2.c(TAG, "add cast device: " + vivoCastDevice.getName() + ", deviceId" + vivoCastDevice.getDeviceId3());
        // A device already present by its scan id is replaced in the map that holds it, whatever
        // its isSameOpenId now says; only a new device is placed by isSameOpenId.
        if (containsDevice(vivoCastDevices, vivoCastDevice)) {
            // The old entry is removed by its scan id, and the new one is stored under
            // getDeviceId3.
            vivoCastDevices.remove(vivoCastDevice.getDeviceInfo().getDeviceId());
            vivoCastDevices.put(vivoCastDevice.getDeviceId3(), vivoCastDevice);
        } else if (containsDevice(vivoCastSameOpenIdDevices, vivoCastDevice)) {
            vivoCastSameOpenIdDevices.remove(vivoCastDevice.getDeviceInfo().getDeviceId());
            vivoCastSameOpenIdDevices.put(vivoCastDevice.getDeviceId3(), vivoCastDevice);
        } else {
            if (vivoCastDevice.isSameOpenId()) {
                vivoCastSameOpenIdDevices.put(vivoCastDevice.getDeviceId3(), vivoCastDevice);
            } else {
                vivoCastDevices.put(vivoCastDevice.getDeviceId3(), vivoCastDevice);
            }
        }
        // A pending notification is dropped and one is re-posted, so listeners hear once per
        // burst, on the Handler's thread.
        mHandler.removeMessages(MSG_NOTIFY_DEVICE);
        mHandler.sendEmptyMessage(MSG_NOTIFY_DEVICE);
    }

    public void addVivoCastDevices(List<DeviceScanInfo> scanInfos) {
        // Value 5 and the search report are set only for a non-empty scan while no source has been
        // set yet.
        if (scanInfos != null && scanInfos.size() > 0 && ReportManager2.deviceSource == 0) {
            ReportManager2.deviceSource = 5;
            ReportManager2.reportSearchResultType3();
        }
        LogBufferUtils.logWithTag(TAG, "addVivoCastDevices: ");
        ArrayList<DeviceScanInfo> infoList = new ArrayList<>();
        infoList.addAll(scanInfos);
        // Both vivoCast maps are rebuilt from this scan alone.
        vivoCastDevices.clear();
        vivoCastSameOpenIdDevices.clear();
        // The current device is read before the loop, so it can be swapped for a fresh, selected
        // object if the scan reports it again.
        RemoteDevice2 currentDevice = getCurrentDevice();
        for (DeviceScanInfo info : infoList) {
            // Null infos and ids already added in this pass are skipped, so the first info for an
            // id wins.
            if (info == null || vivoCastDevices.containsKey(info.getDeviceId())
                    || vivoCastSameOpenIdDevices.containsKey(info.getDeviceId())) {
                continue;
            }
            LogBufferUtils.logWithTag(TAG, "addVivoCastDevices " + info.getDeviceName() + " ," + info.getDeviceId());
            // 当前选中的设备重新扫描到时，重新创建并选中
            if (currentDevice instanceof VivoCastDevice
                    && ((VivoCastDevice) currentDevice).getDeviceInfo().getDeviceId() == info.getDeviceId()) {
                // Re-creating the current device with selected set to true and passing it to
                // setCurrentSelectDevice runs the full connect fan-out again for the same device.
                currentDevice = createVivoCastDevice(info, true);
                setCurrentSelectDevice(currentDevice);
            }
            if (info.isSameOpenId()) {
                // The map entry is a separate, unselected object, not the one just made current.
                VivoCastDevice vivoCastDevice = createVivoCastDevice(info, false);
                vivoCastSameOpenIdDevices.put(vivoCastDevice.getDeviceId3(), vivoCastDevice);
                continue;
            }
            VivoCastDevice vivoCastDevice = createVivoCastDevice(info, false);
            vivoCastDevices.put(vivoCastDevice.getDeviceId3(), vivoCastDevice);
        }
        // The current vivoCast device stays listed even when this scan missed it, and its duration
        // is measured from ReportManager2.connectDeviceAddress.
        if (currentDevice != null && currentDevice instanceof VivoCastDevice) {
            VivoCastDevice vivoCastDevice = (VivoCastDevice) currentDevice;
            vivoCastDevice.setDuration(System.currentTimeMillis() - ReportManager2.connectDeviceAddress);
            // It is re-inserted only if neither map already holds its scan id, into the map its
            // own isSameOpenId selects.
            if (vivoCastDevice.isSameOpenId() && !containsDevice(vivoCastSameOpenIdDevices, vivoCastDevice)
                    && !containsDevice(vivoCastDevices, vivoCastDevice)) {
                vivoCastSameOpenIdDevices.put(vivoCastDevice.getDeviceId3(), vivoCastDevice);
            } else if (!vivoCastDevice.isSameOpenId() && !containsDevice(vivoCastSameOpenIdDevices, vivoCastDevice)
                    && !containsDevice(vivoCastDevices, vivoCastDevice)) {
                vivoCastDevices.put(vivoCastDevice.getDeviceId3(), vivoCastDevice);
            }
        }
        mHandler.removeMessages(MSG_NOTIFY_DEVICE);
        mHandler.sendEmptyMessage(MSG_NOTIFY_DEVICE);
    }

    public VivoCastDevice createVivoCastDevice(DeviceScanInfo info, boolean selected) {
        Logger2.c(TAG, "create cast device: " + info.getDeviceName() + ", deviceId" + info.getDeviceId());
        Logger2.i(TAG,
                "vivocast setSameOpenId:" + info.isSameOpenId() + ",setPortrait:" + info.getSelfAvatarUrl());
        // Each device built here starts as connectable and copies the same-open-id flag and
        // portrait from the scan info; the constructor argument 4 is passed as is.
        VivoCastDevice vivoCastDevice = new VivoCastDevice(4);
        vivoCastDevice.setDeviceInfo(info);
        vivoCastDevice.setCanConnect(true);
        vivoCastDevice.setSameOpenId(info.isSameOpenId());
        vivoCastDevice.setPortrait(info.getSelfAvatarUrl());
        vivoCastDevice.setSelected(selected);
        return vivoCastDevice;
    }

    private boolean containsDevice(ConcurrentHashMap<String, RemoteDevice2> castSessions, VivoCastDevice vivoCastDevice) {
        // Membership is tested by the scan id from getDeviceInfo, not by getDeviceId3.
        if (castSessions.isEmpty()) {
            return false;
        }
        return castSessions.containsKey(vivoCastDevice.getDeviceInfo().getDeviceId());
    }

    public void removeDlnaDevice(RemoteDevice2 castSession) {
        RemoteDevice2 currentDevice = getCurrentDevice();
        LogBufferUtils.logWithTag(TAG, "removeDlnaDevice: " + castSession.getName());
        // The current device is disconnected and cleared before the map changes, and only when it
        // is a DlnaDevice for the same UPnP device.
        if (currentDevice != null && currentDevice instanceof DlnaDevice && UpnpDeviceUtils.isSameUpnpDevice(currentDevice, castSession)) {
            currentDevice.disconnect();
            setCurrentSelectDevice(null);
        }
        String uid = castSession.getDeviceId3();
        // The containsKey test makes a repeated removal a no-op, but listeners are still notified
        // below.
        if (dlnaDevices.containsKey(uid)) {
            dlnaDevices.remove(uid);
        }
        // A zenleren entry with the same uid stays listed but loses its DLNA device, so it drops out
        // of the DLNA-ready lists.
        if (zenlerenDevices.containsKey(uid)) {
            ZenlerenDevice zenlerenSession = (ZenlerenDevice) zenlerenDevices.get(uid);
            zenlerenSession.setUpnpDevice(null);
        }
        notifyDevicesChanged();
    }

    public void addDlnaDevice(RemoteDevice2 castSession) {
        if (ReportManager2.deviceSource == 0) {
            ReportManager2.deviceSource = 2;
        }
        // reportSearchResultType4 runs on every call, repeated ids included.
        ReportManager2.reportSearchResultType4();
        LogBufferUtils.logWithTag(TAG, "addDlnaDevice: " + castSession.getName());
        String uid = castSession.getDeviceId3();
        // A known id is replaced by the new session and returns without notifying, so listeners
        // keep the old object until the next notification.
        if (dlnaDevices.containsKey(uid)) {
            dlnaDevices.remove(uid);
            dlnaDevices.put(uid, castSession);
            return;
        }
        // A uid already known as zenleren gets the DLNA device attached to that entry instead of
        // being listed twice. castSession must then be a DlnaDevice.
        if (zenlerenDevices.containsKey(uid)) {
            ZenlerenDevice zenlerenSession = (ZenlerenDevice) zenlerenDevices.get(uid);
            // The zenleren entry's time is measured from ReportManager2.dlnaSearchStartTime, the
            // same start a plain DLNA entry uses in setDuration below.
            zenlerenSession.scaleLastTime(System.currentTimeMillis() - ReportManager2.dlnaSearchStartTime);
            zenlerenSession.setUpnpDevice(((DlnaDevice) castSession).getDevice());
        } else {
            castSession.setDuration(System.currentTimeMillis() - ReportManager2.dlnaSearchStartTime);
            dlnaDevices.put(uid, castSession);
        }

        notifyDevicesChanged();
    }

    /**
     * A null or empty list clears the zenleren map but keeps the current device if it is a
     * ZenlerenDevice. The DLNA map is passed in for the merge.
     */
    public void addZenlerenDevices(List<LelinkServiceInfo> zenlerenServiceInfos) {
        Logger2.c(TAG, "addZenlerenDeviceList:");
        LogBufferUtils.logWithTag(TAG, "addZenlerenDeviceList: ");
        if (zenlerenServiceInfos == null || zenlerenServiceInfos.isEmpty()) {
            Logger2.c(TAG, "Zenleren list is empty");
            // The current device is read before clearing, so it can be put back under its
            // getDeviceId3.
            RemoteDevice2 currentDevice = getCurrentDevice();
            zenlerenDevices.clear();
            if (currentDevice != null && currentDevice instanceof ZenlerenDevice) {
                zenlerenDevices.put(currentDevice.getDeviceId3(), currentDevice);
            }
        } else {
            if (ReportManager2.deviceSource == 0) {
                ReportManager2.deviceSource = 3;
            }
            ReportManager2.reportSearchResultType1();
            UpnpDeviceUtils.addZenlerenDevices(zenlerenDevices, dlnaDevices, zenlerenServiceInfos);
        }

        // Listeners are notified in both branches, an empty list included.
        notifyDevicesChanged();
    }

    public void removeZenlerenDevice(LelinkServiceInfo serviceInfo) {
        // A null info or an empty uid returns before anything changes or is notified.
        if (serviceInfo == null) {
            return;
        }
        Logger2.c(TAG, "removeZenlerenDevice: " + serviceInfo.getName());

        if (TextUtils.isEmpty(serviceInfo.getUid())) {
            return;
        }

        RemoteDevice2 currentDevice = getCurrentDevice();
        // The current device with the same uid is disconnected and cleared through the zenleren
        // variant of the setter.
        if (currentDevice != null && currentDevice instanceof ZenlerenDevice) {
            LelinkServiceInfo currentServiceInfo = ((ZenlerenDevice) currentDevice).getServiceInfo();
            // The uid of the removed info is compared with the uid of the current device's own
            // service info.
            if (serviceInfo.getUid().equals(currentServiceInfo.getUid())) {
                currentDevice.disconnect();
                // The zenleren setter is used, so the keyguard and SnapCastManager notices and the
                // dialog dismissals of setCurrentSelectDevice(null) do not run.
                setCurrentZenlerenSelectDevice(null);
            }
        }

        // With an entry at index 3 the session is keyed by the UDN uuid, otherwise by the uid. The
        // try also absorbs a missing entry, since zenlerenDevice is then null.
        if (serviceInfo.getBrowserInfos().get(3) != null) {
            String uuId = serviceInfo.getUdnUuid();
            ZenlerenDevice zenlerenDevice = ((ZenlerenDevice) zenlerenDevices.get(uuId));
            try {
                Device device = zenlerenDevice.getUpnpDevice();
                // The AIDL service hears about the UPnP device before the entry leaves the map.
                AIDLDeviceService.notifyDeviceRemoved(device);
            } catch (Exception e) {
                Logger2.e(TAG, e.toString());
            }
            zenlerenDevices.remove(uuId);
        } else {
            zenlerenDevices.remove(serviceInfo.getUid());
        }

        // Notified even when no key matched.
        notifyDevicesChanged();
    }

    public void notifyDeviceState() {
        // Writes the name and status into Secure settings and the status into Global settings;
        // with no current device the name becomes an empty string and the status 0.
        RemoteDevice2 deviceTemp = getCurrentDevice();
        Logger2.i(TAG, " DLNA notifyDeviceState :" + (deviceTemp != null));
        if (deviceTemp != null) {
            Logger2.c(TAG, "notify device name:" + deviceTemp.getName());
            Settings.Secure.putString(UpnpApplication.getInstance().getContentResolver(), "upnp_device_name", deviceTemp.getName());
            Settings.Global.putInt(UpnpApplication.getInstance().getContentResolver(), "upnp_connect_status", 1);
            Settings.Secure.putInt(UpnpApplication.getInstance().getContentResolver(), "upnp_connect_status", 1);
        } else {
            Settings.Secure.putString(UpnpApplication.getInstance().getContentResolver(), "upnp_device_name", "");
            Settings.Global.putInt(UpnpApplication.getInstance().getContentResolver(), "upnp_connect_status", 0);
            Settings.Secure.putInt(UpnpApplication.getInstance().getContentResolver(), "upnp_connect_status", 0);
        }
        // The broadcast carries no extras and reaches only receivers holding the named permission,
        // which then read the settings themselves.
        Intent intent = new Intent();
        intent.setAction("com.vivo.upnpserver.connect.state.changed");
        UpnpApplication.getInstance().sendBroadcast(intent, "com.vivo.upnpserver.connect.state.changed.PERMISSION");
    }

    /**
     * The mirroring service (settings switch) is on: the system is told, and the protocols that
     * a screen observes browse again.
     */
    public void start() {
        // The setting is written before the refresh, so the system sees the service on before
        // browsing restarts.
        Settings.Secure.putInt(mContext.getContentResolver(), "upnpserver_mirror_service_on", 1);
        CastManager.getInstance().refresh();
    }

    /**
     * The mirroring service is off: the system is told, browsing stops and the found devices go.
     */
    public void stop() {
        // Browsing stops before clearAllDevices, which empties the lists but leaves the current
        // selection in place.
        Settings.Secure.putInt(mContext.getContentResolver(), "upnpserver_mirror_service_on", 0);
        CastManager.getInstance().stopSearch();
        clearAllDevices();
    }

    public void refreshDeviceList() {
        // Only listeners are refreshed; the keyguard, AIDL, SDK, circulation and SnapCastManager
        // notices of notifyDevicesChanged are not sent.
        Logger2.c(TAG, "refreshDeviceList");
        //上报设备
        Iterator<ObdeToObserver> listenerIterator = deviceListeners.iterator();
        while (listenerIterator.hasNext()) {
            ObdeToObserver listener = listenerIterator.next();
            List<RemoteDevice2> resultSession = getDeviceListByFlag(listener.getDeviceFlag());
            listener.onDeviceListChanged(resultSession);
        }
    }

    /**
     * gardaLor and MediaRouter entries and the current selection are kept. Listeners receive null,
     * not an empty list, so they must handle null.
     */
    public void clearAllDevices() {
        Logger2.c(TAG, "clearAllDevices");
        // Every map except gardaLorDevices and mediaRouterDevices is emptied, with no UPnP
        // registry removal.
        dlnaDevices.clear();
        zenlerenDevices.clear();
        miracastDevices.clear();
        maxhubDevices.clear();
        vivoCastSameOpenIdDevices.clear();
        vivoCastDevices.clear();
        for (ObdeToObserver listener : deviceListeners) {
            listener.onDeviceListChanged(null);
        }
        // Resetting deviceSource lets the next device found report its source again.
        ReportManager2.deviceSource = 0;
    }

    /**
     * Before a new search: the found devices go, except the current and the selecting device, which
     * no search reports again. The DLNA devices dropped leave the UPnP registry too, so that the
     * search finds them again, and the pad/PC scan stops so that the search starts it again. Listeners
     * receive null, as from clearAllDevices.
     */
    public void clearDevices() {
        Logger2.c(TAG, "clearDevices");
        // Arrays.asList accepts null entries, so a null current or selecting device simply matches
        // no stored device.
        List<RemoteDevice2> kept = Arrays.asList(mCurrentSelectDevice, mSelectingDevice);
        // ConcurrentHashMap iterators tolerate removal during iteration, so entries can be dropped
        // inside this loop.
        for (RemoteDevice2 device : dlnaDevices.values()) {
            if (!kept.contains(device)) {
                dlnaDevices.remove(device.getDeviceId3());
                // Every dlnaDevices value must be a DlnaDevice for this cast to succeed.
                UpnpServerManager.getInstance().removeDevice2(((DlnaDevice) device).getDevice());
            }
        }
        // retainAll on a values view removes the backing map entries whose value is not kept,
        // comparing with equals.
        zenlerenDevices.values().retainAll(kept);
        miracastDevices.values().retainAll(kept);
        maxhubDevices.values().retainAll(kept);
        vivoCastSameOpenIdDevices.values().retainAll(kept);
        vivoCastDevices.values().retainAll(kept);
        // The pad/PC scan reports each peer once: it starts afresh so that the search finds them again.
        cast.connect.CastManager.getInstance().stopScan();
        for (ObdeToObserver listener : deviceListeners) {
            listener.onDeviceListChanged(null);
        }
        // Reset for the same reason as in clearAllDevices.
        ReportManager2.deviceSource = 0;
    }

    /**
     * Keeps the selected device and drops the others per type. A maxhub or GardaLor selection
     * matches no branch and nothing is cleared. With nothing selected, all groups are cleared and
     * Miracast keeps only the selecting device.
     */
    public void clearDevicesOutOfSelected() {
        Logger2.i(TAG, " clearDevicesOutOfSelected mCurrentSelectDevice " + mCurrentSelectDevice);
        // Neither this branch nor the zenleren branch empties dlnaDevices; they only ask
        // UpnpServerManager to drop the other devices from the UPnP registry.
        if (mCurrentSelectDevice != null) {
            if (mCurrentSelectDevice instanceof DlnaDevice) {
                Iterator<RemoteDevice2> iterator;
                for (iterator = dlnaDevices.values().iterator(); iterator.hasNext(); ) {
                    RemoteDevice2 castSession = iterator.next();
                    // Entries are compared with the current device by getDeviceId3, so an entry
                    // sharing its id is kept.
                    if (!castSession.getDeviceId3().equals(mCurrentSelectDevice.getDeviceId3())) {
                        Device device = ((DlnaDevice) castSession).getDevice();
                        UpnpServerManager.getInstance().removeDevice2(device);
                    }
                }
                // A zenleren entry is only removed from the registry when it carries a DLNA device.
                // The zenleren map itself is kept here.
                for (iterator = zenlerenDevices.values().iterator(); iterator.hasNext(); ) {
                    RemoteDevice2 castSession = iterator.next();
                    if (!castSession.getDeviceId3().equals(mCurrentSelectDevice.getDeviceId3())) {
                        Device device = ((ZenlerenDevice) castSession).getUpnpDevice();
                        if (device != null) {
                            UpnpServerManager.getInstance().removeDevice2(device);
                        }
                    }
                }
                // Every branch that clears anything also empties both vivoCast maps and drops a
                // vivoCast selecting device.
                clearVivoCastDevice();
            } else if (mCurrentSelectDevice instanceof ZenlerenDevice) {
                Iterator<RemoteDevice2> iterator;
                // Same registry removal as in the DLNA branch, keyed on the current zenleren
                // entry's id.
                for (iterator = dlnaDevices.values().iterator(); iterator.hasNext(); ) {
                    RemoteDevice2 castSession = iterator.next();
                    if (!castSession.getDeviceId3().equals(mCurrentSelectDevice.getDeviceId3())) {
                        Device device = ((DlnaDevice) castSession).getDevice();
                        UpnpServerManager.getInstance().removeDevice2(device);
                    }
                }
                for (iterator = zenlerenDevices.values().iterator(); iterator.hasNext(); ) {
                    RemoteDevice2 castSession = iterator.next();
                    if (!castSession.getDeviceId3().equals(mCurrentSelectDevice.getDeviceId3())) {
                        Device device = ((ZenlerenDevice) castSession).getUpnpDevice();
                        if (device != null) {
                            UpnpServerManager.getInstance().removeDevice2(device);
                        }
                    }
                }
                clearVivoCastDevice();
                // The zenleren map is reduced to the selected device.
                zenlerenDevices.clear();
                zenlerenDevices.put(mCurrentSelectDevice.getDeviceId3(), mCurrentSelectDevice);
            } else if (mCurrentSelectDevice instanceof VivoCastDevice) {
                // clearDlnaDevice empties the UPnP registry, not dlnaDevices.
                clearDlnaDevice();
                clearZenlerenDevice();
                clearVivoCastDevice();
                // The current device is put back into the map its isSameOpenId selects, after
                // clearVivoCastDevice emptied both.
                VivoCastDevice vivoCastDevice = (VivoCastDevice) mCurrentSelectDevice;
                if (vivoCastDevice.isSameOpenId()) {
                    vivoCastSameOpenIdDevices.put(vivoCastDevice.getDeviceId3(), vivoCastDevice);
                } else {
                    vivoCastDevices.put(vivoCastDevice.getDeviceId3(), vivoCastDevice);
                }
            } else if (mCurrentSelectDevice instanceof MiracastDevice) {
                clearDlnaDevice();
                clearZenlerenDevice();
                clearVivoCastDevice();
                // updateMiracastDevice keeps only the current Miracast device and notifies
                // listeners.
                updateMiracastDevice();
            } else if (mCurrentSelectDevice instanceof PlaceholderDevice) {
                clearDlnaDevice();
                clearZenlerenDevice();
                clearVivoCastDevice();
                // A PlaceholderDevice is not a MiracastDevice, so updateMiracastDevice keeps only
                // a selecting Miracast device, if any.
                updateMiracastDevice();
            } else {
                Logger2.i(TAG, " clearDevicesOutOfSelected unknow device ");
            }
        } else {
            clearDlnaDevice();
            clearZenlerenDevice();
            clearVivoCastDevice();
            updateMiracastDevice();
        }
    }

    public void clearVivoCastDevice() {
        Logger2.i(TAG, "clearVivoCastDevice");
        // A vivoCast selecting device is dropped through setSelectingDevice(null), which also
        // clears selectingDeviceId and cancels a pending timeout.
        RemoteDevice2 castSession = getSelectingDevice();
        if (castSession != null && castSession instanceof VivoCastDevice) {
            Logger2.i(TAG, "vivocast currentSelectingDevice need to null");
            setSelectingDevice(null);
        }
        vivoCastSameOpenIdDevices.clear();
        vivoCastDevices.clear();
    }

    public void clearDlnaDevice() {
        Logger2.c(TAG, "clearDlnaDevice");
        // dlnaDevices is left as it is here; only UpnpServerManager's remote devices are cleared.
        UpnpServerManager.getInstance().clearRemoteDevices();
    }

    public void clearZenlerenDevice() {
        Logger2.c(TAG, "clearZenlerenDevice");
        // No notification follows, so callers that need one must send it.
        zenlerenDevices.clear();
    }

    public void updateMiracastDevice() {
        // The current Miracast device wins over the selecting one, an entry with a null
        // getDeviceId2 is not kept, and listeners are notified in every case.
        miracastDevices.clear();
        if (mCurrentSelectDevice instanceof MiracastDevice) {
            String id = ((MiracastDevice) mCurrentSelectDevice).getDeviceId2();
            if (id != null) {
                miracastDevices.put(id, mCurrentSelectDevice);
            }
        } else if (mSelectingDevice instanceof MiracastDevice) {
            String id = ((MiracastDevice) mSelectingDevice).getDeviceId2();
            if (id != null) {
                miracastDevices.put(id, mSelectingDevice);
            }
        }
        notifyDevicesChanged();
    }

    public List<RemoteDevice2> moveConfigDeviceToFront(List<RemoteDevice2> list) {
        // 将上次连接的设备移到列表最前
        String lastId = SharedPrefUtils.getLastConnectedDevice();
        // With no stored id, the list is returned unchanged.
        if (lastId == null) {
            return list;
        }
        RemoteDevice2 tempSession = null;
        // For example, [A, B, C] with C's id stored becomes [C, A, B]; only the first match moves.
        for (RemoteDevice2 session : list) {
            if (lastId.equals(session.getDeviceId3())) {
                tempSession = session;
                break;
            }
        }
        if (tempSession != null) {
            // The list must be mutable; getDeviceListByFlag passes an ArrayList.
            list.remove(tempSession);
            list.add(0, tempSession);
        }
        return list;
    }

    public void setCurrentZenlerenSelectDevice(RemoteDevice2 device) {
        // Compared with setCurrentSelectDevice, this variant keeps selectingDeviceId, shows the
        // connect notification, skips the SnapCastManager and keyguard notices, and ends without
        // notifyDeviceState.
        mCurrentSelectDevice = device;
        updateCastConnectStatus();
        if (mCurrentSelectDevice != null) {
            Logger2.c(TAG, " setCurrentSelectDevice " + mCurrentSelectDevice.getName());
            LogBufferUtils.logWithTag(TAG, " setCurrentZenlerenSelectDevice " + mCurrentSelectDevice.getName());
            // Completing a connect ends any selection in progress, so a queued Miracast timeout
            // later finds nothing to drop.
            mSelectingDevice = null;
            DocumentPushBiz.getInstance(UpnpApplication.getInstance()).initActivityMonitor();
            notifyConnStatus(1);
            SharedPrefUtils.setCurrentConnectedDevice(mCurrentSelectDevice.getDeviceId3());
            LocalPushServiceManager.getInstance().showConnectNotification(mContext);
            if (!(device instanceof VivoCastDevice)) {
                //AIDL推送设备信息
                UpnpSdkService.notifyDevConnected(device);
            }
            //通知流转service关注设备
            UpnpCirculationService.setDeviceListener(device);
            UpnpSdkService.notifyConnectResult2(new ConnInfo(mCurrentSelectDevice.getDeviceId3(), 0));
            // The pending note is removed before one is sent and the next is queued, so only one
            // renewal loop runs, whichever setter is called.
            mHandler.removeMessages(MSG_KEEP_NO_KILL_NOTE);
            UpnpApplication.getInstance().sendNoKillNote(true, mContext.getPackageName());
            mHandler.sendEmptyMessageDelayed(MSG_KEEP_NO_KILL_NOTE, DELAY_KEEP_NO_KILL_NOTE);

            try {
                // A failure in the AIDL status notice is logged and does not stop the remaining
                // connect steps.
                JoviDeviceConnInfo info = new JoviDeviceConnInfo(device.getName(), device.getDeviceId3(), 1);
                AIDLDeviceService.notifyJoviDeviceStatus(info);
            } catch (Exception e) {
                Logger2.e(TAG, " notifyConnectStatus " + e.toString());
            }

            //延长心跳超时
            updateDeviceMaxSeconds(true);
            BackgroundWakeLockManager.getInstance().startBackgroundScreenOperation();
            ScanDeviceManager.getInstance().onDeviceDisconnected(device, 0);
            UpnpUtils.saveVolumeChannel(mContext, AppConstants.STATE_NONE);

            // A device marked for release is disconnected right after being made current, once
            // every connect notice above has gone out.
            if (device.isPendingRelease()) {
                device.disconnect();
            }
            UpnpApplication.getInstance().notifySystemUiStart();
            ReportConfig.lastConnectTime = System.currentTimeMillis();
        } else {
            LogBufferUtils.logWithTag(TAG, "setCurrentZenlerenSelectDevice null");
            DocumentPushBiz.getInstance(UpnpApplication.getInstance()).releaseActivityMonitor();
            notifyConnStatus(0);
            SharedPrefUtils.saveLastConnectedDevice();
            LocalPushServiceManager.getInstance().cancelNotification3(mContext);

            //AIDL断开推送，清空设备列表
            UpnpSdkService.notifyDevDisconnected();
            UpnpApplication.getInstance().notifyDisconnected();
            //通知流转service清空设备
            UpnpCirculationService.stopDeviceSearch();

            // The note is withdrawn and the renewal loop is stopped by removing its pending
            // message.
            UpnpApplication.getInstance().sendNoKillNote(false, mContext.getPackageName());
            mHandler.removeMessages(MSG_KEEP_NO_KILL_NOTE);
            try {
                JoviDeviceConnInfo info = new JoviDeviceConnInfo(null, null, 0);
                AIDLDeviceService.notifyJoviDeviceStatus(info);
            } catch (Exception e) {
                Logger2.e(TAG, " notifyConnectStatus " + e.toString());
            }

            BackgroundWakeLockManager.getInstance().stopBackgroundScreenOperation();
            ScanDeviceManager.getInstance().stopAllCast();
            if (mContext != null) {
                DocumentPushBiz.getInstance(mContext).setForceLocked(false);
            }
        }
        // Both branches reset upnp_dlna_device_no_push_media to 0, show the floating ball again
        // and notify play-state observers.
        Settings.Global.putInt(UpnpApplication.getInstance().getContentResolver(), "upnp_dlna_device_no_push_media", 0);

        PushStatusMarkUtils.setFloatingBallHidden(false);
        UpnpApplication.getInstance().notifyPlayStateObservers();
    }

    public void setCurrentSelectDevice(RemoteDevice2 device) {
        mCurrentSelectDevice = device;
        updateCastConnectStatus();
        if (mCurrentSelectDevice != null) {
            Logger2.c(TAG, " setCurrentSelectDevice " + mCurrentSelectDevice.getName() + " ,deviceId :" + mCurrentSelectDevice.getDeviceId3());
            LogBufferUtils.logWithTag(TAG, " setCurrentSelectDevice " + mCurrentSelectDevice.getName());
            mSelectingDevice = null;
            // Unlike the zenleren setter, the selecting id is cleared too.
            selectingDeviceId = null;
            DocumentPushBiz.getInstance(UpnpApplication.getInstance()).initActivityMonitor();
            notifyConnStatus(1);
            SharedPrefUtils.setCurrentConnectedDevice(mCurrentSelectDevice.getDeviceId3());
            if (!(device instanceof VivoCastDevice)) {
                //AIDL推送设备信息
                UpnpSdkService.notifyDevConnected(device);
            }
            //通知流转service关注设备
            UpnpCirculationService.setDeviceListener(device);
            // SnapCastManager is told about the connect before the SDK connect result is sent.
            SnapCastManager.INSTANCE.onDeviceConnected(device);
            //JoviSDK通知连接设备会话
            UpnpSdkService.notifyConnectResult2(new ConnInfo(mCurrentSelectDevice.getDeviceId3(), 0));
            mHandler.removeMessages(MSG_KEEP_NO_KILL_NOTE);
            UpnpApplication.getInstance().sendNoKillNote(true, mContext.getPackageName());
            mHandler.sendEmptyMessageDelayed(MSG_KEEP_NO_KILL_NOTE, DELAY_KEEP_NO_KILL_NOTE);

            try {
                JoviDeviceConnInfo info = new JoviDeviceConnInfo(device.getName(), device.getDeviceId3(), 1);
                AIDLDeviceService.notifyJoviDeviceStatus(info);
            } catch (Exception e) {
                Logger2.e(TAG, " notifyConnectStatus " + e.toString());
            }

            //延长心跳超时
            updateDeviceMaxSeconds(true);
            BackgroundWakeLockManager.getInstance().startBackgroundScreenOperation();
            ScanDeviceManager.getInstance().onDeviceDisconnected(device, 0);
            //设置音量模式
            if (!SnapCastManager.INSTANCE.isCastingToSnapScreen()) {
                UpnpUtils.saveVolumeChannel(mContext, AppConstants.STATE_NONE);
            }

            if (device.isPendingRelease()) {
                device.disconnect();
            }
            UpnpApplication.getInstance().notifySystemUiStart();
            ReportConfig.lastConnectTime = System.currentTimeMillis();
        } else {
            Logger2.c(TAG, "setCurrentSelectDevice null");
            LogBufferUtils.logWithTag(TAG, " setCurrentSelectDevice null");
            // Disconnecting also clears the MediaRouter selection.
            setSelectedMediaRouterDevice(null);
            DocumentPushBiz.getInstance(UpnpApplication.getInstance()).releaseActivityMonitor();
            notifyConnStatus(0);
            SharedPrefUtils.saveLastConnectedDevice();
            LocalPushServiceManager.getInstance().cancelNotification3(mContext);

            //AIDL断开推送，清空设备列表
            UpnpSdkService.notifyDevDisconnected();
            UpnpApplication.getInstance().notifyDisconnected();
            // The keyguard hears about the disconnect only on this path, not in the zenleren
            // variant.
            KeyguardUpnpService.notifyDevDisconnected();
            //通知流转service清空设备
            UpnpCirculationService.stopDeviceSearch();

            SnapCastManager.INSTANCE.onDeviceDisconnected();

            UpnpApplication.getInstance().sendNoKillNote(false, mContext.getPackageName());
            mHandler.removeMessages(MSG_KEEP_NO_KILL_NOTE);
            try {
                JoviDeviceConnInfo info = new JoviDeviceConnInfo(null, null, 0);
                AIDLDeviceService.notifyJoviDeviceStatus(info);
            } catch (Exception e) {
                Logger2.e(TAG, " notifyConnectStatus " + e.toString());
            }

            BackgroundWakeLockManager.getInstance().stopBackgroundScreenOperation();
            ScanDeviceManager.getInstance().stopAllCast();
            // The local push and image push dialogs are dismissed only here, not in the zenleren
            // variant.
            DialogUtils.dismissLocalPushDialog();
            ImagePushBiz.dismissPushDialog();
            if (mContext != null) {
                DocumentPushBiz.getInstance(mContext).setForceLocked(false);
            }
        }
        // While casting to the snap screen, notifyDeviceState is skipped for connect and
        // disconnect alike, leaving the Secure settings as they were.
        if (!SnapCastManager.INSTANCE.isCastingToSnapScreen()) {
            notifyDeviceState();
        }
        // 新增投屏状态，这里需要去掉投屏有问题的状态
        Settings.Global.putInt(UpnpApplication.getInstance().getContentResolver(), "upnp_dlna_device_no_push_media", 0);

        PushStatusMarkUtils.setFloatingBallHidden(false);
        UpnpApplication.getInstance().notifyPlayStateObservers();
    }

    private void notifyConnStatus(final int status) {
        Logger2.i(TAG, "notifyConnStatus status " + status);
        try {
            // For example, a connect while SnapCastManager reports casting to the snap screen
            // writes 2; any other connect writes 1, and a disconnect writes 0.
            if (status == 1 && SnapCastManager.INSTANCE.isCastingToSnapScreen()) {
                Logger2.i(TAG, "Update cast status: status=2");
                Settings.Global.putInt(
                        UpnpApplication.getInstance().getContentResolver(),
                        "upnp_connect_status",
                        2);
            } else {
                Logger2.i(TAG, "Update cast status: status=" + status);
                Settings.Global.putInt(
                        UpnpApplication.getInstance().getContentResolver(),
                        "upnp_connect_status",
                        status);
            }

            // Same broadcast as notifyDeviceState; a SecurityException from the settings write or
            // the broadcast is caught and logged.
            Intent intent = new Intent();
            intent.setAction("com.vivo.upnpserver.connect.state.changed");
            UpnpApplication.getInstance().sendBroadcast(intent, "com.vivo.upnpserver.connect.state.changed.PERMISSION");
        } catch (SecurityException e) {
            Logger2.e(TAG, " Settings Global " + e.toString());
        }
    }

    /**
     * Reads mCurrentSelectDevice, so callers must assign the field first. DLNA, vivoCast and
     * placeholder sessions match no branch and leave the previous upnp_cast_connect_status
     * untouched. GardaLor always counts as connected.
     */
    public void updateCastConnectStatus() {
        try {
            if (mCurrentSelectDevice != null) {
                // Each branch asks the matching stack whether mirroring is live; for example, a
                // current ZenlerenDevice writes 1 only while isMirroring2 returns true.
                if (mCurrentSelectDevice instanceof ZenlerenDevice) {
                    if (ZenlerenHelper.getInstance(mContext).isMirroring2()) {
                        Settings.Global.putInt(
                                UpnpApplication.getInstance().getContentResolver(),
                                "upnp_cast_connect_status",
                                1);
                    } else {
                        Settings.Global.putInt(
                                UpnpApplication.getInstance().getContentResolver(),
                                "upnp_cast_connect_status",
                                0);
                    }
                } else if (mCurrentSelectDevice instanceof MiracastDevice) {
                    WifiDisplayController.getInstance();
                    if (WifiDisplayController.isConnected(mContext)) {
                        Settings.Global.putInt(
                                UpnpApplication.getInstance().getContentResolver(),
                                "upnp_cast_connect_status",
                                1);
                    } else {
                        Settings.Global.putInt(
                                UpnpApplication.getInstance().getContentResolver(),
                                "upnp_cast_connect_status",
                                0);
                    }
                } else if (mCurrentSelectDevice instanceof MaxHubDevice) {
                    if (ScreenShare.getInstance().getStatus() == ScreenShareStatus.SCREEN_MIRRORING) {
                        Settings.Global.putInt(
                                UpnpApplication.getInstance().getContentResolver(),
                                "upnp_cast_connect_status",
                                1);
                    } else {
                        Settings.Global.putInt(
                                UpnpApplication.getInstance().getContentResolver(),
                                "upnp_cast_connect_status",
                                0);
                    }
                } else if (mCurrentSelectDevice instanceof GardaLorDevice) {
                    Settings.Global.putInt(
                            UpnpApplication.getInstance().getContentResolver(),
                            "upnp_cast_connect_status",
                            1);
                } else {
                    Logger2.e(TAG, " no match device ");
                }
            } else {
                // With no current device the status is set to 0.
                Settings.Global.putInt(
                        UpnpApplication.getInstance().getContentResolver(),
                        "upnp_cast_connect_status",
                        0);
            }
        } catch (SecurityException e) {
            Logger2.e(TAG, " Settings Global " + e.toString());
        }
        // Runs even after a SecurityException, so UpnpUtils is told whatever value is stored.
        UpnpUtils.notifyCastConnectStatus();
    }

    /**
     * Only DLNA sessions and zenleren sessions with a DLNA device are handled. The device must be a
     * cling RemoteDevice.
     */
    public void updateDeviceMaxSeconds(boolean isDeviceOnline) {
        // Returns early when nothing is current, when the UPnP service is not bound, or when the
        // session carries no UPnP device.
        RemoteDevice2 session = getCurrentDevice();
        AndroidUpnpService service = UpnpServerManager.getInstance().getUpnpService();
        if (session == null || service == null) {
            return;
        }
        Device device = null;
        Integer maxSeconds = null;
        if (session instanceof DlnaDevice) {
            DlnaDevice dlnaDevice = (DlnaDevice) session;
            device = dlnaDevice.getDevice();
            maxSeconds = dlnaDevice.getMaxAgeSeconds2();
        } else if (session instanceof ZenlerenDevice) {
            ZenlerenDevice zenlerenDevice = (ZenlerenDevice) session;
            device = zenlerenDevice.getUpnpDevice();
            maxSeconds = zenlerenDevice.getMaxAge();
        }
        if (device == null) {
            return;
        }

        // 在线时使用设备的存活时间（缺省1800秒），断开时为7200秒
        int seconds = isDeviceOnline ? (maxSeconds == null ? 1800 : maxSeconds) : 7200;
        // For example, online with getMaxAgeSeconds2 returning null writes 1800, and offline
        // writes 7200 whatever the device reported.
        RemoteDeviceIdentity remoteDeviceIdentity = ((RemoteDevice) device).getIdentity();
        Field field;
        try {
            // maxAgeSeconds is looked up on the superclass of the identity's runtime class; a
            // reflective failure is logged, and the registry update below still runs with the
            // unchanged value.
            field = remoteDeviceIdentity.getClass().getSuperclass().getDeclaredField("maxAgeSeconds");
            field.setAccessible(true);
            field.set(remoteDeviceIdentity, new Integer(seconds));
        } catch (SecurityException e) {
            Logger2.e(TAG, "SecurityException" + e.toString());
        } catch (NoSuchFieldException e) {
            Logger2.e(TAG, "NoSuchFieldException" + e.toString());
        } catch (IllegalArgumentException e) {
            Logger2.e(TAG, "IllegalArgumentException" + e.toString());
        } catch (IllegalAccessException e) {
            Logger2.e(TAG, "IllegalAccessException" + e.toString());
        }
        Logger2.c(TAG, "updateDeviceMaxSeconds :" + remoteDeviceIdentity.getMaxAgeSeconds());
        // Handing the edited identity to the registry makes the new max age apply to the
        // registered device.
        service.getRegistry().update(remoteDeviceIdentity);
    }

    public void addDeviceListener(ObdeToObserver listener) {
        // CopyOnWriteArrayList accepts duplicates, so a listener added twice is called twice per
        // notification.
        deviceListeners.add(listener);
    }

    public void setSelectingDeviceId(String deviceId) {
        // Stored separately from mSelectingDevice and cleared only by setCurrentSelectDevice or
        // setSelectingDevice(null).
        selectingDeviceId = deviceId;
    }

    public void setSelectingDevice(RemoteDevice2 castSession) {
        // Any pending timeout is cancelled first, so the 35 * 1000 = 35000 ms window restarts only
        // for a new MiracastDevice.
        mHandler.removeMessages(MSG_SEAHC_TIMEOUT);
        mSelectingDevice = castSession;
        // Miracast设备选择中时开始超时计时
        if (mSelectingDevice != null && mSelectingDevice instanceof MiracastDevice) {
            mHandler.sendEmptyMessageDelayed(MSG_SEAHC_TIMEOUT, 35 * 1000);
        }
        if (mSelectingDevice == null) {
            // A non-null device leaves selectingDeviceId as setSelectingDeviceId last set it.
            selectingDeviceId = null;
        }
        // Play-state observers are told about every selection change, null included.
        UpnpApplication.getInstance().notifyPlayStateObservers();
    }
}
