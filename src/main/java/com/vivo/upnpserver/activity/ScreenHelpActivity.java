/*
 * Shows the screen-casting help page. onCreate reads an optional search-source extra, sets the
 * layout and calls initViews, which sets up the toolbar, finds the scene, picture and
 * wireless-display views, and then fills the body along one of two paths chosen by the foldable
 * check. Foldable devices get setupHelpText, which turns part of the help sentence into a link to
 * WirelessOpenMethodActivity. Other devices get setupTipImage, and onResume repeats that call so
 * the picture follows the current screen-cast support. When the activity is destroyed with a
 * search source recorded, it starts UpnpDeviceSearchActivity again with that value.
 */
package com.vivo.upnpserver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torviria.widget.toolbar.VToolbar;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.utils.ActivityLauncher;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.AppUtils;
import com.vivo.upnpserver.utils.ChoiceItem;
import com.vivo.upnpserver.utils.SpannableTextUtils;

import java.util.ArrayList;
import java.util.List;

import app.report.EventTracker;
import span.SpanLinkMovementMethod;
import span.ClickSpanAction;

public class ScreenHelpActivity extends ToolbarActivity {
    /**
     * Stays -1 unless the starting intent carries device_search_source_key; -1 is the "no source"
     * value that onDestroy checks.
     */
    private int deviceSearchSource = -1;
    private ImageView helpImage;
    private TextView sceneButton;
    private TextView tipText;
    private TextView wirelessButton;

    /**
     * Called only from initViews, after sceneButton and helpImage are assigned, since it touches
     * both.
     */
    private void setupHelpText() {
        TextView helpTextView = (TextView) findViewById(R.id.activity_screen_help_text);
        // The wireless-display phrase is inserted into the chosen format string, and the same
        // phrase string is then passed to setClickableSpan together with the formatted text and a
        // click action.
        String format = AppUtils.isFoldableDevice() ? String.format(getString(R.string.activity_screen_help_castmode), getString(R.string.activity_screen_help_wireless_display_ex)) : String.format(getString(R.string.activity_screen_help_help), getString(R.string.activity_screen_help_wireless_display_ex));
        SpannableString spanStr = new SpannableString(format);
        AppUtils.setClickableSpan(spanStr, getString(R.string.activity_screen_help_wireless_display_ex), helpTextView, new ClickSpanAction() {
            @Override
            public void onClick() {
                Intent intent = new Intent(ScreenHelpActivity.this, WirelessOpenMethodActivity.class);
                ScreenHelpActivity.this.startActivity(intent);
            }
        });
        helpTextView.setMovementMethod(new SpanLinkMovementMethod());
        helpTextView.setText(spanStr);
        // On the old UI the scene button gets visibility value 8, yet its click listener below is
        // attached either way.
        if (!AppUtils.isNewUiVersion()) {
            this.sceneButton.setVisibility(8);
        }
        this.sceneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens SceneActivity through ActivityLauncher with flags argument -1, then
                // records a tracking event.
                ActivityLauncher.startActivityWithFlags(ScreenHelpActivity.this, SceneActivity.class, -1);
                EventTracker.trackSingleEvent("A108|14|4|7", null);
            }
        });
        this.helpImage.setImageDrawable(getResources().getDrawable(2131232045));
    }

    /**
     * Picks the picture from screen-cast support each time it runs; because onResume calls it
     * again on non-foldable devices, a change in support while the activity was in the background
     * shows up on return.
     */
    private void setupTipImage() {
        if (!AppUtils.isScreenCastSupported(this)) {
            this.helpImage.setImageDrawable(getResources().getDrawable(R.drawable.open_wireless_display));
        } else {
            this.helpImage.setImageDrawable(getResources().getDrawable(2131232045));
        }
        this.tipText = (TextView) findViewById(R.id.activity_screen_paragraph_one);
        // On tablets the first paragraph's text is replaced; on other devices it keeps the
        // layout's text.
        if (AppUtils.isPad()) {
            this.tipText.setText(R.string.activity_screen_paragraph_one_pad);
        }
        // Two ChoiceItem entries with identical arguments are built and passed, together with the
        // paragraph_two string and sceneButton as the target view, to
        // SpannableTextUtils.setClickableText.
        SpannableTextUtils helpItemBuilder = new SpannableTextUtils();
        List<ChoiceItem> helpTxtList = new ArrayList<>();
        helpTxtList.add(new ChoiceItem(2131099678, null, false, true));
        helpTxtList.add(new ChoiceItem(2131099678, null, false, true));
        helpItemBuilder.setClickableText(this, R.string.activity_screen_paragraph_two, this.sceneButton, helpTxtList);
    }

    private void setupToolbar() {
        // Assigns the inherited toolbar field, brings it in front of the other views and sets its
        // blur alpha to 0.
        this.toolbar = (VToolbar) findViewById(2131296715);
        this.toolbar.bringToFront();
        this.toolbar.setVToolbarBlureAlpha(0.0F);
        final ScrollView scrollView = (ScrollView) findViewById(R.id.activity_screen_help_scrollview);
        // Top padding on the scroll content equals the toolbar's measured height, shifting the
        // first content down by that amount.
        scrollView.getChildAt(0).setPadding(0, this.toolbar.getVToolbarMeasureHeight(), 0, 0);
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View scroller, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                ScreenHelpActivity screenHelpActivity = ScreenHelpActivity.this;
                screenHelpActivity.titleHelper.onScroll(scrollView, screenHelpActivity.toolbar, null, ScreenHelpActivity.this);
                ScreenHelpActivity.this.updateTitleDivider(scrollView);
            }
        });
        // The title tap is wired only when title clicks are enabled; otherwise no title listener
        // is set here.
        if (AppUtils.isTitleClickEnabled()) {
            this.toolbar.setOnTitleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AppUtils.isNewUiVersion()) {
                        // Use the system scroll view's animated scroll-to-top when it provides one
                        try {
                            // scrollTopBack is looked up by reflection on the scroll view's
                            // runtime class; a missing method or failed call falls through to the
                            // catch, which logs and uses fullScroll.
                            scrollView.getClass().getMethod("scrollTopBack").invoke(scrollView);
                            return;
                        } catch (Exception e) {
                            Logger2.warn(ScrollView.class.getSimpleName(), " " + e.getMessage());
                            scrollView.fullScroll(33);
                            return;
                        }
                    }
                    scrollView.fullScroll(33);
                }
            });
        }
        String title = getResources().getString(R.string.machine_media);
        this.toolbar.setTitle(title);
        this.toolbar.setNavigationIcon(3909);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenHelpActivity.this.onBackPressed();
            }
        });
    }

    /**
     * sceneButton and helpImage must be found before the foldable branch, since setupHelpText and
     * setupTipImage both use them.
     */
    private void initViews() {
        setupToolbar();
        this.sceneButton = (TextView) findViewById(R.id.comprehensive_scene);
        this.helpImage = (ImageView) findViewById(R.id.activity_screen_help_picture);
        this.wirelessButton = (TextView) findViewById(R.id.activity_screen_wireless_display);
        this.wirelessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScreenHelpActivity.this, WirelessOpenMethodActivity.class);
                ScreenHelpActivity.this.startActivity(intent);
            }
        });
        if (AppUtils.isFoldableDevice()) {
            setupHelpText();
        } else {
            setupTipImage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A failure reading the extra is only logged, leaving deviceSearchSource at -1.
            this.deviceSearchSource = getIntent().getIntExtra("device_search_source_key", -1);
        } catch (Exception e) {
            Logger2.debug("onCreate getExtra e : " + e);
        }
        setContentView(R.layout.activity_screen_help);
        initViews();
    }

    /**
     * After super.onDestroy, starts UpnpDeviceSearchActivity again with the recorded source under
     * the same key, but only when a source other than -1 was received.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        int i = this.deviceSearchSource;
        if (i != -1) {
            Intent intent = new Intent(this, UpnpDeviceSearchActivity.class);
            intent.putExtra("device_search_source_key", i);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With the custom theme on, the wireless button's text takes the theme action color; the
        // null check covers the case where initViews found no such view.
        if (AppUtils.isCustomThemeEnabled()) {
            TextView textView = this.wirelessButton;
            if (textView != null) {
                textView.setTextColor(getColor(R.color.theme_action_color));
            }
        }
        // Only non-foldable devices refresh the picture here, matching the branch initViews took.
        if (!AppUtils.isFoldableDevice()) {
            setupTipImage();
        }
    }
}
