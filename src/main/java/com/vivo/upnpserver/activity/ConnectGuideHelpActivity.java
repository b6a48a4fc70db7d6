/*
 * Connection guide menu with two entries, TV and pad, each opening its own help screen. The
 * toolbar closes the activity, and scrolling updates the title and divider. After the first
 * layout, the padding frame gets a minimum height based on the toolbar's measured height.
 */
package com.vivo.upnpserver.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.torviria.widget.listitem.VListContent;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.utils.ActivityLauncher;
import com.vivo.upnpserver.utils.ListContentStyles;
import com.vivo.upnpserver.utils.UpnpUtils;

public class ConnectGuideHelpActivity extends ToolbarActivity implements View.OnClickListener {

    /**
     * Both items are kept as fields so initViews can register this activity as their click
     * listener and then style them as cards.
     */
    private VListContent tvGuideItem;
    private VListContent padGuideItem;

    private void initViews() {
        toolbar = findViewById(2131296684);
        toolbar.setTitle(getText(R.string.title_connect_guide));
        toolbar.setNavigationIcon(3909);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.bringToFront();
        setupToolbarBackground(toolbar);
        tvGuideItem = findViewById(R.id.tv_help);
        // Both items send taps to this activity's onClick, which tells them apart by view ID.
        tvGuideItem.setOnClickListener(this);
        padGuideItem = findViewById(R.id.pad_help);
        padGuideItem.setOnClickListener(this);

        ScrollView scrollView = findViewById(R.id.scroll_view);
        View padding = findViewById(R.id.frameLayout_padding);
        bindToolbarHeight(toolbar, padding);
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int i, int i1, int i2, int i3) {
                titleHelper.onScroll(scrollView, toolbar, null, ConnectGuideHelpActivity.this);
                updateTitleDivider(scrollView);
            }
        });
        // Removes itself on the first layout pass, once the toolbar has a real measured height, so
        // the minimum height is applied once.
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                toolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                UpnpUtils.setMinimumHeightForScreen(ConnectGuideHelpActivity.this,
                        findViewById(R.id.frameLayout_padding),
                        toolbar.getMeasuredHeight());
            }
        });

        ListContentStyles.applyCardStyle(tvGuideItem, 2);
        ListContentStyles.applyCardStyle(padGuideItem, 4);
    }

    @Override
    public void onClick(View v) {
        // The pad item opens ConnectPadHelpActivity and the TV item opens ConnectTvHelpActivity;
        // any other ID is ignored. The braces only scope each case, and the break after each block
        // stops fall-through.
        switch (v.getId()) {
            case R.id.pad_help: {
                ActivityLauncher.startActivityWithFlags(
                        ConnectGuideHelpActivity.this, ConnectPadHelpActivity.class, -1);
            }
            break;
            case R.id.tv_help: {
                ActivityLauncher.startActivityWithFlags(
                        ConnectGuideHelpActivity.this, ConnectTvHelpActivity.class, -1);
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must exist before initViews looks up the toolbar and items.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_guide_help);
        initViews();
    }
}
