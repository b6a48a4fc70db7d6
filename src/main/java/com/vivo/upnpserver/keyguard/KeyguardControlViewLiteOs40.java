/*
 * Drives a lock-screen media control panel that shows the title, cover, progress, volume and
 * previous/play/next controls for the playback held by the shared KeyguardServiceHelper instance.
 * Once inflation finishes, onFinishInflate looks up every child view and wires its listeners, so
 * the binding and update methods must only run after that. bindCurrentInfo then sets the layout
 * directly for the controller's current push type, while refreshView and refreshCurrent later
 * animate between the two layouts when that type changes. Push type 2 shows the mode label and
 * hides the cast and secondary panels; any other type does the opposite and picks the status icon
 * by whether the type is 1. The pushMode, atFirst and atLast fields remember what the views last
 * showed, so repeated updates can skip work or keep the buttons consistent.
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
import com.vivo.upnpserver.utils.AnimationUtils2;
import com.vivo.upnpserver.utils.UpnpUtils;
import com.vivo.upnpserver.utils.Logger2;

import app.keyguard.StateListener;

import keyguard.KeyguardServiceHelper;

public class KeyguardControlViewLiteOs40 extends RelativeLayout implements View.OnClickListener {
    private Context context;
    private KeyguardServiceHelper controller;
    private ImageView modeButton;
    private TextView totalTimeText;
    private TextView currentTimeText;
    private TextView titleText;
    private TextView modeLabel;
    private View castPanel;
    private View secondaryPanel;
    private ImageView prevButton;
    private ImageView nextButton;
    private ImageView playPauseButton;
    private ImageView statusIcon;
    private VProgressSeekbarCompat progressSeekBar;
    private VProgressSeekbarCompat volumeSeekBar;
    private ImageView albumArt;
    /**
     * Mirror whether the current item is the first or last one; previous is disabled while atFirst
     * holds and next while atLast holds.
     */
    private boolean atFirst;
    private boolean atLast;
    /**
     * True while the panel layout (any push type except 2) is shown; animateMediaPushChange
     * compares against it to skip transitions that would change nothing.
     */
    private boolean pushMode;
    /**
     * May stay null, so onClick checks it before use.
     */
    private StateListener modeCallback;
    private Context keyguardContext;

    public KeyguardControlViewLiteOs40(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        // Every instance shares the same helper singleton, so all playback state read here comes
        // from it.
        this.controller = KeyguardServiceHelper.getInstance();
    }

    /**
     * Sets the final layout at once, with no animation, and records pushMode, so a later
     * refreshView with the same push type does not replay the transition.
     */
    private void initView(KeyguardInfo keyguardInfo) {
        int pushType = this.controller.getCurrentPushType();
        Logger2.log("KeyguardControlViewLiteOs40", "initView:" + pushType);
        if (pushType == 2) {
            this.pushMode = false;
            // Translation 0 keeps the title in its laid-out place, where the visible mode label
            // sits.
            this.titleText.setTranslationY(0.0f);
            this.playPauseButton.setImageResource(com.vivo.upnpserver.R.drawable.pause_or_stop_btn_selector);
            // 8 is GONE and 0 is VISIBLE, so both panels take no space while the mode label shows.
            this.castPanel.setVisibility(8);
            this.secondaryPanel.setVisibility(8);
            this.modeLabel.setVisibility(0);
            this.modeLabel.setAlpha(1.0f);
            // In this layout the play/pause button appears only when a video frame push is active
            // and the gallery check passes; otherwise it fades to INVISIBLE.
            animatePlayPauseVisibility(this.controller.isVideoFramePush() && UpnpUtils.isGallerySufficient(this.context));
            // 4 is INVISIBLE, so the icon keeps its space even when hidden.
            this.statusIcon.setVisibility(!this.controller.isVideoFramePush() ? 4 : 0);
        } else {
            this.pushMode = true;
            // The title moves up by the control panel height; animateMediaPushChange slides it to
            // the same offset, so both paths end in the same position.
            int dimension = (int) getResources().getDimension(com.vivo.upnpserver.R.dimen.keyguard_control_panel_height);
            this.titleText.setTranslationY(-dimension);
            // The icon is picked from the controller's audio state, not from the passed info.
            this.playPauseButton.setImageResource(this.controller.isAudioPlaying() ? com.vivo.upnpserver.R.drawable.play_or_pause_btn_selector : com.vivo.upnpserver.R.drawable.pause_or_stop_btn_selector);
            this.castPanel.setVisibility(0);
            this.castPanel.setAlpha(1.0f);
            this.secondaryPanel.setVisibility(0);
            this.secondaryPanel.setAlpha(1.0f);
            this.modeLabel.setVisibility(8);
            animatePlayPauseVisibility(true);
            this.statusIcon.setVisibility(0);
            if (pushType == 1) {
                this.statusIcon.setImageResource(com.vivo.upnpserver.R.drawable.ic_keyguard_music);
            } else {
                this.statusIcon.setImageResource(com.vivo.upnpserver.R.drawable.ic_keyguard_cast);
            }
            this.controller.getVolumeSeek();
        }
        String title = keyguardInfo.getTitle();
        Bitmap cover = keyguardInfo.getCover();
        this.titleText.setText(title);
        this.atFirst = keyguardInfo.isFirst();
        this.atLast = keyguardInfo.isLast();
        // Item position comes from the info here; updateButtonStates computes the same two flags
        // from an index instead.
        this.prevButton.setEnabled(!this.atFirst);
        this.nextButton.setEnabled(!this.atLast);
        setAlbumArt(cover);
        // The label text follows isPlaying but its tag is not touched, so onConfigurationChanged
        // still picks the text from whatever setModeText stored last.
        this.modeLabel.setText(keyguardInfo.isPlaying() ? getResources().getString(com.vivo.upnpserver.R.string.recent_vivo_control) : getResources().getString(com.vivo.upnpserver.R.string.recent_vivo_play));
    }

    /**
     * Animated counterpart of the layout switch in initView; true moves to the panel layout, false
     * back to the mode label.
     */
    private void animateMediaPushChange(boolean pushType) {
        if (this.pushMode == pushType) {
            return;
        }
        this.pushMode = pushType;
        Logger2.log("KeyguardControlViewLiteOs40", "mediaPushChangeAni:" + pushType);
        final int dimension = (int) getResources().getDimension(com.vivo.upnpserver.R.dimen.keyguard_control_panel_height);
        // The first curve drives the fades and the second the title slide.
        Interpolator bezierInterpolator = AnimationUtils2.createBezierInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
        Interpolator bezierInterpolator2 = AnimationUtils2.createBezierInterpolator(0.2f, 0.15f, 0.16f, 1.0f);
        final boolean toPush = pushType;
        Animator animator;
        Animator animator2;
        Animator animator3;
        Animator animator4;
        // Showing the panels fades them in over 250 ms while the label fades out, and the title
        // slides up over 350 ms.
        if (pushType) {
            // Panels are made VISIBLE at alpha 0 before the fade so they start transparent instead
            // of appearing at full opacity for a frame.
            this.castPanel.setVisibility(0);
            this.castPanel.setAlpha(0.0f);
            this.secondaryPanel.setVisibility(0);
            this.secondaryPanel.setAlpha(0.0f);
            animator = AnimationUtils2.createAlphaAnimator(this.castPanel, 0.0f, 1.0f, 250, bezierInterpolator);
            animator2 = AnimationUtils2.createAlphaAnimator(this.secondaryPanel, 0.0f, 1.0f, 250, bezierInterpolator);
            animator3 = AnimationUtils2.createAlphaAnimator(this.modeLabel, 1.0f, 0.0f, 250, bezierInterpolator);
            animator4 = AnimationUtils2.createTranslateYToAnimator(this.titleText, (float) (-dimension), 350, bezierInterpolator2);
        } else {
            // The label must be VISIBLE and transparent before its 150 ms fade-in, while the
            // panels fade out over the same time.
            this.modeLabel.setVisibility(0);
            this.modeLabel.setAlpha(0.0f);
            animator = AnimationUtils2.createAlphaAnimator(this.castPanel, 1.0f, 0.0f, 150, bezierInterpolator);
            animator2 = AnimationUtils2.createAlphaAnimator(this.secondaryPanel, 1.0f, 0.0f, 150, bezierInterpolator);
            animator3 = AnimationUtils2.createAlphaAnimator(this.modeLabel, 0.0f, 1.0f, 150, bezierInterpolator);
            animator4 = AnimationUtils2.createTranslateYToAnimator(this.titleText, 0.0f, 350, bezierInterpolator2);
        }
        AnimatorSet animatorSet = new AnimatorSet();
        // All four run together, so the set ends when the 350 ms title slide does and the end
        // listener runs only after every fade has finished.
        animatorSet.playTogether(animator, animator2, animator3, animator4);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                Logger2.log("KeyguardControlViewLiteOs40", "onAnimationEnd");
                // Views that faded out are set GONE only now, so they stay visible for the whole
                // fade and drop out of layout afterwards.
                if (toPush) {
                    KeyguardControlViewLiteOs40.this.modeLabel.setVisibility(8);
                } else {
                    KeyguardControlViewLiteOs40.this.castPanel.setVisibility(8);
                    KeyguardControlViewLiteOs40.this.secondaryPanel.setVisibility(8);
                }
            }

            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                Logger2.log("KeyguardControlViewLiteOs40", "onAnimationStart");
            }
        });
        animatorSet.start();
    }

    /**
     * Does nothing when the controller has no info yet, leaving the views as inflated.
     */
    public void bindCurrentInfo() {
        KeyguardInfo info = this.controller.getInfo();
        if (info == null) {
            return;
        }
        initView(info);
    }

    /**
     * In push type 2 the button always shows the pause/stop image, so playing-state changes are
     * ignored there.
     */
    public void updatePlayPauseIcon(boolean isPlaying) {
        if (this.controller.getCurrentPushType() == 2) {
            return;
        }
        if (isPlaying) {
            this.playPauseButton.setImageResource(com.vivo.upnpserver.R.drawable.play_or_pause_btn_selector);
        } else {
            this.playPauseButton.setImageResource(com.vivo.upnpserver.R.drawable.pause_or_stop_btn_selector);
        }
    }

    /**
     * Clears the position shown but keeps the progress bar's current maximum.
     */
    public void resetPlayback() {
        this.playPauseButton.setImageResource(com.vivo.upnpserver.R.drawable.pause_or_stop_btn_selector);
        this.progressSeekBar.setProgress(0);
        this.currentTimeText.setText("00:00");
    }

    public void updateInfo(KeyguardInfo keyguardInfo) {
        refreshView(keyguardInfo);
    }

    /**
     * Applies new info with animation: the layout switch runs only if the push type crossed the
     * type-2 boundary since the last call, and the other fields update at once.
     */
    public void refreshView(KeyguardInfo keyguardInfo) {
        int pushType = this.controller.getCurrentPushType();
        Logger2.log("KeyguardControlViewLiteOs40", "refreshView :" + pushType);
        animateMediaPushChange(pushType != 2);
        String title = keyguardInfo.getTitle();
        String subtitle = keyguardInfo.getSubtitle();
        Bitmap cover = keyguardInfo.getCover();
        this.titleText.setText(title);
        setAlbumArt(cover);
        this.atFirst = keyguardInfo.isFirst();
        this.atLast = keyguardInfo.isLast();
        this.prevButton.setEnabled(!this.atFirst);
        this.nextButton.setEnabled(!this.atLast);
        // Same per-type rules as initView, minus the parts the layout animation already handled.
        if (pushType == 2) {
            this.playPauseButton.setImageResource(com.vivo.upnpserver.R.drawable.pause_or_stop_btn_selector);
            animatePlayPauseVisibility(this.controller.isVideoFramePush() && UpnpUtils.isGallerySufficient(this.context));
            this.statusIcon.setVisibility(!this.controller.isVideoFramePush() ? 4 : 0);
            return;
        }
        animatePlayPauseVisibility(true);
        this.playPauseButton.setImageResource(this.controller.isAudioPlaying() ? com.vivo.upnpserver.R.drawable.play_or_pause_btn_selector : com.vivo.upnpserver.R.drawable.pause_or_stop_btn_selector);
        this.statusIcon.setVisibility(0);
        if (pushType == 1) {
            this.statusIcon.setImageResource(com.vivo.upnpserver.R.drawable.ic_keyguard_music);
        } else {
            this.statusIcon.setImageResource(com.vivo.upnpserver.R.drawable.ic_keyguard_cast);
        }
    }

    /**
     * Fades the play/pause button in or out, doing nothing when it is already in the target state.
     */
    public void animatePlayPauseVisibility(final boolean visible) {
        int visibility = this.playPauseButton.getVisibility();
        final boolean targetVisible = visible;
        // Skips when asked to show a button that is already VISIBLE (0) or to hide one already
        // INVISIBLE (4); a GONE button asked to hide still runs the fade.
        if ((!targetVisible || visibility != 0) && (targetVisible || visibility != 4)) {
            AnimatorListenerAdapter animatorListenerAdapter;
            ObjectAnimator ofFloat;
            if (targetVisible) {
                ofFloat = AnimationUtils2.createAlphaAnimator(this.playPauseButton, 0.0f, 1.0f, 250, AnimationUtils2.createBezierInterpolator(0.33f, 0.0f, 0.67f, 1.0f));
                animatorListenerAdapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        super.onAnimationStart(animator);
                        // Alpha is forced to 0 and the view made VISIBLE when the fade starts so
                        // it grows from transparent.
                        KeyguardControlViewLiteOs40.this.playPauseButton.setAlpha(0.0f);
                        KeyguardControlViewLiteOs40.this.playPauseButton.setVisibility(0);
                    }
                };
            } else {
                ofFloat = AnimationUtils2.createAlphaAnimator(this.playPauseButton, 1.0f, 0.0f, 150, AnimationUtils2.createBezierInterpolator(0.33f, 0.0f, 0.67f, 1.0f));
                animatorListenerAdapter = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                        // INVISIBLE rather than GONE, so the neighbouring buttons do not shift
                        // when it hides.
                        KeyguardControlViewLiteOs40.this.playPauseButton.setVisibility(4);
                    }
                };
            }
            ofFloat.addListener(animatorListenerAdapter);
            ofFloat.start();
        }
    }

    /**
     * A null bitmap or one that is 1 pixel high or wide leaves the previous cover in place instead
     * of clearing it.
     */
    public void setAlbumArt(Bitmap bitmap) {
        // Skip missing and 1-pixel bitmaps
        if (bitmap != null && bitmap.getHeight() != 1 && bitmap.getWidth() != 1) {
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
            // The corner radius dimension is truncated to whole pixels before use.
            drawable.setCornerRadius(
                    (int) getResources().getDimension(com.vivo.upnpserver.R.dimen.keyguard_lockscreen_cover_radius)
            );
            this.albumArt.setImageDrawable(drawable);
        }
    }

    /**
     * Example: index 0 of 5 gives atFirst true, atLast false, so only previous is disabled; index
     * 0 of 1 disables both.
     */
    public void updateButtonStates(int playIndex, int totalCount) {
        if (playIndex == totalCount - 1) {
            this.atLast = true;
        } else {
            this.atLast = false;
        }
        if (playIndex == 0) {
            this.atFirst = true;
        } else {
            this.atFirst = false;
        }
        this.prevButton.setEnabled(!this.atFirst);
        this.nextButton.setEnabled(!this.atLast);
    }

    @Override
    public void onClick(View view) {
        // Each control forwards straight to the controller; nothing here changes the views, which
        // update when the controller calls back.
        switch (view.getId()) {
            case com.vivo.upnpserver.R.id.keyguard_play_pause_btn:
                this.controller.play();
                return;
            case com.vivo.upnpserver.R.id.keyguard_next_btn:
                this.controller.nextPush();
                return;
            case com.vivo.upnpserver.R.id.keyguard_prev_btn:
                this.controller.prePush();
                return;
            case com.vivo.upnpserver.R.id.mode_label:
                this.controller.playPpt();
                return;
            case com.vivo.upnpserver.R.id.mode_change_button_bg:
                // With no callback set, the tap on the mode button is ignored.
                if (this.modeCallback != null) {
                    this.modeCallback.onStatusChanged(0);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (this.modeLabel != null) {
            // Reloads the label text from resources so it follows the new configuration, such as a
            // language change; a null tag means setModeText never ran and falls back to the play
            // string.
            this.modeLabel.setText(this.modeLabel.getTag() == null ? getResources().getString(com.vivo.upnpserver.R.string.recent_vivo_play) : ((Boolean) this.modeLabel.getTag()).booleanValue() ? getResources().getString(com.vivo.upnpserver.R.string.recent_vivo_control) : getResources().getString(com.vivo.upnpserver.R.string.recent_vivo_play));
        }
    }

    @Override
    @SuppressLint({"WrongViewCast"})
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.modeButton = (ImageView) findViewById(com.vivo.upnpserver.R.id.mode_change_button_bg);
        this.modeButton.setOnClickListener(this);
        this.progressSeekBar = (VProgressSeekbarCompat) findViewById(com.vivo.upnpserver.R.id.SeekBarProgress);
        // Sets up the progress bar's look before its drawables and thumb are replaced below.
        this.progressSeekBar.w(true, -1, -2);
        this.progressSeekBar.i(true);
        this.progressSeekBar.setVigourStyle(true);
        this.progressSeekBar.getProgressBar().setProgressDrawable(this.context.getDrawable(com.vivo.upnpserver.R.drawable.seekbar_progress_drawable));
        this.progressSeekBar.setThumb(this.context.getDrawable(com.vivo.upnpserver.R.drawable.seekbar_progress_thumb));
        this.currentTimeText = (TextView) findViewById(com.vivo.upnpserver.R.id.current_time_text);
        this.totalTimeText = (TextView) findViewById(com.vivo.upnpserver.R.id.SeekBarTotalTimeText);
        this.castPanel = findViewById(com.vivo.upnpserver.R.id.SeekBarProgressLinearLayout);
        // A maximum of 1000 holds only until updateProgress replaces it with the track duration.
        this.progressSeekBar.getProgressBar().setMax(1000);
        this.progressSeekBar.setOnSeekBarChangeListener(new VProgressSeekbarCompat.e_2() {
            @Override
            public void a(VProgressSeekbarCompat seekBar) {
            }

            @Override
            public void b(VProgressSeekbarCompat seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void c(VProgressSeekbarCompat seekBar) {
                // The raw progress goes to seek, so its units match the current maximum, which is
                // the duration once updateProgress has run.
                KeyguardControlViewLiteOs40.this.controller.seek(seekBar.getProgress());
            }
        });
        this.secondaryPanel = findViewById(com.vivo.upnpserver.R.id.keyguard_control_secondary_panel);
        this.volumeSeekBar = (VProgressSeekbarCompat) findViewById(com.vivo.upnpserver.R.id.keyguard_volume_seekbar);
        this.volumeSeekBar.w(false, -1, -2);
        this.volumeSeekBar.getProgressBar().setProgressDrawable(this.context.getDrawable(com.vivo.upnpserver.R.drawable.volume_seekbar_drawable));
        this.volumeSeekBar.setThumb(this.context.getDrawable(com.vivo.upnpserver.R.drawable.keyguard_control_panel_volume_progress_thumb));
        // The bar height limits are applied only on API 29 and later, where ProgressBar has
        // setMinHeight and setMaxHeight.
        if (Build.VERSION.SDK_INT >= 29) {
            this.volumeSeekBar.getProgressBar().setMaxHeight(VResUtils.dp2Px(5));
            this.volumeSeekBar.getProgressBar().setMinHeight(VResUtils.dp2Px(2));
        }
        this.volumeSeekBar.setOnSeekBarChangeListener(new VProgressSeekbarCompat.e_2() {
            @Override
            public void a(VProgressSeekbarCompat seekBar) {
            }

            @Override
            public void b(VProgressSeekbarCompat seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void c(VProgressSeekbarCompat seekBar) {
                // The volume bar's progress goes to setVolume unchanged.
                KeyguardControlViewLiteOs40.this.controller.setVolume(seekBar.getProgress());
            }
        });
        this.modeLabel = (TextView) findViewById(com.vivo.upnpserver.R.id.mode_label);
        this.modeLabel.setOnClickListener(this);
        // The fallback background is set only when the space system is not supported; otherwise
        // the label keeps the background from its layout.
        if (!UpnpUtils.isSpaceSystemSupported()) {
            this.modeLabel.setBackgroundResource(com.vivo.upnpserver.R.color.keyguard_control_panel_ppt_label_bg);
        }
        this.albumArt = (ImageView) findViewById(com.vivo.upnpserver.R.id.album_art);
        this.statusIcon = (ImageView) findViewById(com.vivo.upnpserver.R.id.dlna_play_state);
        this.titleText = (TextView) findViewById(com.vivo.upnpserver.R.id.dlna_title);
        this.prevButton = (ImageView) findViewById(com.vivo.upnpserver.R.id.keyguard_prev_btn);
        this.playPauseButton = (ImageView) findViewById(com.vivo.upnpserver.R.id.keyguard_play_pause_btn);
        this.nextButton = (ImageView) findViewById(com.vivo.upnpserver.R.id.keyguard_next_btn);
        // The mode button and label were wired above, so all five click targets share onClick.
        this.prevButton.setOnClickListener(this);
        this.nextButton.setOnClickListener(this);
        this.playPauseButton.setOnClickListener(this);
    }

    /**
     * Swaps the loading panel for the control panel; nothing here switches back.
     */
    public void showPanelLayout() {
        findViewById(com.vivo.upnpserver.R.id.keyguard_control_panel_layout).setVisibility(0);
        findViewById(com.vivo.upnpserver.R.id.keyguard_loading_panel_layout).setVisibility(8);
    }

    public void updateProgress(KeyguardPositionInfo keyguardPositionInfo) {
        // The maximum is set before the progress so a position above the old maximum is not
        // clamped.
        this.progressSeekBar.getProgressBar().setMax(keyguardPositionInfo.getDuration());
        this.progressSeekBar.setProgress(keyguardPositionInfo.getPosition());
        this.currentTimeText.setText(UpnpUtils.formatDuration(keyguardPositionInfo.getPosition()));
        this.totalTimeText.setText(UpnpUtils.formatDuration(keyguardPositionInfo.getDuration()));
    }

    /**
     * The value is stored in the tag so onConfigurationChanged can pick the right text again
     * later.
     */
    public void setModeText(boolean isPpt) {
        this.modeLabel.setTag(Boolean.valueOf(isPpt));
        this.modeLabel.setText(isPpt ? getResources().getString(com.vivo.upnpserver.R.string.recent_vivo_control) : getResources().getString(com.vivo.upnpserver.R.string.recent_vivo_play));
    }

    public void setModeActive(boolean isPpt) {
        setModeText(isPpt);
    }

    /**
     * Same as bindCurrentInfo but goes through the animated refreshView path.
     */
    public void refreshCurrent() {
        KeyguardInfo info = this.controller.getInfo();
        if (info != null) {
            refreshView(info);
        }
    }

    public void setKeyguardContext(Context context) {
        this.keyguardContext = context;
    }

    public void setModeChangeCallback(StateListener stateListener) {
        this.modeCallback = stateListener;
    }

    /**
     * Moves only the bar; the volume listener calls the controller from its own callback, not
     * here.
     */
    public void setVolumeProgress(int progress) {
        this.volumeSeekBar.setProgress(progress);
    }

    public KeyguardControlViewLiteOs40(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }
}
