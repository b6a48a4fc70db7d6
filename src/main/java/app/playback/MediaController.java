/*
 * Connects a local playback screen to a remote UPnP renderer. A start method takes the UPnP device
 * from the current device and builds a RemotePlaybackController. Except for images, it also builds
 * a RemoteStateMonitor, and both get the same handler. Their results come back as Messages keyed
 * by what, and the handler turns them into calls on the audio callback or the image callback,
 * chosen by the constructor. Position polling is a loop: message 26 asks the controller for
 * position, message 22 with a PositionInfo2 updates progress and schedules the next 26, and
 * setPositionAlways arms or cancels the loop.
 */
package app.playback;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.bean.AudioBean;
import com.vivo.upnpserver.bean.MediaBaseBean;
import com.vivo.upnpserver.cling.mediacontroller.bean.AVTransportInfo;
import com.vivo.upnpserver.utils.AccessibilityUtils;
import com.vivo.upnpserver.utils.UpnpUtils;
import com.vivo.upnpserver.utils.Logger2;

import java.util.HashMap;

import org.jupnp.model.meta.Device;

import app.cast.AudioPushBiz;
import app.cast.ImagePushBiz;
import app.device.RemoteDevice2;
import history.HistoryManager;
import app.playback2.PlaybackState;
import app.playback2.PositionInfo2;
import app.renderer.DlnaDevice;
import app.renderer.ZenlerenDevice;
import app.task.TaskExecutor;
import app.upnp.UpnpDeviceManager;

public class MediaController {

    /**
     * Tag for every Logger2 call in this class; it differs from the class name, so search logs by
     * this string.
     */
    private final static String TAG = "MediaControllBiz";

    /**
     * Built and subscribed by the start methods; destroy unsubscribes and releases it on the task
     * executor.
     */
    private RemoteStateMonitor stateMonitor;
    /**
     * Set only by the audio constructor, so it stays null in image mode; several handlers check it
     * before use.
     */
    private AudioPushBiz callback;
    /**
     * A start method assigns a new instance each time it finds a device; every remote command goes
     * through it.
     */
    protected RemotePlaybackController controller;
    private ImagePushBiz imageCallback;
    /**
     * Gates handling of message 22: while false, a position reply is dropped and the polling loop
     * is not rescheduled.
     */
    private boolean positionAlways;
    /**
     * Chooses the image or audio path for messages 20 and 15, and stops startUrlPlayback from
     * creating a state monitor.
     */
    private boolean imageMode = false;
    /**
     * Reset to 0 before each controller is built, so playback always starts from the beginning.
     */
    private long startPosition;
    /**
     * Used in case 22 to check whether the lock screen is up when choosing the poll delay.
     */
    private KeyguardManager keyguardManager;
    /**
     * Set by startPlayback and updateMedia; its type picks monitoring in startPlayback and the
     * empty-position path in case 22.
     */
    private MediaBaseBean currentMedia;


    public MediaController(AudioPushBiz callback) {
        this.callback = callback;
        imageMode = false;
        keyguardManager = (KeyguardManager) UpnpApplication.getInstance().getSystemService(Context.KEYGUARD_SERVICE);
    }

    /**
     * Image-mode constructor: callback stays null, so audio-only branches depend on their null
     * checks or on imageMode.
     */
    public MediaController(ImagePushBiz callback) {
        this.imageCallback = callback;
        imageMode = true;
        keyguardManager = (KeyguardManager) UpnpApplication.getInstance().getSystemService(Context.KEYGUARD_SERVICE);
    }

    /**
     * Does nothing until a start method has created a controller.
     */
    public void setRemoteUrl(String url, String title, String artist) {
        if (controller != null) {
            controller.setUrl(url, title, artist);
        }
    }

    /**
     * Maps a 0..1 ratio to a 0..100 volume by truncation, for example 0.456f becomes 45 and 0.999f
     * becomes 99.
     */
    public void setVolumeRatio(float ratio) {
        int volume = (int) (ratio * 100);
        controller.setVolume(volume);
    }

    protected void updateLocalPlayProgress3(PositionInfo2 positionInfo2) {
        Logger2.log(TAG, "updateLocalPlayProgress()  ");
        callback.updateLocalPlayProgress2(positionInfo2);
    }

    protected void updateLocalPlaying(boolean playing) {
        callback.updateLocalPlayingState(playing);
    }

    protected void updateLocalVolume2(int volume) {
        Logger2.log(TAG, "updateLocalVolume()");
        callback.updateLocalVolume(volume);
    }

    protected void stopLocal() {
        this.callback.onRemoteCompleted();
    }

    /**
     * arg1 == 0 means the remote action succeeded and any other value means failure; the other
     * deal methods use the same rule.
     */
    protected void dealPlayFromRemote5(Message msg) {
        Logger2.log(TAG, "dealPlayFromRemote()");
        if (msg == null || callback == null) {
            return;
        }
        if (msg.arg1 == 0) {
            callback.dealPlayFromRemote2(true);
        } else {
            callback.dealPlayFromRemote2(false);
        }
    }

    protected void dealPlayImageFromRemote2(Message msg) {
        Logger2.log(TAG, "dealPlayImageFromRemote()");
        if (msg == null || imageCallback == null) {
            return;
        }
        if (msg.arg1 == 0) {
            imageCallback.dealPlayFromRemote4(true);
        } else {
            imageCallback.dealPlayFromRemote4(false);
        }

    }

    protected void dealSeekFromRemote3(Message msg) {
        Logger2.log(TAG, "dealSeekFromRemote()");
        if (msg == null || callback == null) {
            return;
        }
        if (msg.arg1 == 0) {
            callback.dealSeekFromRemote2(true);
        } else {
            callback.dealSeekFromRemote2(false);
        }
    }

    protected void dealSetImageUrlFromRemote2(Message msg) {
        Logger2.log(TAG, "dealSetImageUrlFromRemote()");
        if (msg == null) {
            return;
        }
        if (msg.arg1 == 0) {
            imageCallback.dealSetUrlFromRemote(true);
        } else {
            imageCallback.dealSetUrlFromRemote(false);
        }
    }


    /**
     * On success, when the current push type is 0 or 1, the remote is stopped before the callback
     * hears that the URL was set.
     */
    protected void dealSetUrlFromRemote2(Message msg) {
        Logger2.log(TAG, "dealSetUrlFromRemote()");
        if (msg == null) {
            return;
        }
        if (msg.arg1 == 0) {
            if (UpnpApplication.getInstance().getCurrentPushType() == 1 ||
                    UpnpApplication.getInstance().getCurrentPushType() == 0) {
                stopRemote();
            }
            callback.dealSetUrlFromRemote(true);

        } else {
            callback.dealSetUrlFromRemote(false);

        }
    }

    /**
     * On success, arg2 carries the new volume, which is also sent to the local UI.
     */
    protected void dealSetVolumeFromRemote3(Message msg) {
        Logger2.log(TAG, "dealSetVolumeFromRemote()");
        if (msg == null || callback == null) {
            return;
        }
        if (msg.arg1 == 0) {
            callback.dealSetVolumeFromRemote2(true);
            updateLocalVolume2(msg.arg2);
        } else {
            callback.dealSetVolumeFromRemote2(false);
        }
    }

    protected void onRemoteStopped() {
        callback.dealStopFromRemRenderer2();
    }

    /**
     * The image callback is checked first; if neither callback is set, nothing happens.
     */
    protected void onPushStopped() {
        if (imageCallback != null) {
            imageCallback.dealStopFromRemote3();
        } else if (callback != null) {
            callback.dealStopFromRemote2();
        }
    }

    /**
     * The Handler is built without a Looper argument, so it binds to the Looper of the thread that
     * creates this object, and every case runs there.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 20:
                    if (imageMode) {
                        dealSetImageUrlFromRemote2(msg);
                    } else {
                        dealSetUrlFromRemote2(msg);
                    }
                    break;

                // Stop result: only the log text depends on arg1, and onPushStopped runs on
                // success and on failure alike.
                case 14:
                    if (msg.arg1 == 0) {
                        Logger2.log(TAG, "   push stop success  ");
                    } else {
                        Logger2.log(TAG, "   push stop failure  ");
                    }
                    onPushStopped();
                    break;
                case 27:
                    stopLocal();
                    break;
                case 15:
                    if (imageMode) {
                        dealPlayImageFromRemote2(msg);
                    } else {
                        dealPlayFromRemote5(msg);
                    }
                    break;
                // Pause result: success marks local playback as paused, while failure is reported
                // only in audio mode.
                case 16:
                    if (msg.arg1 == 0) {
                        updateLocalPlaying(false);
                    } else {
                        if (!imageMode && callback != null) {
                            callback.dealPauseFail2();
                        }
                    }
                    break;
                case 17:
                    dealSeekFromRemote3(msg);
                    break;

                // Position reply; it is handled, and the loop continues, only while positionAlways
                // is true.
                case 22:
                    if (!positionAlways) {
                        break;
                    }
                    PositionInfo2 info2 = (PositionInfo2) msg.obj;
                    if (info2 != null) {
                        // The position and duration longs are cast to int before they are
                        // compared.
                        int pos = (int) info2.getPosition();
                        int duration = (int) info2.getDuration();
                        if (pos > 0) {
                            callback.onRemoteProgress();
                        }

                        // Example: pos 200 and duration 200 means the end was reached, so
                        // stopLocal runs; pos 0 and duration 0 with media type 0 goes to
                        // handleEmptyPosition; anything else, such as 50 of 200, updates progress.
                        if (pos > 0 && pos == duration) {
                            stopLocal();
                        } else if (pos == 0 && duration == 0 && currentMedia != null && currentMedia.getMediaType() == 0) {
                            Logger2.log(TAG, "MSG_REMOTE_GET_POSITIONINFO duration 0 and pos 0");
                            controller.handleEmptyPosition();
                        } else {
                            updateLocalPlayProgress3(info2);
                        }
                    }
                    // Schedule the next position query
                    if (handler != null) {
                        // Delay for the next poll. If the UI is not showing: locked gives 1000 ms,
                        // or 3000 ms with accessibility on; audio with none of the three listed
                        // packages in the foreground and no screen result gives 3000 ms; otherwise
                        // 1000 or 3000 ms. If the UI is showing: no screen result gives 3000 ms,
                        // otherwise 1000 or 3000 ms.
                        if (!callback.isShowing()) {

                            if (keyguardManager.inKeyguardRestrictedInputMode()) {
                                handler.sendEmptyMessageDelayed(26, AccessibilityUtils.isAccessibilityEnabled() ? 3000 : 1000);
                            } else if (currentMedia != null && currentMedia instanceof AudioBean &&
                                    !UpnpUtils.isProcessForeground(UpnpApplication.getInstance(), "com.android.bbkmusic") &&
                                    !UpnpUtils.isProcessForeground(UpnpApplication.getInstance(), "com.vivo.gallery") &&
                                    !UpnpUtils.isProcessForeground(UpnpApplication.getInstance(), "com.vivo.defaultPlayer") &&
                                    HistoryManager.getInstance(UpnpApplication.getInstance()).getScreenResult() == null) {
                                handler.sendEmptyMessageDelayed(26, 3000);
                            } else {
                                handler.sendEmptyMessageDelayed(26, AccessibilityUtils.isAccessibilityEnabled() ? 3000 : 1000);
                            }
                        } else {
                            if (HistoryManager.getInstance(UpnpApplication.getInstance()).getScreenResult() == null) {
                                handler.sendEmptyMessageDelayed(26, 3000);
                            } else {
                                handler.sendEmptyMessageDelayed(26, AccessibilityUtils.isAccessibilityEnabled() ? 3000 : 1000);
                            }
                        }
                    }
                    break;
                case 13:
                    dealSetVolumeFromRemote3(msg);
                    break;
                // Transport event: only fields flagged as changed in getValueIsChange are acted
                // on.
                case 101:
                    AVTransportInfo avTransportInfo = (AVTransportInfo) msg.obj;
                    HashMap<String, Boolean> hashMap = avTransportInfo.getValueIsChange();
                    if (hashMap.get("CurrentMediaDuration")) {
                        Logger2.log(TAG, "CURRENT_MEDIA_DURATION : " + avTransportInfo.getCurrentMediaDuration());
                        // A reported duration of exactly "00:00:00" ends local playback.
                        if (avTransportInfo.getCurrentMediaDuration().equals("00:00:00")) {
                            stopLocal();
                        }
                    }
                    if (hashMap.get("TransportState")) {
                        String currState = avTransportInfo.getTransportState();
                        Logger2.log(TAG, "  currState  = " + currState);

                        // Playing or transitioning also starts position polling, and
                        // setPositionAlways(true) restarts the 26 timer from now.
                        if ("PLAYING".equals(currState) || "TRANSITIONING".equals(currState)) {
                            updateLocalPlaying(true);
                            setPositionAlways(true);
                        } else if ("PAUSED_PLAYBACK".equals(currState)) {
                            updateLocalPlaying(false);

                        } else if ("STOPPED".equals(currState)) {
                            Logger2.log(TAG, "TransportState.STOPPED");
                            onRemoteStopped();
                        }
                    }
                    break;
                // Rendering-state event: of its flags, only a Volume change reaches the local UI.
                case 100:
                    PlaybackState ps = (PlaybackState) msg.obj;
                    HashMap<String, Boolean> changes = ps.getChanges();
                    boolean isMudeChange = changes.get("Mute");
                    boolean isReceiveChanges = changes.get("Volume");
                    if (isReceiveChanges) {
                        int vol = ps.getVolume();
                        updateLocalVolume2(vol);
                        Logger2.log(TAG, "  currentVolume  = " + vol);
                    }
                    break;
                // Volume query result: arg2 holds the volume only on success, so failures are
                // ignored.
                case 12:
                    if (msg.arg1 == 0) {
                        updateLocalVolume2(msg.arg2);
                    }
                    break;
                // Sends a position query through the controller, one step of the loop that case 22
                // reschedules.
                case 26:
                    controller.getPositionInfo();
                    break;
                case 28:
                    updateLocalPlaying(true);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Queued messages are cleared first, so no pending 26 reaches a released controller. Setting
     * the handler to null afterwards makes setPositionAlways and the case 22 rescheduling do
     * nothing.
     */
    public void destroy() {
        Logger2.log(TAG, "    destory()  ");
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (controller != null) {
            controller.release();
        }
        if (stateMonitor != null) {
            // The monitor is unsubscribed and released on the task executor, not on the calling
            // thread.
            UpnpApplication.getInstance().getTaskExecutor().submit(new TaskExecutor.Task<Object>() {
                @Override
                public Object call() {
                    stateMonitor.unsubscribe();
                    stateMonitor.release();
                    return null;
                }
            });
        }
        handler = null;
    }

    /**
     * Removing both 26 and 22 cancels any pending poll or reply; when true, the first query goes
     * out after 1000 ms.
     */
    public void setPositionAlways(boolean alwaysGet) {
        Logger2.log(TAG, "getPositionAlways() : " + alwaysGet);
        this.positionAlways = alwaysGet;
        if (handler != null) {
            handler.removeMessages(26);
            handler.removeMessages(22);
            if (alwaysGet) {
                handler.sendEmptyMessageDelayed(26, 1000);
            }
        }
    }

    public void stopRemote() {
        if (controller != null) {
            controller.stop();
        }
    }

    /**
     * Only DlnaDevice and ZenlerenDevice yield a UPnP device. Any other current device returns
     * early, leaving the previous controller and monitor in place.
     */
    public void startPlayback(Context context, MediaBaseBean media) {
        // currentMedia is set before the device lookup, so it changes even when the method returns
        // early.
        this.currentMedia = media;
        startPosition = 0;
        RemoteDevice2 upnpDevice = UpnpDeviceManager.getInstance().getCurrentDevice();

        Device device = null;
        if (upnpDevice instanceof DlnaDevice) {
            device = ((DlnaDevice) upnpDevice).getDevice();
        } else if (upnpDevice instanceof ZenlerenDevice) {
            ZenlerenDevice device2 = (ZenlerenDevice) upnpDevice;
            device = device2.getUpnpDevice();
        }
        if (device == null) {
            return;
        }
        // With null media no new controller is made and any earlier one stays in use.
        if (media != null) {
            controller = new RemotePlaybackController(context, device, handler, startPosition);
            controller.setMedia(media);
        }

        // Images are not monitored for remote state changes
        if (currentMedia != null && currentMedia.getMediaType() != 2) {
            // The monitor gets the same handler, so its events arrive through the switch above.
            stateMonitor = new RemoteStateMonitor(device, handler);
            stateMonitor.init();
            stateMonitor.subscribe();
        }
    }

    /**
     * Unlike startPlayback, this leaves currentMedia unchanged and skips the monitor by imageMode,
     * not by media type.
     */
    public void startUrlPlayback(Context context, String uri, String title, String artist) {
        startPosition = 0;
        RemoteDevice2 upnpDevice = UpnpDeviceManager.getInstance().getCurrentDevice();

        Device device = null;
        if (upnpDevice instanceof DlnaDevice) {
            device = ((DlnaDevice) upnpDevice).getDevice();
        } else if (upnpDevice instanceof ZenlerenDevice) {
            ZenlerenDevice dlnaDevice = (ZenlerenDevice) upnpDevice;
            device = dlnaDevice.getUpnpDevice();
        }

        // The controller is replaced only when a device was found; otherwise the earlier one
        // remains.
        if (device != null) {
            controller = new RemotePlaybackController(context, device, handler, startPosition);
            controller.setUrl(uri, title, artist);
        }

        if (device != null && !imageMode) {
            stateMonitor = new RemoteStateMonitor(device, handler);
            stateMonitor.init();
            stateMonitor.subscribe();
        }
    }

    public void pauseRemote() {
        if (controller != null) {
            controller.pause();
        }
    }

    public void resumeRemote() {
        if (controller != null) {
            controller.play();
        }
    }

    /**
     * The value is passed to the controller unchanged, in milliseconds.
     */
    public void seekTo(int millisecond) {
        controller.seek(millisecond);
    }

    /**
     * The controller is released but its reference is kept, and the handler and monitor are left
     * running.
     */
    public void releaseController() {
        if (controller != null) {
            controller.release();
        }
    }

    /**
     * Also changes what case 22 checks for the empty-position and audio-delay rules.
     */
    public void updateMedia(MediaBaseBean media) {
        this.currentMedia = media;
        if (controller != null) {
            controller.setMedia(media);
        }
    }

}
