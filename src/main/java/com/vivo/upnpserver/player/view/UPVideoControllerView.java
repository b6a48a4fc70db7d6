/*
 * Drives a playback overlay: a top panel with the title and back button, a bottom panel with
 * play/pause, a seek bar and time labels, a spinning album-art disc and an error view. It reads
 * position, duration, buffering and screen mode from a PlayerControl passed to setMediaPlayer,
 * which has to be set before the show, toggle and update methods run, since they call it directly.
 * Showing the controls posts a self-rescheduling progress task and, optionally, an auto-hide task;
 * hiding cancels the progress task and clears the visible flag that gates rescheduling. A seeking
 * flag shared by the seek listener and refreshProgress freezes progress updates during a drag.
 * Back, side-button and retry events are forwarded to a VideoControlListener.
 */
package com.vivo.upnpserver.player.view;

import player.PlayerControl;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowInsets;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torviria.widget.vgearseekbar.VProgressSeekbarCompat;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.player.bean.IVideoInfo;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.NetworkUtils;

import java.lang.reflect.Method;

import listener.ErrorControlListener;
import listener.VideoControlListener;

import videoutil.ResourceUtils;
import videoutil.RotationUtils;
import videoutil.ScreenUtils;
import videoutil.VideoOrientationUtils;
import videoutil.WindowUtils;

/**
 * 视频的默认控制器。
 */
public class UPVideoControllerView extends FrameLayout {
    /**
     * The two panels are always shown and hidden together by showControls and
     * hideControlsAnimated.
     */
    private View topPanel;
    private View bottomPanel;
    private PlayerControl mediaPlayer;
    private Context context;
    private VideoControlListener controlListener;
    private VProgressSeekbarCompat progressSeekBar;
    private ImageView playPauseButton;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private Animation topEnterAnimation;
    private Animation topExitAnimation;
    private Animation bottomEnterAnimation;
    private Animation bottomExitAnimation;
    private TextView titleText;
    private ImageView backButton;
    private ImageView sideButton;
    /**
     * Set true in showControls and false in hideControlsAnimated; the progress task reschedules
     * itself only while this is true, and hiding returns early when it is already false.
     */
    private boolean controlsVisible;
    /**
     * True from the seek listener's start callback until its final callback; while set,
     * refreshProgress returns 0 without touching the views.
     */
    private boolean seeking;
    /**
     * Target position in milliseconds, derived from the seek bar's 0..1000 value and applied when
     * the drag finishes.
     */
    private long seekTarget;
    /**
     * Filled by adjustForNotch through reflection and read only by adjustLayoutForScreen.
     */
    private Rect mSafeInsets;
    /**
     * mBottomMargin and the margins below are the layout's original values, captured in bindViews
     * so cutout and navigation-bar adjustments can add to them or restore them.
     */
    private int mBottomMargin = 0;
    private int playButtonLeftMargin = 0;
    private int sideButtonRightMargin = 0;
    private int backButtonLeftMargin = 0;
    private int totalTimeRightMargin = 0;
    private ImageView albumArt;
    /**
     * The disc turns from 0 to 359 degrees over 25000 ms and repeats indefinitely at constant
     * speed.
     */
    private  int rotationDuration = 25000;
    private  float rotationStart = 0;
    private  float rotationEnd = 359;
    private  String rotationProperty = "rotation";
    private ObjectAnimator rotationAnimator;
    /**
     * Sizes in pixels; the 178 px album drawn at offset 66 on the 310 px cover sits exactly
     * centred, since (310 - 178) / 2 = 66.
     */
    private int albumSize = 178;
    private int coverSize = 310;

    /**
     * A new retriever is created on each loadAlbumArt call with a non-null path and is released
     * before that call returns.
     */
    private MediaMetadataRetriever metadataRetriever;
    private UPVideoErrorView errorView;
    private static final String TAG = "UPVideoControllerView";
    /**
     * Posted by showControls with its timeout, so the controls hide themselves with the exit
     * animation.
     */
    private final Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };
    /**
     * Refreshes the bar, then schedules the next run on the next whole second of playback: at
     * position 3450 ms the delay is 1000 - 450 = 550 ms. It stops rescheduling while seeking,
     * while hidden or while paused, and starts again when something posts it.
     */
    private final Runnable progressUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            int pos = refreshProgress();
            if (!seeking && controlsVisible && mediaPlayer.isPlaying()) {
                postDelayed(progressUpdateRunnable, 1000 - (pos % 1000));
            }
        }
    };

    /**
     * Stores the context for drawable lookups in updatePlayButton, then inflates and binds the
     * child views.
     */
    public UPVideoControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public UPVideoControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        initView();
    }

    /**
     * Coordinates a drag with the progress task: the first override stops updates, the second
     * records the target, the third seeks and restarts updates.
     */
    private final VProgressSeekbarCompat.c_2 seekListener = new VProgressSeekbarCompat.c_2() {
        @Override
        public void a(VProgressSeekbarCompat seekBar) {
            // Keeps the controls up for 3 s without replaying the enter animation, and stops the
            // progress task so it does not move the thumb under the finger.
            showControls(3000, false);
            seeking = true;
            removeCallbacks(progressUpdateRunnable);
        }

        @Override
        public void b(VProgressSeekbarCompat seekBar, int value, boolean stop) {
            // Values without the stop flag are ignored, so seekTarget and the label change only
            // when this flag is true.
            if (!stop) {
                return;
            }
            long duration = mediaPlayer.getDuration();
            // Maps the 0..1000 scale to milliseconds, using long arithmetic: duration 200000 and
            // value 250 give 50000.
            seekTarget = (duration * value) / 1000;
            if (currentTimeText != null) {
                currentTimeText.setText(ResourceUtils.formatTime((int) seekTarget));
            }
        }

        @Override
        public void c(VProgressSeekbarCompat seekBar) {
            // seekTarget is then reset to 0, so a later finish with no recorded value seeks to
            // position 0.
            mediaPlayer.seekTo((int) seekTarget);
            seeking = false;
            seekTarget = 0;
            post(progressUpdateRunnable);
        }
    };

    /**
     * Each tap flips playback and restarts the 3 s auto-hide timer without the enter animation.
     */
    private OnClickListener playPauseListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            togglePlayPause();
            showControls(3000, false);
        }
    };


    /**
     * Only forces the back button visible; it never hides it, so hiding is left to
     * hideControlsAnimated.
     */
    void updateBackButton() {
        if (ScreenUtils.isBackAlwaysVisible(getContext())) {
            backButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 开始播放
     */
    private void startPlayback() {
        // updatePlayButton afterwards swaps the icon and reposts the progress task, which had
        // stopped when playback paused.
        Logger2.i(TAG, "play");
        mediaPlayer.start();
        updatePlayButton();
    }

    /**
     * 暂停播放
     */
    private void pausePlayback() {
        Logger2.i(TAG, "pause");
        // Also pauses the disc rotation so it keeps its current angle.
        mediaPlayer.pause();
        updatePlayButton();
        pauseAnimation();
    }

    /**
     * Cancels both pending tasks without changing controlsVisible or the panels' visibility.
     */
    public void removePendingCallbacks() {
        removeCallbacks(progressUpdateRunnable);
        removeCallbacks(hideControlsRunnable);
    }

    public void resumeAnimation() {
        // Continues a paused rotation from its current angle; it has no effect before loadAlbumArt
        // has built the animator or after cancelAnimation has cleared it.
        Logger2.d(TAG, "resumeAnimation");
        if (rotationAnimator != null) {
            rotationAnimator.resume();
        }
    }

    public void showControlsWithCutout() {
        // Shows the controls with the enter animation and a 3 s timeout; on Android P and later,
        // on cutout screens, it then reads the safe insets and shifts the controls clear of the
        // cutout.
        showControlsTimed(3000);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && NetworkUtils.isCutoutScreen()) {
            adjustForNotch();
        }
    }


    /**
     * Each reflective step logs its own failure and leaves mSafeInsets unchanged. If the panel is
     * not attached, getRootWindowInsets returns null, the invocation throws, and the exception is
     * caught, so no adjustment is made.
     */
    private void adjustForNotch() {
        Class displayCutoutClass = null;
        Object displayCutout = null;
        try {
            displayCutoutClass = Class.forName("android.view.DisplayCutout");
        } catch (ClassNotFoundException e) {
            Logger2.e(TAG, "DisplayCutout :" + e.toString());
        }
        try {
            Method method = WindowInsets.class.getMethod("getDisplayCutout");
            displayCutout = method.invoke(bottomPanel.getRootWindowInsets());
        } catch (Exception e) {
            Logger2.e(TAG, " getDisplayCutout: " + e.toString());
        }

        if (displayCutout != null && displayCutoutClass != null) {
            try {
                // Fetches the whole safe-inset Rect, all four sides, not just the top.
                Method getSafeInsetTop = displayCutoutClass.getMethod("getSafeInsets");
                mSafeInsets = (Rect) getSafeInsetTop.invoke(displayCutout);
                Logger2.d(TAG, "mSafeInsets:" + mSafeInsets.toString());
                adjustLayoutForScreen();
            } catch (Exception e) {
                Logger2.e(TAG, " e = " + e.toString());
            }
        }

    }

    public void showControlsTimed(int timeoutMillis) {
        showControls(timeoutMillis, true);
    }

    /**
     * Refreshes the labels before the panels appear, and shows the system bars; the context must
     * be an Activity for the casts. Screen mode 1 raises the bottom panel by the navigation-bar
     * height on top of its original margin, for example 20 + 126 = 146 px. Mode 2 reserves that
     * height on the right side in landscape-right and on the left side otherwise. Any other mode
     * leaves the margins alone.
     */
    public void showControls(int timeoutMillis, boolean center) {
        refreshProgress();
        WindowUtils.showSystemBars((Activity) getContext(), true);

        Logger2.i(TAG, "    show ");
        backButton.setVisibility(View.VISIBLE);
        topPanel.setVisibility(View.VISIBLE);
        bottomPanel.setVisibility(View.VISIBLE);
        int bottomBarHeight = RotationUtils.getNavigationBarHeight((Activity) getContext());
        RelativeLayout.LayoutParams playLayoutParams = (RelativeLayout.LayoutParams) bottomPanel.getLayoutParams();

        RelativeLayout.LayoutParams topRelativeLayoutParams = (RelativeLayout.LayoutParams) topPanel.getLayoutParams();

        // Margins are rebuilt from the saved originals rather than the current values, so repeated
        // shows do not keep adding the bar height.
        if (mediaPlayer.getScreenMode() == 1) {
            playLayoutParams.setMargins(playLayoutParams.leftMargin, playLayoutParams.topMargin, playLayoutParams.rightMargin, mBottomMargin + bottomBarHeight);
            bottomPanel.setLayoutParams(playLayoutParams);
        } else if (mediaPlayer.getScreenMode() == 2) {
            Logger2.i(TAG, "    rotation " + ((Activity) getContext()).getWindowManager().getDefaultDisplay().getRotation() + "       right =" + VideoOrientationUtils.isLandscapeRight(getContext()));
            if (VideoOrientationUtils.isLandscapeRight(getContext())) {
                playLayoutParams.setMargins(0, playLayoutParams.topMargin, bottomBarHeight, playLayoutParams.bottomMargin);
                topRelativeLayoutParams.setMargins(0, topRelativeLayoutParams.topMargin, bottomBarHeight, playLayoutParams.bottomMargin);
                bottomPanel.setLayoutParams(playLayoutParams);
                topPanel.setLayoutParams(topRelativeLayoutParams);
            } else {
                playLayoutParams.setMargins(bottomBarHeight, playLayoutParams.topMargin, 0, playLayoutParams.bottomMargin);
                topRelativeLayoutParams.setMargins(bottomBarHeight, topRelativeLayoutParams.topMargin, 0, topRelativeLayoutParams.bottomMargin);
                bottomPanel.setLayoutParams(playLayoutParams);
                topPanel.setLayoutParams(topRelativeLayoutParams);
            }

        }
        // center only chooses whether the enter animations play; visibility is set either way.
        if (center) {
            topPanel.startAnimation(topEnterAnimation);
            bottomPanel.startAnimation(bottomEnterAnimation);
        }
        controlsVisible = true;
        updatePlayButton();
        post(progressUpdateRunnable);
        // A timeout of 0 or less neither cancels nor schedules the auto-hide task, so an earlier
        // timer may still fire.
        if (timeoutMillis > 0) {
            removeCallbacks(hideControlsRunnable);
            postDelayed(hideControlsRunnable, timeoutMillis);
        }
    }

    /**
     * Returns the current position in milliseconds for the progress task's delay, or 0 when there
     * is no player or a drag is in progress.
     */
    private int refreshProgress() {
        if (mediaPlayer == null || seeking) {
            return 0;
        }
        int position = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        if (progressSeekBar != null) {
            if (duration > 0) {
                // Scales to the bar's 0..1000 maximum, with long arithmetic so large positions
                // cannot overflow: 45000 of 180000 ms gives 250. An unknown duration of 0 or less
                // leaves the bar where it was.
                progressSeekBar.setProgress((int) ((position * 1000L) / duration));
            }

            int buffer = mediaPlayer.getBufferPercentage();
            // The buffer percentage 0..100 is multiplied by 10 onto the same 0..1000 scale, so 37
            // % becomes 370.
            progressSeekBar.getProgressBar().setSecondaryProgress(buffer * 10);
        }

        currentTimeText.setText(ResourceUtils.formatTime(position));
        totalTimeText.setText(ResourceUtils.formatTime(duration));

        return position;
    }

    /**
     * 加载专辑图片。类似于甩碟
     */
    public void loadAlbumArt(String previewPath) {
        // The view is made visible and the rotation is started even when the path is null or holds
        // no picture; only the image content depends on the path.
        albumArt.setVisibility(View.VISIBLE);
        Logger2.d(TAG, "previewPath : " + previewPath);
        if (previewPath != null) {
            Logger2.d(TAG, "previewPath ！= null ");
            metadataRetriever = new MediaMetadataRetriever();
            try {
                metadataRetriever.setDataSource(previewPath);
            } catch (Exception e) {
                Logger2.e(TAG, "showMusicBackgroundIcon Exception");
            }

            byte[] bytes = metadataRetriever.getEmbeddedPicture();
            if (bytes != null) {
                // Undecodable bytes yield a null bitmap, and the helpers below pass null along, so
                // setImageBitmap receives null and the view shows no image.
                Bitmap originalBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                Bitmap scaledBitmap = scaleBitmap(originalBitmap, albumSize, albumSize);
                // 转为圆形专辑
                Bitmap roundAlbum = toRoundBitmap(scaledBitmap);
                // 加载底盘
                Bitmap coverBitmap = BitmapFactory.decodeResource(getResources(), 2131231822);
                // The cover is stretched to 310 x 310 whatever its source shape, which the fixed
                // offset in mergeBitmaps relies on.
                coverBitmap = scaleBitmap(coverBitmap, coverSize, coverSize);
                // 合并底盘和专辑
                Bitmap finalAlbumArt = mergeBitmaps(coverBitmap, roundAlbum);
                albumArt.setImageBitmap(finalAlbumArt);
            }
            try {
                metadataRetriever.release();
            } catch (Exception e) {
                Logger2.e(TAG, "MediaMetadataRetriever release exception:" + e.toString());
            }
        }

        // Animates the view's rotation property; each call builds and starts a new animator.
        rotationAnimator = ObjectAnimator.ofFloat(albumArt, rotationProperty, rotationStart, rotationEnd).setDuration(rotationDuration);
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.setInterpolator(new LinearInterpolator());

        rotationAnimator.start();
    }

    /**
     * Draws the album at a fixed offset of 66 px, correct only for a 310 px cover and a 178 px
     * album; changing either size moves the album off centre. The result copies the background's
     * size and pixel format and returns null if either input is null.
     */
    private Bitmap mergeBitmaps(Bitmap backgroundBitmap, Bitmap albumArt) {
        if ((backgroundBitmap == null) || (albumArt == null)) {
            Logger2.d(TAG, "mergeBitmap bitmap is null, return null");
            return null;
        }
        // 创建一个空的位图
        Bitmap mergedBitmap = Bitmap.createBitmap(backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), backgroundBitmap.getConfig());
        // 创建一个画布
        Canvas canvas = new Canvas(mergedBitmap);
        // An identity matrix draws the cover at the origin, unscaled.
        Matrix matrix = new Matrix();
        // 将底盘绘制到画布上
        canvas.drawBitmap(backgroundBitmap, matrix, null);
        // 将专辑绘制到画布上，在中间位置
        canvas.drawBitmap(albumArt, 66, 66, null); // 根据background，覆盖albumArt的坐标
        return mergedBitmap;
    }

    /**
     * 将bitmap转为圆形，同时如果不是正方形，裁剪
     */
    public Bitmap toRoundBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            Logger2.d(TAG, "toRoundBitmap bitmap is null, return null");
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
        if (width <= height) {
            roundPx = width / 2.0F;
            top = 0;
            bottom = width;
            left = 0;
            right = width;
            height = width;
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            roundPx = height / 2;
            float clip = (width - height) / 2;
            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;
            width = height;
            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;

        }
        // ARGB_8888 keeps an alpha channel, so the corners outside the circle stay transparent.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;

        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
        final RectF rectF = new RectF(dst);


        paint.setAntiAlias(true);//设置画笔无锯齿

        canvas.drawARGB(0, 0, 0, 0); //填充整个Canvas

        paint.setColor(color);

        // Only the alpha of this circle matters, because SRC_IN in the next step keeps the source
        // pixels where the destination is opaque and takes their colour from the bitmap.
        canvas.drawCircle(roundPx, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));//设置两张图片相交时的模式
        canvas.drawBitmap(bitmap, src, dst, paint); //以Mode.SRC_IN模式合并bitmap和已经draw了的Circle

        return output;
    }

    /**
     * 将图片进行缩放
     *
     * @param origin    原始图片
     * @param newWidth  新图片的宽度
     * @param newHeight 新图片的高度
     */
    private Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        if (origin == null) {
            Logger2.d(TAG, "sizeDrawable bitmap is null, return null");
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        //取得想要缩放的matrix参数
        matrix.postScale(scaleWidth, scaleHeight);
        //得到新的图片
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);

    }

    /**
     * Screen mode 1 makes the top panel taller by the top inset plus 60 dp and pads its content
     * below the cutout. Screen mode 2 adds the left inset plus 14 dp to the left-hand buttons in
     * landscape-right, and otherwise the right inset plus 14 dp to the right-hand views. The other
     * side is reset to its saved margins so that a rotation does not leave stale spacing.
     */
    private void adjustLayoutForScreen() {
        Logger2.d(TAG, "adjustHoleScreen");
        if (mediaPlayer.getScreenMode() == 1) {
            RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) topPanel.getLayoutParams();
            titleLayoutParams.height = mSafeInsets.top + NetworkUtils.dp2px(60);

            topPanel.setPadding(0, mSafeInsets.top, 0, 0);
            topPanel.setLayoutParams(titleLayoutParams);
        } else if (mediaPlayer.getScreenMode() == 2) {
            Logger2.i(TAG, "    rotation " + ((Activity) getContext()).getWindowManager().getDefaultDisplay().getRotation() + "       right =" + VideoOrientationUtils.isLandscapeRight(getContext()));
            LinearLayout.LayoutParams playLayoutParams = (LinearLayout.LayoutParams) playPauseButton.getLayoutParams();
            LinearLayout.LayoutParams fullscreenLayoutParams = (LinearLayout.LayoutParams) sideButton.getLayoutParams();
            LinearLayout.LayoutParams backLayoutParams = (LinearLayout.LayoutParams) backButton.getLayoutParams();
            LinearLayout.LayoutParams totalTimeLayoutParams = (LinearLayout.LayoutParams) totalTimeText.getLayoutParams();
            if (VideoOrientationUtils.isLandscapeRight(getContext())) {
                playLayoutParams.leftMargin = mSafeInsets.left + NetworkUtils.dp2px(14);
                playPauseButton.setLayoutParams(playLayoutParams);

                backLayoutParams.leftMargin = mSafeInsets.left + NetworkUtils.dp2px(14);
                backButton.setLayoutParams(backLayoutParams);

                fullscreenLayoutParams.rightMargin = sideButtonRightMargin;
                sideButton.setLayoutParams(fullscreenLayoutParams);

                totalTimeLayoutParams.rightMargin = totalTimeRightMargin;
                totalTimeText.setLayoutParams(totalTimeLayoutParams);
            } else {
                playLayoutParams.leftMargin = playButtonLeftMargin;
                playPauseButton.setLayoutParams(playLayoutParams);

                backLayoutParams.leftMargin = backButtonLeftMargin;
                backButton.setLayoutParams(backLayoutParams);

                fullscreenLayoutParams.rightMargin = mSafeInsets.right + NetworkUtils.dp2px(14);
                sideButton.setLayoutParams(fullscreenLayoutParams);

                totalTimeLayoutParams.rightMargin = mSafeInsets.right + NetworkUtils.dp2px(14);
                totalTimeText.setLayoutParams(totalTimeLayoutParams);
            }

        }
    }

    public void hideControls() {
        hideControlsAnimated(true);
    }

    /**
     * Hides the system bars and cancels progress updates. A pending auto-hide task that fires
     * later finds controlsVisible false and does nothing. The back button stays visible when the
     * screen setting asks for it.
     */
    public void hideControlsAnimated(boolean animate) {
        if (!controlsVisible) return;

        WindowUtils.hideSystemBars((Activity) getContext(), true);

        if (!ScreenUtils.isBackAlwaysVisible(getContext())) {
            backButton.setVisibility(View.GONE);
        }
        if (animate) {
            topPanel.startAnimation(topExitAnimation);
            bottomPanel.startAnimation(bottomExitAnimation);
        }
        // The panels are set GONE right after the exit animations start, not when they finish.
        topPanel.setVisibility(View.GONE);
        bottomPanel.setVisibility(View.GONE);
        removeCallbacks(progressUpdateRunnable);
        controlsVisible = false;
    }

    public boolean isShowing() {
        return controlsVisible;
    }

    public void resetErrorView() {
        errorView.reset();
    }

    /**
     * The player must not be null, because updatePlayButton queries isPlaying at once.
     */
    public void setMediaPlayer(PlayerControl player) {
        mediaPlayer = player;
        updatePlayButton();
    }

    private void initView() {
        // The layout must be inflated before bindViews looks up children; the animations are
        // loaded from the application context.
        LayoutInflater.from(getContext()).inflate(2131493215, this);
        loadAnimations();
        bindViews();
    }

    private void loadAnimations() {
        topEnterAnimation = AnimationUtils.loadAnimation(getContext().getApplicationContext(), com.vivo.upnpserver.R.anim.screens_player_top_enter);
        topExitAnimation = AnimationUtils.loadAnimation(getContext().getApplicationContext(), com.vivo.upnpserver.R.anim.screens_player_top_exit);
        bottomEnterAnimation = AnimationUtils.loadAnimation(getContext().getApplicationContext(), com.vivo.upnpserver.R.anim.screens_player_bottom_enter);
        bottomExitAnimation = AnimationUtils.loadAnimation(getContext().getApplicationContext(), com.vivo.upnpserver.R.anim.screens_player_bottom_exit);
    }

    /**
     * Captures each original margin right after inflation and before any cutout or navigation-bar
     * change, so later adjustments can restore these values.
     */
    private void bindViews() {
        backButton = findViewById(2131297444);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlListener != null) {
                    controlListener.onBack();
                }
            }
        });
        backButtonLeftMargin = ((LinearLayout.LayoutParams) backButton.getLayoutParams()).leftMargin;
        sideButton = findViewById(2131297449);
        sideButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (controlListener != null) {
                    // The side button always reports button id 1 to the listener.
                    controlListener.onButtonClick(1);
                }
            }
        });
        sideButtonRightMargin = ((LinearLayout.LayoutParams) sideButton.getLayoutParams()).rightMargin;

        topPanel = findViewById(2131297448);

        titleText = topPanel.findViewById(2131297455);

        bottomPanel = findViewById(2131297446);
        mBottomMargin = ((RelativeLayout.LayoutParams) bottomPanel.getLayoutParams()).bottomMargin;

        progressSeekBar = bottomPanel.findViewById(2131297095);
        progressSeekBar.b(true, -1, -2);
        progressSeekBar.a(true);
        progressSeekBar.setVigourStyle(true);

        playPauseButton = bottomPanel.findViewById(2131297093);
        currentTimeText = bottomPanel.findViewById(2131297094);
        totalTimeText = bottomPanel.findViewById(2131297092);

        albumArt = findViewById(2131297452);
        NetworkUtils.setViewMode(albumArt, 0);
        totalTimeRightMargin = ((LinearLayout.LayoutParams) totalTimeText.getLayoutParams()).rightMargin;
        playPauseButton.setOnClickListener(playPauseListener);

        // Initial icon and description; updatePlayButton replaces them once a player is set.
        playPauseButton.setImageResource(2131232042);
        playPauseButton.setContentDescription(UpnpApplication.getInstance().getString(2131755248));

        progressSeekBar.setOnSeekBarChangeListener(seekListener);

        playButtonLeftMargin = ((LinearLayout.LayoutParams) playPauseButton.getLayoutParams()).leftMargin;

        errorView = findViewById(2131297447);
        errorView.setOnVideoControlListener(new ErrorControlListener() {

            @Override
            public void onRetry(int tag) {
                handleRetry(tag);
            }
        });

        // The 0..1000 maximum is the scale assumed by refreshProgress and the seek listener;
        // changing it means changing both.
        progressSeekBar.getProgressBar().setMax(1000);
    }

    /**
     * Every tag, including 1, 2 and any other value, is forwarded unchanged to onContinue; without
     * a listener nothing happens.
     */
    private void handleRetry(int tag) {
        Logger2.i(TAG, "retry " + tag);
        switch (tag) {
            case 1:
                if (controlListener != null) {
                    controlListener.onContinue(tag);
                }

                break;
            case 2:
                if (controlListener != null) {
                    controlListener.onContinue(tag);
                }

                break;
            default:
                if (controlListener != null) {
                    controlListener.onContinue(tag);
                }
                break;
        }


    }

    public void setOnVideoControlListener(VideoControlListener listener) {
        controlListener = listener;
    }

    private void togglePlayPause() {
        // The branch depends on the player's state at the moment of the tap, and the disc rotation
        // follows that choice.
        if (mediaPlayer.isPlaying()) {
            pausePlayback();
            pauseAnimation();
        } else {
            startPlayback();
            resumeAnimation();
        }
    }

    public void toggleControls() {
        // Taps are ignored while the error view is visible, so the controls cannot appear over it.
        if (errorView != null && errorView.getVisibility() == VISIBLE) {
            Logger2.e(TAG, " mErrorView is showing !  ");
            return;
        }
        if (controlsVisible) {
            hideControls();
        } else {
            showControlsWithCutout();
        }
    }

    public void handlePlaybackError() {
        // Pauses the player directly, so the icon and disc are not updated here; error type 2 is
        // then shown and the controls hide with animation.
        mediaPlayer.pause();
        showErrorView(2);
    }

    public void updatePlayButton() {
        // Icon and spoken description follow isPlaying. The progress task is reposted either way,
        // so it resumes after playback starts.
        if (mediaPlayer.isPlaying()) {

            playPauseButton.setImageDrawable(compat.DrawableHelper.getDrawable(context, 2131232044));
            playPauseButton.setContentDescription(UpnpApplication.getInstance().getString(2131755248));
        } else {

            playPauseButton.setImageDrawable(compat.DrawableHelper.getDrawable(context, 2131232041));
            playPauseButton.setContentDescription(UpnpApplication.getInstance().getString(2131755250));
        }
        post(progressUpdateRunnable);
    }

    public void cancelAnimation() {
        Logger2.d(TAG, "cancelAnimation");
        if (rotationAnimator != null) {
            // end() jumps the animator to its final value; clearing the reference makes pause and
            // resume no-ops until loadAlbumArt builds a new one.
            rotationAnimator.end();
            rotationAnimator = null;
        }
    }

    private void showErrorView(int type) {
        errorView.showError(type);
        // The disc is hidden as well, so only the error view remains on top of the video area.
        albumArt.setVisibility(View.GONE);
        hideControls();
    }

    public void pauseAnimation() {
        Logger2.d(TAG, "pauseAnimation");
        if (rotationAnimator != null) {
            // Keeps the current angle so resumeAnimation can continue from it.
            rotationAnimator.pause();
        }
    }

    public boolean isLoadAnimationRunning() {
        Logger2.d(TAG, "isLoadAnimation");
        Logger2.d(TAG, "getAnimation is :" + (albumArt.getAnimation() == null));
        // True only when albumArt has a view Animation attached and a rotation animator exists.
        return albumArt.getAnimation() != null && rotationAnimator != null;
    }


    public void setVideoInfo(IVideoInfo info) {
        // A null title leaves the previous text in place; a non-null one is converted to a String
        // by the concatenation.
        if (info.getVideoTitle() != null) {
            String name = "" + info.getVideoTitle();
            titleText.setText(name);
        }
    }

    /**
     * 当屏幕方向改变时，onConfigurationChanged会被回调，这时调用本方法。
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Only the back button's forced visibility is reapplied here; panel margins are recomputed
        // the next time showControls runs.
        super.onConfigurationChanged(newConfig);
        updateBackButton();
    }
}
