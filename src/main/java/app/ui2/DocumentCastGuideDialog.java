/*
 * Shows a cast guide as two overlay windows added through the WindowManager: a full-screen dimming
 * mask and a panel inflated from the doc_cast_guide layout. The constructor builds the receivers
 * and the message handler, then init() inflates both views and registers for phone-state
 * broadcasts. show() adds the mask and the panel and posts delayed messages that fade the mask in
 * and, except on tablets, slide the panel up. dismiss() reverses this, and the end of the phone
 * slide-out removes both windows. Call state 1 dismisses the guide, and a later call state 0 shows
 * it again.
 */
package app.ui2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torviria.core.utils.VThemeIconUtils;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.AnimationUtils2;
import com.vivo.upnpserver.utils.TextPaintUtil;
import com.vivo.upnpserver.utils.UpnpUtils;
import com.vivo.upnpserver.view.DocumentCastGuideView;
import screenshot.ScreenshotUtils;

import listeners.Action;
import listeners.Cancelable;

public class DocumentCastGuideDialog {
    private static final String TAG = "DocumentCastGuideDialog";
    /**
     * Dismisses the guide when a CLOSE_SYSTEM_DIALOGS broadcast carries reason "homekey" or
     * "recentapps". On tablets it is registered as soon as the panel is added; elsewhere it is
     * registered only when the slide-in ends.
     */
    private final BroadcastReceiver closeDialogReceiver;
    private final Context context;
    /**
     * Bounds of the current mask fade, rewritten on every call to startBackgroundAlphaAnimation2;
     * alphaTo is also the clamp limit inside the update listener.
     */
    private int alphaFrom;
    private int alphaTo;
    private ValueAnimator alphaAnimator;
    private DocumentCastGuideView castGuideView;
    private int mediaType;
    private String mediaUrl;
    private String mediaTitle;
    private String mediaSource;
    private WindowManager windowManager;
    private View maskView;
    /**
     * Real display size in pixels, including system bars, read once during construction.
     */
    private final int screenHeight;
    private final int screenWidth;
    /**
     * Message 0 starts the mask fade-in and message 1 starts the panel slide-in. The slide-out
     * sets it to null unless a call is ringing, and once null the show path posts neither message.
     */
    private Handler handler;
    /**
     * Guards registration of closeDialogReceiver so it is registered at most once and unregistered
     * only while registered.
     */
    private boolean receiverRegistered = false;
    private boolean phoneReceiverRegistered = false;
    private boolean dialogShowing = false;
    /**
     * Set while the call state is 1. While it is true, dismiss() keeps the phone receiver
     * registered and the slide-out keeps the handler, so the guide can be shown again when the
     * call state returns to 0.
     */
    private boolean phoneRinging = false;
    private ValueAnimator panelAnimator;
    /**
     * Zero when gesture navigation is on. Otherwise the mask grows by this height and both windows
     * are shifted down by it.
     */
    private int navBarHeight = UpnpUtils.isNavigationGestureOn() ? 0 : UpnpUtils.getNavigationBarHeight();

    /**
     * Inflates the panel and attaches its listeners. It runs once per instance, from init().
     */
    private void initCastView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        castGuideView = (DocumentCastGuideView) inflater.inflate(R.layout.doc_cast_guide, null);

        // From Android 13 the corner radius follows the system fillet level. This requires the
        // layout background to be a GradientDrawable, or the cast throws.
        if (Build.VERSION.SDK_INT >=
         Build.VERSION_CODES.TIRAMISU) {
            GradientDrawable drawable = (GradientDrawable) castGuideView.getBackground();
            float radius = (float) UpnpApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.view_panel_radius_medium);
            // Levels 0, 1, 2 and 3 map to the small, medium, large and extra-small radius. Any
            // other level keeps the medium value set above.
            if (VThemeIconUtils.getSystemFilletLevel() == 0) {
                radius = (float) UpnpApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.view_panel_radius_small);
            } else if (VThemeIconUtils.getSystemFilletLevel() == 1) {
                radius = (float) UpnpApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.view_panel_radius_medium);
            } else if (VThemeIconUtils.getSystemFilletLevel() == 2) {
                radius = (float) UpnpApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.view_panel_radius_large);
            } else if (VThemeIconUtils.getSystemFilletLevel() == 3) {
                radius = (float) UpnpApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.view_panel_radius_extra_small);
            }
            drawable.setCornerRadius(radius);
        }

        castGuideView.setPadding(0, 0, 0, 0);
        castGuideView.setOnBackPressListener(new Cancelable() {
            @Override
            public void cancel() {
                dismiss();
            }
        });

        // A night-mode change removes this instance's windows at once and shows a new instance
        // with the same cast info. The new instance inflates the layout again and repeats the
        // whole window setup.
        castGuideView.setNightModeChangeListener(new Action() {
            @Override
            public void execute() {
                dismissImmediately();
                DocumentCastGuideDialog dialog = new DocumentCastGuideDialog(context);
                dialog.setCastInfo(mediaTitle, mediaUrl, mediaType, mediaSource);
                dialog.show();
            }
        });

        // The close label uses the weight-60 default typeface, and tapping it runs the same
        // animated dismiss as back or a tap on the mask.
        TextView closeView = castGuideView.findViewById(R.id.close);
        Typeface typeface = TextPaintUtil.getDefaultTypeface(60);
        closeView.setTypeface(typeface);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private boolean isLandscape() {
        return UpnpApplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Tablet dismiss path: the panel scales and fades out while the mask fades in parallel.
     */
    private void animateDismissView() {
        AnimatorSet animatorSet = AnimationUtils2.createScaleFadeOut(castGuideView);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The windows are removed 50 ms after the scale-fade ends, from the main looper.
                // This path does not unregister closeDialogReceiver.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissImmediately();
                    }
                }, 50);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                startBackgroundAlphaAnimation2(false);
            }
        });

        animatorSet.start();
    }

    /**
     * Registers phoneStateReceiver once per instance. On Android 14 and later the receiver is
     * registered as not exported.
     */
    private void registerPhoneStateReceiver() {
        if (!phoneReceiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                context.registerReceiver(phoneStateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            }else {
                context.registerReceiver(phoneStateReceiver, intentFilter);
            }
            phoneReceiverRegistered = true;
        }
    }

    /**
     * Adds the dimming mask window, sized to the real screen plus the navigation bar height.
     */
    @SuppressLint("RtlHardcoded")
    private void showMaskView() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = getWindowType();
        params.format = PixelFormat.TRANSLUCENT;
        params.flags = 768;
        params.width = UpnpUtils.getRealWidth();
        // For example, a real height of 2400 and a navigation bar of 100 give a 2500 px window.
        // The y offset of -100 with bottom gravity pushes it down under the bar.
        params.height = UpnpUtils.getRealHeight() + navBarHeight;

        // Fold-as-pad devices and portrait use bottom gravity. Other landscape devices anchor the
        // mask to the right edge with no horizontal offset.
        if (UpnpUtils.isNexFoldAsPad()) {
            params.gravity = Gravity.BOTTOM;
            params.y = -navBarHeight;
        } else if (isLandscape()) {
            params.gravity = Gravity.RIGHT;
            params.x = 0;
        } else {
            params.gravity = Gravity.BOTTOM;
            params.y = -navBarHeight;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ScreenshotUtils.setPrivateFlags(params);
        }

        // Message 0 starts the mask fade-in 100 ms after the window is added. The mask starts
        // fully transparent, so it shows nothing before that.
        if (windowManager != null) {
            windowManager.addView(maskView, params);
            if (handler != null) {
                handler.sendEmptyMessageDelayed(0, 100);
            }
        }
    }

    /**
     * Fills the panel with the cast info, picks the panel position and size for the device form,
     * adds the panel window and sets up how it is later closed.
     */
    private void showGuideWindow() {
        castGuideView.showGuide(mediaTitle, mediaUrl, mediaType, mediaSource);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = getWindowType();
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.flags = 256;

        float density = (float) this.context.getResources().getDisplayMetrics().density;

        // Portrait tablets get a centred, content-sized panel with a style animation chosen by OS
        // version. Portrait phones get a bottom panel of fixed width. Landscape and fold-as-pad
        // devices get a bottom panel lifted by a dimension resource.
        if (!UpnpUtils.isNexFoldAsPad() && !isLandscape()) {
            if (UpnpUtils.isTabletDevice()) {
                if (UpnpUtils.isOsVersionAtLeast13()) {
                    layoutParams.windowAnimations = R.style.DeviceDisplayDialogAnim1;
                } else {
                    layoutParams.windowAnimations = R.style.DeviceDisplayDialogAnim2;
                }
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.height = LayoutParams.WRAP_CONTENT;
                layoutParams.width = LayoutParams.WRAP_CONTENT;
            } else {
                // Density is truncated to an integer before it is multiplied. With density 3 and
                // no navigation bar, the panel sits 174 px above the bottom.
                layoutParams.y = (int) density * 58 - this.navBarHeight;
                layoutParams.gravity = Gravity.BOTTOM;
                layoutParams.height = LayoutParams.WRAP_CONTENT;
                layoutParams.width = (int) this.context.getResources().getDimension(R.dimen.doc_cast_guide_panel_width);
            }
        } else {
            layoutParams.y = this.context.getResources().getDimensionPixelSize(R.dimen.document_cast_guide_bottom_lp);
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            layoutParams.width = (int) this.context.getResources().getDimension(R.dimen.doc_cast_guide_panel_width);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ScreenshotUtils.setPrivateFlags(layoutParams);
        }

        castGuideView.setLayoutParams(layoutParams);

        // The favourite button margins change with the device form. Fold-as-pad devices and
        // tablets share one set, landscape phones use the landscape width and a 1 dp bottom
        // margin, and portrait phones use 28/16/28/20 dp.
        TextView favorite = castGuideView.findViewById(R.id.device_favorite);
        LayoutParams params = favorite.getLayoutParams();
        // The cast needs the button's parent to be a LinearLayout.
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) params;
        params2.height = LayoutParams.WRAP_CONTENT;
        if (UpnpUtils.isNexFoldAsPad()) {
            params2.width = (int) (castGuideView.getContext().getResources().getDimension(R.dimen.doc_cast_favorite_button_width_parent));
            params2.setMargins(
                    (int) ((float) 24 * density),
                    (int) ((float) 16 * density),
                    (int) ((float) 20 * density),
                    (int) ((float) 28 * density));
        } else if (UpnpUtils.isTabletDevice()) {
            params2.width = (int) (castGuideView.getContext().getResources().getDimension(R.dimen.doc_cast_favorite_button_width_parent));
            params2.setMargins(
                    (int) ((float) 24 * density),
                    (int) ((float) 16 * density),
                    (int) ((float) 20 * density),
                    (int) ((float) 28 * density));
        } else if (isLandscape()) {
            params2.width = (int) (castGuideView.getContext().getResources().getDimension(R.dimen.doc_cast_favorite_button_width_parent_land));
            params2.setMargins((int) ((float) 24 * density),
                    (int) ((float) 8 * density),
                    (int) ((float) 24 * density),
                    (int) ((float) 1 * density));
        } else {
            params2.width = (int) (castGuideView.getContext().getResources().getDimension(R.dimen.doc_cast_favorite_button_width_parent));
            params2.setMargins((int) ((float) 28 * density),
                    (int) ((float) 16 * density),
                    (int) ((float) 28 * density),
                    (int) ((float) 20 * density));
        }
        favorite.setLayoutParams(params2);

        layoutParams.setTitle("DocumentCastGuideDialog");
        // Off tablets the panel starts translated down by the full screen height, so it stays
        // hidden until message 1 slides it in 100 ms later.
        if (windowManager != null) {
            windowManager.addView(castGuideView, layoutParams);
            if (!UpnpUtils.isTabletDevice()) {
                castGuideView.setTranslationY(UpnpUtils.getRealHeight());
            }
            if (handler != null && !UpnpUtils.isTabletDevice()) {
                handler.sendEmptyMessageDelayed(1, 100);
            }
        }

        // Tablets have no slide-in whose end could register the receiver, so it is registered
        // here.
        if (UpnpUtils.isTabletDevice()) {
            IntentFilter intentFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
            if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                context.registerReceiver(closeDialogReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(closeDialogReceiver, intentFilter);
            }
            receiverRegistered = true;
        }
    }

    /**
     * Animates the mask's black alpha between 0 and 60 over 250 ms. It runs alongside the panel
     * animation on show and on dismiss.
     */
    private void startBackgroundAlphaAnimation2(final boolean isShow) {
        Logger2.log(TAG, "  startBackgroundAlphaAnimation() :  isShow = " + isShow);

        if (isShow) {
            alphaFrom = 0;
            alphaTo = 60;//0.24
        } else {
            alphaFrom = 60;
            alphaTo = 0;
        }

        alphaAnimator = ValueAnimator.ofInt(alphaFrom, alphaTo);
        alphaAnimator.setDuration(250L);
        alphaAnimator.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1f));

        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator3) {
                // The clamp keeps the alpha within the target: no higher than 60 while showing and
                // no lower than 0 while hiding.
                int maskAlpha = (int) animator3.getAnimatedValue();
                int alpha;
                if (isShow) {
                    alpha = Math.min(maskAlpha, alphaTo);
                } else {
                    alpha = Math.max(maskAlpha, alphaTo);
                }
                maskView.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
            }
        });

        alphaAnimator.start();
    }


    /**
     * Slides the panel on phones: in over 300 ms, or out over 250 ms with an accelerating curve.
     * The end listener does the matching setup or teardown.
     */
    private void startPanelAnimation(final boolean isShow) {
        Logger2.log(TAG, "  startPanelAni() :  isShow = " + isShow);
        final TimeInterpolator interpolator;
        final int duration;
        if (isShow) {
            interpolator = new PathInterpolator(0.28f, 0.85f, 0.36f, 1f);
            duration = 300;
        } else {
            interpolator = new PathInterpolator(0.4f, 0f, 1f, 1f);
            duration = 250;
        }

        panelAnimator = ValueAnimator.ofFloat(0, 1f);
        panelAnimator.setDuration(duration);
        panelAnimator.setInterpolator(interpolator);

        panelAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Translation is a fraction of the panel height. With a 400 px panel and a factor
                // of 0.5 it is 200 px either way, reaching 0 at the end of a show and 400 at the
                // end of a hide.
                float factor = (float) animation.getAnimatedValue();
                int y = castGuideView.getHeight();
                if (isShow) {
                    y = (int) (y * (1f - factor));
                } else {
                    y = (int) (y * factor);
                }

                castGuideView.setTranslationY(y);
            }
        });

        panelAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Listening for home and recent-apps starts only after the panel is fully in
                // place.
                if (isShow) {
                    Logger2.log(TAG, " registerReceiver ");
                    IntentFilter intentFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
                    if (!receiverRegistered) {
                        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                            context.registerReceiver(closeDialogReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                        } else {
                            context.registerReceiver(closeDialogReceiver, intentFilter);
                        }
                        receiverRegistered = true;
                    }
                } else {
                    // Teardown runs only while the close receiver is registered. This keeps a
                    // second slide-out end from unregistering it twice.
                    if (receiverRegistered) {
                        if (maskView != null && maskView.isAttachedToWindow()) {
                            windowManager.removeViewImmediate(maskView);
                        }
                        if (castGuideView != null && castGuideView.isAttachedToWindow()) {
                            windowManager.removeViewImmediate(castGuideView);
                        }
                        context.unregisterReceiver(closeDialogReceiver);
                        receiverRegistered = false;
                        // While a call is ringing the handler is kept, because show() relies on it
                        // to animate the guide back in when the call ends.
                        if (handler != null && !phoneRinging) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                    }
                }
            }
        });

        panelAnimator.start();
    }

    /**
     * Builds a transparent, focusable, screen-sized view. Its colour is driven later by the alpha
     * animation.
     */
    private void initMaskView() {
        maskView = new View(context);
        maskView.setPadding(0, 0, 0, 0);
        maskView.setBackgroundColor(Color.argb(0, 0, 0, 0));
        maskView.setFocusable(true);
        maskView.setLayoutParams(new ViewGroup.LayoutParams(
                UpnpUtils.getRealWidth(), UpnpUtils.getRealHeight()));
        // Tapping the dimmed area outside the panel dismisses the guide.
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Stores the values that showGuideWindow passes to the panel. It must be called before show(),
     * and the night-mode rebuild copies them to the new instance.
     */
    public void setCastInfo(String mediaTitle, String mediaUrl, int mediaType, String mediaSource) {
        this.mediaTitle = mediaTitle;
        this.mediaUrl = mediaUrl;
        this.mediaType = mediaType;
        this.mediaSource = mediaSource;
    }

    /**
     * The mask is added before the panel, so the panel window sits above the dim layer.
     */
    public void show() {
        Logger2.log(TAG, "show()");
        showMaskView();
        showGuideWindow();
        dialogShowing = true;
    }

    /**
     * Starts the animated close. Off tablets, the slide-out end removes the windows and
     * unregisters the close receiver.
     */
    public void dismiss() {
        Logger2.log(TAG, "dismiss()");
        if (UpnpUtils.isTabletDevice()) {
            animateDismissView();
        } else {
            startPanelAnimation(false);
            startBackgroundAlphaAnimation2(false);
        }
        dialogShowing = false;

        // While a call is ringing the phone receiver stays registered, so call state 0 can show
        // the guide again.
        if (phoneReceiverRegistered && !phoneRinging) {
            context.unregisterReceiver(phoneStateReceiver);
            phoneReceiverRegistered = false;
        }
    }

    /**
     * Removes whichever windows are still attached, with no animation. The attachment checks make
     * repeated calls harmless. Receivers and the handler are left as they are.
     */
    public void dismissImmediately() {
        Logger2.log(TAG, "dismissIm()");
        if (maskView != null && maskView.isAttachedToWindow()) {
            windowManager.removeViewImmediate(maskView);
        }

        if (castGuideView != null && castGuideView.isAttachedToWindow()) {
            windowManager.removeViewImmediate(castGuideView);
        }
        dialogShowing = false;
    }

    /**
     * Reads the real display metrics, including system bars, through this.context. It can only run
     * after that field is set.
     */
    public int getScreenHeight() {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metric = new DisplayMetrics();
        display.getRealMetrics(metric);
        return metric.heightPixels;
    }

    public int getScreenWidth() {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metric = new DisplayMetrics();
        display.getRealMetrics(metric);
        return metric.widthPixels;
    }

    /**
     * Chooses the overlay window type from the earphone-support check. Both the mask and the panel
     * use this type.
     */
    public int getWindowType() {
        boolean earSupported = UpnpUtils.isEarPhoneSupported();
        Logger2.log(TAG, "   isEarSupport = " + earSupported);
        return earSupported ? WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG :
                WindowManager.LayoutParams.TYPE_PHONE;
    }

    /**
     * The order matters here: the receivers and the handler must exist before init() registers
     * phoneStateReceiver. this.context must be set before the screen size is read and before
     * init() runs.
     */
    public DocumentCastGuideDialog(Context context) {
        this.alphaFrom = 0;
        this.alphaTo = 0;
        closeDialogReceiver = new BroadcastReceiver() {
            final String reasonKey = "reason";
            final String recentAppsReason = "recentapps";
            final String homeKeyReason = "homekey";

            @Override
            public void onReceive(Context context, Intent intent) {
                Logger2.log(TAG, " key   onReceive = " + intent.getAction());
                if ("android.intent.action.CLOSE_SYSTEM_DIALOGS".equals(intent.getAction())) {
                    String reason = intent.getStringExtra(reasonKey);
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        Logger2.log(TAG, " key   onReceive = " + bundle.keySet().toString());
                    }
                    Logger2.log(TAG, " reason = " + reason);
                    // Any other reason, or a missing one, leaves the guide open.
                    if (homeKeyReason.equals(reason) || recentAppsReason.equals(reason)) {
                        dismiss();
                    }
                }
            }
        };
        // Created with no explicit Looper, so it is bound to the thread that constructs the
        // dialog.
        this.handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message message) {
                switch (message.what) {
                    case 0:
                        startBackgroundAlphaAnimation2(true);
                        break;
                    case 1:
                        if (!UpnpUtils.isTabletDevice()) {
                            startPanelAnimation(true);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // Reads the current call state from TelephonyManager instead of the intent extras, and
        // does nothing if the service is unavailable.
        this.phoneStateReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager == null) {
                    return;
                }
                int state = telephonyManager.getCallState();
                Logger2.log(TAG, "onReceive() phone state :" + state + " mIsDialogShowing : " + dialogShowing);
                // State 0 clears phoneRinging and shows the guide if it is not showing. State 1
                // sets phoneRinging before calling dismiss(), so the dismiss keeps this receiver
                // and the handler. Other states are ignored.
                switch (state) {
                    case 0:
                        phoneRinging = false;
                        if (!dialogShowing) {
                            show();
                            break;
                        }
                        break;
                    case 1:
                        phoneRinging = true;
                        if (dialogShowing) {
                            dismiss();
                            break;
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // The passed context is not used; windows are always attached through the application context.
        this.context = UpnpApplication.getInstance().getApplicationContext();
        screenHeight = getScreenHeight();
        screenWidth = getScreenWidth();
        this.init();
    }

    /**
     * Inflates both views and starts phone-state listening. The panel and mask are not added until
     * show().
     */
    public void init() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        initMaskView();
        initCastView();
        registerPhoneStateReceiver();
    }

    /**
     * Assigned in the constructor before init() registers it.
     */
    private BroadcastReceiver phoneStateReceiver;
}
