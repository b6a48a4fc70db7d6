/*
 * Drives the casting control panel in one of two modes: image/video push when panelType is 5,
 * audio push otherwise, tracked in audioPush. The constructor registers the panel as callback on
 * both the ImagePushBiz and AudioPushBiz singletons, initViews inflates a layout chosen by device
 * shape and binds its views to both controllers, and the button handlers route each action to
 * whichever controller matches the current mode. switchPushType changes mode at runtime with a
 * height animation and cross-fades between the two bottom bars. Volume keys reach the panel
 * through a HistoryManager key listener that keeps the phone's music stream and the remote volume
 * in step. onDismiss clears that listener and drops every view reference.
 */
package app.ralvemex;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torviria.core.utils.G2CornerUtil;
import com.torviria.widget.vgearseekbar.VProgressSeekbarCompat;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.circulation.UpnpCirculationService;
import com.vivo.upnpserver.keyguard.service.KeyguardUpnpService;
import com.vivo.upnpserver.report.bean.PlayButtonReportBean;
import com.vivo.upnpserver.sdk.UpnpSdkService;
import com.vivo.upnpserver.utils.AccessibilityUtils;
import com.vivo.upnpserver.utils.AnimationUtils2;
import com.vivo.upnpserver.utils.LogBufferUtils;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.PushStatusMarkUtils;
import com.vivo.upnpserver.utils.UpnpUtils;

import app.cast.AudioPushBiz;
import app.cast.ImagePushBiz;
import app.device.RemoteDevice2;
import app.report.EventTracker;
import app.upnp.UpnpDeviceManager;
import listeners.ResultListener;
import history.HistoryManager;

public class MediaRalveMex extends UpnpButtonPanel {
    private static final String TAG = "UpnpMediaRalveMex";
    private VProgressSeekbarCompat progressSeekBar;
    private TextView currentTimeView;
    private TextView durationView;
    private VProgressSeekbarCompat volumeSeekBar;
    private TextView titleView4;
    private AudioManager audioManager;
    /**
     * Highest STREAM_MUSIC index; assigned only in setVolumeFromProgress, so adjustVolume2 depends
     * on that method having run first.
     */
    private int maxVolume;
    // 顶部控制区域
    private View topControls;

    // 底部控制区域
    private View bottomControls;
    //图片推流红绿底色控制区域
    private View videoBottomBar;
    //音频推流底部白色底色区域
    private View audioBottomBar;

    private View containerView;//控制UI区域

    private View bottomBarContainer;//控制红绿底色UI区域

    private TextView subtitleView;

    /**
     * True in audio-push mode, false in image/video mode; set by the constructor from panelType
     * and later changed only by switchPushType.
     */
    private boolean audioPush = false;
    private ImagePushBiz sdkController;
    private AudioPushBiz circulationController;

    /**
     * 音量是否变化过
     */
    private boolean volumeAdjusted = false;

    /**
     * 重写音量加1减1
     */
    private void adjustVolume2(boolean add) {
        // The caller has already run adjustStreamVolume, so this only reads the new level and
        // mirrors it to the seek bar, the remote player and the keyguard.
        Logger2.c(TAG,"  adjustVolume()   isAdd = " + add);
        if(circulationController == null){
            return;
        }
        // This value is already the adjusted level, so the limit toast also shows on the press
        // that reaches max or zero, not only on presses made after it.
        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        Logger2.c(TAG,"  adjustVolume()   streamVolume = "+streamVolume);
        if (add) {
            if (streamVolume >= maxVolume) {
                UpnpUtils.showToastWithCooldown(context, R.string.the_smart_tv_volume_has);
            }
        } else {
            if (streamVolume <= 0) {
                UpnpUtils.showToastWithCooldown(context, R.string.mute_of_smart);
            }
        }

        // Maps the stream index to a 0..1 fraction, e.g. 9 of maxVolume 15 gives 0.6, which sets
        // the seek bar (range 0..100) to 60 and is sent to the remote as 0.6.
        float currentVolume = (float) streamVolume / maxVolume;
        if(volumeSeekBar != null){
            volumeSeekBar.setProgress((int) (currentVolume * 100));
        }
        circulationController.setRemoteVolume(currentVolume);
        // The keyguard receives the raw stream index here, while the volume seek bar path passes
        // its 0..100 progress instead.
        KeyguardUpnpService.notifyProgress(streamVolume);
    }

    /**
     * 音量调节重写
     */
    private void setVolumeFromProgress() {
        // This can run from a key press before initViews has created the AudioManager, so it is
        // fetched here when still missing.
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        // Refreshing maxVolume here is what lets adjustVolume2 divide by it later.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Scales the remote fraction to a stream index and truncates, e.g. 0.55 × 15 = 8.25
        // becomes 8.
        int newVol = (int)( circulationController.getRemoteVolumePercent() * maxVolume);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,newVol,AudioManager.FLAG_PLAY_SOUND);
        // Marks the one-time sync as done so later key presses adjust from the phone's current
        // level.
        volumeAdjusted = true;
    }

    public void showControlButton() {
        if (firstActionButton != null) {
            firstActionButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used by the device title click in image/video mode; if no image push is running, it sends a
     * slideshow stop or play command through UpnpSdkService depending on the current playing
     * state, otherwise it asks the image controller to toggle.
     */
    public void togglePlayback() {
        if (!sdkController.isImagePushing()) {
            //拉起单张图片预览后点设备区标题，需要走到这个分支，发下去暂停播放指令
            if (sdkController.isPlaying()) {
                UpnpSdkService.notifyPptStop();
            } else {
                UpnpSdkService.notifyPptPlay();
            }
        } else {
            sdkController.togglePlay();
        }
        //播放、暂停上报
        if (sdkController.isPlaying()) {
            EventTracker.trackSingleEvent("A108|10010", new PlayButtonReportBean("1"));
        } else {
            EventTracker.trackSingleEvent("A108|10010", new PlayButtonReportBean("0"));
        }
    }

    /**
     * Volume keys are handled only while this listener is installed; onDismiss removes it by
     * setting null.
     */
    public void registerKeyListener() {
        HistoryManager.getInstance(context).setKeyListener(new HistoryManager.KeyListener() {
            @Override
            public boolean onKey(int keyCode, KeyEvent event) {
                Logger2.c(TAG," "+" keyCode "+keyCode);
                switch (keyCode) {
                    // Both key-down and key-up return true so the system does not also handle the
                    // key, but the volume is changed only on ACTION_UP, once per press.
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            // On the first press the phone stream is set from the remote volume
                            // before raising it, so the step starts from the level the remote is
                            // actually playing at.
                            if (!volumeAdjusted) {
                                // 第一次调节时，用控制器的音量同步手机的
                                setVolumeFromProgress();
                            }
                            // FLAG_SHOW_UI shows the system volume slider; the new level is then
                            // read back and forwarded by adjustVolume2.
                            audioManager.adjustStreamVolume(
                                    AudioManager.STREAM_MUSIC,
                                    AudioManager.ADJUST_RAISE,
                                    AudioManager.FLAG_SHOW_UI |
                                            AudioManager.FLAG_PLAY_SOUND
                            );
                            adjustVolume2(true);
                        }
                        return true;
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            if (!volumeAdjusted) {
                                // 第一次调节时，用控制器的音量同步手机的
                                setVolumeFromProgress();
                            }
                            audioManager.adjustStreamVolume(
                                    AudioManager.STREAM_MUSIC,
                                    AudioManager.ADJUST_LOWER,
                                    AudioManager.FLAG_SHOW_UI |
                                            AudioManager.FLAG_PLAY_SOUND
                            );
                            adjustVolume2(false);
                        }
                        return true;
                }
                // Every other key is left for other handlers.
                return false;
            }
        });
    }

    public MediaRalveMex(Context context, int panelType, ResultListener listener) {
        super(context, panelType, listener);
        // Only panelType 5 selects image/video mode; every other value starts the panel in audio
        // mode.
        if (panelType == 5) {
            audioPush = false;
        } else {
            audioPush = true;
        }
        sdkController = ImagePushBiz.getInstance(this.context);
        circulationController = AudioPushBiz.getInstance(this.context);
        // The panel registers with both singletons whatever the starting mode, so either
        // controller can call back here after a switchPushType.
        circulationController.setPlayerCallback(this);
        sdkController.setPushCallback(this);
    }

    public void updatePlayIcon(boolean playing) {
        // In image/video mode this does nothing; there the icon is set in switchPushType and
        // initViews.
        if (audioPush && firstActionButton != null) {
            if (playing) {
                // The integer passed with the drawable is forwarded unchanged to
                // showImageWithAnimation.
                UpnpUtils.showImageWithAnimation(
                        firstActionButton,
                        1073366,
                        R.drawable.imiickey_org_vivo_media_player_ic_pause_vector_light
                );
                String contentDes = context.getString(R.string.title_music_pause);
                // The content description names the action the button now performs, so a playing
                // track announces "pause".
                firstActionButton.setContentDescription(contentDes);
            } else {
                UpnpUtils.showImageWithAnimation(
                        firstActionButton,
                        1073367,
                        R.drawable.imiickey_org_vivo_media_player_ic_play_vector_light
                );
                String contentDes = context.getString(R.string.title_music_play);
                firstActionButton.setContentDescription(contentDes);
            }
        }
    }

    public void switchPushType(boolean isAudioPush) {
        // A call with the mode already in effect returns early, so the animation never replays for
        // an unchanged mode.
        if (audioPush == isAudioPush) {
            return;
        }
        Logger2.c(TAG, "updatePushType isAudioPush :" + isAudioPush);
        audioPush = isAudioPush;
        int musicHeight = (int) context.getResources().getDimension(R.dimen.video_push_panel_music_height);
        int imageHeight = (int) context.getResources().getDimension(R.dimen.upnp_node_item_launcher_height);
        // On special-mode devices that are not a fold used as a pad, the image-mode height comes
        // from the fold dimensions, with a taller variant for large font scale.
        if (UpnpUtils.isSpecialMode(deviceType) && !UpnpUtils.isNexFoldAsPad()) {
            if (UpnpUtils.isFontScaleLarge()) {
                imageHeight = (int) context.getResources().getDimension(R.dimen.upnp_node_item_launcher_height_fold2);
            } else {
                imageHeight = (int) context.getResources().getDimension(R.dimen.upnp_node_item_launcher_height_fold);
            }
        }
        ValueAnimator heightAnimator = null;
        // Entering audio mode animates the container from musicHeight to imageHeight; leaving it
        // runs the reverse, both over 300 ms.
        if (audioPush) {
            heightAnimator = AnimationUtils2.createIntAnimator(
                    musicHeight,
                    imageHeight,
                    300,
                    AnimationUtils2.createBezierInterpolator(0.15f, 0.25f, 0.15f, 1)
            );
        } else {//恢复图片投屏
            heightAnimator = AnimationUtils2.createIntAnimator(
                    imageHeight,
                    musicHeight,
                    300,
                    AnimationUtils2.createBezierInterpolator(0.15f, 0.25f, 0.15f, 1)
            );
        }
        // One LayoutParams object is captured and changed on each frame; calling setLayoutParams
        // again is what makes the new height take effect.
        LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) containerView.getLayoutParams();
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                containerParams.height = animatedValue;
                containerView.setLayoutParams(containerParams);
            }
        });
        //底部音量控制
        ObjectAnimator topControlsAlpha = null;
        // Views that are about to fade in are made visible at alpha 0 first so they do not appear
        // at full opacity before the animation starts.
        if (audioPush) {
            topControls.setVisibility(View.VISIBLE);
            //透明
            topControls.setAlpha(0f);
            bottomControls.setVisibility(View.VISIBLE);
            //透明
            bottomControls.setAlpha(0f);
            // Fade-ins use the (0.4, 0, 1, 1) curve and fade-outs the (0.15, 0.25, 0.15, 1) curve,
            // the same pairing as the bottom bars below.
            topControlsAlpha = AnimationUtils2.createAlphaAnimator(
                    topControls,
                    0f,
                    1f,
                    300,
                    AnimationUtils2.createBezierInterpolator(0.4f, 0f, 1f, 1f)
            );
        } else {
            topControlsAlpha = AnimationUtils2.createAlphaAnimator(
                    topControls,
                    1f,
                    0f,
                    300,
                    AnimationUtils2.createBezierInterpolator(0.15f, 0.25f, 0.15f, 1)
            );
        }

        ObjectAnimator bottomControlsAlpha = null;
        if (audioPush) {
            bottomControlsAlpha = AnimationUtils2.createAlphaAnimator(
                    bottomControls,
                    0f,
                    1f,
                    300,
                    AnimationUtils2.createBezierInterpolator(0.4f, 0f, 1f, 1f)
            );
        } else {
            bottomControlsAlpha = AnimationUtils2.createAlphaAnimator(
                    bottomControls,
                    1f,
                    0f,
                    300,
                    AnimationUtils2.createBezierInterpolator(0.15f, 0.25f, 0.15f, 1)
            );
        }

        ObjectAnimator videoBottomBarAlpha = null;
        ObjectAnimator audioBottomBarAlpha = null;
        // The two bottom bars swap: entering audio mode fades the video bar out and the audio bar
        // in, and returning does the opposite.
        if (audioPush) {//投屏音乐
            audioBottomBar.setVisibility(View.VISIBLE);
            //透明
            audioBottomBar.setAlpha(0f);
            videoBottomBarAlpha = AnimationUtils2.createAlphaAnimator(
                    videoBottomBar,
                    1f,
                    0f,
                    300,
                    AnimationUtils2.createBezierInterpolator(0.15f, 0.25f, 0.15f, 1)
            );
            audioBottomBarAlpha = AnimationUtils2.createAlphaAnimator(
                    audioBottomBar,
                    0f,
                    1f,
                    300,
                    AnimationUtils2.createBezierInterpolator(0.4f, 0f, 1f, 1f)
            );
        } else {//恢复图片投屏
            videoBottomBar.setVisibility(View.VISIBLE);
            //透明
            videoBottomBar.setAlpha(0f);
            videoBottomBarAlpha = AnimationUtils2.createAlphaAnimator(
                    videoBottomBar,
                    0f,
                    1f,
                    300,
                    AnimationUtils2.createBezierInterpolator(0.4f, 0f, 1f, 1f)
            );
            audioBottomBarAlpha = AnimationUtils2.createAlphaAnimator(
                    audioBottomBar,
                    1f,
                    0f,
                    300,
                    AnimationUtils2.createBezierInterpolator(0.15f, 0.25f, 0.15f, 1)
            );
        }

        AnimatorSet animatorSet = new AnimatorSet();
        // All five animators start at once and share the 300 ms duration, so the height change and
        // the fades finish together.
        animatorSet.playTogether(heightAnimator, topControlsAlpha, bottomControlsAlpha, videoBottomBarAlpha, audioBottomBarAlpha);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Views that faded out are set GONE only when the set ends, after they are
                // invisible, so they no longer take up layout space; the mode is read from the
                // field at that moment.
                if(audioPush){
                    videoBottomBar.setVisibility(View.GONE);
                }else{
                    topControls.setVisibility(View.GONE);
                    bottomControls.setVisibility(View.GONE);
                    audioBottomBar.setVisibility(View.GONE);
                }
            }
        });
        animatorSet.start();
        // In image/video mode the first button is shown only for video-frame push with a capable
        // gallery; otherwise INVISIBLE hides it but keeps its space in the row.
        if (!audioPush && firstActionButton != null) {
            if (sdkController.isVideoFramePush() && UpnpUtils.isGallerySufficient(context)) {
                firstActionButton.setVisibility(View.VISIBLE);
            } else {
                firstActionButton.setVisibility(View.INVISIBLE);
            }
            UpnpUtils.showImageWithAnimation(
                    firstActionButton,
                    1073367,
                    R.drawable.imiickey_org_vivo_media_player_ic_play_vector_light
            );
        } else if(firstActionButton != null){
            firstActionButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void refreshController() {
        // Only the controller for the current mode is asked to show its panel.
        if (audioPush) {
            AudioPushBiz.getInstance(context).showPanel();
        } else {
            ImagePushBiz.getInstance(context).showPanel();
        }
    }

    @Override
    void initViews() {
        // Tablets and the default case share one layout; a fold used as a pad and special-mode
        // devices get their own fold layouts.
        if (UpnpUtils.isTabletDevice()) {
            panelView = LayoutInflater.from(context).inflate(R.layout.video_ralvemex_new_layout, null);
        } else if (UpnpUtils.isNexFoldAsPad()) {
            panelView = LayoutInflater.from(context).inflate(R.layout.video_ralvemex_new_layout_fold, null);
        } else {
            if (UpnpUtils.isSpecialMode(deviceType)) {
                panelView = LayoutInflater.from(context).inflate(R.layout.video_ralvemex_new_layout_fold2, null);
            } else {
                panelView = LayoutInflater.from(context).inflate(R.layout.video_ralvemex_new_layout, null);
            }
        }
        // The layout is inflated before super.initViews() is called; firstActionButton and the
        // other button and title fields used later in this method are declared in the base class.
        super.initViews();

        // This bar is the same view that is stored later as videoBottomBar.
        final LinearLayout videoBar = panelView.findViewById(R.id.bottombar_container);
        videoBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // While the bar is GONE its measured height is 0, so the listener stays registered
                // until a layout pass happens with the bar shown.
                if (videoBar.getVisibility() == View.GONE) return;
                // The listener removes itself on its first useful pass, so the children are sized
                // once, e.g. a bar measuring 144 px gives each child a height of 144.
                videoBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int barHeight = videoBar.getMeasuredHeight();
                Logger2.c(TAG, "image bottom height:" + barHeight);
                // 子控件高度与底栏测量高度保持一致
                for (int i = 0; i < videoBar.getChildCount(); i++) {
                    View child = videoBar.getChildAt(i);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
                    params.height = barHeight;
                    child.setLayoutParams(params);
                }
            }
        });
        // Same one-time sizing as above, for the bar that is stored later as audioBottomBar.
        final LinearLayout audioBar = panelView.findViewById(R.id.bottombar_container_audio);
        audioBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (audioBar.getVisibility() == View.GONE) return;
                audioBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int barHeight = audioBar.getMeasuredHeight();
                Logger2.c(TAG, "audio bottom height:" + barHeight);
                // 子控件高度与底栏测量高度保持一致
                for (int i = 0; i < audioBar.getChildCount(); i++) {
                    View child = audioBar.getChildAt(i);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
                    params.height = barHeight;
                    child.setLayoutParams(params);
                }
            }
        });
        titleView4 = panelView.findViewById(R.id.title_mirror);
        //夜间模式
        UpnpUtils.setViewNightMode(titleView4, 0);
        // Clicking the device title toggles playback through togglePlayback.
        titleView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });
        // The title is built from the image controller's device name in both modes.
        setTitleText(context.getString(R.string.mirror_push_title, ImagePushBiz.getInstance(context).getDeviceName()));

        currentTimeView = panelView.findViewById(R.id.current_time);
        durationView = panelView.findViewById(R.id.duration);

        progressSeekBar = panelView.findViewById(R.id.progress_bar);
        progressSeekBar.w(true, -1, -2);
        progressSeekBar.setFollowSystemColor(true);
        progressSeekBar.setVigourStyle(true);
        // The progress range is 0..1000; the current-time label is formatted from the raw progress
        // value.
        progressSeekBar.getProgressBar().setMax(1000);
        progressSeekBar.setOnSeekBarChangeListener(new VProgressSeekbarCompat.e_2() {
            @Override
            public void a(VProgressSeekbarCompat seekBar) {
            }

            @Override
            public void b(VProgressSeekbarCompat seekBar, int progress, boolean fromUser) {
                if (currentTimeView != null) {
                    // Only the local time label changes here; the remote position is sent in c.
                    currentTimeView.setText(UpnpUtils.formatDuration(progress));
                }
            }

            @Override
            public void c(VProgressSeekbarCompat seekBar) {
                // A seek goes to the remote player only from here, once per gesture, so dragging
                // does not send a stream of seeks.
                int progress = seekBar.getProgress();
                Logger2.i(TAG, " seekBar   progress  =  " + progress);
                // The accessibility description is refreshed with the new position so screen
                // readers announce where playback moved.
                AccessibilityUtils.setDescription(progressSeekBar, context.getString(R.string.progress_desc,
                        UpnpUtils.formatDurationLocalized(context, progress)));
                if (circulationController != null) {
                    circulationController.remoteSeek(progress);
                }
            }
        });

        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        volumeSeekBar = panelView.findViewById(R.id.volume_bar);
        volumeSeekBar.w(true, -1, -2);
        volumeSeekBar.setFollowSystemColor(true);
        volumeSeekBar.setVigourStyle(true);
        // Volume progress is a percentage, 0..100, matching the scale adjustVolume2 writes back.
        volumeSeekBar.getProgressBar().setMax(100);
        volumeSeekBar.setOnSeekBarChangeListener(new VProgressSeekbarCompat.e_2() {
            @Override
            public void a(VProgressSeekbarCompat seekBar) {
            }

            @Override
            public void b(VProgressSeekbarCompat seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void c(VProgressSeekbarCompat seekBar) {
                // The remote volume is set only when the drag ends.
                int progress = seekBar.getProgress();
                Logger2.i(TAG, " volume seekBar   progress  =  " + progress);
                AccessibilityUtils.setDescription(volumeSeekBar, context.getString(R.string.volume_desc, progress));
                if (circulationController != null) {
                    // Converts the percentage to a fraction, e.g. 40 becomes 0.4.
                    circulationController.setRemoteVolume((float) progress / 100);
                    KeyguardUpnpService.notifyProgress(progress);
                    // Then copies the controller's remote volume onto the phone's music stream and
                    // marks the one-time sync as done.
                    setVolumeFromProgress();
                }
            }
        });

        //底部音量bar控制 和 时间控制
        topControls = panelView.findViewById(R.id.top_controls);
        // These two views exist only in audio mode; switchPushType fades them in and out together.
        bottomControls = panelView.findViewById(R.id.bottom_controls);

        //底部红绿条视频投屏bar
        videoBottomBar = panelView.findViewById(R.id.bottombar_container);
        //底部白色音频投屏bar
        audioBottomBar = panelView.findViewById(R.id.bottombar_container_audio);

        //包含底部音量，和 底部 红绿底条 白色背景布局
        containerView = panelView.findViewById(R.id.container_hold);
        //设置圆角
        G2CornerUtil.setViewOutLineG2RoundRect(containerView, UpnpUtils.getFilletRadius(context));

        // This id comes from a different R class than the other views in this method.
        bottomBarContainer = panelView.findViewById(com.zaltatro.cast.sdk.R.id.bottom);

        // The subtitle button is looked up inside the audio bar, not the whole panel, and the
        // panel itself handles its clicks.
        subtitleView = audioBottomBar.findViewById(R.id.btn_subtitle);
        android.graphics.drawable.Drawable subtitleDrawable = UpnpUtils.loadAnimatedDrawable(context, 1060952, R.drawable.vigour_player_subtitle_show_vector);
        subtitleView.setCompoundDrawablesWithIntrinsicBounds(null, subtitleDrawable, null, null);
        //夜间模式
        UpnpUtils.setViewNightMode(subtitleView, 0);
        //设置圆角
        G2CornerUtil.setViewOutLineG2RoundRect(subtitleView, UpnpUtils.getFilletRadius(context));
        subtitleView.setOnClickListener(this);
        // Image/video mode shows only the video bar with a play icon; the audio controls are GONE
        // from the start.
        if (panelType == 5) {
            topControls.setVisibility(View.GONE);
            bottomControls.setVisibility(View.GONE);
            videoBottomBar.setVisibility(View.VISIBLE);
            audioBottomBar.setVisibility(View.GONE);
            UpnpUtils.showImageWithAnimation(
                    firstActionButton,
                    1073367,
                    R.drawable.imiickey_org_vivo_media_player_ic_play_vector_light
            );
        } else {
            // Audio mode sets the container height directly at the value switchPushType animates
            // to when it enters audio mode.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) containerView.getLayoutParams();
            if (UpnpUtils.isSpecialMode(deviceType) && !UpnpUtils.isNexFoldAsPad()) {
                //动态设置红绿条高度
                ViewGroup.LayoutParams frameLayoutParams = null;
                // The bottom bar's parent may use FrameLayout or RelativeLayout params; if it is
                // neither, its height is left as it is.
                if (bottomBarContainer.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                    frameLayoutParams = (FrameLayout.LayoutParams) bottomBarContainer.getLayoutParams();
                } else if (bottomBarContainer.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    frameLayoutParams = (RelativeLayout.LayoutParams) bottomBarContainer.getLayoutParams();
                }
                if (frameLayoutParams != null) {
                    frameLayoutParams.height = (int) context.getResources().getDimension(R.dimen.imibase_t_bottom_bar_fold);
                    bottomBarContainer.setLayoutParams(frameLayoutParams);
                }
                if (UpnpUtils.isFontScaleLarge()) {
                    //设置纵向控制条高度
                    params.height = (int) context.getResources().getDimension(R.dimen.upnp_node_item_launcher_height_fold2);
                } else {
                    //设置纵向控制条高度
                    params.height = (int) context.getResources().getDimension(R.dimen.upnp_node_item_launcher_height_fold);
                }
            } else {
                //设置纵向控制条高度
                params.height = (int) context.getResources().getDimension(R.dimen.upnp_node_item_launcher_height);
            }
            containerView.setLayoutParams(params);
            topControls.setVisibility(View.VISIBLE);
            bottomControls.setVisibility(View.VISIBLE);
            videoBottomBar.setVisibility(View.GONE);
            audioBottomBar.setVisibility(View.VISIBLE);
            // firstActionButton is used here without a null check, unlike in the other methods of
            // this class.
            firstActionButton.setVisibility(View.VISIBLE);
        }
        // Both controllers receive the views whatever the current mode, so either one can update
        // the UI after a mode switch; onDismiss clears these bindings.
        ImagePushBiz.getInstance(context).bindViews(titleView2, titleView4, firstActionButton, thirdActionButton, secondActionButton);
        AudioPushBiz.getInstance(context).bindViews(titleView2, firstActionButton, progressSeekBar, currentTimeView, durationView, volumeSeekBar);
    }

    /**
     * 事件回调
     */
    @Override
    public void onPrimaryButtonClick() {
        LogBufferUtils.logWithTag(TAG, "disConnect()");
        // If no device is connected the click does nothing.
        RemoteDevice2 remote = UpnpDeviceManager.getInstance().getCurrentDevice();
        if (remote != null) {
            remote.disconnect();
        }
    }

    @Override
    public void onSecondActionClick() {
        LogBufferUtils.logWithTag(TAG, "next()");
        // In audio mode, stopCirculation runs before the controller skips to the next track.
        if (audioPush) {
            UpnpCirculationService.stopCirculation();
            if (circulationController != null) {
                circulationController.skipRemoteTrack(true);
            }
        } else {
            if (sdkController != null) {
                sdkController.playPreviousOrNext(true);
            }
        }
        //视频投屏 暂停一下自动轮播
        if (!audioPush && sdkController.isPlaying()) {
            sdkController.stopAutoPlay();
        }
        //A108|10010 打点
        EventTracker.trackSingleEvent("A108|10010", new PlayButtonReportBean("2"));
    }

    @Override
    public void onFirstActionClick() {
        if (audioPush) {
            LogBufferUtils.logWithTag(TAG, "remotePlayCtrl()");
            // The state is read after the toggle, so the report shows the new state.
            circulationController.toggleRemotePlay();
            if (circulationController.isPlaying()) {
                EventTracker.trackSingleEvent("A108|10010", new PlayButtonReportBean("1"));
            } else {
                EventTracker.trackSingleEvent("A108|10010", new PlayButtonReportBean("0"));
            }
        } else {
            // Any running slideshow is stopped before the video preview play request is sent.
            if (sdkController.isPlaying()) {
                UpnpSdkService.notifyPptStop();
            }
            LogBufferUtils.logWithTag(TAG, "notifyVideoPreviewPlay()");
            UpnpSdkService.notifyVideoPreviewPlay();
            // The button may have been INVISIBLE since switchPushType, so it is shown again here.
            if (firstActionButton != null) {
                firstActionButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onThirdActionClick() {
        LogBufferUtils.logWithTag(TAG, "pre()");
        if (audioPush) {
            UpnpCirculationService.pausePlayback();
            if (circulationController != null) {
                circulationController.skipRemoteTrack(false);
            }
        } else {
            if (sdkController != null) {
                sdkController.playPreviousOrNext(false);
            }
        }
        if (!audioPush && sdkController.isPlaying()) {
            sdkController.stopAutoPlay();
        }
        //A108|10010 打点
        EventTracker.trackSingleEvent("A108|10010", new PlayButtonReportBean("3"));
    }

    @Override
    public void onMainActionClick() {
        Logger2.c(TAG, "showPlayList");
        LogBufferUtils.logWithTag(TAG, "showPlayList()");
        // The history view is dismissed before the playlist opens.
        HistoryManager.getInstance(context).dismiss();
        // The second argument is 1 in image/video mode and 0 in audio mode, the same mapping used
        // in onDismiss.
        PushStatusMarkUtils.changeFloatingBallStatus(false, !audioPush ? 1 : 0);
        if (UpnpUtils.isOverseas()) {
            Logger2.c(TAG, " showPlayList push type " + UpnpApplication.getInstance().getCurrentPushType());
            // Overseas builds open their own playlist activity: push type 2 opens the image
            // playlist and any other type opens the audio playlist.
            if (UpnpApplication.getInstance().getCurrentPushType() == 2) {
                ImagePushBiz.getInstance(context).showPlayListActivity3();
            } else {
                AudioPushBiz.getInstance(context).showPlayListActivity2();
            }
        } else {
            if (UpnpApplication.getInstance().getCurrentPushType() == 1) {
                UpnpSdkService.notifyShowPlaylist();
            } else {
                // Gallery versions at or above 7110000 are opened directly on the video list;
                // older ones receive the playlist notification instead.
                if (UpnpUtils.getGalleryVersionCode(context) >= 7110000L) {
                    try {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.vivo.gallery", "com.android.gallery3d.app.Gallery"));
                        intent.putExtra("mirrorPackageName", "com.vivo.upnpserver");
                        intent.setAction("com.vivo.gallery.ACTION_VIEW");
                        intent.setType("vnd.android.cursor.dir/video");
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // NEW_TASK is needed to start an activity from a non-activity context, and
                        // CLEAR_TASK replaces whatever the gallery task already holds.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Logger2.c(TAG, " showPlayList startActivity gallery " + e.toString());
                    }
                } else {
                    UpnpSdkService.notifyShowPlaylist();
                }
            }
        }
    }

    @Override
    public void onDismiss() {
        RemoteDevice2 currentDevice = UpnpDeviceManager.getInstance().getCurrentDevice();
        // With no current device this returns before any cleanup, so the views, bindings and key
        // listener all stay in place.
        if (currentDevice == null) {
            return;
        }
        if (AudioPushBiz.getInstance(context).isPushActive() || ImagePushBiz.getInstance(context).isPushing()) {
            PushStatusMarkUtils.changeFloatingBallStatus(false, !audioPush ? 1 : 0);
        }
        // Both controllers drop their view bindings before the fields below are nulled.
        ImagePushBiz.getInstance(context).clearViews();
        AudioPushBiz.getInstance(context).clearViews();

        progressSeekBar.h();
        // Clearing the listener stops volume keys from reaching this panel.
        HistoryManager.getInstance(context).setKeyListener(null);

        // The panel keeps no view references after this point, so any method here that uses these
        // views must run before dismissal.
        progressSeekBar = null;
        currentTimeView = null;
        durationView = null;
        titleView2 = null;
        mainActionView = null;
        thirdActionButton = null;
        secondActionButton = null;
        firstActionButton = null;
        panelView = null;
        titleView = null;
        primaryButton = null;
        // The container is emptied before its reference is dropped, so the inflated layout is
        // removed from it.
        container.removeAllViews();
        container = null;
    }
}
