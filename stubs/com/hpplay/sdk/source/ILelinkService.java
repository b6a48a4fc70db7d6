// Stand-in for the LeLink cast SDK (com.hpplay, vendor, not served): the binder interface of the SDK's service
// (ZenlerenSdkService). The SDK binds it in the app's own process, so the stub is handed over as a local binder.
package com.hpplay.sdk.source;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.browse.api.AdInfo;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.List;

public interface ILelinkService extends IInterface {
    String DESCRIPTOR = "com.hpplay.sdk.source.ILelinkService";

    void addPinCodeToZenlerenServiceInfo(String pinCode) throws RemoteException;

    void addQRCodeToZenlerenServiceInfo(String qrCode) throws RemoteException;

    void addVolume() throws RemoteException;

    void browse(boolean fromNet, boolean again) throws RemoteException;

    boolean canPlayLocalMedia(LelinkServiceInfo info) throws RemoteException;

    boolean canPlayScreen(LelinkServiceInfo info) throws RemoteException;

    void connect(LelinkServiceInfo info) throws RemoteException;

    boolean disConnect(LelinkServiceInfo info) throws RemoteException;

    List<LelinkServiceInfo> getConnectInfos() throws RemoteException;

    int getOption(int key) throws RemoteException;

    void initSdkWithUserId(String appId, String appSecret, String userId, String userInfo, String extraInfo) throws RemoteException;

    void onAdClosed(AdInfo adInfo, int what, int extra) throws RemoteException;

    void onAdShow(AdInfo adInfo, int what) throws RemoteException;

    void pause() throws RemoteException;

    void resume() throws RemoteException;

    void seekTo(int position) throws RemoteException;

    void setAuthListener(AuthListener listener) throws RemoteException;

    void setConnectStatusListener(ConnectStatusListener listener) throws RemoteException;

    void setDebugMode(boolean debugMode) throws RemoteException;

    void setHttpSendRequestListener(HttpSendRequestCallback callback) throws RemoteException;

    void setInteractiveListener(InteractiveAdCallback callback) throws RemoteException;

    void setZenlerenPlayListenerListener(LelinkPlayerCallback callback) throws RemoteException;

    void setZenlerenServiceInfoListener(BrowseResultListener listener) throws RemoteException;

    void setLogCallback(LogCallback callback) throws RemoteException;

    void setOption(int key, String value) throws RemoteException;

    void setParceResultListener(ParceResultCallback listener) throws RemoteException;

    void setSystemApp(boolean isSystemApp) throws RemoteException;

    void setVolume(int volume) throws RemoteException;

    void startMirrorForPlayerInfo(LelinkPlayerInfo info) throws RemoteException;

    void startOnlineCheck(OnlineCheckListener listener, List<LelinkServiceInfo> list) throws RemoteException;

    void startPlayMedia(String url, int playType, boolean auth) throws RemoteException;

    void startPlayMediaForPlayerInfo(LelinkPlayerInfo info) throws RemoteException;

    void startPlayMediaImmed(LelinkServiceInfo info, String url, int playType, boolean auth) throws RemoteException;

    void stopBrowse() throws RemoteException;

    void stopPlay() throws RemoteException;

    void subVolume() throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this class overrides no onTransact, so incoming transactions
     * get only Binder's default handling.
     */
    abstract class ServiceStub extends Binder implements ILelinkService {
        public ServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ILelinkService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // Any binder without a local ILelinkService, such as one from another process, gives
            // null here, whereas an AIDL-generated asInterface wraps it in a forwarding proxy.
            return local instanceof ILelinkService ? (ILelinkService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
