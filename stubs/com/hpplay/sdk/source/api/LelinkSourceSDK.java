// Stand-in for the LeLink cast SDK (com.hpplay, vendor, not served): the entry singleton. bindSdk binds the SDK's
// service (com.hpplay.sdk.source.process.ZenlerenSdkService, declared in the app's manifest) in the app's process
// and hands every call to its binder; the service's events come back to the listeners the app set. Calls made
// before the binding completes wait for it. isMirroring follows the player events of a started mirror.
package com.hpplay.sdk.source.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.hpplay.sdk.source.BrowseResultListener;
import com.hpplay.sdk.source.ConnectStatusListener;
import com.hpplay.sdk.source.ILelinkService;
import com.hpplay.sdk.source.LelinkPlayerCallback;
import com.hpplay.sdk.source.ParceResultCallback;
import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.IParceResultListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LelinkSourceSDK {
    private static final String TAG = "LelinkSourceSDK";
    private static final String SERVICE = "com.hpplay.sdk.source.process.ZenlerenSdkService";
    private static final LelinkSourceSDK INSTANCE = new LelinkSourceSDK();

    private final Map<Integer, Object[]> options = new HashMap<>();
    private final List<Call> pending = new ArrayList<>();
    private ILelinkService service;
    private boolean binding;
    private volatile IBrowseListener browseListener;
    private volatile IConnectListener connectListener;
    private volatile ILelinkPlayerListener playListener;
    private ILogCallback logCallback;
    private volatile boolean mirrorStarting;
    private volatile boolean mirroring;
    private int screenWidth;
    private int screenHeight;

    private interface Call {
        void on(ILelinkService service) throws RemoteException;
    }

    public static LelinkSourceSDK getInstance() {
        return INSTANCE;
    }

    /** Runs the call on the bound service, or once it is bound. */
    private synchronized void call(Call call) {
        if (service == null) {
            pending.add(call);
            return;
        }
        try {
            call.on(service);
        } catch (RemoteException e) {
            Log.e(TAG, "service call failed", e);
        }
    }

    public void bindSdk(Context context, String appId, String appSecret, String oaid, IBindSdkListener listener) {
        synchronized (this) {
            if (service != null || binding) {
                if (listener != null && service != null) {
                    listener.onBindCallback(true);
                }
                return;
            }
            binding = true;
        }
        Intent intent = new Intent().setClassName(context, SERVICE);
        boolean bound = false;
        try {
            bound = bindService(context, intent, listener);
        } finally {
            // a bind refused (or thrown) leaves the SDK unbound, so that the next bindSdk tries again
            if (!bound) {
                synchronized (this) {
                    binding = false;
                }
                if (listener != null) {
                    listener.onBindCallback(false);
                }
            }
        }
    }

    private boolean bindService(Context context, Intent intent, IBindSdkListener listener) {
        return context.getApplicationContext().bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                ILelinkService bound = ILelinkService.ServiceStub.asInterface(binder);
                List<Call> calls;
                synchronized (LelinkSourceSDK.this) {
                    binding = false;
                    service = bound;
                    calls = new ArrayList<>(pending);
                    pending.clear();
                }
                try {
                    bound.setConnectStatusListener(connectStatus);
                    bound.setZenlerenServiceInfoListener(browseResult);
                    bound.setZenlerenPlayListenerListener(playerEvents);
                    for (Call call : calls) {
                        call.on(bound);
                    }
                } catch (RemoteException e) {
                    Log.e(TAG, "service setup failed", e);
                }
                if (listener != null) {
                    listener.onBindCallback(bound != null);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                synchronized (LelinkSourceSDK.this) {
                    service = null;
                }
                mirroring = false;
            }
        }, Context.BIND_AUTO_CREATE);
    }

    private final ConnectStatusListener connectStatus = new ConnectStatusListener() {
        @Override
        public void onConnect(LelinkServiceInfo info, int extra) {
            IConnectListener l = connectListener;
            if (l != null) {
                l.onConnect(info, extra);
            }
        }

        @Override
        public void onDisconnect(LelinkServiceInfo info, int what, int extra) {
            mirroring = false;
            IConnectListener l = connectListener;
            if (l != null) {
                l.onDisconnect(info, what, extra);
            }
        }
    };

    private final BrowseResultListener browseResult = (resultCode, services) -> {
        IBrowseListener l = browseListener;
        if (l != null) {
            l.onBrowse(resultCode, services);
        }
    };

    private final LelinkPlayerCallback playerEvents = new LelinkPlayerCallback() {
        private ILelinkPlayerListener listener() {
            return playListener;
        }

        @Override
        public void onStart() {
            if (mirrorStarting) {
                mirrorStarting = false;
                mirroring = true;
            }
            if (listener() != null) {
                listener().onStart();
            }
        }

        @Override
        public void onPause() {
            if (listener() != null) {
                listener().onPause();
            }
        }

        @Override
        public void onLoading() {
            if (listener() != null) {
                listener().onLoading();
            }
        }

        @Override
        public void onInfo(int type, int extra) {
            if (listener() != null) {
                listener().onInfo(type, extra);
            }
        }

        @Override
        public void onError(int what, int extra) {
            mirrorStarting = false;
            mirroring = false;
            if (listener() != null) {
                listener().onError(what, extra);
            }
        }

        @Override
        public void onCompletion() {
            mirroring = false;
            if (listener() != null) {
                listener().onCompletion();
            }
        }

        @Override
        public void onPositionUpdate(long duration, long position) {
            if (listener() != null) {
                listener().onPositionUpdate(duration, position);
            }
        }

        @Override
        public void onSeekComplete(int position) {
            if (listener() != null) {
                listener().onSeekComplete(position);
            }
        }

        @Override
        public void onStop() {
            mirroring = false;
            if (listener() != null) {
                listener().onStop();
            }
        }

        @Override
        public void onVolumeChanged(float percent) {
            if (listener() != null) {
                listener().onVolumeChanged(percent);
            }
        }
    };

    public void addQRCodeToZenlerenServiceInfo(String url, IParceResultListener listener) {
        ParceResultCallback callback = (resultCode, info) -> {
            if (listener != null) {
                listener.onParceResult(resultCode, info);
            }
        };
        call(s -> {
            s.setParceResultListener(callback);
            s.addQRCodeToZenlerenServiceInfo(url);
        });
    }

    public void setBrowseResultListener(IBrowseListener listener) {
        browseListener = listener;
    }

    public void setConnectListener(IConnectListener listener) {
        connectListener = listener;
    }

    public void setPlayListener(ILelinkPlayerListener listener) {
        playListener = listener;
    }

    public synchronized void setLogCallback(ILogCallback callback) {
        logCallback = callback;
    }

    public void setOption(int option, Object... values) {
        synchronized (this) {
            options.put(option, values);
        }
        call(s -> s.setOption(option, values.length > 0 ? String.valueOf(values[0]) : null));
    }

    public void startBrowse() {
        call(s -> s.browse(false, false));
    }

    public void stopBrowse() {
        call(ILelinkService::stopBrowse);
    }

    public void connect(LelinkServiceInfo info) {
        call(s -> s.connect(info));
    }

    public void startMirror(LelinkPlayerInfo info) {
        mirrorStarting = true;
        call(s -> s.startMirrorForPlayerInfo(info));
    }

    public void stopPlay() {
        call(ILelinkService::stopPlay);
    }

    public boolean isMirroring() {
        return mirroring;
    }

    public synchronized void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }
}
