/*
 * Shows and drives the keyguard media-push panel: cover art, title, prev/play/next buttons, a
 * progress bar, a volume bar and a mode-switch text. onFinishInflate binds every child view and
 * wires clicks and both seek bars back to the KeyguardServiceHelper singleton, so it must have run
 * before any binding method is called. State is read from the helper: bindCurrentInfo lays the
 * panel out at once, while refresh and updateInfo go through refreshView, which cross-fades
 * between layouts. Push type 2 shows the mode text and hides progress and volume, and any other
 * type shows them instead. The isInfoShown flag is shared by both paths so that a fade runs only
 * when the shown layout actually changes.
 */
package com.vivo.upnpserver.keyguard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c0.h_2;
import c0.i_2;

import com.torviria.widget.vgearseekbar.VProgressSeekbarCompat;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.utils.AnimationUtils2;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.UpnpUtils;

import app.keyguard.StateListener;

import keyguard.KeyguardServiceHelper;

/**
 * Clicks on play, prev, next, mode_text and mode_switch all land in onClick, which tells them
 * apart by view id.
 */
public class KeyguardControlViewLite extends RelativeLayout implements View.OnClickListener {
    private Context keyguardContext;
    /**
     * Context from the constructor; it is used for resource lookups, the gallery check and the
     * screen density check that sizes the volume bar.
     */
    private Context context;
    private View volumeContainer;
    //声音
    private VProgressSeekbarCompat volumeSeekBar;

    //进度
    private VProgressSeekbarCompat progressSeekBar;
    private TextView elapsedText;
    private TextView durationText;
    private View progressContainer;
    //控制栏
    private ImageView artworkView;
    private ImageView statusIcon;
    private TextView titleText;

    private ImageView modeSwitchButton;
    private ImageView prevButton, playButton, nextButton;
    private KeyguardServiceHelper keyguardController;
    private TextView modeTextView;
    private StateListener modeChangeCallback;
    /**
     * isFirst and isLast come either from KeyguardInfo or from updateNavigationEnabled, and they
     * decide whether prev and next are enabled.
     */
    private boolean isFirst = false;
    private boolean isLast = false;
    // true 显示进度和音量栏，false 显示模式切换文案
    private boolean isInfoShown = false;

    /**
     * Constructor used for XML inflation. Child view fields stay null until onFinishInflate runs.
     */
    public KeyguardControlViewLite(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        keyguardController = KeyguardServiceHelper.getInstance();
    }

    /**
     * Sets the whole panel for the given info with no fade, writing visibility and alpha directly
     * so that any earlier half-faded state is overwritten.
     */
    private void initView(KeyguardInfo info) {
        int currentPushType = keyguardController.getCurrentPushType();
        Logger2.log("KeyguardControlViewOs20", "initView:" + currentPushType);
        // Only push type 2 gets the mode-text layout. Type 1 and every other value get the
        // progress and volume layout.
        if (currentPushType == 2) {
            isInfoShown = false;
            //播放按钮
            playButton.setImageResource(R.drawable.icon_play);
            //播放进度栏
            progressContainer.setVisibility(View.GONE);
            //声音栏
            volumeContainer.setVisibility(View.GONE);
            modeTextView.setVisibility(View.VISIBLE);
            modeTextView.setAlpha(1f);
            // The play button is shown only when both checks pass, and it goes through the
            // animated setter, so it fades in or out rather than jumping.
            setPlayButtonVisible(keyguardController.isVideoFramePush() && UpnpUtils.isGallerySufficient(context));
            statusIcon.setVisibility(keyguardController.isVideoFramePush() ? View.VISIBLE : View.INVISIBLE);
        } else {
            isInfoShown = true;
            // The stop icon stands for playing audio and the play icon for paused, matching
            // setPlayButtonState(true).
            if (keyguardController.isAudioPlaying()) {
                playButton.setImageResource(R.drawable.icon_stop);
            } else {
                playButton.setImageResource(R.drawable.icon_play);
            }
            progressContainer.setVisibility(View.VISIBLE);
            progressContainer.setAlpha(1f);
            volumeContainer.setVisibility(View.VISIBLE);
            volumeContainer.setAlpha(1f);
            modeTextView.setVisibility(View.GONE);
            setPlayButtonVisible(true);
            statusIcon.setVisibility(View.VISIBLE);
            // Type 1 gets the first status icon and every other non-2 type gets the second.
            if (currentPushType == 1) {
                statusIcon.setImageResource(R.drawable.ic_miniplayer_icon1);
            } else {
                statusIcon.setImageResource(R.drawable.ic_miniplayer_icon2);
            }
            keyguardController.getVolumeSeek();
        }

        //封面和标题
        String title = info.getTitle();
        Bitmap bm = info.getBitmap();
        titleText.setText(title);
        isFirst = info.isFirst();
        isLast = info.isLast();
        // A single-item list has isFirst and isLast both true, so both arrows are disabled.
        prevButton.setEnabled(!isFirst);
        nextButton.setEnabled(!isLast);
        setArtwork(bm);
    }


    /**
     * 媒体推送信息变化的展示动效
     *
     * @param showPushInfo true:时进度和音量淡入，模式切换文案淡出，时长200ms，完成切换 false:时进度和音量淡出，模式切换文案淡入，时长200ms，完成切换
     */
    private void animateMediaPush(boolean showPushInfo) {
        // For example, two refreshView calls with push type 1 in a row: the first flips the flag
        // and fades, and the second returns here, so a running fade is not restarted.
        if (isInfoShown == showPushInfo) {
            return;
        }
        isInfoShown = showPushInfo;
        Logger2.log("KeyguardControlViewOs20", "mediaPushChangeAni:" + showPushInfo);
        // All three fades share this 200 ms length and the same 0.4/0/0.6/1 cubic curve, so they
        // stay in step.
        long animDuration = 200L;

        ObjectAnimator infoAnim;
        ObjectAnimator progressAnim;
        ObjectAnimator volumeAnim;

        // Views that fade in are made VISIBLE at alpha 0 before starting, so they rise from
        // transparent. Views that fade out stay visible until the end listener hides them.
        if (showPushInfo) {
            // 进度和音量淡入，模式切换文案淡出动画
            progressContainer.setVisibility(View.VISIBLE);
            progressContainer.setAlpha(0f);
            volumeContainer.setVisibility(View.VISIBLE);
            volumeContainer.setAlpha(0f);
            progressAnim = AnimationUtils2.createAlphaAnimator(progressContainer, 0f, 1f, animDuration, AnimationUtils2.createBezierInterpolator(0.4f, 0f, 0.6f, 1f));
            volumeAnim = AnimationUtils2.createAlphaAnimator(volumeContainer, 0f, 1f, animDuration, AnimationUtils2.createBezierInterpolator(0.4f, 0f, 0.6f, 1f));
            infoAnim = AnimationUtils2.createAlphaAnimator(modeTextView, 1f, 0f, animDuration, AnimationUtils2.createBezierInterpolator(0.4f, 0f, 0.6f, 1f));
        } else {
            // 进度和音量淡出，模式切换文案淡入动画
            modeTextView.setVisibility(View.VISIBLE);
            modeTextView.setAlpha(0f);
            progressAnim = AnimationUtils2.createAlphaAnimator(progressContainer, 1f, 0f, animDuration, AnimationUtils2.createBezierInterpolator(0.4f, 0f, 0.6f, 1f));
            volumeAnim = AnimationUtils2.createAlphaAnimator(volumeContainer, 1f, 0f, animDuration, AnimationUtils2.createBezierInterpolator(0.4f, 0f, 0.6f, 1f));
            infoAnim = AnimationUtils2.createAlphaAnimator(modeTextView, 0f, 1f, animDuration, AnimationUtils2.createBezierInterpolator(0.4f, 0f, 0.6f, 1f));
        }

        // 组合
        AnimatorSet set = new AnimatorSet();
        // The three fades play in parallel, one fading out while the other two fade in.
        set.playTogether(progressAnim, volumeAnim, infoAnim);

        // 添加监听
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Logger2.log("KeyguardControlViewOs20", "onAnimationEnd");
                // showPushInfo is the captured method parameter. The faded-out side is set to
                // GONE, not left at alpha 0, so it stops taking layout space and touches.
                if (showPushInfo) {
                    modeTextView.setVisibility(GONE);
                } else {
                    progressContainer.setVisibility(GONE);
                    volumeContainer.setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                Logger2.log("KeyguardControlViewOs20", "onAnimationStart");
            }
        });

        // 开始动画
        set.start();
    }

    /**
     * When the helper has no info, the panel keeps whatever it last showed.
     */
    public void bindCurrentInfo() {
        KeyguardInfo info = keyguardController.getInfo();
        if (info == null)
            return;
        initView(info);
    }

    /**
     * isStop true shows the stop icon. For push type 2 the call is ignored, so the play icon set
     * by initView and refreshView stays.
     */
    public void setPlayButtonState(boolean isStop) {
        int pushType = keyguardController.getCurrentPushType();
        if (pushType == 2) {
            return;
        }
        if (isStop) {
            playButton.setImageResource(R.drawable.icon_stop);
        } else {
            playButton.setImageResource(R.drawable.icon_play);
        }
    }

    /**
     * Clears the button icon, the progress position and the elapsed label. The duration label and
     * the bar's maximum are left unchanged.
     */
    public void reset() {
        playButton.setImageResource(R.drawable.icon_play);
        progressSeekBar.setProgress(0);
        elapsedText.setText("00:00");
    }

    public void updateInfo(KeyguardInfo keyguardInfo) {
        refreshView(keyguardInfo);
    }

    /**
     * The animated counterpart of initView. The layout fade starts first, and the content is then
     * updated while the fade runs. A push type other than 2 asks for the progress and volume
     * layout.
     */
    public void refreshView(KeyguardInfo info) {
        int pushType = keyguardController.getCurrentPushType();
        Logger2.log("KeyguardControlViewOs20", "refreshView :" + pushType);
        animateMediaPush(pushType != 2);

        String title = info.getTitle();
        info.getTitle();
        Bitmap bm = info.getBitmap();
        titleText.setText(title);
        setArtwork(bm);
        isFirst = info.isFirst();
        isLast = info.isLast();
        prevButton.setEnabled(!isFirst);
        nextButton.setEnabled(!isLast);
        // These are the same play button and status icon rules as initView, so both entry points
        // give the same final state.
        if (pushType == 2) {
            //播放按钮
            playButton.setImageResource(R.drawable.icon_play);
            setPlayButtonVisible(keyguardController.isVideoFramePush() && UpnpUtils.isGallerySufficient(context));
            statusIcon.setVisibility(keyguardController.isVideoFramePush() ? View.VISIBLE : View.INVISIBLE);
        } else {
            setPlayButtonVisible(true);
            if (keyguardController.isAudioPlaying()) {
                playButton.setImageResource(R.drawable.icon_stop);
            } else {
                playButton.setImageResource(R.drawable.icon_play);
            }
            statusIcon.setVisibility(View.VISIBLE);
            if (pushType == 1) {
                statusIcon.setImageResource(R.drawable.ic_miniplayer_icon1);
            } else {
                statusIcon.setImageResource(R.drawable.ic_miniplayer_icon2);
            }
        }
    }

    /**
     * playButton的动画添加
     */
    public void setPlayButtonVisible(boolean isVisible) {
        // The hidden state is INVISIBLE, so the button keeps its slot and the arrows do not shift.
        // If the requested state is already shown, no animation runs.
        int currentVisibility = playButton.getVisibility();
        if ((isVisible && currentVisibility == View.VISIBLE) || (!isVisible && currentVisibility == View.INVISIBLE)) {
            // 如果已经处于对应状态，不需要做动画
            return;
        }
        ObjectAnimator playButtonAnim;
        if (isVisible) {
            playButtonAnim = AnimationUtils2.createAlphaAnimator(playButton, 0f, 1f, 200L, AnimationUtils2.createBezierInterpolator(0.4f, 0f, 0.6f, 1f));
            playButtonAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // Alpha is zeroed and visibility set inside onAnimationStart, so the button
                    // never shows at full alpha before the fade begins.
                    playButton.setAlpha(0f);
                    playButton.setVisibility(VISIBLE);
                }
            });
        } else {
            playButtonAnim = AnimationUtils2.createAlphaAnimator(playButton, 1f, 0f, 200L, AnimationUtils2.createBezierInterpolator(0.4f, 0f, 0.6f, 1f));
            playButtonAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Visibility is switched to INVISIBLE only after the fade to alpha 0
                    // completes, so the fade stays visible.
                    playButton.setVisibility(INVISIBLE);
                }
            });
        }
        playButtonAnim.start();
    }


    /**
     * A null bitmap, or one with width or height of exactly 1, is ignored and the previous artwork
     * stays on screen.
     */
    public void setArtwork(Bitmap bitmap) {
        if (bitmap == null || bitmap.getHeight() == 1 || bitmap.getWidth() == 1) {
            return;
        }
        h_2 roundedArtworkDrawable = i_2.a(getResources(), bitmap);
        // getDimension returns pixels as a float, and the cast drops the fraction. For example,
        // 12.75 px becomes 12.
        int cornerRadius = (int) getResources().getDimension(R.dimen.rect_album_corner_radius);
        roundedArtworkDrawable.e(cornerRadius);
        artworkView.setImageDrawable(roundedArtworkDrawable);

    }

    /**
     * For example, position 0 in a list of 5 sets isFirst and enables only next. Position 4 sets
     * isLast. Position 0 in a list of 1 disables both. A position that equals neither bound
     * enables both arrows.
     */
    public void updateNavigationEnabled(int position, int listSize) {
        if (position == listSize - 1) {
            isLast = true;
        } else {
            isLast = false;
        }
        if (position == 0) {
            isFirst = true;
        } else {
            isFirst = false;
        }
        prevButton.setEnabled(!isFirst);
        nextButton.setEnabled(!isLast);
    }

    @Override
    public void onClick(View v) {
        // play, next, prev and mode_text are forwarded straight to the helper. mode_switch only
        // notifies the registered callback with 0, and does nothing if none is set.
        int id = v.getId();
        switch (id) {
            case R.id.play:
                keyguardController.play();
                break;
            case R.id.next:
                keyguardController.nextPush();
                break;
            case R.id.prev:
                keyguardController.prePush();
                break;
            case R.id.mode_text:
                keyguardController.playPpt();
                break;
            case R.id.mode_switch:
                if (modeChangeCallback != null) {
                    modeChangeCallback.onStatusChanged(0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Text is fetched again from resources so that a configuration change such as locale picks up
     * the new string. The tag holds the Boolean written by setModeActive, and a tag that was never
     * set falls back to the non-paused text.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (modeTextView != null) {
            String modeStringId;
            if (modeTextView.getTag() == null) {
                modeStringId = getResources().getString(R.string.keyguard_to_mirror);
            } else {
                if ((Boolean) modeTextView.getTag()) {
                    modeStringId = getResources().getString(R.string.keyguard_to_mirror_paused);
                } else {
                    modeStringId = getResources().getString(R.string.keyguard_to_mirror);
                }
            }
            modeTextView.setText(modeStringId);
        }
    }

    @SuppressLint("WrongViewCast")
    @Override
    protected void onFinishInflate() {
        // Binds all child views and listeners. Every other method here dereferences these fields,
        // so they must not be called before inflation finishes.
        super.onFinishInflate();
        /**
         * 进度栏
         */
        //1.切换图标
        modeSwitchButton = findViewById(R.id.mode_switch);
        modeSwitchButton.setOnClickListener(this);
        //2.进度
        progressSeekBar = findViewById(R.id.progress_seek_bar);
        progressSeekBar.w(true, -1, -2);
        progressSeekBar.i(true);
        progressSeekBar.setVigourStyle(true);
        //3.seekbar显示
        elapsedText = findViewById(R.id.progress_text_view);
        durationText = findViewById(R.id.time_label);
        //4.动效
        progressContainer = findViewById(R.id.progress_frame);
        // 1000 is only a starting maximum. updateProgress replaces it with the media duration, so
        // seek values are in the same units as the position.
        progressSeekBar.getProgressBar().setMax(1000);
        // Of the three callbacks, only the third acts: it passes the bar's current progress to the
        // helper's seek.
        progressSeekBar.setOnSeekBarChangeListener(new VProgressSeekbarCompat.e_2() {
            @Override
            public void a(VProgressSeekbarCompat vProgressSeekbarCompat) {
            }

            @Override
            public void b(VProgressSeekbarCompat vProgressSeekbarCompat, int i, boolean b) {
            }

            @Override
            public void c(VProgressSeekbarCompat seekBar) {
                keyguardController.seek(seekBar.getProgress());
            }
        });
        /**
         * 声音栏
         */
        //1.动效
        volumeContainer = findViewById(R.id.volume_frame);
        //2.progressBar
        volumeSeekBar = findViewById(R.id.volume_seek_bar);
        volumeSeekBar.w(true, -1, -2);
        volumeSeekBar.i(true);
        volumeSeekBar.setVigourStyle(true);
        // The cast requires volume_seek_bar to sit inside a LinearLayout. Any other parent type
        // throws ClassCastException here.
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) volumeSeekBar.getLayoutParams();
        // 按屏幕密度选择音量栏宽度
        if (context.getResources().getDisplayMetrics().density > 3) {
            linearLayoutParams.width = context.getResources().getDimensionPixelOffset(R.dimen.volume_frame_width_hd_os20);
        } else {
            linearLayoutParams.width = context.getResources().getDimensionPixelOffset(R.dimen.volume_frame_width_os20);
        }
        volumeSeekBar.setLayoutParams(linearLayoutParams);
        // As with progress, only the third callback acts: it sends the bar's value to the helper
        // as the new volume.
        volumeSeekBar.setOnSeekBarChangeListener(new VProgressSeekbarCompat.e_2() {
            @Override
            public void a(VProgressSeekbarCompat vProgressSeekbarCompat) {

            }

            @Override
            public void b(VProgressSeekbarCompat vProgressSeekbarCompat, int i, boolean b) {

            }

            @Override
            public void c(VProgressSeekbarCompat seekBar) {
                int progressCurrent = seekBar.getProgress();
                keyguardController.setVolume(progressCurrent);
            }
        });
        modeTextView = findViewById(R.id.mode_text);
        modeTextView.setOnClickListener(this);
        artworkView = findViewById(R.id.media_info_icon);
        statusIcon = findViewById(R.id.mediaControlPlayIcon);
        titleText = findViewById(R.id.mediaControlNameText);
        //左箭头
        prevButton = findViewById(R.id.prev);
        playButton = findViewById(R.id.play);
        nextButton = findViewById(R.id.next);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
    }

    //显示占位图片
    public void showPlaceholder() {
        // Shows the no_cast view and hides local_cast.
        findViewById(R.id.no_cast).setVisibility(View.VISIBLE);
        findViewById(R.id.local_cast).setVisibility(View.GONE);
    }

    /**
     * Position and duration are both formatted by formatDuration, so they are expected in the same
     * unit. The duration also becomes the bar's maximum, keeping position/max as the fraction
     * played.
     */
    public void updateProgress(KeyguardPositionInfo pos) {
        progressSeekBar.setProgress(pos.getPosition());
        progressSeekBar.getProgressBar().setMax(pos.getDuration());
        elapsedText.setText(UpnpUtils.formatDuration(pos.getPosition()));
        durationText.setText(UpnpUtils.formatDuration(pos.getDuration()));
    }

    /**
     * The flag is stored as the view tag so onConfigurationChanged can pick the same text later.
     * The cast requires the mode text background to be a GradientDrawable.
     */
    public void setModeActive(boolean isActive) {
        modeTextView.setTag(isActive);
        String modeStringId = isActive ? getResources().getString(R.string.keyguard_to_mirror_paused) : getResources().getString(R.string.keyguard_to_mirror);
        modeTextView.setText(modeStringId);
        GradientDrawable backgroundDrawable;
        backgroundDrawable = (GradientDrawable)modeTextView.getBackground();
        // Activating fades the background from the start color to the end color with a symmetric
        // curve. Deactivating runs the reverse fade with a different 0.22/0/0.57/1 curve.
        if (isActive) {
            int startColor = context.getResources().getColor(R.color.keyguard_mode_text_bg_start_color);
            int endColor = context.getResources().getColor(R.color.keyguard_mode_text_bg_end_color);
            AnimationUtils2.animateBackgroundColor(startColor, endColor, backgroundDrawable, new PathInterpolator(0.4f, 0f, 0.6f, 1f));
        } else {
            // 反向动效
            int startColor = context.getResources().getColor(R.color.keyguard_mode_text_bg_end_color);
            int endColor = context.getResources().getColor(R.color.keyguard_mode_text_bg_start_color);
            AnimationUtils2.animateBackgroundColor(startColor, endColor, backgroundDrawable, new PathInterpolator(0.22f, 0f, 0.57f, 1f));
        }

    }

    /**
     * Same null guard as bindCurrentInfo, but it goes through the animated refreshView path
     * instead of initView.
     */
    public void refresh() {
        KeyguardInfo info = keyguardController.getInfo();
        if (info != null) {
            refreshView(info);
        }
    }

    public void setKeyguardContext(Context keyguardDis) {
        keyguardContext = keyguardDis;
    }

    /**
     * The callback is invoked only from the mode_switch click, always with the value 0.
     */
    public void setModeChangeCallback(StateListener callback) {
        modeChangeCallback = callback;
    }

    /**
     * Sets the bar from a volume value supplied by the caller. Volume changes made by the user go
     * the other way, through the volume bar listener to setVolume.
     */
    public void setVolumeProgress(int progress) {
        volumeSeekBar.setProgress(progress);
    }

    /**
     * Three-argument constructor with the same setup as the two-argument one: it stores the
     * context and fetches the helper singleton.
     */
    public KeyguardControlViewLite(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        keyguardController = KeyguardServiceHelper.getInstance();
    }
}
