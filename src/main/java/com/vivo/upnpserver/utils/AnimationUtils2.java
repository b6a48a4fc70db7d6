/*
 * Builds the full-screen screenshot overlay that slides and shrinks toward the floating ball, or
 * grows back out of it, when an app is moved into or out of background casting. It also holds
 * small animator and Lottie helpers for other views. startBackgroundAnim captures the screen
 * without the cast panels and adds the shared backgroundImageView as a system window. After about
 * 220 ms it animates that view toward the ball's centre and removes it. stopBackgroundAnim re-adds
 * the same view with a fresh screenshot and scales it back up from the ball. The static
 * backgroundImageView and windowManager are shared across these calls, so startBackgroundAnim must
 * run before stopBackgroundAnim can do more than report the foreground package.
 */
package com.vivo.upnpserver.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieListener;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.events.EventBus;
import event.CastStateEvent;
import app.presentation.BackgroundCastUtil;
import app.floatball.FloatingBallManager;
import app.cast.DocumentPushBiz;
import screenshot.ScreenshotUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static and the class is never instantiated here; its only state is the two
 * static fields holding the overlay view and the window manager.
 */
public class AnimationUtils2 {


    // ========== 截屏相关 ==========

    /**
     * 截取当前屏幕截图
     *
     * @param contain_fb 为 true 时走投屏截图路径，否则使用排除面板窗口的系统截图
     */
    public static Bitmap takeScreenshot(boolean contain_fb) {
        // Reads the default display from the application's window service, so no Context parameter
        // is needed.
        android.view.WindowManager wm = (android.view.WindowManager) UpnpApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        android.view.Display display = wm.getDefaultDisplay();

        int rotation = display.getRotation();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The real metrics only serve as a guard. The capture size comes from
        // CommonUtils.getRealWidth/getRealHeight, not from displayMetrics.
        display.getRealMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;

        // A zero width returns null without capturing; callers hand the result straight to
        // setImageBitmap.
        if (width != 0) {
            Logger2.i("AnimationUtils", "takeScreenshot takeScreenshot");

            // The same empty Rect is passed down unchanged to whichever capture route is chosen.
            Rect rect = new Rect();

            // 截屏，并传入当前屏幕方向
            return captureBitmap(contain_fb, rect, CommonUtils.getRealWidth(), CommonUtils.getRealHeight(), rotation);
        }
        return null;
    }

    /**
     * Picks a capture route: the cast route when contain_fb is true, otherwise an
     * API-level-specific ScreenshotUtils call that leaves out the named panel windows.
     */
    private static Bitmap captureBitmap(boolean contain_fb, Rect rect, int width, int height, int rotation) {
        // 系统截图时需要排除的窗口
        String[] excludedWindows = {"UpnpCastPanel", "UpnpDocumentCastPanel", "DocumentCastGuideDialog", "FloatingBallIdleView",
                "CalloutToolsView"};
        // The cast route skips the orientation writes below and reads previously stored
        // orientation values instead.
        if (contain_fb) {
            return captureScreenBitmap(rect);
        }
        // Stores the app's current orientation and CommonUtils' display orientation before
        // capturing. captureScreenBitmap later reads getDisplayOrientation and getOrientation, so
        // in the start/stop sequence the false capture from startBackgroundAnim runs before the
        // true capture from stopBackgroundAnim.
        UpnpMediaShareUtils.setDisplayOrientation(UpnpApplication.getInstance(), UpnpApplication.getInstance().getCurrentOrientation());
        UpnpMediaShareUtils.setOrientation(UpnpApplication.getInstance(), CommonUtils.getDisplayOrientation(UpnpApplication.getInstance()));
        int sdkInt = Build.VERSION.SDK_INT;
        // API level 34 and above passes the rect, size, display rotation and excluded window
        // names.
        if (sdkInt >= 34) {
            return ScreenshotUtils.captureExcludingLayers(0, rect, width, height, 0, 220990, false, rotation, excludedWindows);
        }
        // API levels 31 to 33 pass only the size and the exclusion list; the rect and rotation are
        // not used on this route.
        if (sdkInt >= 31) {
            return ScreenshotUtils.captureDisplay(width, CommonUtils.getRealHeight(), excludedWindows);
        }
        // Below API level 31, the older filter call takes the same arguments as the 34+ route plus
        // one extra false flag.
        return ScreenshotUtils.filterScreenshot(0, rect, width, height, 0, 220990, false, rotation, false, excludedWindows);
    }

    // ========== 属性动画工厂方法（供外部 View 使用） ==========

    /** Alpha 动画 */
    public static ObjectAnimator createAlphaAnimator(View target, float from, float to, long duration, Interpolator interpolator) {
        // Each factory here only configures and returns the animator, and the caller must start
        // it. ObjectAnimator resolves "alpha" to the View's setAlpha setter by name.
        ObjectAnimator anim = ObjectAnimator.ofFloat(target, "alpha", from, to);
        anim.setDuration(duration);
        anim.setInterpolator(interpolator);
        return anim;
    }

    /** ScaleX 动画 */
    public static ObjectAnimator createScaleXAnimator(View target, float from, float to, long duration, Interpolator interpolator) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(target, "scaleX", from, to);
        anim.setDuration(duration);
        anim.setInterpolator(interpolator);
        return anim;
    }

    /** ScaleY 动画 */
    public static ObjectAnimator createScaleYAnimator(View target, float from, float to, long duration, Interpolator interpolator) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(target, "scaleY", from, to);
        anim.setDuration(duration);
        anim.setInterpolator(interpolator);
        return anim;
    }

    /** TranslationX 动画 */
    public static ObjectAnimator createTranslateXAnimator(View target, float from, float to, long duration, Interpolator interpolator) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(target, "translationX", from, to);
        anim.setDuration(duration);
        anim.setInterpolator(interpolator);
        return anim;
    }

    /** TranslationY 动画 */
    public static ObjectAnimator createTranslateYAnimator(View target, float from, float to, long duration, Interpolator interpolator) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(target, "translationY", from, to);
        anim.setDuration(duration);
        anim.setInterpolator(interpolator);
        return anim;
    }

    /** TranslationY 单值动画（简化版） */
    public static ObjectAnimator createTranslateYToAnimator(View target, float to, long duration, Interpolator interpolator) {
        // With a single value, ObjectAnimator takes the start value from the view's current
        // translationY when the animation starts, so the view moves from wherever it is to the
        // given value.
        ObjectAnimator anim = ObjectAnimator.ofFloat(target, "translationY", to);
        anim.setDuration(duration);
        anim.setInterpolator(interpolator);
        return anim;
    }

    /** 创建一个 Int ValueAnimator */
    public static ValueAnimator createIntAnimator(int from, int to, long duration, Interpolator interpolator) {
        // Has no target, so the caller must add an update listener to use the values. For example,
        // ofInt(0, 100) with a linear interpolator yields 50 halfway through.
        ValueAnimator anim = ValueAnimator.ofInt(from, to);
        anim.setDuration(duration);
        anim.setInterpolator(interpolator);
        return anim;
    }

    private static int getWindowType() {
        // Start and stop both use this, so the overlay window gets the same type when added and
        // when re-added.
        return CommonUtils.isEarPhoneSupported() ? 2008 : 2002;
    }

    /**
     * Picks the rotation for a cast-route capture from two stored values, the app's current
     * orientation and CommonUtils' display orientation.
     */
    private static Bitmap captureScreenBitmap(Rect rect) {
        int castModePre = UpnpMediaShareUtils.getDisplayOrientation(UpnpApplication.getInstance());
        int castMode = UpnpMediaShareUtils.getOrientation(UpnpApplication.getInstance());
        int displayMode = UpnpApplication.getInstance().getCurrentOrientation();
        int userMode = CommonUtils.getDisplayOrientation(UpnpApplication.getInstance());
        // A stored value of 2 uses the stored castMode table. Any other value falls back to the
        // live landscape check.
        if (castModePre == 2) {
            return captureRotatedBitmap(castMode, displayMode, userMode, rect);
        } else {
            if (CommonUtils.isLandscapeRotation(UpnpApplication.getInstance())) {
                // In landscape the capture is rotated by 90 or 270; otherwise it is returned as
                // captured.
                return captureBitmapWithRotation(userMode, rect);
            } else {
                // 直接截屏不旋转
                return BackgroundCastUtil.captureScreenshot(UpnpApplication.getInstance(), rect);
            }
        }
    }

    /**
     * Traced: castMode 1 gives 90. If displayMode is 2, userMode 1 gives 0, userMode 3 gives 360
     * and any other userMode keeps 90. castMode 3 follows the same pattern with 270. Any other
     * castMode leaves 0.
     */
    private static Bitmap captureRotatedBitmap(int castMode, int displayMode, int userMode, Rect rect) {
        int rotation = 0;
        if (castMode == 1) {
            rotation = 90;
            if (displayMode == 2) {
                rotation = userMode != 1 ? (userMode == 3 ? 360 : 90) : 0;
            }
        } else if (castMode == 3) {
            rotation = 270;
            if (displayMode == 2) {
                rotation = userMode != 1 ? (userMode == 3 ? 360 : 270) : 0;
            }
        }

        // The capture is taken only after the angle is chosen, then passed with it to
        // ImageUtils2.rotateBitmap.
        return ImageUtils2.rotateBitmap(rotation, BackgroundCastUtil.captureScreenshot(UpnpApplication.getInstance(), rect));
    }

    private static Bitmap captureBitmapWithRotation(int userMode, Rect rect) {
        // userMode 1 rotates by 270; every other value rotates by 90.
        int rotation = userMode == 1 ? 270 : 90;
        return ImageUtils2.rotateBitmap(rotation, BackgroundCastUtil.captureScreenshot(UpnpApplication.getInstance(), rect));
    }

    // ========== Lottie 动画工具方法 ==========

    /**
     * 播放 Lottie 动画
     */
    public static void playLottieAnimation(Context context, LottieAnimationView lottieView, String assetPath) {
        // Returns silently for a null view or path; context is not checked.
        if (lottieView == null || assetPath == null) return;

        // Lottie's safe mode makes the view catch exceptions thrown while drawing the composition.
        lottieView.setSafeMode(true);
        // Set before loading so images referenced by the animation JSON resolve under the image/
        // asset folder.
        lottieView.setImageAssetsFolder("image/");
        LottieCompositionFactory.j(context, assetPath).d(new LottieListener<LottieComposition>() {
            @Override
            public void onResult(LottieComposition composition) {
                // Once the listener receives the composition it is always set on the view. u() is
                // called only when p() returns false and the view is visible, so a hidden view
                // gets the composition without that call.
                lottieView.setComposition(composition);
                if (!lottieView.p() && lottieView.getVisibility() == View.VISIBLE) {
                    lottieView.u(); // 自动播放
                }
            }
        });
    }

    /**
     * 设置 Lottie 动画内容（不自动播放）
     */
    public static void loadLottieAnimation(Context context, LottieAnimationView lottieView, String assetPath) {
        // Same guard and load sequence as playLottieAnimation, but with no u() call at all.
        if (lottieView == null || assetPath == null) return;

        lottieView.setSafeMode(true);
        LottieCompositionFactory.j(context, assetPath).d(new LottieListener<LottieComposition>() {
            @Override
            public void onResult(LottieComposition composition) {
                lottieView.setComposition(composition);
                if (!lottieView.p() && lottieView.getVisibility() == View.VISIBLE) {
                    // Here the image folder is set only inside the listener, after the
                    // composition, and only when p() returns false and the view is visible.
                    lottieView.setImageAssetsFolder("image/");
                }
            }
        });
    }

    /**
     * The one overlay view shared by start and stop. It is replaced each time startBackgroundAnim
     * finds it detached, and no shown code sets it back to null.
     */
    private static ImageView backgroundImageView;
    /**
     * Assigned lazily on the first startBackgroundAnim. Every addView/removeViewImmediate call in
     * this class goes through it.
     */
    public static WindowManager windowManager;

    static ImageView getBackgroundImageView() {
        // Listeners read the field through this getter when they run, so they act on whichever
        // view is current then, not necessarily the one present when the animation began.
        return backgroundImageView;
    }

    // ========== 背景动画（窗口级） ==========

    static void moveBackgroundTo(int targetX, int targetY) {
        // targetX/targetY are translation offsets, not screen coordinates; see how
        // startBackgroundAnim computes them.
        animateBackgroundOut(targetX, targetY);
    }

    private static void animateBackgroundOut(final int targetX, final int targetY) {
        // 缩小、淡出并平移背景截图，结束后移除窗口
        backgroundImageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger2.i("AnimationUtils", "castBackgroundCtrl onGlobalLayout over");
                // Posts true when BackgroundCastUtil.getCastPackage() is non-null, false
                // otherwise.
                EventBus.getDefault().post(new CastStateEvent(BackgroundCastUtil.getCastPackage() == null ? false : true));
                Logger2.i("AnimationUtils", "castBackgroundCtrl onGlobalLayout mBackgroundImageView.getVisibility()2:" + AnimationUtils2.getBackgroundImageView().getVisibility());
                AnimatorSet backgroundAnimatorSet = new AnimatorSet();
                // Scaling is about the screen-centre pivot set in startBackgroundAnim, so
                // translating by (targetX, targetY) moves that centre onto the ball's centre while
                // the image shrinks to 15% and fades out.
                ObjectAnimator backgroundAnimatorX = ObjectAnimator.ofFloat(AnimationUtils2.getBackgroundImageView(), "scaleX", 1f, 0.15f);
                ObjectAnimator backgroundAnimatorY = ObjectAnimator.ofFloat(AnimationUtils2.getBackgroundImageView(), "scaleY", 1f, 0.15f);
                ObjectAnimator backgroundAnimatorAx = ObjectAnimator.ofFloat(AnimationUtils2.getBackgroundImageView(), View.ALPHA, 1f, 0f);
                ObjectAnimator backgroundAnimatorXx = ObjectAnimator.ofFloat(AnimationUtils2.getBackgroundImageView(), View.TRANSLATION_X, 0f, targetX);
                ObjectAnimator backgroundAnimatorYy = ObjectAnimator.ofFloat(AnimationUtils2.getBackgroundImageView(), View.TRANSLATION_Y, 0f, targetY);
                List<Animator> mAnimatorsBackground = new ArrayList<>();
                mAnimatorsBackground.add(backgroundAnimatorX);
                mAnimatorsBackground.add(backgroundAnimatorY);
                mAnimatorsBackground.add(backgroundAnimatorAx);
                mAnimatorsBackground.add(backgroundAnimatorXx);
                mAnimatorsBackground.add(backgroundAnimatorYy);
                // The set-level duration overrides each child, so all five run for 400 ms.
                backgroundAnimatorSet.setDuration(400);
                backgroundAnimatorSet.setInterpolator(createBezierInterpolator(0.15f, 0.25f, 0.15f, 1));

                // End and cancel both detach the window. removeViewImmediate throws if the view is
                // not attached, which is why it is wrapped. The reference is kept so
                // stopBackgroundAnim can re-add the same view.
                backgroundAnimatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (AnimationUtils2.getBackgroundImageView() != null) {
                            try {
                                windowManager.removeViewImmediate(AnimationUtils2.getBackgroundImageView());
                            } catch (Exception e) {
                                Logger2.i("AnimationUtils", " windowManager removeViewImmediate " + e.toString());
                            }
                        }
                        Logger2.i("AnimationUtils", "castBackgroundCtrl AnimatorListenerAdapter start BackgroundAnim over");
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        if (AnimationUtils2.getBackgroundImageView() != null) {
                            try {
                                windowManager.removeViewImmediate(AnimationUtils2.getBackgroundImageView());
                            } catch (Exception e) {
                                Logger2.i("AnimationUtils", " windowManager removeViewImmediate " + e.toString());
                            }
                        }
                        Logger2.i("AnimationUtils", "castBackgroundCtrl AnimatorListenerAdapter start BackgroundAnim cancel");
                    }
                });
                backgroundAnimatorSet.playTogether(mAnimatorsBackground);
                backgroundAnimatorSet.start();
            }
        }, 200);
    }

    /**
     * 启动背景缩放淡出动画
     *
     * @param context    上下文
     * @param packageName 应用包名
     */
    public static void startBackgroundAnim(Context context, String packageName) {
        Logger2.i("AnimationUtils", "castBackgroundCtrl start BackgroundAnim");
        // Cached for every later add and remove, including those in stopBackgroundAnim and the
        // listeners.
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }

        if (backgroundImageView != null) {
            // An overlay already on screen ends the call, so a second start neither adds a second
            // window nor re-adds an attached view.
            if (backgroundImageView.isAttachedToWindow()) {
                return; // 已存在，直接返回
            }
        }

        WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();
        mLayoutParams.type = getWindowType();
        mLayoutParams.format = PixelFormat.TRANSLUCENT;
        // These flags let the window cover the full real screen size set below, not just the area
        // inside system decorations.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        mLayoutParams.width = CommonUtils.getRealWidth();
        mLayoutParams.height = CommonUtils.getRealHeight();
        // Left/top gravity puts the window origin at the screen origin, matching the full-screen
        // width and height.
        mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        LayoutInflater mUserActivityRemindLayoutInflater = LayoutInflater.from(UpnpApplication.getInstance());
        // Inflated with no parent, so the view's layout params are set explicitly on the next
        // line.
        backgroundImageView = (ImageView) mUserActivityRemindLayoutInflater.inflate(R.layout.activity_background_image, null);
        backgroundImageView.setLayoutParams(new ViewGroup.LayoutParams(CommonUtils.getRealWidth(), CommonUtils.getRealHeight()));
        backgroundImageView.setVisibility(View.VISIBLE);
        // Captured with contain_fb false, so the listed panel windows are left out of the image. A
        // zero-width display yields a null bitmap.
        backgroundImageView.setImageBitmap(takeScreenshot(false));
        backgroundImageView.setTranslationX(0);
        backgroundImageView.setTranslationY(0);



        // The floating ball's idle view supplies the destination. For example, at (980, 1100) with
        // size 80x80 its centre is (1020, 1140).
        View mViewCap = FloatingBallManager.getInstance().getIdleViewPublic();
        int[] locationCap = new int[]{0, 0};
        int width = mViewCap.getWidth();
        int height = mViewCap.getHeight();
        mViewCap.getLocationOnScreen(locationCap);
        int x = locationCap[0] + width / 2;
        int y = locationCap[1] + height / 2;
        Logger2.i("AnimationUtils", "startBackgroundAnim x:" + x + ",y:" + y);
        // The pivot is the screen centre; stopBackgroundAnim later moves the pivot to the ball's
        // centre instead.
        backgroundImageView.setPivotX(mLayoutParams.width / 2);
        backgroundImageView.setPivotY(mLayoutParams.height / 2);
        // On API level 35+ in landscape the overlay is never added. Only the support result is
        // reported and the cast state posted, with no animation.
        if (Build.VERSION.SDK_INT >= 35 && CommonUtils.isLandscapeRotation(UpnpApplication.getInstance())) {
            boolean supported = BackgroundCastUtil.isPackageSupported(packageName);
            if (supported) {
                DocumentPushBiz.getInstance(UpnpApplication.getInstance()).onBackgroundCastResult(true, packageName);
                EventBus.getDefault().post(new CastStateEvent(BackgroundCastUtil.getCastPackage() != null ? true : false));

            } else {
                DocumentPushBiz.getInstance(UpnpApplication.getInstance()).onBackgroundCastResult(false, packageName);
                EventBus.getDefault().post(new CastStateEvent(BackgroundCastUtil.getCastPackage() != null ? true : false));
                // Guarded by isAttachedToWindow because this branch does not add the view.
                if (backgroundImageView != null && backgroundImageView.isAttachedToWindow()) {
                    windowManager.removeViewImmediate(backgroundImageView);
                }
                Logger2.i("AnimationUtils", "fail to  launchAppToVirtualDisplay");
            }
        } else {
            // All other cases show the overlay immediately and decide after a short delay whether
            // to animate it away.
            windowManager.addView(backgroundImageView, mLayoutParams);
            // 背景截图移动到浮动球中心所需的偏移
            int top = y - mLayoutParams.height / 2;
            final int left = x - mLayoutParams.width / 2;

            Logger2.i("AnimationUtils", "castBackgroundCtrl mBackgroundImageView.getVisibility()1:" + backgroundImageView.getWidth() + "," + backgroundImageView.getHeight());

            // Support is checked 20 ms after adding the window.
            backgroundImageView.postDelayed(new Runnable() {
                public void run() {
                    // 检查包名是否支持
                    boolean supported = BackgroundCastUtil.isPackageSupported(packageName);
                    if (supported) {
                        DocumentPushBiz.getInstance(UpnpApplication.getInstance()).onBackgroundCastResult(true, packageName);
                        // Supported packages get the 200 ms delay and the 400 ms shrink toward
                        // (left, top).
                        moveBackgroundTo(left, top);
                    } else {
                        DocumentPushBiz.getInstance(UpnpApplication.getInstance()).onBackgroundCastResult(false, packageName);
                        EventBus.getDefault().post(new CastStateEvent(BackgroundCastUtil.getCastPackage() != null ? true : false));
                        // Unsupported packages have the overlay removed at once, without
                        // animation.
                        if (backgroundImageView != null && backgroundImageView.isAttachedToWindow()) {
                            windowManager.removeViewImmediate(backgroundImageView);
                        }
                        Logger2.i("AnimationUtils", "fail to  launchAppToVirtualDisplay");
                    }
                }
            }, 20);
        }
    }

    /**
     * 背景颜色渐变动画
     *
     * @param from        起始颜色值（颜色整型）
     * @param to          目标颜色值（颜色整型）
     * @param gradientBg  GradientDrawable 背景对象
     * @param interpolator 插值器
     */
    public static void animateBackgroundColor(int from, int to, final GradientDrawable gradientBg, PathInterpolator interpolator) {
        // from and to are colour ints. ofInt alone would interpolate them as plain integers, so
        // the ArgbEvaluator set below is what makes the steps valid colours.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);
        valueAnimator.setInterpolator(interpolator);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animValue = (int) animation.getAnimatedValue();
                // Each frame writes the blended colour straight into the shared GradientDrawable,
                // so any view drawing it updates.
                gradientBg.setColor(animValue);
            }
        });

        // The duration is fixed at 250 ms; only the interpolator is chosen by the caller.
        valueAnimator.setDuration(250);
        // Blends alpha, red, green and blue separately. Halfway from opaque red to opaque blue
        // this keeps alpha opaque and mixes the two channels, instead of producing an integer
        // midpoint.
        valueAnimator.setEvaluator(new ArgbEvaluator());
        valueAnimator.start();
    }

    public static void playLottieAnimationSafe(Context context, LottieAnimationView lottieView, String assetPath) {
        // Performs the same steps in the same order as playLottieAnimation.
        if (lottieView == null || assetPath == null) return;

        lottieView.setSafeMode(true);

        lottieView.setImageAssetsFolder("image/");

        LottieCompositionFactory.j(context, assetPath).d(new LottieListener<LottieComposition>() {
            @Override
            public void onResult(LottieComposition composition) {
                lottieView.setComposition(composition);
                if (!lottieView.p() && lottieView.getVisibility() == View.VISIBLE) {
                    lottieView.u();
                }
            }
        });
    }

    /** 连接结果动画 */
    public static void showConnectResult(LottieAnimationView lottieView, TextView tv_cast, boolean connectSuccess, Context context) {
        Interpolator interpolator = new PathInterpolator(0.33f, 0, 0.67f, 1);
        // The text always starts from alpha 0 and reaches 1 in 200 ms, whatever its previous alpha
        // was.
        ObjectAnimator objectAnimator_alpha = ObjectAnimator.ofFloat(tv_cast, "alpha", 0, 1);
        objectAnimator_alpha.setDuration(200);
        objectAnimator_alpha.setInterpolator(interpolator);
        objectAnimator_alpha.start();
        // Chooses the success or failure asset; both are loaded through playLottieAnimation.
        if(connectSuccess) {
            playLottieAnimation(context, lottieView, "image/connect_sucess.json");
        }else{
            playLottieAnimation(context, lottieView, "image/connect_fail.json");
        }
        // u() is also called here directly, independent of the conditional call made in the load
        // listener.
        lottieView.u();
    }

    /** 隐藏连接结果动画 */
    public static AnimatorSet hideConnectResult(LottieAnimationView lottieView, TextView tv_cast) {
        Interpolator interpolator = new PathInterpolator(0.33f, 0, 0.67f, 1);
        // The text fade is started on its own and is not part of the returned set, so cancelling
        // that set leaves the text fade running.
        ObjectAnimator objectAnimator_alpha = ObjectAnimator.ofFloat(tv_cast, "alpha", 1, 0);
        objectAnimator_alpha.setDuration(200);
        objectAnimator_alpha.setInterpolator(interpolator);

        // No duration is set on these three animators; the set's 350 ms applies to all of them.
        ObjectAnimator objectAnimator_lottie = ObjectAnimator.ofFloat(lottieView, "alpha", 1, 0);
        objectAnimator_lottie.setInterpolator(interpolator);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator objAnima_height = ObjectAnimator.ofFloat(lottieView, "scaleX", 1, 0.6f);
        ObjectAnimator objAnima_width = ObjectAnimator.ofFloat(lottieView, "scaleY", 1, 0.6f);
        // Each child keeps its own interpolator because the set itself gets none.
        objAnima_height.setInterpolator(new PathInterpolator(0.25f, 0, 0.25f, 1));
        objAnima_width.setInterpolator(new PathInterpolator(0.25f, 0, 0.25f, 1));
        animatorSet.playTogether(objAnima_height, objAnima_width, objectAnimator_lottie);
        animatorSet.setDuration(350);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (lottieView != null) {
                    // i() runs on the view only after the fade and shrink finish, not on cancel.
                    lottieView.i();
                }
            }
        });
        animatorSet.start();
        objectAnimator_alpha.start();
        // Returned so the caller can cancel or listen to the Lottie part.
        return animatorSet;
    }

    /** 停止背景动画：isOpen 为 true 时先播放放大淡入动画，再移除背景窗口 */
    public static void stopBackgroundAnim(String packageName, boolean isOpen) {
        Logger2.i("AnimationUtils", "castBackgroundCtrl stop BackgroundAnim");
        int x;
        int y;
        // Non-null only after startBackgroundAnim has run at least once, which also guarantees
        // windowManager is set.
        if (backgroundImageView != null) {
            int[] location = new int[2];
            View mViewCap = FloatingBallManager.getInstance().getIdleViewPublic();
            int width = mViewCap.getWidth();
            int height = mViewCap.getHeight();
            mViewCap.getLocationOnScreen(location);
            x = location[0] + width / 2;
            // Same ball-centre calculation as startBackgroundAnim, taken fresh in case the ball
            // moved.
            y = location[1] + height / 2;
            // Clears the offsets left by the shrink animation; without this the new image would
            // appear shifted toward the ball.
            backgroundImageView.setTranslationX(0);
            backgroundImageView.setTranslationY(0);
            Logger2.i("AnimationUtils", "stopBackgroundAnim x:" + x + ",y:" + y);
            // Pivot at the ball centre makes the 0.15 to 1 scale grow out of the ball's position
            // without any translation.
            backgroundImageView.setPivotX(x);
            backgroundImageView.setPivotY(y);
            backgroundImageView.setLayoutParams(new ViewGroup.LayoutParams(CommonUtils.getRealWidth(), CommonUtils.getRealHeight()));
            backgroundImageView.setVisibility(View.VISIBLE);
            // Captured with contain_fb true, so the rotation depends on the orientation values
            // stored during startBackgroundAnim's capture.
            backgroundImageView.setImageBitmap(takeScreenshot(true));
            WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();
            mLayoutParams.type = getWindowType();
            mLayoutParams.format = PixelFormat.TRANSLUCENT;
            mLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN;
            mLayoutParams.width = CommonUtils.getRealWidth();
            mLayoutParams.height = CommonUtils.getRealHeight();
            mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;

            // When isOpen is false there is no animation: the foreground package is set, the state
            // posted and the overlay removed.
            if (!isOpen) {
                BackgroundCastUtil.setForegroundPackage(packageName);
                EventBus.getDefault().post(new CastStateEvent(BackgroundCastUtil.getCastPackage() == null ? false : true));
                if (backgroundImageView != null) {
                    try {
                        // Wrapped because the view may already be detached after the shrink
                        // animation.
                        windowManager.removeViewImmediate(backgroundImageView);
                    } catch (Exception e) {
                        Logger2.i("AnimationUtils", " windowManager removeViewImmediate " + e.toString());
                    }
                    Logger2.i("AnimationUtils", "castBackgroundCtrl AnimatorListenerAdapter stop BackgroundAnim over");
                }
                return;
            }
            // The same view is re-added with full-screen params identical to those used at start.
            windowManager.addView(backgroundImageView, mLayoutParams);
            AnimatorSet backgroundAnimatorSet = new AnimatorSet();
            ObjectAnimator backgroundAnimatorX = ObjectAnimator.ofFloat(backgroundImageView, "scaleX", 0.15f, 1f);
            ObjectAnimator backgroundAnimatorY = ObjectAnimator.ofFloat(backgroundImageView, "scaleY", 0.15f, 1f);
            ObjectAnimator backgroundAnimatorAx = ObjectAnimator.ofFloat(backgroundImageView, View.ALPHA, 0f, 1f);
            List<Animator> mAnimatorsBackground = new ArrayList<>();
            mAnimatorsBackground.add(backgroundAnimatorX);
            mAnimatorsBackground.add(backgroundAnimatorY);
            mAnimatorsBackground.add(backgroundAnimatorAx);
            // All three children run for 400 ms on the same curve as the shrink, in reverse
            // direction.
            backgroundAnimatorSet.setDuration(400);
            backgroundAnimatorSet.setInterpolator(createBezierInterpolator(0.15f, 0.25f, 0.15f, 1));

            backgroundAnimatorSet.playTogether(mAnimatorsBackground);

            // Cancel and end do the same work, so the foreground package is set and the window
            // removed either way.
            backgroundAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    BackgroundCastUtil.setForegroundPackage(packageName);
                    EventBus.getDefault().post(new CastStateEvent(BackgroundCastUtil.getCastPackage() != null ? true : false));
                    if (AnimationUtils2.getBackgroundImageView() != null) {
                        try {
                            windowManager.removeViewImmediate(AnimationUtils2.getBackgroundImageView());
                        } catch (Exception e) {
                            Logger2.i("AnimationUtils", " windowManager removeViewImmediate " + e.toString());
                        }
                        Logger2.i("AnimationUtils", "castBackgroundCtrl AnimatorListenerAdapter stop BackgroundAnim cancel");
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    BackgroundCastUtil.setForegroundPackage(packageName);
                    EventBus.getDefault().post(new CastStateEvent(BackgroundCastUtil.getCastPackage() != null ? true : false));
                    if (AnimationUtils2.getBackgroundImageView() != null) {
                        try {
                            windowManager.removeViewImmediate(AnimationUtils2.getBackgroundImageView());
                        } catch (Exception e) {
                            Logger2.i("AnimationUtils", " windowManager removeViewImmediate " + e.toString());
                        }
                        Logger2.i("AnimationUtils", "castBackgroundCtrl AnimatorListenerAdapter stop BackgroundAnim over");
                    }
                }
            });
            backgroundAnimatorSet.start();
        } else {
            // With no overlay ever created, the package is still set and the cast state still
            // posted.
            BackgroundCastUtil.setForegroundPackage(packageName);
            EventBus.getDefault().post(new CastStateEvent(BackgroundCastUtil.getCastPackage() == null ? false : true));
            if (backgroundImageView != null) {
                try {
                    windowManager.removeViewImmediate(backgroundImageView);
                } catch (Exception e) {
                    Logger2.i("AnimationUtils", " windowManager removeViewImmediate " + e.toString());
                }
                Logger2.i("AnimationUtils", "castBackgroundCtrl AnimatorListenerAdapter stop BackgroundAnim over");
            }
        }
    }
    public static Interpolator createBezierInterpolator(float x1, float y1, float x2, float y2) {
        // A cubic Bézier curve from (0,0) to (1,1) with control points (x1,y1) and (x2,y2). Both
        // overlay animations use (0.15, 0.25, 0.15, 1).
        return new PathInterpolator(x1, y1, x2, y2);
    }

    /**
     * 组合动画：缩放 + 渐隐
     */
    public static AnimatorSet createScaleFadeOut(View target) {
        // The set-level interpolator and duration override those of all three children, including
        // the fade's own.
        AnimatorSet set = new AnimatorSet();
        long duration;
        Interpolator interpolator;

        // Traced: on OS 13 or later all three animators run 300 ms on (0.56, 0.24, 0.62, 1);
        // otherwise 350 ms on (0.36, 0.3, 0.1, 1).
        if (CommonUtils.isOsVersionAtLeast13()) {
            duration = 300;
            interpolator = new PathInterpolator(0.56f, 0.24f, 0.62f, 1f);
        } else {
            duration = 350;
            interpolator = new PathInterpolator(0.36f, 0.3f, 0.1f, 1f);
        }

        // Shrinks to 60% about the view's current pivot.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, "scaleX", 1f, 0.6f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, "scaleY", 1f, 0.6f);
        ObjectAnimator fadeOut = createFadeOutAnimator(target);

        set.playTogether(scaleX, scaleY, fadeOut);
        set.setInterpolator(interpolator);
        set.setDuration(duration);
        return set;
    }

    /**
     * 创建简单淡出动画
     */
    public static ObjectAnimator createFadeOutAnimator(View target) {
        ObjectAnimator alphaAnimator;

        // The branches differ only in timing: 200 ms on (0.25, 0.1, 0.25, 1) for OS 13 or later,
        // else 350 ms on (0.36, 0.3, 0.1, 1). Inside createScaleFadeOut both values are overridden
        // by the set.
        if (CommonUtils.isOsVersionAtLeast13()) {
            alphaAnimator = ObjectAnimator.ofFloat(target, "alpha", 1f, 0f);
            alphaAnimator.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1f));
            alphaAnimator.setDuration(200);
        } else {
            alphaAnimator = ObjectAnimator.ofFloat(target, "alpha", 1f, 0f);
            alphaAnimator.setInterpolator(new PathInterpolator(0.36f, 0.3f, 0.1f, 1f));
            alphaAnimator.setDuration(350);
        }

        return alphaAnimator;
    }
}
