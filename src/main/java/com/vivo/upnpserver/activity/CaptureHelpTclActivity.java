/*
 * Shows a TV cast help page. It has an agreement sentence whose terms part opens a help page in a
 * viewer, two images, and the usual toolbar. Scrolling updates the title and divider, and on ROM
 * 11 and later a title tap scrolls to the top. The agreement text is built before the toolbar and
 * scroll wiring, but neither depends on the other.
 */
package com.vivo.upnpserver.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.reflect.Method;

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.UpnpUtils;
import com.vivo.upnpserver.utils.WindowUtils;

import span.ClickSpanAction;
import span.SpanLinkMovementMethod;

public class CaptureHelpTclActivity extends ToolbarActivity {
    private ImageView firstImage;
    private ImageView secondImage;
    private TextView agreementText;

    private void initViews() {
        agreementText = findViewById(R.id.agreement);
        String startText = getString(R.string.online_neonode);
        String endText = getString(R.string.neo_terms_use);
        // The terms string is substituted into the online_neonode format, so the finished sentence
        // contains the same terms text that is made clickable below.
        String tipText = String.format(startText, endText);

        SpannableString stringBuilder = new SpannableString(tipText);
        String terms = getString(R.string.neo_terms_use);
        // Attaches the click action to where the terms text appears in the sentence. A tap logs,
        // then starts ACTION_VIEW on the help URI so whichever app handles that link opens it.
        UpnpUtils.applyClickableSpanByRegex(
                stringBuilder, terms, agreementText, new ClickSpanAction() {
                    @Override
                    public void onClick() {
                        Logger2.debug("TAG", "go to capture help page");
                        Uri uri = Uri.parse("https://help.example/capture-guide");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });
        // The movement method is set so taps on the span reach its click action, and the
        // SpannableString itself is passed to setText so the span stays on the text.
        agreementText.setMovementMethod(new SpanLinkMovementMethod());
        agreementText.setText(stringBuilder);

        toolbar = findViewById(R.id.vToolbar);
        ScrollView scrollView = findViewById(R.id.scroll_view);
        bindToolbarHeight(toolbar, scrollView.getChildAt(0));
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int i, int i1, int i2, int i3) {
                titleHelper.onScroll(scrollView, toolbar, null, CaptureHelpTclActivity.this);
                updateTitleDivider(scrollView);
            }
        });
        WindowUtils.adaptScrollView(this, scrollView);
        // On ROM 11 and later, a title tap calls scrollTopBack by reflection; a missing method is
        // logged at error level and nothing scrolls.
        if (UpnpUtils.isRomVersionAtLeast11()) {
            toolbar.setOnTitleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Class<?> clazz = scrollView.getClass();
                    try {
                        Method mScroll = clazz.getMethod("scrollTopBack");
                        mScroll.invoke(scrollView);
                    } catch (Exception e) {
                        Logger2.error("ScrollView", " " + e.getMessage());
                    }

                }
            });
        }
        String title = getResources().getString(R.string.drawer_item_title_tv_cast);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(3909);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toolbar.bringToFront();
        setupToolbarBackground(toolbar);

        firstImage = findViewById(R.id.window_first_image);
        secondImage = findViewById(R.id.window_second_image);

        UpnpUtils.setViewNightMode(firstImage, View.NOT_FOCUSABLE);
        UpnpUtils.setViewNightMode(secondImage, View.NOT_FOCUSABLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews finds all of its views in this layout, so the order of these two calls
        // matters.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_help_tvos);
        initViews();
    }
}
