/*
 * Drives a lock-screen playback panel that shows a pushed item's title, subtitle, cover, seek
 * position and volume, and forwards taps and seek releases to the shared KeyguardServiceHelper
 * instance. The helper's current push type picks between two layouts: type 2 shows a single mode
 * label with the cover at full scale, while any other type shrinks and shifts the cover and text
 * block and reveals the progress and volume groups. refreshInfoView lays that state out at once,
 * while refreshWithInfo animates between the layouts and then rebinds text and buttons.
 * applyTransitionProgress separately fades the controls and swaps light and dark resources as a
 * 0-to-1 progress value crosses one half. The view fields are filled in onFinishInflate, so the
 * methods that touch views depend on inflation having finished.
 */
package com.vivo.upnpserver.keyguard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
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

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.torviria.core.utils.VResUtils;
import com.torviria.widget.vgearseekbar.VProgressSeekbarCompat;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.utils.AnimationUtils2;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.TextPaintUtil;

import app.keyguard.StateListener;

import keyguard.KeyguardServiceHelper;

/**
 * RelativeLayout subclass that is also the click listener for its own prev, next, play/pause, mode
 * label and mode toggle views, telling them apart by id in onClick.
 */
public class KeyguardControlViewOs40 extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = "KeyguardControlViewOs40";
    private View headerView;
    private VProgressSeekbarCompat progressSeekBar;
    private TextView currentTimeText;
    private TextView durationText;
    private TextView extraText;
    private VProgressSeekbarCompat volumeSeekBar;
    private TextView modeLabel;
    private ImageView modeButton;
    private ImageView coverImage;
    private TextView titleText;
    private TextView artistText;
    private ImageView prevButton;
    private ImageView nextButton;
    private ImageView playPauseButton;
    private ImageView modeIcon;
    /**
     * Stored by bindInfo, applyFullLayout and updateBoundaryState so that applyTransitionProgress
     * can restore the enabled state of prev and next when progress returns to 1.
     */
    private boolean isFirstItem;
    private boolean isLastItem;
    private Context appContext;
    private Context keyguardContext;
    private KeyguardServiceHelper keyguardController;

    /**
     * True while the dark text colors and drawables apply; shouldSwitchMode flips it when progress
     * crosses 0.5, and applyTransitionProgress forces it at exactly 0 and 1.
     */
    private boolean isDarkStyle;
    /**
     * Set when transition progress is exactly 0 and cleared at exactly 1; while set,
     * updateProgress shows "--:--" in place of formatted times.
     */
    private boolean isDisabled;

    /**
     * Records which layout is on screen so animateModeChange can skip a request for the layout
     * already shown; applyFullLayout sets it without animating.
     */
    private boolean isExpanded;

    private View progressContainer;
    private View coverView;
    private View expandView;
    private View detailView;
    private View volumeContainer;
    /**
     * Receives status 0 when the mode toggle button is tapped; it may stay null, and then the tap
     * has no effect.
     */
    private StateListener modeChangeCallback;

    /**
     * Sets the two fields that onFinishInflate and the other methods read; layout inflation from
     * XML calls this two-argument form.
     */
    public KeyguardControlViewOs40(Context context, AttributeSet managerWindow) {
        super(context, managerWindow);
        this.appContext = context;
        this.keyguardController = KeyguardServiceHelper.getInstance();
    }

    public KeyguardControlViewOs40(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Linear interpolation from start toward end; for example start 0.3, end 1 and factor 0.5 give
     * 0.3 + 0.5 × 0.7 = 0.65.
     */
    private float lerp(float start, float end, float factor) {
        if (factor == 0.0f) return end;
        return start + factor * (end - start);
    }


    /**
     * Places every view in its final state for the current push type without animating, using the
     * same scale and translation end values that animateModeChange animates to, then binds title,
     * subtitle, cover, boundary buttons and the mode label from info.
     */
    private void applyFullLayout(KeyguardInfo info) {
        int mode = keyguardController.getCurrentPushType();
        Logger2.log(TAG, "initView:" + mode);
        // Collapsed layout: cover and text block back at scale 1 with no offset, progress and
        // volume groups removed from layout, and the mode label shown at full opacity.
        if (mode == 2) {
            isExpanded = false;
            playPauseButton.setImageResource(R.drawable.inconlyrics_play_normal_light);
            coverView.setPivotX(0);
            coverView.setPivotY(0);
            coverView.setScaleX(1.0f);
            coverView.setScaleY(1.0f);

            expandView.setPivotX(0);
            expandView.setPivotY(0);
            expandView.setScaleX(1.0f);
            expandView.setScaleY(1.0f);
            expandView.setTranslationY(0);
            expandView.setTranslationX(0);


            progressContainer.setVisibility(View.GONE);
            volumeContainer.setVisibility(View.GONE);
            modeLabel.setVisibility(View.VISIBLE);
            modeLabel.setAlpha(1.0f);
            // The play/pause button appears only when the helper reports a video-frame push and
            // CommonUtils reports gallery support; the mode icon needs only the first condition.
            // INVISIBLE rather than GONE keeps their space in the layout.
            boolean galleryEnable = keyguardController.isVideoFramePush() && CommonUtils.isGallerySufficient(appContext);
            playPauseButton.setVisibility(galleryEnable ? VISIBLE : INVISIBLE);
            modeIcon.setVisibility(keyguardController.isVideoFramePush() ? VISIBLE : INVISIBLE);
        } else {
            isExpanded = true;
            boolean t = keyguardController.isAudioPlaying();
            playPauseButton.setImageResource(t ? R.drawable.inconlyrics_pause_normal_light : R.drawable.inconlyrics_play_normal_light);
            coverView.setPivotX(0);
            coverView.setPivotY(0);
            // With the pivot at the top-left corner, the cover shrinks to 66% and the text block
            // to 90% toward that corner instead of toward their centers.
            coverView.setScaleX(0.66f);
            coverView.setScaleY(0.66f);

            expandView.setPivotX(0);
            expandView.setPivotY(0);
            expandView.setScaleX(0.9f);
            expandView.setScaleY(0.9f);


            // Both dimensions are applied as negative translations, moving the text block left and
            // up by those pixel amounts.
            int moveX = getResources().getDimensionPixelOffset(R.dimen.keyguard_control_view_title_end);
            int moveY = getResources().getDimensionPixelOffset(R.dimen.keyguard_control_view_title_top);
            expandView.setTranslationX(-moveX);
            expandView.setTranslationY(-moveY);

            progressContainer.setVisibility(View.VISIBLE);
            progressContainer.setAlpha(1.0f);
            volumeContainer.setVisibility(View.VISIBLE);
            volumeContainer.setAlpha(1.0f);
            modeLabel.setVisibility(View.GONE);
            playPauseButton.setVisibility(View.VISIBLE);
            modeIcon.setVisibility(View.VISIBLE);
            if (mode == 1) {
                // 是图片
                modeIcon.setImageResource(R.drawable.inconlyrics_icon_gallery_dark);
            } else {
                modeIcon.setImageResource(R.drawable.inconlyrics_icon_screen_dark);
            }

            keyguardController.getVolumeSeek();
        }
        String title = info.getTitle();
        String artist = info.getSubtitle();
        Bitmap cover = info.getCover();
        titleText.setText(title);
        artistText.setText(artist);
        isFirstItem = info.isFirst();
        isLastItem = info.isLast();
        prevButton.setEnabled(!isFirstItem);
        nextButton.setEnabled(!isLastItem);

        setCoverBitmap(cover);
        // Picks the start or stop string from the playing flag of info.
        modeLabel.setText((info.isPlaying()) ? getResources().getString(R.string.space_server_start_play) : getResources().getString(R.string.space_server_stop_play));
    }

    /**
     * Plays one animator set between the collapsed and expanded layouts, with scale and move
     * lasting 350 ms. It returns at once when isExpanded already equals expand, so repeated
     * refreshes with the same push type do not restart the animation.
     */
    private void animateModeChange(boolean expand, KeyguardInfo finalInfo, int finalMode) {
        if (isExpanded == expand) {
            return;
        }
        isExpanded = expand;
        Logger2.log(TAG, "mediaPushChangeAni:" + expand);
        // Same offsets as applyFullLayout, so the animated end state matches the instant layout.
        int moveX = getResources().getDimensionPixelOffset(R.dimen.keyguard_control_view_title_end);
        int moveY = getResources().getDimensionPixelOffset(R.dimen.keyguard_control_view_title_top);
        int animWrapperDurationShort = 150;
        int animWrapperDuration = 350;
        Interpolator fadeInterpolator = AnimationUtils2.createBezierInterpolator(0.33f, 0.0f, 0.67f, 1.0f); // 0.33, 0, 0.67, 1
        Interpolator moveInterpolator = AnimationUtils2.createBezierInterpolator(0.2f, 0.15f, 0.16f, 1.0f); // 0.2,0.15,0.16,1
        Animator fadeOutHeader;
        Animator sScale;
        Animator rotateHeader;

        // Expanding: the progress and volume groups become visible at alpha 0 before their
        // fade-ins start, so they do not appear at full opacity on the first frame.
        if (expand) {
            progressContainer.setVisibility(View.VISIBLE);
            progressContainer.setAlpha(0.0f);
            volumeContainer.setVisibility(View.VISIBLE);
            volumeContainer.setAlpha(0.0f);

            // These three are alpha animators: progress and volume fade in over 250 ms while the
            // mode label fades out, running together with the 350 ms scale and move animators.
            fadeOutHeader = AnimationUtils2.createAlphaAnimator(progressContainer, 0.0f, 1.0f, 250, fadeInterpolator);
            sScale = AnimationUtils2.createAlphaAnimator(volumeContainer, 0.0f, 1.0f, 250, fadeInterpolator);
            rotateHeader = AnimationUtils2.createAlphaAnimator(modeLabel, 1.0f, 0.0f, 250, fadeInterpolator);
            Animator animDetail1 = AnimationUtils2.createScaleXAnimator(coverView, 1.0f, 0.66f, animWrapperDuration, moveInterpolator);
            Animator animDetail2 = AnimationUtils2.createScaleYAnimator(coverView, 1.0f, 0.66f, animWrapperDuration, moveInterpolator);
            Animator animWrapper1 = AnimationUtils2.createScaleXAnimator(expandView, 1.0f, 0.9f, animWrapperDuration, moveInterpolator);
            Animator animWrapper2 = AnimationUtils2.createScaleYAnimator(expandView, 1.0f, 0.9f, animWrapperDuration, moveInterpolator);
            Animator animWrapper3 = AnimationUtils2.createTranslateXAnimator(expandView, 0, -moveX, animWrapperDuration, moveInterpolator);
            Animator animWrapper4 = AnimationUtils2.createTranslateYAnimator(expandView, 0, -moveY, animWrapperDuration, moveInterpolator);


            AnimatorSet set = new AnimatorSet();
            set.playTogether(fadeOutHeader, sScale, rotateHeader, animDetail1, animDetail2, animWrapper1, animWrapper2, animWrapper3, animWrapper4);
            // Once the set ends, the mode label, now at alpha 0, is set to GONE so it no longer
            // takes space or receives taps.
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    Logger2.log(TAG, "onAnimationEnd");
                    if (expand) {
                        modeLabel.setVisibility(View.GONE);
                    } else {
                        progressContainer.setVisibility(View.GONE);
                        volumeContainer.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    Logger2.log(TAG, "onAnimationStart");
                }
            });
            set.start();
        } else {
            // Collapsing: the mode label is shown at alpha 0 so it can fade in, and the fades here
            // take 150 ms instead of the 250 ms used when expanding.
            this.modeLabel.setVisibility(VISIBLE);
            this.modeLabel.setAlpha(0.0f);
            fadeOutHeader = AnimationUtils2.createAlphaAnimator(progressContainer, 1.0f, 0.0f, animWrapperDurationShort, fadeInterpolator);
            sScale = AnimationUtils2.createAlphaAnimator(volumeContainer, 1.0f, 0.0f, animWrapperDurationShort, fadeInterpolator);
            rotateHeader = AnimationUtils2.createAlphaAnimator(modeLabel, 0.0f, 1.0f, animWrapperDurationShort, fadeInterpolator);

            Animator animDetail1 = AnimationUtils2.createScaleXAnimator(coverView, 0.66f, 1.0f, animWrapperDuration, moveInterpolator);
            Animator animDetail2 = AnimationUtils2.createScaleYAnimator(coverView, 0.66f, 1.0f, animWrapperDuration, moveInterpolator);
            Animator animWrapper1 = AnimationUtils2.createScaleXAnimator(expandView, 0.9f, 1.0f, animWrapperDuration, moveInterpolator);
            Animator animWrapper2 = AnimationUtils2.createScaleYAnimator(expandView, 0.9f, 1.0f, animWrapperDuration, moveInterpolator);
            Animator animWrapper3 = AnimationUtils2.createTranslateXAnimator(expandView, -moveX, 0, animWrapperDuration, moveInterpolator);
            Animator animWrapper4 = AnimationUtils2.createTranslateYAnimator(expandView, -moveY, 0, animWrapperDuration, moveInterpolator);

            AnimatorSet set = new AnimatorSet();
            set.playTogether(fadeOutHeader, sScale, rotateHeader, animDetail1, animDetail2, animWrapper1, animWrapper2, animWrapper3, animWrapper4);
            // After the collapse finishes, the progress and volume groups, now at alpha 0, are set
            // to GONE.
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    Logger2.log(TAG, "onAnimationEnd");
                    if (expand) {
                        modeLabel.setVisibility(View.GONE);
                    } else {
                        progressContainer.setVisibility(View.GONE);
                        volumeContainer.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    Logger2.log(TAG, "onAnimationStart");
                }
            });


            set.start();
        }

    }

    /**
     * Reports whether the color set must change and flips isDarkStyle as a side effect; under
     * night-mode UI it returns false and leaves colors untouched. Example: with isDarkStyle true,
     * progress 0.7 sets it to false and returns true, and a second call at 0.8 returns false. A
     * progress of exactly 0.5 never switches.
     */
    private boolean shouldSwitchMode(float progress) {
        if (CommonUtils.isNightModeUi(appContext)) {
            return false;
        }
        if (isDarkStyle && progress > 0.5f) {
            isDarkStyle = false;
            return true;
        }
        if (!isDarkStyle && progress < 0.5f) {
            isDarkStyle = true;
            return true;
        }
        return false;
    }

    /**
     * Rebinds text, cover and boundary buttons for info, then the play/pause and mode-icon state
     * for the given push type, without touching scale, translation or group visibility, which
     * animateModeChange handles.
     */
    private void bindInfo(KeyguardInfo info, int mode) {
        String title = info.getTitle();
        String artist = info.getSubtitle();
        Bitmap cover = info.getCover();
        titleText.setText(title);
        artistText.setText(artist);
        setCoverBitmap(cover);
        isFirstItem = info.isFirst();
        isLastItem = info.isLast();
        prevButton.setEnabled(!isFirstItem);
        nextButton.setEnabled(!isLastItem);
        // Same rules as the collapsed branch of applyFullLayout: the button keeps the play image
        // whatever the playback state.
        if (mode == 2) {
            playPauseButton.setImageResource(R.drawable.inconlyrics_play_normal_light);
            playPauseButton.setVisibility(keyguardController.isVideoFramePush() && CommonUtils.isGallerySufficient(appContext) ? VISIBLE : INVISIBLE);
            modeIcon.setVisibility(keyguardController.isVideoFramePush() ? VISIBLE : INVISIBLE);
        } else {
            playPauseButton.setVisibility(View.VISIBLE);
            playPauseButton.setImageResource(keyguardController.isAudioPlaying() ? R.drawable.inconlyrics_pause_normal_light : R.drawable.inconlyrics_play_normal_light);
            modeIcon.setVisibility(View.VISIBLE);
            if (mode == 1) {
                // 是图片
                modeIcon.setImageResource(R.drawable.inconlyrics_icon_gallery_dark);
            } else {
                modeIcon.setImageResource(R.drawable.inconlyrics_icon_screen_dark);
            }
        }
    }

    /**
     * Takes a value from 0 to 1. At exactly 0 every control is disabled and both times are
     * blanked; at exactly 1 they are re-enabled, with prev and next following the stored first and
     * last flags. Between those values only the alpha changes, along with the color set when
     * shouldSwitchMode reports a crossing.
     */
    public void applyTransitionProgress(float progress) {
        if (progress == 0f) {
            isDisabled = true;
            isDarkStyle = true;
            prevButton.setEnabled(false);
            nextButton.setEnabled(false);
            playPauseButton.setEnabled(false);
            modeLabel.setEnabled(false);
            modeButton.setEnabled(false);
            currentTimeText.setText("--:--");
            durationText.setText("--:--");
        } else if (progress == 1f) {
            isDisabled = false;
            isDarkStyle = false;
            prevButton.setEnabled(!isFirstItem);
            nextButton.setEnabled(!isLastItem);
            playPauseButton.setEnabled(true);
            modeLabel.setEnabled(true);
            modeButton.setEnabled(true);
        }
        // At 0 and 1 the forced isDarkStyle already matches its side of 0.5, so no switch is
        // reported there; the switch comes from the first intermediate value that crosses 0.5.
        boolean mode = shouldSwitchMode(progress);
        if (mode) {
            Logger2.log(TAG, "needChangeAod :" + progress);
            // isDarkStyle false selects the light drawables and the non-dark color resources; the
            // else branch repeats every call with the dark resources, so the two lists must stay
            // in step.
            if (!isDarkStyle) {
                artistText.setTextColor(appContext.getColor(R.color.space_client_cover_view_title));
                titleText.setTextColor(appContext.getColor(R.color.space_client_cover_view_title));
                currentTimeText.setTextColor(appContext.getColor(R.color.space_client_cover_view_extretext));
                durationText.setTextColor(appContext.getColor(R.color.space_client_cover_view_extretext));
                extraText.setTextColor(appContext.getColor(R.color.space_client_cover_view_extretext));
                modeLabel.setTextColor(appContext.getColor(R.color.space_client_cover_view_title));
                modeLabel.setBackgroundResource(R.color.space_play_text_light_bg_installed);

                progressSeekBar.getProgressBar().setProgressDrawable(appContext.getDrawable(R.drawable.inconlyrics_seekbar_progress_light));
                progressSeekBar.setThumb(appContext.getDrawable(R.drawable.inconlyrics_seekbar_thumb_light));
                volumeSeekBar.getProgressBar().setProgressDrawable(appContext.getDrawable(R.drawable.space_client_keyguard_volume_progress_light));
                volumeSeekBar.setThumb(appContext.getDrawable(R.drawable.inconlyrics_volume_seekbar_thumb_light));
                prevButton.setImageResource(R.drawable.inconlyrics_pre_normal_light);
                nextButton.setImageResource(R.drawable.inconlyrics_next_normal_light);
                modeButton.setImageResource(R.drawable.inconlyrics_playlist_normal_light);

            } else {
                artistText.setTextColor(appContext.getColor(R.color.space_client_cover_view_title_dark));
                titleText.setTextColor(appContext.getColor(R.color.space_client_cover_view_title_dark));
                currentTimeText.setTextColor(appContext.getColor(R.color.space_client_cover_view_extretext_dark));
                durationText.setTextColor(appContext.getColor(R.color.space_client_cover_view_extretext_dark));
                extraText.setTextColor(appContext.getColor(R.color.space_client_cover_view_extretext_dark));
                modeLabel.setTextColor(appContext.getColor(R.color.space_client_cover_button_tv_dark));
                modeLabel.setBackgroundResource(R.color.space_play_text_installed);

                progressSeekBar.getProgressBar().setProgressDrawable(appContext.getDrawable(R.drawable.inconlyrics_seekbar_progress_dark));
                progressSeekBar.setThumb(appContext.getDrawable(R.drawable.inconlyrics_seekbar_thumb_dark));
                volumeSeekBar.getProgressBar().setProgressDrawable(appContext.getDrawable(R.drawable.space_client_keyguard_volume_progress_dark));
                volumeSeekBar.setThumb(appContext.getDrawable(R.drawable.inconlyrics_volume_seekbar_thumb_dark));
                prevButton.setImageResource(R.drawable.inconlyrics_pre_normal_dark);
                nextButton.setImageResource(R.drawable.inconlyrics_next_normal_dark);
                modeButton.setImageResource(R.drawable.inconlyrics_playlist_normal_dark);

            }
        }
        // Button and label opacity follows progress, e.g. 0.3 + 0.2 × 0.7 = 0.44 at progress 0.2
        // and 1.0 at progress 1.
        float alpha = lerp(0.3f, 1f, progress);
        prevButton.setAlpha(alpha);
        nextButton.setAlpha(alpha);
        playPauseButton.setAlpha(alpha);
        modeButton.setAlpha(alpha);
        modeLabel.setAlpha(alpha);
    }

    /**
     * Lays out at once with the helper's current info; it does nothing when the helper has no
     * info.
     */
    public void refreshInfoView() {
        KeyguardInfo info = keyguardController.getInfo();
        if (info == null) return;
        applyFullLayout(info);
    }

    /**
     * Push type 2 keeps the play image fixed, so playback changes are ignored there; otherwise the
     * pause image stands for playing.
     */
    public void setPlayingState(boolean isPlaying) {
        if (keyguardController.getCurrentPushType() == 2) {
            return;
        }
        if (isPlaying) {
            playPauseButton.setImageResource(R.drawable.inconlyrics_pause_normal_light);
        } else {
            playPauseButton.setImageResource(R.drawable.inconlyrics_play_normal_light);
        }
    }

    /**
     * Shows a zero time and moves the seek bar to 0, unlike the disabled state, which shows
     * "--:--".
     */
    public void resetProgress() {
        playPauseButton.setImageResource(R.drawable.inconlyrics_play_normal_light);
        progressSeekBar.setProgress(0);
        currentTimeText.setText("00:00");
    }

    public void updateInfo(KeyguardInfo info) {
        refreshWithInfo(info);
    }

    /**
     * Starts the layout animation for the current push type first, then binds content 10 ms later
     * through the view's message queue. info and mode are captured now, so a push-type change
     * within those 10 ms shows only on the next call.
     */
    public void refreshWithInfo(KeyguardInfo info) {
        int mode = keyguardController.getCurrentPushType();
        Logger2.log(TAG, "refreshView :" + mode);
        animateModeChange(mode != 2, info, mode);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                bindInfo(info, mode);
            }
        }, 10);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id to the helper; ids without a match are ignored.
        int id = v.getId();
        if (id == R.id.id_keyguard_prev) {
            keyguardController.prePush();
        } else if (id == R.id.id_keyguard_next) {
            keyguardController.nextPush();
        } else if (id == R.id.id_keyguard_playToggle) {
            keyguardController.play();
        } else if (id == R.id.id_keyguard_mode_start_play) {
            keyguardController.playPpt();
        } else if (id == R.id.id_keyguard_mode_toggle) {
            if (modeChangeCallback != null) {
                modeChangeCallback.onStatusChanged(0);
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newconfig) {
        super.onConfigurationChanged(newconfig);
        if (modeLabel != null) {
            String result;
            if (modeLabel.getTag() == null) {
                result = getResources().getString(R.string.space_server_stop_play);
            } else {
                result = ((boolean) modeLabel.getTag()) ? getResources().getString(R.string.space_server_start_play) : getResources().getString(R.string.space_server_stop_play);
            }
            modeLabel.setText(result);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        headerView = findViewById(R.id.id_keyguard_header_detail);
        modeButton = findViewById(R.id.id_keyguard_mode_toggle);
        modeButton.setOnClickListener(this);
        progressSeekBar = findViewById(R.id.id_keyguard_seek_bar);
        progressSeekBar.setupProgressLayout(true, -1, -2);
        progressSeekBar.getProgressBar().setProgressDrawable(appContext.getDrawable(R.drawable.inconlyrics_seekbar_progress_light));
        progressSeekBar.setThumb(appContext.getDrawable(R.drawable.inconlyrics_seekbar_thumb_light));
        if (progressSeekBar != null) {
            progressSeekBar.setPadding(progressSeekBar.getPaddingStart(), 0, progressSeekBar.getPaddingEnd(), 0);
        }
        currentTimeText = findViewById(R.id.id_keyguard_current_time);
        durationText = findViewById(R.id.id_keyguard_duration);
        progressContainer = findViewById(R.id.id_keyguard_pross_group);
        // The initial maximum is 1000; updateProgress later replaces it with the media duration,
        // so the value sent to seek on release is in the same units as positionInfo.
        progressSeekBar.getProgressBar().setMax(1000);
        progressSeekBar.setOnSeekBarChangeListener(new VProgressSeekbarCompat.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(VProgressSeekbarCompat seekBar) {

            }

            @Override
            public void onProgressChanged(VProgressSeekbarCompat seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStopTrackingTouch(VProgressSeekbarCompat seekBar) {
                // Only the final position is sent, when the finger lifts; positions passed during
                // the drag are not sent.
                int progress = seekBar.getProgress();
                keyguardController.seek(progress);
            }
        });
        extraText = findViewById(R.id.id_keyguard_extra_text);
        volumeContainer = findViewById(R.id.id_keyguard_volume_group);
        volumeSeekBar = findViewById(R.id.id_keyguard_volume_seek_bar);
        volumeSeekBar.setupProgressLayout(false, -1, -2);
        volumeSeekBar.getProgressBar().setProgressDrawable(appContext.getDrawable(R.drawable.space_client_keyguard_volume_progress_light));
        volumeSeekBar.setThumb(appContext.getDrawable(R.drawable.inconlyrics_volume_seekbar_thumb_light));
        // ProgressBar.setMaxHeight and setMinHeight exist only from API 29, so older releases keep
        // the default track height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            volumeSeekBar.getProgressBar().setMaxHeight(VResUtils.dp2Px(5));
            volumeSeekBar.getProgressBar().setMinHeight(VResUtils.dp2Px(2));
        }
        volumeSeekBar.setOnSeekBarChangeListener(new VProgressSeekbarCompat.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(VProgressSeekbarCompat seekBar) {

            }

            @Override
            public void onProgressChanged(VProgressSeekbarCompat seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStopTrackingTouch(VProgressSeekbarCompat seekBar) {
                // As with seeking, the volume goes to the helper only on release, as the raw seek
                // bar progress.
                int volume = seekBar.getProgress();
                keyguardController.setVolume(volume);
            }
        });
        modeLabel = findViewById(R.id.id_keyguard_mode_start_play);
        modeLabel.setOnClickListener(this);
        modeLabel.setTypeface(TextPaintUtil.getDefaultTypeface(65));
        // Fallback background for the mode label when CommonUtils.isSpaceSystemSupported() returns
        // false; applyTransitionProgress replaces it on the next color switch.
        if (!CommonUtils.isSpaceSystemSupported()) {
            modeLabel.setBackgroundResource(R.color.space_vivoos_5_light_bg_installed);
        }

        coverImage = findViewById(R.id.id_keyguard_cover_image);
        modeIcon = findViewById(R.id.id_keyguard_mode_icon);
        titleText = findViewById(R.id.id_keyguard_title);
        artistText = findViewById(R.id.id_keyguard_artist);
        titleText.setTypeface(TextPaintUtil.getDefaultTypeface(55));
        artistText.setTypeface(TextPaintUtil.getDefaultTypeface(75));
        prevButton = findViewById(R.id.id_keyguard_prev);
        playPauseButton = findViewById(R.id.id_keyguard_playToggle);
        nextButton = findViewById(R.id.id_keyguard_next);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        detailView = findViewById(R.id.id_keyguard_detail);
        coverView = findViewById(R.id.id_keyguard_cover_view_container);
        expandView = findViewById(R.id.id_keyguard_expand_container);
    }


    /**
     * 适配圆角图片
     */
    public void setCoverBitmap(Bitmap bitmap) {
        // A null bitmap, or one only a single pixel wide or high, is ignored and the previous
        // cover stays in place.
        if (bitmap == null || bitmap.getHeight() == 1 || bitmap.getWidth() == 1) {
            return;
        }
        RoundedBitmapDrawable newBitmap = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
        float radius = getResources().getDimension(R.dimen.icon_dp_size);
        // The dimension is truncated to whole pixels before use, so 12.7 becomes 12.
        newBitmap.setCornerRadius((int) radius);
        coverImage.setImageDrawable(newBitmap);
    }

    /**
     * Derives first and last from a zero-based index i among total items, then updates prev and
     * next. For i 0 of total 1 both buttons become disabled, and i 4 of total 5 disables only
     * next.
     */
    public void updateBoundaryState(int i, int total) {
        if (i == (total - 1)) {
            isLastItem = true;
        } else {
            isLastItem = false;
        }
        if (i == 0) {
            isFirstItem = true;
        } else {
            isFirstItem = false;
        }
        prevButton.setEnabled(!isFirstItem);
        nextButton.setEnabled(!isLastItem);
    }

    /**
     * Looks the views up by id on each call rather than using the fields, showing the detail view
     * and removing the header text from layout.
     */
    public void showDetailView() {
        findViewById(R.id.id_keyguard_detail).setVisibility(View.VISIBLE);
        findViewById(R.id.id_keyguard_header_text).setVisibility(View.GONE);
    }

    /**
     * Max and progress come from the same positionInfo, so the bar fill is position divided by
     * duration. The bar still moves while disabled; only the time labels switch to "--:--" in that
     * state.
     */
    public void updateProgress(KeyguardPositionInfo positionInfo) {
        progressSeekBar.getProgressBar().setMax(positionInfo.getDuration());
        progressSeekBar.setProgress(positionInfo.getPosition());
        if (isDisabled) {
            currentTimeText.setText("--:--");
            durationText.setText("--:--");
        } else {
            currentTimeText.setText(CommonUtils.formatDuration(positionInfo.getPosition()));
            durationText.setText(CommonUtils.formatDuration(positionInfo.getDuration()));
        }
    }

    public void setKeyguardContext(Context context) {
        this.keyguardContext = context;
    }

    public void setModeChangeCallback(StateListener callback) {
        this.modeChangeCallback = callback;
    }

    /**
     * Stores the flag in the label's tag so onConfigurationChanged can rebuild the same text
     * later; true selects the start string.
     */
    public void setModeText(boolean booleanExtra) {
        modeLabel.setTag(booleanExtra);
        modeLabel.setText(booleanExtra ? getResources().getString(R.string.space_server_start_play) : getResources().getString(R.string.space_server_stop_play));
    }

    /**
     * Animated refresh with the helper's current info; skipped when there is none.
     */
    public void refreshCurrentInfo() {
        KeyguardInfo info = keyguardController.getInfo();
        if (info != null) refreshWithInfo(info);
    }

    /**
     * Sets the volume bar directly; the listener's onProgressChanged is empty, so this sends no
     * volume to the helper.
     */
    public void setVolumeProgress(int intExtra) {
        volumeSeekBar.setProgress(intExtra);
    }
}
