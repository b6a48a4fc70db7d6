/*
 * Runs an Android bound service whose binder lets another process drive media push playback,
 * device selection and disconnection, and registers that process's listeners for state updates.
 * Each binder method either answers at once from application singletons such as UpnpApplication,
 * AudioPushBiz, ImagePushBiz and UpnpDeviceManager, or posts its work to the main-thread handler
 * and returns before that work runs. The static notify methods let other code push changes out to
 * every registered listener; they share one static callback list and one static lock with
 * registerCallback and unregisterCallback. disconnect is the only binder method here that itself
 * triggers a broadcast, through notifyDevDisconnected.
 */
package com.vivo.upnpserver.keyguard.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.circulation.UpnpCirculationService;
import com.vivo.upnpserver.keyguard.KeyguardDeviceInfo;
import com.vivo.upnpserver.keyguard.KeyguardInfo;
import com.vivo.upnpserver.keyguard.KeyguardPositionInfo;
import com.vivo.upnpserver.report.bean.PlayButtonReportBean;
import com.vivo.upnpserver.sdk.UpnpSdkService;
import com.vivo.upnpserver.utils.LogBufferUtils;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.PushStatusMarkUtils;

import app.renderer.DlnaDevice;
import app.renderer.ZenlerenDevice;

import app.upnp.UpnpDeviceManager;

import app.keyguard.ipc.KeyguardService;
import app.keyguard.ipc.UpnpKeyguardListener;

import app.cast.AudioPushBiz;
import app.cast.ImagePushBiz;

import app.device.RemoteDevice2;

import app.report.EventTracker;

import dalrolor.DalroLorManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The listener list and its lock are static, so the notify methods can be called without a service
 * instance. Until a client has bound and registered a listener, though, they reach nobody.
 */
public class KeyguardUpnpService extends Service {
    private static final String TAG = "KeyguardUpnpService";
    /**
     * Binder calls arrive on binder pool threads, so methods that change playback or connections
     * post a Runnable here to run that work on the main thread. The caller gets no result from
     * that work and cannot know when it finishes.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Guards the shared callback list so that broadcasts never overlap each other or a register or
     * unregister call. A RemoteCallbackList throws if beginBroadcast is called while another
     * broadcast on it is still open.
     */
    private static Lock lock = new ReentrantLock();
    /**
     * RemoteCallbackList keys each listener by its binder and drops it on its own when the
     * listener's process dies, so dead clients need no explicit unregister.
     */
    private static RemoteCallbackList<UpnpKeyguardListener> callbackList = new RemoteCallbackList<>();
    private KeyguardService.KeyguardServiceStub binder = new KeyguardService.KeyguardServiceStub() {
        @Override
        public void setLevel(int level) {
            // Only level 0 records a trace event; any other value is accepted and ignored.
            if(level == 0){
                EventTracker.trackTraceEvent("A108|18|1|7", null);
            }
        }

        @Override
        public int getCount() {
            // Returns the current push type. getKeyguardInfo and reset both treat the value 2 as
            // the image and video branch and any other value as audio.
            return UpnpApplication.getInstance().getCurrentPushType();
        }

        @Override
        public void setMode(final int mode) {
            LogBufferUtils.logWithTag(TAG, "seek: " + mode);
            // The int is passed unchanged to remoteSeek on the main thread; the log text above is
            // the only record of the call on the binder thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Context context = UpnpApplication.getInstance().getApplicationContext();
                    AudioPushBiz.getInstance(context).remoteSeek(mode);
                }
            });
        }

        @Override
        public void setVolume(final int percent) {
            Logger2.debug(TAG, "trigerEvent:" + percent);
            // Value 0 records a trace event, value 1 tells the application that the keyguard app
            // started, and any other value is only logged.
            if (percent == 0) {
                 EventTracker.trackTraceEvent("A108|19|1|7", null);
            } else if (percent == 1) {
                 UpnpApplication.getInstance().notifyKeyguardAppStart();
            }
        }

        @Override
        public boolean isSecure() {
            return DalroLorManager.getInstance().isActive();
        }

        @Override
        public void setTimeout(final int timeout) {
            LogBufferUtils.logWithTag(TAG, "volumeSeek: " + timeout);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Context context = UpnpApplication.getInstance().getApplicationContext();
                    // The float cast comes before the division, so 50 gives 0.5f and 100 gives
                    // 1.0f, where integer division would give 0. Nothing clamps the value, so 150
                    // passes 1.5f through.
                    float volume = (float) timeout / 100;
                    AudioPushBiz.getInstance(context).setRemoteVolume(volume);
                }
            });
        }

        @Override
        public void getKeyguardVisibility() {
            Logger2.debug(TAG, " getVolumeSeek ");
            // Unlike the seek and volume calls, this runs directly on the calling binder thread
            // rather than on the handler.
            AudioPushBiz.getInstance(UpnpApplication.getInstance()
                    .getApplicationContext()).stopControllerPanel();
        }

        @Override
        public boolean isLocked() {
            // Reports whether a video frame push is under way, not any lock state.
            return ImagePushBiz.getInstance(UpnpApplication.getInstance().getApplicationContext
                    ()).isVideoFramePush();
        }

        @Override
        public boolean isActive() {
            Context context = UpnpApplication.getInstance().getApplicationContext();
            return AudioPushBiz.getInstance(context).isPlaying();
        }

        @Override
        public KeyguardInfo getKeyguardInfo() {
            // Stays null unless a current device exists and a title was found; the caller must
            // handle a null result.
            KeyguardInfo info = null;
            Context context = UpnpApplication.getInstance().getApplicationContext();
            RemoteDevice2 controller = UpnpDeviceManager.getInstance().getCurrentDevice();
            String title = null;
            Bitmap bitmap = null;
            boolean first = false;
            boolean last = false;
            // Push type 2 reads the title and album from ImagePushBiz, and any other type reads
            // them from AudioPushBiz. The first-item and last-item flags come from ImagePushBiz in
            // both branches.
            if(UpnpApplication.getInstance().getCurrentPushType() == 2){
                title= ImagePushBiz.getInstance(context).getMediaName();
                bitmap = ImagePushBiz.getInstance(context).getMediaAlbum();
                first = ImagePushBiz.getInstance(context).isAtFirstItem();
                last = ImagePushBiz.getInstance(context).isAtLastItem();
            }else{
                title = AudioPushBiz.getInstance(context).getMediaTitle();
                bitmap = AudioPushBiz.getInstance(context).loadMediaAlbum();
                first = ImagePushBiz.getInstance(context).isAtFirstItem();
                last = ImagePushBiz.getInstance(context).isAtLastItem();
            }
            // A missing album is replaced by a 1x1 RGB_565 bitmap, so the info can still be built.
            // After this, only a missing controller or title makes the result null.
            if(bitmap == null){
                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
            }
            if(controller != null && title != null && bitmap != null){
                info = new KeyguardInfo(controller.getUuid(),title, bitmap);
                info.setFirst(first);
                info.setLast(last);
                // The playing flag always comes from ImagePushBiz, even when the title and album
                // came from the audio side.
                info.setPlaying(ImagePushBiz.getInstance(context).isPlaying());
            }
            return info;
        }

        @Override
        public KeyguardDeviceInfo getDeviceInfo() {
            KeyguardDeviceInfo info = null;
            Context context = UpnpApplication.getInstance().getApplicationContext();
            RemoteDevice2 controller = UpnpDeviceManager.getInstance().getCurrentDevice();
            if (controller == null) {
                return null;
            }
            // Returns null unless the current device is a DlnaDevice, or a ZenlerenDevice that has
            // an underlying UPnP device.
            if(controller instanceof DlnaDevice || (controller instanceof ZenlerenDevice && ((ZenlerenDevice) controller).getUpnpDevice() != null)){
                // Copies the same three device fields that getDeviceList uses for each entry.
                info = new KeyguardDeviceInfo(controller.getUuid(), controller.getDeviceId3(), controller.getType());
            }
            return info;
        }

        @Override
        public List<KeyguardDeviceInfo> getDeviceList() {
            List<RemoteDevice2> devices;
            Context context = UpnpApplication.getInstance().getApplicationContext();
            UpnpDeviceManager deviceService = UpnpDeviceManager.getInstance();
            // Builds one info per device in list order, so an empty device list gives an empty,
            // non-null result.
            devices = deviceService.getDeviceListForMedia();
            List<KeyguardDeviceInfo> infos = new ArrayList<>();
            for (RemoteDevice2 device : devices) {
                KeyguardDeviceInfo info = new KeyguardDeviceInfo(device.getUuid(), device.getDeviceId3(), device.getType());
                infos.add(info);
            }
            return infos;
        }

        @Override
        public void setName(final String name) {
            // The string is used as a device id for connectDlnaDeviceById. The trace event is
            // recorded right after the connect call returns, on the main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Context context = UpnpApplication.getInstance().getApplicationContext();
                    UpnpDeviceManager deviceService = UpnpDeviceManager.getInstance();
                    deviceService.connectDlnaDeviceById(name);
                    EventTracker.trackTraceEvent("A108|18|3|102", null);
                }
            });
        }

        @Override
        public void start() {
            LogBufferUtils.logWithTag(TAG, "prePush");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // In order, this notifies the SDK, pauses circulation playback, then reports
                    // play button code "3".
                    UpnpSdkService.notifyPrepare();
                    UpnpCirculationService.pausePlayback();
                    EventTracker.trackSingleEvent("A108|10010", new PlayButtonReportBean("3", "0"));
                }
            });
        }

        @Override
        public void stop() {
            LogBufferUtils.logWithTag(TAG, "nextPush");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Notifies the SDK to go to the next item, stops circulation entirely rather
                    // than pausing it, then reports play button code "2".
                    UpnpSdkService.notifyNext();
                    UpnpCirculationService.stopCirculation();
                    EventTracker.trackSingleEvent("A108|10010", new PlayButtonReportBean("2", "0"));
                }
            });
        }

        @Override
        public void reset() {
            LogBufferUtils.logWithTag(TAG, "trigerPlay");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // For push type 2 this only asks the SDK to play the video preview and records
                    // no event. Any other type toggles audio playback.
                    if(UpnpApplication.getInstance().getCurrentPushType() == 2){
                        UpnpSdkService.notifyVideoPreviewPlay();
                    }else{
                        AudioPushBiz.getInstance(UpnpApplication.getInstance()).toggleRemotePlay();
                        // isPlaying is read after the toggle, so the report shows the new state:
                        // "1" if audio is now playing and "0" if it is now stopped.
                        if (AudioPushBiz.getInstance(UpnpApplication.getInstance()).isPlaying()) {
                            EventTracker.trackSingleEvent("A108|10010", new PlayButtonReportBean("1", "0"));
                        } else {
                            EventTracker.trackSingleEvent("A108|10010", new PlayButtonReportBean("0", "0"));
                        }
                    }
                }
            });
        }

        @Override
        public void pause() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The displayed flag is true only while the observers run, so an observer that
                    // reads it during the notify sees true. Once the call returns, the flag is
                    // back to false.
                    UpnpApplication.getInstance().setDisplayed(true);
                    UpnpApplication.getInstance().notifyShowPlayObservers();
                    UpnpApplication.getInstance().setDisplayed(false);
                }
            });
        }

        @Override
        public void refresh() {
            LogBufferUtils.logWithTag(TAG, "trigerPlayPpt");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Toggles the slideshow based on ImagePushBiz's playing state before the
                    // change. If it was playing, it stops and reports "1"; otherwise it plays and
                    // reports "0".
                    if (ImagePushBiz.getInstance(UpnpApplication.getInstance()
                            .getApplicationContext()).isPlaying()) {
                        UpnpSdkService.notifyPptStop();
                        EventTracker.trackSingleEvent("A108|10010", new PlayButtonReportBean
                                ("1", "0"));
                    } else {
                        UpnpSdkService.notifyPptPlay();
                        EventTracker.trackSingleEvent("A108|10010", new PlayButtonReportBean
                                ("0", "0"));
                    }
                }
            });

        }

        @Override
        public void disconnect() {
            LogBufferUtils.logWithTag(TAG, "disconnect");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    EventTracker.trackTraceEvent("A108|18|2|3375", null);
                    UpnpApplication.getInstance().getApplicationContext();
                    UpnpDeviceManager deviceService = UpnpDeviceManager.getInstance();
                    RemoteDevice2 controller = deviceService.getCurrentDevice();
                    // With no current device, nothing is disconnected and no listener is notified;
                    // only the trace event above has been recorded.
                    if (controller != null) {
                        controller.disconnect();
                        // A ZenlerenDevice clears the current device, and any other type clears only
                        // the current select device. Listeners hear onUnlocked only when a
                        // controller existed.
                        if (controller instanceof ZenlerenDevice) {
                            deviceService.setCurrentZenlerenSelectDevice(null);
                        } else {
                            deviceService.setCurrentSelectDevice(null);
                        }
                        notifyDevDisconnected();
                    }
                }
            });
        }

        @Override
        public int getStatus() {
            // Returns the status kept by PushStatusMarkUtils without going through the handler.
            return PushStatusMarkUtils.getCurrentStatus();
        }

        @Override
        public void unregisterCallback(UpnpKeyguardListener callback) {
            // Takes the same lock as the broadcasts, so a listener is never added or removed while
            // a broadcast is iterating the list.
            lock.lock();
            callbackList.unregister(callback);
            lock.unlock();
            Logger2.info(TAG, "unRegisterConnectListener success");
        }

        @Override
        public void registerCallback(UpnpKeyguardListener callback) {
            lock.lock();
            callbackList.register(callback);
            lock.unlock();
            Logger2.info(TAG, "registerConnectListener success");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws
                RemoteException {
            // Passes every transaction unchanged to the generated stub's dispatch.
            return super.onTransact(code, data, reply, flags);
        }
    };

    /**
     * Each notify method follows the same pattern. beginBroadcast returns the listener count N,
     * the loop walks indices N-1 down to 0, and finishBroadcast closes the broadcast. Any
     * exception from a listener is logged and ends the loop, so listeners at lower indices miss
     * that broadcast. This method delivers onKeyguardShown to each listener.
     */
    public static void notifyStopMediaPush() {
        Logger2.info(TAG, "notifyStopMediaPush ");
        lock.lock();
        try {
            int N;
            // Calls to getBroadcastItem are valid only between beginBroadcast and finishBroadcast,
            // and only for indices below the returned count.
            N = callbackList.beginBroadcast();
            for (int i = N - 1; i >= 0; i--) {
                UpnpKeyguardListener callback = callbackList.getBroadcastItem(i);
                if (callback != null) {
                    callback.onKeyguardShown();
                }
            }
            callbackList.finishBroadcast();
        } catch (Exception e) {
            Logger2.error(TAG, "notifyStopMediaPush" + e.toString());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Sends the same KeyguardInfo object to every listener through onKeyguardInfoChanged; a null
     * info is forwarded as is.
     */
    public static void notifyPushResult(KeyguardInfo keyguardInfo) {
        Logger2.info(TAG, "notifyPushResult :"+keyguardInfo);
        lock.lock();
        try {
            int N;
            N = callbackList.beginBroadcast();
            for (int i = N - 1; i >= 0; i--) {
                UpnpKeyguardListener callback = callbackList.getBroadcastItem(i);
                if (callback != null) {
                    callback.onKeyguardInfoChanged( keyguardInfo);
                }
            }
            callbackList.finishBroadcast();
        } catch (Exception e) {
            Logger2.error(TAG, "notifyPushResult" + e.toString());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Forwards the playing flag through onLockStateChanged, so listeners receive playback state
     * under that callback name.
     */
    public static void notifyPlayStateChange(boolean isPlaying) {
        Logger2.info(TAG, "notifyPlayStateChange :" + isPlaying);
        lock.lock();
        try {
            int N;
            N = callbackList.beginBroadcast();
            for (int i = N - 1; i >= 0; i--) {
                UpnpKeyguardListener callback = callbackList.getBroadcastItem(i);
                if (callback != null) {
                    callback.onLockStateChanged(isPlaying);
                }
            }
            callbackList.finishBroadcast();
        } catch (Exception e) {
            Logger2.error(TAG, "notifyPlayStateChange" + e.toString());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Forwards the same list instance to every listener through onDevicesChanged, with no copying
     * here.
     */
    public static void notifyDeviceList(List<KeyguardDeviceInfo> list) {
        Logger2.info(TAG, "notifyDeviceList");
        lock.lock();
        try {
            int N;
            N = callbackList.beginBroadcast();
            for (int i = N - 1; i >= 0; i--) {
                UpnpKeyguardListener callback = callbackList.getBroadcastItem(i);
                if (callback != null) {
                    callback.onDevicesChanged(list);
                }
            }
            callbackList.finishBroadcast();
        } catch (Exception e) {
            Logger2.error(TAG, "notifyDeviceList" + e.toString());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Called at the end of the binder disconnect path on the main thread, and may also be called
     * from other code. Listeners receive onUnlocked.
     */
    public static void notifyDevDisconnected() {
        Logger2.info(TAG, "notifyDevDisconnected ");
        lock.lock();
        try {
            int N;
            N = callbackList.beginBroadcast();
            for (int i = N - 1; i >= 0; i--) {
                UpnpKeyguardListener callback = callbackList.getBroadcastItem(i);
                if (callback != null) {
                    callback.onUnlocked();
                }
            }
            callbackList.finishBroadcast();
        } catch (Exception e) {
            Logger2.error(TAG, "notifyDevDisconnected" + e.toString());
        } finally {
            lock.unlock();
        }
    }

    /**
     * The two ints are forwarded in order as width and height to onSizeChanged.
     */
    public static void notifyCurrentIndex(int width, int height) {
        Logger2.info(TAG, "notifyCurrentIndex");
        lock.lock();
        try {
            int N;
            N = callbackList.beginBroadcast();
            for (int i = N - 1; i >= 0; i--) {
                UpnpKeyguardListener callback = callbackList.getBroadcastItem(i);
                if (callback != null) {
                    callback.onSizeChanged(width, height);
                }
            }
            callbackList.finishBroadcast();
        } catch (Exception e) {
            Logger2.error(TAG, "notifyCurrentIndex" + e.toString());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Delivers onDismissed to each listener and carries no payload.
     */
    public static void notifyComplete() {
        Logger2.info(TAG, "notifyComplete ");
        lock.lock();
        try {
            int N;
            N = callbackList.beginBroadcast();
            for (int i = N - 1; i >= 0; i--) {
                UpnpKeyguardListener callback = callbackList.getBroadcastItem(i);
                if (callback != null) {
                    callback.onDismissed();
                }
            }
            callbackList.finishBroadcast();
        } catch (Exception e) {
            Logger2.error(TAG, "notifyComplete" + e.toString());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Forwards the slideshow visibility flag through onShowStateChanged.
     */
    public static void notifyPptState(boolean isShowPpt) {
        Logger2.info(TAG, "notifyPptState:" + isShowPpt);
        lock.lock();
        try {
            int N;
            N = callbackList.beginBroadcast();
            for (int i = N - 1; i >= 0; i--) {
                UpnpKeyguardListener callback = callbackList.getBroadcastItem(i);
                if (callback != null) {
                    callback.onShowStateChanged(isShowPpt);
                }
            }
            callbackList.finishBroadcast();
        } catch (Exception e) {
            Logger2.error(TAG, "notifyPptState" + e.toString());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Forwards the int progress through onStateChanged. The log tag text is shared with
     * notifyPositionInfo, so the two cannot be told apart in the info log.
     */
    public static void notifyProgress(int progress) {
        Logger2.info(TAG, "notifyPositionInfo");
        lock.lock();
        try {
            int N;
            N = callbackList.beginBroadcast();
            for (int i = N - 1; i >= 0; i--) {
                UpnpKeyguardListener callback = callbackList.getBroadcastItem(i);
                if (callback != null) {
                    callback.onStateChanged(progress);
                }
            }
            callbackList.finishBroadcast();
        } catch (Exception e) {
            Logger2.error(TAG, "notifyPlayStateChange" + e.toString());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Forwards the same KeyguardPositionInfo object to every listener through onPositionChanged.
     */
    public static void notifyPositionInfo(KeyguardPositionInfo info) {
        Logger2.info(TAG, "notifyPositionInfo");
        lock.lock();
        try {
            int N;
            N = callbackList.beginBroadcast();
            for (int i = N - 1; i >= 0; i--) {
                UpnpKeyguardListener callback = callbackList.getBroadcastItem(i);
                if (callback != null) {
                    callback.onPositionChanged(info);
                }
            }
            callbackList.finishBroadcast();
        } catch (Exception e) {
            Logger2.error(TAG, "notifyPositionInfo" + e.toString());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Sends the bitmap to listeners through onWallpaperChanged. Unlike getKeyguardInfo, it does
     * not substitute a placeholder, so a null bitmap is forwarded as is.
     */
    public static void notifyUpdateAlbum(Bitmap bitmap) {
        Logger2.info(TAG, "notifyUpdateAlbum ");
        lock.lock();
        try {
            int N;
            N = callbackList.beginBroadcast();
            for (int i = N - 1; i >= 0; i--) {
                UpnpKeyguardListener callback = callbackList.getBroadcastItem(i);
                if (callback != null) {
                    callback.onWallpaperChanged(bitmap);
                }
            }
            callbackList.finishBroadcast();
        } catch (Exception e) {
            Logger2.error(TAG, "notifyUpdateAlbum" + e.toString());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Every bind gets the same binder instance whatever the intent, so all clients share one
     * callback list.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
