/*
 * Exposes casting to other apps through a bound Android service. Client apps call into the binder
 * returned from onBind to push media, connect devices, search, and register listeners. Each push
 * call first reads the caller's package or calling permission on the binder thread. It then
 * records the push kind in the static currentPushType and in ReportManager2.networkType, and posts
 * the real work to the main looper. There the file is resolved through the media query helpers, or
 * wrapped as a one-item fallback list, and handed as a ListCursor to the image, audio or document
 * push singletons. onTransact screens every call by the caller's signing certificate before any of
 * these methods run, and static notify methods fan events back out through five
 * RemoteCallbackLists.
 */
package com.vivo.upnpserver.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.upnpserver.activity.ConnectGuideHelpActivity;
import com.vivo.upnpserver.activity.UpnpDeviceSearchActivity;
import com.vivo.upnpserver.activity.VClockGuideActivity;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.bean.AudioBean;
import com.vivo.upnpserver.bean.ImageBean;
import com.vivo.upnpserver.bean.ListCursor;
import com.vivo.upnpserver.bean.VideoBean;
import com.vivo.upnpserver.utils.ActivityLauncher;
import com.vivo.upnpserver.utils.DialogUtil;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.NetworkUtils2;
import com.vivo.upnpserver.utils.PermissionUtils;
import com.vivo.upnpserver.utils.PushStatusMarkUtils;
import com.vivo.upnpserver.utils.UpnpUtils;

import app.renderer.DlnaDevice;
import app.renderer.ZenlerenDevice;
import app.renderer.MiracastDevice;
import app.renderer.VivoCastDevice;
import app.device.RemoteDevice2;
import app.upnp.CastManager;
import app.upnp.UpnpDeviceManager;
import app.cast.AudioPushBiz;
import app.cast.DocumentPushBiz;
import app.cast.ImagePushBiz;
import app.cast.NfcCastManager;
import app.presentation.BackgroundCastUtil;
import app.video.query.AudioLoader;
import app.video.query.ImageLoader;
import app.video.query.VideoQuery;
import app.thumbnail.VideoThumbnailLoader;
import app.task.FutureCallback;
import report.ReportManager2;
import config.ReportConfig;
import filecache.FileNameCache;

import browse.DeviceSearchListener;
import callback.PermissionCallback;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.jupnp.model.meta.RemoteDeviceIdentity;

/**
 * Holds little state of its own. The listener lists are static, so every instance and the static
 * notifiers share them, and other parts of the process can raise events without a reference to the
 * service.
 */
public class UpnpSdkService extends Service {

    private static final String TAG = "UpnpSdkService";

    /**
     * Push kind of the latest push request, and -1 until one arrives. Image entries write 0, audio
     * entries 1 and documents 3, while video and pushImageNew write the caller's own type. The
     * notify methods compare it with each push listener's cookie, and registerClient's death
     * handler compares it with the dying client's type.
     */
    public static int currentPushType = -1;
    /**
     * Push listeners are registered with their type as the cookie, which is what routes push
     * events. The other four lists are broadcast to every entry without filtering.
     */
    private static RemoteCallbackList<PushListener> pushListeners = new RemoteCallbackList<>();
    private static RemoteCallbackList<CastListener> castListeners = new RemoteCallbackList<>();
    private static RemoteCallbackList<ConnectListener2> connectListeners = new RemoteCallbackList<>();
    private static RemoteCallbackList<DeviceListListener> deviceListListeners = new RemoteCallbackList<>();
    private static RemoteCallbackList<ConnectResultListener> connectResultListeners = new RemoteCallbackList<>();
    /**
     * Binder of the most recent client passed to registerClient; each call overwrites it.
     */
    private IBinder clientBinder;
    /**
     * Binder methods run on binder pool threads, while the push singletons, dialogs and activity
     * launches are driven from the main thread. Work is handed over through this handler, so most
     * binder methods return to the client before their effect happens.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Ignores scan state changes. The same instance is passed to both startSearch and stopSearch,
     * so the two calls name one object.
     */
    private DeviceSearchListener stateCallback = new DeviceSearchListener() {
        @Override
        public void onScanStateChanged(int state) {

        }
    };

    /**
     * Single stub returned by onBind, so every bound client talks to the same object and shares
     * the service's static state.
     */
    private IUpnpSdkService.UpnpSdkServiceStub serviceBinder = new IUpnpSdkService.UpnpSdkServiceStub() {

        // Returns true only when a current device exists, its state is 0 and the push status mark
        // reads 2. Any other combination returns false, including having no current device at all.
        @Override
        public boolean isIdleForPush() {
            UpnpApplication.getInstance().getApplicationContext();
            UpnpDeviceManager upnpDeviceManager = UpnpDeviceManager.getInstance();
            RemoteDevice2 RemoteDevice2 = upnpDeviceManager.getCurrentDevice();
            if (RemoteDevice2 == null
                    || RemoteDevice2.getState() != 0
                    || PushStatusMarkUtils.getCurrentStatus() != 2) {
                return false;
            }
            return true;

        }

        @Override
        public boolean isWlanEnabled() {
            return UpnpUtils.isWlanEnabled(UpnpApplication.getInstance().getApplicationContext());
        }

        @Override
        public void registerConnectResultListener(ConnectResultListener listener) {
            // RemoteCallbackList keys entries by the listener's binder, so registering the same
            // listener twice keeps one entry. Entries belonging to a client process that dies are
            // dropped by the list itself.
            connectResultListeners.register(listener);
            Logger2.info(TAG, "registerConnectResultListener success");
        }

        @Override
        public void unregisterConnectResultListener(ConnectResultListener listener) {
            connectResultListeners.unregister(listener);
            Logger2.info(TAG, "unregisterConnectResultListener success");
        }

        // Converts each device listed for the given flag into an UpnpDeviceInfo, tagging the kind
        // as 0 for DlnaDevice, 1 for ZenlerenDevice and 2 for MiracastDevice. The result keeps the
        // manager's order, and notifyDeviceListUpdate3 uses the same conversion for flag 7.
        @Override
        public List<UpnpDeviceInfo> queryAllDevices(int deviceType) {
            List<UpnpDeviceInfo> list = new ArrayList<>();

            List<RemoteDevice2> deviceList = UpnpDeviceManager.getInstance().getDeviceListByFlag(deviceType);
            for (RemoteDevice2 RemoteDevice2 : deviceList) {
                UpnpDeviceInfo upnpDeviceInfo = null;
                // A DLNA entry passes its id in both id slots. It takes the host and the full
                // descriptor URL from its UPnP identity, and the cast requires that identity to be
                // a RemoteDeviceIdentity.
                if (RemoteDevice2 instanceof DlnaDevice) {
                    DlnaDevice dlnaDevice = (DlnaDevice) RemoteDevice2;
                    RemoteDeviceIdentity RemoteDeviceIdentity = (RemoteDeviceIdentity) dlnaDevice.getDevice().getIdentity();
                    upnpDeviceInfo = new UpnpDeviceInfo(
                            dlnaDevice.getName(),
                            dlnaDevice.getDeviceId3(),
                            dlnaDevice.getDeviceId3(),
                            RemoteDeviceIdentity.getDescriptorURL().getHost(),
                            null,
                            RemoteDeviceIdentity.getDescriptorURL().toString(),
                            0,
                            dlnaDevice.getModelName());
                } else if (RemoteDevice2 instanceof ZenlerenDevice) {
                    ZenlerenDevice zenlerenDevice = (ZenlerenDevice) RemoteDevice2;
                    RemoteDeviceIdentity RemoteDeviceIdentity = null;
                    String descriptor_url = null;
                    String ip = null;
                    // Without an underlying UPnP device, the host and descriptor URL stay null and
                    // only name, uid and model are filled in.
                    if (zenlerenDevice.getUpnpDevice() != null) {
                        RemoteDeviceIdentity = (RemoteDeviceIdentity) zenlerenDevice.getUpnpDevice().getIdentity();
                        descriptor_url = RemoteDeviceIdentity.getDescriptorURL().toString();
                        ip = RemoteDeviceIdentity.getDescriptorURL().getHost();
                    }
                    upnpDeviceInfo = new UpnpDeviceInfo(
                            zenlerenDevice.getName(),
                            zenlerenDevice.getUid(),
                            zenlerenDevice.getUid(),
                            ip,
                            null,
                            descriptor_url,
                            1,
                            zenlerenDevice.getModelName());
                } else if (RemoteDevice2 instanceof MiracastDevice) {
                    MiracastDevice miracastDevice = (MiracastDevice) RemoteDevice2;
                    // Miracast entries carry no descriptor URL and a null second id. getDeviceId2
                    // fills the slot that holds the host for the other two kinds.
                    upnpDeviceInfo = new UpnpDeviceInfo(
                            miracastDevice.getName(),
                            miracastDevice.getDeviceId3(),
                            null,
                            miracastDevice.getDeviceId2(),
                            null,
                            null,
                            2,
                            miracastDevice.getModelName());
                }
                list.add(upnpDeviceInfo);
            }

            Logger2.debug(TAG, "queryAllDevices() size :" + list.size());
            return list;
        }

        // Returns the current device only when its state fits the requested type: type 1 accepts
        // states 0 and 1, and type 3 accepts states 1 and 2. Any other type, or no current device,
        // gives null. For example, a device in state 1 is returned for both types, while state 2
        // is returned only for type 3.
        @Override
        public DeviceInfo getConnectedDeviceInfo(int deviceType) {
            DeviceInfo deviceInfo = null;
            UpnpApplication.getInstance().getApplicationContext();
            UpnpDeviceManager upnpDeviceManager = UpnpDeviceManager.getInstance();
            RemoteDevice2 RemoteDevice2 = upnpDeviceManager.getCurrentDevice();
            if (RemoteDevice2 != null) {
                if (deviceType == 1) {
                    if (RemoteDevice2.getState() == 0 || RemoteDevice2.getState() == 1) {
                        deviceInfo = new DeviceInfo(
                                RemoteDevice2.getName(),
                                RemoteDevice2.getDeviceId3(),
                                RemoteDevice2.getState());
                        return deviceInfo;
                    }
                }

                if (deviceType == 3) {
                    if (RemoteDevice2.getState() == 1 || RemoteDevice2.getState() == 2) {
                        deviceInfo = new DeviceInfo(
                                RemoteDevice2.getName(),
                                RemoteDevice2.getDeviceId3(),
                                RemoteDevice2.getState());
                        return deviceInfo;
                    }
                }
            }
            return null;
        }

        @Override
        public void registerConnectListener(ConnectListener2 listener) {
            // Connect listeners receive every connect, disconnect and cancel event; there is no
            // type filter on this list.
            connectListeners.register(listener);
            Logger2.info(TAG, "registerConnectListener success");
        }

        @Override
        public void unRegisterConnectListener(ConnectListener2 listener) {
            connectListeners.unregister(listener);
            Logger2.info(TAG, "unRegisterConnectListener success");
        }

        @Override
        public void selectDevice(final String uid, final int sourceType) {
            // The uid is matched against getDeviceId3 of the current device, the same id that
            // queryAllDevices reports for DLNA and Miracast entries.
            Logger2.debug(TAG, "selectDevice() uid :" + uid);
            // A null or empty uid is ignored without any result callback.
            if (TextUtils.isEmpty(uid)) {
                return;
            }

            final UpnpDeviceManager upnpDeviceManager = UpnpDeviceManager.getInstance();
            RemoteDevice2 RemoteDevice2 = upnpDeviceManager.getCurrentDevice();
            // If the requested device is already current and its state is not 0, result code 0 is
            // reported at once and no new connection is made.
            if (RemoteDevice2 != null
                    && uid.equals(RemoteDevice2.getDeviceId3())
                    && RemoteDevice2.getState() != 0) {//0：未连接
                Logger2.debug(TAG, "select device connected");
                notifyConnectResult2(new ConnInfo(uid, 0));
                return;
            }

            // The unsupported-device check and the connect run on the main thread. A new Handler
            // on the main looper posts to the same queue as mainHandler.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (showUnsupportedDialog()) {
                        return;
                    }
                    upnpDeviceManager.connectDevice(uid, sourceType);
                }
            });
        }

        @Override
        public void changeDevice(final int type) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Logger2.debug(TAG, " changeDevice " + type);
                    // Only types 1 and 3 change the report network type; any other value leaves
                    // the previous one in place.
                    if (type == 1) {
                        ReportManager2.networkType = 1;
                    } else if (type == 3) {
                        ReportManager2.networkType = 3;
                    }

                    Context context = UpnpApplication.getInstance().getApplicationContext();
                    Intent intent = new Intent(context, UpnpDeviceSearchActivity.class);
                    // The context is the application context rather than an activity, so the
                    // launch needs FLAG_ACTIVITY_NEW_TASK. CLEAR_TASK makes the search screen the
                    // only activity in that task, and the extras tell it which source opened it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("device_search_source_key", type);
                    intent.putExtra("from_where", 2);
                    context.startActivity(intent);
                    // For type 3 the document pusher is also told to prepare a device switch,
                    // after the search screen has been started.
                    if (type == 3) {
                        DocumentPushBiz.getInstance(context).prepareSwitchDevice();
                    }
                }
            });
        }

        @Override
        public void unregisterDeviceListListener(DeviceListListener listener) {
            deviceListListeners.unregister(listener);
            Logger2.info(TAG, "unregisterDeviceListListener success");
        }

        @Override
        public void registerDeviceListListener(DeviceListListener listener) {
            deviceListListeners.register(listener);
            Logger2.info(TAG, "registerDeviceListListener success");
        }

        @Override
        public void setPushType(final int pushType) {
            // Forwarded to the audio pusher on the main thread; the client's call has already
            // returned when it runs.
            mainHandler.post(new Runnable() {
                public void run() {
                    AudioPushBiz.getInstance(UpnpSdkService.this.getApplicationContext()).updatePushType(pushType);
                }
            });
        }

        @Override
        public void registerCastListener(CastListener listener) {
            castListeners.register(listener);
            Logger2.info(TAG, "registerCastListener success");
        }

        @Override
        public void unRegisterCastListener(CastListener listener) {
            castListeners.unregister(listener);
            Logger2.info(TAG, "unRegisterCastListener success");
        }

        @Override
        public void pauseOrResume() {
            // Toggles playback through the audio pusher on the main thread, without checking here
            // whether anything is being pushed.
            mainHandler.post(new Runnable() {
                public void run() {
                    AudioPushBiz.getInstance(UpnpSdkService.this.getApplicationContext()).pauseOrResume();
                }
            });
        }

        @Override
        public void pushImage(final String path) {
            Logger2.debug(TAG, "pushImage");

            // A null or empty path returns before the caller is identified, and no listener is
            // told.
            if (TextUtils.isEmpty(path)) {
                Logger2.debug(TAG, "pushImage : path is null");
                return;
            }

            // The caller's package must be read here on the binder thread, because
            // Binder.getCallingUid names the caller only while the incoming call is being handled.
            // Inside the posted Runnable it would name this process. Only the first package
            // sharing the uid is used.
            String[] packagesForUid = UpnpSdkService.this.getPackageManager().getPackagesForUid(Binder.getCallingUid());
            String packageName = null;
            if (packagesForUid != null && packagesForUid.length > 0) {
                packageName = packagesForUid[0];
            }

            // Requests from one fixed package are dropped silently, with no callback.
            if ("com.yozo.vivo.office".equals(packageName)) {
                return;
            }

            // With WLAN off nothing is pushed. The dialog is shown without a callback, so the
            // request is not retried once WLAN comes on.
            if (UpnpUtils.isWlanEnabled(UpnpApplication.getInstance())) {
                // Kind 0 and network code 4 are set on the binder thread, before the posted work
                // runs, so push events raised in between are already routed to type 0 listeners.
                UpnpSdkService.currentPushType = 0;
                ReportManager2.networkType = 4;

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // When the current device is a VivoCastDevice, the tip dialog replaces the
                        // push entirely.
                        if (showUnsupportedDialog()) {
                            return;
                        }

                        // Storage permission is checked only when the file cannot be read. A
                        // readable file is pushed even without the permission, and an unreadable
                        // file whose app holds the permission goes on to the media query.
                        if (!new File(path).canRead()) {
                            if (!PermissionUtils.hasStoragePermission(UpnpSdkService.this.getApplicationContext())) {
                                UpnpUtils.showStoragePermissionDialog(UpnpSdkService.this.getApplicationContext());
                                // notifyConnectCancel reaches both connect listeners and
                                // connect-result listeners, so the client hears that nothing will
                                // be cast.
                                notifyConnectCancel();
                                return;
                            }
                        }

                        // A media-store match by name is preferred, and the cursor starts at index
                        // 0 of whatever list the query returned.
                        List<ImageBean> imageInfoList = ImageLoader.getInstance().queryByName(UpnpApplication.getInstance(), path);
                        if (imageInfoList != null && !imageInfoList.isEmpty()) {
                            ListCursor imageContentCursor = new ListCursor(imageInfoList, 0);
                            ImagePushBiz.getInstance(UpnpApplication.getInstance()).setAutoSlide(false);
                            ImagePushBiz.getInstance(UpnpSdkService.this.getApplicationContext()).pushImages(imageContentCursor);
                            ImagePushBiz.getInstance(UpnpSdkService.this.getApplicationContext()).setThumbnailMode(false);
                        } else {
                            Logger2.debug(TAG, "cannot find the image in media provider");
                            // Outside the media store, a missing file ends the request with only a
                            // log line. An existing file is wrapped as a single ImageBean.
                            File file = new File(path);
                            if (!file.exists()) {
                                Logger2.debug(TAG, "the image not exit path: " + path);
                                return;
                            }
                            List<ImageBean> tmpList = new ArrayList<>();
                            ImageBean imageBean = new ImageBean();
                            // nextInt(1000000) yields 0 to 999999, so after negation the id falls
                            // between -999999 and 0.
                            imageBean.setId(new SecureRandom().nextInt(1000000) * -1); //用一个小于0的ID号
                            imageBean.setMediaType(2);
                            // The display name is the text after the last slash:
                            // /sdcard/DCIM/a.jpg gives a.jpg. A path with no slash gives
                            // lastIndexOf -1, so substring(0) keeps the whole path.
                            imageBean.setDiaplayName(path.substring(path.lastIndexOf('/') + 1));
                            imageBean.setPath(path);
                            // The size is a random value from 0 to 999, not the file's length.
                            imageBean.setSize(new SecureRandom().nextInt(1000));
                            tmpList.add(imageBean);
                            ListCursor imageContentCursor = new ListCursor(tmpList, 0);
                            ImagePushBiz.getInstance(UpnpApplication.getInstance()).setAutoSlide(false);
                            ImagePushBiz.getInstance(UpnpSdkService.this.getApplicationContext()).pushImages(imageContentCursor);
                            // Only this fallback branch marks the pushed image as not being in the
                            // media store.
                            ImagePushBiz.getInstance(UpnpApplication.getInstance()).setInMediaStore(false);
                            ImagePushBiz.getInstance(UpnpSdkService.this.getApplicationContext()).setThumbnailMode(false);
                        }
                    }
                });
            } else {
                NetworkUtils2.showWlanDialog(null);
            }
        }

        @Override
        public void pushVideo(String filePathOrUrl, final int sourceType) {
            Logger2.debug(TAG, "pushVideo");

            if (TextUtils.isEmpty(filePathOrUrl)) {
                Logger2.debug(TAG, "pushVideo : path is null");
                return;
            }

            String[] packagesForUid = UpnpSdkService.this.getPackageManager().getPackagesForUid(Binder.getCallingUid());
            String packageName = null;
            if (packagesForUid != null && packagesForUid.length > 0) {
                packageName = packagesForUid[0];
            }

            if ("com.yozo.vivo.office".equals(packageName)) {
                return;
            }

            if (UpnpUtils.isWlanEnabled(UpnpApplication.getInstance())) {
                // Unlike the image and audio entries, video records the caller's sourceType as the
                // push kind, so push events go to listeners registered with that type. The network
                // code is 2.
                currentPushType = sourceType;
                ReportManager2.networkType = 2;
                final String filePath = filePathOrUrl;

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (showUnsupportedDialog()) {
                            return;
                        }

                        if (!new File(filePath).canRead()) {
                            if (!PermissionUtils.hasStoragePermission(UpnpSdkService.this.getApplicationContext())) {
                                UpnpUtils.showStoragePermissionDialog(UpnpSdkService.this.getApplicationContext());
                                notifyConnectCancel();
                                return;
                            }
                        }

                        // The seek position is set to -1 before the video query and push.
                        AudioPushBiz.getInstance(UpnpSdkService.this.getApplicationContext()).setSeekPosition(-1);
                        // The media query matches by keyword on the path, and a non-empty result
                        // is pushed from index 0 with preview mode off.
                        List<VideoBean> videoList = VideoQuery.getInstance().queryByKeyword(getApplicationContext(), filePath);
                        if (videoList != null && !videoList.isEmpty()) {
                            ListCursor videoContentCursor = new ListCursor(videoList, 0);
                            AudioPushBiz.getInstance(UpnpSdkService.this.getApplicationContext()).setPreviewMode(false);
                            AudioPushBiz.getInstance(UpnpSdkService.this.getApplicationContext()).push(videoContentCursor);
                        } else {
                            Logger2.debug(TAG, "cannot find the video in media provider");
                            File file = new File(filePath);
                            // Unlike pushImage and pushAudio, a missing file here also broadcasts
                            // a connect cancel before returning.
                            if (!file.exists()) {
                                Logger2.debug(TAG, "the video not exit path: " + filePath);
                                notifyConnectCancel();
                                return;
                            }
                            List<VideoBean> tmpList = new ArrayList<>();
                            // The fallback bean has media type 0, a random id from -999999 to 0,
                            // the flag to need a seek and a random size from 0 to 999. It sets no
                            // display name, unlike the image fallback.
                            VideoBean videoBean = new VideoBean();
                            videoBean.setId(new SecureRandom().nextInt(1000000) * -1);//用一个小于0的ID号。
                            videoBean.setMediaType(0);
                            videoBean.setPath(filePath);
                            videoBean.setIsNeedSeek(true);
                            videoBean.setSize(new SecureRandom().nextInt(1000));
                            tmpList.add(videoBean);
                            ListCursor videoContentCursor = new ListCursor(tmpList, 0);
                            AudioPushBiz.getInstance(UpnpSdkService.this.getApplicationContext()).setPreviewMode(false);
                            AudioPushBiz.getInstance(UpnpSdkService.this.getApplicationContext()).push(videoContentCursor);
                        }
                    }
                });
            } else {
                NetworkUtils2.showWlanDialog(null);
            }
        }

        @Override
        public void pushOnlineVideo(String filePathOrUrl, final int sourceType, String path) {
            Logger2.debug(TAG, "pushOnlineVideo");

            if (TextUtils.isEmpty(filePathOrUrl)) {
                Logger2.debug(TAG, "pushOnlineVideo : path is null");
                return;
            }

            String[] packagesForUid = UpnpSdkService.this.getPackageManager().getPackagesForUid(Binder.getCallingUid());
            String packageName = null;
            if (packagesForUid != null && packagesForUid.length > 0) {
                packageName = packagesForUid[0];
            }
            if ("com.yozo.vivo.office".equals(packageName)) {
                return;
            }

            // There is no WLAN check and the report network type keeps its previous value. After
            // the dialog check, the application push type is set to 0 and the URL and extra path
            // go straight to pushOnline.
            UpnpSdkService.currentPushType = sourceType;
            final String rtspUrl = filePathOrUrl;
            final String realPath = path;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (showUnsupportedDialog()) {
                        return;
                    }

                    AudioPushBiz.getInstance(UpnpSdkService.this.getApplicationContext()).setSeekPosition(-1);
                    UpnpApplication.getInstance().setPushType(0);
                    AudioPushBiz.getInstance(UpnpSdkService.this.getApplicationContext()).pushOnline(rtspUrl, realPath);
                }
            });

        }

        @Override
        public void pushAudio(final String path) {
            Logger2.debug(TAG, "pushAudio");

            if (TextUtils.isEmpty(path)) {
                Logger2.debug(TAG, "pushAudio : path is null");
                return;
            }

            String[] packagesForUid = UpnpSdkService.this.getPackageManager().getPackagesForUid(Binder.getCallingUid());
            String packageName = null;
            if (packagesForUid != null && packagesForUid.length > 0) {
                packageName = packagesForUid[0];
            }
            if ("com.yozo.vivo.office".equals(packageName)) {
                return;
            }

            if (UpnpUtils.isWlanEnabled(UpnpApplication.getInstance())) {
                // Audio sets push kind 1 and network code 1 before posting, so audio listeners
                // receive the events.
                UpnpSdkService.currentPushType = 1;
                ReportManager2.networkType = 1;

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (showUnsupportedDialog()) {
                            return;
                        }

                        AudioPushBiz.getInstance(UpnpSdkService.this.getApplicationContext()).setSeekPosition(-1);
                        // Any running image push is stopped before the audio is queried and
                        // pushed.
                        ImagePushBiz.getInstance(UpnpSdkService.this.getApplicationContext()).stopImagePush();
                        List<AudioBean> audioInfoList = AudioLoader.getInstance().queryByName(UpnpSdkService.this.getApplicationContext(), path);
                        if (audioInfoList != null && !audioInfoList.isEmpty()) {
                            ListCursor audioContentCursor = new ListCursor(audioInfoList, 0);
                            AudioPushBiz.getInstance(UpnpSdkService.this.getApplicationContext()).push(audioContentCursor);
                        } else {
                            Logger2.debug(TAG, "cannot find the audio in media provider");
                            File file = new File(path);
                            if (!file.exists()) {
                                Logger2.debug(TAG, "the audio not exit path: " + path);
                                return;
                            }
                            List<AudioBean> tmpList = new ArrayList<>();
                            AudioBean audioBean = new AudioBean();
                            audioBean.setId(new SecureRandom().nextInt(1000000) * -1);//用一个小于0的ID号。
                            // The fallback bean has media type 1, needs a seek, and gets a random
                            // id from -999999 to 0 and a random size from 0 to 999.
                            audioBean.setMediaType(1);
                            audioBean.setPath(path);
                            audioBean.setIsNeedSeek(true);
                            audioBean.setSize(new SecureRandom().nextInt(1000));
                            tmpList.add(audioBean);
                            ListCursor audioContentCursor = new ListCursor(tmpList, 0);
                            AudioPushBiz.getInstance(UpnpSdkService.this.getApplicationContext()).push(audioContentCursor);
                        }
                    }
                });
            } else {
                NetworkUtils2.showWlanDialog(null);
            }
        }

        @Override
        public void pushOnlineImage(String filePath, final String path) {
            if (TextUtils.isEmpty(filePath)) {
                Logger2.debug(TAG, "pushOnlineImage : path is null");
                return;
            }

            String[] packagesForUid = UpnpSdkService.this.getPackageManager().getPackagesForUid(Binder.getCallingUid());
            String packageName = null;
            if (packagesForUid != null && packagesForUid.length > 0) {
                packageName = packagesForUid[0];
            }

            if ("com.yozo.vivo.office".equals(packageName)) {
                return;
            }

            // Kind 0 and network code 4 are set without any WLAN or storage check. The image and
            // extra path then go to the image pusher once the dialog check passes.
            UpnpSdkService.currentPushType = 0;
            ReportManager2.networkType = 4;

            final String imagePath = filePath;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (showUnsupportedDialog()) {
                        return;
                    }

                    ImagePushBiz.getInstance(UpnpSdkService.this.getApplicationContext()).pushOnlineImage(imagePath, path);
                }
            });

        }

        @Override
        public void pushImageNew(String path, int source) {
            Logger2.debug(TAG, "pushImageNew: " + source);

            if (TextUtils.isEmpty(path)) {
                Logger2.debug(TAG, "pushImageNew : path is null");
                return;
            }

            String[] packagesForUid = UpnpSdkService.this.getPackageManager().getPackagesForUid(Binder.getCallingUid());
            String packageName = null;
            if (packagesForUid != null && packagesForUid.length > 0) {
                packageName = packagesForUid[0];
            }

            if ("com.yozo.vivo.office".equals(packageName)) {
                return;
            }

            if (UpnpUtils.isWlanEnabled(UpnpApplication.getInstance())) {
                // Follows the same flow as pushImage, except that the push kind is the caller's
                // source and ReportManager2.networkType is left as it was.
                UpnpSdkService.currentPushType = source;
                final String filePath = path;

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (showUnsupportedDialog()) {
                            return;
                        }

                        if (!new File(filePath).canRead()) {
                            if (!PermissionUtils.hasStoragePermission(UpnpSdkService.this.getApplicationContext())) {
                                UpnpUtils.showStoragePermissionDialog(UpnpSdkService.this.getApplicationContext());
                                notifyConnectCancel();
                                return;
                            }
                        }

                        List<ImageBean> imageInfoList = ImageLoader.getInstance().queryByName(UpnpApplication.getInstance(), filePath);
                        if (imageInfoList != null && !imageInfoList.isEmpty()) {
                            ListCursor imageContentCursor = new ListCursor(imageInfoList, 0);
                            ImagePushBiz.getInstance(UpnpApplication.getInstance()).setAutoSlide(false);
                            ImagePushBiz.getInstance(UpnpSdkService.this.getApplicationContext()).pushImages(imageContentCursor);
                            ImagePushBiz.getInstance(UpnpSdkService.this.getApplicationContext()).setThumbnailMode(false);
                        } else {
                            Logger2.debug(TAG, "cannot find the image in media provider");
                            File file = new File(filePath);
                            if (!file.exists()) {
                                Logger2.debug(TAG, "the image not exit path: " + filePath);
                                return;
                            }
                            List<ImageBean> tmpList = new ArrayList<>();
                            ImageBean imageBean = new ImageBean();
                            imageBean.setId(new SecureRandom().nextInt(1000000) * -1); //用一个小于0的ID号
                            imageBean.setMediaType(2);
                            imageBean.setDiaplayName(filePath.substring(filePath.lastIndexOf('/') + 1));
                            imageBean.setPath(filePath);
                            imageBean.setSize(new SecureRandom().nextInt(1000));
                            tmpList.add(imageBean);
                            ListCursor imageContentCursor = new ListCursor(tmpList, 0);
                            ImagePushBiz.getInstance(UpnpApplication.getInstance()).setAutoSlide(false);
                            ImagePushBiz.getInstance(UpnpSdkService.this.getApplicationContext()).pushImages(imageContentCursor);
                            ImagePushBiz.getInstance(UpnpApplication.getInstance()).setInMediaStore(false);
                            ImagePushBiz.getInstance(UpnpSdkService.this.getApplicationContext()).setThumbnailMode(false);
                        }
                    }
                });
            } else {
                NetworkUtils2.showWlanDialog(null);
            }
        }


        @Override
        public void pushVideoThumbnail(String filePath, final long timeUs) {
            Logger2.debug(TAG, " pushVideoThumbnail timeUs " + timeUs);
            if (TextUtils.isEmpty(filePath)) {
                Logger2.debug(TAG, "pushVideoThumbnail : filePath is null");
                return;
            }

            String[] packagesForUid = UpnpSdkService.this.getPackageManager().getPackagesForUid(Binder.getCallingUid());
            String packageName = null;
            if (packagesForUid != null && packagesForUid.length > 0) {
                packageName = packagesForUid[0];
            }

            if ("com.yozo.vivo.office".equals(packageName)) {
                return;
            }

            if (UpnpUtils.isWlanEnabled(UpnpApplication.getInstance())) {
                // Kind 0 routes these events to listeners registered with type 0, and network code
                // 2 is the one pushVideo uses.
                currentPushType = 0;
                ReportManager2.networkType = 2;
                final String videoPath = filePath;
                // The video path is stored before the frame is extracted, and the completion
                // handler compares against it to drop frames of a video that has since been
                // replaced.
                ImagePushBiz.getInstance(UpnpApplication.getInstance()).setVideoPath(videoPath);
                // VideoThumbnailLoader runs on the application's task executor with the position
                // in microseconds. onComplete only posts to the main thread, where future.get
                // returns the finished result without waiting.
                UpnpApplication.getInstance().getTaskExecutor().submitWithCallback(new VideoThumbnailLoader(videoPath, timeUs), new FutureCallback<String>() {
                    @Override
                    public void onComplete(final Future<String> future) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String videoThumbnail = future.get();
                                    // An empty result pushes nothing and tells no listener.
                                    if (TextUtils.isEmpty(videoThumbnail)) {
                                        return;
                                    }
                                    File file = new File(videoThumbnail);
                                    if (!file.exists()) {
                                        Logger2.info(TAG, " video frame bitmap not exits, return");
                                    } else {
                                        String currentVideoPath = ImagePushBiz.getInstance(UpnpApplication.getInstance()).getVideoPath();
                                        // The default frame file lives in the app's files
                                        // directory and is always pushed. For example, if calls
                                        // for video A and then video B overlap, B's path is stored
                                        // before A's frame returns, so A's frame is dropped unless
                                        // it is that default file.
                                        String defaultThumbPath = UpnpApplication.getInstance().getFilesDir().getAbsolutePath() + File.separator + "upnp_push_video_frame_default.jpg";
                                        // only push the frame of the video that is still current, or the default frame
                                        if (videoPath.equals(currentVideoPath) || videoThumbnail.equals(defaultThumbPath)) {
                                            List<ImageBean> imageList = new ArrayList<>();
                                            ImageBean imageBean = new ImageBean();
                                            // Thumbnail ids fall between -9999 and 0 and the size
                                            // is a fixed 1000.
                                            imageBean.setId(new SecureRandom().nextInt(10000) * -1);
                                            imageBean.setMediaType(2);
                                            imageBean.setPath(videoThumbnail);
                                            // The display name is taken from the video's file
                                            // name, not from the frame file's.
                                            imageBean.setDiaplayName(videoPath.substring(videoPath.lastIndexOf('/') + 1));
                                            imageBean.setSize(1000L);
                                            imageList.add(imageBean);
                                            ListCursor imageCursor = new ListCursor(imageList, 0);
                                            // The cursor flag and thumbnail mode true set this
                                            // push apart from every other image push here, all of
                                            // which set thumbnail mode false.
                                            imageCursor.setFlag(true);
                                            ImagePushBiz.getInstance(UpnpApplication.getInstance()).setAutoSlide(false);
                                            ImagePushBiz.getInstance(UpnpApplication.getInstance()).pushImages(imageCursor);
                                            ImagePushBiz.getInstance(UpnpApplication.getInstance()).setInMediaStore(false);
                                            ImagePushBiz.getInstance(UpnpApplication.getInstance()).setThumbnailMode(true);
                                        } else {
                                            Logger2.info(TAG, " not current video path return ");
                                            return;
                                        }
                                    }
                                } catch (ExecutionException e) {
                                    // A failure inside the loader surfaces as ExecutionException
                                    // and is only logged; no listener is told.
                                    Logger2.error(TAG, "ExecutionException : " + e.getMessage());
                                } catch (InterruptedException e) {
                                    Logger2.error(TAG, "InterruptedException : " + e.getMessage());
                                }
                            }
                        });
                    }
                });
            } else {
                NetworkUtils2.showWlanDialog(null);
            }
        }

        @Override
        public void notifyCurrentIndex(final int curPage, final int pageNum) {
            Logger2.debug(TAG, "notifyCurrentIndex: " + curPage + " \uff0c " + pageNum);
            // The page index and count are forwarded to the image pusher on the main thread
            // without range checks.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ImagePushBiz.getInstance(UpnpApplication.getInstance()).updateCurrentIndex(curPage, pageNum);
                }
            });
        }

        @Override
        public void setImagePushEnabled(final boolean enabled) {
            mainHandler.post(new Runnable() {
                public void run() {
                    ImagePushBiz.getInstance(UpnpSdkService.this.getApplicationContext()).setPushEnabled(enabled);
                }
            });
        }

        @Override
        public void pushDocument(final String filePath) {
            if (TextUtils.isEmpty(filePath)) {
                Logger2.debug(TAG, "pushDocument : path is null");
                return;
            }

            // checkCallingPermission checks the IPC caller, so it must run here rather than in the
            // posted work; -1 is PERMISSION_DENIED. The caller passes with either
            // READ_EXTERNAL_STORAGE or MANAGE_EXTERNAL_STORAGE, and a caller with neither is
            // dropped without any callback.
            if (UpnpSdkService.this.checkCallingPermission("android.permission.READ_EXTERNAL_STORAGE") == -1) {
                if (UpnpSdkService.this.checkCallingPermission("android.permission.MANAGE_EXTERNAL_STORAGE") == -1) {
                    Logger2.debug(TAG, "push Document storage permission denied");
                    return;
                }
            }

            if (TextUtils.isEmpty(filePath)) {
                return;
            }

            // Documents use push kind 3 and network code 3. Kind 3 also exempts the client from
            // the disconnect in registerClient's death handler.
            UpnpSdkService.currentPushType = 3;
            ReportManager2.networkType = 3;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (showUnsupportedDialog()) {
                        return;
                    }

                    Logger2.debug(TAG, "pushDocument path " + filePath);
                    // Unlike the media entries, there is no package filter, WLAN check or
                    // existence check here. The File is wrapped in a FileNameCache and handed to
                    // the document pusher as is.
                    File file = new File(filePath);
                    FileNameCache fileNameCache = new FileNameCache(file);
                    DocumentPushBiz.getInstance(UpnpSdkService.this.getApplicationContext()).pushDocument2(fileNameCache);
                }
            });
        }

        @Override
        public void pushAudioDirect(String uid, String path) {
            Logger2.debug(TAG, "pushAudioDirect() uid :" + uid);
            final String uid_1 = uid;
            final String path_1 = path;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (showUnsupportedDialog()) {
                        return;
                    }

                    // The target device is named by uid rather than picked by the user. A current
                    // device with that id is reused; otherwise connectDlnaDeviceById is tried, and
                    // a false return reports result code 3 and stops.
                    RemoteDevice2 RemoteDevice21 = UpnpDeviceManager.getInstance().getCurrentDevice();
                    if (RemoteDevice21 != null && uid_1.equals(RemoteDevice21.getDeviceId3())) {//当前同一台设备，不必断开重连
                        Logger2.debug(TAG, "same device connected ");
                    } else if (!UpnpDeviceManager.getInstance().connectDlnaDeviceById(uid_1)) {
                        notifyConnectResult2(new ConnInfo(uid_1, 3));
                        return;
                    }

                    // Push kind and network code are set only after the device is settled, so a
                    // failed connect leaves the previous values.
                    UpnpSdkService.currentPushType = 1;
                    ReportManager2.networkType = 1;

                    // From here the flow matches pushAudio, without that method's package and WLAN
                    // checks.
                    AudioPushBiz.getInstance(UpnpSdkService.this.getApplicationContext()).setSeekPosition(-1);
                    ImagePushBiz.getInstance(UpnpSdkService.this.getApplicationContext()).stopImagePush();
                    List<AudioBean> audioInfoList = AudioLoader.getInstance().queryByName(getApplicationContext(), path_1);
                    if (audioInfoList != null && !audioInfoList.isEmpty()) {
                        ListCursor audioContentCursor = new ListCursor(audioInfoList, 0);
                        AudioPushBiz.getInstance(UpnpSdkService.this.getApplicationContext()).push(audioContentCursor);
                    } else {
                        Logger2.debug(TAG, "cannot find the audio in media provider");
                        File file = new File(path_1);
                        if (!file.exists()) {
                            Logger2.debug(TAG, "the audio not exit path: " + path_1);
                            return;
                        }
                        List<AudioBean> tmpList = new ArrayList<>();
                        AudioBean audioBean = new AudioBean();
                        audioBean.setId(new SecureRandom().nextInt(1000000) * -1);//用一个小于0的ID号。
                        audioBean.setMediaType(1);
                        audioBean.setPath(path_1);
                        audioBean.setIsNeedSeek(true);
                        audioBean.setSize(new SecureRandom().nextInt(1000));
                        tmpList.add(audioBean);
                        ListCursor audioContentCursor = new ListCursor(tmpList, 0);
                        AudioPushBiz.getInstance(UpnpSdkService.this.getApplicationContext()).push(audioContentCursor);
                    }
                }
            });


        }

        @Override
        public void pushVideoDirect(String uid, String path) {
            Logger2.debug(TAG, "pushVideoDirect() uid :" + uid);
            final String uid_1 = uid;
            final String path_1 = path;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (showUnsupportedDialog()) {
                        return;
                    }

                    RemoteDevice2 device = UpnpDeviceManager.getInstance().getCurrentDevice();
                    if (device != null && uid_1.equals(device.getDeviceId3())) {//当前同一台设备，不必断开重连
                        Logger2.debug(TAG, "same device connected ");
                    } else if (!UpnpDeviceManager.getInstance().connectDlnaDeviceById(uid_1)) {
                        notifyConnectResult2(new ConnInfo(uid_1, 3));
                        return;
                    }

                    UpnpSdkService.currentPushType = 0;
                    ReportManager2.networkType = 2;

                    AudioPushBiz.getInstance(UpnpSdkService.this.getApplicationContext()).setSeekPosition(-1);
                    // There is no fallback for files outside the media store: the query result
                    // goes into the cursor exactly as returned.
                    List<VideoBean> videoList = VideoQuery.getInstance().queryByKeyword(UpnpSdkService.this.getApplicationContext(), path_1);
                    ListCursor videoContentCursor = new ListCursor(videoList, 0);
                    AudioPushBiz.getInstance(UpnpSdkService.this.getApplicationContext()).setPreviewMode(false);
                    AudioPushBiz.getInstance(UpnpSdkService.this.getApplicationContext()).push(videoContentCursor);
                }
            });


        }

        @Override
        public void pushImageDirect(String uid, String path) {
            Logger2.debug(TAG, "pushImageDirect() uid :" + uid);
            final String uid_1 = uid;
            final String path_1 = path;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (showUnsupportedDialog()) {
                        return;
                    }

                    // Here kind and network code are set before the connect attempt, so they stay
                    // set even when the connect fails.
                    UpnpSdkService.currentPushType = 0;
                    ReportManager2.networkType = 4;

                    RemoteDevice2 device = UpnpDeviceManager.getInstance().getCurrentDevice();
                    if (device != null && uid_1.equals(device.getDeviceId3())) {//当前同一台设备，不必断开重连
                        Logger2.debug(TAG, "same device connected ");
                    } else if (!UpnpDeviceManager.getInstance().connectDlnaDeviceById(uid_1)) {
                        notifyConnectResult2(new ConnInfo(uid_1, 3));
                        return;
                    }

                    List<ImageBean> imageInfoList = ImageLoader.getInstance().queryByName(UpnpApplication.getInstance(), path_1);
                    if (imageInfoList != null && !imageInfoList.isEmpty()) {
                        ListCursor imageContentCursor = new ListCursor(imageInfoList, 0);
                        ImagePushBiz.getInstance(UpnpApplication.getInstance()).setAutoSlide(false);
                        ImagePushBiz.getInstance(UpnpSdkService.this.getApplicationContext()).pushImages(imageContentCursor);
                        ImagePushBiz.getInstance(UpnpSdkService.this.getApplicationContext()).setThumbnailMode(false);
                    } else {
                        Logger2.debug(TAG, "cannot find the image in media provider");
                        File file = new File(path_1);
                        if (!file.exists()) {
                            Logger2.debug(TAG, "the image not exit path: " + path_1);
                            return;
                        }
                        List<ImageBean> tmpList = new ArrayList<>();
                        ImageBean imageBean = new ImageBean();
                        imageBean.setId(new SecureRandom().nextInt(1000000) * -1); //用一个小于0的ID号
                        imageBean.setMediaType(2);
                        imageBean.setDiaplayName(path_1.substring(path_1.lastIndexOf('/') + 1));
                        imageBean.setPath(path_1);
                        imageBean.setSize(new SecureRandom().nextInt(1000));
                        tmpList.add(imageBean);
                        ListCursor imageContentCursor = new ListCursor(tmpList, 0);
                        ImagePushBiz.getInstance(UpnpApplication.getInstance()).setAutoSlide(false);
                        ImagePushBiz.getInstance(UpnpSdkService.this.getApplicationContext()).pushImages(imageContentCursor);
                        ImagePushBiz.getInstance(UpnpApplication.getInstance()).setInMediaStore(false);
                        ImagePushBiz.getInstance(UpnpSdkService.this.getApplicationContext()).setThumbnailMode(false);
                    }
                }
            });
        }

        @Override
        public void connectNfcDevice(final String mac, int sourceType) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Connection by MAC address goes to the NFC cast manager on the main thread,
                    // and no result is reported from this method.
                    NfcCastManager.getInstance().connectDevice(mac);
                }
            });
        }


        @Override
        public void pushOnlineAudio(final String filePath, final String path) {
            if (TextUtils.isEmpty(filePath)) {
                Logger2.debug(TAG, "pushOnlineAudio : path is null");
                return;
            }


            String[] packagesForUid = UpnpSdkService.this.getPackageManager().getPackagesForUid(Binder.getCallingUid());
            String packageName = null;
            if (packagesForUid != null && packagesForUid.length > 0) {
                packageName = packagesForUid[0];
            }
            if ("com.yozo.vivo.office".equals(packageName)) {
                return;
            }

            UpnpSdkService.currentPushType = 1;
            ReportManager2.networkType = 1;

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (showUnsupportedDialog()) {
                        return;
                    }

                    // Order on the main thread: the image push is stopped, the seek position set
                    // to -1 and the application push type set to 1, and only then does pushOnline
                    // receive the URL and path.
                    ImagePushBiz.getInstance(UpnpSdkService.this.getApplicationContext()).stopImagePush();//发送音频时，停止发送图片
                    AudioPushBiz.getInstance(UpnpSdkService.this.getApplicationContext()).setSeekPosition(-1);
                    UpnpApplication.getInstance().setPushType(1);
                    AudioPushBiz.getInstance(UpnpSdkService.this.getApplicationContext()).pushOnline(filePath, path);
                }
            });
        }


        @Override
        public void pushOnlineAudioDirect(String uid, String path, String path2) {
            Logger2.debug(TAG, "pushAudioDirect() uid :" + uid);
            final String uid_1 = uid;
            final String path_1 = path;
            final String path_2 = path2;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (showUnsupportedDialog()) {
                        return;
                    }

                    // Same device rule as pushAudioDirect: reuse when the id matches the current
                    // device, otherwise connect by id and report code 3 on failure.
                    RemoteDevice2 RemoteDevice21 = UpnpDeviceManager.getInstance().getCurrentDevice();
                    if (RemoteDevice21 != null && uid_1.equals(RemoteDevice21.getDeviceId3())) {
                        Logger2.debug(TAG, "same device connected ");
                    } else if (!UpnpDeviceManager.getInstance().connectDlnaDeviceById(uid_1)) {
                        notifyConnectResult2(new ConnInfo(uid_1, 3));
                        return;
                    }

                    UpnpSdkService.currentPushType = 1;
                    ReportManager2.networkType = 1;
                    ImagePushBiz.getInstance(UpnpSdkService.this.getApplicationContext()).stopImagePush();//发送音频时，停止发送图片
                    AudioPushBiz.getInstance(UpnpSdkService.this.getApplicationContext()).setSeekPosition(-1);
                    UpnpApplication.getInstance().setPushType(1);
                    AudioPushBiz.getInstance(UpnpSdkService.this.getApplicationContext()).pushOnline(path_1, path_2);
                }
            });

        }

        @Override
        public void stopBrowser() {
            Logger2.debug(TAG, "stopBrowser");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Passes the same stateCallback instance that startBrowser hands to
                    // startSearch.
                    CastManager.getInstance().stopSearch(stateCallback);
                }
            });
        }

        @Override
        public void startBrowser(int timeout) {
            Logger2.debug(TAG, "startBrowser");

            // the caller is only known on the binder thread
            String[] packagesForUid = UpnpSdkService.this.getPackageManager().getPackagesForUid(Binder.getCallingUid());
            final String packageName;
            if (packagesForUid != null && packagesForUid.length > 0) {
                packageName = packagesForUid[0];
            } else {
                packageName = null;
            }

            // The search starts only for one fixed caller package, with flag 7 and the shared
            // no-op callback. Calls from any other package are accepted and do nothing.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (UpnpUtils.isWlanEnabled(UpnpApplication.getInstance())) {

                        if ("com.vivo.vhome".equals(packageName)) {
                            CastManager.getInstance().startSearch(true, 7, stateCallback);
                        }
                    } else {

                        if ("com.vivo.vhome".equals(packageName)) {
                            // With WLAN off, that same caller gets the WLAN dialog and the search
                            // starts from onGranted. A denial does nothing.
                            NetworkUtils2.showWlanDialog(new PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    CastManager.getInstance().startSearch(true, 7, stateCallback);
                                }

                                @Override
                                public void onDenied() {
                                }
                            });
                        }
                    }
                }
            });


        }

        @Override
        public void disconnect() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    UpnpApplication.getInstance().getApplicationContext();
                    UpnpDeviceManager upnpDeviceManager = UpnpDeviceManager.getInstance();
                    RemoteDevice2 device = upnpDeviceManager.getCurrentDevice();
                    // With no current device nothing happens. Otherwise, after disconnecting, only
                    // the selection slot matching the device kind is cleared: the Zenleren slot
                    // for a ZenlerenDevice and the general slot for anything else.
                    if (device != null) {
                        device.disconnect();
                        if (device instanceof ZenlerenDevice) {
                            upnpDeviceManager.setCurrentZenlerenSelectDevice(null);
                        } else {
                            upnpDeviceManager.setCurrentSelectDevice(null);
                        }
                    }
                }
            });
        }


        @Override
        public void noteNoKill(boolean noKill, String path) {
            // The application does the work; only its return value is logged here.
            Logger2.debug(TAG, "noteNoKill: " + UpnpApplication.getInstance().noteNoKill(noKill, path));
        }

        @Override
        public void openConnectHelp() {
            // Runs directly on the binder thread, and starts the help screen in a new task because
            // the application context has no task of its own.
            ActivityLauncher.startActivityWithFlags(UpnpApplication.getInstance(), ConnectGuideHelpActivity.class,
                    Intent.FLAG_ACTIVITY_NEW_TASK);
        }


        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            Logger2.debug(TAG, "onTransact");
            // Every incoming call passes through here before it reaches a method of this stub, and
            // returning false refuses the call without running it. The package is read from the
            // calling uid, using only its first package.
            String[] packagesForUid = UpnpSdkService.this.getPackageManager().getPackagesForUid(Binder.getCallingUid());
            String packageName = null;
            if (packagesForUid != null && packagesForUid.length > 0) {
                packageName = packagesForUid[0];
            }
            // A calling uid with no package name is refused.
            if (packageName == null) {
                return false;
            }
            Logger2.debug(TAG, "onTransact:" + packageName);
            // One fixed package is let through without a signature check, and it does not change
            // the report source code.
            if ("com.vivo.vhome".equals(packageName)) {
                return super.onTransact(code, data, reply, flags);
            }
            // getSignatureSha1 returns null when the package cannot be found or SHA1 is
            // unavailable, and a null result refuses the call as well.
            String callerSign = getSignatureSha1(packageName);
            if (callerSign == null) {
                return false;
            }

            // only callers signed like this app may use the service
            String selfSign = getSignatureSha1(UpnpApplication.getInstance().getPackageName());
            // Both sides use the colon-separated hex form from getSignatureSha1, so equal strings
            // mean the first signing certificates of the two packages hash alike.
            if (!callerSign.equals(selfSign)) {
                Logger2.debug(TAG, " onTransact :  signature not match ");
                return false;
            }
            Logger2.debug(TAG, " onTransact :  signature match ");

            // Before dispatch, a listed caller package sets ReportConfig.sourceCode to 5, 4 or 6.
            // A signed caller that is not listed leaves the previous value.
            switch (packageName) {
                case "com.android.bbkmusic":
                    ReportConfig.sourceCode = "5";
                    break;
                case "com.vivo.musicwidgetmix":
                    ReportConfig.sourceCode = "5";
                    break;
                case "com.android.gallery3d.app.Gallery":
                    ReportConfig.sourceCode = "4";
                    break;
                case "com.vivo.gallery":
                    ReportConfig.sourceCode = "4";
                    break;
                case "com.vivo.widget.gallery":
                    ReportConfig.sourceCode = "4";
                    break;
                case "com.yozo.vivo.office":
                    ReportConfig.sourceCode = "6";
                    break;
                case "com.vivo.smartoffice":
                    ReportConfig.sourceCode = "6";
                    break;
                default:
                    break;
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public void registerPushListener(PushListener listener, int type) {
            // The type is stored as the callback cookie, boxed to Integer. The notify methods
            // compare that cookie with currentPushType, so a listener only hears pushes of the
            // type it registered with.
            pushListeners.register(listener, type);
            Logger2.info(TAG, "registerPushListener success: " + type);

        }

        @Override
        public void unRegisterPushListener(PushListener listener) {
            pushListeners.unregister(listener);
            Logger2.info(TAG, "unRegisterPushListener success");
        }

        @Override
        public void registerClient(IBinder client, final int pushType) throws RemoteException {
            clientBinder = client;
            // The death recipient fires only if the client's process dies. It captures the
            // pushType given at registration for the check below.
            client.linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Cleanup applies only if this client's type is still the current push
                            // kind and is not 3. A dead document client therefore never
                            // disconnects anything, and a client whose type has been replaced by a
                            // later push is ignored.
                            if (pushType == currentPushType && pushType != 3) {
                                UpnpApplication.getInstance().getApplicationContext();
                                UpnpDeviceManager upnpDeviceManager = UpnpDeviceManager.getInstance();
                                RemoteDevice2 RemoteDevice2 = upnpDeviceManager.getCurrentDevice();
                                // The device is disconnected only while the image or audio pusher
                                // reports an active push.
                                if (RemoteDevice2 != null
                                        && (ImagePushBiz.getInstance(UpnpApplication.getInstance()).isPushing()
                                        || AudioPushBiz.getInstance(UpnpApplication.getInstance()).isPushing())
                                        ) {
                                    RemoteDevice2.disconnect();
                                    // The disconnect is reported with source 5 for type 0 and 6
                                    // for type 1, along with the time since
                                    // ReportConfig.startTime. Math.abs keeps that duration
                                    // non-negative if the clock went backwards.
                                    if (pushType == 0) {
                                        ReportManager2.reportDisconnectFrom(null, "5", ReportConfig.deviceUid, Math.abs(System.currentTimeMillis() - ReportConfig.startTime));
                                    } else if (pushType == 1) {
                                        ReportManager2.reportDisconnectFrom(null, "6", ReportConfig.deviceUid, Math.abs(System.currentTimeMillis() - ReportConfig.startTime));
                                    }
                                }
                            }
                        }
                    });
                    // Unlinking happens right away on the thread delivering the death notice,
                    // before the posted cleanup runs.
                    clientBinder.unlinkToDeath(this, 0);
                }
            }, 0);

        }

        @Override
        public void keepAlive() {
            //doNothing
        }
    };

    /**
     * Returns true and shows a tip dialog when the current device is a VivoCastDevice, and every
     * entry that checks it then abandons its request. False means the caller may go on. All
     * callers invoke it from main-thread Runnables, where the dialog can be shown, and the three
     * strings are loaded from resources by id.
     */
    private boolean showUnsupportedDialog() {
        UpnpDeviceManager upnpDeviceManager = UpnpDeviceManager.getInstance();
        RemoteDevice2 device = upnpDeviceManager.getCurrentDevice();
        if (device instanceof VivoCastDevice) {
            String title = UpnpApplication.getInstance().getResources().getString(2131755393);
            String content = UpnpApplication.getInstance().getResources().getString(2131756223);
            String connectHelp = UpnpApplication.getInstance().getResources().getString(2131755576);

            DialogUtil.showTipDialog(true, getApplicationContext(), title, content, connectHelp);
            return true;
        }

        return false;

    }

    public static void notifyPushResult(boolean success) {
        Logger2.info(TAG, "notifyPushResult :" + success);

        // beginBroadcast must be paired with finishBroadcast, which every path here reaches. A
        // second beginBroadcast on the same list before finishBroadcast throws
        // IllegalStateException, so these notifiers must not be called from inside one another.
        int total = pushListeners.beginBroadcast();
        for (int i = 0; i < total; i++) {
            // the cookie is the push type the listener registered for
            Object currentType = pushListeners.getBroadcastCookie(i);
            // pushListeners is filled only through registerPushListener, which always supplies a
            // cookie, so the cookie is not null. Comparing it with currentPushType boxes the int:
            // a listener registered with type 1 matches only while currentPushType is 1.
            if (!currentType.equals(currentPushType)) {
                continue;
            }

            PushListener listener = pushListeners.getBroadcastItem(i);
            if (listener != null) {
                try {
                    // An exception from the client is logged, and finishBroadcast still runs.
                    listener.onPushResult(success);
                } catch (Exception e) {
                    Logger2.error(TAG, "onPushResult : " + e.toString());
                }
            }
            // The break means only the first matching listener receives the event, even when
            // several registered for the same type.
            break;
        }
        pushListeners.finishBroadcast();
    }

    public static void notifyPlayStateChange(boolean playing) {
        Logger2.info(TAG, "notifyPlayStateChange :" + playing);
        // Same routing as notifyPushResult: only the first listener whose type equals
        // currentPushType hears it.
        int total = pushListeners.beginBroadcast();
        for (int i = 0; i < total; i++) {
            Object currentType = pushListeners.getBroadcastCookie(i);
            if (!currentType.equals(currentPushType)) {
                continue;
            }

            PushListener listener = pushListeners.getBroadcastItem(i);
            if (listener != null) {
                try {
                    listener.onPlayStateChange(playing);
                } catch (Exception e) {
                    Logger2.error(TAG, "onPlayStateChange : " + e.toString());
                }
            }
            break;
        }
        pushListeners.finishBroadcast();
    }

    public static void notifyPptPlay() {
        Logger2.info(TAG, "notifyPptPlay");
        // Uses the same routing to the first listener of the current push kind.
        int total = pushListeners.beginBroadcast();
        for (int i = 0; i < total; i++) {
            Object currentType = pushListeners.getBroadcastCookie(i);
            if (!currentType.equals(currentPushType)) {
                continue;
            }

            PushListener listener = pushListeners.getBroadcastItem(i);
            if (listener != null) {
                try {
                    listener.onPptPlay();
                } catch (Exception e) {
                    Logger2.error(TAG, "onPptPlay : " + e.toString());
                }
            }
            break;
        }
        pushListeners.finishBroadcast();
    }

    public static void notifyPositionInfo(PositionInfo positionInfo) {
        Logger2.info(TAG, "notifyPositionInfo");

        // For push kind 1, the position is sent only while a fixed package is in the foreground.
        // For any other kind it is broadcast to the first matching listener.
        if (1 == currentPushType) {
            if (!UpnpUtils.isAppForeground(UpnpApplication.getInstance(), "com.android.bbkmusic")) {
                return;
            }
        }

        int total = pushListeners.beginBroadcast();
        for (int i = 0; i < total; i++) {
            Object currentType = pushListeners.getBroadcastCookie(i);
            if (!currentType.equals(currentPushType)) {
                continue;
            }

            PushListener listener = pushListeners.getBroadcastItem(i);
            if (listener != null) {
                try {
                    listener.updatePositionInfo(positionInfo);
                } catch (Exception e) {
                    Logger2.error(TAG, "updatePositionInfo : " + e.toString());
                }
            }
            break;
        }
        pushListeners.finishBroadcast();
    }

    public static void notifyPptStop() {
        Logger2.info(TAG, "notifyPptStop");
        // Uses the same routing to the first listener of the current push kind.
        int total = pushListeners.beginBroadcast();
        for (int i = 0; i < total; i++) {
            Object currentType = pushListeners.getBroadcastCookie(i);
            if (!currentType.equals(currentPushType)) {
                continue;
            }

            PushListener listener = pushListeners.getBroadcastItem(i);
            if (listener != null) {
                try {
                    listener.onPptStop();
                } catch (Exception e) {
                    Logger2.error(TAG, "onPptStop : " + e.toString());
                }
            }
            break;
        }
        pushListeners.finishBroadcast();
    }

    public static void notifyComplete() {
        Logger2.info(TAG, "notifyComplete");
        // Uses the same routing to the first listener of the current push kind.
        int total = pushListeners.beginBroadcast();
        for (int i = 0; i < total; i++) {
            Object currentType = pushListeners.getBroadcastCookie(i);
            if (!currentType.equals(currentPushType)) {
                continue;
            }
            PushListener listener = pushListeners.getBroadcastItem(i);
            if (listener != null) {
                try {
                    listener.onComplete();
                } catch (Exception e) {
                    Logger2.error(TAG, "onComplete : " + e.toString());
                }
            }
            break;
        }
        pushListeners.finishBroadcast();
    }

    public static void notifyNext() {
        Logger2.info(TAG, "notifyNext");
        // Uses the same routing to the first listener of the current push kind.
        int total = pushListeners.beginBroadcast();
        for (int i = 0; i < total; i++) {
            Object currentType = pushListeners.getBroadcastCookie(i);
            if (!currentType.equals(currentPushType)) {
                continue;
            }
            PushListener listener = pushListeners.getBroadcastItem(i);
            if (listener != null) {
                try {
                    listener.onNext();
                } catch (Exception e) {
                    Logger2.error(TAG, "onNext : " + e.toString());
                }
            }
            break;
        }
        pushListeners.finishBroadcast();
    }

    public static void notifyStopMedia() {
        Logger2.info(TAG, "notifyStopMedia");
        int total = pushListeners.beginBroadcast();
        for (int i = 0; i < total; i++) {
            // listeners of other push types are told to stop
            Object currentType = pushListeners.getBroadcastCookie(i);
            // This is the reverse test, with no break. With listeners of types 0, 1 and 3 and
            // currentPushType 1, the type 0 and type 3 listeners hear onStopPush and the type 1
            // listener hears nothing.
            if (currentType.equals(currentPushType)) {
                continue;
            }

            PushListener listener = pushListeners.getBroadcastItem(i);
            if (listener != null) {
                try {
                    listener.onStopPush();
                } catch (Exception e) {
                    Logger2.error(TAG, "onStopPush : " + e.toString());
                }
            }

        }
        pushListeners.finishBroadcast();
    }

    public static void notifyPrepare() {
        Logger2.info(TAG, "notifyPre");
        // Uses the same first-match routing by current push kind.
        int total = pushListeners.beginBroadcast();
        for (int i = 0; i < total; i++) {
            Object currentType = pushListeners.getBroadcastCookie(i);
            if (!currentType.equals(currentPushType)) {
                continue;
            }
            PushListener listener = pushListeners.getBroadcastItem(i);
            if (listener != null) {
                try {
                    listener.onPre();
                } catch (Exception e) {
                    Logger2.error(TAG, "onPre : " + e.toString());
                }
            }
            break;
        }
        pushListeners.finishBroadcast();
    }

    public static void notifySeekResult(boolean success) {
        Logger2.info(TAG, "notifySeekResult");
        // Uses the same first-match routing by current push kind; the success flag is passed
        // through unchanged.
        int total = pushListeners.beginBroadcast();
        for (int i = 0; i < total; i++) {
            Object currentType = pushListeners.getBroadcastCookie(i);
            if (!currentType.equals(currentPushType)) {
                continue;
            }
            PushListener listener = pushListeners.getBroadcastItem(i);
            if (listener != null) {
                try {
                    listener.onSeekResult(success);
                } catch (Exception e) {
                    Logger2.error(TAG, "onSeekResult : " + e.toString());
                }
            }
            break;
        }
        pushListeners.finishBroadcast();
    }

    public static void notifyVideoPreviewPlay( ) {
        Logger2.info(TAG, "notifyVideoPreviewPlay");
        // Uses the same first-match routing by current push kind.
        int total = pushListeners.beginBroadcast();
        for (int i = 0; i < total; i++) {
            Object currentType = pushListeners.getBroadcastCookie(i);
            if (!currentType.equals(currentPushType)) {
                continue;
            }

            PushListener listener = pushListeners.getBroadcastItem(i);
            if (listener != null) {
                try {
                    listener.onVideoPreviewPlay( );
                } catch (Exception e) {
                    Logger2.error(TAG, "onVideoPreviewPlay : " + e.toString());
                }
            }
            break;
        }
        pushListeners.finishBroadcast();
    }

    public static void notifyShowPlaylist() {
        Logger2.info(TAG, "notifyShowPlaylist");
        // Uses the same first-match routing by current push kind.
        int total = pushListeners.beginBroadcast();
        for (int i = 0; i < total; i++) {
            Object currentType = pushListeners.getBroadcastCookie(i);
            if (!currentType.equals(currentPushType)) {
                continue;
            }
            PushListener listener = pushListeners.getBroadcastItem(i);
            if (listener != null) {
                try {
                    listener.showPlaylist();
                } catch (Exception e) {
                    Logger2.error(TAG, "showPlaylist : " + e.toString());
                }
            }
            break;
        }
        pushListeners.finishBroadcast();
    }

    public static void notifyCastSuccess() {
        // Cast events go to every registered cast listener, with no type filter and no break.
        int total = castListeners.beginBroadcast();
        for (int i = 0; i < total; i++) {
            CastListener listener = castListeners.getBroadcastItem(i);
            if (listener != null) {
                try {
                    listener.onSuccess();
                } catch (Exception e) {
                    Logger2.error(TAG, "onCastSuccess : " + e.toString());
                }
            }
        }
        castListeners.finishBroadcast();

    }

    public static void notifyCastFail() {
        // Uses the same unfiltered broadcast as notifyCastSuccess.
        int total = castListeners.beginBroadcast();
        for (int i = 0; i < total; i++) {
            CastListener listener = castListeners.getBroadcastItem(i);
            if (listener != null) {
                try {
                    listener.onCastFail();
                } catch (Exception e) {
                    Logger2.error(TAG, "onCastFail : " + e.toString());
                }
            }
        }
        castListeners.finishBroadcast();
    }

    public static void notifyCastDisconnect() {
        // Uses the same unfiltered broadcast as notifyCastSuccess.
        int total = castListeners.beginBroadcast();
        for (int i = 0; i < total; i++) {
            CastListener listener = castListeners.getBroadcastItem(i);
            if (listener != null) {
                try {
                    listener.onCastDisconnect();
                } catch (Exception e) {
                    Logger2.error(TAG, "onCastDisconnect : " + e.toString());
                }
            }
        }
        castListeners.finishBroadcast();
    }

    public static void notifyDevConnected(RemoteDevice2 RemoteDevice2) {
        // The device must not be null, since its name is read for this log before any check.
        Logger2.info(TAG, "notifyDevConnected :" + RemoteDevice2.getName());

        int total = connectListeners.beginBroadcast();
        for (int i = 0; i < total; i++) {
            ConnectListener2 listener = connectListeners.getBroadcastItem(i);
            if (listener != null) {
                // A fresh DeviceInfo holding the device's name, id and state at broadcast time is
                // built for each listener.
                DeviceInfo deviceInfo = new DeviceInfo(
                        RemoteDevice2.getName(),
                        RemoteDevice2.getDeviceId3(),
                        RemoteDevice2.getState());
                try {
                    listener.onConnect(deviceInfo);
                } catch (Exception e) {
                    Logger2.error(TAG, "onConnect : " + e.toString());
                }

            }
        }
        connectListeners.finishBroadcast();

    }

    public static void notifyDevDisconnected() {
        Logger2.info(TAG, "notifyDevDisconnected ");
        int total = connectListeners.beginBroadcast();
        for (int i = 0; i < total; i++) {
            ConnectListener2 listener = connectListeners.getBroadcastItem(i);
            if (listener != null) {
                try {
                    // Listeners are given a null device, not the one that was lost.
                    listener.onDisconnect(null);
                } catch (Exception e) {
                    Logger2.error(TAG, "onDisconnect : " + e.toString());
                }
            }
        }
        // After the listeners, background casting is released and a VClockGuideActivity on top is
        // finished. This happens while the broadcast is still open, before finishBroadcast.
        BackgroundCastUtil.releaseCast();
        if (UpnpApplication.getInstance().getTopActivity() instanceof VClockGuideActivity) {
            UpnpApplication.getInstance().getTopActivity().finish();
        }
        connectListeners.finishBroadcast();

    }

    /**
     * The search sheet the SDK opened goes on without it (scan, cast): its caller hears the connect
     * cancelled.
     */
    public static void closeSdkSearch() {
        notifyConnectCancel();
    }

    public static void notifyConnectCancel() {
        Logger2.info(TAG, "notifyConnectCancel ");
        int total = connectListeners.beginBroadcast();
        for (int i = 0; i < total; i++) {
            ConnectListener2 listener = connectListeners.getBroadcastItem(i);
            if (listener != null) {
                try {
                    listener.onConnectCancel();
                } catch (Exception e) {
                    Logger2.error(TAG, "onConnectCancel : " + e.toString());
                }
            }
        }
        connectListeners.finishBroadcast();
        // Connect-result listeners receive a cancel too, only after the connect list's broadcast
        // has been closed.
        notifyConnectResultCancel();
    }

    public static void notifyConnectResult2(ConnInfo resultInfo) {
        Logger2.debug(TAG, "notifyConnectResult(): ");
        // Every result listener receives the same ConnInfo. This class sends code 0 when the
        // chosen device is already connected and code 3 when connecting by id fails.
        int total = connectResultListeners.beginBroadcast();
        for (int i = 0; i < total; i++) {
            ConnectResultListener listener = connectResultListeners.getBroadcastItem(i);
            if (listener != null) {
                try {
                    listener.onConnectResult(resultInfo);
                } catch (Exception e) {
                    Logger2.error(TAG, "onConnectResult : " + e.toString());
                }
            }
        }
        connectResultListeners.finishBroadcast();
    }

    public static void notifyConnectResultCancel() {
        Logger2.info(TAG, "notifyConnectResultCancel ");
        // Runs at the end of every notifyConnectCancel, so each cancel reaches both lists.
        int total = connectResultListeners.beginBroadcast();
        for (int i = 0; i < total; i++) {
            ConnectResultListener listener = connectResultListeners.getBroadcastItem(i);
            try {
                listener.onConnectCancel();
            } catch (Exception e) {
                Logger2.error(TAG, "onConnectCancel : " + e.toString());
            }
        }
        connectResultListeners.finishBroadcast();
    }

    public static void notifyDeviceListUpdate3() {
        Logger2.debug(TAG, "notifyDeviceListUpdate(): ");
        // Flag 7 selects the devices that are broadcast, and the conversion matches
        // queryAllDevices. The list is built once, before the broadcast, and the same list object
        // goes to every listener.
        List<RemoteDevice2> deviceList = UpnpDeviceManager.getInstance().getDeviceListByFlag(7);
        List<UpnpDeviceInfo> devices = new ArrayList<>();

        for (RemoteDevice2 RemoteDevice2 : deviceList) {
            UpnpDeviceInfo upnpDeviceInfo = null;
            if (RemoteDevice2 instanceof DlnaDevice) {
                DlnaDevice dlnaDevice = (DlnaDevice) RemoteDevice2;
                RemoteDeviceIdentity RemoteDeviceIdentity = (RemoteDeviceIdentity) dlnaDevice.getDevice().getIdentity();

                upnpDeviceInfo = new UpnpDeviceInfo(
                        dlnaDevice.getName(),
                        dlnaDevice.getDeviceId3(),
                        dlnaDevice.getDeviceId3(),
                        RemoteDeviceIdentity.getDescriptorURL().getHost(),
                        null,
                        RemoteDeviceIdentity.getDescriptorURL().toString(),
                        0,
                        dlnaDevice.getModelName());
            } else if (RemoteDevice2 instanceof ZenlerenDevice) {
                ZenlerenDevice zenlerenDevice = (ZenlerenDevice) RemoteDevice2;
                RemoteDeviceIdentity RemoteDeviceIdentity = null;
                String descriptor_url = null;
                String ip = null;
                if (zenlerenDevice.getUpnpDevice() != null) {
                    RemoteDeviceIdentity = (RemoteDeviceIdentity) zenlerenDevice.getUpnpDevice().getIdentity();
                    descriptor_url = RemoteDeviceIdentity.getDescriptorURL().toString();
                    ip = RemoteDeviceIdentity.getDescriptorURL().getHost();
                }
                upnpDeviceInfo = new UpnpDeviceInfo(
                        zenlerenDevice.getName(),
                        zenlerenDevice.getUid(),
                        zenlerenDevice.getUid(),
                        ip,
                        null,
                        descriptor_url,
                        1,
                        zenlerenDevice.getModelName());
            } else if (RemoteDevice2 instanceof MiracastDevice) {
                MiracastDevice miracastDevice = (MiracastDevice) RemoteDevice2;
                upnpDeviceInfo = new UpnpDeviceInfo(
                        miracastDevice.getName(),
                        miracastDevice.getDeviceId3(),
                        null,
                        miracastDevice.getDeviceId2(),
                        null,
                        null,
                        2,
                        miracastDevice.getModelName());
            }
            devices.add(upnpDeviceInfo);
        }
        int total = deviceListListeners.beginBroadcast();
        for (int i = 0; i < total; i++) {
            DeviceListListener listener = deviceListListeners.getBroadcastItem(i);
            if (listener != null) {
                Logger2.debug(TAG, "deviceListListener onDeviceListUpdate()");
                try {
                    listener.onDeviceListUpdate(devices);
                } catch (RemoteException e) {
                    Logger2.error(TAG, " notifyDeviceListUpdate " + e.toString());
                }
            }
        }
        deviceListListeners.finishBroadcast();
    }

    /**
     * Returns the SHA-1 fingerprint of a package's first signing certificate, as uppercase hex
     * pairs separated by colons, or null when it cannot be computed.
     */
    public String getSignatureSha1(String packageName) {
        Logger2.debug(TAG, "getSHA1Signature : " + packageName);
        try {
            // GET_SIGNATURES returns the signing certificates, and only the first one is hashed.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

            byte[] cert = packageInfo.signatures[0].toByteArray();

            // SHA-1 yields 20 bytes, so the result is 60 characters: 20 hex pairs, each followed
            // by a colon, including a trailing one.
            byte[] publicKey = MessageDigest.getInstance("SHA1").digest(cert);

            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < publicKey.length; i++) {
                // Masking with 0xFF turns the signed byte into 0 to 255 so it does not
                // sign-extend. Byte -1 gives ff, shown as FF, and byte 10 gives a, shown as A and
                // padded to 0A.
                String appendString = Integer.toHexString(0xFF & publicKey[i])
                        .toUpperCase(Locale.US);
                if (appendString.length() == 1) hexString.append("0");
                hexString.append(appendString);
                hexString.append(":");
            }
            return hexString.toString();
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.error(TAG, "NameNotFoundException : " + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            Logger2.error(TAG, "NoSuchAlgorithmException : " + e.getMessage());
        }
        // An unknown package or a missing algorithm ends here, and onTransact treats the null as a
        // refusal.
        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        int pushType = -1;
        // A null intent throws inside the try and is caught, leaving pushType at -1.
        try {
            pushType = intent.getIntExtra("enter_type", -1);
        } catch (Exception e) {
            Logger2.info(TAG, "pushType == null");
        }

        // Only types 0 and 1 tell the application that an SDK client has bound.
        if (pushType == 0 || pushType == 1) {
            UpnpApplication.getInstance().onSdkBind();
        }
        Logger2.debug(TAG, "onBind() type :" + pushType);

        // Types 0, 1 and 3 set the report source to 4, 5 and 6 before the start report is sent;
        // other types leave the previous value.
        switch (pushType) {
            case 0:
                ReportConfig.sourceCode = "4";
                break;
            case 1:
                ReportConfig.sourceCode = "5";
                break;
            case 3:
                ReportConfig.sourceCode = "6";
                break;
            default:
                break;
        }

        ReportManager2.reportUpnpStart();

        // The same mapping is applied again after the start report.
        switch (pushType) {
            case 0:
                ReportConfig.sourceCode = "4";
                break;
            case 1:
                ReportConfig.sourceCode = "5";
                break;
            case 3:
                ReportConfig.sourceCode = "6";
                break;
            default:
                break;
        }
        // Every bind returns the same stub, whatever the type.
        return serviceBinder;
    }
}
