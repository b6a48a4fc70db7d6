package com.vivo.upnpserver.application;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Application;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.hardware.devicestate.DeviceStateManager;
import android.media.AudioFeatures;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.IRotationWatcher;
import android.view.Surface;
import android.view.View;

import androidx.annotation.RequiresApi;

import com.bbk.cloud.backupsdk.open.BBKCloudBackupSDK;
import com.evrebex.maxhub.crcp.info.SystemProperties;
import com.evrebex.maxhub.screensharesdk.MirrorQualityControl;
import com.evrebex.maxhub.screensharesdk.ScreenShare;
import com.evrebex.maxhub.screensharesdk.common.utils.RLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hpplay.common.utils.ScreenUtil;
import com.hpplay.sdk.source.api.LelinkSourceSDK;
import com.torviria.core.utils.VBlurUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.vivo.castmodule.common.CastConfig;
import com.vivo.castmodule.common.gson.MessageInfo;
import com.vivo.castmodule.common.utils.ToastUtils;
import com.vivo.httpdns.HttpDnsService;
import com.vivo.identifier.IdentifierManager;
import com.vivo.seckeysdk.SecurityKeyCipher;
import com.vivo.tipshelper.TipsHelperSdk;
import com.vivo.tipshelper.data.NetEnv;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.activity.VClockGuideActivity;
import com.vivo.upnpserver.capture.CaptureMirrorManager;
import com.vivo.upnpserver.circulation.UpnpCirculationService;
import com.vivo.upnpserver.events.EventBus;
import com.vivo.upnpserver.receiver.BluetoothReceiver;
import com.vivo.upnpserver.receiver.DocumentPlayStateReceiver;
import com.vivo.upnpserver.receiver.NetworkConnectChangedReceiver;
import com.vivo.upnpserver.receiver.UserSwitchReceiver;
import com.vivo.upnpserver.receiver.WifiApReceiver;
import com.vivo.upnpserver.receiver.WifiDisplayStatusReceiver;
import com.vivo.upnpserver.receiver.WifiP2PStatusReceiver;
import com.vivo.upnpserver.report.bean.SwitchStatusListReportBean;
import com.vivo.upnpserver.report.bean.SwitchStatusPkgReportBean;
import com.vivo.upnpserver.report.bean.SwitchStatusSEReportBean;
import com.vivo.upnpserver.service.LocalPushServiceManager;
import com.vivo.upnpserver.snapcast.BluetoothDisconnectReceiver;
import com.vivo.upnpserver.snapcast.SnapCastManager;
import com.vivo.upnpserver.snapcast.SnapWfdReceiver;
import com.vivo.upnpserver.utils.ActivityStackUtils;
import com.vivo.upnpserver.utils.AppPkgListenerUtils;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.FlavorDialogUtils;
import com.vivo.upnpserver.utils.ImeiUtils;
import com.vivo.upnpserver.utils.LogBufferUtils;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.NetworkUtils2;
import com.vivo.upnpserver.utils.PushStatusMarkUtils;
import com.vivo.upnpserver.utils.SharedPrefUtils;
import com.vivo.upnpserver.utils.SystemPropertyUtils;
import com.vivo.upnpserver.utils.UpnpMediaShareUtils;
import com.vivo.vcode.TrackerConfig;
import com.vivo.vcodeimpl.identifier.IIdentifier;

import dalrolor.DalroLorManager;

import app.presentation.BackgroundCastUtil;

import upnp.backup.UpnpBackupHandler;

import app.gardalor.GardaLorHelper;

import app.floatball.FloatingBallPositionStore;

import carlink.kit.CarLinkKit;

import carlink.CarLinkListener;

import car.cast.CarCastDevice;
import car.cast.CarMediaInteractor;

import cast.connect.CastManager;
import cast.connect.ConnectCallbackImpl;
import cast.connect.VivoCastCallbacks;
import cast.connect.VivoCastConfig;

import app.renderer.DlnaDevice;
import app.renderer.ZenlerenDevice;
import app.renderer.PlainDevice;
import app.renderer.VivoCastDevice;

import report.ReportManager2;

import app.circulation.UpnpCirculationDeviceManager;

import obdeto.ObdeToManager;

import app.device.RemoteDevice2;

import displayutil.DisplayInfo2;

import event.InputMethodStateEvent;

import devicefinder.BaseDeviceFinder;

import flip.sensor.FlipAnalyzer;

import app.ui2.ScreenOffDialog;

import history.HistoryManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

import callback.AdapterStateCallback;
import callback.CastPanelCallback;
import callback.CastStateCallback;
import callback.DialogActionListener;
import callback.DispatchCallback;
import callback.GrowableBuffer;
import callback.ScreenResult;
import listener.ConnectionListener;
import s9.OrientationListener;

import logbuffer.LogBufferManager;

import sdk.SdkInitHelper;

import callout.CalloutManager;
import callout.DocumentManager;

import app.cast.AudioPushBiz;
import app.cast.DocumentPushBiz;
import app.cast.WifiDisplayController;

import config.ReportConfig;

import vivo.cast.api.CommonApi;
import vivo.cast.api.CastSdk;

import startup.StartupConfig;

import app.task.TaskExecutor;

import app.report.EventTracker;

import app.upnp.UpnpDeviceManager;

public class UpnpApplication extends Application implements CastStateCallback {
    private static final String TAG = "UpnpApplication";
    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private static UpnpApplication instance = null;
    public static boolean sDebugEnabled = false;
    public static boolean sLogEnabled = false;
    private static int deviceState = -1;
    public int flipThemeId;
    public static int sPushTypeCache = -1;
    public static long sLastTimestamp = -1;
    private static IBinder pemBinder = null;
    private Activity currentActivity = null;//当前 activity
    private Activity mainActivity;
    private int currentPushType = -1;
    private boolean isDisplayed = false;
    private String currentActivityName = null;//当前的 activity 名称
    private SecurityKeyCipher securityKeyCipher = null;
    private boolean isStarted = false;
    private boolean keyguardAppStarted = false;
    private CarMediaInteractor carProxy;
    private CountDownLatch carProxyInitLatch = new CountDownLatch(1);
    private boolean carProxyInitializing = false;
    private TaskExecutor taskExecutor;
    private int activityStartCount = 0;
    private boolean isPadConnectSupported;
    private OrientationListener configChangeListener;
    private boolean lastPadState = false;
    private List<CastStateCallback> netObservers = new ArrayList<>();
    private List<CastPanelCallback> showPlayObservers = new ArrayList<>();//通知展示信息栏
    private List<GrowableBuffer> playStateObservers = new ArrayList<>();
    private List<DispatchCallback> mirrorObservers = new ArrayList<>();
    private List<ConnectionListener> connectionListeners = new ArrayList<>();
    private AdapterStateCallback sessionHolder;
    private DialogActionListener playerHolder;
    private int currentOrientation = -1;//当前屏幕的方向
    private String nightMode;//当前的深色主题
    private String screenResolution = "";//屏幕分辨率
    private boolean blockDlnaSearch = false;
    private boolean isLocked = false;
    private boolean isGameScene;
    private boolean isMultiTaskMode;
    private boolean isCarLinked = false;
    public boolean isRegisterEasyShare = false;
    private boolean noteWaiting;
    private boolean needsWakeCheck;
    private Object sdkInstance;
    private FlipAnalyzer screenOffManager;
    private AudioFeatures audioFeatures;

    private View rootView = null;
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger2.debug(TAG, "mScreenReceiver action = " + action);
            UpnpDeviceManager deviceManager = UpnpDeviceManager.getInstance();
            DocumentManager documentManager = DocumentManager.getInstance(UpnpApplication.this);
            CalloutManager calloutManager = CalloutManager.getInstance(UpnpApplication.this);

            if (Intent.ACTION_USER_PRESENT.equals(action)) {
                if(documentManager.isShowing()) {
                    documentManager.setVisibility(View.VISIBLE);
                }
                if(calloutManager.isShowing()) {
                    calloutManager.setVisibility(View.VISIBLE);
                }
                if (needsWakeCheck) {
                    documentManager.refresh();
                    calloutManager.refresh();
                    needsWakeCheck = false;
                }
                deviceManager.setScreenOn(true);
                if (CommonUtils.isScreenMirroring(getApplicationContext())
                        || CommonUtils.isCaptureMirroring(instance.getApplicationContext())
                        || GardaLorHelper.getInstance().isMirroring()) {
                    if (CommonUtils.isFoldedState(deviceState)) {
                        BackgroundCastUtil.setLoadingVisible(context, true);
                    } else {
                        BackgroundCastUtil.setKeyguardVisible(context, false);
                    }
                } else {
                    Logger2.debug(TAG, "not mirroring, return");
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if(documentManager.isShowing()) {
                    documentManager.setVisibility(View.GONE);
                }
                if(calloutManager.isShowing()) {
                    calloutManager.setVisibility(View.GONE);
                }
                deviceManager.setScreenOn(false);
                final KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                getTaskExecutor().getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setScreenLockState(context,keyguardManager);
                    }
                }, 1000);
                if (keyguardManager.isKeyguardLocked()) {
                    LogBufferUtils.logWithTag(TAG, "onUpnpPlayStateChange " + CommonUtils.isDlnaPushing());
                    if (CommonUtils.isDlnaPushing()) {
                        int curThemeId = Settings.System.getInt(getContentResolver(), "lock_screen_theme_id", 0);
                        boolean isbigFingerPrint = CommonUtils.isBigFingerPrint(getApplicationContext());
                        Logger2.debug(TAG, " UpnpApplication onReceive curThemeId:" + curThemeId + "; isbigFingerPrint:" + isbigFingerPrint + " isDlnaPushing " + CommonUtils.isDlnaPushing());
                        LogBufferUtils.logWithTag(TAG, " onKeyguardShowingStateChange curThemeId:" + curThemeId + "; isbigFingerPrint:" + isbigFingerPrint);
                    }
                }
            }
        }
    };

    private BroadcastReceiver notesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.vivo.upnpserver.notes.completed".equals(intent.getAction())){
                Handler handler = new Handler();
                if(CommonUtils.shouldDelayStop()){
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DocumentPushBiz.getInstance(getApplicationContext()).stopBackgroundCast();
                        }
                    },100L);
                } else {
                    DocumentPushBiz.getInstance(getApplicationContext()).unlockPresentation2();
                }

            }
        }
    };

    class InputMethodStateObserver extends ContentObserver {
        InputMethodStateObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            boolean isShown = Settings.System.getInt(getContentResolver(), "input_method_state", 0) == 1;
            EventBus.getDefault().post(new InputMethodStateEvent(isShown));
        }
    }

    private BroadcastReceiver inputMethodReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.vivo.inputmethod.status".equals(action)) {
                try {
                    int status = intent.getIntExtra("status", 0);
                    Logger2.debug(TAG, "mInputMethodReceiver - onReceive():" + status);
                    EventBus.getDefault().post(new InputMethodStateEvent(status == 1));
                } catch (Exception e) {
                    Logger2.error(TAG, "mInputMethodReceiver - onReceive() e " + e);
                }
            }
        }
    };

    private BroadcastReceiver firstOffScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            RemoteDevice2 device = UpnpDeviceManager.getInstance().getCurrentDevice();
            if ("vivo.intent.action.firstoffscreen".equals(action) && device != null && !(device instanceof VivoCastDevice)) {
                Logger2.debug(TAG, "FirstOffScreenReceiver - onReceive()");
                int isOffScreen = Settings.Secure.getInt(getContentResolver(), "vscreen_always_on", 1);
                if (isOffScreen == 1) {
                    return;
                }
                Settings.Secure.putString(getInstance().getContentResolver(), " vscreen_first_off ", "1");
                ScreenOffDialog.getInstance().showScreenOffTipsDialog(getApplicationContext());
                CommonUtils.setFirstOffScreenShown(getApplicationContext(),true);
            }
        }
    };
    private boolean vpnAvailable;
    private ConnectivityManager.NetworkCallback vpnCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            Logger2.info(TAG, "vpn is available");
            vpnAvailable = true;
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            Logger2.info(TAG, "vpn is onLost");
            vpnAvailable = false;
        }
    };
    private ConnectivityManager.NetworkCallback wifiCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            Logger2.debug(TAG,"mWifiCb onAvailable");
            super.onAvailable(network);
            blockDlnaSearch = false;
        }

        @Override
        public void onLost(Network network) {
            Logger2.debug(TAG,"mWifiCb onLost");
            super.onLost(network);
            blockDlnaSearch = true;
            Logger2.debug(TAG,"mWifiCb onLost mBlockDlnaSearch \uff1a " + blockDlnaSearch);

            instance.getTaskExecutor().getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    blockDlnaSearch = false;
                    Logger2.debug(TAG,"mWifiCb onLost end ");
                }
            }, 500);
        }
    };

    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        private final String reasonExtra = "reason";
        private final String homeKeyReason = "homekey";
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger2.debug(TAG," key   onReceive = " + intent.getAction() );
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                String reason = intent.getStringExtra(reasonExtra);
                Bundle extras = intent.getExtras();
                if(extras!=null){
                    Logger2.debug(TAG," key   onReceive = " + extras.keySet().toString() );
                }
                Logger2.debug(TAG," reason = " + reason);
                if (homeKeyReason.equals(reason)) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                        // Home key pressed: no further action.
                    }
                }
            }
        }
    };

    /**binder to vivo_Pem_Service*/
    private ServiceConnection serviceConnection = new  ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Logger2.debug(TAG, "onServiceConnected name = " + name.toString());
            pemBinder = binder;
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger2.debug(TAG, "onServiceDisconnected name = " + name.toString());
            pemBinder = null;
        }
    };

    public static UpnpApplication getInstance() {
        return instance;
    }

    private class RotationWatcher extends IRotationWatcher.Stub {
        UpnpApplication owner;
        @Override
        public void onRotationChanged(int rotation) {
            Logger2.debug(TAG, " onRotationChanged rotation: " + rotation);
            final Configuration config = owner.getResources().getConfiguration();
            switch (rotation) {
                case Surface.ROTATION_0:
                    config.orientation = Configuration.ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    config.orientation = Configuration.ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    config.orientation = Configuration.ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    config.orientation = Configuration.ORIENTATION_LANDSCAPE;
                    break;
                default:
                    return;
            }
            UpnpApplication.getInstance().getTaskExecutor().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    owner.onConfigurationChanged(config);
                }
            });
        }
    };

    private BroadcastReceiver themeFlipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.bbk.theme.ACTION_FLIP_APPLY".equals(intent.getAction())) {
                int flipThemeId = Settings.Secure.getInt(getApplicationContext().getContentResolver(), "flip_screen_theme_resid", 0);
                if (flipThemeId == 0) {
                    flipThemeId = Settings.Global.getInt(getApplicationContext().getContentResolver(), "flip_screen_theme_resid", 0);
                }
                instance.flipThemeId = flipThemeId;
            }
        }
    };

    private BroadcastReceiver easyShareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int mirrorResult = intent.getIntExtra("state", -1);
            Logger2.info(TAG, "EasyShareBroadcastReceiver result:" + mirrorResult +
                    ",isRegisterEasyShare:" + isRegisterEasyShare);
            try {
                if(isRegisterEasyShare){
                    if (mirrorResult == 2) {
                        CaptureMirrorManager.getInstance().setCloseResult(true);
                        CaptureMirrorManager.getInstance().stopMirror();
                        unregisterReceiver(easyShareReceiver);
                        isRegisterEasyShare = false;
                    }else if (mirrorResult == 3){
                        CaptureMirrorManager.getInstance().setCloseResult(false);
                        CaptureMirrorManager.getInstance().stopMirror();
                        unregisterReceiver(easyShareReceiver);
                        isRegisterEasyShare = false;
                    }
                }
            } catch (Exception e) {
                Logger2.error(TAG,"unregister EasyShareBroadcast receiver failed:" + e.toString());
            }
        }
    };

    public SecurityKeyCipher getSecurityKeyCipher() {
        if (securityKeyCipher == null) {
            securityKeyCipher = SecurityKeyCipher.getInstance(this,
                    "AAAAeQAAAADv6zLjAAEAAAAEDmZvckNvbnN0cnVjdG9yE2NvbS52aXZvLnVwbnBzZXJ2ZXIQTWJ0VGs1bVZLN2hkRVp0ZgVDbG9zZSt7InByb3RlY3Rpb25UaHJlYWRNb2RlIjowLCJzZWN1cml0eU1vZGUiOjB9AA");
        }
        return securityKeyCipher;
    }

    public TaskExecutor getTaskExecutor() {
        if (taskExecutor == null) {
            taskExecutor = new TaskExecutor();
        }
        return taskExecutor;
    }

    public CarMediaInteractor getCarProxyInstance() {
        return carProxy;
    }

    public boolean isCarProxyReady() {
        if(!isCarLinked()){
            return false;
        }
        try {
            carProxyInitLatch.await();
        } catch (InterruptedException e) {
            Logger2.error(TAG, "carProxyInitLatch wait: " + e.getMessage());
        }
        return carProxy != null;
    }

    public int getCurrentPushType() {
        return currentPushType;
    }

    public void setCurrentPushType(int pushType) {
        Logger2.info(TAG, " setmCurrPushType " + pushType);
        currentPushType = pushType;
    }

    public void setPushType(int pushType) {
        setCurrentPushType(pushType);
    }

    public DialogActionListener getPlayerHolder() {
        return playerHolder;
    }

    public boolean isPadConnectSupported() {
        return isPadConnectSupported;
    }

    public void setPadConnectSupported(boolean supported) {
        this.isPadConnectSupported = supported;
    }

    public int getCurrentOrientation() {
        return currentOrientation;
    }

    public boolean isStarted() {
        return isStarted;
    }

    public void setStarted(boolean started) {
        this.isStarted = started;
    }

    public boolean isMultiTaskMode() {
        return isMultiTaskMode;
    }

    public boolean isVpnAvailable() {
        return vpnAvailable;
    }

    public boolean isBlockDlnaSearch() {
        return blockDlnaSearch;
    }

    public AdapterStateCallback getSessionHolder() {
        return sessionHolder;
    }

    public void setSessionHolder(AdapterStateCallback sessionHolder) {
        this.sessionHolder = sessionHolder;
    }

    public boolean isDisplayed() {
        return isDisplayed;
    }

    public View getRootView() {
        return rootView;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public Activity getCurrentActivityInstance() {
        return currentActivity;
    }

    public Activity getTopActivity() {
        return currentActivity;
    }

    public void setMainActivity(Activity activity) {
        mainActivity = activity;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public boolean isGameScene() {
        return isGameScene;
    }

    private void registerBluetoothDisconnectReceiver() {
        Logger2.info(TAG, "Registering Bluetooth disconnect broadcast");
        IntentFilter intent = new IntentFilter();
        intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        BroadcastReceiver bluetoothDisconnectReceiver = new BluetoothDisconnectReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(bluetoothDisconnectReceiver, intent, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(bluetoothDisconnectReceiver, intent);
        }
    }

    private void registerBluetoothReceiver() {
        IntentFilter intent = new IntentFilter();
        intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        BroadcastReceiver bluetoothReceiver = new BluetoothReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(bluetoothReceiver, intent, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(bluetoothReceiver, intent);
        }
    }

    private void registerDocumentPlayStateReceiver() {
        IntentFilter intent = new IntentFilter();
        intent.addAction("com.vivo.upnpserver.document.play.state.changed");
        DocumentPlayStateReceiver playStateReceiver = new DocumentPlayStateReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(playStateReceiver, intent, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(playStateReceiver, intent);
        }
    }

    public boolean isNoteWaiting() {
        return noteWaiting;
    }

    public void setShowPlayObserver(CastPanelCallback observer) {
        showPlayObservers.clear();
        showPlayObservers.add(observer);
    }

    public void removeShowPlayObserver(CastPanelCallback observer) {
        Logger2.info(TAG, " UpnpApplication removeShowPlayObserver");
        if (showPlayObservers.contains(observer)) {
            showPlayObservers.remove(observer);
        }
    }

    /** The push whose panel the ball and the notification show: the one started last. */
    public boolean isShowPlayObserver(CastPanelCallback observer) {
        return showPlayObservers.contains(observer);
    }

    private void registerNotesReceiver() {
        IntentFilter intent = new IntentFilter();
        intent.addAction("com.vivo.upnpserver.notes.completed");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(notesReceiver, intent, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(notesReceiver, intent);
        }
    }

    public void addObserver(GrowableBuffer observer) {
        if (!playStateObservers.contains(observer)) {
            playStateObservers.add(observer);
        }
    }

    public void removeObserver(GrowableBuffer observer) {
        if (playStateObservers.contains(observer)) {
            playStateObservers.remove(observer);
        }
    }

    public boolean isPlayStateObserversEmpty() {
        return playStateObservers == null || playStateObservers.size() <= 0;
    }

    public void addMirrorObserver(DispatchCallback observer) {
        if (!mirrorObservers.contains(observer)) {
            mirrorObservers.add(observer);
        }
    }

    public void removeMirrorObserver(DispatchCallback observer) {
        if (mirrorObservers.contains(observer)) {
            mirrorObservers.remove(observer);
        }
    }

    /**
     * A screen that follows the cast: told of device changes as a play-state observer, and of
     * projection and disconnect as a connection listener.
     */
    public <T extends GrowableBuffer & ConnectionListener> void registerStateListener(T listener) {
        addObserver(listener);
        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public <T extends GrowableBuffer & ConnectionListener> void unregisterStateListener(T listener) {
        removeObserver(listener);
        connectionListeners.remove(listener);
    }

    public void setLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    public void setNoteWaiting(boolean waiting) {
        this.noteWaiting = waiting;
    }

    public void setNeedsWakeCheckFlag(boolean needsWakeCheck) {
        this.needsWakeCheck = needsWakeCheck;
    }

    public void setPlayerHolder(DialogActionListener playerHolder) { this.playerHolder = playerHolder; }

    public void setConfigChangeListener(OrientationListener listener) {
        this.configChangeListener = listener;
    }

    public void setDisplayed(boolean isDisplayed) {
        this.isDisplayed = isDisplayed;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public void unregisterAudioFeatures() {
        if (audioFeatures != null) {
            audioFeatures.unregisterAudioFeatureCallback(audioFeatureCallback, "TrackState", null);
            audioFeatures = null;
        }
    }

    public void notifyPlayStateObservers() {
        if (playStateObservers != null && playStateObservers.size() > 0) {
            for (GrowableBuffer observer : playStateObservers) {
                observer.onPlayStateChanged();
            }
        }
    }

    public void notifyKeyguardAppStart() {
        Logger2.info(TAG, " notifyKeyguardAppStart:  " + keyguardAppStarted);
        if (keyguardAppStarted) {
            return;
        }
        keyguardAppStarted = true;
        try {
            Intent intent = new Intent();
            intent.setAction("com.vivo.upnpserver.oncreate");
            getInstance().sendBroadcast(intent, "com.vivo.upnpserver.oncreate.PERMISSION");
        } catch (SecurityException e) {
            Logger2.error(TAG, " notifyKeyguardAppStart " + e.toString());
        }
    }

    public void notifyMirrorServiceObserver() {
        Logger2.info(TAG, " UpnpApplication notifyMirrorServiceObserver");
        List<DispatchCallback> listenerList = new ArrayList<>();
        if (!mirrorObservers.isEmpty()) {
            Iterator<DispatchCallback> iterator = mirrorObservers.iterator();
            while (iterator.hasNext()) {
                DispatchCallback observer = iterator.next();
                if (observer != null) {
                    listenerList.add(observer);
                    observer.onMirrorServiceOn();
                }
                iterator.remove();
            }
        }
        mirrorObservers.addAll(listenerList);
    }

    /** Screen projection (mirroring) started (true) or ended (false). */
    public void notifyProjectionChanged(boolean on) {
        Logger2.info(TAG, " UpnpApplication notifyProjectionChanged " + on);
        for (ConnectionListener listener : new ArrayList<>(connectionListeners)) {
            listener.onProjectionChanged(on);
        }
    }

    /** The cast device went away. */
    public void notifyDisconnected() {
        for (ConnectionListener listener : new ArrayList<>(connectionListeners)) {
            listener.onDisconnected();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger2.info(TAG, " UpnpApplication onConfigurationChanged " + BackgroundCastUtil.getCastPackage()
                + " mCurrentOrientation " + currentOrientation
                + " orientation " + newConfig.orientation
                + " width " + ScreenUtil.getScreenWidth(this) + " height " +  ScreenUtil.getScreenHeight(this));
        if (!getApplicationContext().getPackageName().equals(ActivityStackUtils.getProcessName())) {
            return;
        }

        boolean curPadState = CommonUtils.isPadMode();
        if (CommonUtils.isFoldDevice()) {
            if (CommonUtils.isSupportAndroidMirror()) {
                Logger2.info(TAG, "Support android_mirror,not reset LeBoSDK ScreenSize");
            } else {
                if (curPadState != lastPadState) {
                    if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {//fold expand pad
                        LelinkSourceSDK.getInstance().setScreenSize(ScreenUtil.getScreenWidth(this), ScreenUtil.getScreenHeight(this));
                    } else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT){
                        LelinkSourceSDK.getInstance().setScreenSize(ScreenUtil.getScreenHeight(this), ScreenUtil.getScreenWidth(this));
                    } else {
                        //not change横竖屏转换
                        Logger2.info(TAG, " No horizontal or vertical screen switching ");
                    }
                } else {
                    if (currentOrientation != newConfig.orientation) {
                        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                            LelinkSourceSDK.getInstance().setScreenSize(ScreenUtil.getScreenHeight(this), ScreenUtil.getScreenWidth(this));
                        } else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT){
                            LelinkSourceSDK.getInstance().setScreenSize(ScreenUtil.getScreenWidth(this), ScreenUtil.getScreenHeight(this));
                        } else {
                            //not change横竖屏转换
                            Logger2.info(TAG, " No horizontal or vertical screen switching ");
                        }
                    }
                }
            }
        } else {
            if (currentOrientation != newConfig.orientation) {
                if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    LelinkSourceSDK.getInstance().setScreenSize(ScreenUtil.getScreenHeight(this), ScreenUtil.getScreenWidth(this));
                } else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT){
                    LelinkSourceSDK.getInstance().setScreenSize(ScreenUtil.getScreenWidth(this), ScreenUtil.getScreenHeight(this));
                } else {
                    //not change横竖屏转换
                    Logger2.info(TAG, " No horizontal or vertical screen switching ");
                }
            }
        }
        if (curPadState != lastPadState) {
            lastPadState = curPadState;
            if (!CommonUtils.isDisplayRefreshDisabled()) {
                DisplayInfo2.getInstance(instance).refresh(instance);
            }
            HistoryManager.getInstance(getApplicationContext()).onOrientationChanged(newConfig.orientation);
        }
        currentOrientation = newConfig.orientation;
        String resolution = Settings.System.getString(getInstance().getContentResolver(), "vivo_screen_resolution");
        Logger2.info(TAG, "resolution : " + resolution);
        if (resolution != null && !resolution.equals(screenResolution) && PushStatusMarkUtils.isMarking()) {
            PushStatusMarkUtils.markPushStatus(true,  PushStatusMarkUtils.getMarkType());
            PushStatusMarkUtils.markAudioStatus(true, PushStatusMarkUtils.getMarkType());
            PushStatusMarkUtils.setMarking(false);
            PushStatusMarkUtils.markPushStatus(false,  PushStatusMarkUtils.getMarkType());
            screenResolution = resolution;
            DisplayInfo2.getInstance(instance).refresh(instance);
        }

        // 深色主题设置切换的时候，刷新相关页面的UI
        String nightMode = Settings.System.getString(getContentResolver(), "vivo_nightmode_used");

        Logger2.debug(TAG, "nightMode: " + nightMode + " , mNightMode:" + this.nightMode);
        if (this.nightMode != null && !this.nightMode.equals(nightMode)) {
            this.nightMode = nightMode;
            FlavorDialogUtils.clearDialogs();
            FlavorDialogUtils.reloadDialogs();
            HistoryManager.getInstance(getApplicationContext()).onOrientationChanged(newConfig.orientation);

        } else if (this.nightMode == null && nightMode != null) {
            this.nightMode = nightMode;
            FlavorDialogUtils.clearDialogs();
            FlavorDialogUtils.reloadDialogs();
            HistoryManager.getInstance(getApplicationContext()).onOrientationChanged(newConfig.orientation);
        }
        if (configChangeListener == null || curPadState || CommonUtils.isTablet()) {
            return;
        }
        configChangeListener.onOrientationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Locale locale = getResources().getConfiguration().locale;
        if (locale != null) {
            Logger2.info(TAG, "Language in showCastConnectDialog : " + locale.getLanguage());
        }
        Logger2.info(TAG, "onCreate()");
        instance = this;
        if (!getApplicationContext().getPackageName().equals(ActivityStackUtils.getProcessName())) {
            return;
        }

        WifiDisplayController.getInstance();
        if (WifiDisplayController.isCasting(this)) {
            WifiDisplayController.getInstance().disconnectWifiDisplay2();
        }
        if (CommonUtils.isFoldDevice()
                || CommonUtils.isTablet()) {
            FloatingBallPositionStore.getInstance(this).clear2();
        }
        CastSdk.init(this);
        HttpDnsService.init(this);
        ObdeToManager.getInstance().init(this);
        sdkInstance = BaseDeviceFinder.create();
        LogBufferManager.INSTANCE.setPackageName(this.getPackageName());
        LogBufferUtils.initLogBuffer();

        VBlurUtils.setGlobalViewBlurEnabled(true);
        String resolution = Settings.System.getString(getInstance().getContentResolver(), "vivo_screen_resolution");
        if (resolution != null) {
            screenResolution = resolution;
        }

        if (CommonUtils.isSupportPadConnect()) {
            Logger2.debug(TAG, "isSupportPadConnect init");
            CastConfig castConfig = new VivoCastConfig();
            castConfig.setNotificationIcons(R.drawable.vivo_cast_notification_icon, R.drawable.small_icon);
            castConfig.setAppNameResId(R.string.soul_cast0);
            castConfig.setCastCallbacks(new VivoCastCallbacks());
            castConfig.setICastConnectCallback(ConnectCallbackImpl.getInstance());
            CastManager.getInstance().init(this, castConfig);
        }

        TrackerConfig.setTrackerEnable(false);
        String gameMode = Settings.System.getString(getContentResolver(), "sdk_game_scene");
        if (gameMode != null) {
            Logger2.debug(TAG, "gameMode = " + gameMode);
            isGameScene = gameMode.endsWith("1");
        }
        isMultiTaskMode = Settings.System.getInt(
                getContentResolver(), "vivo_multi_task_mode", 0) == 1;

        UpnpDeviceManager.getInstance();
        RLog.setLogEnable(false);
        RLog.init(instance);
        if (!SystemPropertyUtils.isUserBuild()) {
            RLog.setLogEnable(true);
            RLog.setLogLevel(4);
        }
        getTaskExecutor().submit(new TaskExecutor.Task<Object>() {
            @Override
            public Object call() {
                ScreenShare.getInstance().init(instance);
                ScreenShare.getInstance().setMirrorQualityLevel(MirrorQualityControl.Level.LEVEL_1080P);//支持最大分辨率 LEVEL_1080P
                ScreenShare.getInstance().setIsKillServiceWhenTaskRemove(false);//移除任务时不终止服务
                return null;
            }
        });

        registerActivityLifecycle();
        initCarProxy();//create CarProxy
        isStarted = false;
        keyguardAppStarted = false;
        nightMode = Settings.System.getString(getContentResolver(), "vivo_nightmode_used");
        ReportConfig.chipType = ReportManager2.getChipType();
        try {
            Settings.Global.putInt(getInstance().getContentResolver(), "upnp_connect_status", 0);
            Settings.Global.putInt(getInstance().getContentResolver(), "upnp_cast_connect_status", 0);
            CommonUtils.resetConnectStatus();
        } catch (SecurityException e) {
            Logger2.error(TAG, " Settings Global putInt " + e.toString());
        }
        boolean isLargeResolution = CommonUtils.isLargeResolution(this);
        if (!isLargeResolution) {
            Settings.Secure.putString(getInstance().getContentResolver(), " vscreen_first_off ", "0");
        }
        int isOffScreen = Settings.Secure.getInt(getContentResolver(), "vscreen_always_on", -1);
        Logger2.debug(TAG, "KEY_SCREEN_ALWAYS_ON:" + isOffScreen + "," + CommonApi.checkAll());
        if (isOffScreen == -1) {
            Settings.Secure.putInt(getContentResolver(), "vscreen_always_on", 1);
        }
        if (SharedPrefUtils.isMirrorServiceOn()) {
            Settings.Secure.putInt(getContentResolver(), "upnpserver_mirror_service_on", 1);
        } else {
            Settings.Secure.putInt(getContentResolver(), "upnpserver_mirror_service_on", 0);
        }

        addNetObserver(app.upnp.CastManager.getInstance());
        lastPadState = CommonUtils.isPadMode();
        registerScreenReceiver();
        registerNotesReceiver();
        registerFirstOffScreenReceiver();
        registerWifiDisplayReceiver();
        registerBluetoothReceiver();
        registerBluetoothDisconnectReceiver();
        registerSnapWfdReceiver();
        registerDocumentPlayStateReceiver();
        registerInputMethodReceiver();
        registerMultiWindowObserver();
        registerHomeKeyReceiver();
        registerVpnCallback(this);
        registerWifiCallback(this);
        registerWifiApReceiver();
        registerUserSwitchReceiver();
        registerThemeFlipReceiver();
        registerLockScreenThemeObserver();
        registerMirrorServiceObserver();
        registerProjectionObserver();
        registerWifiOnObserver();
        registerGameSceneObserver();
        registerCarNetworkingObserver();
        registerVolumeReceiver();
        registerMultiTaskModeObserver();
        bindPemService();
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.P) {
            registerDeviceStateCallback(this);
        }
        LocalPushServiceManager.getInstance().initLocalPushService2(getApplicationContext());
        if (CommonUtils.isSupportPrivacyRing()) {
            String value = Settings.Secure.getString(getContentResolver(), "com.vivo.wifidisplay.privacy.enable");
            if (value == null) {
                Settings.Secure.putString(getContentResolver(), "com.vivo.wifidisplay.privacy.enable", "1");
                SystemProperties.set("sys.vivo.privacy_ring", "true");
            }
        }

        BackgroundCastUtil.initBackgroundCast();
        SnapCastManager.instance.clearSnapCastTarget();
        if (sdkInt < Build.VERSION_CODES.Q) {
            ImeiUtils.setReadAllowed(false);
        }

        if (CommonUtils.isNetworkAccessAllowed(getApplicationContext())) {
            Logger2.info(TAG, "getNetworkAccess allowed");
            SdkInitHelper.init(getInstance());
            TrackerConfig.setIdentifier(getResources().getString(R.string.oversea_host), 3);
            TrackerConfig.init(getInstance(), false, new IIdentifier() {
                @Override
                public String getDid() {
                    return null;
                }

                @Override
                public String getOaid() {
                    return null;
                }

                @Override
                public String getVaid() {
                    return IdentifierManager.getVAID(getApplicationContext());
                }

                @Override
                public String getAaid() {
                    return null;
                }

                @Override
                public String getGuid() {
                    return null;
                }

                @Override
                public String getGaid() {
                    return null;
                }

                @Override
                public String getEmmcid() {
                    return null;
                }

                @Override
                public String getAsid() {
                    return null;
                }

                @Override
                public String getSN() {
                    return null;
                }
            });
            if (!isGameScene) {
                TrackerConfig.setTrackerEnable(true);
            }

            registerNetworkReceiver();
            getTaskExecutor().submit(new TaskExecutor.Task<Object>() {
                @Override
                public Object call() {
                    reportSwitchStatus();
                    return null;
                }
            });
            ObdeToManager.getInstance().reportAuthorization(true);
            isPadConnectSupported = CommonUtils.isPadConnectEnabled(getApplicationContext());
            screenOffManager = new FlipAnalyzer(this);
            initScreenOffListener();
        }

        int flipThemeId = Settings.Secure.getInt(getApplicationContext().getContentResolver(), "flip_screen_theme_resid", 0);
        if (flipThemeId == 0) {
            flipThemeId = Settings.Global.getInt(getApplicationContext().getContentResolver(), "flip_screen_theme_resid", 0);
        }
        this.flipThemeId = flipThemeId;

        UpnpBackupHandler mDataHandler = new UpnpBackupHandler(this);
        BBKCloudBackupSDK.getInstance().registerDataHandler(mDataHandler);
        BBKCloudBackupSDK.getInstance().debug();

        VThemeIconUtils.setFollowSystemColor(true);
        VThemeIconUtils.setFollowSystemFillet(true);

        if (TextUtils.isEmpty(Settings.Secure.getString(getContentResolver(), "nfc_background_cast_on"))) {
            Settings.Secure.putString(getContentResolver(), "nfc_background_cast_on", "1");
        }

        StartupConfig.setEnabled(true);
        TipsHelperSdk.getInstance().init(this);
        TipsHelperSdk.getInstance().setRunEnv(NetEnv.ENV_USER);
        TipsHelperSdk.getInstance().setDebugMode(true);
    }

    /**
     * The user has just agreed to the privacy statement: what onCreate sets up only after consent
     * (tracker, network receiver, reports) starts now.
     */
    public void onPrivacyAgreed() {
        NetworkUtils2.initTracker(this);
    }

    public boolean isTrackerDisabled() {
        return isGameScene;
    }

    public void onTrackerInit() {
        registerNetworkReceiver();
        getTaskExecutor().submit(new TaskExecutor.Task<Object>() {
            @Override
            public Object call() {
                reportSwitchStatus();
                return null;
            }
        });
        ObdeToManager.getInstance().reportAuthorization(true);
        isPadConnectSupported = CommonUtils.isPadConnectEnabled(getApplicationContext());
        screenOffManager = new FlipAnalyzer(this);
        initScreenOffListener();
    }

    public void onSdkBind() {
        sLastTimestamp = System.currentTimeMillis();
    }

    public boolean isFoldedState() {
        return CommonUtils.isFoldedState(deviceState);
    }

    private void registerActivityLifecycle() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                currentActivity = activity;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity.getClass().getName().equals(currentActivityName)) {
                    currentActivity = null;
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {}

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
                currentActivityName = activity.getClass().getName();
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

            @Override
            public void onActivityStarted(Activity activity) {
                activityStartCount = activityStartCount + 1;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityStartCount = activityStartCount - 1;
            }
        });
    }

    private void initCarProxy() {
        if (carProxyInitializing) {
            return;
        }
        carProxyInitializing = true;
        carProxyInitLatch = new CountDownLatch(1);
        //检查车联网的条件是否满足
        int carNetwork = Settings.System.getInt(getContentResolver(), "persist.vivo.car_networking_cast_screen", 0);
        if (carNetwork == 1) {
            isCarLinked = true;
            notifySystemUiStart();
            Logger2.debug(TAG, "initCarProxy begin: ");
            try {
                CarLinkKit carLinkKit = CarLinkKit.create(getInstance().getApplicationContext());
                if (carLinkKit != null) {
                    Logger2.debug(TAG, "create proxy success ");
                    carLinkKit.registerCallback(new CarLinkListener() {
                        @Override
                        public void onDisconnected() {
                            Logger2.debug(TAG, "onServiceDisconnect");
                            carProxyInitLatch.countDown();
                            isCarLinked = false;
                            if (carProxy != null) {
                                carProxy.release();
                            }
                            if (UpnpCirculationService.isServiceBound()) {
                                UpnpCirculationService.stopService();
                            }
                            super.onDisconnected();
                        }

                        @Override
                        public void onConnected() {
                            Logger2.debug(TAG, "onServiceReady");
                            carProxy = carLinkKit.getController();
                            carProxyInitLatch.countDown();
                            if (carProxy != null) {
                                List<CarCastDevice> carCastDeviceList = carProxy.getConnectedDevices();
                                if (carCastDeviceList != null && !carCastDeviceList.isEmpty() && carCastDeviceList.get(0) != null) {
                                    PlainDevice carDevice = new PlainDevice(carCastDeviceList.get(0).carId, 9);
                                    carDevice.setName(carCastDeviceList.get(0).carName);
                                    carDevice.setConnected(true);
                                    if (UpnpCirculationService.isServiceBound()) {
                                        UpnpCirculationDeviceManager.getInstance().notifyDeviceConnected(carDevice);
                                    }
                                }
                            }
                            super.onConnected();
                        }
                    });
                }
            } catch (Exception e) {
                carProxyInitLatch.countDown();
                isCarLinked = false;
                Logger2.error(TAG, "CarProxy init error : " + e.toString());
            } finally {
                carProxyInitializing = false;
            }
        } else {
            carProxyInitializing = false;
            carProxyInitLatch.countDown();
            isCarLinked = false;
            Logger2.debug(TAG, "car not Linked .not init " + carNetwork);
        }
    }

    public void addNetObserver(CastStateCallback observer) {
        if (!netObservers.contains(observer)) {
            netObservers.add(observer);
        }
    }

    public void removeNetObserver(CastStateCallback observer) {
        if (netObservers.contains(observer)) {
            netObservers.remove(observer);
        }
    }

    public boolean sendNoKillNote(boolean isNokill, String pkg) {
        return noteNoKill(isNokill, pkg);
    }

    public boolean noteNoKill(boolean isNokill, String pkg) {
        if (screenOffManager != null) {
            if (isNokill && CommonUtils.isScreenMirroring(getInstance())) {
                screenOffManager.setEnabled(true);
            } else {
                screenOffManager.setEnabled(false);
            }
        }
        Logger2.debug(TAG, "noteNoKill: " + isNokill + " pkgName:" + pkg);
        if (pemBinder == null) {
            return false;
        }
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result = false;

        if ((request == null) || (reply == null)) {
            return false;
        }
        try {
            request.writeInterfaceToken("com.vivo.pem.IPemr");
            request.writeInt(106);

            int cmds = 0;
            if (isNokill) {
                cmds = 15;
            }

            request.writeInt(cmds);
            request.writeString(pkg);
            pemBinder.transact(7, request, reply, 0);
            reply.readException();
            result = (reply.readInt() != 0);
        } catch (RemoteException e) {
            Logger2.error(TAG, "noteNoKill " + e.toString());
        } finally {
            reply.recycle();
            request.recycle();
        }
        return result;
    }

    private void bindPemService() {
        try {
            Intent i = new Intent("com.vivo.pem.PemService");
            i.setPackage("com.vivo.pem");
            boolean result = bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
            Logger2.debug(TAG, "result = " + result);
        } catch (Exception e) {
            Logger2.error(TAG, "bindService:" + e.toString());
        }
    }

    private void disconnectUpnp() {
        getTaskExecutor().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                RemoteDevice2 device = UpnpDeviceManager.getInstance().getCurrentDevice();
                if (device != null) {
                    Logger2.debug(TAG, "disconnect Upnp");
                    device.disconnect();
                }
            }
        });
    }

    @Override
    public void onNetStateChanged(boolean isNetOnline) {
    }

    public void notifyNetObservers(boolean isNetOnline) {
        Logger2.info(TAG, " UpnpApplication notifyNetObserver");
        List<CastStateCallback> listenerList = new ArrayList<>();
        if (!netObservers.isEmpty()) {
            Iterator<CastStateCallback> iterator = netObservers.iterator();
            while (iterator.hasNext()) {
                CastStateCallback observer = iterator.next();
                if (observer != null) {
                    listenerList.add(observer);
                    observer.onNetStateChanged(isNetOnline);
                }
                iterator.remove();
            }
        }
        netObservers.addAll(listenerList);
    }

    public void notifyShowPlayObservers() {
        ScreenResult result = HistoryManager.getInstance(this).getScreenResult();
        if (result != null && result.getView() != null && result.getView().isAttachedToWindow()) {
            return;
        }
        if (showPlayObservers != null && showPlayObservers.size() > 0) {
            for (CastPanelCallback observer : showPlayObservers) {
                Logger2.info(TAG, " UpnpApplication notifyShowPlayObserver " + observer);
                observer.onShowPlay();
            }
        }
    }

    public boolean isCarLinked() {
        return isCarLinked;
    }

    public void notifySystemUiStart() {
        Logger2.info(TAG, " notifySystemUiStart ");
        try {
            Intent intent = new Intent();
            intent.setAction("com.vivo.upnpserver.caststart");
            getInstance().sendBroadcast(intent, "com.vivo.upnpserver.caststart.PERMISSION");
        } catch (SecurityException e) {
            Logger2.error(TAG, " notifySystemUiStart " + e.toString());
        }
    }

    private AudioFeatures.AudioFeatureCallback audioFeatureCallback;

    private AudioManager audioManager;
    public void registerAudioFeatureCallback2() {
        if (audioFeatureCallback == null) {
            audioFeatureCallback = new AudioFeatures.AudioFeatureCallback(UpnpApplication.getInstance().getApplicationContext(), "TrackState", null) {
                @Override
                public String onCallback(String info, Object extra) {
                    LogBufferUtils.logWithTag(TAG, "registerAudioFeatureCallback:" + info);
                    if (!TextUtils.isEmpty(info) && info.startsWith("TrackState:")) {
                        try {
                            // 格式: TrackState:uid=..;streamType=..;playState=..
                            String[] params = info.substring(11).split(";");
                            if (params.length >= 3) {
                                String pkgName = "";
                                if (params[0].split("=").length >= 2) {
                                    int uid = Integer.valueOf(params[0].split("=")[1]);
                                    pkgName = AppPkgListenerUtils.getInstance(UpnpApplication.getInstance().getApplicationContext()).getPackageNameById(uid);
                                }
                                int playState = -1;
                                int streamType = params[1].split("=").length >= 2 ? Integer.valueOf(params[1].split("=")[1]) : -1;
                                if (params[2].split("=").length >= 2) {
                                    playState = Integer.valueOf(params[2].split("=")[1]);
                                }
                                if (!TextUtils.isEmpty(pkgName)) {
                                    LogBufferUtils.logWithTag(TAG, "registerAudioFeatureCallback:" + pkgName + " streamType:" + streamType + " playState: " + playState);
                                }
                            }
                        } catch (NumberFormatException e) {
                            Logger2.debug(TAG, "AudioFeatureCallback e: " + e);
                        }
                        return super.onCallback(info, extra);
                    }
                    return super.onCallback(info, extra);
                }
            };
        }
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        Logger2.debug(TAG, "registerAudioFeatureCallback curVolume" + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        if (audioFeatures == null) {
            audioFeatures = new AudioFeatures(UpnpApplication.getInstance().getApplicationContext(), "TrackState", null);
            audioFeatures.registerAudioFeatureCallback(audioFeatureCallback, "TrackState", null);
        }
    }

    public void registerEasyShareReceiver() {
        Logger2.info(TAG, "registerEasyShareBrocast isRegisterEasyShare:" + isRegisterEasyShare);
        if(!isRegisterEasyShare){
            IntentFilter easyShare = new IntentFilter();
            easyShare.addAction("com.vivo.easyshare.MIRRORING_INFO_UPDATE");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                registerReceiver(easyShareReceiver, easyShare, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(easyShareReceiver, easyShare);
            }
            isRegisterEasyShare = true;
        }
    }

    /**
     * description ：锁屏状态相关处理
     * @param context
     * @param keyguardManager
     */
    private void setScreenLockState(Context context, KeyguardManager keyguardManager) {
        Logger2.info(TAG, " setScreenLockState isKeyguardLocked " + keyguardManager.isKeyguardLocked());
        if (CommonUtils.isScreenMirroring(getApplicationContext()) || CommonUtils.isCaptureMirroring(getApplicationContext()) || GardaLorHelper.getInstance().isMirroring()) {
            if (keyguardManager.isKeyguardLocked()) {
                BackgroundCastUtil.setKeyguardVisible(context, true);
            }
        }
    }

    private void initScreenOffListener() {
        screenOffManager.setListener(new FlipAnalyzer.FlipListener() {
            @Override
            public void onFlipped() {
                instance.screenOffManager.setEnabled(true);
                int isOffScreen = Settings.Secure.getInt(getContentResolver(), "vscreen_always_on", 1);
                if (isOffScreen == 1) {
                    if (CommonUtils.isScreenMirroring(getInstance())) {
                        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                        try {
                            Method method = pm.getClass().getMethod("goToSleep", new Class[]{long.class});
                            method.invoke(pm, SystemClock.uptimeMillis());
                        } catch (IllegalAccessException e) {
                            Logger2.error(TAG, "IllegalAccessException : " + e.getMessage());
                        } catch (InvocationTargetException e) {
                            Logger2.error(TAG, "InvocationTargetException : " + e.getMessage());
                        } catch (NoSuchMethodException e) {
                            Logger2.error(TAG, "NoSuchMethodException : " + e.getMessage());
                        }
                        PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TAG");
                        mWakeLock.acquire();
                        mWakeLock.release();
                    }
                }
            }
            @Override
            public void onTurnUp() {
                int isOffScreen = Settings.Secure.getInt(getContentResolver(), "vscreen_always_on", 1);
                if (isOffScreen == 1) {
                    if (CommonUtils.isScreenMirroring(getInstance())) {
                        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                        try {
                            Method method = pm.getClass().getMethod("wakeUp", new Class[]{long.class});
                            method.invoke(pm, SystemClock.uptimeMillis());
                        } catch (IllegalAccessException e) {
                            Logger2.error(TAG, "IllegalAccessException : " + e.getMessage());
                        } catch (InvocationTargetException e) {
                            Logger2.error(TAG, "InvocationTargetException : " + e.getMessage());
                        } catch (NoSuchMethodException e) {
                            Logger2.error(TAG, "NoSuchMethodException : " + e.getMessage());
                        }
                    }
                }
            }
        });
    }

    private void registerFirstOffScreenReceiver() {
        Logger2.debug(TAG, "registerFirstOffScreenReceiver");
        IntentFilter intent = new IntentFilter();
        intent.addAction("vivo.intent.action.firstoffscreen");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(firstOffScreenReceiver, intent, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(firstOffScreenReceiver, intent);
        }
    }

    private void registerWifiDisplayReceiver() {
        IntentFilter displayIntentFilter = new IntentFilter();
        displayIntentFilter.addAction("android.hardware.display.action.WIFI_DISPLAY_STATUS_CHANGED");
        BroadcastReceiver displayReceiver = new WifiDisplayStatusReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(displayReceiver, displayIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(displayReceiver, displayIntentFilter);
        }

        IntentFilter p2pIntentFilter = new IntentFilter();
        p2pIntentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        BroadcastReceiver p2pReceiver = new WifiP2PStatusReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(p2pReceiver, p2pIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(p2pReceiver, p2pIntentFilter);
        }
    }

    private void registerVpnCallback(Context mContext) {
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
        builder.addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        NetworkRequest vpnRequest = builder.build();
        ConnectivityManager mConnectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        mConnectivityManager.registerNetworkCallback(vpnRequest, vpnCallback);
    }

    private void registerLockScreenThemeObserver() {
        ContentResolver resolver = getContentResolver();
        Uri uri = Settings.System.getUriFor("lock_screen_theme_id");
        resolver.registerContentObserver(uri, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                RemoteDevice2 device = UpnpDeviceManager.getInstance().getCurrentDevice();
                if (device != null) {
                    if ((device instanceof DlnaDevice) ||
                            ((device instanceof ZenlerenDevice) && (((ZenlerenDevice)device).getServiceInfo() != null))) {
                        if(!DalroLorManager.getInstance().isCirculating()) {
                            notifyKeyguardAppStart();
                        }
                    }
                }
            }
        });
    }

    private void registerCarNetworkingObserver() {
        ContentResolver resolver = getContentResolver();
        Uri uri = Settings.System.getUriFor("persist.vivo.car_networking_cast_screen");
        resolver.registerContentObserver(uri, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                int carNetwork = Settings.System.getInt(getContentResolver(), "persist.vivo.car_networking_cast_screen", 0);
                if (carNetwork == 1) {
                    Logger2.debug(TAG, "car Linked");
                    disconnectUpnp();
                    isCarLinked = true;
                    initCarProxy();
                } else {
                    isCarLinked = false;
                    Logger2.debug(TAG, "car not Linked");
                }
            }
        });
    }

    private void registerGameSceneObserver() {
        ContentResolver resolver = getContentResolver();
        Uri uri = Settings.System.getUriFor("sdk_game_scene");
        resolver.registerContentObserver(uri, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                String gameMode = Settings.System.getString(getContentResolver(), "sdk_game_scene");
                if (gameMode != null) {
                    isGameScene = gameMode.endsWith("1");
                }
                Logger2.debug(TAG, "game mode: " + gameMode + " , isGameScene: " + isGameScene);
                if (isGameScene) {
                    TrackerConfig.setTrackerEnable(false);
                } else {
                    if (CommonUtils.isNetworkAccessAllowed(getApplicationContext())) {
                        TrackerConfig.setTrackerEnable(true);
                    }
                }
            }
        });
    }

    private void registerWifiOnObserver() {
        ContentResolver resolver = getContentResolver();
        Uri uri = Settings.Global.getUriFor("wifi_on");
        resolver.registerContentObserver(uri, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                int wifiState = Settings.Global.getInt(getContentResolver(), "wifi_on", 0);
                if (wifiState == 2) {
                    getTaskExecutor().getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            app.upnp.CastManager.getInstance().onWifiOn();
                        }
                    }, 1000L);
                }
            }
        });
    }

    private void registerMirrorServiceObserver() {
        ContentResolver resolver = getContentResolver();
        Uri uri = Settings.Secure.getUriFor("upnpserver_mirror_service_on");
        resolver.registerContentObserver(uri, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                int mServiceOn = Settings.Secure.getInt(instance.getContentResolver(), "upnpserver_mirror_service_on",1);
                if (mServiceOn == 1) {
                    notifyMirrorServiceObserver();
                }
            }
        });
    }

    /** Follows the pad and PC projection settings that CommonUtils.isScreenMirroring reads. */
    private void registerProjectionObserver() {
        ContentObserver observer = new ContentObserver(new Handler(getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                notifyProjectionChanged(CommonUtils.isScreenMirroring(instance));
            }
        };
        getContentResolver().registerContentObserver(Settings.Secure.getUriFor("vivo_cast_state"), false, observer);
        getContentResolver().registerContentObserver(Settings.Secure.getUriFor("vivo_cast_pc_state"), false, observer);
    }

    private void registerMultiTaskModeObserver() {
        ContentResolver resolver = getContentResolver();
        Uri uri = Settings.System.getUriFor("vivo_multi_task_mode");
        resolver.registerContentObserver(uri, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                isMultiTaskMode = Settings.System.getInt(getContentResolver(), "vivo_multi_task_mode", 0) == 1;
                if (!CommonUtils.isScreenMirroring(getApplicationContext())) {
                    return;
                }
                if (isMultiTaskMode) {
                    if (BackgroundCastUtil.getCastPackage() != null) {
                        ToastUtils.showShortToast(UpnpApplication.this, 2131755616);
                        DocumentPushBiz.getInstance(UpnpApplication.this).stopBackgroundCast();
                    }
                } else {
                    String topActivity = ActivityStackUtils.getTopActivityName(UpnpApplication.this);
                    DocumentPushBiz.getInstance(UpnpApplication.this).onMultiWindowExit();
                }
            }
        });
    }

    private void registerMultiWindowObserver() {
        Logger2.debug(TAG, "registerMultiWindowReceiver");
        ContentResolver resolver = getContentResolver();
        Uri uri = Settings.System.getUriFor("in_multi_window");
        resolver.registerContentObserver(uri, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                int multiWinderMode = Settings.System.getInt(getContentResolver(), "in_multi_window", 0);
                if (multiWinderMode == 0) {
                    //多窗口模式退出
                    DocumentPushBiz.getInstance(UpnpApplication.this).onMultiWindowExit();
                }
            }
        });
    }

    public void registerNetworkReceiver() {
        IntentFilter networkIntentFilter = new IntentFilter();
        networkIntentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        networkIntentFilter.addAction("android.net.wifi.STATE_CHANGE");
        BroadcastReceiver networkReceiver = new NetworkConnectChangedReceiver();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(networkReceiver, networkIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(networkReceiver, networkIntentFilter);
        }
    }

    private void registerWifiCallback(Context mContext) {
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        NetworkRequest wifiRequest = builder.build();
        ConnectivityManager mConnectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        mConnectivityManager.registerNetworkCallback(wifiRequest, wifiCallback);
    }

    private void registerHomeKeyReceiver() {
        Logger2.debug(TAG, "registerHomeKeyReceiver");
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(homeKeyReceiver, iFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(homeKeyReceiver, iFilter);
        }
    }

    private void registerThemeFlipReceiver() {
        IntentFilter themeFlipFilter = new IntentFilter();
        themeFlipFilter.addAction("com.bbk.theme.ACTION_FLIP_APPLY");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(themeFlipReceiver, themeFlipFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(themeFlipReceiver, themeFlipFilter);
        }
    }

    private void registerUserSwitchReceiver() {
        IntentFilter usrSwichFilter = new IntentFilter();
        usrSwichFilter.addAction(Intent.ACTION_USER_SWITCHED);
        BroadcastReceiver userSwitchReceiver = new UserSwitchReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(userSwitchReceiver, usrSwichFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(userSwitchReceiver, usrSwichFilter);
        }
    }

    private void registerInputMethodReceiver() {
        Logger2.debug(TAG, "registerInputMethodReceiver");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction("android.vivo.inputmethod.status");
            registerReceiver(inputMethodReceiver, iFilter);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ContentResolver resolver = getContentResolver();
            Uri uri = Settings.System.getUriFor("input_method_state");
            resolver.registerContentObserver(uri, false, new InputMethodStateObserver(null));
        }
    }

    private BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!"android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction())) {
                return;
            }
            int streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1);
            if (streamType != AudioManager.STREAM_MUSIC) {
                return;
            }
            if (CommonUtils.isDlnaPushing()) {
                if (audioManager == null) {
                    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                }
                int mMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int mCurVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                float result = (float) mCurVolume / (float) mMaxVolume;
                Logger2.debug(TAG, "\u97F3\u91CF\u53D8\u5316\uFF1A" + "MAX:" + mMaxVolume + "-" + "\u5F53\u524D:" + mCurVolume + "-" + "\u6BD4\u4F8B\uFF1A" + result);
                AudioPushBiz.getInstance(UpnpApplication.this).setRemoteVolume(result);
            }
        }
    };

    private void registerVolumeReceiver() {
        IntentFilter intent = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(volumeReceiver, intent, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(volumeReceiver, intent);
        }
    }

    private void registerWifiApReceiver() {
        IntentFilter intent = new IntentFilter();
        intent.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        BroadcastReceiver wifiApReceiver = new WifiApReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(wifiApReceiver, intent, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(wifiApReceiver, intent);
        }
    }

    private void registerSnapWfdReceiver() {
        Logger2.info(TAG, "Registering WFD control broadcast");
        IntentFilter intent = new IntentFilter();
        intent.addAction("com.vivo.upnpserver.snap_wfd_control");
        BroadcastReceiver snapWfdReceiver = new SnapWfdReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(snapWfdReceiver, intent, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(snapWfdReceiver, intent);
        }
    }

    private void registerScreenReceiver() {
        IntentFilter intent = new IntentFilter();
        intent.addAction(Intent.ACTION_USER_PRESENT);
        intent.addAction(Intent.ACTION_SCREEN_OFF);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(screenReceiver, intent, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(screenReceiver, intent);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.P)
    private void registerDeviceStateCallback(Context context) {
        Logger2.info(TAG, "registerDeviceStateCallbackReflect");
        try {
            DeviceStateManager deviceStateManager = context.getSystemService(DeviceStateManager.class);
            Method method = deviceStateManager.getClass().getMethod("registerCallback", Executor.class, DeviceStateManager.DeviceStateCallback.class);
            InvocationHandler invocationHandler = new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] object) {
                    switch (method.getName()) {
                        case "onStateChanged":
                            Logger2.info(TAG, " onStateChanged " );
                            Integer state = (Integer) object[0];
                            onDeviceStateChanged(state);
                            break;
                        case "onDeviceStateChanged":
                            Logger2.info(TAG, " onDeviceStateChanged " );
                            Object identifier = object[0];
                            onDeviceStateChanged(identifier);
                            break;
                        default:
                            break;
                    }
                    return null;
                }
            };
            Object proxy = Proxy.newProxyInstance(DeviceStateManager.DeviceStateCallback.class.getClassLoader(), new Class[]{DeviceStateManager.DeviceStateCallback.class}, invocationHandler);
            method.invoke(deviceStateManager, context.getMainExecutor(), proxy);
        } catch (Exception e) {
            Logger2.info(TAG, "registerCallbackReflect error e = " + e.getMessage());
        }
    }

    private void onDeviceStateChanged(Object stateIdentifier) {
        int state = -1;
        if (stateIdentifier instanceof Integer) {
            state = (int) stateIdentifier;
            Logger2.info(TAG, "DeviceStateManagerCallback  onStateChanged state:" + state);
        } else {
            state = CommonUtils.getStateIdentifier(stateIdentifier);
            Logger2.info(TAG, "DeviceStateManagerCallback  onStateChanged identifier:" + state);
        }
        deviceState = state;
        if (!CommonUtils.isFlipDevice()
            || (!CommonUtils.isScreenMirroring(getInstance().getApplicationContext())
            && !CommonUtils.isCaptureMirroring(getInstance().getApplicationContext()))) {
            Logger2.debug(TAG, "not flip devices or not mirroring, return");
            return;
        }

        Logger2.debug(TAG, " onStateChanged " + CommonUtils.isFoldedState(state));
        if (CommonUtils.isFoldedState(state)) {
            int isOffScreen = Settings.Secure.getInt(getInstance().getContentResolver(), "vscreen_always_on", 1);
            if (isOffScreen == 1) {
                BackgroundCastUtil.setLoadingVisible(getInstance().getApplicationContext(), true);
                Intent intent = new Intent(getInstance().getApplicationContext(), VClockGuideActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ActivityOptions options = ActivityOptions.makeBasic();
                options.setLaunchDisplayId(1);
                getInstance().startActivity(intent, options.toBundle());
            }
        } else {
            BackgroundCastUtil.setLoadingVisible(getInstance().getApplicationContext(), false);
            if (instance.currentActivity instanceof VClockGuideActivity) {
                instance.currentActivity.finish();
            }
        }
    }

    public void reportSwitchStatus() {
        SharedPreferences sp = getSharedPreferences("media_shared_sp", Context.MODE_PRIVATE);
        String lastReportDateStr = sp.getString("PREFERENCEKEY_SWITCH_REPORT_DATE", "");
        String currReportDateStr = CommonUtils.formatDate(System.currentTimeMillis());
        if (currReportDateStr.equals(lastReportDateStr)) return;

        List<SwitchStatusSEReportBean> switchStatusBeans = new ArrayList<>();
        String val = UpnpMediaShareUtils.isMediaShareSwitchOn(getApplicationContext()) ? "1" : "0";
        SwitchStatusSEReportBean mediaShareStatus = new SwitchStatusSEReportBean(val, "0");

        val = "1".equals(Settings.Secure.getString(getContentResolver(), "com.vivo.wifidisplay.privacy.enable")) ? "1" : "0";
        SwitchStatusSEReportBean privacyMode = new SwitchStatusSEReportBean(val, "1");

        val = Settings.Secure.getInt(getContentResolver(), "vscreen_always_on", 1) == 1 ? "1" : "0";
        SwitchStatusSEReportBean offStatus = new SwitchStatusSEReportBean(val, "2");
        val = Settings.Secure.getInt(getContentResolver(), "upnpserver_mirror_service_on", 1) == 1 ? "1" : "0";
        SwitchStatusSEReportBean mirrorMode = new SwitchStatusSEReportBean(val, "5");
        switchStatusBeans.add(mediaShareStatus);
        switchStatusBeans.add(privacyMode);
        switchStatusBeans.add(offStatus);
        switchStatusBeans.add(mirrorMode);
        String switchStatusStr;
        String switchPkgStr = "";

        if (!CommonUtils.isTablet() && CommonUtils.isSupportPadConnect()) {
            //投屏配置文件投屏开关项
            val = CastManager.getInstance().isFileReplyOpen2() ? "1" : "0";
            SwitchStatusSEReportBean fileCastStatus = new SwitchStatusSEReportBean(val, "3");
            switchStatusBeans.add(fileCastStatus);

            if (CommonUtils.isSupportNfcCast(this)){
                val = "1".equals(Settings.Secure.getString(getContentResolver(), "nfc_background_cast_on")) ? "1" : "0";
                SwitchStatusSEReportBean nfcCastStatus = new SwitchStatusSEReportBean(val, "6");
                switchStatusBeans.add(nfcCastStatus);
            }

            List<SwitchStatusPkgReportBean> switchPkgReportBeans = new ArrayList<>();
            List<MessageInfo> messageInfos = CastManager.getInstance().getMessageRelayList2();
            for (MessageInfo info : messageInfos) {
                Logger2.info(TAG, "get MessageInfo packageName:" + info.getPackageName() + ", isOpen :" + info.isOpen());
                SwitchStatusPkgReportBean switchStatusMessageBean;
                val = info.isOpen() ? "1" : "4";
                switchStatusMessageBean = new SwitchStatusPkgReportBean(info.getPackageName(), val);
                switchPkgReportBeans.add(switchStatusMessageBean);
            }
            switchPkgStr = gson.toJson(switchPkgReportBeans);
        }
        switchStatusStr = gson.toJson(switchStatusBeans);
        EventTracker.trackSingleEvent("A108|10021", new SwitchStatusListReportBean(switchStatusStr, switchPkgStr));
        sp.edit().putString("PREFERENCEKEY_SWITCH_REPORT_DATE", currReportDateStr).commit();
    }
}
