package app.cast;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.TextView;

import android.content.Intent;

import com.vivo.upnpserver.activity.SelectedImagePagerActivity;
import com.vivo.upnpserver.bean.ImageBean;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.bean.ListCursor;
import com.vivo.upnpserver.bean.MediaBaseBean;
import com.vivo.upnpserver.events.EventBus;
import com.vivo.upnpserver.events.ImagePlayNextOrPreEvent;
import com.vivo.upnpserver.events.ImagePptEvent;
import com.vivo.upnpserver.events.StopMediaPushEvent;
import com.vivo.upnpserver.keyguard.service.KeyguardUpnpService;
import com.vivo.upnpserver.sdk.UpnpSdkService;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.PushStatusMarkUtils;

import java.io.File;
import java.util.List;

import app.device.RemoteDevice2;
import app.playback.MediaController;
import app.ralvemex.MediaRalveMex;
import app.upnp.UpnpDeviceManager;
import callback.CastPanelCallback;
import history.HistoryManager;

/**
 * Pushes pictures (a list with a current position, or one online URL) to the current renderer,
 * one at a time, with an optional slide show; MediaController reports the renderer's answers.
 */
public final class ImagePushBiz implements CastPanelCallback {
    private static final String TAG = "ImagePushBiz";
    /** Time each picture stays on the renderer during a slide show. */
    private static final long SLIDE_INTERVAL = 5000;
    private static volatile ImagePushBiz instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable slideRunnable = new Runnable() {
        @Override
        public void run() {
            if (isAtLastItem() && !(loopPlay && cursor != null)) {
                autoSlide = false;
                updateViews();
                EventBus.getDefault().post(new ImagePptEvent(false));
                KeyguardUpnpService.notifyPptState(false);
            } else {
                if (isAtLastItem()) {
                    cursor.setPosition(-1);
                }
                playPreviousOrNext(true);
                handler.postDelayed(this, SLIDE_INTERVAL);
            }
        }
    };
    private MediaController mediaController;
    private ListCursor cursor;
    private MediaBaseBean currentMedia;
    private String currentName;
    /** The URL pushed as it is (pushOnlineImage), kept to push it again to another TV. */
    private String onlineUrl;
    private boolean pushing;
    private boolean autoSlide;
    private boolean loopPlay;
    private boolean pushFromPreview;
    private boolean pushFromEdit;
    private boolean mediaRouterMode;
    private boolean inMediaStore = true;
    private boolean thumbnailMode;
    private boolean panelVisible = true;
    private boolean pushEnabled = true;
    private boolean deviceSearchPending;
    private String videoPath;
    private int pageIndex;
    private int pageCount;
    private MediaRalveMex pushCallback;
    private TextView titleView;
    private TextView subTitleView;
    private ImageButton playButton;
    private ImageButton previousButton;
    private ImageButton nextButton;

    private ImagePushBiz(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ImagePushBiz getInstance(Context context) {
        if (instance == null) {
            synchronized (ImagePushBiz.class) {
                if (instance == null) {
                    instance = new ImagePushBiz(context);
                }
            }
        }
        return instance;
    }

    /**
     * Pushes the cursor's current picture; the renderer is given its URL on the local HTTP file
     * server.
     */
    public void pushImages(ListCursor listCursor) {
        if (!pushEnabled || listCursor == null || listCursor.getItems() == null
                || listCursor.getItems().isEmpty()) {
            return;
        }
        cursor = listCursor;
        onlineUrl = null;
        panelVisible = true;
        pushFromPreview = false;
        pushFromEdit = false;
        if (deviceReady()) {
            pushCurrent();
        }
    }

    /**
     * With no TV yet the picture is kept and the device search opens; resetSelectDevice4 pushes it
     * once the user has chosen one.
     */
    private boolean deviceReady() {
        if (UpnpDeviceManager.getInstance().getCurrentDevice() != null) {
            return true;
        }
        deviceSearchPending = true;
        AudioPushBiz.showDeviceSearchDialog(context);
        return false;
    }

    public void pushMedia(ListCursor listCursor) {
        pushImages(listCursor);
    }

    private void pushCurrent() {
        List items = cursor.getItems();
        int index = Math.max(0, Math.min(cursor.getPosition(), items.size() - 1));
        currentMedia = (MediaBaseBean) items.get(index);
        currentName = currentMedia.getDiaplayName() != null ? currentMedia.getDiaplayName()
                : new File(String.valueOf(currentMedia.getPath())).getName();
        Logger2.info(TAG, "push image " + currentMedia.getPath());
        newController().startPlayback(context, currentMedia);
        onPushStarted();
        EventBus.getDefault().post(new ImagePlayNextOrPreEvent(cursor.getPosition()));
    }

    public void pushOnlineImage(String url, String path) {
        Logger2.info(TAG, "push online image " + url);
        cursor = null;
        currentMedia = null;
        currentName = path == null ? url : new File(path).getName();
        onlineUrl = url;
        panelVisible = true;
        if (!deviceReady()) {
            return;
        }
        newController().startUrlPlayback(context, url, currentName, null);
        onPushStarted();
    }

    private void onPushStarted() {
        // The floating ball and the notification's panel button show this push's panel.
        UpnpApplication.getInstance().setShowPlayObserver(this);
        // The apps whose pushes of another kind this one replaces stop theirs.
        UpnpSdkService.notifyStopMedia();
        pushing = true;
        updateViews();
    }

    private MediaController newController() {
        if (mediaController != null) {
            mediaController.destroy();
        }
        mediaController = new MediaController(this);
        return mediaController;
    }

    public void stopImagePush() {
        Logger2.info(TAG, "stopImagePush");
        UpnpApplication.getInstance().removeShowPlayObserver(this);
        HistoryManager.getInstance(context).dismiss();
        stopAutoPlay();
        if (mediaController != null) {
            mediaController.stopRemote();
            mediaController.destroy();
            mediaController = null;
        }
        pushing = false;
        cursor = null;
        currentMedia = null;
        onlineUrl = null;
        updateViews();
        EventBus.getDefault().post(new StopMediaPushEvent(true));
        KeyguardUpnpService.notifyStopMediaPush();
        // The ball goes with the push: a picture's (status 1) or the idle panel's (2): the default
        // picture's, or the one IdlePushManager raises at an overseas connect (panelVisible stays true).
        int ballStatus = panelVisible && PushStatusMarkUtils.getCurrentStatus() != 2 ? 1 : 2;
        PushStatusMarkUtils.changeFloatingBallStatus(true, ballStatus);
        PushStatusMarkUtils.changeFloatingBallService(true, ballStatus);
    }

    public boolean isPushing() {
        return pushing;
    }

    public boolean isPushActive() {
        return mediaController != null;
    }

    public boolean isImagePushing() {
        return pushing && cursor != null;
    }

    /**
     * A video frame is pushed as a picture while a video path is set.
     */
    public boolean isVideoFramePush() {
        return pushing && videoPath != null;
    }

    /**
     * True while the slide show runs.
     */
    public boolean isPlaying() {
        return autoSlide;
    }

    public void togglePlay() {
        if (autoSlide) {
            stopAutoPlay();
        } else {
            setAutoSlide(true);
        }
    }

    public void setAutoSlide(boolean autoSlide) {
        this.autoSlide = autoSlide;
        handler.removeCallbacks(slideRunnable);
        if (autoSlide && pushing) {
            handler.postDelayed(slideRunnable, SLIDE_INTERVAL);
        }
        updateViews();
        EventBus.getDefault().post(new ImagePptEvent(this.autoSlide));
        KeyguardUpnpService.notifyPptState(this.autoSlide);
    }

    /** At the last picture the slide show starts again from the first instead of stopping. */
    public void setLoopPlay(boolean loopPlay) {
        this.loopPlay = loopPlay;
    }

    /** Pushes the picture at this position of the pushed list. */
    public void setCurrentPosition(int position) {
        if (cursor != null && position >= 0 && position < cursor.getItems().size()) {
            cursor.setPosition(position);
            pushCurrent();
        }
    }

    public void setPushFromPreview(boolean fromPreview) {
        pushFromPreview = fromPreview;
    }

    public void setPushFromEdit(boolean fromEdit) {
        pushFromEdit = fromEdit;
    }

    /** True when the pushed list is the user's selected pictures, not an album. */
    public boolean isSelectedImageMode() {
        return pushFromPreview || pushFromEdit;
    }

    public void stopAutoPlay() {
        setAutoSlide(false);
    }

    public void playPreviousOrNext(boolean next) {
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

    public boolean isAtFirstItem() {
        return cursor == null || cursor.getPosition() <= 0;
    }

    public boolean isAtLastItem() {
        return cursor == null || cursor.isLast();
    }

    public String getMediaName() {
        return currentName;
    }

    public Bitmap getMediaAlbum() {
        if (currentMedia == null || currentMedia.getPath() == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        return BitmapFactory.decodeFile(currentMedia.getPath(), options);
    }

    public String getDeviceName() {
        RemoteDevice2 device = UpnpDeviceManager.getInstance().getCurrentDevice();
        return device == null ? "" : device.getName();
    }

    public boolean isMediaRouterMode() {
        return mediaRouterMode;
    }

    public void setMediaRouterMode(boolean mediaRouterMode) {
        this.mediaRouterMode = mediaRouterMode;
    }

    public void setInMediaStore(boolean inMediaStore) {
        this.inMediaStore = inMediaStore;
    }

    public void setThumbnailMode(boolean thumbnailMode) {
        this.thumbnailMode = thumbnailMode;
    }

    public void setPanelVisible(boolean panelVisible) {
        this.panelVisible = panelVisible;
    }

    public void setPushEnabled(boolean pushEnabled) {
        this.pushEnabled = pushEnabled;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void updateCurrentIndex(int index, int count) {
        pageIndex = index;
        pageCount = count;
        updateViews();
        KeyguardUpnpService.notifyCurrentIndex(index, count);
    }

    /**
     * A TV was chosen (DlnaDevice.handleConfirm, ZenlerenDevice): the picture kept while there was
     * no TV, or the one this push shows on the previous TV, goes to the new current device, and the
     * previous TV stops.
     */
    public void resetSelectDevice4() {
        boolean moving = isPushActive() && UpnpApplication.getInstance().isShowPlayObserver(this);
        if (!moving && !deviceSearchPending) {
            return;
        }
        deviceSearchPending = false;
        if (moving) {
            mediaController.stopRemote();
        }
        if (cursor != null) {
            pushCurrent();
        } else if (onlineUrl != null) {
            pushOnlineImage(onlineUrl, currentName);
        }
    }

    public void clearDeviceSearchPending() {
        deviceSearchPending = false;
    }

    /**
     * The current device is gone (UpnpDeviceManager): this push's panel, if it is the one on screen,
     * closes.
     */
    public static void dismissPushDialog() {
        ImagePushBiz biz = instance;
        if (biz != null && biz.pushCallback != null
                && HistoryManager.getInstance(biz.context).getScreenResult() == biz.pushCallback) {
            HistoryManager.getInstance(biz.context).dismiss();
        }
    }

    public void setPushCallback(MediaRalveMex callback) {
        this.pushCallback = callback;
    }

    public void bindViews(TextView titleView, TextView subTitleView, ImageButton playButton,
            ImageButton previousButton, ImageButton nextButton) {
        this.titleView = titleView;
        this.subTitleView = subTitleView;
        this.playButton = playButton;
        this.previousButton = previousButton;
        this.nextButton = nextButton;
        updateViews();
    }

    public void clearViews() {
        titleView = null;
        subTitleView = null;
        playButton = null;
        previousButton = null;
        nextButton = null;
    }

    /**
     * Shows the current device's picture panel.
     */
    public void showPanel() {
        RemoteDevice2 device = UpnpDeviceManager.getInstance().getCurrentDevice();
        // The default picture pushed on connect (panel not visible) leaves the idle panel.
        if (device != null) {
            device.setVolume(panelVisible ? 1 : 0);
            // The ball hides while the panel is up (a picture's status 1, the idle panel's 2).
            PushStatusMarkUtils.changeFloatingBallStatus(true, panelVisible ? 1 : 2);
        }
    }

    /** Opens the pushed pictures as pages with thumbnails (the picture play list). */
    public void showPlayListActivity3() {
        Intent intent = new Intent(context, SelectedImagePagerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (currentMedia instanceof ImageBean) {
            intent.putExtra("bucket_id", ((ImageBean) currentMedia).getDirId());
        }
        if (cursor != null) {
            intent.putExtra("image_position", cursor.getPosition());
        }
        context.startActivity(intent);
    }

    private void updateViews() {
        // The panel's views are shared with the song push: only the push shown writes them.
        if (!UpnpApplication.getInstance().isShowPlayObserver(this)) {
            return;
        }
        if (titleView != null) {
            titleView.setText(currentName);
        }
        if (subTitleView != null && pageCount > 0) {
            subTitleView.setText((pageIndex + 1) + "/" + pageCount);
        }
        if (previousButton != null) {
            previousButton.setEnabled(!isAtFirstItem());
        }
        if (nextButton != null) {
            nextButton.setEnabled(!isAtLastItem());
        }
        if (pushCallback != null) {
            pushCallback.updatePlayIcon(autoSlide);
        }
    }

    // Answers from the renderer, through MediaController.

    public void dealSetUrlFromRemote(boolean success) {
        Logger2.info(TAG, "set image url " + success);
        UpnpSdkService.notifyPushResult(success);
        if (success && mediaController != null) {
            mediaController.resumeRemote();
        } else if (!success) {
            pushing = false;
            updateViews();
        }
    }

    public void dealPlayFromRemote4(boolean success) {
        Logger2.info(TAG, "show image " + success);
        // The TV shows a user's picture (not the default one): the floating ball opens its panel.
        if (success && panelVisible) {
            PushStatusMarkUtils.changeFloatingBallStatus(false, 1);
        }
    }

    public void dealStopFromRemote3() {
        pushing = false;
        stopAutoPlay();
        EventBus.getDefault().post(new StopMediaPushEvent(true));
    }
}
