/*
 * Drives a media control panel whose layout depends on the transfer state reported by the shared
 * KeyguardServiceHelper. Title, artist, artwork and first/last flags come from KeyguardInfo, and
 * clicks, seek drags and volume drags go back to that helper. onFinishInflate binds every child
 * view and listener, and the two-argument constructor supplies the helper; the other public
 * methods depend on both. initView snaps straight to the layout, while refreshView reaches the
 * same layout through animateMediaPanel and animateControlLayout. mediaPanelShown and the control
 * layout's visibility are the shared state that both paths check so an animation is not replayed.
 */
package com.vivo.upnpserver.keyguard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.torviria.widget.vgearseekbar.VProgressSeekbarCompat;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.utils.AnimationUtils2;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.LogUtils2;

import app.keyguard.StateListener;

import keyguard.KeyguardServiceHelper;

public class KeyguardControlView extends RelativeLayout implements View.OnClickListener {
    /**
     * Context given to the constructor; used for the gallery check and for the color lookups in
     * setModeState.
     */
    private Context appContext;
    /**
     * Source of transfer state, playback state and KeyguardInfo, and target of every playback
     * command; set in the two-argument constructor from the shared instance.
     */
    private KeyguardServiceHelper controller;
    private Context keyguardContext;
    /**
     * Receives onStateChanged(0) when the version button is clicked; may be null, so onClick
     * checks it first.
     */
    private StateListener modeChangeCallback;

    // ==== UI组件 ====
    private ImageView albumArtView;          // 专辑封面
    private View panelView;                  // 控制面板容器
    private RelativeLayout controlLayout;    // 播放控制区
    private TextView modeTextView;           // 模式切换文字按钮

    // ==== 播放控制按钮 ====
    private ImageView prevButton;            // 上一首按钮
    private ImageView playButton;            // 播放/暂停按钮
    private ImageView nextButton;            // 下一首按钮
    private ImageView modeButton;            // 模式切换按钮
    private ImageView repeatButton;          // 循环模式按钮

    // ==== 进度条 ====
    private VProgressSeekbarCompat progressSeekBar; // 主进度条
    private TextView currentTimeText;        // 当前播放时间
    private TextView totalTimeText;          // 总时长

    // ==== 音量调节 ====
    private VProgressSeekbarCompat volumeSeekBar;   // 音量滑动条

    // ==== 布局容器 ====
    private View mediaContainer;             // 媒体控制区容器
    private View extraPanel;                 // 额外控制区

    // ==== 文本信息 ====
    private TextView titleText;              // 曲目标题
    private TextView subtitleText;           // 曲目副标题（艺人/专辑）

    // ==== 状态标志 ====
    private boolean isFirstItem;             // 是否为列表第一首
    private boolean isLastItem;              // 是否为列表最后一首
    /**
     * animateMediaPanel compares against this flag to skip a repeat animation, and initView writes
     * it directly without animating.
     */
    private boolean mediaPanelShown;         // 控制面板是否已展开

    /**
     * Inflation constructor; takes the shared helper instance that initView, refreshView and the
     * click handlers all dereference.
     */
    public KeyguardControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.appContext = context;
        this.controller = KeyguardServiceHelper.getInstance();
    }

    public KeyguardControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Applies the layout for the current transfer state without the panel animation, then fills
     * the text, navigation buttons and artwork. Views are set directly, so this suits first
     * display, when nothing should visibly move.
     */
    private void initView(KeyguardInfo info) {
        int transferState = this.controller.getTransferState();
        LogUtils2.log("KeyguardControlView", "initView:" + transferState);
        // Collapsed layout for state 2: panel at offset 0, media and extra areas GONE (8), mode
        // text VISIBLE (0). Setting mediaPanelShown false means a later refreshView in any other
        // state animates the panel open.
        if (transferState == 2) {
            this.mediaPanelShown = false;
            this.playButton.setImageResource(2131231367);
            this.panelView.setTranslationY(0.0f);
            this.mediaContainer.setVisibility(8);
            this.extraPanel.setVisibility(8);
            this.modeTextView.setVisibility(0);
            this.modeTextView.setAlpha(1.0f);
            // The control layout is shown only if control is available and the gallery check
            // passes; the repeat button becomes INVISIBLE (4), not GONE, so it keeps its space in
            // the layout.
            animateControlLayout(this.controller.isControlAvailable() && CommonUtils.isGallerySufficient(this.appContext));
            this.repeatButton.setVisibility(this.controller.isControlAvailable() ? 0 : 4);
        } else {
            // Expanded layout: panel moved down by the dimension, both containers visible at full
            // alpha, mode text GONE; this is the end state animateMediaPanel(true) reaches.
            this.mediaPanelShown = true;
            this.playButton.setImageResource(this.controller.isPlaying() ? 2131231364 : 2131231367);
            // The dimension is truncated to whole pixels before use, e.g. 123.6 px becomes 123.0.
            this.panelView.setTranslationY((float) ((int) getResources().getDimension(2131165668)));
            this.mediaContainer.setVisibility(0);
            this.mediaContainer.setAlpha(1.0f);
            this.extraPanel.setVisibility(0);
            this.extraPanel.setAlpha(1.0f);
            this.modeTextView.setVisibility(8);
            animateControlLayout(true);
            this.repeatButton.setVisibility(0);
            // State 1 gets one repeat icon; every other state except 2 gets the other.
            if (transferState == 1) {
                this.repeatButton.setImageResource(2131231297);
            } else {
                this.repeatButton.setImageResource(2131231380);
            }
            // Only the expanded path asks the helper to resync playback; refreshView does not.
            this.controller.syncPlaybackState();
        }

        String title = info.getTitle();
        String artist = info.getArtist();
        Bitmap artwork = info.getArtwork();
        this.titleText.setText(title);
        this.subtitleText.setText(artist);
        this.isFirstItem = info.isFirst();
        this.isLastItem = info.isLast();
        // Prev is disabled on the first item and next on the last, so a one-item list disables
        // both.
        this.prevButton.setEnabled(!this.isFirstItem);
        this.nextButton.setEnabled(!this.isLastItem);
        setAlbumArt(artwork);
    }

     /**
      * Switches between the expanded and collapsed layouts with 200 ms fades and a 300 ms slide,
      * all played together. The flag is updated before the animation starts, so a second call with
      * the same value during the animation returns at once.
      */
     private void animateMediaPanel(boolean show) {
        final boolean showMediaPanel = show;
        if (this.mediaPanelShown != showMediaPanel) {
            this.mediaPanelShown = showMediaPanel;
            LogUtils2.log("KeyguardControlView", "mediaPushChangeAni:" + showMediaPanel);
            int panelHeight = (int) getResources().getDimension(2131165668);
            AnimatorSet animatorSet = new AnimatorSet();

            ObjectAnimator showContainerAnimator;
            ObjectAnimator showExtraAnimator;
            ObjectAnimator hideModeAnimator;
            ObjectAnimator slideDownAnimator;

            // Views about to fade in are made VISIBLE at alpha 0 first so the fade starts from
            // nothing; views fading out stay visible and are set GONE only in onAnimationEnd.
            if (showMediaPanel) {
                this.mediaContainer.setVisibility(0);
                this.mediaContainer.setAlpha(0.0f);
                this.extraPanel.setVisibility(0);
                this.extraPanel.setAlpha(0.0f);
                showContainerAnimator = AnimationUtils2.createAlphaAnimator(this.mediaContainer, 0.0f, 1.0f, 200, AnimationUtils2.createBezierInterpolator(0.4f, 0.0f, 0.6f, 1.0f));
                showExtraAnimator = AnimationUtils2.createAlphaAnimator(this.extraPanel, 0.0f, 1.0f, 200, AnimationUtils2.createBezierInterpolator(0.4f, 0.0f, 0.6f, 1.0f));
                hideModeAnimator = AnimationUtils2.createAlphaAnimator(this.modeTextView, 1.0f, 0.0f, 200, AnimationUtils2.createBezierInterpolator(0.4f, 0.0f, 0.6f, 1.0f));
                // The slide targets panelHeight when expanding and 0 when collapsing, the same
                // offsets initView sets directly.
                slideDownAnimator = AnimationUtils2.createTranslateYToAnimator(this.panelView, (float) panelHeight, 300, AnimationUtils2.createBezierInterpolator(0.15f, 0.25f, 0.15f, 1.0f));
            } else {
                this.modeTextView.setVisibility(0);
                this.modeTextView.setAlpha(0.0f);
                // In this branch the same four variables run the opposite fades: containers out,
                // mode text in.
                showContainerAnimator = AnimationUtils2.createAlphaAnimator(this.mediaContainer, 1.0f, 0.0f, 200, AnimationUtils2.createBezierInterpolator(0.4f, 0.0f, 0.6f, 1.0f));
                showExtraAnimator = AnimationUtils2.createAlphaAnimator(this.extraPanel, 1.0f, 0.0f, 200, AnimationUtils2.createBezierInterpolator(0.4f, 0.0f, 0.6f, 1.0f));
                hideModeAnimator = AnimationUtils2.createAlphaAnimator(this.modeTextView, 0.0f, 1.0f, 200, AnimationUtils2.createBezierInterpolator(0.4f, 0.0f, 0.6f, 1.0f));
                slideDownAnimator = AnimationUtils2.createTranslateYToAnimator(this.panelView, 0.0f, 300, AnimationUtils2.createBezierInterpolator(0.15f, 0.25f, 0.15f, 1.0f));
            }

            animatorSet.playTogether(new Animator[]{slideDownAnimator, showContainerAnimator, showExtraAnimator, hideModeAnimator});
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    LogUtils2.log("KeyguardControlView", "onAnimationEnd");
                    // Hides whichever side finished fading out, so GONE views stop taking layout
                    // space.
                    if (showMediaPanel) {
                        KeyguardControlView.this.modeTextView.setVisibility(8);
                    } else {
                        KeyguardControlView.this.mediaContainer.setVisibility(8);
                        KeyguardControlView.this.extraPanel.setVisibility(8);
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    LogUtils2.log("KeyguardControlView", "onAnimationStart");
                }
            });
            animatorSet.start();
        }
    }

    /**
     * A null KeyguardInfo leaves the view as it is.
     */
    public void applyControllerInfo() {
        KeyguardInfo data = this.controller.getKeyguardInfo();
        if (data != null) {
            initView(data);
        }
    }

    /**
     * In state 2 the play icon is not touched, keeping the one initView or refreshView set for
     * that state.
     */
    public void setPlayButtonState(boolean playing) {
        if (this.controller.getTransferState() != 2) {
            if (playing) {
                this.playButton.setImageResource(2131231364);
            } else {
                this.playButton.setImageResource(2131231367);
            }
        }
    }

    /**
     * Resets only the play icon, progress value and current-time text; the maximum and total-time
     * text keep their values.
     */
    public void resetProgressView() {
        this.playButton.setImageResource(2131231367);
        this.progressSeekBar.setProgress(0);
        this.currentTimeText.setText("00:00");
    }

    public void refresh(KeyguardInfo data) {
        refreshView(data);
    }

    /**
     * Animated counterpart of initView. The panel animation starts first from the state, then
     * text, artwork and navigation update; state 2 returns early after setting the collapsed
     * controls.
     */
    public void refreshView(KeyguardInfo data) {
        int transferState = this.controller.getTransferState();
        LogUtils2.log("KeyguardControlView", "refreshView :" + transferState);
        animateMediaPanel(transferState != 2);
        String title = data.getTitle();
        String artist = data.getArtist();
        Bitmap artwork = data.getArtwork();
        this.titleText.setText(title);
        this.subtitleText.setText(artist);
        setAlbumArt(artwork);
        this.isFirstItem = data.isFirst();
        this.isLastItem = data.isLast();
        this.prevButton.setEnabled(!this.isFirstItem);
        this.nextButton.setEnabled(!this.isLastItem);
        if (transferState == 2) {
            this.playButton.setImageResource(2131231367);
            animateControlLayout(this.controller.isControlAvailable() && CommonUtils.isGallerySufficient(this.appContext));
            this.repeatButton.setVisibility(this.controller.isControlAvailable() ? 0 : 4);
            return;
        }
        animateControlLayout(true);
        this.playButton.setImageResource(this.controller.isPlaying() ? 2131231364 : 2131231367);
        this.repeatButton.setVisibility(0);
        if (transferState == 1) {
            this.repeatButton.setImageResource(2131231297);
        } else {
            this.repeatButton.setImageResource(2131231380);
        }
    }

    /**
     * Fades the control layout in or out over 200 ms. It is skipped when the layout is already
     * VISIBLE for show or INVISIBLE for hide; a GONE layout asked to hide still runs the fade and
     * ends INVISIBLE.
     */
    public void animateControlLayout(boolean show) {
        int visibility = this.controlLayout.getVisibility();
        boolean shouldAnimate = true;
        // 已处于目标可见状态时不再执行动画
        if (!show ? visibility == 4 : visibility == 0) {
            shouldAnimate = false;
        }
        if (shouldAnimate) {
            ObjectAnimator animator;
            if (show) {
                ObjectAnimator showCanAnimator = AnimationUtils2.createAlphaAnimator(this.controlLayout, 0.0f, 1.0f, 200, AnimationUtils2.createBezierInterpolator(0.4f, 0.0f, 0.6f, 1.0f));
                showCanAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // Alpha 0 and VISIBLE are applied when the fade starts, so the layout
                        // cannot flash at full alpha before the animator's first frame.
                        KeyguardControlView.this.controlLayout.setAlpha(0.0f);
                        KeyguardControlView.this.controlLayout.setVisibility(0);
                    }
                });
                animator = showCanAnimator;
            } else {
                ObjectAnimator showCanAnimator2 = AnimationUtils2.createAlphaAnimator(this.controlLayout, 1.0f, 0.0f, 200, AnimationUtils2.createBezierInterpolator(0.4f, 0.0f, 0.6f, 1.0f));
                showCanAnimator2.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // INVISIBLE, not GONE, so the area keeps its size and surrounding views do
                        // not shift.
                        KeyguardControlView.this.controlLayout.setVisibility(4);
                    }
                });
                animator = showCanAnimator2;
            }
            animator.start();
        }
    }

    public void setAlbumArt(Bitmap albumArt) {
        // A null bitmap, or one with width or height 1, is ignored and the previous artwork stays;
        // e.g. a 1x300 bitmap is skipped because its width is 1.
        if (albumArt != null && albumArt.getHeight() != 1 && albumArt.getWidth() != 1) {
            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), albumArt);
            // Corner radius is truncated to whole pixels.
            roundedBitmapDrawable.setCornerRadius((int) getResources().getDimension(2131165690));
            this.albumArtView.setImageDrawable(roundedBitmapDrawable);
        }
    }

    /**
     * Sets the first/last flags from an index, e.g. index 0 of 1 item gives both true and disables
     * both buttons; with 0 items index 0 counts as first but not last, since 0 is not -1.
     */
    public void updateNavigationState(int currentIndex, int totalItems) {
        if (currentIndex == totalItems - 1) {
            this.isLastItem = true;
        } else {
            this.isLastItem = false;
        }
        if (currentIndex == 0) {
            this.isFirstItem = true;
        } else {
            this.isFirstItem = false;
        }
        this.prevButton.setEnabled(!this.isFirstItem);
        this.nextButton.setEnabled(!this.isLastItem);
    }

    @Override
    public void onClick(View view) {
        // Ids not listed are ignored; only the version button bypasses the controller and goes to
        // the callback.
        switch (view.getId()) {
            case R.id.pause_btn:
                this.controller.playOrPause();
                return;
            case R.id.skip_next_btn:
                this.controller.skipNext();
                return;
            case R.id.skip_prev_btn:
                this.controller.skipPrevious();
                return;
            case R.id.two_button:
                this.controller.toggleMode();
                return;
            case R.id.version_btn:
                if (this.modeChangeCallback != null) {
                    this.modeChangeCallback.onStateChanged(0);
                }
                return;
        }
    }

    /**
     * Reloads the mode label after a configuration change such as a locale switch, so it uses the
     * new resources.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.modeTextView != null) {
            String modeText;
            // The tag holds the Boolean stored by setModeState; a missing tag is treated as off
            // and gets the same string as false.
            if (this.modeTextView.getTag() == null) {
                modeText = getResources().getString(2131755433);
            } else if (((Boolean) this.modeTextView.getTag()).booleanValue()) {
                modeText = getResources().getString(2131755431);
            } else {
                modeText = getResources().getString(2131755433);
            }
            this.modeTextView.setText(modeText);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.panelView = findViewById(R.id.panel_view);
         modeButton = findViewById(R.id.version_btn);
        this.modeButton.setOnClickListener(this);
        this.progressSeekBar = (VProgressSeekbarCompat) findViewById(R.id.seekbar);
        this.progressSeekBar.w(true, -1, -2);
        this.progressSeekBar.i(true);
        this.progressSeekBar.setVigourStyle(true);
        if (this.progressSeekBar != null) {
            // Clears only the top and bottom padding, keeping start and end.
            this.progressSeekBar.setPadding(this.progressSeekBar.getPaddingStart(), 0, this.progressSeekBar.getPaddingEnd(), 0);
        }
        this.currentTimeText = (TextView) findViewById(R.id.current_time);
        this.totalTimeText = (TextView) findViewById(R.id.total_time);
        this.mediaContainer = findViewById(R.id.media_control_layout);
        // Initial maximum of 1000; updateProgress replaces it with each reported duration.
        this.progressSeekBar.getProgressBar().setMax(1000);
        this.progressSeekBar.setOnSeekBarChangeListener(new VProgressSeekbarCompat.e_2() {
            @Override
            public void a(VProgressSeekbarCompat seekBar) {
            }

            @Override
            public void b(VProgressSeekbarCompat seekBar, int i, boolean flag) {
            }

            // Of the three listener callbacks only c acts, sending the bar's progress to the
            // controller; a and b are empty.
            @Override
            public void c(VProgressSeekbarCompat seekBar) {
                KeyguardControlView.this.controller.seekTo(seekBar.getProgress());
            }
        });
        this.extraPanel = findViewById(R.id.extra_panel);
        this.volumeSeekBar = (VProgressSeekbarCompat) findViewById(R.id.volume_seekbar);
        this.volumeSeekBar.w(true, -1, -2);
        this.volumeSeekBar.i(true);
        this.volumeSeekBar.setVigourStyle(true);
        this.volumeSeekBar.setOnSeekBarChangeListener(new VProgressSeekbarCompat.e_2() {
            @Override
            public void a(VProgressSeekbarCompat seekBar) {
            }

            @Override
            public void b(VProgressSeekbarCompat seekBar, int i, boolean flag) {
            }

            // As with the progress bar, only callback c sends the slider value to the controller
            // as the new volume.
            @Override
            public void c(VProgressSeekbarCompat seekBar) {
                int volume = seekBar.getProgress();
                KeyguardControlView.this.controller.setVolume(volume);
            }
        });
        // The mode text view has id two_button, which onClick routes to toggleMode.
        this.modeTextView = (TextView) findViewById(R.id.two_button);
        this.modeTextView.setOnClickListener(this);
        this.albumArtView =  findViewById(R.id.iv_album_art);
        this.repeatButton = findViewById(R.id.ib_repeat);
        this.titleText = findViewById(R.id.song_title);
        this.subtitleText = findViewById(R.id.artist_album);
        this.prevButton =  findViewById(R.id.skip_prev_btn);
        this.playButton =  findViewById(R.id.pause_btn);
        this.nextButton =  findViewById(R.id.skip_next_btn);
        this.controlLayout =  findViewById(R.id.control_layout);
        CommonUtils.applyViewStyle(this.controlLayout, 0);
        this.prevButton.setOnClickListener(this);
        this.nextButton.setOnClickListener(this);
        this.playButton.setOnClickListener(this);
    }

    /**
     * Swaps the placeholder in and hides the control container with GONE; nothing in this view
     * reverses it.
     */
    public void showPlaceholder() {
        findViewById(R.id.placeholder_container).setVisibility(0);
        findViewById(R.id.control_container).setVisibility(8);
    }

    /**
     * Position and duration go to the bar and are formatted for both time labels; the bar then
     * uses the duration's units, which seekTo later receives back.
     */
    public void updateProgress(KeyguardPositionInfo data) {
        this.progressSeekBar.setProgress(data.getPosition());
        this.progressSeekBar.getProgressBar().setMax(data.getDuration());
        this.currentTimeText.setText(CommonUtils.formatDuration(data.getPosition()));
        this.totalTimeText.setText(CommonUtils.formatDuration(data.getDuration()));
    }

    /**
     * Stores the mode as a Boolean tag for onConfigurationChanged, sets the label and animates the
     * background between two colors. Turning off runs the colors in reverse with a different
     * curve. The background must be a GradientDrawable or the cast throws.
     */
    public void setModeState(boolean isModeOn) {
        this.modeTextView.setTag(Boolean.valueOf(isModeOn));
        this.modeTextView.setText(getResources().getString(isModeOn ? 2131755431 : 2131755433));
        GradientDrawable background = (GradientDrawable) this.modeTextView.getBackground();
        if (isModeOn) {
            AnimationUtils2.animateBackgroundColor(this.appContext.getResources().getColor(2131099867), this.appContext.getResources().getColor(2131099868), background, new PathInterpolator(0.4f, 0.0f, 0.6f, 1.0f));
            return;
        }
        AnimationUtils2.animateBackgroundColor(this.appContext.getResources().getColor(2131099868), this.appContext.getResources().getColor(2131099867), background, new PathInterpolator(0.22f, 0.0f, 0.57f, 1.0f));
    }

    /**
     * Animated counterpart of applyControllerInfo; a null KeyguardInfo leaves the view unchanged.
     */
    public void refreshFromController() {
        KeyguardInfo info = this.controller.getKeyguardInfo();
        if (info != null) {
            refreshView(info);
        }
    }

    public void setKeyguardContext(Context context) {
        this.keyguardContext = context;
    }

    public void setModeChangeCallback(StateListener callback) {
        this.modeChangeCallback = callback;
    }

    /**
     * Moves the slider only; the controller's volume changes through the listener set in
     * onFinishInflate.
     */
    public void setVolumeProgress(int progress) {
        this.volumeSeekBar.setProgress(progress);
    }
}
