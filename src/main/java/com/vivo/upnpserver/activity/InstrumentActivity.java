/*
 * Builds a help screen listing up to four capture-help entries, each of which opens its own help
 * activity and sends a tracking event carrying the entry's index when clicked. initViews sets up
 * the toolbar and ties its title and divider updates to the scroll view. It also hides entries
 * based on two runtime checks and assigns card styles. After the first layout pass, the toolbar's
 * measured height is passed on to size the intro content to the screen.
 */
package com.vivo.upnpserver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import app.report.EventTracker;
import com.torviria.widget.listitem.VListContent;
import com.torviria.widget.toolbar.VToolbar;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.report.bean.InstrumentReportBean;
import com.vivo.upnpserver.utils.AppPkgListenerUtils;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.ListContentStyles;
import com.vivo.upnpserver.utils.Logger2;

/**
 * The toolbar field and the title and toolbar helpers used below are inherited from
 * ToolbarActivity, so initViews must assign toolbar before any of them run.
 */
public class InstrumentActivity extends ToolbarActivity implements View.OnClickListener {
    private final static String TAG = "InstrumentActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instrument);
        // initViews depends on the layout being set first; every findViewById in it would return
        // null before setContentView.
        initViews();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        String title = getResources().getString(R.string.toolbar_capture_help);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(3909);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Keeps the toolbar drawn above its sibling views, so scrolled content passes beneath it.
        toolbar.bringToFront();
        setupToolbarBackground(toolbar);
        final ScrollView scrollView = findViewById(R.id.scrollView);
        bindToolbarHeight(toolbar, findViewById(R.id.instrument_intro));
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Runs on every scroll offset change, so the title state and the divider follow
                // the live scroll position.
                titleHelper.onScroll(scrollView, toolbar, null, InstrumentActivity.this);
                updateTitleDivider(scrollView);
            }
        });
        VListContent captureHelp = (VListContent) findViewById(R.id.capture_help);
        VListContent captureHelp2 = (VListContent) findViewById(R.id.capture_help_2);
        VListContent captureHelp3 = (VListContent) findViewById(R.id.capture_help_3);
        VListContent captureHelp4 = (VListContent) findViewById(R.id.capture_help_4);

        // Entry 2 is hidden when GardaLor is unavailable, independently of the third-party check
        // below.
        if (!AppPkgListenerUtils.isGardaLorAvailable()) {
            captureHelp2.setVisibility(View.GONE);
        }

        // Without third-party support, only entry 1 and possibly entry 2 stay visible, and only
        // entry 1 gets a style, namely 1. With support, entries 1 to 4 get styles 2, 3, 3 and 4,
        // and entry 2 is styled even if it was hidden above.
        if (!CommonUtils.supportsThirdPartyCapture()) {
            captureHelp3.setVisibility(View.GONE);
            captureHelp4.setVisibility(View.GONE);
            ListContentStyles.applyCardStyle(captureHelp, 1);
        } else {
            ListContentStyles.applyCardStyle(captureHelp, 2);
            ListContentStyles.applyCardStyle(captureHelp2, 3);

            ListContentStyles.applyCardStyle(captureHelp3, 3);
            ListContentStyles.applyCardStyle(captureHelp4, 4);
        }
        // Once the toolbar has been laid out, hand its measured height to the content view (runs only once)
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                toolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The measured height is only meaningful after layout; read during onCreate it
                // would still be 0.
                CommonUtils.setMinimumHeightForScreen(InstrumentActivity.this, findViewById(R
                        .id.instrument_intro), toolbar.getMeasuredHeight());
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The intent is built separately in each case, and the default branch never creates one.
        Intent intent = null;
        // Dispatches on view id, and every branch follows the same pattern. It sends the same
        // event id with the entry's index as a string, "1" to "4", then starts the matching help
        // activity. Any other id only writes a log line.
        switch (v.getId()) {
            case R.id.capture_help:
                EventTracker.trackSingleEvent("A108|10099",
                        new InstrumentReportBean("1"));
                intent = new Intent(InstrumentActivity.this, CaptureHelpActivity.class);
                startActivity(intent);
                break;
            case R.id.capture_help_2:
                EventTracker.trackSingleEvent("A108|10099",
                        new InstrumentReportBean("2"));
                intent = new Intent(InstrumentActivity.this, CaptureHelpGardaLorActivity.class);
                startActivity(intent);
                break;
            case R.id.capture_help_3:
                EventTracker.trackSingleEvent("A108|10099",
                        new InstrumentReportBean("3"));
                intent = new Intent(InstrumentActivity.this, CaptureHelpTclActivity.class);
                startActivity(intent);
                break;
            case R.id.capture_help_4:
                EventTracker.trackSingleEvent("A108|10099",
                        new InstrumentReportBean("4"));
                intent = new Intent(InstrumentActivity.this, CaptureHelpMaxHubActivity.class);
                startActivity(intent);
                break;
            default:
                Logger2.log(TAG, "click not match");
                break;
        }
    }
}
