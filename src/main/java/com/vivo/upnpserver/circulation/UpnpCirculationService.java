/*
 * Runs the bound service through which other apps drive circulation: device search, device
 * switching, playback commands and listener registration. Each incoming binder call first passes
 * onTransact, which compares the caller's signing-certificate SHA-1 with this app's own and
 * refuses a mismatch. Most calls then forward to the CirculationManager,
 * CirculationUpnpDeviceBrowserManager or UpnpCirculationDeviceManager singletons. Listeners are
 * held in static RemoteCallbackLists that are passed to those managers on registration, so the
 * managers can call clients back. Static notifier methods let the rest of the app push events, and
 * most of them act only while serviceBound is true, which onBind sets and onUnbind clears.
 */
package com.vivo.upnpserver.circulation;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.MirroringUtils;

import java.security.MessageDigest;
import java.util.Locale;

import app.circulation.CirculationManager;
import app.circulation.CirculationUpnpDeviceBrowserManager;
import app.circulation.UpnpCirculationDeviceManager;
import app.device.RemoteDevice2;
import app.presentation.BackgroundCastUtil;

public class UpnpCirculationService extends Service {

    private static final String TAG = "UpnpCirculationService";

    /**
     * These lists are static, so the registered callbacks are shared by every service instance and
     * by the managers that receive these same list objects. RemoteCallbackList keys each entry by
     * its binder and drops it when the client process dies.
     */
    private static RemoteCallbackList<BrowserListListener> browserListeners =
            new RemoteCallbackList<>();
    private static RemoteCallbackList<CirculationListener> circulationListeners =
            new RemoteCallbackList<>();
    private static RemoteCallbackList<OnPushListener> pushListeners =
            new RemoteCallbackList<>();
    private static RemoteCallbackList<OnMediaSinkPushListener> mediaSinkPushListeners =
            new RemoteCallbackList<>();
    private static RemoteCallbackList<ConnectDeviceListener> connectListeners =
            new RemoteCallbackList<>();
    /**
     * Set in onBind and cleared in onUnbind. The static notifiers below check it so that nothing
     * is sent when no client is bound.
     */
    private static boolean serviceBound = false;
    /**
     * One binder instance exists per service and is returned from onBind.
     */
    private UpnpCirculationService2.Stub binder =
            new UpnpCirculationService2.Stub() {

                @Override
                public void connectDevice(
                        int deviceType,
                        UpnpCirculationDeviceInfo appInfo,
                        String userName,
                        String deviceKey
                ) {
                }

                @Override
                public void seekPosition(CirculationPositionInfo positionInfo) {
                    // Passes the position and duration received from the client straight to
                    // CirculationManager.
                    CirculationManager.getInstance().onPositionInfo(positionInfo);
                }

                @Override
                public void setVolume(int volume) {
                    CirculationManager.getInstance().onVolumeChange(volume);
                }

                @Override
                public void sendCommand(int command, String accessToken, String url, String pushKey) {
                    // All four values go unchanged to CirculationManager.notifyOnCard, in the same
                    // order.
                    CirculationManager.getInstance().notifyOnCard(command, accessToken, url, pushKey);
                }

                @Override
                public void updatePlayUrl(String accessToken, String packageName) {
                    CirculationManager.getInstance().onMediaChange(accessToken, packageName);
                }

                @Override
                public String getDeviceName() {
                    // Returns the package reported by BackgroundCastUtil, or an empty string when
                    // it reports none, so this method never returns null.
                    if (BackgroundCastUtil.getCastPackage() != null) {
                        return BackgroundCastUtil.getCastPackage();
                    } else {
                        return "";
                    }
                }

                @Override
                public boolean isPlaying() {
                    CirculationManager.getInstance().stopPush();

                    return false;
                }

                @Override
                public void pause() {
                    CirculationManager.getInstance().exitCirculation();
                }

                @Override
                public void playVideo(VideoInfo videoInfo) {
                    Logger2.c(TAG, "call circulationVideo");
                    // The received VideoInfo, already rebuilt from its parcel, goes as it is to
                    // CirculationManager.
                    CirculationManager.getInstance().receiveCirculationVideo(videoInfo);
                }

                @Override
                public String getCurrentUrl() {
                    // Returns the name from MirroringUtils.getCastingThirdPartyAppName.
                    return MirroringUtils.getCastingThirdPartyAppName();
                }

                @Override
                public void setDeviceAlias(String alias) {
                }

                @Override
                public void registerDeviceStateListener(CirculationListener listener) {
                    Logger2.c(TAG, "registerCirculationListener");
                    // The same list object is handed to CirculationManager on every registration,
                    // so unregistering later needs no further call to the manager.
                    updateCallbackList(circulationListeners, listener, true);
                    CirculationManager.getInstance().setPushCallbacks(circulationListeners);
                }

                @Override
                public void unregisterDeviceStateListener(CirculationListener listener) {
                    Logger2.c(TAG, "unRegisterCirculationListener");
                    updateCallbackList(circulationListeners, listener, false);
                }

                @Override
                public void registerCirculationListener(BrowserListListener listener) {
                    Logger2.c(TAG, "registerBrowserListener");
                    // A null listener is rejected here before any binder call.
                    if (listener == null) {
                        Logger2.s(TAG, "registerBrowserListener: listener null ,return");
                        return;
                    }
                    // A failed descriptor lookup is only logged and leaves descriptor null, and a
                    // null descriptor does not block registration. The method returns without
                    // registering only when a known descriptor differs from IBrowserListListener.
                    String descriptor = null;
                    try {
                        descriptor = listener.asBinder().getInterfaceDescriptor();
                    } catch (Exception e) {
                        Logger2.f(TAG, "registerBrowserListener getInterfaceDescriptor error", e);
                    }

                    if (descriptor != null
                            && !"com.vivo.upnpserver.circulation.IBrowserListListener".equals(descriptor)) {
                        Logger2.s(TAG, "registerBrowserListener: wrong type: " + descriptor);
                        return;
                    }

                    UpnpCirculationService.this.updateCallbackList(
                            browserListeners, listener, true);
                    // The browser manager receives the shared list and so sees every later
                    // register and unregister on it.
                    CirculationUpnpDeviceBrowserManager.getInstance().setBrowserListeners(browserListeners);
                }


                @Override
                public void unregisterCirculationListener(BrowserListListener listener) {
                    Logger2.c(TAG, "unRegisterBrowerListener");
                    updateCallbackList(browserListeners, listener, false);
                }

                @Override
                public void registerPushListener(OnPushListener listener) {
                    Logger2.c(TAG, "registerPushListener");
                    if (listener == null) {
                        Logger2.s(TAG, "registerPushListener: listener null ,return");
                        return;
                    }
                    // Same descriptor check as for browser listeners, against the IOnPushListener
                    // descriptor.
                    String descriptor = null;
                    try {
                        descriptor = listener.asBinder().getInterfaceDescriptor();
                    } catch (Exception e) {
                        Logger2.f(TAG, "registerPushListener: getInterfaceDescriptor error", e);
                    }

                    if (descriptor != null
                            && !"com.vivo.upnpserver.circulation.IOnPushListener".equals(descriptor)) {
                        Logger2.s(TAG, "registerPushListener: wrong type: " + descriptor);
                        return;
                    }

                    UpnpCirculationService.this.updateCallbackList(
                            pushListeners, listener, true);
                    // Push results reach clients through this same shared pushListeners list.
                    CirculationManager.getInstance().setResultCallbacks(pushListeners);
                }

                @Override
                public void unregisterPushListener(OnPushListener listener) {
                    Logger2.c(TAG, "unRegisterPushListener");
                    updateCallbackList(pushListeners, listener, false);
                }

                @Override
                public void startDeviceSearch() {
                    // Starting and stopping device search are both delegated to the browser
                    // manager singleton.
                    CirculationUpnpDeviceBrowserManager.getInstance().startBrowser();
                }

                @Override
                public void stop() {
                    CirculationUpnpDeviceBrowserManager.getInstance().stopBrowser();
                }

                @Override
                public void startCirculation(
                        UpnpCirculationDeviceInfo sourceInfo,
                        UpnpCirculationDeviceInfo targetInfo,
                        int circulationLocation,
                        String accessToken,
                        String packageName
                ) {
                    // The five arguments pass unchanged to CirculationManager.changeDevice, in the
                    // same order.
                    CirculationManager.getInstance().changeDevice(
                            sourceInfo,
                            targetInfo,
                            circulationLocation,
                            accessToken,
                            packageName
                    );
                }

                @Override
                public UpnpCirculationDeviceInfo getLocalDeviceInfo() {
                    // Both this method and getConnectedDeviceInfo return the device currently
                    // selected in UpnpCirculationDeviceManager.
                    return UpnpCirculationDeviceManager.getInstance().getSelectedCirculationDevice();
                }

                @Override
                public UpnpCirculationDeviceInfo getConnectedDeviceInfo() {
                    return UpnpCirculationDeviceManager.getInstance().getSelectedCirculationDevice();
                }

                @Override
                public void registerConnectListener(ConnectDeviceListener listener) {
                    Logger2.c(TAG, "registerConnectListener");
                    // The single connectListeners list goes to both the device manager and
                    // CirculationManager, so either one can notify clients.
                    updateCallbackList(connectListeners, listener, true);
                    UpnpCirculationDeviceManager.getInstance().setListeners(connectListeners);
                    CirculationManager.getInstance().setDeviceChangeCallbacks(connectListeners);

                }

                @Override
                public void unregisterConnectListener(ConnectDeviceListener listener) {
                    Logger2.c(TAG, "unRegisterConnectListener");
                    updateCallbackList(connectListeners, listener, false);
                }

                @Override
                public void registerMediaSinkPushListener(OnMediaSinkPushListener listener) {
                    Logger2.c(TAG, "registerMediaSinkPushListener");
                    if (listener == null) {
                        Logger2.s(TAG, "registerMediaSinkPushListener: listener null ,return");
                        return;
                    }
                    // Same descriptor check as for browser listeners, against the
                    // IOnMediaSinkPushListener descriptor.
                    String descriptor = null;
                    try {
                        descriptor = listener.asBinder().getInterfaceDescriptor();
                    } catch (Exception e) {
                        Logger2.f(TAG, "registerMediaSinkPushListener: getInterfaceDescriptor error", e);
                    }

                    if (descriptor != null
                            && !"com.vivo.upnpserver.circulation.IOnMediaSinkPushListener".equals(descriptor)) {
                        Logger2.s(TAG, "registerMediaSinkPushListener: wrong type: " + descriptor);
                        return;
                    }

                    UpnpCirculationService.this.updateCallbackList(
                            mediaSinkPushListeners, listener, true);
                    CirculationManager.getInstance().setMediaSinkCallbacks(mediaSinkPushListeners);
                }

                @Override
                public void unregisterMediaSinkPushListener(OnMediaSinkPushListener l) {
                    Logger2.c(TAG,"unRegisterMediaSinkPushListener");
                    updateCallbackList(mediaSinkPushListeners,l,false);
                }

                @Override
                public boolean onTransact(
                        int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                    // Runs before every incoming call is dispatched. It maps the calling uid to
                    // package names, takes the first one, and passes the call to super.onTransact
                    // only when that package's certificate hash string equals this app's own.
                    // Otherwise it returns false and the call is not dispatched.
                    String packageName = null;
                    PackageManager pm = UpnpCirculationService.this.getPackageManager(); // 包管理器
                    // getPackagesForUid may return null or several names for a shared uid; only
                    // the first name is compared.
                    String pkgs[] = pm.getPackagesForUid(Binder.getCallingUid());

                    if (pkgs != null && pkgs.length > 0) {
                        packageName = pkgs[0];
                    }

                    if (packageName == null) {
                        Logger2.c(TAG, " onTransact :  packageName is null ");
                        return false;
                    }

                    // A null hash means the caller's package info or certificate could not be
                    // read, and the call is refused.
                    String appSignature = getSignatureSha1(packageName);
                    if (appSignature == null) {
                        Logger2.c(TAG, " onTransact :  signature is null ");
                        return false;
                    }
                    // This hash is computed again on every transaction. If it is null, equals
                    // returns false and the call is refused.
                    String mySignature = getSignatureSha1(UpnpApplication.getInstance().getPackageName());
                    if (!appSignature.equals(mySignature)) {
                        Logger2.c(TAG, " onTransact :  signature not match ");
                        return false;
                    }

                    return super.onTransact(code, data, reply, flags);
                }

                @Override
                public boolean isSameDevice(
                        UpnpCirculationDeviceInfo source,
                        UpnpCirculationDeviceInfo target

                ) {
                    // Returns CirculationManager.canChangeDevice for the source and target
                    // devices.
                    return CirculationManager.getInstance().canChangeDevice(source, target);
                }

                @Override
                public void setCurrentUrl(String url) {
                }


            };

    /**
     * Stops this service, e.g. when a car link takes over.
     */
    public static void stopService() {
        // Uses the application context, so it can be called from anywhere in the app.
        Context context = UpnpApplication.getInstance();
        context.stopService(new Intent(context, UpnpCirculationService.class));
    }

    /**
     * Static, so it reports the binding state shared by every instance of this service.
     */
    public static boolean isServiceBound() {
        return serviceBound;
    }

    public static void setCirculationEnabled(boolean enabled) {
        // Unlike most notifiers here, this one runs whether or not a client is bound.
        CirculationManager.getInstance().onCirculationResult(enabled);
    }

    public static void resumeCirculation() {
        // Guarded by serviceBound so that no manager is told to notify clients while none is
        // bound; the guarded notifiers below follow the same pattern.
        if (serviceBound) {
            CirculationManager.getInstance().notifyComplete();
        }
    }

    public static void setDeviceListener(RemoteDevice2 device) {
        if (serviceBound) {
            UpnpCirculationDeviceManager.getInstance().notifyDeviceConnected(device);
        }
    }

    public static void stopDeviceSearch() {
        if (serviceBound) {
            UpnpCirculationDeviceManager.getInstance().notifyDeviceDisconnected();
        }
    }

    public static void releaseDeviceSearch() {
        if (serviceBound) {
            // Besides a bound client, the browse result is broadcast to browserListeners only
            // while the application reports no car link.
            if (!UpnpApplication.getInstance().isCarLinked()) {
                CirculationUpnpDeviceBrowserManager.broadcastBrowseResult(browserListeners);
            }
        }
    }

    public static void stopCirculation() {
        if (serviceBound) {
            CirculationManager.getInstance().notifyNext();
        }
    }

    public static void setPlaybackEnabled(boolean enabled) {
        if (serviceBound) {
            CirculationManager.getInstance().onPlayStateChange(enabled);
        }
    }

    public static void pausePlayback() {
        if (serviceBound) {
            CirculationManager.getInstance().notifyPre();
        }
    }

    public static void setMuteState(boolean muted) {
        if (serviceBound) {
            CirculationManager.getInstance().notifySeekResult(muted);
        }
    }

    public static void seekPlayback() {
        if (serviceBound) {
            CirculationManager.getInstance().notifyStopMedia();
        }
    }

    private <T extends IInterface> void updateCallbackList(
            RemoteCallbackList<T> list, T listener, boolean register) {
        if (register) {
            // register links to the listener's binder death and leaves an already registered
            // binder as it is. unregister of a binder not in the list returns false, and that
            // result is ignored here.
            list.register(listener);
        } else {
            list.unregister(listener);
        }
    }

    public String getSignatureSha1(String packageName) {

        try {
            // Only the first signer's certificate is hashed. A missing package, an empty signature
            // array or an unavailable digest ends in the catch and yields null.
            Signature[] sigs = getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            byte[] cert = sigs[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(cert);
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < publicKey.length; i++) {
                // The 0xFF mask keeps negative bytes positive, so byte -1 becomes FF and not
                // FFFFFFFF. Each byte becomes two upper-case hex digits plus a colon, with a
                // leading 0 for single digits: bytes 0x0A and 0xFF give "0A:FF:". A SHA-1 digest
                // has 20 bytes, so the result is 60 characters long and ends with a colon.
                String appendString = Integer.toHexString(0xFF & publicKey[i]).toUpperCase(Locale.US);
                if (appendString.length() == 1) {
                    hexString.append("0");
                }
                hexString.append(appendString);
                hexString.append(":");
            }
            return hexString.toString();
        } catch (Exception e) {
            Logger2.e(TAG, "getSHA1Signature Exception : " + e.getMessage());
            return null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The flag is set before logging. A failure while reading the enter_type extra, which
        // defaults to -1, is only logged and the binder is still returned.
        serviceBound = true;
        Logger2.i(TAG, "Service:onBind success");
        try {
            Logger2.i(
                    TAG,
                    "Service:onBind，from：" + intent.getIntExtra("enter_type", -1)
            );
        } catch (Exception e) {
            Logger2.e(TAG, "Service:onBind error:" + e.toString());
        }

        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger2.i(TAG, "onUnbind");
        // onUnbind runs once all clients have unbound, so clearing the flag here means no bound
        // client remains.
        serviceBound = false;
        return super.onUnbind(intent);
    }
}
