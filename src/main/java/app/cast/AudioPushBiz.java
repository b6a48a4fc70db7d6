package app.cast;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torviria.widget.vgearseekbar.VProgressSeekbarCompat;
import com.vivo.upnpserver.activity.AudioListActivity;
import com.vivo.upnpserver.activity.UpnpDeviceSearchActivity;
import com.vivo.upnpserver.activity.VideoListActivity;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.bean.AudioBean;
import com.vivo.upnpserver.bean.ListCursor;
import com.vivo.upnpserver.bean.MediaBaseBean;
import com.vivo.upnpserver.bean.VideoBean;
import com.vivo.upnpserver.circulation.UpnpCirculationService;
import com.vivo.upnpserver.events.EventBus;
import com.vivo.upnpserver.events.PlayNextOrPreEvent;
import com.vivo.upnpserver.events.StopMediaPushEvent;
import com.vivo.upnpserver.events.UpdatePrePlayItemEvent;
import com.vivo.upnpserver.keyguard.KeyguardInfo;
import com.vivo.upnpserver.keyguard.KeyguardPositionInfo;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.keyguard.service.KeyguardUpnpService;
import com.vivo.upnpserver.sdk.PositionInfo;
import com.vivo.upnpserver.sdk.UpnpSdkService;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.PushStatusMarkUtils;

import java.io.File;
import java.util.List;

import app.device.RemoteDevice2;
import app.playback.MediaController;
import app.playback2.PositionInfo2;
import app.ralvemex.MediaRalveMex;
import app.upnp.UpnpDeviceManager;
import callback.CastPanelCallback;
import dalrolor.DalroLorManager;
import history.HistoryManager;

/**
 * Pushes videos and songs (a list with a current position, or one online URL) to the current
 * renderer and drives its playback; MediaController reports the renderer's answers back here.
 */
public final class AudioPushBiz implements CastPanelCallback {
    private static final String TAG = "AudioPushBiz";
    private static volatile AudioPushBiz instance;

    private final Context context;
    private MediaController mediaController;
    private ListCursor cursor;
    private MediaBaseBean currentMedia;
    private String currentTitle;
    /** The URL pushed as it is (pushOnlineMedia2), kept to push it again to another TV. */
    private String onlineUrl;
    private boolean pushing;
    private boolean playing;
    private boolean previewMode;
    private boolean pendingDeviceSelect;
    private int seekPosition = -1;
    private int pendingSeek = -1;
    private float remoteVolume = 0.5f;
    private long position;
    private long duration;
    private MediaRalveMex playerCallback;
    private TextView titleView;
    private ImageButton playButton;
    private VProgressSeekbarCompat progressSeekBar;
    private TextView currentTimeView;
    private TextView durationView;
    private VProgressSeekbarCompat volumeSeekBar;

    private AudioPushBiz(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AudioPushBiz getInstance(Context context) {
        if (instance == null) {
            synchronized (AudioPushBiz.class) {
                if (instance == null) {
                    instance = new AudioPushBiz(context);
                }
            }
        }
        return instance;
    }

    /**
     * Pushes the cursor's current item; the renderer is given the item's URL on the local HTTP
     * file server.
     */
    public void push(ListCursor listCursor) {
        if (listCursor == null || listCursor.getItems() == null || listCursor.getItems().isEmpty()) {
            return;
        }
        cursor = listCursor;
        onlineUrl = null;
        if (deviceReady()) {
            pushCurrent();
        }
    }

    /**
     * With no TV yet the item is kept and the device search opens; resetSelectDevice2 pushes it
     * once the user has chosen one.
     */
    private boolean deviceReady() {
        if (UpnpDeviceManager.getInstance().getCurrentDevice() != null) {
            return true;
        }
        pendingDeviceSelect = true;
        showDeviceSearchDialog(context);
        return false;
    }

    /** The device search of a media push (source 1: a chosen device takes the pending push). */
    static void showDeviceSearchDialog(Context context) {
        Intent intent = new Intent(context, UpnpDeviceSearchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("device_search_source_key", 1);
        context.startActivity(intent);
    }

    private void pushCurrent() {
        List items = cursor.getItems();
        int index = Math.max(0, Math.min(cursor.getPosition(), items.size() - 1));
        currentMedia = (MediaBaseBean) items.get(index);
        currentTitle = currentMedia.getDiaplayName() != null ? currentMedia.getDiaplayName()
                : new File(String.valueOf(currentMedia.getPath())).getName();
        Logger2.info(TAG, "push " + currentMedia.getPath());
        // A list item marked for resuming (the recently played video) seeks to its saved second
        // once the renderer plays.
        if (currentMedia instanceof AudioBean && ((AudioBean) currentMedia).isNeedSeek()) {
            seekPosition = ((AudioBean) currentMedia).getCurrPosition() * 1000;
            ((AudioBean) currentMedia).setIsNeedSeek(false);
        }
        newController().startPlayback(context, currentMedia);
        onPushStarted();
        EventBus.getDefault().post(new PlayNextOrPreEvent(currentMedia.getId(), index));
        // A pushed video becomes the video list's recently played one.
        if (currentMedia instanceof VideoBean) {
            CommonUtils.savePlayVideoId(context, (VideoBean) currentMedia);
            EventBus.getDefault().post(new UpdatePrePlayItemEvent(true));
        }
    }

    /** The list item being pushed, or null (nothing pushed, or an online URL). */
    public MediaBaseBean getCurrentMedia() {
        return currentMedia;
    }

    /**
     * Pushes a URL as it is; path names the title shown.
     */
    public void pushOnline(String url, String path) {
        pushOnlineMedia2(url, path == null ? url : new File(path).getName());
    }

    public void pushOnlineMedia2(String url, String title) {
        Logger2.info(TAG, "pushOnline " + url);
        cursor = null;
        currentMedia = null;
        currentTitle = title;
        onlineUrl = url;
        if (!deviceReady()) {
            return;
        }
        newController().startUrlPlayback(context, url, title, null);
        onPushStarted();
    }

    private MediaController newController() {
        if (mediaController != null) {
            mediaController.destroy();
        }
        mediaController = new MediaController(this);
        return mediaController;
    }

    private void onPushStarted() {
        // The floating ball and the notification's panel button show this push's panel.
        UpnpApplication.getInstance().setShowPlayObserver(this);
        // The apps whose pushes of another kind this one replaces stop theirs.
        UpnpSdkService.notifyStopMedia();
        pushing = true;
        playing = false;
        position = 0;
        duration = 0;
        updateViews();
    }

    /**
     * The lock-screen card's sync call: the control panel goes while the card is up.
     */
    public void stopControllerPanel() {
        HistoryManager.getInstance(context).dismiss();
    }

    public void stopAudioPush() {
        Logger2.info(TAG, "stopAudioPush");
        UpnpApplication.getInstance().removeShowPlayObserver(this);
        HistoryManager.getInstance(context).dismiss();
        if (mediaController != null) {
            mediaController.stopRemote();
            mediaController.destroy();
            mediaController = null;
        }
        // A hand-over's stream to the TV (RTMP on 1935, HTTP-FLV on 8080) ends with its push.
        DalroLorManager.getInstance().stop2();
        pushing = false;
        playing = false;
        cursor = null;
        currentMedia = null;
        currentTitle = null;
        onlineUrl = null;
        updateViews();
        EventBus.getDefault().post(new StopMediaPushEvent(true));
        KeyguardUpnpService.notifyStopMediaPush();
        PushStatusMarkUtils.changeFloatingBallStatus(true, 0);
        PushStatusMarkUtils.changeFloatingBallService(true, 0);
    }

    public boolean isPushActive() {
        return mediaController != null;
    }

    public boolean isPushing() {
        return pushing;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void controlRemotePlay(boolean play) {
        if (mediaController == null) {
            return;
        }
        if (play) {
            mediaController.resumeRemote();
        } else {
            mediaController.pauseRemote();
        }
    }

    public void toggleRemotePlay() {
        controlRemotePlay(!playing);
    }

    public void pauseOrResume() {
        toggleRemotePlay();
    }

    /**
     * ratio is 0..1 of the renderer's volume range.
     */
    public void setRemoteVolume(float ratio) {
        remoteVolume = ratio;
        if (mediaController != null) {
            mediaController.setVolumeRatio(ratio);
        }
    }

    public float getRemoteVolumePercent() {
        return remoteVolume;
    }

    public void seekTo(int millisecond) {
        if (mediaController != null) {
            mediaController.seekTo(millisecond);
        }
    }

    /**
     * progress is the seek bar's value in seconds.
     */
    public void remoteSeek(int progress) {
        seekTo(progress * 1000);
    }

    /**
     * Moves to the next (or previous) item of the pushed list and pushes it.
     */
    public void skipRemoteTrack(boolean next) {
        if (cursor == null) {
            return;
        }
        int target = cursor.getPosition() + (next ? 1 : -1);
        if (target < 0 || target >= cursor.getItems().size()) {
            return;
        }
        cursor.setPosition(target);
        pushCurrent();
    }

    public String getMediaTitle() {
        return currentTitle;
    }

    /**
     * The album art embedded in the pushed song, or null.
     */
    public Bitmap loadMediaAlbum() {
        if (!(currentMedia instanceof AudioBean) || currentMedia.getPath() == null) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(currentMedia.getPath());
            byte[] picture = retriever.getEmbeddedPicture();
            return picture == null ? null : BitmapFactory.decodeByteArray(picture, 0, picture.length);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public void updatePushType(int pushType) {
        UpnpApplication.getInstance().setCurrentPushType(pushType);
    }

    public void setSeekPosition(int seekPosition) {
        this.seekPosition = seekPosition;
    }

    public void setPendingSeek(int pendingSeek) {
        this.pendingSeek = pendingSeek;
    }

    public void setPreviewMode(boolean previewMode) {
        this.previewMode = previewMode;
    }

    /**
     * A TV was chosen (DlnaDevice.handleConfirm, ZenlerenDevice): the item kept while there was no
     * TV, or the one this push plays on the previous TV, goes to the new current device, and the
     * previous TV stops.
     */
    public void resetSelectDevice2() {
        boolean moving = isPushActive() && UpnpApplication.getInstance().isShowPlayObserver(this);
        if (!moving && !pendingDeviceSelect) {
            return;
        }
        pendingDeviceSelect = false;
        if (moving) {
            mediaController.stopRemote();
        }
        if (cursor != null) {
            pushCurrent();
        } else if (onlineUrl != null) {
            pushOnlineMedia2(onlineUrl, currentTitle);
        }
    }

    public void clearPendingDeviceSelect() {
        pendingDeviceSelect = false;
    }

    public void setPlayerCallback(MediaRalveMex callback) {
        this.playerCallback = callback;
    }

    public void bindViews(TextView titleView, ImageButton playButton, VProgressSeekbarCompat progressSeekBar,
            TextView currentTimeView, TextView durationView, VProgressSeekbarCompat volumeSeekBar) {
        this.titleView = titleView;
        this.playButton = playButton;
        this.progressSeekBar = progressSeekBar;
        this.currentTimeView = currentTimeView;
        this.durationView = durationView;
        this.volumeSeekBar = volumeSeekBar;
        updateViews();
    }

    public void clearViews() {
        titleView = null;
        playButton = null;
        progressSeekBar = null;
        currentTimeView = null;
        durationView = null;
        volumeSeekBar = null;
    }

    /**
     * Shows the current device's media panel.
     */
    public void showPanel() {
        RemoteDevice2 device = UpnpDeviceManager.getInstance().getCurrentDevice();
        if (device != null) {
            device.setVolume(2);
            // The ball (a song's or video's status 0) hides while the panel is up.
            PushStatusMarkUtils.changeFloatingBallStatus(true, 0);
        }
    }

    /**
     * The panel's playlist button: opens the local list the pushed item belongs to, scrolled to it.
     */
    public void showPlayListActivity2() {
        Intent intent = new Intent(context, currentMedia instanceof VideoBean ? VideoListActivity.class
                : AudioListActivity.class);
        intent.putExtra("open_from_playlist", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private void updateViews() {
        // The panel's views are shared with the picture push: only the push shown writes them.
        if (!UpnpApplication.getInstance().isShowPlayObserver(this)) {
            return;
        }
        if (titleView != null) {
            titleView.setText(currentTitle);
        }
        if (progressSeekBar != null) {
            progressSeekBar.getProgressBar().setMax((int) duration);
            progressSeekBar.setProgress((int) position);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(CommonUtils.formatDuration((int) position));
        }
        if (durationView != null) {
            durationView.setText(CommonUtils.formatDuration((int) duration));
        }
        if (volumeSeekBar != null) {
            volumeSeekBar.setProgress((int) (remoteVolume * 100));
        }
        if (playerCallback != null) {
            playerCallback.updatePlayIcon(playing);
        }
    }

    // Answers from the renderer, through MediaController.

    public void dealSetUrlFromRemote(boolean success) {
        Logger2.info(TAG, "set url " + success);
        UpnpSdkService.notifyPushResult(success);
        UpnpCirculationService.setCirculationEnabled(success);
        if (success && mediaController != null) {
            notifyKeyguardInfo();
            mediaController.resumeRemote();
        } else if (!success) {
            pushing = false;
            updateViews();
        }
    }

    public void dealPlayFromRemote2(boolean success) {
        Logger2.info(TAG, "play " + success);
        if (!success) {
            return;
        }
        playing = true;
        // The TV plays: the floating ball opens this push's panel.
        PushStatusMarkUtils.changeFloatingBallStatus(false, 0);
        mediaController.setPositionAlways(true);
        int seek = seekPosition > 0 ? seekPosition : pendingSeek;
        if (seek > 0) {
            seekPosition = -1;
            pendingSeek = -1;
            mediaController.seekTo(seek);
        }
        updateViews();
    }

    public void dealSeekFromRemote2(boolean success) {
        Logger2.info(TAG, "seek " + success);
        UpnpSdkService.notifySeekResult(success);
        UpnpCirculationService.setMuteState(success);
    }

    public void dealSetVolumeFromRemote2(boolean success) {
        Logger2.info(TAG, "volume " + success);
    }

    public void dealPauseFail2() {
        Logger2.info(TAG, "pause failed");
    }

    /**
     * The renderer stopped by itself.
     */
    public void dealStopFromRemRenderer2() {
        UpnpCirculationService.seekPlayback();
        KeyguardUpnpService.notifyPlayStateChange(false);
        playing = false;
        updateViews();
    }

    /**
     * The answer to our own stop.
     */
    public void dealStopFromRemote2() {
        playing = false;
        updateViews();
    }

    /**
     * The pushed item finished: the next one of the list follows, else the push ends.
     */
    public void onRemoteCompleted() {
        UpnpSdkService.notifyComplete();
        UpnpCirculationService.resumeCirculation();
        if (cursor != null && !cursor.isLast()) {
            skipRemoteTrack(true);
        } else {
            stopAudioPush();
        }
    }

    public void onRemoteProgress() {
        pushing = true;
    }

    public void updateLocalPlayProgress2(PositionInfo2 positionInfo2) {
        position = positionInfo2.getPosition();
        duration = positionInfo2.getDuration();
        UpnpSdkService.notifyPositionInfo(new PositionInfo((int) duration, (int) position));
        KeyguardUpnpService.notifyPositionInfo(new KeyguardPositionInfo((int) duration, (int) position));
        if (currentMedia instanceof VideoBean) {
            CommonUtils.savePlayProgress(context, (int) position);
        }
        updateViews();
    }

    /**
     * The lock-screen card hears what is pushed: the TV, the title and the album art (a 1x1
     * placeholder without one, as the card's own query gives).
     */
    private void notifyKeyguardInfo() {
        RemoteDevice2 device = UpnpDeviceManager.getInstance().getCurrentDevice();
        if (device == null || currentTitle == null) {
            return;
        }
        Bitmap album = loadMediaAlbum();
        KeyguardInfo info = new KeyguardInfo(device.getUuid(), currentTitle,
                album != null ? album : Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565));
        info.setPlaying(playing);
        KeyguardUpnpService.notifyPushResult(info);
        if (album != null) {
            KeyguardUpnpService.notifyUpdateAlbum(album);
        }
    }

    public void updateLocalPlayingState(boolean playing) {
        UpnpSdkService.notifyPlayStateChange(playing);
        KeyguardUpnpService.notifyPlayStateChange(playing);
        UpnpCirculationService.setPlaybackEnabled(playing);
        this.playing = playing;
        updateViews();
    }

    public void updateLocalVolume(int volume) {
        remoteVolume = volume / 100f;
        updateViews();
    }

    public boolean isShowing() {
        return playerCallback != null;
    }
}
