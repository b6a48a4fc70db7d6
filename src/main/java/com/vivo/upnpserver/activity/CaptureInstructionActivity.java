/*
 * Lets the user pick between two instruction screens: one for a pad and one for a regular TV. It
 * uses the same toolbar setup as the help pages, with the toolbar bound to a padding frame. Once
 * the layout is first laid out, the content gets a minimum height that uses the toolbar's measured
 * height.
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

public class CaptureInstructionActivity extends ToolbarActivity implements
        View.OnClickListener {

    @Override
    public void onClick(View v) {
        // Any view ID other than the two instruction items is ignored.
        switch (v.getId()) {
            case R.id.pad_tv_instruction_btn:
                ActivityLauncher.startActivityWithFlags(
                        CaptureInstructionActivity.this, PadHelpActivity.class, -1);
                break;
            case R.id.normal_tv_instruction_btn:
                // The TV entry opens a different screen depending on Cast+ support, which is
                // checked again on every click.
                if (UpnpUtils.isCastPlusSupported()) {
                    ActivityLauncher.startActivityWithFlags(
                            CaptureInstructionActivity.this, InstrumentActivity.class, -1);
                } else {
                    ActivityLauncher.startActivityWithFlags(
                            CaptureInstructionActivity.this, CaptureHelpActivity.class, -1);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_instruction);
        initViews();
    }

    public void initViews() {
        toolbar = findViewById(2131296895);
        String title = getResources().getString(R.string.device_instruction_title);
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
        View padding = findViewById(R.id.frameLayout_padding);
        // Here the toolbar is bound to the padding frame rather than to the scroll view's first
        // child.
        bindToolbarHeight(toolbar, padding);
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int i, int i1, int i2, int i3) {
                titleHelper.onScroll(scrollView, toolbar, null, CaptureInstructionActivity.this);
                updateTitleDivider(scrollView);
            }
        });
        // Deferred to the first layout pass because the toolbar's measured height is 0 until it
        // has been measured. The listener removes itself first, so the minimum height is set only
        // once and not on every later layout.
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                toolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                UpnpUtils.setMinimumHeightForScreen(CaptureInstructionActivity.this,
                        findViewById(R.id.frameLayout_padding),
                        toolbar.getMeasuredHeight());
            }
        });
        VListContent normalTvInstructionItem = findViewById(R.id.normal_tv_instruction_btn);
        VListContent padTvInstructionItem = findViewById(R.id.pad_tv_instruction_btn);
        ListContentStyles.applyCardStyle(normalTvInstructionItem, 2);
        ListContentStyles.applyCardStyle(padTvInstructionItem, 4);
    }
}
