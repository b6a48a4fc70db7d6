/*
 * Playback control panel that shows the state held by the KeyguardServiceHelper singleton and
 * sends user actions back to it. onFinishInflate looks up the child views and attaches listeners,
 * so it must have run before bindCurrentInfo, refreshView or any setter touches those views.
 * bindCurrentInfo lays the panel out at once through initView. refreshView and refreshCurrent
 * instead animate between the two layouts with mediaPushChangeAni, then fill text, cover and
 * buttons through applyInfo ten milliseconds later. Both paths share the mediaPushActive flag,
 * which decides whether a layout animation is needed. The seek bar, the volume bar and the buttons
 * forward their input to the controller.
 */
package com.vivo.upnpserver.keyguard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c0.h_2;
import c0.i_2;

import com.torviria.core.utils.VResUtils;
import com.torviria.widget.vgearseekbar.VProgressSeekbarCompat;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.utils.AnimationUtils2;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.TextPaintUtil;
import com.vivo.upnpserver.utils.UpnpUtils;

import app.keyguard.StateListener;

import keyguard.KeyguardServiceHelper;

public class KeyguardControlViewPadOs40 extends RelativeLayout implements View.OnClickListener{
    private static final String TAG = "KeyguardControlViewPadOs40";
    private ImageView previousButton;
    private ImageView playPauseButton;
    private ImageView nextButton;
    private TextView titleText;
    private TextView subtitleText;
    private ImageView coverImage;
    private TextView modeLabel;
    private ImageView statusIcon;
    /**
     * Boundary flags set from KeyguardInfo or by updateBoundaries; atStart disables the previous
     * button and atEnd disables the next button.
     */
    private boolean atEnd;
    private boolean atStart;
    private ImageView switchButton;
    private View infoPanel;
    private VProgressSeekbarCompat progressSeekBar;
    private TextView elapsedText;
    private TextView durationText;
    private VProgressSeekbarCompat volumeSeekBar;
    private View primaryInfoView;
    private View secondaryInfoView;
    private View deviceArea;
    private View bottomPanel;
    private View rightPanel;
    /**
     * Assigned in the two-argument constructor, the one the platform calls when the view is
     * inflated from XML.
     */
    private KeyguardServiceHelper controller;
    private Context context, keyguardContext;
    private StateListener modeChangeCallback;
    /**
     * True while the expanded layout is shown, with the info views visible and the title and
     * subtitle shrunk. mediaPushChangeAni compares against it to skip transitions to the layout
     * already shown.
     */
    private boolean mediaPushActive;

    public KeyguardControlViewPadOs40(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.controller = KeyguardServiceHelper.getInstance();
    }

    public KeyguardControlViewPadOs40(Context context, AttributeSet atSets, int i) {
        super(context, atSets, i);
    }

    /**
     * Sets the layout for the current push type without animation. Push type 2 gives full-size
     * title and subtitle at rest, hides the primary and secondary info views and shows the mode
     * label. Any other type scales the title to 85% and the subtitle to 70%, shifts the title and
     * panel by dimension resources and shows the info views. It then fills text, cover and
     * boundary buttons from info and picks the mode label text from info.isPlaying().
     */
    private void initView(KeyguardInfo info) {
        int pushType = controller.getCurrentPushType();
        Logger2.log(TAG,"initView:"+pushType);
        if (pushType == 2) {
            this.mediaPushActive = false;
            this.playPauseButton.setImageResource(R.drawable.vigour_dialogfragment_btn_play_normal_light);
            // Pivots at 0,0 anchor the scaling to the top-left corner, so the shrunk text keeps
            // its left and top edges in place.
            this.titleText.setPivotX(0);
            this.titleText.setPivotY(0);
            this.titleText.setScaleX(1.0f);
            this.titleText.setScaleY(1.0f);
            this.titleText.setTranslationY(0.0f);
            this.subtitleText.setPivotX(0);
            this.subtitleText.setPivotY(0);
            this.subtitleText.setScaleX(1.0f);
            this.subtitleText.setScaleY(1.0f);
            this.infoPanel.setTranslationY(0.0f);
            this.primaryInfoView.setVisibility(View.GONE);
            this.secondaryInfoView.setVisibility(View.GONE);
            this.modeLabel.setVisibility(View.VISIBLE);
            this.modeLabel.setAlpha(1.0f);
            // 0 is VISIBLE and 4 is INVISIBLE, so the hidden button still keeps its space. It
            // shows only for a video-frame push when the gallery check also passes.
            this.playPauseButton.setVisibility(controller.isVideoFramePush() && UpnpUtils.isGallerySufficient(this.context) ? 0 : 4);
            this.statusIcon.setVisibility(!controller.isVideoFramePush() ? 4 : 0);
        } else {
            this.mediaPushActive = true;
            this.playPauseButton.setImageResource(controller.isAudioPlaying() ? R.drawable.vigour_dialogfragment_btn_pause_normal_light : R.drawable.vigour_dialogfragment_btn_play_normal_light);
            this.titleText.setPivotX(0);
            this.titleText.setPivotY(0);
            this.titleText.setScaleX(0.85f);
            this.titleText.setScaleY(0.85f);
            this.titleText.setTranslationY(-((int) getResources().getDimension(R.dimen.keyguard_control_playing_title_2_line_offset)));
            this.subtitleText.setPivotX(0);
            this.subtitleText.setPivotY(0);
            this.subtitleText.setScaleX(0.7f);
            this.subtitleText.setScaleY(0.7f);
            this.infoPanel.setTranslationY(getResources().getDimensionPixelOffset(R.dimen.keyguard_control_playing_info_view_offset));
            this.primaryInfoView.setVisibility(View.VISIBLE);
            this.primaryInfoView.setAlpha(1.0f);
            this.secondaryInfoView.setVisibility(View.VISIBLE);
            this.secondaryInfoView.setAlpha(1.0f);
            this.modeLabel.setVisibility(View.GONE);
            this.playPauseButton.setVisibility(0);
            this.statusIcon.setVisibility(0);
            // Type 1 gets one status drawable; every other non-2 type gets ic_ppt.
            if(pushType == 1){
                this.statusIcon.setImageResource(R.drawable.vigour_list_ic_official_vip_light);
            }else {
                this.statusIcon.setImageResource(R.drawable.ic_ppt);
            }
            // Its return value is not used here.
            controller.getVolumeSeek();
        }
        String title = info.getTitle();
        String subtitle = info.getSubtitle();
        Bitmap cover = info.getCover();
        this.titleText.setText(title);
        this.subtitleText.setText(subtitle);
        this.atStart = info.isFirst();
        this.atEnd = info.isLast();
        this.previousButton.setEnabled(!this.atStart);
        this.nextButton.setEnabled(!this.atEnd);
        setCoverBitmap(cover);
        this.modeLabel.setText(info.isPlaying() ? getResources().getString(R.string.switch_to_pic) : getResources().getString(R.string.switch_to_ppt));
    }

    /**
     * Animates between the two layouts that initView sets statically. It returns at once when
     * showMediaPush already matches mediaPushActive. The flag is updated before animating, so a
     * second call with the same value during the animation is also skipped. Showing fades the info
     * views in and the mode label out over 250 ms; hiding uses 150 ms fades. Scales and
     * translations take 350 ms, and everything runs together in one AnimatorSet.
     */
    private void mediaPushChangeAni(boolean showMediaPush, KeyguardInfo info, int pushType) {
        if (this.mediaPushActive == showMediaPush) {
            return;
        }
        this.mediaPushActive = showMediaPush;
        Logger2.log(TAG, "mediaPushChangeAni:" + showMediaPush);
        int dp20 = (int) getResources().getDimension(R.dimen.vigour_list_section_title_padding_vertical);
        int dp256 = getResources().getDimensionPixelOffset(R.dimen.keyguard_control_playing_info_view_offset);
        Interpolator fadeInterpolator = AnimationUtils2.createBezierInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
        Interpolator scaleInterpolator = AnimationUtils2.createBezierInterpolator(0.2f, 0.15f, 0.16f, 1.0f);
        Interpolator translateInterpolator = AnimationUtils2.createBezierInterpolator(0.2f, 0.15f, 0.16f, 1.0f);
        ObjectAnimator primaryFade;
        ObjectAnimator secondaryFade;
        ObjectAnimator modeLabelFade;
        ObjectAnimator titleScaleX;
        ObjectAnimator titleScaleY;
        ObjectAnimator subtitleScaleX;
        ObjectAnimator subtitleScaleY;
        ObjectAnimator infoPanelTranslate;
        ObjectAnimator titleTranslate;
        if (showMediaPush) {
            // The views are made visible at alpha 0 first, because a fade on a GONE view would
            // draw nothing.
            this.primaryInfoView.setVisibility(View.VISIBLE);
            this.primaryInfoView.setAlpha(0.0f);
            this.secondaryInfoView.setVisibility(View.VISIBLE);
            this.secondaryInfoView.setAlpha(0.0f);
            primaryFade = AnimationUtils2.createAlphaAnimator(this.primaryInfoView, 0.0f, 1.0f, 250L, fadeInterpolator);
            secondaryFade = AnimationUtils2.createAlphaAnimator(this.secondaryInfoView, 0.0f, 1.0f, 250L, fadeInterpolator);
            modeLabelFade = AnimationUtils2.createAlphaAnimator(this.modeLabel, 1.0f, 0.0f, 250L, fadeInterpolator);
            titleScaleX = AnimationUtils2.createScaleXAnimator(this.titleText, 1.0f, 0.85f, 350L, scaleInterpolator);
            titleScaleY = AnimationUtils2.createScaleYAnimator(this.titleText, 1.0f, 0.85f, 350L, scaleInterpolator);
            subtitleScaleX = AnimationUtils2.createScaleXAnimator(this.subtitleText, 1.0f, 0.7f, 350L, scaleInterpolator);
            subtitleScaleY = AnimationUtils2.createScaleYAnimator(this.subtitleText, 1.0f, 0.7f, 350L, scaleInterpolator);
            infoPanelTranslate = AnimationUtils2.createTranslateYAnimator(this.infoPanel, 0.0f, (float) dp256, 350L, scaleInterpolator);
            // Moves the title to an absolute Y of minus the padding dimension, while the infoPanel
            // animator gives both a start and an end value.
            titleTranslate = AnimationUtils2.createTranslateYToAnimator(this.titleText, (float) (-dp20), 350L, translateInterpolator);
        } else {
            this.modeLabel.setVisibility(View.VISIBLE);
            this.modeLabel.setAlpha(0.0f);
            primaryFade = AnimationUtils2.createAlphaAnimator(this.primaryInfoView, 1.0f, 0.0f, 150L, fadeInterpolator);
            secondaryFade = AnimationUtils2.createAlphaAnimator(this.secondaryInfoView, 1.0f, 0.0f, 150L, fadeInterpolator);
            modeLabelFade = AnimationUtils2.createAlphaAnimator(this.modeLabel, 0.0f, 1.0f, 150L, fadeInterpolator);
            titleScaleX = AnimationUtils2.createScaleXAnimator(this.titleText, 0.85f, 1.0f, 350L, scaleInterpolator);
            titleScaleY = AnimationUtils2.createScaleYAnimator(this.titleText, 0.85f, 1.0f, 350L, scaleInterpolator);
            subtitleScaleX = AnimationUtils2.createScaleXAnimator(this.subtitleText, 0.7f, 1.0f, 350L, scaleInterpolator);
            subtitleScaleY = AnimationUtils2.createScaleYAnimator(this.subtitleText, 0.7f, 1.0f, 350L, scaleInterpolator);
            infoPanelTranslate = AnimationUtils2.createTranslateYAnimator(this.infoPanel, (float) dp256, 0.0f, 350L, scaleInterpolator);
            titleTranslate = AnimationUtils2.createTranslateYToAnimator(this.titleText, 0.0f, 350L, translateInterpolator);
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(primaryFade, secondaryFade, modeLabelFade, titleScaleX, titleScaleY, subtitleScaleX, subtitleScaleY, infoPanelTranslate, titleTranslate);
        final boolean showing = showMediaPush;
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                Logger2.log(KeyguardControlViewPadOs40.TAG, "onAnimationEnd");
                if (showing) {
                    modeLabel.setVisibility(8);
                } else {
                    primaryInfoView.setVisibility(8);
                    secondaryInfoView.setVisibility(8);
                }
            }

            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                Logger2.log(KeyguardControlViewPadOs40.TAG, "onAnimationStart");
            }
        });
        animatorSet.start();
    }

    /**
     * Fills text, cover and boundary buttons and sets button and icon state for pushType. It
     * leaves scale, translation and the mode label to mediaPushChangeAni, and unlike initView it
     * never changes mediaPushActive.
     */
    private void applyInfo(KeyguardInfo info, int pushType) {
        String title = info.getTitle();
        String subtitle = info.getSubtitle();
        Bitmap cover = info.getCover();
        this.titleText.setText(title);
        this.subtitleText.setText(subtitle);
        setCoverBitmap(cover);
        this.atStart = info.isFirst();
        this.atEnd = info.isLast();
        this.previousButton.setEnabled(!this.atStart);
        this.nextButton.setEnabled(!this.atEnd);
        // Type 2 returns early, so the status icon keeps whatever image it last had.
        if (pushType == 2) {
            this.playPauseButton.setImageResource(R.drawable.vigour_dialogfragment_btn_play_normal_light);
            this.playPauseButton.setVisibility(this.controller.isVideoFramePush() && UpnpUtils.isGallerySufficient(this.context) ? 0 : 4);
            this.statusIcon.setVisibility(!this.controller.isVideoFramePush() ? 4 : 0);
            return;
        }
        this.playPauseButton.setVisibility(0);
        this.playPauseButton.setImageResource(this.controller.isAudioPlaying() ? R.drawable.vigour_dialogfragment_btn_pause_normal_light : R.drawable.vigour_dialogfragment_btn_play_normal_light);
        this.statusIcon.setVisibility(0);
        if (pushType == 1) {
            this.statusIcon.setImageResource(R.drawable.vigour_list_ic_official_vip_light);
        } else {
            this.statusIcon.setImageResource(R.drawable.ic_ppt);
        }
    }

    /**
     * Does nothing when the controller has no info, so the previous content stays on screen.
     */
    public void bindCurrentInfo() {
        KeyguardInfo info = this.controller.getInfo();
        if (info != null) {
            initView(info);
        }
    }

    /**
     * Push type 2 is left alone, because that type always shows the play drawable.
     */
    public void setPlayingIcon(boolean isMediaPushing) {
        if (this.controller.getCurrentPushType() == 2) {
            return;
        }
        if (isMediaPushing) {
            this.playPauseButton.setImageResource(R.drawable.vigour_dialogfragment_btn_pause_normal_light);
        } else {
            this.playPauseButton.setImageResource(R.drawable.vigour_dialogfragment_btn_play_normal_light);
        }
    }

    /**
     * Restores the play icon, rewinds the progress bar to 0 and resets the elapsed label. The
     * duration text and the volume are left as they were.
     */
    public void resetPlayer() {
        this.playPauseButton.setImageResource(R.drawable.vigour_dialogfragment_btn_play_normal_light);
        this.progressSeekBar.setProgress(0);
        this.elapsedText.setText("00:00");
    }

    public void handleHide() {
        resetPlayer();
    }

    public void updateInfo(KeyguardInfo info) {
        refreshView(info);
    }

    /**
     * Starts the layout animation first, then applies the content 10 ms later on the view's thread
     * through postDelayed. pushType is read once, so both steps use the same value even if the
     * controller's type changes in between.
     */
    public void refreshView(final KeyguardInfo info) {
        final int pushType = this.controller.getCurrentPushType();
        Logger2.log(TAG, "refreshView :" + pushType);
        this.mediaPushChangeAni(pushType != 2, info, pushType);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                applyInfo(info,pushType);
            }
        },10);
    }

    /**
     * Ignores a null bitmap and any bitmap whose width or height is exactly 1, leaving the
     * previous cover in place. A 1x200 bitmap is skipped and a 2x2 one is shown. The wrapped
     * drawable gets the keyguard_control_cover_radius dimension before it is set on the cover
     * view.
     */
    public void setCoverBitmap(Bitmap bm) {
        if (bm != null && bm.getHeight() != 1 && bm.getWidth() != 1) {
            h_2 roundedDrawable = i_2.a(getResources(), bm);
            roundedDrawable.e((int) getResources().getDimension(R.dimen.keyguard_control_cover_radius));
            this.coverImage.setImageDrawable(roundedDrawable);
        }
    }

    /**
     * index is zero-based. Index 0 of 5 sets only atStart, index 4 of 5 sets only atEnd, and index
     * 0 of 1 sets both, disabling previous and next. With a total of 0 the end check compares
     * against -1.
     */
    public void updateBoundaries(int index, int total) {
        if (index == total - 1) {
            this.atEnd = true;
        } else {
            this.atEnd = false;
        }
        if (index == 0) {
            this.atStart = true;
        } else {
            this.atStart = false;
        }
        this.previousButton.setEnabled(!this.atStart);
        this.nextButton.setEnabled(!this.atEnd);
    }

    public void onModeChanged() {
        // No-op
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.keyguard_control_pause_icon /*2131296812*/:
                controller.play();
                return;
            case R.id.keyguard_control_next_icon /*2131296813*/:
                controller.nextPush();
                return;
            case R.id.keyguard_control_pre_icon /*2131296814*/:
                controller.prePush();
                return;
            case R.id.keyguard_control_mode_label /*2131296819*/:
                controller.playPpt();
                return;
            // This case passes status 0 to the mode-change callback when one is registered.
            case 2131296820:
                if (modeChangeCallback != null) {
                    modeChangeCallback.onStatusChanged(0);
                }
                return;
            // Clicks from any other id are ignored.
            default:
                return;
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.modeLabel != null) {
            Object tag = this.modeLabel.getTag();
            this.modeLabel.setText(tag != null && (Boolean) tag ? getResources().getString(R.string.switch_to_pic) : getResources().getString(R.string.switch_to_ppt));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.infoPanel = findViewById(R.id.control_info);
        this.switchButton = findViewById(R.id.switch_device_icon);
        this.switchButton.setOnClickListener(this);
        this.progressSeekBar = findViewById(R.id.keyguard_progress);
        this.progressSeekBar.w(true, -1, -2);
        this.progressSeekBar.i(false);
        this.progressSeekBar.setVigourStyle(true);
        this.progressSeekBar.getProgressBar().setProgressDrawable(context.getDrawable(R.drawable.vigour_progressbar_progress_fidelity_light));
        this.progressSeekBar.setThumb(context.getDrawable(R.drawable.vigour_progressbar_thumb_light));
        if(this.progressSeekBar != null){
            this.progressSeekBar.setPadding(this.progressSeekBar.getPaddingStart(),
                    0, this.progressSeekBar.getPaddingEnd(),
                    0);
        }
        this.elapsedText = findViewById(R.id.time_elapsed);
        this.durationText = findViewById(R.id.time_duration);
        this.primaryInfoView = findViewById(R.id.primary_info_view);

        // Starts with a scale of 1000 until setPosition replaces the max with the media duration.
        this.progressSeekBar.getProgressBar().setMax(1000);
        this.progressSeekBar.setOnSeekBarChangeListener(new VProgressSeekbarCompat.e_2() {
            @Override
            public void a(VProgressSeekbarCompat seekbar) {
            }

            @Override
            public void b(VProgressSeekbarCompat seekbar, int progress, boolean fromUser) {
            }

            // Only this third callback acts, sending the bar's current progress to
            // controller.seek; the other two are empty.
            @Override
            public void c(VProgressSeekbarCompat seekbar) {
                controller.seek(seekbar.getProgress());
            }
        });

        this.secondaryInfoView = findViewById(R.id.secondary_info_view);
        this.volumeSeekBar = findViewById(R.id.volume_progress_bar);
        this.volumeSeekBar.w(false, -1, -2);
        this.volumeSeekBar.getProgressBar().setProgressDrawable(context.getDrawable(R.drawable.vigour_progressbar_progress_plainvoice_light));
        this.volumeSeekBar.setThumb(context.getDrawable(R.drawable.vigour_progressbar_thumb_horizontal_light));
        // ProgressBar.setMaxHeight and setMinHeight exist only from API 29, hence the version
        // guard.
        if(Build.VERSION.SDK_INT >= 29){
            this.volumeSeekBar.getProgressBar().setMaxHeight(VResUtils.dp2Px(5));
            this.volumeSeekBar.getProgressBar().setMinHeight(VResUtils.dp2Px(2));
        }
        this.volumeSeekBar.setOnSeekBarChangeListener(new VProgressSeekbarCompat.e_2() {
            @Override
            public void a(VProgressSeekbarCompat seekbar) {

            }

            @Override
            public void b(VProgressSeekbarCompat seekbar, int progress, boolean fromUser) {

            }

            @Override
            public void c(VProgressSeekbarCompat seekbar) {
                // The volume is sent only from this callback, with the bar's progress value passed
                // through unchanged.
                int volume = seekbar.getProgress();
                controller.setVolume(volume);
            }
        });

        this.modeLabel = findViewById(R.id.keyguard_control_mode_label);
        this.modeLabel.setOnClickListener(this);
        this.modeLabel.setTypeface(TextPaintUtil.getDefaultTypeface(65));
        if (!UpnpUtils.isSpaceSystemSupported()) {
            this.modeLabel.setBackgroundResource(R.drawable.keyguard_control_switch_bg);
        }
        this.coverImage = findViewById(R.id.keyguard_control_cover_bg);
        this.statusIcon = findViewById(R.id.keyguard_control_status_bg);
        this.titleText = findViewById(R.id.keyguard_control_title);
        this.subtitleText = findViewById(R.id.keyguard_control_subtitle);
        this.previousButton = findViewById(R.id.keyguard_control_pre_icon);
        this.playPauseButton = findViewById(R.id.keyguard_control_pause_icon);
        this.nextButton = findViewById(R.id.keyguard_control_next_icon);
        this.previousButton.setOnClickListener(this);
        this.nextButton.setOnClickListener(this);
        this.playPauseButton.setOnClickListener(this);
        this.deviceArea = findViewById(R.id.device_area);
        this.bottomPanel = findViewById(R.id.bottom_panel);
        this.rightPanel = findViewById(R.id.right_panel);
    }

    /**
     * The max is set before the progress because ProgressBar clamps progress to the current max.
     * Both labels format the same units that the bar uses.
     */
    public void setPosition(KeyguardPositionInfo position) {
        this.progressSeekBar.getProgressBar().setMax(position.getDuration());
        this.progressSeekBar.setProgress(position.getPosition());
        this.elapsedText.setText(UpnpUtils.formatDuration(position.getPosition()));
        this.durationText.setText(UpnpUtils.formatDuration(position.getDuration()));
    }

    public void setModeText(boolean isMediaPush) {
        // The flag is kept as the label's tag so that onConfigurationChanged can rebuild the same
        // text later.
        this.modeLabel.setTag(isMediaPush);
        this.modeLabel.setText(isMediaPush ? getResources().getString(R.string.switch_to_pic) : getResources().getString(R.string.switch_to_ppt));
    }

    /**
     * Animated refresh from the controller's current info; nothing happens when the controller has
     * none.
     */
    public void refreshCurrent() {
        KeyguardInfo keyguardInfo = controller.getInfo();
        if (keyguardInfo != null) {
            refreshView(keyguardInfo);
        }
    }

    public void setKeyguardContext(Context context) {
        this.keyguardContext = context;
    }

    public void setModeChangeCallback(StateListener cb) {
        this.modeChangeCallback = cb;
    }

    public void setVolumeProgress(int volume) {
        volumeSeekBar.setProgress(volume);
    }
}
