/*
 * Plays one entry from a media list in a full-screen activity, choosing screen orientation and
 * display size from the entry's metadata. onCreate runs a fixed sequence: read the intent and the
 * shared list, pick the orientation, bind the UPPlayer view, then size it. The order matters
 * because later steps read fields set by earlier ones: isVideoBean, isVideoVertical,
 * videoWidth/videoHeight and videoPath. Lifecycle callbacks forward to the player, and an
 * orientation listener hides the controls when the device flips between the two landscape sides. A
 * control button can push the list and the current playback position through AudioPushBiz and
 * close the activity.
 */
package com.vivo.upnpserver.player;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.bean.AudioBean;
import com.vivo.upnpserver.bean.ListCursor;
import com.vivo.upnpserver.bean.MediaBaseBean;
import com.vivo.upnpserver.bean.VideoBean;
import com.vivo.upnpserver.player.video.UPPlayer;
import com.vivo.upnpserver.report.bean.PreviewMediaTypeReportBean;
import com.vivo.upnpserver.utils.DialogUtils;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.NetworkUtils;
import com.vivo.upnpserver.utils.PermissionUtils;

import app.report.EventTracker;

import app.upnp.UpnpDeviceManager;

import java.util.List;

import app.cast.AudioPushBiz;

import app.device.RemoteDevice2;

import listener.VideoControlListener;

import cache.MediaListHolder;
import videoutil.RotationUtils;
import videoutil.WindowUtils;
import videoutil.VideoOrientationUtils;

public class UpnpVideoPlayer extends Activity{
    private UPPlayer player;
    /**
     * Raw list taken from MediaListHolder; position indexes the entry being played and is also the
     * index passed on in a ListCursor.
     */
    private List mediaList;
    private int position;
    private String videoPath;
    /**
     * These hold the source video's pixel size first, then fitVideoToScreen overwrites them with
     * the fitted display size before they reach player.setVideoSize.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;

    private MediaBaseBean mediaBean;
    /**
     * True only when the entry's MIME type starts with "video", ignoring case; anything else is
     * laid out as music, in portrait with a white background.
     */
    private boolean isVideoBean = false;

    /**
     * Set by updateScreenOrientation and read by initPlayerInfo, so the former must run first.
     */
    private boolean isVideoVertical;

    private OrientationEventListener orientationDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.i("UpnpVideoPlayer", "onCreate");
        // Window features must be requested before setContentView, which is why these calls come
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initOrientationDetector();
        // Request code 1002 is matched in onRequestPermissionsResult; setup below continues
        // without waiting for the answer.
        PermissionUtils.requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 1002, this);
        setContentView(R.layout.activity_video_player_layout);
        WindowUtils.hideSystemBars(this, true);
        // initMediaBaseBean sets the fields that the next three calls read, and initPlayer must
        // bind the view before initPlayerInfo configures it.
        initMediaBaseBean();
        updateScreenOrientation();
        initPlayer();
        initPlayerInfo();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        if (requestCode == 1002) {
            // Only a refusal is acted on; a grant or an empty result leaves the activity running.
            // If PermissionUtils.shouldShowRationale returns false a permission dialog is shown,
            // otherwise the activity finishes.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Logger2.c("UpnpVideoPlayer", "read storage permission refused");
                if (!PermissionUtils.shouldShowRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    PermissionUtils.showPermissionDialog(1002, this, true);
                } else {
                    finish();
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void initOrientationDetector() {
        // Enabled here and disabled only in onDestroy.
        orientationDetector = new OrientationDetector(this.getApplicationContext());
        orientationDetector.enable();
    }

    /**
     * Tracks which side of the device faces down, and hides the player controls when auto-rotate
     * is on and the device turns straight from one landscape side to the other.
     */
    public class OrientationDetector extends android.view.OrientationEventListener {
        private Context context;
        /**
         * -1 means no sideways reading yet, so the first landscape reading never triggers a hide.
         */
        private int lastDirection = -1;
        private OrientationDetector(Context ctx) {
            super(ctx);
            this.context = ctx;
        }

        @Override
        public void onOrientationChanged(int degree) {
            // Buckets the angle into quadrants centred on 0, 90, 180 and 270: 80 gives
            // (125%360)/90 = 1, 300 gives 345/90 = 3, and 350 gives (395%360)/90 = 0. An unknown
            // reading of -1 gives 44/90 = 0, so it is filtered out with upright.
            int o = (((degree + 45) % 360) / 90);
            //此处为了屏蔽掉手机竖直时的方向判断
            if ((o != 0) && (o != 2)) {
                if (RotationUtils.isAutoRotateEnabled(context)) {
                    // Only a direct 1-to-3 or 3-to-1 switch counts. lastDirection is not updated
                    // for 0 or 2, so passing through upright on the way still counts as direct.
                    if (lastDirection == 1 && o == 3 || o == 1 && lastDirection == 3) {
                        Logger2.i("MyOrientationDetector", " onOrientationChanged,direction = " + o);
                        hideControls();
                    }
                }
                lastDirection = o;
            }
        }
    }

    /**
     * Configures the bound player from earlier state. Audio gets portrait, a white background and
     * the entry path as its title. Video gets the orientation chosen in updateScreenOrientation
     * and the size computed by fitVideoToScreen.
     */
    private void initPlayerInfo() {
        Logger2.i("UpnpVideoPlayer","initUPPlayerOtherInfo mVideoWidth="+videoWidth+"  mVideoHeight= "+videoHeight);
        if (!isVideoBean) {
            player.setVideoOritation(Configuration.ORIENTATION_PORTRAIT);
            Logger2.i("UpnpVideoPlayer","initUPPlayerOtherInfo music");
            int white = Color.parseColor("#FFFFFFFF");
            player.setBackgroundColor(white);
            player.setVideoSize(Configuration.ORIENTATION_PORTRAIT, Configuration.ORIENTATION_PORTRAIT);
            player.setTitle(mediaBean.getPath());
        } else {
            if (isVideoVertical) {
                Logger2.i("UpnpVideoPlayer","initUPPlayerOtherInfo  SCREEN_ORIENTATION_SENSOR_PORTRAIT");
                player.setVideoOritation(Configuration.ORIENTATION_PORTRAIT);
                fitVideoToScreen(Configuration.ORIENTATION_PORTRAIT);
            } else {
                Logger2.i("UpnpVideoPlayer","initUPPlayerOtherInfo  SCREEN_ORIENTATION_SENSOR_LANDSCAPE");
                player.setVideoOritation(Configuration.ORIENTATION_LANDSCAPE);
                fitVideoToScreen(Configuration.ORIENTATION_LANDSCAPE);
            }
            // These are the fitted screen dimensions, not the source ones, because
            // fitVideoToScreen has just overwritten them.
            player.setVideoSize(videoWidth, videoHeight);
        }
    }

    private void disableOrientationDetector() {

        orientationDetector.disable();
    }

    /**
     * Non-video entries, and video entries whose bean is not a VideoBean, stay sensor-portrait. A
     * VideoBean with a resolution string is judged by VideoOrientationUtils. Without one, the size
     * is read from the file, and the video counts as vertical only when strictly taller than wide,
     * so a square video or a failed read (0 by 0) gives landscape.
     */
    private void updateScreenOrientation() {
        if (!isVideoBean) {
            setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else if (mediaBean instanceof VideoBean) {
            String resolution = ((VideoBean) mediaBean).getResolution();
            int oritation = mediaBean.getOrientation();
            Logger2.i("UpnpVideoPlayer","updateScreenOrientation    resolution="+resolution+"   oritation="+oritation);
            if (resolution == null) {
                retrieveVideoSize();
                if (videoWidth < videoHeight) {
                    isVideoVertical = true;
                } else {
                    isVideoVertical = false;
                }
                Logger2.i("UpnpVideoPlayer","updateScreenOrientation  resolution == null  isVideoVertical="+isVideoVertical);
            } else {
                isVideoVertical = VideoOrientationUtils.isVideoVertical(resolution, oritation);
                Logger2.i("UpnpVideoPlayer","updateScreenOrientation  isVideoVertical="+isVideoVertical);
            }
            if (isVideoVertical) {
                Logger2.i("UpnpVideoPlayer","updateScreenOrientation  SCREEN_ORIENTATION_SENSOR_PORTRAIT");
                setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                Logger2.i("UpnpVideoPlayer","updateScreenOrientation  SCREEN_ORIENTATION_SENSOR_LANDSCAPE");
                setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        } else {
            setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /**
     * Reads the width and height from the file's metadata into videoWidth/videoHeight. Any
     * failure, including parseInt throwing on a missing key, is only logged and leaves the fields
     * as they were, which on the first call is 0. The retriever is released whenever it was
     * created, and release errors are also only logged.
     */
    private void retrieveVideoSize() {
        MediaMetadataRetriever retriever = null;
        try {
            Logger2.i("UpnpVideoPlayer", "getVideoUriDetail ");
            retriever= new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            Logger2.i("UpnpVideoPlayer", "getVideoUriDetail player.mVideoWidth()=" + videoWidth);
            Logger2.i("UpnpVideoPlayer", "getVideoUriDetail player.mVideoHeight()=" + videoHeight);
        } catch(Exception ex)
        {
            Logger2.e("UpnpVideoPlayer", "getVideoUriDetail Exception " + ex.toString());
        } finally {
            try {
                if (retriever != null) {
                    retriever.release();
                }
            } catch(Exception e) {
                Logger2.e("UpnpVideoPlayer", "retriever release exception " + e.toString());
            }
        }
    }

    public void hideControls() {
        Logger2.i("UpnpVideoPlayer", " hideAllPlayerControlUI ");
        player.hideControls();
    }

    /**
     * Takes the path from the intent's type field and the index from the "position" extra (default
     * 0). The shared list is read once and then cleared in MediaListHolder, so a second reader
     * gets null; with no list the activity finishes. The entry at position is then classified by
     * its MIME type.
     */
    public void initMediaBaseBean() {
        Logger2.i("UpnpVideoPlayer", " initMediaBaseBean ");
        try {
            videoPath = getIntent().getType();
            position = getIntent().getIntExtra("position", 0);
        } catch(Exception ex)
        {
            Logger2.e("UpnpVideoPlayer", "onCreate getExtra e : " + ex);
        }
        mediaList = MediaListHolder.getMediaList();
        if (mediaList == null) {
            finish();
            return;
        }
        MediaListHolder.setMediaList(null);

        mediaBean = (MediaBaseBean) mediaList.get(position);
        if (mediaBean != null && mediaBean.getMimeType() != null && mediaBean.getMimeType()
                .toLowerCase()
                .startsWith("video")) {
            Logger2.i("UpnpVideoPlayer", "initUPPlayer mIsVideoBean");
            isVideoBean = true;
        }
    }
    /**
     * Binds the UPPlayer view and wires its control callbacks, then passes a VideoInfo whose title
     * is the text after the last '/' of videoPath. For example, "/a/b/clip.mp4" gives "clip.mp4",
     * and a path without '/' makes lastIndexOf return -1, so the whole string is used.
     */
    public void initPlayer() {
        player = (UPPlayer) findViewById(R.id.player);
        player.setOnVideoControlListener(new VideoControlListener() {
            @Override
            public void onButtonClick(int index) {
                Logger2.i("UpnpVideoPlayer", "OnVideoControlListener onOtherCheck mPosition=" + position+"  getCurrentPosition="+player.getCurrentPosition());
                // When NetworkUtils.i2 returns false, only a confirm dialog is shown and the
                // activity stays open.
                if (!NetworkUtils.i2(UpnpApplication.getInstance().getApplicationContext())) {
                    String title = getString(R.string.app_title);
                    String tips = getString(R.string.warning_network_gone_tips);
                    String sureText = getString(R.string.kpi_button_sure);
                    String cancelText = getString(R.string.kpi_button_cancel);
                    DialogUtils.showConfirmDialog(false, UpnpVideoPlayer.this, title, cancelText, tips, sureText, null);
                } else {
                    RemoteDevice2 mediaPusher = UpnpDeviceManager.getInstance().getCurrentDevice();
                    AudioBean mediaBean = (AudioBean) mediaList.get(position);
                    // Stores the playback position in whole seconds, so 65400 ms gives 65, and
                    // flags that a seek is needed.
                    mediaBean.setCurrPosition(player.getCurrentPosition() / 1000);
                    mediaBean.setIsNeedSeek(true);
                    ListCursor request = new ListCursor(mediaList, position);
                    if (mediaPusher == null) {
                        AudioPushBiz.getInstance(getApplicationContext()).push(request);
                    } else {
                        AudioPushBiz.getInstance(getApplicationContext()).push(request);
                    }
                    // Reports the same event with "0" for media type 0 and "1" for any other type.
                    if (mediaBean.getMediaType() == 0)
                        EventTracker.trackSingleEvent("A108|6|1|10"
                                , new PreviewMediaTypeReportBean("0"));
                    else
                        EventTracker.trackSingleEvent("A108|6|1|10"
                                , new PreviewMediaTypeReportBean("1"));

                    // Closing the activity triggers onStop, which stops local playback after the
                    // list has been handed to AudioPushBiz.
                    finish();
                }
            }

            @Override
            public void onBack() {
                Logger2.i("UpnpVideoPlayer", "OnVideoControlListener onBack");
                onBackPressed();
            }

            @Override
            public void onContinue(int type) {
                // Every continue type just closes the activity.
                Logger2.i("UpnpVideoPlayer", "onRetry!");
                finish();
            }
        });
        player.setPath(new VideoInfo(videoPath.substring(videoPath.lastIndexOf("/")+1),videoPath));
    }

    /**
     * Computes the largest size with the video's aspect ratio that fits the screen in the given
     * orientation and stores it back into videoWidth/videoHeight. The screen sides come from the
     * min and max of the display metrics, so the result does not depend on the current rotation.
     */
    public void fitVideoToScreen(int screenMode) {
        int windowWidth = 0;
        int windowHeight = 0;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // With no WindowManager, dm keeps its default values.
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(dm);
        }

        if (screenMode == Configuration.ORIENTATION_PORTRAIT) {
            Logger2.i("UpnpVideoPlayer", "setVideoDimensionFitMode Configuration.ORIENTATION_PORTRAIT");
            windowWidth = Math.min(dm.widthPixels, dm.heightPixels);
            windowHeight = Math.max(dm.widthPixels, dm.heightPixels);
        } else {
            Logger2.i("UpnpVideoPlayer", "setVideoDimensionFitMode Configuration.ORIENTATION_LANDSCAPE");
            windowWidth = Math.max(dm.widthPixels, dm.heightPixels);
            windowHeight = Math.min(dm.widthPixels, dm.heightPixels);
        }

        // Shrink one window side so the video keeps its aspect ratio
        int windowWidthTmp = videoWidth;
        int windowHeightTmp = videoHeight;
        // Ratios are compared by cross-multiplying, which keeps the maths in integers. A 1920x1080
        // video on a 2400x1080 landscape screen gives 1080*2400 > 1920*1080, so the width becomes
        // 1920*1080/1080 = 1920 and the height stays 1080. Equal ratios keep the full screen.
        if ((windowHeightTmp * windowWidth) > (windowWidthTmp * windowHeight)) {
            windowWidth = (windowWidthTmp * windowHeight) / windowHeightTmp;
        } else if ((windowHeightTmp * windowWidth) < (windowWidthTmp * windowHeight)) {
            windowHeight = (windowHeightTmp * windowWidth) / windowWidthTmp;
        }

        Logger2.i("UpnpVideoPlayer", "setVideoDimensionFitMode player.videoWidth()=" + windowWidth);
        Logger2.i("UpnpVideoPlayer", "setVideoDimensionFitMode player.videoHeight()=" + windowHeight);
        videoWidth = windowWidth;
        videoHeight = windowHeight;

    }

    @Override
    protected void onDestroy() {
        Logger2.i("UpnpVideoPlayer", "onDestroy!");
        super.onDestroy();
        // Stops the sensor callbacks and releases the player, both created in onCreate.
        disableOrientationDetector();
        player.LifecycleOnDestroy();
    }

    @Override
    protected void onPause() {
        Logger2.i("UpnpVideoPlayer", "onPause!");
        super.onPause();
        // onResume restarts playback through startPlayback.
        player.pauseIfPlaying();
    }

    @Override
    public void onBackPressed() {
        Logger2.i("UpnpVideoPlayer", "onBackPressed!");

        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        Logger2.i("UpnpVideoPlayer", "onResume!");
        super.onResume();
        player.startPlayback();
    }

    @Override
    protected void onStop() {
        Logger2.i("UpnpVideoPlayer", "onStop!");
        super.onStop();
        // Gives up audio focus, stops playback and closes any open permission dialog.
        player.abandonAudioFocus();
        player.stopPlayback();
        PermissionUtils.dismissPermissionDialog();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger2.i("UpnpVideoPlayer", "onConfigurationChanged newConfig.orientation=" + newConfig.orientation);
        // System bars are hidden again and the controls hidden whenever the configuration, such as
        // orientation, changes.
        WindowUtils.hideSystemBars(this, true);
        player.hideControls();
    }
}
