/*
 * Runs the SDK inside an Android bound service. The binder stub passes client calls to the
 * ZenlerenSdkManager singleton, or to HttpRequestManager for HTTP sending. A set of local listener
 * adapters takes SDK events and relays them to the client's remote callbacks, which are stored in
 * fields the stub and adapters share. onCreate first stores the endpoint map and initialises
 * Session. When the device reports any audio capture capability, it also starts an SdkController,
 * and that controller's encoder events show or remove the foreground notification. Browse requests
 * go through a 200 ms throttle and run on a single reused BrowseThread.
 */
package com.hpplay.sdk.source.process;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.hpplay.common.utils.LeLog;
import com.hpplay.sdk.source.AuthListener;
import com.hpplay.sdk.source.BrowseResultListener;
import com.hpplay.sdk.source.ConnectStatusListener;
import com.hpplay.sdk.source.HttpResponseCallback;
import com.hpplay.sdk.source.HttpSendRequestCallback;
import com.hpplay.sdk.source.ILelinkService;
import com.hpplay.sdk.source.InteractiveAdCallback;
import com.hpplay.sdk.source.LelinkPlayerCallback;
import com.hpplay.sdk.source.LogCallback;
import com.hpplay.sdk.source.OnlineCheckListener;
import com.hpplay.sdk.source.ParceResultCallback;
import com.hpplay.sdk.source.tools.DeviceCapability;
import com.hpplay.sdk.source.tools.SdkLogger;
import com.hpplay.sdk.source.api.AudioStateListener;
import com.hpplay.sdk.source.api.IConnectListener;
import com.hpplay.sdk.source.api.IHttpResponseReceiver;
import com.hpplay.sdk.source.api.IHttpSendRequestListener;
import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.hpplay.sdk.source.api.InteractiveAdListener;
import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.browse.api.AdInfo;
import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.IParceResultListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.common.store.Preference;
import com.hpplay.sdk.source.common.store.Session;
import com.hpplay.sdk.source.common.utils.HapplayUtils;
import com.hpplay.sdk.source.permission.PermissionChecker;
import com.hpplay.sdk.source.http.HttpRequestManager;
import com.hpplay.sdk.source.audio.SdkController;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Bound service exposing ILelinkService. It forwards binder calls to ZenlerenSdkManager and relays
 * SDK events back to the client callbacks. It holds foreground state only while the audio encoder
 * runs.
 */
public class ZenlerenSdkService extends Service {
    private static final String TAG = "ZenlerenSdkService";
    /**
     * Remote client callbacks. Each is set by its matching binder setter and read by the local
     * adapter fields further down. Until its setter runs a field is null, and the adapter then
     * drops every event of that kind.
     */
    private ConnectStatusListener connectStatusListener;
    private BrowseResultListener browseResultListener;
    private LelinkPlayerCallback zenlerenPlayerCallback;
    private ParceResultCallback parceResultCallback;
    private HttpSendRequestCallback httpSendRequestCallback;
    private InteractiveAdCallback interactiveAdCallback;
    /**
     * Created in onCreate only when at least one DeviceCapability audio check passes. Otherwise it
     * stays null, which is why onDestroy, stopMirror and the notification receiver all test it
     * first.
     */
    private SdkController sdkController;
    /**
     * Registered under the same capability condition as sdkController, so the close action has a
     * listener only when a controller exists.
     */
    private NotificationBroadcastReceiver notificationReceiver;
    private static final String NOTIFICATION_CHANNEL_ID = "zenleren_notification_channel_audio";//你要跟某个通道发生关系必须要加入这个通道的id
    /**
     * Used both as the receiver's IntentFilter action and as the action of the notification's
     * PendingIntent. The broadcast Intent carries nothing else, so the filter alone routes it to
     * NotificationBroadcastReceiver.
     */
    private static final String NOTIFICATION_CLOSE_ACTION = "notification_close";
    /**
     * Text of the single action button added to the audio notification in both API branches.
     */
    private String closeAudioLabel = "关闭声音";
    /**
     * Turned into the notification title with new String(titleBytes), which decodes using the
     * platform default charset.
     */
    byte[] titleBytes = {(byte) 0xE4, (byte) 0xB9, (byte) 0x90, (byte) 0xE6, (byte) 0x92, (byte) 0xAD, (byte) 0xE6, (byte) 0x8A, (byte) 0x95, (byte) 0xE5, (byte) 0xB1, (byte) 0x8F};
    /**
     * Decoded the same way and opened as an asset file name in setNotificationIcon.
     */
    byte[] iconAssetNameBytes = {0x6C, 0x6F, 0x63, 0x61, 0x6C, 0x69, 0x6E, 0x66, 0x6F};
    /**
     * Given to SdkController in onCreate, so foreground state follows the audio encoder's
     * lifecycle: encoder start enters the foreground and encoder exit leaves it.
     */
    AudioStateListener audioStateListener = new AudioStateListener() {
        @Override
        public void onStartEncoder() {
            showAudioNotification();
        }

        @Override
        public void onAudioEncoderExit() {
            removeForeground();
        }
    };


    /**
     * Every bind returns the same stub instance whatever the intent. All clients therefore share
     * one set of callback fields, and a later setter call replaces the callback an earlier client
     * set.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return serviceBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Writes the endpoint map into Preference before Session.initSession runs. It runs on
        // every service creation, so the stored "all_urls" value is overwritten each time.
        initUrls();
        Session.initSession(this);
        Log.i(TAG, "sdk service onCreate");
        // Any single capability check is enough. If all four fail, no controller exists,
        // audioStateListener is never attached, and the service never shows the audio
        // notification.
        if (DeviceCapability.supportsAudioCapture() || DeviceCapability.supportsInternalAudio() || DeviceCapability.supportsAudioMirror() || DeviceCapability.supportsAudioRecord()) {
            sdkController = new SdkController(audioStateListener, true);
            sdkController.start();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(NOTIFICATION_CLOSE_ACTION);
            notificationReceiver = new NotificationBroadcastReceiver();
            registerReceiver(notificationReceiver, intentFilter);
        }
        // -1 is the value of PackageManager.PERMISSION_DENIED. The manager is told only when the
        // permission is missing, neither DeviceCapability skip flag is set, and the device runs
        // API level 28 or lower.
        if (PermissionChecker.checkPermission(getApplication(), Manifest.permission.READ_PHONE_STATE) == -1 && !DeviceCapability.skipsPhoneStateCheck()) {
            if (!DeviceCapability.skipsPermissionRequest() && Build.VERSION.SDK_INT <= 28) {
                Log.i(TAG, " not permission ");
                ZenlerenSdkManager.getInstance().onPhoneStatePermissionDenied(this);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the controller only if onCreate created one.
        super.onDestroy();
        if (sdkController != null) {
            sdkController.release();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only logs; the return value, and with it the restart behaviour, comes from Service's
        // default implementation.
        Log.i(TAG, "----onStartCommand----");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Called from onStartEncoder. On API 26 and up it creates a silent channel and a notification
     * with a close action, then enters the foreground. On API 23 to 25 it does so only when
     * DeviceCapability does not disable the legacy notification. Below API 23 it shows nothing and
     * does not enter the foreground.
     */
    private void showAudioNotification() {
        Intent closeAudioIntent = new Intent();
        closeAudioIntent.setAction(NOTIFICATION_CLOSE_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = null;
            notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,//id
                    "示例应用",//name
                    NotificationManager.IMPORTANCE_DEFAULT//重要性级别
            );
            notificationChannel.enableLights(false);//是否开启指示灯
            notificationChannel.enableVibration(false); //是否允许震动
            // A null sound with null attributes keeps the channel silent, matching the disabled
            // lights and vibration.
            notificationChannel.setSound(null, null);
            notificationChannel.setShowBadge(false); //是否在久按桌面图标时显示此渠道的通知
            // If the manager is unavailable the channel is not created here, but the builder below
            // still uses the same channel id.
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(notificationChannel);
            }
            Notification.Builder builder = new Notification.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID);
            // Auto-cancel is off so tapping the notification does not dismiss it; it goes away
            // only through stopForeground(true).
            builder.setAutoCancel(false);
            builder.setShowWhen(false);
            // Needs API 23 because it uses Icon; this branch runs only on API 26 and up, so that
            // holds.
            setNotificationIcon(builder);
            builder.setContentTitle(new String(titleBytes));
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
            // Request code 0 with FLAG_ONE_SHOT makes this pending intent usable for one send.
            // Sending it broadcasts NOTIFICATION_CLOSE_ACTION, which the receiver turns into
            // stopping the controller and leaving the foreground.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, closeAudioIntent, PendingIntent.FLAG_ONE_SHOT);
            builder.addAction(new Notification.Action.Builder(null, closeAudioLabel, pendingIntent).build());
            // The process id serves as the notification id. It is never zero, which
            // startForeground requires, and reusing it means a second encoder start replaces the
            // existing notification rather than adding one.
            startForeground(android.os.Process.myPid(), builder.build());
        } else {
            // This branch covers API 23 to 25 only, the range where setNotificationIcon's Icon
            // call and Notification.Action.Builder are both available.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!DeviceCapability.disablesLegacyNotification()) {
                    Notification.Builder builder = new Notification.Builder(getApplicationContext());
                    Notification notification = builder.build();
                    builder.setAutoCancel(true);
                    builder.setContentTitle(new String(titleBytes));
                    // Foreground flag and default sound are set directly on the Notification
                    // object that startForeground receives.
                    notification.flags = Notification.FLAG_FOREGROUND_SERVICE;
                    notification.defaults = Notification.DEFAULT_SOUND;
                    setNotificationIcon(builder);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, closeAudioIntent, PendingIntent.FLAG_ONE_SHOT);
                    builder.addAction(new Notification.Action.Builder(null, closeAudioLabel, pendingIntent).build());
                    startForeground(android.os.Process.myPid(), notification);
                }
            }
        }
    }

    private void removeForeground() {
        // true removes the notification together with the foreground state. Both the encoder-exit
        // callback and the notification receiver call this.
        stopForeground(true);
    }

    /**
     * 初始化url
     */
    public void initUrls() {
        // Maps lookup keys to endpoint templates. The map is serialised as one JSON string, passed
        // through HapplayUtils.xor and stored in Preference under "all_urls", so readers must
        // reverse that step and then look values up by key.
        HashMap<String, String> urls = new HashMap<>();
        urls.put("key_huawei", "https://hwauth.sdk.example/Author/PhoneAuthor/?");
        urls.put("key_xiaomi", "https://miauth.sdk.example/Author/PhoneAuthor/?");
        urls.put("key_debug_auth", "http://testauth.sdk.example:90/Author/PhoneAuthor/?");
        urls.put("key_release_auth", "http://auth.sdk.example/Author/PhoneAuthor/?");
        urls.put("key_vo", "https://voauth.sdk.example/Author/PhoneAuthor/?");
        urls.put("key_data_report", "http://rp.sdk.example");
        urls.put("key_ad", "http://ad.sdk.example");
        urls.put("key_adengine", "http://adeng.sdk.example");
        urls.put("key_pincode", "http://pin.sdk.example");
        urls.put("key_short_link", "http://sl.sdk.example");
        urls.put("key_mdns", "http://imdns.sdk.example");
        urls.put("key_gslb", "http://gslb.sdk.example");
        urls.put("key_dev_mgr", "http://devicemgr.sdk.example");
        // Holds two positional format placeholders, %1$s in the host slot and %2$s in the port
        // slot, which a caller fills by formatting before the value can be used.
        urls.put("key_txt_info", "http://%1$s:%2$s/www.sdk.example/tv/app/DnsTxtInfo");
        // JSONObject built from a HashMap emits keys in hash iteration order, not insertion order,
        // so nothing may depend on key order in the stored string.
        JSONObject jsonObject = new JSONObject(urls);
        String url = jsonObject.toString();
        Preference.initPreference(getApplicationContext()).put("all_urls", HapplayUtils.xor(url));
    }

    /**
     * Marked for API 23 because Icon and setSmallIcon(Icon) arrive there. It tries a bitmap from
     * the named asset and falls back to a system drawable when opening the asset throws
     * IOException.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void setNotificationIcon(Notification.Builder builder) {
        Icon icon = null;
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(getAssets().open(new String(iconAssetNameBytes)));
            icon = Icon.createWithBitmap(bitmap);
        } catch (IOException e) {
            SdkLogger.error(TAG, e);
        }
        // icon stays null only when the asset could not be opened; the fallback keeps a small icon
        // present, which a notification needs in order to be shown.
        if (icon != null) {
            builder.setSmallIcon(icon);
            SdkLogger.info(TAG, " local icon");
        } else {
            SdkLogger.info(TAG, " phone icon");
            builder.setSmallIcon(android.R.drawable.presence_audio_busy);
        }
    }

    /**
     * Stops the audio controller if one exists. The binder calls it before starting a new mirror
     * session, so the controller is in a stopped state when the manager starts.
     */
    public void stopMirror() {
        if (sdkController != null) {
            sdkController.stop();
        }
    }

    /**
     * At most one live browse thread; it is reused while alive and replaced only after it has
     * ended.
     */
    BrowseThread browseThread;

    /**
     * Example: lastBrowseTime starts at 0, so the first call passes. A call at 1000 ms sets
     * lastBrowseTime to 1000, a call at 1150 ms has delta 150 and returns at once, and one at 1250
     * ms proceeds.
     */
    public void startBrowse(boolean fromNet, boolean again) {
        // 200ms内的重复调用直接忽略
        long delta = System.currentTimeMillis() - lastBrowseTime;
        if (delta < 200) {
            return;
        }
        // fromNet and again take effect only when a new thread is made. If the old thread is still
        // alive, browse() runs on it and these arguments are ignored.
        if (browseThread == null || !browseThread.isAlive()) {
            browseThread = new BrowseThread(fromNet, again);
            browseThread.start();
        }
        SdkLogger.info("threadTs", " " + browseThread.isAlive());
        browseThread.browse();
        // Updated after browse() so the throttle window is measured from the last accepted
        // request; stopBrowse reads the same value.
        lastBrowseTime = System.currentTimeMillis();
    }

    /**
     * Wall-clock milliseconds of the last accepted browse, 0 before any. Both the 200 ms start
     * throttle and the stopBrowse guard use it.
     */
    long lastBrowseTime;

    /**
     * Installed in HttpRequestManager by setHttpSendRequestListener. It wraps the SDK-side
     * receiver in ReceiverResponseWrapper so the client can answer across the binder. Requests are
     * dropped while no client callback is set, and a RemoteException from the client is only
     * logged.
     */
    IHttpSendRequestListener httpRequestListener = new IHttpSendRequestListener() {
        @Override
        public void doSendRequest(int what, int arg1, String arg2, IHttpResponseReceiver receiver) {
            try {
                if (httpSendRequestCallback != null) {
                    httpSendRequestCallback.doSendRequest(what, arg1, arg2, new ReceiverResponseWrapper(receiver));
                }
            } catch (RemoteException e) {
                SdkLogger.error(TAG, e);
            }
        }
    };

    /**
     * Relays ad-loaded events to the client callback; with no callback set, or after a
     * RemoteException, the event is lost and only logged.
     */
    InteractiveAdListener interactiveAdListener = new InteractiveAdListener() {
        @Override
        public void onAdLoaded(AdInfo adInfo) {
            if (interactiveAdCallback != null) {
                try {
                    interactiveAdCallback.onAdLoaded(adInfo);
                } catch (RemoteException e) {
                    SdkLogger.error(TAG, e);
                }
            }
        }
    };

    /**
     * Returned from every onBind. Most methods delegate to the ZenlerenSdkManager singleton. Each
     * listener setter stores the client's remote callback in a field and registers this service's
     * local adapter. If the client passes null, the adapter stays registered but forwards nothing.
     */
    ILelinkService.ServiceStub serviceBinder = new ILelinkService.ServiceStub() {
        @Override
        public void addPinCodeToZenlerenServiceInfo(String pinCode) throws RemoteException {
            // Results come back through parceResultListener, which forwards them only if
            // setParceResultListener has stored a client callback. Register that callback before
            // calling this.
            ZenlerenSdkManager.getInstance().addPinCodeToZenlerenServiceInfo(pinCode, parceResultListener);
        }

        @Override
        public void addQRCodeToZenlerenServiceInfo(String qrCode) throws RemoteException {
            // Same result route as the pin code path, through parceResultListener and
            // parceResultCallback.
            ZenlerenSdkManager.getInstance().addQRCodeToZenlerenServiceInfo(qrCode, parceResultListener);
        }

        @Override
        public void addVolume() throws RemoteException {
            ZenlerenSdkManager.getInstance().addVolume();
        }

        @Override
        public void browse(boolean fromNet, boolean again) throws RemoteException {
            Log.i(TAG, "browse");
            // Goes through startBrowse, so repeated calls within 200 ms are ignored without notice
            // to the client.
            startBrowse(fromNet, again);
        }

        @Override
        public boolean canPlayLocalMedia(LelinkServiceInfo info) throws RemoteException {
            return ZenlerenSdkManager.getInstance().canPlayLocalMedia(info);
        }

        @Override
        public boolean canPlayScreen(LelinkServiceInfo info) throws RemoteException {
            return ZenlerenSdkManager.getInstance().canPlayScreen(info);
        }

        @Override
        public void connect(LelinkServiceInfo info) throws RemoteException {
            Log.i(TAG, "connect");
            ZenlerenSdkManager.getInstance().connect(info);

        }

        @Override
        public boolean disConnect(LelinkServiceInfo info) throws RemoteException {
            Log.i(TAG, "disConnect");
            return ZenlerenSdkManager.getInstance().disConnect(info);

        }

        @Override
        public List<LelinkServiceInfo> getConnectInfos() throws RemoteException {
            Log.i(TAG, "getConnectInfos");
            return ZenlerenSdkManager.getInstance().getConnectInfos();
        }

        @Override
        public int getOption(int i) throws RemoteException {
            return ZenlerenSdkManager.getInstance().getOption(i);
        }

        @Override
        public void initSdkWithUserId(String appId, String appSecret, String userId, String userInfo, String extraInfo) throws RemoteException {
            // The manager receives extraInfo in the fifth position and userInfo last, the reverse
            // of this method's parameter order; keep that mapping when changing either signature.
            ZenlerenSdkManager.getInstance().initSdkWithUserId(getApplicationContext(), appId, appSecret, userId, extraInfo, userInfo);
        }

        @Override
        public void onAdClosed(AdInfo adInfo, int what, int extra) throws RemoteException {
            ZenlerenSdkManager.getInstance().onAdClosed(adInfo, what, extra);
        }

        @Override
        public void onAdShow(AdInfo adInfo, int what) throws RemoteException {
            ZenlerenSdkManager.getInstance().onAdShow(adInfo, what);
        }

        @Override
        public void pause() throws RemoteException {
            ZenlerenSdkManager.getInstance().pause();
        }

        @Override
        public void resume() throws RemoteException {
            ZenlerenSdkManager.getInstance().resume();
        }

        @Override
        public void seekTo(int i) throws RemoteException {
            ZenlerenSdkManager.getInstance().seekTo(i);
        }

        @Override
        public void setAuthListener(AuthListener authListener) throws RemoteException {
            // The client's callback goes to the manager through setOption as is. Nothing is stored
            // in a field and no local adapter applies, so there is no null check or
            // RemoteException handling here.
            ZenlerenSdkManager.getInstance().setOption(65540, authListener);
        }

        @Override
        public void setConnectStatusListener(ConnectStatusListener connectStatusListener) throws RemoteException {
            Log.i(TAG, "setConnectStatusListener");
            // The field is set before the adapter is registered, so the first relayed connect
            // event already finds the new client callback.
            ZenlerenSdkService.this.connectStatusListener = connectStatusListener;
            ZenlerenSdkManager.getInstance().setConnectListener(connectListener);
        }

        @Override
        public void setDebugMode(boolean debugMode) throws RemoteException {
            ZenlerenSdkManager.getInstance().setDebugMode(debugMode);
        }

        @Override
        public void setHttpSendRequestListener(HttpSendRequestCallback httpSendRequestCallback1) throws RemoteException {
            ZenlerenSdkService.this.httpSendRequestCallback = httpSendRequestCallback1;
            Log.i(TAG, "setHttpSendRequestListener");
            // Registers the shared adapter each time. The callback field it reads was assigned
            // just above, so a new client replaces the old one.
            HttpRequestManager.getInstance().setHttpSendRequestListener(httpRequestListener);
        }

        @Override
        public void setInteractiveListener(InteractiveAdCallback interactiveAdCallback1) throws RemoteException {
            interactiveAdCallback = interactiveAdCallback1;
            // Same pattern as the other setters: store the client callback, then register the
            // local adapter that reads it.
            ZenlerenSdkManager.getInstance().setInteractiveListener(interactiveAdListener);
        }

        @Override
        public void setZenlerenPlayListenerListener(LelinkPlayerCallback zenlerenPlayerCallback1) throws RemoteException {
            ZenlerenSdkService.this.zenlerenPlayerCallback = zenlerenPlayerCallback1;
            ZenlerenSdkManager.getInstance().setPlayerListener(playerEventListener);
        }

        @Override
        public void setZenlerenServiceInfoListener(BrowseResultListener browseResultListener1) throws RemoteException {
            Log.i(TAG, "setZenlerenServiceInfoListener");
            ZenlerenSdkService.this.browseResultListener = browseResultListener1;
            ZenlerenSdkManager.getInstance().setBrowseListener(browseListener);
        }

        @Override
        public void setLogCallback(LogCallback logCallback) throws RemoteException {
            // Passed directly to the manager without a local adapter, so remote failures are not
            // caught here.
            ZenlerenSdkManager.getInstance().setLogCallback(logCallback);
        }

        @Override
        public void setOption(int key, String value) throws RemoteException {
            Log.i(TAG, "setOption" + key + " " + value);
            ZenlerenSdkManager.getInstance().setOption(key, value);
        }

        @Override
        public void setParceResultListener(ParceResultCallback parceResultListener) throws RemoteException {
            // Only stores the callback. The adapter parceResultListener is handed to the manager
            // with each pin or QR call rather than registered here.
            parceResultCallback = parceResultListener;
        }

        @Override
        public void setSystemApp(boolean isSystemApp) throws RemoteException {
            // The flag is boxed into a Boolean and sent through the generic setOption path under a
            // numeric key.
            ZenlerenSdkManager.getInstance().setOption(1048617, Boolean.valueOf(isSystemApp));
        }

        @Override
        public void setVolume(int volume) throws RemoteException {
            ZenlerenSdkManager.getInstance().setVolume(volume);
        }

        @Override
        public void startMirrorForPlayerInfo(LelinkPlayerInfo info) throws RemoteException {
            Log.i(TAG, "startMirrorForPlayerInfo");
            // Stops any running audio controller first, then starts mirroring with this service as
            // the context.
            stopMirror();
            ZenlerenSdkManager.getInstance().startMirror(ZenlerenSdkService.this, info);
        }

        @Override
        public void startOnlineCheck(OnlineCheckListener listener, List<LelinkServiceInfo> list) throws RemoteException {
            ZenlerenSdkManager.getInstance().setOption(65539, listener, list);
        }

        @Override
        public void startPlayMedia(String url, int playType, boolean auth) throws RemoteException {
            Log.i(TAG, "startPlayMedia");
            // Passes null device info; startPlayMediaImmed below uses the same manager method with
            // an explicit device.
            ZenlerenSdkManager.getInstance().startPlayMedia(null, url, playType, auth);
        }

        @Override
        public void startPlayMediaForPlayerInfo(LelinkPlayerInfo info) throws RemoteException {
            Log.i(TAG, "startPlayMediaForPlayerInfo");
            ZenlerenSdkManager.getInstance().startPlayMediaForPlayerInfo(info);
        }

        @Override
        public void startPlayMediaImmed(LelinkServiceInfo info, String url, int playType, boolean auth) throws RemoteException {
            Log.i(TAG, "startPlayMediaImmed");
            ZenlerenSdkManager.getInstance().startPlayMedia(info, url, playType, auth);
        }

        @Override
        public void stopBrowse() throws RemoteException {
            Log.i(TAG, "stopBrowse");
            if (browseThread != null) {
                // The reverse of the start throttle: a stop within 200 ms of the last accepted
                // browse is ignored. Example: browse at 1000 ms, stop at 1100 ms does nothing,
                // stop at 1300 ms stops it. At exactly 200 ms a start proceeds but a stop is
                // ignored.
                long delta = System.currentTimeMillis() - lastBrowseTime;
                if (delta > 200) {
                    browseThread.stopBrowse();
                }

            }
        }

        @Override
        public void stopPlay() throws RemoteException {

            ZenlerenSdkManager.getInstance().stopPlay();
        }

        @Override
        public void subVolume() throws RemoteException {

            ZenlerenSdkManager.getInstance().subVolume();
        }
    };
    /**
     * Catches every Exception, not only RemoteException, so a failing client never propagates an
     * error back into the manager's result path.
     */
    IParceResultListener parceResultListener = new IParceResultListener() {
        @Override
        public void onParceResult(int result, LelinkServiceInfo serviceInfo) {
            if (parceResultCallback != null) {
                try {
                    parceResultCallback.onParceResult(result, serviceInfo);
                } catch (Exception e) {
                    SdkLogger.error(TAG, e);
                }
            }
        }
    };
    /**
     * Registered with the manager by setConnectStatusListener. Connect and disconnect events reach
     * the client only while its callback is set; failures are logged.
     */
    IConnectListener connectListener = new IConnectListener() {
        @Override
        public void onConnect(LelinkServiceInfo info, int result) {
            if (connectStatusListener != null) {
                try {
                    connectStatusListener.onConnect(info, result);
                } catch (Exception e) {
                    SdkLogger.error(TAG, e);
                }
            }
        }

        @Override
        public void onDisconnect(LelinkServiceInfo info, int extra, int error) {
            if (connectStatusListener != null) {
                try {
                    connectStatusListener.onDisconnect(info, extra, error);
                } catch (Exception e) {
                    SdkLogger.error(TAG, e);
                }
            }
        }
    };


    /**
     * Registered by setZenlerenServiceInfoListener. It logs the event, the list size and whether a
     * client callback exists, then forwards the event code and device list unchanged.
     */
    IBrowseListener browseListener = new IBrowseListener() {
        @Override
        public void onBrowse(int event, List<LelinkServiceInfo> serviceInfos) {
            LeLog.i(TAG, "sdk service device callback -- >   " + event + "  " + serviceInfos.size() + "  mBrowseResultListener is null " + (browseResultListener == null));
            if (browseResultListener != null) {
                try {
                    browseResultListener.onResult(event, serviceInfos);
                } catch (Exception e) {
                    SdkLogger.error(TAG, e);
                }
            }
        }
    };
    /**
     * Registered by setZenlerenPlayListenerListener. Each event is forwarded only when the client
     * callback is set, and a RemoteException is logged instead of thrown. onPositionUpdate and
     * onVolumeChanged forward without logging.
     */
    ILelinkPlayerListener playerEventListener = new ILelinkPlayerListener() {
        @Override
        public void onStart() {
            if (zenlerenPlayerCallback != null) {
                try {
                    SdkLogger.info(TAG, "onStart");
                    zenlerenPlayerCallback.onStart();
                } catch (RemoteException e) {
                    SdkLogger.error(TAG, e);
                }
            }
        }

        @Override
        public void onPause() {
            if (zenlerenPlayerCallback != null) {
                try {
                    SdkLogger.info(TAG, "onPause");
                    zenlerenPlayerCallback.onPause();
                } catch (RemoteException e) {
                    SdkLogger.error(TAG, e);
                }
            }
        }

        @Override
        public void onLoading() {
            if (zenlerenPlayerCallback != null) {
                try {
                    SdkLogger.info(TAG, "onLoading");
                    zenlerenPlayerCallback.onLoading();
                } catch (RemoteException e) {
                    SdkLogger.error(TAG, e);
                }
            }
        }

        @Override
        public void onInfo(int what, String msg) {

        }

        @Override
        public void onInfo(int type, int extra) {
            if (zenlerenPlayerCallback != null) {
                try {
                    SdkLogger.info(TAG, "onInfo");
                    zenlerenPlayerCallback.onInfo(type, extra);
                } catch (RemoteException e) {
                    SdkLogger.error(TAG, e);
                }
            }
        }

        @Override
        public void onError(int what, int msg) {
            if (zenlerenPlayerCallback != null) {
                try {
                    SdkLogger.info(TAG, "onError " + what + "  " + msg);
                    zenlerenPlayerCallback.onError(what, msg);
                } catch (RemoteException e) {
                    SdkLogger.error(TAG, e);
                }
            }
        }

        @Override
        public void onCompletion() {
            if (zenlerenPlayerCallback != null) {
                try {
                    SdkLogger.info(TAG, "onCompletion");
                    zenlerenPlayerCallback.onCompletion();
                } catch (RemoteException e) {
                    SdkLogger.error(TAG, e);
                }
            }
        }

        @Override
        public void onPositionUpdate(long duration, long position) {
            if (zenlerenPlayerCallback != null) {
                try {
                    zenlerenPlayerCallback.onPositionUpdate(duration, position);
                } catch (RemoteException e) {
                    SdkLogger.error(TAG, e);
                }
            }
        }

        @Override
        public void onSeekComplete(int msg) {
            if (zenlerenPlayerCallback != null) {
                try {
                    SdkLogger.info(TAG, "onSeekComplete");
                    zenlerenPlayerCallback.onSeekComplete(msg);
                } catch (RemoteException e) {
                    SdkLogger.error(TAG, e);
                }
            }
        }

        @Override
        public void onStop() {
            if (zenlerenPlayerCallback != null) {
                try {
                    SdkLogger.info(TAG, "onStop");
                    zenlerenPlayerCallback.onStop();
                } catch (RemoteException e) {
                    SdkLogger.error(TAG, e);
                }
            }
        }

        @Override
        public void onVolumeChanged(float percent) {
            if (zenlerenPlayerCallback != null) {
                try {
                    zenlerenPlayerCallback.onVolumeChanged(percent);
                } catch (RemoteException e) {
                    SdkLogger.error(TAG, e);
                }
            }
        }
    };

    /**
     * Registered in onCreate under the same condition as the controller. It stops the controller
     * and calls removeForeground directly, so the notification goes away even if no encoder-exit
     * event follows.
     */
    public class NotificationBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            SdkLogger.info("NotificationBroadcastReceiver", "stop service");
            if (sdkController != null) {
                sdkController.stop();
            }
            removeForeground();
        }
    }

    /**
     * Binder-side receiver handed to the client with each HTTP send request. It holds the SDK's
     * receiver only weakly, so once that receiver has been collected, responses are dropped
     * silently.
     */
    class ReceiverResponseWrapper extends HttpResponseCallback.ResponseReceiverStub {
        public ReceiverResponseWrapper(IHttpResponseReceiver responseReceiver) {
            receiverRef = new WeakReference<IHttpResponseReceiver>(responseReceiver);
        }

        @Override
        public void onResponseCallback(int arg1, String arg2) throws RemoteException {
            SdkLogger.info(TAG, "onResponseCallback" + arg2 + "  " + (receiverRef == null));
            // get() is checked and then called again; the referent could in principle be cleared
            // between the two calls, since the reference is weak.
            if (receiverRef != null && receiverRef.get() != null) {
                receiverRef.get().onResponseCallback(arg1, arg2);
            }
        }

        WeakReference<IHttpResponseReceiver> receiverRef;
    }
}
