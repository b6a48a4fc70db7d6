/*
 * Forwards casting calls to one of two delegates picked when the object is built: the sink manager
 * on tablet devices and the source manager otherwise. Only the chosen field is set, so the other
 * stays null and its null checks turn calls into no-ops. The connect methods do nothing until
 * CommonUtils.checkWifiApVerify calls onConfirm on the callback they pass it. They then record
 * connectMode and hand parameters to a delegate. The scanning flag makes scan and stopScan forward
 * at most once per cycle. Settings accessors and virtual-display calls use only the source manager
 * and fall back to defaults or logging when it is missing.
 */
package cast.connect;

import android.content.Context;
import android.os.Bundle;

import com.vivo.castmodule.common.CastConfig;
import com.vivo.castmodule.common.gson.MessageInfo;
import com.vivo.castmodule.common.p2p.ConnectParameters;
import com.vivo.castmodule.interfaces.ICastAuthorizationCallback;
import com.vivo.castmodule.interfaces.impl.CastSinkManagerImpl;
import com.vivo.castmodule.interfaces.impl.CastSourceManagerImpl;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.utils.AppConstants;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.DebugLogger;
import com.vivo.upnpserver.utils.LogUtils2;

import callback.ActionCallback2;
import config.ReportConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class CastManager {
    private static final String TAG = "VivoCastManager";

    /**
     * Set to -1 initially and by disconnect, to 1 by connect2 and connectByDevice, and to 0 by
     * connectByQrCode. Each connect sets it inside its confirm callback, so the value changes only
     * once the Wi-Fi/AP check has confirmed.
     */
    private int connectMode = -1;
    /**
     * True from a forwarded scan until stopScan or setScanning(false). While it is true, further
     * scan calls return at once without handing on their callback.
     */
    private boolean scanning = false;

    private static volatile CastManager instance;

    private CastSinkManagerImpl sinkManager;
    private CastSourceManagerImpl sourceManager;

    /**
     * isTabletDevice is read once here, but each other method checks it again on every call. If
     * the answer ever differed, the matching field would be null and the call would silently do
     * nothing.
     */
    public CastManager() {
        if (CommonUtils.isTabletDevice()) {
            if (sinkManager == null) {
                sinkManager = CastSinkManagerImpl.getInstance();
            }
        } else {
            if (sourceManager == null) {
                sourceManager = CastSourceManagerImpl.getInstance();
            }
        }

    }

    /**
     * Created lazily on the first call and reused after that, so all callers share one delegate
     * and one scanning/connectMode state.
     */
    public static CastManager getInstance() {
        if (instance == null) {
            instance = new CastManager();
        }
        return instance;
    }

    /**
     * Routed by device type like the other two-way methods. On a tablet this reaches the sink
     * manager only.
     */
    public void cancelConnect(String deviceId) {
        LogUtils2.i(TAG, "vivocast cancelConnect");
        if (CommonUtils.isTabletDevice()) {
            if (sinkManager != null) {
                sinkManager.cancelConnect(deviceId);
            }
        } else {
            if (sourceManager != null) {
                sourceManager.cancelConnect(deviceId);
            }
        }
    }

    /**
     * 检查授权
     *
     * @param callback 检查回调
     */
    public void checkAuthorization(final ICastAuthorizationCallback callback) {
        // Only the source manager handles authorization. On a tablet sourceManager is null, so the
        // callback is never invoked from here.
        if (sourceManager != null) {
            sourceManager.checkAuthorization(callback);
        }
    }

    /**
     * Sends caller-built parameters unchanged and only through the source manager. On a tablet,
     * confirming just sets connectMode to 1.
     */
    public void connect2(final ConnectParameters parameters, final ConnectCallback callback) {
        LogUtils2.i(TAG, "vivocast connect");

        CommonUtils.checkWifiApVerify(new ActionCallback2() {
            @Override
            public void onConfirm() {
                LogUtils2.i(TAG, "vivocast connect confirmClick");
                connectMode = 1;
                if (sourceManager != null) {
                    sourceManager.connect(parameters, callback);
                }
            }
        });

    }

    /**
     * Builds the parameters from the scanned QR data: device id, Bluetooth MAC, token, the fixed
     * service action from AppConstants and a fixed connect-from value. The identity argument is
     * not placed into the parameters.
     */
    public void connectByQrCode(final String btMacAddr, final String deviceId, final String qrCodeToken, final String identity, final ConnectCallback callback) {
        LogUtils2.i(TAG, "vivocast connect scan qrcode");
        CommonUtils.checkWifiApVerify(new ActionCallback2() {
            @Override
            public void onConfirm() {
                LogUtils2.i(TAG, "vivocast connect confirmClick");
                connectMode = 0;
                ConnectParameters connectParameters = new ConnectParameters();
                connectParameters.setDeviceId(deviceId);
                connectParameters.setServiceId(AppConstants.CAST_SERVICE_ACTION);
                connectParameters.setBtMacAddr(btMacAddr);
                connectParameters.setQrCodeToken(qrCodeToken);
                connectParameters.setConnectFrom("16");
                if (sourceManager != null) {
                    sourceManager.connect(connectParameters, callback);
                }
            }
        });
    }

    /**
     * The IP argument is stored as the device name and serviceUrl as the service id. Connect-from
     * comes from the shared static ReportConfig.connectFrom, which ConnectCallbackImpl's tip
     * dialog sets to "15" before a disconnect. It is read when the user confirms, not when this
     * method is called.
     */
    public void connectByDevice(final String deviceIp, final String deviceUuid, final String serviceUrl, final ConnectCallback callback) {
        LogUtils2.i(TAG, "vivocast connect");
        DebugLogger.logWithTag(TAG, "vivocastDevice connect");
        CommonUtils.checkWifiApVerify(new ActionCallback2() {
            @Override
            public void onConfirm() {
                LogUtils2.i(TAG, "vivocast connect confirmClick");
                DebugLogger.logWithTag(TAG, "vivocast connect confirmClick");
                connectMode = 1;
                ConnectParameters connectParameters = new ConnectParameters();
                connectParameters.setDeviceId(deviceUuid);
                connectParameters.setServiceId(serviceUrl);
                connectParameters.setDeviceName(deviceIp);
                connectParameters.setConnectFrom(ReportConfig.connectFrom);
                // This connect path is the only one that can reach the sink manager.
                if (CommonUtils.isTabletDevice()) {
                    if (sinkManager != null) {
                        sinkManager.connect(connectParameters, callback);
                    }
                } else {
                    if (sourceManager != null) {
                        sourceManager.connect(connectParameters, callback);
                    }
                }
            }
        });

    }

    public void disconnect(String deviceIp) {
        LogUtils2.i(TAG, "vivocast disconnect");
        // Reset before forwarding, so it happens even when no delegate is present.
        connectMode = -1;

        if (CommonUtils.isTabletDevice()) {
            if (sinkManager != null) {
                sinkManager.disconnect(deviceIp);
            }
        } else {
            if (sourceManager != null) {
                sourceManager.disconnect(deviceIp);
            }
        }
    }

    public boolean isBackgroundScreenSupported() {
        boolean support = false;
        // Without a source manager, as on tablets, the answer stays false.
        if (sourceManager != null) {
            support = sourceManager.isSupportBackgroundScreenPhone();
        }
        LogUtils2.i(TAG, "isSupportBackgroundScreenPhone: " + support);
        return support;
    }

    public void setMessageRelay2(List<MessageInfo> list) {
        // getCastSettings is called again for the null check and the use. Each settings accessor
        // below follows the same guard.
        if (sourceManager != null && sourceManager.getCastSettings() != null) {
            sourceManager.getCastSettings().setMessageRelay(list);
        }
    }

    public List<MessageInfo> getMessageRelayList2() {
        if (sourceManager != null && sourceManager.getCastSettings() != null) {
            return sourceManager.getCastSettings().getMessageRelayList();
        } else {
            // A fresh empty list keeps callers free of null checks. Edits to it never reach the
            // settings.
            return new ArrayList<>();
        }
    }

    public boolean isFileReplyOpen2() {
        if (sourceManager != null && sourceManager.getCastSettings() != null) {
            return sourceManager.getCastSettings().isFileReplyOpen();
        } else {
            // Reports relay as closed when settings are unavailable.
            return false;
        }
    }

    public void setFileRelay2(boolean b) {
        LogUtils2.i(TAG, "setFileRelay: " + b);
        if (sourceManager != null && sourceManager.getCastSettings() != null) {
            sourceManager.getCastSettings().setFileRelay(b);
        }
    }

    /**
     * Hands the context and config to the one delegate picked in the constructor.
     */
    public void init(Context context, CastConfig params) {
        LogUtils2.i(TAG, "vivocast init");
        if (CommonUtils.isTabletDevice()) {
            if (sinkManager != null) {
                sinkManager.init(context, params);
            }
        } else {
            if (sourceManager != null) {
                sourceManager.init(context, params);
            }
        }
    }

    public void scan(ScanCallback cb) {
        LogUtils2.i(TAG, "scan");
        // Returns before any check, so a second scan while one is running neither restarts it nor
        // registers the new callback.
        if (scanning) {
            return;
        }

        // With Wi-Fi off or Bluetooth disabled, the scan is skipped and the flag stays false, so a
        // later call can try again.
        if (!CommonUtils.isWifiOpen(UpnpApplication.getInstance()) || !CommonUtils.isBluetoothEnabled()) {
            return;
        }
        LogUtils2.i(TAG, "vivocast scan");

        if (CommonUtils.isTabletDevice()) {
            if (sinkManager != null) {
                sinkManager.scan(cb);
            }
        } else {
            if (sourceManager != null) {
                sourceManager.scan(cb);
            }
        }
        // Set only after forwarding, and even when the delegate is null. If the delegate's scan
        // throws, the flag stays false.
        scanning = true;
    }

    public void stopScan() {
        LogUtils2.i(TAG, "stopScan");
        // Forwards only when this class believes a scan is running. After setScanning(false) the
        // delegate is not told to stop.
        if (scanning) {
            LogUtils2.i(TAG, "vivocast stopScan");
            if (CommonUtils.isTabletDevice()) {
                if (sinkManager != null) {
                    sinkManager.stopScan();
                }
            } else {
                if (sourceManager != null) {
                    sourceManager.stopScan();
                }
            }
            scanning = false;
        }
    }

    /**
     * ConnectCallbackImpl clears the flag after a successful connect without stopping the
     * delegate, so the next scan call is forwarded again.
     */
    public void setScanning(boolean scanning) {
        this.scanning = scanning;
    }


    public void startRecentAppToVirtualDisplay(String uri) {
        try {
            if (sourceManager != null) {
                // Looked up by name on the runtime class. getMethod finds only public methods with
                // these exact parameter types.
                Class<? extends CastSourceManagerImpl> clazz = sourceManager.getClass();
                final Method method = clazz.getMethod("startRecentAppToVirtualDisplay", String.class);
                method.invoke(sourceManager, uri);
            }
        } catch (Exception e) {
            // A missing method (NoSuchMethodException) or an error thrown inside it (wrapped in
            // InvocationTargetException) ends here. Either way the call becomes a logged no-op.
            LogUtils2.d(TAG, "startRecentAppToVirtualDisplay exception:" + e);
        }

    }

    public void taskMoveAppVirtualDisplay(int mDisplayId, Bundle bundle, String uri) {
        try {
            if (sourceManager != null) {
                Class<? extends CastSourceManagerImpl> clazz = sourceManager.getClass();
                // The lookup needs the primitive int.class to match the target's signature. invoke
                // then autoboxes mDisplayId.
                final Method method = clazz.getMethod("taskMoveAppVirtualDisplay", int.class, Bundle.class, String.class);
                method.invoke(sourceManager, mDisplayId, bundle, uri);
            }
        } catch (Exception e) {
            LogUtils2.d(TAG, "taskMoveAppVirtualDisplay exception:" + e);
        }

    }

    public void taskMoveAppVirtualDisplayFinish() {
        try {
            if (sourceManager != null) {
                Class<? extends CastSourceManagerImpl> clazz = sourceManager.getClass();
                // Looked up with no parameter types, so only a no-argument public method matches.
                final Method method = clazz.getMethod("taskMoveAppVirtualDisplayFinish");
                method.invoke(sourceManager);
            }
        } catch (Exception e) {
            LogUtils2.d(TAG, "taskMoveAppVirtualDisplayFinish exception:" + e);
        }

    }

}
