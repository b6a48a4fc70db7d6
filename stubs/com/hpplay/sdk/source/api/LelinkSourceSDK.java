// Stand-in for the LeLink cast SDK (com.hpplay, vendor, not served): the entry singleton. It keeps the listeners,
// options and screen size the app hands over. No LeLink receiver or LeLink server is reached: binding
// is refused, browsing finds nothing, a QR code resolves to no receiver, and nothing is mirrored.
package com.hpplay.sdk.source.api;

import android.content.Context;

import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.IParceResultListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.HashMap;
import java.util.Map;

public class LelinkSourceSDK {
    private static final LelinkSourceSDK INSTANCE = new LelinkSourceSDK();

    private final Map<Integer, Object[]> options = new HashMap<>();
    private IBrowseListener browseListener;
    private IConnectListener connectListener;
    private ILelinkPlayerListener playListener;
    private ILogCallback logCallback;
    private int screenWidth;
    private int screenHeight;

    public static LelinkSourceSDK getInstance() {
        return INSTANCE;
    }

    public void bindSdk(Context context, String appId, String appSecret, String oaid, IBindSdkListener listener) {
        if (listener != null) {
            listener.onBindCallback(false);
        }
    }

    public void addQRCodeToZenlerenServiceInfo(String url, IParceResultListener listener) {
        if (listener != null) {
            listener.onParceResult(0, null);
        }
    }

    public synchronized void setBrowseResultListener(IBrowseListener listener) {
        browseListener = listener;
    }

    public synchronized void setConnectListener(IConnectListener listener) {
        connectListener = listener;
    }

    public synchronized void setPlayListener(ILelinkPlayerListener listener) {
        playListener = listener;
    }

    public synchronized void setLogCallback(ILogCallback callback) {
        logCallback = callback;
    }

    public synchronized void setOption(int option, Object... values) {
        options.put(option, values);
    }

    public void startBrowse() {
    }

    public void stopBrowse() {
    }

    public void connect(LelinkServiceInfo info) {
    }

    public void startMirror(LelinkPlayerInfo info) {
    }

    public void stopPlay() {
    }

    public boolean isMirroring() {
        return false;
    }

    public synchronized void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }
}
