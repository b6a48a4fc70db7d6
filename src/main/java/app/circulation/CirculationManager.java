/*
 * Hands media playback over between this phone, a TV-style cast device, a pad and a car, and
 * reports each outcome to remote listeners. The public entry points (changeDevice, notifyOnCard,
 * canChangeDevice and the playback callbacks) store the requested target, media type, title and
 * package in instance fields. The dispatch methods then read those fields together with the
 * connected device type, the push type and the saved audio channel to choose a handler. Every
 * outcome ends in notifyResult, notifyMediaSinkResult, broadcastCallbacks or
 * notifyDeviceConnectedChange, each of which walks one of four RemoteCallbackLists. Device, player
 * and seek work from the playback callbacks is re-posted to the main looper, and mIsRetryPush lets
 * a failed hand-over retry once before failure is reported.
 */
package app.circulation;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;

import com.vivo.castmodule.interfaces.impl.CastSinkManagerImpl;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.circulation.CirculationListener;
import com.vivo.upnpserver.circulation.CirculationPositionInfo;
import com.vivo.upnpserver.circulation.ConnectDeviceListener;
import com.vivo.upnpserver.circulation.OnMediaSinkPushListener;
import com.vivo.upnpserver.circulation.OnPushListener;
import com.vivo.upnpserver.circulation.ResultInfo;
import com.vivo.upnpserver.circulation.UpnpCirculationDeviceInfo;
import com.vivo.upnpserver.circulation.VideoInfo;
import com.vivo.upnpserver.utils.AppConstants;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.MirroringUtils;

import dalrolor.DalroLorManager;
import app.cast.AudioPushBiz;
import car.cast.CarMediaInteractor;
import app.device.RemoteDevice2;
import app.presentation.BackgroundCastUtil;
import app.renderer.ZenlerenDevice;
import app.renderer.VivoCastDevice;
import app.upnp.UpnpDeviceManager;

import java.util.Objects;
import java.util.Optional;

/**
 * Single shared instance. Its fields are plain and unsynchronized: some public methods write them
 * on whatever thread calls them, while runnables posted to the main looper read them later.
 */
public class CirculationManager {
    private static final String TAG = "UpnpCirculationManager";
    /**
     * Main-looper handler used for the volume, media-change, seek, trigger-play and video-push
     * callbacks, for the delayed connect and for the delayed restart in checkPackageNameAndPush.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by beginRetry and cleared when retryOrFail reports failure. The first failure therefore
     * triggers one retry, and a second failure while the flag is set is reported through
     * notifyCirculationFailure.
     */
    private boolean mIsRetryPush;
    /**
     * Raw package name, written by notifyOnCard, changeDevice and the different-package branch of
     * checkPackageNameAndPush. Most readers go through getTargetPackageName, which normalizes it,
     * but the car "player_pkg" parameter uses the raw value.
     */
    private String mPackageName;
    /**
     * Only the value 1 leads to an audio push, in both startTvCirculation and startCarCirculation.
     * Any other media type makes those methods do nothing.
     */
    private int mMediaType;
    /**
     * Target of the last changeDevice call. When it is null, getCurrentChangeDeviceType returns 0
     * and getTargetId returns "", and neither value matches any dispatch case.
     */
    private UpnpCirculationDeviceInfo mNewDevice;
    /**
     * An empty title stops startTvDalroLor2 and checkPackageNameAndPush without any result being
     * sent, and it decides the code that connectDevice passes.
     */
    private String mTitle;
    private String mAppName;
    /**
     * These lists are static but each can be replaced through the setters below. Broadcasts always
     * read whichever list is current at the time of the call.
     */
    private static RemoteCallbackList<OnPushListener> mResultCallbacks = new RemoteCallbackList<>();
    private static RemoteCallbackList<OnMediaSinkPushListener> mMediaSinkCallbacks = new RemoteCallbackList<>();
    private static RemoteCallbackList<CirculationListener> mPushCallbacks = new RemoteCallbackList<>();
    private static RemoteCallbackList<ConnectDeviceListener> mDeviceChangeCallbacks = new RemoteCallbackList<>();
    /**
     * Set true only when checkPackageNameAndPush restarts a push for the same package.
     * onCirculationResult reads it to choose device type 11 over 0 in the success result, then
     * clears it.
     */
    private boolean hasStartNewPush;

    /**
     * Private, so getInstance is the only way to get the object.
     */
    private CirculationManager() {}

    /**
     * Holder idiom: the JVM creates the instance on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static final CirculationManager instance = new CirculationManager();

        static CirculationManager getInstance() {
            return instance;
        }
    }

    public static CirculationManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Each setter swaps the static list that later broadcasts use. A listener must be registered
     * on the list that was passed in, and the previous list is no longer read by this class.
     */
    public void setDeviceChangeCallbacks(RemoteCallbackList<ConnectDeviceListener> deviceChangeCallbacks) {
        mDeviceChangeCallbacks = deviceChangeCallbacks;
    }

    public void setPushCallbacks(RemoteCallbackList<CirculationListener> pushCallbacks) {
        mPushCallbacks = pushCallbacks;
    }

    public void setResultCallbacks(RemoteCallbackList<OnPushListener> resultCallbacks) {
        mResultCallbacks = resultCallbacks;
    }

    public void setMediaSinkCallbacks(RemoteCallbackList<OnMediaSinkPushListener> mediaSinkListeners) {
        mMediaSinkCallbacks = mediaSinkListeners;
    }

    // Notify listeners of circulation results
    /**
     * 通知结果
     */
    public void notifyResult(int state, int resultCode, int changeDeviceType) {
        // The arguments go straight into ResultInfo as state, result code and device type. Callers
        // use state 0 for hand-over results, 1 for canChangeDevice results and 3 for stopConnect.
        ResultInfo result = new ResultInfo(state, resultCode, changeDeviceType);
        Logger2.i(TAG, "will notifyResult:" + result.getState() + ","
                + result.getResultCode() + "," + result.getDeviceType());
        // Codes 1 and 4 are the ones treated as success by the car, pad and phone switches. For
        // these codes the device-connection listeners are notified first, and only then the result
        // listeners.
        if (resultCode == 1 || resultCode == 4) {
            // 流转成功后，刷新设备连接
            notifyDeviceConnectedChange();
        }
        // beginBroadcast and finishBroadcast must pair, so finishBroadcast sits in finally. If one
        // listener throws, the loop stops and the listeners after it miss this result.
        try {
            final int beginIndex = mResultCallbacks.beginBroadcast();
            for (int i = 0; i < beginIndex; i++) {
                OnPushListener listener = mResultCallbacks.getBroadcastItem(i);
                if (listener != null) {
                    listener.onPushResult(result);
                }
            }
        } catch (Exception e) {
            Logger2.e(TAG, "onResult error  : " + e.toString());
        } finally {
            mResultCallbacks.finishBroadcast();
        }
    }



    // Notify listeners of circulation results
    public void notifyMediaSinkResult(int actionId, int result, int resultCode, Bundle error) {
        // ResultInfo gets actionId in the state slot, result in the result-code slot and
        // resultCode in the device-type slot, which is the order the log line shows. Example:
        // startCarVideoPush succeeding calls (2, 1, 9, bundle), giving state 2, code 1 and device
        // type 9.
        ResultInfo out = new ResultInfo(actionId, result, resultCode);
        Logger2.i(TAG, "will notifyResultForMediaSink:" + out.getState() + ","
                + out.getResultCode() + "," + out.getDeviceType() + ", " + error);
        // Checks the second argument, because that is the value stored as the result code.
        if (result == 1 || result == 4) {
            // 流转成功后，刷新设备连接
            notifyDeviceConnectedChange();
        }
        try {
            // Same broadcast pattern as notifyResult. The error Bundle, which may be the proxy's
            // reply or an empty Bundle, is handed to each listener as it is.
            final int beginIndex = mMediaSinkCallbacks.beginBroadcast();
            for (int i = 0; i < beginIndex; i++) {
                OnMediaSinkPushListener listener = mMediaSinkCallbacks.getBroadcastItem(i);
                if (listener != null) {
                    listener.onMediaSinkPushResult(out, error);
                }
            }
        } catch (Exception e) {
            Logger2.e(TAG, "notifyResultForMediaSink error  : " + e.toString());
        } finally {
            mMediaSinkCallbacks.finishBroadcast();
        }
    }

    /**
     * Own interface instead of Consumer so that an action can throw RemoteException, which
     * broadcastCallbacks then catches in one place.
     */
    private interface BroadcastAction {
        void onBroadcastItem(CirculationListener listener) throws RemoteException;
    }

    /**
     * Shared loop over mPushCallbacks. Each public notify method below supplies only the
     * per-listener call.
     */
    private void broadcastCallbacks(BroadcastAction action) {
        try {
            final int beginIndex = mPushCallbacks.beginBroadcast();
            for (int i = 0; i < beginIndex; i++) {
                CirculationListener callback = mPushCallbacks.getBroadcastItem(i);
                if (callback != null) {
                    action.onBroadcastItem(callback);
                }
            }
        } catch (Exception e) {
            // The exception ends the loop early, so only listeners before the one that failed
            // received the call.
            Logger2.error(TAG, "Error notifying listeners:", e);
        } finally {
            mPushCallbacks.finishBroadcast();
        }
    }

    private static void notifyCompleteCallback(CirculationListener listener) throws RemoteException {
        listener.onComplete();
    }

    public void notifyComplete() {
        Logger2.i(TAG, "notifyComplete");
        // Sends onComplete to every push listener.
        broadcastCallbacks(CirculationManager::notifyCompleteCallback);
    }

    private static void notifyPlayStateCallback(boolean playing, CirculationListener listener) throws RemoteException {
        listener.setLooping(playing);
    }

    public void onPlayStateChange(boolean playing) {
        Logger2.i(TAG, "receive onPlayStateChange :" + playing);
        // The state is stored as the string "true" or "false" in secure settings before listeners
        // are told. Writing secure settings needs the platform's secure-settings write permission.
        // A SecurityException here is not caught, so the broadcast would not run.
        Settings.Secure.putString(UpnpApplication.getInstance().getContentResolver(), "circulation_play_state", String.valueOf(playing));
        // The lambda captures playing, and each listener receives it through setLooping.
        broadcastCallbacks(listener -> notifyPlayStateCallback(playing, listener));
    }

    /**
     * 设定第三方已经连接上，需要刷新界面
     */
    public void notifyDeviceConnectedChange() {
        // Called by notifyResult and notifyMediaSinkResult for codes 1 and 4, and directly after a
        // phone-to-car switch in handlePhoneAudioType.
        Logger2.i(TAG, "notifyDevConnectedChange :");
        try {
            final int beginIndex = mDeviceChangeCallbacks.beginBroadcast();
            for (int i = 0; i < beginIndex; i++) {
                ConnectDeviceListener listener = mDeviceChangeCallbacks.getBroadcastItem(i);
                if (listener != null) {
                    listener.onConnectFinished();
                }
            }
        } catch (Exception e) {
            Logger2.e(TAG, "onConnectChange with error: " + e.toString());
        } finally {
            mDeviceChangeCallbacks.finishBroadcast();
        }
    }

    /**
     * 同设备判断
     */
    private boolean isDeviceChanged(UpnpCirculationDeviceInfo device, UpnpCirculationDeviceInfo currentDevice) {
        // A null on either side counts as "not changed". Two devices count as the same only when
        // both the name and the type match. Example: name "A" with type 2 against name "A" with
        // type 3 returns true.
        if (device == null || currentDevice == null) {
            return false;
        }
        // 同类型且id相同，认为是同一个设备
        if (Objects.equals(device.getName(), currentDevice.getName()) && device.getType() == currentDevice.getType()) {
            Logger2.i(TAG, "same device, no change");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Maps the hard-coded ".local" package to its base package. Any other value, null included, is
     * returned unchanged.
     */
    public String normalizePackageName(String packageName) {
        if ("com.android.bbkmusic.local".equals(packageName)) {
            packageName = "com.android.bbkmusic";
        }
        return packageName;
    }


    public String getTitle() {
        return mTitle;
    }


    public void postTriggerPlay() {
        // triggerPlay is static and reads only application state, so the posted method reference
        // captures nothing from this call.
        mainHandler.post(CirculationManager::triggerPlay);
    }

    public void onVolumeChange(int volume) {
        // setVolume divides by 100f, so an input of 50 becomes 0.5f. The value is not clamped.
        Logger2.i(TAG, "receive volume :" + volume);
        mainHandler.post(() -> setVolume(volume));
    }

    public void onMediaChange(String title, String packageName) {
        // mTitle is written on the caller's thread before the work is posted. The posted
        // handleMediaChange and any push it starts therefore see the new title.
        mTitle = title;
        Logger2.i(TAG, "receive mediaChange :" + title + ", mPackageName: " + mPackageName + ", packageName : " + packageName);
        mainHandler.post(() -> handleMediaChange(title, packageName));
    }

    public void onCirculationResult(boolean isSuccess) {
        Logger2.i(TAG, "notify Circulation Result :" + isSuccess);
        // Success reports code 1 with state 0. Failure goes to retryOrFail, which either retries
        // once or reports code 2.
        if (isSuccess) {
            if (hasStartNewPush) {
                notifyResult(0, 1, 11);
            } else {
                notifyResult(0, 1, 0);
            }
        } else {
            retryOrFail();
        }
        // Cleared on both paths, so a later plain success reports device type 0 again.
        hasStartNewPush = false;
    }

    public void onPositionInfo(CirculationPositionInfo positionInfo) {
        // Only posts the work; a null positionInfo is handled on the main thread by seekDevice.
        mainHandler.post(() -> seekDevice(positionInfo));
    }

    /**
     * 远程设备进度跳转
     */
    private void seekDevice(CirculationPositionInfo positionInfo) {
        // A null position reports code 7. While the car proxy is ready the seek is skipped and no
        // result is sent.
        if (positionInfo != null) {
            if (UpnpApplication.getInstance().isCarProxyReady()) {
                Logger2.i(TAG, "current is car.not execute");
            } else {
                Logger2.i(TAG, "upnp device seek:" + positionInfo.getDuration() + "-" + positionInfo.getPosition());
                // Only the position is passed to the player; the duration appears only in the log.
                AudioPushBiz.getInstance(UpnpApplication.getInstance().getApplicationContext()).seekTo(positionInfo.getPosition());
            }
        } else {
            notifyResult(0, 7, 0);
        }
    }

    public void stopPush() {
        Logger2.i(TAG, "stopPush");
        // Same path as exitCirculation: stops the car media sink if it is ready, then disconnects
        // the current device.
        stopConnect();
    }

    /**
     * The caller leaves the hand-over: the push to the device stops, as with stopPush.
     */
    public void exitCirculation() {
        Logger2.i(TAG, "exitCirculation");
        stopPush();
    }

    public void notifyStopMedia() {
        Logger2.i(TAG, "notifyStopMedia");
        // Each push listener receives onStopped.
        broadcastCallbacks(CirculationManager::notifyStopPushCallback);
    }

    private static void notifyStopPushCallback(CirculationListener listener) throws RemoteException {
        Logger2.debug(TAG, "callback onStopPush");
        listener.onStopped();
    }

    public void notifyOnCard(int sourceType, String packageName, String realPackageName, String title) {
        Logger2.i(TAG, "notifyOnCard,sourceType:" + sourceType + "-packageName:" + packageName);
        // These fields are stored before the device type is checked, so a later changeDevice or
        // push reuses this card's package, type and title.
        mPackageName = packageName;
        mAppName = realPackageName;
        mMediaType = sourceType;
        mTitle = title;
        // Type 3 (pad) and 8 (no device or gallery casting) report maintain, and type 2 goes to
        // notifyCardToTv. Type 9 comes first whenever the car is linked, so a card then does
        // nothing.
        switch (getCurrentConnectedDeviceType()) {
            case 3:
                Logger2.i(TAG, "current is pad,maintain");
                notifyMaintain();
                break;
            case 2:
                notifyCardToTv();
                break;
            case 8:
                Logger2.i(TAG, "current is none,maintain");
                notifyMaintain();
                break;
            default:
                break;

        }
    }

    public String getTargetPackageName() {
        // Normalized so that the ".local" package variant is pushed under its base package name.
        return normalizePackageName(mPackageName);
    }

    public void notifySeekResult(boolean isSuccess) {
        Logger2.i(TAG, "notifySeekResult:" + isSuccess);
        // isSuccess is passed unchanged to each listener's setMuted.
        broadcastCallbacks(listener -> notifySeekCallback(isSuccess, listener));
    }

    private static void notifySeekCallback(boolean isSuccess, CirculationListener listener) throws
            RemoteException {
        listener.setMuted(isSuccess);
    }



    public void notifyNext() {
        Logger2.i(TAG, "onNext");
        // notifyNext maps to onStarted on each listener, and notifyPre below maps to onPaused.
        broadcastCallbacks(CirculationManager::notifyNextCallback);
    }

    private static void notifyNextCallback(CirculationListener listener) throws RemoteException {
        listener.onStarted();
    }

    public void notifyPre() {
        Logger2.i(TAG, "onPre");
        broadcastCallbacks(CirculationManager::notifyPreCallback);
    }

    private static void notifyPreCallback(CirculationListener listener) throws RemoteException {
        listener.onPaused();
    }

    public boolean isAppSupportCirculation() {
        // Returns true for any package, including null, so beforeTvCirculation always goes on to
        // selectAndConnectDevice.
        Logger2.i(TAG, "is App SupportCirculation：" + mPackageName);
        // 所有APP都支持流转
        return true;
    }

    public void receiveCirculationVideo(VideoInfo videoInfo) {
        // A null video fails at once on the caller's thread with state 2, code 2 and device type
        // 9, before any work is posted.
        if (videoInfo == null) {
            Logger2.i(TAG, "receive circulationVideo is null return fail Result");
            notifyResult(2, 2, 9);
            return;
        }
        Logger2.i(TAG, "receive circulationVideo :" + videoInfo.toString());
        mainHandler.post(() -> startCarVideoPush(videoInfo));
    }

    /**
     * 开始车机流转
     */
    private void startCarVideoPush(VideoInfo videoInfo) {
        // This empty Bundle is sent as the error payload when the car is not linked or the proxy
        // is null.
        Bundle params = new Bundle();
        if (UpnpApplication.getInstance().isCarLinked()) {
            Logger2.i(TAG, "current is car");
            Bundle bundle = buildVideoBundle(videoInfo);
            // Starts at code 2 and becomes 1 only when the proxy replies with "type" 0.
            // Bundle.getInt returns 0 for a missing key, so a non-null reply without "type" also
            // counts as success.
            int code = 2;
            Bundle resultBundle = params;
            CarMediaInteractor carProxyInstance = UpnpApplication.getInstance().getCarProxyInstance();
            if (carProxyInstance != null) {
                resultBundle = UpnpApplication.getInstance().getCarProxyInstance().startMediaSink(1, bundle);
                boolean ret = false;
                if (resultBundle != null) {
                    int type = resultBundle.getInt("type");
                    if (type == 0) {
                        ret = true;
                    }
                }
                Logger2.debug(TAG, "starMediaSink finish. resultBundle = " + resultBundle + ", result = " + ret);
                if (ret) {
                    code = 1;
                }
            }
            // Sends state 2 with code 1 or 2 and device type 9, because of how
            // notifyMediaSinkResult orders its arguments.
            notifyMediaSinkResult(2, code, 9, resultBundle);
        } else {
            // 车机未链接
            notifyMediaSinkResult(2, 2, 9, params);
            Logger2.i(TAG, "car not linked,return fail Result");
        }
    }

    /**
     * 构造流转视频指令数据
     */
    private Bundle buildVideoBundle(VideoInfo videoInfo) {
        // Copies the VideoInfo fields under fixed keys without null checks, and a null string is
        // stored as null. The subtitle key is always an empty string.
        Bundle bundle = new Bundle();
        // 媒资id
        bundle.putString("video_id", videoInfo.getId());
        // 视频播放地址
        bundle.putString("video_play_url", videoInfo.getVideoUrl());
        // 视频标题
        bundle.putString("video_title", videoInfo.getTitle());
        // 视频副标题
        bundle.putString("video_sub_title", "");
        // 视频封面
        bundle.putString("video_cover_url", videoInfo.getCoverImage());
        // 是否有连播
        bundle.putBoolean("video_has_next", videoInfo.hasNextEpisode());
        // 播放进度
        bundle.putLong("video_position", videoInfo.getPlayProgress());
        // 视频来源
        bundle.putString("video_source", videoInfo.getSource());
        // 专辑id
        bundle.putString("video_album_id", videoInfo.getAlbumId());
        return bundle;
    }

    private void stopConnect() {
        Logger2.i(TAG, "stopConnect");
        // The car media sink is stopped only when the proxy is ready and present. That branch
        // reports state 3 with code 1 or 2 and device type 9.
        if (UpnpApplication.getInstance().isCarProxyReady() && UpnpApplication.getInstance().getCarProxyInstance() != null) {
            boolean result = UpnpApplication.getInstance().getCarProxyInstance().stopMediaSink(1);
            Logger2.i(TAG, "stopConnect car");
            notifyResult(3, result ? 1 : 2, 9);
        }
        // The current device is read now, but disconnect runs later on the main looper. The device
        // that was current at call time is the one disconnected, even if the selection changes
        // before the runnable runs.
        RemoteDevice2 currentDevice = UpnpDeviceManager.getInstance().getCurrentDevice();
        Handler handle = new Handler(Looper.getMainLooper());
        // Posting here puts the disconnect on the main looper ahead of the 1000 ms delayed connect
        // that stopAndRestartCirculation schedules next.
        handle.post(() -> disconnectDevice(currentDevice));
    }

    /**
     * 触发播放
     */
    private static void triggerPlay() {
        // Nothing happens while the car is linked or while a third-party app name is reported as
        // casting. Otherwise remote play is turned on.
        if (UpnpApplication.getInstance().isCarLinked()) {
            Logger2.i(TAG, "current is car.not execute");
        } else {
            if (TextUtils.isEmpty(MirroringUtils.getCastingThirdPartyAppName())) {
                Logger2.i(TAG, "upnp trigger Play");
                AudioPushBiz.getInstance(UpnpApplication.getInstance().getApplicationContext()).controlRemotePlay(true);
            } else {
                Logger2.i(TAG, "third part app is casting, not execute");
            }
        }
    }

    private static void setVolume(int volume) {
        // Maps an integer volume to the player's float scale by dividing by 100.
        AudioPushBiz.getInstance(UpnpApplication.getInstance().getApplicationContext()).setRemoteVolume(volume / 100f);
    }

    /**
     * 媒体播放切换
     */
    private void handleMediaChange(String title, String packageName) {
        // Car linked: ignored. Active connection: the new media goes through
        // checkPackageNameAndPush. Otherwise a fresh TV push starts only when the current device
        // has type 0 and the package is not the base package hard-coded below.
        if (UpnpApplication.getInstance().isCarLinked()) {
            Logger2.i(TAG, "current is car.not execute");
        } else {
            Logger2.i(TAG, "receive upnp mediaChange :" + title);
            if (CommonUtils.hasActiveConnection()) {
                // 正在推流这里处理
                Logger2.i(TAG, "dlna pushing,changeing media");
                checkPackageNameAndPush(packageName);
            } else {
                // 非推流,重新开始推流
                Logger2.i(TAG, "not dlna pushing");
                RemoteDevice2 device = UpnpDeviceManager.getInstance().getCurrentDevice();
                if (device != null && device.getType() == 0) {
                    // 除自身外，其他应用切换歌词才重新进行流转
                    if (!"com.android.bbkmusic".equals(packageName)) {
                        Logger2.i(TAG, "not dlna pushing, start tv circulation");
                        startTvCirculation(false);
                    }
                } else {
                    // No current device, or a device of another type: only logged, and no result
                    // is sent.
                    Logger2.i(TAG, "not dlna pushing,stop");
                }
            }
        }
    }

    /**
     * 重试或失败
     */
    private void retryOrFail() {
        // Trace: first failure, flag false, so beginRetry runs. If that retry also fails, the flag
        // is true, so failure (code 2) is reported and the flag resets for the next hand-over.
        if (mIsRetryPush) {
            notifyCirculationFailure();
            mIsRetryPush = false;
        } else {
            beginRetry();
        }
    }

    /**
     * 开始重试
     */
    private void beginRetry() {
        // The flag is set before the gallery check. While the gallery is casting no retry is
        // dispatched, yet the next failure is still reported as final.
        mIsRetryPush = true;
        Logger2.i(TAG, "begin retry");
        if (!MirroringUtils.isGalleryCasting()) {
            // Retries only act for target type 2 (restart) and 9 (car push); for any other target
            // the retry does nothing.
            dispatchByChangeDeviceType();
        }
    }


    /**
     * 推流
     */
    private void startTvCirculation(boolean isDlna) {
        Logger2.i(TAG, "start Tv Circulation");
        // Only media type 1 starts a push; any other value returns after logging.
        switch (getCurrentMediaType()) {
            case 1:
                startTvDalroLor2(isDlna);
                break;
            default:
                break;
        }
    }

    /**
     * 推流过程中进行音频的流转
     */
    private void startTvDalroLor2(boolean isDlna) {
        Logger2.i(TAG, "start Tv Audio Circulation");
        // Step1. 如果本次流转和上次流转的包名一致,则直接切换歌曲
        // Step2. 如果本次流转和上次流转的包名不一致,则切换流转,并进行业务切换
        if (isDlna) {
            checkPackageNameAndPush(getTargetPackageName());
        } else {
            if (TextUtils.isEmpty(mTitle)) {
                Logger2.e(TAG, "startTvDalroLor(): mTitle is null!");
                return;
            }
            // checkCastStateThen runs the consumer synchronously, so getTargetPackageName gives
            // the same value in both places.
            checkCastStateThen(getTargetPackageName(), () -> DalroLorManager.getInstance().start2(mTitle, getTargetPackageName()));
        }
    }

    /**
     * 比较流转数据
     */
    private void checkPackageNameAndPush(String packageName) {
        // An empty title returns at once without notifying any listener, so the caller gets no
        // result for this request.
        if (mTitle == null || TextUtils.isEmpty(mTitle)) {
            Logger2.e(TAG, "checkPackageNameAndPush(): mTitle is null!");
            return;
        }
        checkCastStateThen(packageName, () -> {
            String lastPush = DalroLorManager.getInstance().getPackageName();
            // Packages count as equal when they match exactly or are the base package and its
            // ".local" variant. An empty last-push package never matches, so the first push always
            // takes the restart branch.
            if (isSamePackage(lastPush, packageName)) {
                Logger2.i(TAG, "checkPackageNameAndPush(): same packageName, just start video push.");
                hasStartNewPush = true;
                DalroLorManager.getInstance().startVideoPush2(mTitle);
            } else {
                hasStartNewPush = false;
                Logger2.i(TAG, "checkPackageNameAndPush(): different packageName, stop push and restart.");
                // The raw package is stored here; start2 later receives the normalized form
                // through getTargetPackageName.
                mPackageName = packageName;
                AudioPushBiz.getInstance(UpnpApplication.getInstance().getApplicationContext()).stopAudioPush();
                // start2 runs 1000 ms later on the main thread, after stopAudioPush has been
                // called, and reads mTitle at that moment, so a title change within that second is
                // the one pushed.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DalroLorManager.getInstance().start2(mTitle, getTargetPackageName());

                    }
                }, 1000);
            }
        });
    }

    /**
     * 来源比较
     */
    private boolean isSamePackage(String source1, String source2) {
        // Either side empty or null returns false. Example: the base package against its ".local"
        // variant returns true in either order; any other pair needs an exact equals.
        if (TextUtils.isEmpty(source1) || TextUtils.isEmpty(source2)) {
            return false;
        }
        if ("com.android.bbkmusic".equals(source1) && "com.android.bbkmusic.local".equals(source2)
                || "com.android.bbkmusic".equals(source2) && "com.android.bbkmusic.local".equals(source1)) {
            return true;
        }
        return source1.equals(source2);
    }

    /**
     * 车机流转
     */
    private void startCarCirculation() {
        Logger2.i(TAG, "start Car Circulation");
        // Like the TV path, only media type 1 pushes to the car; other types return silently.
        if (getCurrentMediaType() == 1) {
            startCarDalroLor();
        }
    }

    private void startCarDalroLor() {
        Logger2.i(TAG, "start Car Audio Circulation");
        // Needs both a ready proxy and a non-null instance, and each missing piece reports failure
        // through notifyCirculationFailure. The package goes to the car un-normalized.
        if (UpnpApplication.getInstance().isCarProxyReady()) {
            Bundle params = new Bundle();
            params.putString("player_pkg", mPackageName);
            if (UpnpApplication.getInstance().getCarProxyInstance() != null) {
                Bundle result = UpnpApplication.getInstance().getCarProxyInstance().startMediaSink(2,
                        params);
                boolean res = false;
                if (result != null) {
                    int type = result.getInt("type");
                    if (type == 0) {
                        res = true;
                    }
                }
                // Reports state 0 with code 1 or 2 and device type 10. Success again means a
                // non-null reply whose "type" reads as 0.
                notifyMediaSinkResult(0, res ? 1 : 2,
                        10, result);
            } else {
                // 如果某些原因导致跟车机通信失败，则判断为失败
                notifyCirculationFailure();
            }
        } else {
            notifyCirculationFailure();
        }
    }

    private void connectDeviceDelayed(RemoteDevice2 device) {
        // The connect runs 1000 ms after this call, on the main looper, so it comes after any
        // disconnect posted just before it.
        mainHandler.postDelayed(() -> connectDevice(device), 1000);
    }

    private void notifyCirculationFailure() {
        Logger2.i(TAG, "notify circulation fail result");
        // State 0, code 2, device type 0 is the single failure result used by the connect, retry
        // and car paths.
        notifyResult(0, 2, 0);
    }

    private static void disconnectDevice(RemoteDevice2 device) {
        if (device != null) {
            device.disconnect();
        }
    }

    /**
     * Matches the target's name against the device's getDeviceId3 value. The target id is never
     * null, so a null device id simply fails to match.
     */
    private boolean isTargetDevice(RemoteDevice2 device) {
        return getTargetId().equals(device.getDeviceId3());
    }

    private void connectDevice(RemoteDevice2 device) {
        Logger2.i(TAG, "begin connect");
        try {
            // An empty title passes 2 to onDisconnected and a non-empty one passes 7, before the
            // device is paused. Any exception from either call reports failure.
            if (TextUtils.isEmpty(mTitle)) {
                device.onDisconnected(2);
            } else {
                device.onDisconnected(7);
            }
            device.setPaused(true);
        } catch (Exception e) {
            Logger2.e(TAG, "fail to connect : " + e.getMessage());
            notifyCirculationFailure();
        }
    }

    private boolean isLocalAudioType(int type) {
        // Types 4, 5 and 6 are the targets handled as local audio by every switch below.
        return type == 4
                || type == 5
                || type == 6;
    }

    @SuppressLint("WrongConstant")
    private boolean carToLocalAudio(int targetType) {
        // Non-local targets return false without any result. With the proxy ready but the instance
        // null, it also returns false without notifying. Proxy not ready reports state 1, code 2.
        if (isLocalAudioType(targetType)) {
            Logger2.i(TAG, "car to local audio");
            if (UpnpApplication.getInstance().isCarProxyReady()) {
                boolean result = false;
                if (UpnpApplication.getInstance().getCarProxyInstance() != null) {
                    result = UpnpApplication.getInstance().getCarProxyInstance().stopMediaSink(6);
                    notifyResult(1,
                            result ? 1 : 2,
                            targetType);
                }
                return result;
            } else {
                notifyResult(1, 2,
                        targetType);
            }
        }
        return false;
    }

    private boolean padToLocalAudio(int targetType) {
        // When remote recording is not playing, audio is taken as already local and success is
        // reported without switching.
        if (isLocalAudioType(targetType)) {
            Logger2.i(TAG, "pad to local audio");
            if (CastSinkManagerImpl.getInstance().isRemoteRecordingPlaying()) {
                Logger2.i(TAG, "change device is:local");
                boolean res = CastSinkManagerImpl.getInstance().switchAudioPlayingDevice();
                notifyResult(1, res ? 1 : 2, targetType);
                return res;
            } else {
                Logger2.i(TAG, "change device is:local,but already local,no need change,return success");
                notifyResult(1, 1, targetType);
                return true;
            }
        }
        return false;
    }

    private int getCurrentAudioDeviceType() {
        Logger2.i(TAG, "get Current Audio DeviceType");
        // Read from the saved volume channel. The dispatchers treat 0 as TV and 1 as phone, and
        // any other value does nothing.
        return CommonUtils.getVolumeChannel(UpnpApplication.getInstance().getApplicationContext());
    }

    private int getCurrentChangeDeviceType() {
        // 0 whenever no target is stored, which no dispatch switch handles.
        int type = 0;
        if (null != mNewDevice) {
            type = mNewDevice.getType();
        }
        Logger2.i(TAG, "get Current Change DeviceType:" + type);
        return type;
    }

    private int getCurrentMediaType() {
        Logger2.i(TAG, "get Current Change MediaType:" + mMediaType);
        return mMediaType;
    }

    private String getTargetId() {
        Logger2.i(TAG, "getTargetId");
        // Falls back to "" so that callers can call equals without a null check.
        if (null != mNewDevice && null != mNewDevice.getName()) {
            return mNewDevice.getName();
        }
        return "";
    }

    private String getCurrentConnectedDeviceId() {
        Logger2.i(TAG, "get Current Connected DeviceId");
        RemoteDevice2 device = UpnpDeviceManager.getInstance().getCurrentDevice();
        // Returns "" when no device is current, so a comparison with a target name fails unless
        // that name is also "".
        if (null != device && null != device.getDeviceId3()) {
            return device.getDeviceId3();
        }
        return "";
    }

    /**
     * The order of checks matters. Car linked gives 9 first. Gallery casting gives 8 even when a
     * device is selected. A VivoCastDevice gives 3, any other device gives 2, and no device gives
     * 8.
     */
    private int getCurrentConnectedDeviceType() {
        Logger2.i(TAG, "get Current Connected DeviceType");
        if (UpnpApplication.getInstance().isCarLinked()) { // 优先使用车机
            Logger2.i(TAG, "has selected car");
            return 9;
        } else if (MirroringUtils.isGalleryCasting()) {
            Logger2.i(TAG, "no device has selected");
            return 8;
        } else {
            RemoteDevice2 device = UpnpDeviceManager.getInstance().getCurrentDevice();
            if (null != device) {
                Logger2.i(TAG, "has selected device");
                if (device instanceof VivoCastDevice) {
                    return 3;
                } else {
                    return 2;
                }
            } else {
                Logger2.i(TAG, "no device has selected");
                return 8;
            }
        }
    }

    /**
     * Background cast wins over device type. A ZenlerenDevice with no UPnP device counts as 2 before
     * its own type is checked. Type 0 gives 0, types 1 and 2 give 2, and anything else or no
     * device gives 8.
     */
    private int getCurrentConnectedPushType() {
        Logger2.i(TAG, "get Current Connected PushType");
        RemoteDevice2 device = UpnpDeviceManager.getInstance().getCurrentDevice();
        if (null != device) {
            if(BackgroundCastUtil.getCastPackage() != null) {
                Logger2.i(TAG, "current is background cast");
                return 8;
            }
            if (device instanceof ZenlerenDevice && ((ZenlerenDevice) device).getUpnpDevice() == null) {
                Logger2.i(TAG, "current is miracast cast");
                return 2;
            }
            if (device.getType() == 0) {
                Logger2.i(TAG, "current is dlna");
                return 0;
            } else if (device.getType() == 2
                    || device.getType() == 1) {
                Logger2.i(TAG, "current is miracast");
                return 2;
            } else {
                return 8;
            }
        }
        return 8;
    }

    private void dispatchByPushType() {
        // Push type 0 dispatches on the audio channel plus target, type 2 switches audio to the
        // target directly, and type 8 dispatches on the audio channel alone.
        switch (getCurrentConnectedPushType()) {
            case 0:
                dispatchByCurrentAudioType();
                break;
            case 2:
                changeAudioToTarget();
                break;
            case 8:
                dispatchByAudioDeviceType();
                break;
            default:
                break;

        }
    }

    private void notifyCardToTv() {
        // 当前连接设备
        RemoteDevice2 currentDevice = UpnpDeviceManager.getInstance().getCurrentDevice();
        // No current device: returns without sending any result to the card caller.
        if (currentDevice == null) {
            // 当前没有连接设备，不处理
            Logger2.i(TAG, "No device is connected. return");
            return;
        }
        Logger2.i(TAG, "notifyCardToTv: currentDevice info: " + currentDevice.getUuid() + ",type:" + currentDevice.getType());
        // Background cast or device type 2 keeps the current state by reporting maintain.
        if(BackgroundCastUtil.getCastPackage() != null || 2 == currentDevice.getType()) {
            Logger2.i(TAG, "current is miracast or background cast, notify maintain");
            notifyMaintain();
        } else if (currentDevice.getType() == 0) {
            Logger2.i(TAG, "current is DLNA, new circulation");
            // 包名相同且正在推流则保持当前设备，否则重新流转
            String lastPush = DalroLorManager.getInstance().getPackageName();
            boolean started = DalroLorManager.getInstance().isStarted();
            // Maintain is reported only when the last push had the same package and is still
            // started. Otherwise a new TV push starts with isDlna true, which compares packages
            // again before pushing.
            if (isSamePackage(lastPush, mPackageName) && started
            ) {
                if (started) {
                    notifyMaintain();
                }
            } else {
                startTvCirculation(true);
            }
        } else {
            // 其他类型设备
            Logger2.i(TAG, "unknown device type, do nothing");
        }
    }

    /**
     * 流转前检查应用是否支持流转，并走默认流转流程
     */
    private void beforeTvCirculation() {
        Logger2.i(TAG, "beforeTvCirculation");
        // Failure code 6 is reported only if app support is denied.
        boolean appSupport = isAppSupportCirculation();
        if (appSupport) {
            Logger2.i(TAG, "card App SupportPush");
            selectAndConnectDevice();
        } else {
            Logger2.i(TAG, "card App no support,need toast");
            notifyResult(0, 6, 0);
        }    
    }

    /**
     * 检查投屏状态流转
     */
    public void checkCastStateThen(String packageName, Runnable consumer) {
        // Cast code 301 reports state 0 with code 9 and skips the consumer. Any other code runs
        // the consumer synchronously on the calling thread, and a null consumer does nothing.
        int castCode = MirroringUtils.getCastCode(packageName);
        Logger2.i(TAG, "cast state code = " + castCode);
        if (castCode == 301) {
            notifyResult(0, 9, 0);
        } else if (consumer != null) {
            consumer.run();
        }
    }

    /**
     * 选择并连接到目标设备。
     * 如果没有找到匹配名称的设备，则通知流转失败。
     */
    private void selectAndConnectDevice() {
            // A device still being selected counts as a failure. Trace with target 2 and the flag
            // false: retryOrFail → beginRetry → stopAndRestartCirculation → back here →
            // retryOrFail now sees the flag set and reports failure, so the recursion ends after
            // one pass.
            RemoteDevice2 device = UpnpDeviceManager.getInstance().getSelectingDevice();
            if (device != null) {
                Logger2.i(TAG, "getCurrentSelectingDevice is not  null,so circulation stop,fail");
                retryOrFail();
                return;
            }
            // Searches the flag-1 device list for the first non-null device whose id equals the
            // target name. If none matches, failure is reported directly with no retry.
            Optional<RemoteDevice2> findDevice = UpnpDeviceManager.getInstance()
                    .getDeviceListByFlag(1)
                    .stream()
                    .filter(Objects::nonNull)
                    .filter(this::isTargetDevice).findFirst();
            if (findDevice.isPresent()) {
                connectDeviceDelayed(findDevice.get());
            } else {
                notifyCirculationFailure();
            }
    }

    private void handleAudioDeviceIsPhone() {
        Logger2.i(TAG, "Current Audio Device is Phone");
        // TV->Phone
        switch (getCurrentChangeDeviceType()) {
            // Target 2 restarts the push. Target 4 reports code 4, and targets 5 and 6 get no
            // result from here.
            case 2:
                stopAndRestartCirculation();
                break;
            case 4:
                notifyResult(0, 4, 4);
                break;
            default:
                break;
        }
    }

    private void handleAudioDeviceIsTv() {
        Logger2.i(TAG, "Current Audio Device is TV");
        // TV->others
        int changeDeviceType = getCurrentChangeDeviceType();
        // Target 2 restarts the push. Local targets report code 3 without changing the audio
        // channel.
        switch (changeDeviceType) {
            case 2:
                stopAndRestartCirculation();
                break;
            case 4:
            case 6:
            case 5:
                notifyResult(0, 3, changeDeviceType);
                break;
            default:
                break;
        }
    }

    private void dispatchByAudioDeviceType() {
        // Reached from dispatchByPushType when push type is 8. Only audio channels 0 and 1 are
        // handled.
        switch (getCurrentAudioDeviceType()) {
            case 0:
                handleAudioDeviceIsTv();
                break;
            case 1:
                handleAudioDeviceIsPhone();
                break;
            default:
                break;
        }
    }

    private void stopDlna() {
        Logger2.i(TAG, "stopDlna");
        // Same as stopConnect: stops the car sink when ready and disconnects the current device.
        stopConnect();
    }

    private void changeAudioToTarget() {
        int changeDeviceType = getCurrentChangeDeviceType();
        switch (changeDeviceType) {
            case 2:
                // Same device id: the volume channel is set to STATE_NONE and success is reported.
                // Different id: the push is stopped and started again on the target.
                if (getCurrentConnectedDeviceId().equals(getTargetId())) {
                    Logger2.i(TAG, "change audio to current TV");
                    CommonUtils.saveVolumeChannel(UpnpApplication.getInstance().getApplicationContext(), AppConstants.STATE_NONE);
                    notifyResult(0, 1, changeDeviceType);
                } else {
                    // 相同设备类型,但是不同设备名称,需要断开重连
                    stopAndRestartCirculation();
                }
                break;
            case 4:
            case 6:
            case 5:
                Logger2.i(TAG, "change audio to phone");
                // Local targets store STATE_ACTIVE and report success with no device call. Any
                // unlisted target, such as 3 or 9, reports failure with code 2.
                CommonUtils.saveVolumeChannel(UpnpApplication.getInstance().getApplicationContext(), AppConstants.STATE_ACTIVE);
                notifyResult(0, 1, changeDeviceType);
                break;
            default:
                notifyResult(0, 2, changeDeviceType);
                break;
        }
    }

    private void changeFromPad() {
        Logger2.i(TAG, "change Device From Pad");
        // A null target returns without sending any result.
        if (mNewDevice == null) {
            Logger2.i(TAG, "target mNewDevice is null, do nothing");
            return;
        }
        int newDevType = mNewDevice.getType();
        switch (newDevType) {
            case 4:
            case 6:
            case 5:
                // Local target: if remote recording is playing, audio is switched and code 4 or 2
                // is reported; otherwise it is already local and code 4 is reported.
                if (CastSinkManagerImpl.getInstance().isRemoteRecordingPlaying()) {
                    Logger2.i(TAG, "target device is:local");
                    boolean res = CastSinkManagerImpl.getInstance().switchAudioPlayingDevice();
                    notifyResult(0, res ? 4 : 2, newDevType);
                } else {
                    Logger2.i(TAG, "target device is:local,but already local audio,no need change,return success");
                    notifyResult(0, 4, newDevType);
                }

                break;
            case 2:
                Logger2.i(TAG, "target device is tv");
                stopAndRestartCirculation();
                break;
            case 3:
                // Pad target uses the opposite test: playing recording means already on the pad,
                // so success is reported; otherwise a switch is attempted.
                if (CastSinkManagerImpl.getInstance().isRemoteRecordingPlaying()) {
                    Logger2.i(TAG, "target device is:pad,but already pad,no need change,return success");
                    notifyResult(0, 1, newDevType);
                } else {
                    Logger2.i(TAG, "target device is:local");
                    boolean res = CastSinkManagerImpl.getInstance().switchAudioPlayingDevice();
                    notifyResult(0, res ? 1 : 2, newDevType);
                }
                break;
            // Types with no case here, such as 9, get no result.
            default:
                break;

        }
    }

    @SuppressLint("WrongConstant")
    private void changeFromCar() {
        // 车机->others
        if (mNewDevice == null) {
            Logger2.i(TAG, "mNewDevice is null, do nothing");
            notifyResult(0, 7, 0);
            return;
        }
        Logger2.i(TAG, "change Device From Car");
        int newDevType = mNewDevice.getType();
        boolean res = false;
        switch (newDevType) {
            // Restarts the car sink with the stored raw package. Success needs a non-null reply
            // whose "type" reads as 0, and the result goes out through notifyMediaSinkResult with
            // device type 9.
            case 9:
                Logger2.i(TAG, "change device: car itself");
                if (UpnpApplication.getInstance().isCarProxyReady()) {
                    Bundle params = new Bundle();
                    params.putString("player_pkg", mPackageName);
                    if (UpnpApplication.getInstance().getCarProxyInstance() != null) {
                        Bundle result = UpnpApplication.getInstance().getCarProxyInstance().startMediaSink(2, params);
                        if (result != null) {
                            int type = result.getInt("type");
                            if (type == 0) {
                                res = true;
                            }
                        }
                        notifyMediaSinkResult(0,
                                res ? 1
                                        : 2, newDevType, result);
                    } else {
                        notifyCirculationFailure();
                    }
                } else {
                    notifyCirculationFailure();
                }
                break;
            case 4:
            case 6:
            case 5:
                Logger2.i(TAG, "change device: phone or audio");
                if (UpnpApplication.getInstance().isCarProxyReady()) {
                    if (UpnpApplication.getInstance().getCarProxyInstance() != null) {
                        // Stopping sink 6 reports code 4 on success and code 2 on failure. A
                        // missing proxy or instance reports the generic failure.
                        boolean result = UpnpApplication.getInstance().getCarProxyInstance().stopMediaSink(6);
                        notifyResult(0,
                                result ? 4 : 2,
                                newDevType);
                    } else {
                        notifyCirculationFailure();
                    }
                } else {
                    notifyCirculationFailure();
                }
                break;
            // A TV target while the car is connected only logs; no result is sent.
            case 2:
                Logger2.i(TAG, "change device is TV，do nothing");
                break;
            default:
                Logger2.i(TAG, "unknown device type, do nothing");
                break;

        }
    }

    private void changeWithNoDevice() {
        Logger2.i(TAG, "no connected device ,start new circulation or local audio change");
        // With nothing connected, only a TV target starts anything. Local targets log and return
        // without a result.
        switch (getCurrentChangeDeviceType()) {
            case 2:
                Logger2.i(TAG, "to tv");
                beforeTvCirculation();
                break;
            case 4:
            case 5:
            case 6:
                Logger2.i(TAG, "to local audio ,not execute");
             break;
            default:
                break;
        }
    }

    private void dispatchByChangeDeviceType() {
        // Used only by beginRetry. Target 2 restarts the TV push and target 9 starts the car push.
        switch (getCurrentChangeDeviceType()) {
            case 2:
                stopAndRestartCirculation();
                break;
            case 9:
                startCarCirculation();
                break;
            default:
                break;

        }
    }

    private void stopAndRestartCirculation() {
        Logger2.i(TAG, "stop And Restart Circulation");
        // The disconnect is posted immediately and the connect 1000 ms later, both on the main
        // looper, so the old device is disconnected before the new connect runs.
        stopConnect();
        selectAndConnectDevice();
    }

    private void handleTvAudioType(int changeDeviceType) {
        Logger2.i(TAG, "Current Audio Device Type-TV");
        // TV channel: target 2 restarts. Local targets stop the connection first and then report
        // code 4.
        switch (changeDeviceType) {
            case 2:
                stopAndRestartCirculation();
                break;
            case 4:
            case 5:
            case 6:
                stopConnect();
                notifyResult(0, 4, changeDeviceType);
                break;
            default:
                break;
        }
    }

    private void handlePhoneAudioType(int changeDeviceType) {
        Logger2.i(TAG, "Current Audio Device Type-Phone");
        // Phone channel: 4 and 5 report code 4 and 6 is unhandled. Target 9 stops the current
        // push, starts the car push, then refreshes device listeners.
        switch (changeDeviceType) {
            case 2:
                stopAndRestartCirculation();
                break;
            case 4:
            case 5:
                notifyResult(0, 4, changeDeviceType);
                break;
            case 9:
                stopDlna();
                startCarCirculation();
                notifyDeviceConnectedChange();
                break;
            default:
                break;
        }
    }

    private void dispatchByCurrentAudioType() {
        // Both values are read before branching, and the target type is passed down unchanged.
        int audioDeviceType = getCurrentAudioDeviceType();
        int changeDeviceType = getCurrentChangeDeviceType();
        switch (audioDeviceType) {
            case 0:
                handleTvAudioType(changeDeviceType);
                break;
            case 1:
                handlePhoneAudioType(changeDeviceType);
                break;
            default:
                break;
        }
    }

    private boolean changeAudioDevice(int changeDeviceType) {
        // Source is local audio. Target 2 saves STATE_NONE, reports success with state 1 and
        // reaches the final return true. Unlisted targets return false without a result.
        switch (changeDeviceType) {
            case 2:
                Logger2.i(TAG, "tsw/audio to TV");
                CommonUtils.saveVolumeChannel(UpnpApplication.getInstance().getApplicationContext(), AppConstants.STATE_NONE);
                notifyResult(1, 1, 2);
                break;
            case 9:
                Logger2.i(TAG, "audio to car");
                if (UpnpApplication.getInstance().isCarProxyReady()) {
                    boolean success = false;
                    if (UpnpApplication.getInstance().getCarProxyInstance() != null) {
                        Bundle result = UpnpApplication.getInstance().getCarProxyInstance().startMediaSink(2, new Bundle());
                        // Success needs a non-null reply with "type" 0. A ready proxy whose
                        // instance is null returns false without notifying.
                        success = result != null && result.getInt("type") == 0;
                        notifyMediaSinkResult(1,
                                success
                                        ? 1
                                        : 2,
                                9, result);
                    }
                    return success;
                } else {
                    notifyResult(1, 2,
                            9);
                    return false;
                }
            case 3:
                Logger2.i(TAG, "audio to pad");
                // As in changeFromPad, a playing remote recording means audio is already on the
                // pad, so success is returned without switching.
                if (CastSinkManagerImpl.getInstance().isRemoteRecordingPlaying()) {
                    Logger2.i(TAG, "change device is:pad,but already pad ,no need change,return success");
                    notifyResult(1, 1, 3);
                    return true;
                } else {
                    Logger2.i(TAG, "change device is:pad");
                    boolean res = CastSinkManagerImpl.getInstance().switchAudioPlayingDevice();
                    notifyResult(1, res ? 1 : 2,
                            3);
                    return res;
                }
            default:
                return false;
        }
        return true;
    }


    private boolean tvToPhoneTwsCar(int changeDeviceType) {
        // Local targets switch by saving STATE_ACTIVE and report success with state 1. Target 9
        // only logs. Both target 9 and any other target return false without a result.
        if (isLocalAudioType(changeDeviceType)) {
            Logger2.i(TAG, "TV to phone/tws/car");
            CommonUtils.saveVolumeChannel(UpnpApplication.getInstance().getApplicationContext(),
                    AppConstants.STATE_ACTIVE);
            notifyResult(1, 1,
                    changeDeviceType);
            return true;
        } else if (changeDeviceType == 9) {
            Logger2.i(TAG, "TV to car.not support");
        }
        return false;
    }

    public boolean canChangeDevice(UpnpCirculationDeviceInfo oldDevice,
                                   UpnpCirculationDeviceInfo newDevice) {
        // Besides answering yes or no, this method performs many switches itself and notifies
        // listeners with state 1. A null on either side reports code 2 and returns false.
        if (null == newDevice || null == oldDevice) {
            Logger2.i(TAG, "one of device is null ，return fail");
            notifyResult(1, 2, 0);
            return false;
        }
        int oldDeviceType = oldDevice.getType();
        int changeDeviceType = newDevice.getType();
        // A local-audio source is checked before the switch, so types 4, 5 and 6 never reach it.
        if (isLocalAudioType(oldDeviceType)) {
            Logger2.i(TAG, "current is localAudio Device");
            return changeAudioDevice(changeDeviceType);
        }

        switch (oldDeviceType) {
            case 2:
                Logger2.i(TAG, "current is tv Audio Device");
                RemoteDevice2 device = UpnpDeviceManager.getInstance().getCurrentDevice();
                // A current device of type 0 reports code 8. Any other current type, or none, goes
                // on to the push-type check.
                if (device != null && device.getType() == 0) {
                    notifyResult(1, 8, 0);
                    return false;
                }
                // Push type 8 (background cast, no device or an unknown type) reports code 3 and
                // returns false.
                if (getCurrentConnectedPushType() == 8) {
                    // 有设备信息，但是没有推流
                    notifyResult(1, 3, 0);
                    return false;
                } else {
                    return tvToPhoneTwsCar(changeDeviceType);
                }

            case 3:
                Logger2.i(TAG, "current is pad Audio Device");
                return padToLocalAudio(changeDeviceType);
            case 9:
                Logger2.i(TAG, "current is car Audio Device");
                return carToLocalAudio(changeDeviceType);
            // Source types not listed, such as 0, return true without any result or switch.
            default:
                break;
        }
        return true;
    }

    public void changeDevice(UpnpCirculationDeviceInfo oldDevice,
                             UpnpCirculationDeviceInfo newDevice, int sourceType, String packageName, String title) {
        try {
            Logger2.i(TAG, "changeDevice:" + packageName);
            // The request fields are stored before the null and same-device checks, so even a
            // rejected call overwrites them, and mNewDevice may become null.
            mNewDevice = newDevice;
            mMediaType = sourceType;
            mTitle = title;
            this.mPackageName = packageName;
            if (oldDevice == null || newDevice == null) {
                Logger2.i(TAG, "old device or new device is null, do nothing, don't change");
                notifyResult(0, 7, 0);
                return;
            }
            // Same name and type reports code 7 and returns before any device work.
            if (!isDeviceChanged(oldDevice, newDevice)) {
                Logger2.i(TAG, "same device, do nothing, don't change");
                notifyResult(0, 7, 0);
                return;
            }
            // Dispatch follows the connected side: 2 by push type, 3 pad, 9 car, 8 nothing
            // connected. The method never returns 0, so the default branch reporting code 7 is not
            // reached by its current values.
            switch (getCurrentConnectedDeviceType()) {
                case 2:
                    dispatchByPushType();
                    break;
                case 3:
                    changeFromPad();
                    break;
                case 9:
                    changeFromCar();
                    break;
                case 8:
                    changeWithNoDevice();
                    break;
                default:
                    Logger2.i(TAG, "unknown device type, do nothing");
                    notifyResult(0, 7, 0);
            }
        } catch (Exception e) {
            Logger2.e(TAG, "changeDevice exception:" + e.getMessage());
        }


    }

    private void notifyMaintain() {
        Logger2.i(TAG, "notifyMaintain");
        // State 0, code 5, device type 10. Code 5 is not 1 or 4, so device-connection listeners
        // are not refreshed.
        notifyResult(0, 5, 10);
    }
}
