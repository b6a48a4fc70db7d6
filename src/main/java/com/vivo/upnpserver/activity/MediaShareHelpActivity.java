/*
 * Shows the media-sharing help page as a scrolling screen under a toolbar whose back arrow calls
 * onBackPressed.
 */
package com.vivo.upnpserver.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.utils.WindowUtils;

public class MediaShareHelpActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_share_help);
        initViews();
    }

    private void initViews() {
        toolbar = findViewById(R.id.help_toolbar);
        String title = this.getResources().getString(R.string.media_share_help);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(3909);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MediaShareHelpActivity.this.onBackPressed();
            }
        });
        toolbar.bringToFront();
        setupToolbarBackground(toolbar);
        ScrollView scrollView = findViewById(R.id.scroll_view);
        // The toolbar height is bound to the scroll view's first child so the content starts below
        // it; scrolling updates the title and its divider.
        bindToolbarHeight(toolbar, scrollView.getChildAt(0));
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int i, int i1, int i2, int i3) {
                titleHelper.onScroll(scrollView, toolbar, null, MediaShareHelpActivity.this);
                updateTitleDivider(scrollView);
            }
        });
        WindowUtils.setupScrollView(this, scrollView);
    }

}
