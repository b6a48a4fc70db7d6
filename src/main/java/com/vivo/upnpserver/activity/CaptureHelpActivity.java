/*
 * Shows a capture help page. A toolbar closes the activity, and scrolling the page updates the
 * toolbar title and its divider. The help image is chosen by region and sits above a fixed intro
 * text.
 */
package com.vivo.upnpserver.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.utils.UpnpUtils;
import com.vivo.upnpserver.utils.WindowUtils;

public class CaptureHelpActivity extends ToolbarActivity {
    private ImageView helpImage;

    /**
     * Needs setContentView to have run first, since every view here is found by ID and a missing
     * one would fail on first use.
     */
    private void initViews() {
        toolbar = findViewById(R.id.vToolbar);
        String title = getResources().getString(R.string.capture_help_title);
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

        ScrollView scrollView = findViewById(R.id.scroll_view);
        bindToolbarHeight(toolbar, scrollView.getChildAt(0));
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int i, int i1, int i2, int i3) {
                titleHelper.onScroll(scrollView, toolbar, null, CaptureHelpActivity.this);
                updateTitleDivider(scrollView);
            }
        });
        WindowUtils.adaptScrollView(this, scrollView);

        helpImage = findViewById(R.id.helpImage);
        // The mainland check selects the Chinese image; every other region gets the English one.
        if (UpnpUtils.isChineseMainland(this)) {
            helpImage.setImageResource(R.drawable.capture_help_cn);
        } else {
            helpImage.setImageResource(R.drawable.capture_help_en);
        }
        final TextView introTextView = findViewById(R.id.intro_text);
        introTextView.setText(getResources().getString(R.string.capture_help_text));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_help);
        initViews();
    }
}
