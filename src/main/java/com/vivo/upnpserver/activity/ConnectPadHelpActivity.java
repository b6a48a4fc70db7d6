/*
 * Shows a help screen for casting to a tablet by touch: a Lottie guide animation, a tap hint that
 * fades in once the animation reaches its end, rich-text tips and an NFC settings link. onCreate
 * inflates the layout, wires the toolbar and scroll behaviour, then binds the content views;
 * bindViews ends by calling setupTips, which needs the three text views it has just looked up.
 * Under the system colour mode, onResume sets the link colour again and rebuilds the tips.
 */
package com.vivo.upnpserver.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.RenderMode;
import com.torviria.core.utils.G2CornerUtil;
import com.vivo.castmodule.R;
import com.vivo.castmodule.common.VivoNightModeUtils;
import com.vivo.upnpserver.utils.AnimationUtils2;
import com.vivo.upnpserver.utils.ChoiceItem;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.SpannableTextUtils;
import com.vivo.upnpserver.utils.WindowUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ConnectPadHelpActivity extends ToolbarActivity {

    private ImageView roundedImage;
    private TextView titleText;
    private TextView subtitleText;
    private TextView nfcSettingsLink;
    private TextView footerText;
    private LottieAnimationView getGuideAnimation;
    private ImageView getHintIcon;
    private LinearLayout tipContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492901);
        // The toolbar is set up before bindViews, and both only after setContentView, because each
        // finds its views in the inflated layout.
        setupToolbar();
        bindViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The link colour and the clickable tips are redone only under system colour mode, so the
        // colour read from resources is applied again on every resume; otherwise what bindViews
        // set stays in place.
        if (CommonUtils.isSystemColorMode()) {
            if (nfcSettingsLink != null) {
                nfcSettingsLink.setTextColor(getColor(2131101051));
            }
            setupTips();
        }
    }

    private void bindViews() {
        titleText = findViewById(R.id.tv_title);
        subtitleText = findViewById(R.id.tv_subtitle);
        tipContainer = findViewById(R.id.ll_top_tip_container);
        // The whole tip block is hidden when CommonUtils reports NFC unavailable, while the link
        // further down is hidden by a separate check on the PackageManager NFC feature, so the two
        // checks can give different results.
        if (!CommonUtils.isNfcAvailable(this)) {
            tipContainer.setVisibility(View.GONE);
        }
        nfcSettingsLink = findViewById(R.id.tv_nfc_link);
        footerText = findViewById(R.id.tv_footer);
        roundedImage = findViewById(R.id.iv_rounded_image);
        CommonUtils.setViewNightMode(roundedImage, 0);
        G2CornerUtil.setViewOutLineG2RoundRect(roundedImage, CommonUtils.getFilletRadius(this));
        getGuideAnimation = findViewById(R.id.lav_desplaytomy);
        CommonUtils.setViewNightMode(getGuideAnimation, 0);
        getGuideAnimation.setRenderMode(RenderMode.HARDWARE);
        getHintIcon = findViewById(R.id.iv_touch_hint);
        // Both fades last 150 ms on the same cubic Bezier curve (0.33, 0, 0.67, 1); they are
        // created once here and reused by the listeners below, so every trigger restarts the same
        // animator object.
        ObjectAnimator showAnimator = AnimationUtils2.createAlphaAnimator(getHintIcon, 0f, 1f, 150L, AnimationUtils2.createBezierInterpolator(0.33f, 0f, 0.67f, 1f));
        ObjectAnimator hideAnimator = AnimationUtils2.createAlphaAnimator(getHintIcon, 1f, 0f, 150L, AnimationUtils2.createBezierInterpolator(0.33f, 0f, 0.67f, 1f));
        // The dark or light guide asset is chosen from night mode once, at bind time.
        if (VivoNightModeUtils.isNightMode(this)) {
            AnimationUtils2.playLottieAnimationSafe(this, getGuideAnimation, "image/touch_cast_dark.json");
        } else {
            AnimationUtils2.playLottieAnimationSafe(this, getGuideAnimation, "image/touch_cast.json");
        }
        G2CornerUtil.setViewOutLineG2RoundRect(getGuideAnimation, CommonUtils.getFilletRadius(this));
        getGuideAnimation.g(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The hint appears only when the animated fraction reaches 1.0, at the end of a
                // run; earlier frames such as 0.5 leave it hidden.
                if (animation.getAnimatedFraction() >= 1.0f) {
                    getHintIcon.setVisibility(View.VISIBLE);
                    showAnimator.start();
                }
            }
        });
        getHintIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAnimator.start();
                if (!getGuideAnimation.p()) {
                    getGuideAnimation.v();
                }
                getHintIcon.setVisibility(View.GONE);
            }
        });
        setupTips();
        // Devices without the NFC system feature get no link; with it, a tap opens the settings
        // screen named by the custom intent action.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
            nfcSettingsLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("android.settings.BBK_NFC_SETTINGS_TWO");
                    startActivity(intent);
                }
            });
        } else {
            nfcSettingsLink.setVisibility(View.GONE);
        }
    }

    private void setupToolbar() {
        // toolbar is a field inherited from ToolbarActivity; bringToFront keeps it drawn above its
        // sibling views in the layout.
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(2131755222));
        toolbar.setNavigationIcon(3909);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.bringToFront();
        setupToolbarBackground(toolbar);
        ScrollView scrollView = findViewById(R.id.sv_content);
        // The height binding uses the scroll view's first child, so sv_content must have at least
        // one child.
        bindToolbarHeight(toolbar, scrollView.getChildAt(0));
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Each scroll change first feeds the inherited titleHelper and then refreshes the
                // title divider, keeping both in step with the current scroll offset.
                titleHelper.onScroll(scrollView, toolbar, null, ConnectPadHelpActivity.this);
                updateTitleDivider(scrollView);
            }
        });
        WindowUtils.adjustContentView(this, scrollView);
        // Tap-on-title scrolling is installed only on ROM version 11 or later.
        if (CommonUtils.isRomVersionAtLeast11()) {
            toolbar.setOnTitleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Prefer the system scroll view's own scroll-to-top, fall back to a plain full scroll
                    Class<?> scrollViewClass = scrollView.getClass();
                    try {
                        // getMethod finds only public methods, inherited ones included, on the
                        // runtime class; a missing method or a throwing invoke lands in the catch,
                        // which logs the message and falls back.
                        Method scrollTopBack = scrollViewClass.getMethod("scrollTopBack");
                        scrollTopBack.invoke(scrollView);
                    } catch (Exception e) {
                        Logger2.log("ScrollView", " " + e.getMessage());
                        scrollView.fullScroll(33);
                    }
                }
            });
        }
    }

    private void setupTips() {
        // Both entries use the same colour resource, so the list holds two identical items, each
        // with no click action (null) and the flags false, true.
        int[] spannableIndices = {2131099678, 2131099678};
        ChoiceItem[] choiceItems = new ChoiceItem[spannableIndices.length];
        for (int i = 0; i < spannableIndices.length; i++) {
            choiceItems[i] = new ChoiceItem(spannableIndices[i], null, false, true);
        }
        List<ChoiceItem> items = new ArrayList<>();
        for (ChoiceItem item : choiceItems) {
            items.add(item);
        }
        SpannableTextUtils helper = new SpannableTextUtils();
        // The same two-item list is applied to all three texts, each built from its own string
        // resource; calling setupTips again, as onResume does, builds the spans anew.
        helper.setClickableText(this, 2131755732, titleText, items);
        helper.setClickableText(this, 2131755731, subtitleText, items);
        helper.setClickableText(this, 2131755733, footerText, items);
    }
}
