/*
 * Shows the help menu: a toolbar plus rows for screen help, connecting a computer and connecting a
 * pad. The activity itself is the click listener for all three rows and opens the matching help
 * activity by view id. The pad row is hidden when AppUtils reports pad connection as unsupported.
 * Content padding is set once straight away and again after the first layout pass, using the
 * toolbar's measured height.
 */
package com.vivo.upnpserver.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.utils.ActivityLauncher;
import com.vivo.upnpserver.utils.AppUtils;

public class HelpMenuActivity extends ToolbarActivity implements View.OnClickListener {

    private RelativeLayout screenHelpItem;
    private RelativeLayout connectComputerItem;
    private RelativeLayout connectPadItem;

    private void initViews() {
        toolbar = findViewById(R.id.help_toolbar);
        String title = getResources().getString(R.string.help);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(3909);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        toolbar.bringToFront();
        toolbar.setVToolbarBlureAlpha(0);
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        // The first padding, based on the toolbar's own measure height, applies before layout has
        // run.
        findViewById(R.id.help_content).setPadding(0, toolbar.getVToolbarMeasureHeight(), 0, 0);
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int i, int i2, int i3, int i4) {
                titleHelper.onScroll(scrollView, toolbar, null, HelpMenuActivity.this);
                updateTitleDivider(scrollView);
            }
        });

        screenHelpItem = findViewById(R.id.help_screen_help_item);
        screenHelpItem.setOnClickListener(this);
        connectComputerItem = findViewById(R.id.help_connect_computer_item);
        connectComputerItem.setOnClickListener(this);
        connectPadItem = findViewById(R.id.help_connect_pad_item);
        connectPadItem.setOnClickListener(this);
        // A hidden row keeps its listener but cannot be tapped, since it is gone from the layout.
        if (!AppUtils.isPadConnectSupported()) {
            connectPadItem.setVisibility(View.GONE);
        }
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Removes itself first, so the adjustment runs only on the first global layout.
                toolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Re-pads the content with the height the toolbar actually measured once layout is
                // done.
                AppUtils.adjustContentPadding(HelpMenuActivity.this, findViewById(R.id.help_content), toolbar.getMeasuredHeight());
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Maps each row's id to its help activity, always passing -1 as the flags. An unknown id
        // does nothing.
        switch (view.getId()) {
            case R.id.help_connect_computer_item:
                ActivityLauncher.startActivityWithFlags(this, ConnectComputerHelpActivity.class, -1);
                break;
            case R.id.help_screen_help_item:
                ActivityLauncher.startActivityWithFlags(this, ScreenHelpActivity.class, -1);
                break;
            case R.id.help_connect_pad_item:
                ActivityLauncher.startActivityWithFlags(this, ConnectPadHelpActivity.class, -1);
                break;
            default:
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // The layout must be set before initViews looks up its views.
        initViews();
    }
}
