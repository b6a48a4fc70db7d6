/*
 * Shows a static help page with two images under a toolbar whose background and divider follow the
 * scroll position. On ROM 11 and later, tapping the title scrolls back to the top, and both images
 * get night-mode handling and rounded corners.
 */
package com.vivo.upnpserver.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.torviria.core.utils.G2CornerUtil;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.WindowUtils;

import java.lang.reflect.Method;

public class PadHelpActivity extends ToolbarActivity {
    private ImageView mImage1;
    private ImageView mImage2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vui_activity_pad_help);
        toolbar = findViewById(R.id.pad_help_toolbar);
        String title = getResources().getString(R.string.pad_help);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(3909);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.bringToFront();
        setupToolbarBackground(toolbar);
        ScrollView scrollView = findViewById(R.id.scrollview);
        // The toolbar height is bound to the scroll view's first child, its content root.
        bindToolbarHeight(toolbar, scrollView.getChildAt(0));
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // null is passed where other screens pass a card view, because this page has none.
                titleHelper.onScroll(scrollView, toolbar, null, PadHelpActivity.this);
                updateTitleDivider(scrollView);
            }
        });

        WindowUtils.setupScrollView(this, scrollView);
        // The title-tap scroll is wired only when CommonUtils reports ROM 11 or later; older ROMs
        // get no title action.
        if (CommonUtils.isRomVersionAtLeast11()) {
            toolbar.setOnTitleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks up a public no-argument scrollTopBack on the scroll view's runtime
                    // class. If the method is missing or the call throws, the page falls back to
                    // fullScroll(FOCUS_UP).
                    Class<?> clazz = scrollView.getClass();
                    try {
                        Method m = clazz.getMethod("scrollTopBack");
                        m.invoke(scrollView);
                    } catch (Exception e) {
                        Logger2.error("ScrollView", " " + e.getMessage());
                        scrollView.fullScroll(ScrollView.FOCUS_UP); //这样会有动画滑动效果
                    }
                }
            });
        }
        mImage1 = findViewById(R.id.img1);
        mImage2 = findViewById(R.id.img2);
        // Both images use night-mode value 0 and the shared fillet radius for their rounded
        // outline.
        CommonUtils.setViewNightMode(mImage1, 0);
        CommonUtils.setViewNightMode(mImage2, 0);
        G2CornerUtil.setViewOutLineG2RoundRect(mImage1, CommonUtils.getFilletRadius(this));
        G2CornerUtil.setViewOutLineG2RoundRect(mImage2, CommonUtils.getFilletRadius(this));
    }
}
