/*
 * Shows a help page with two images for one cast target. A toolbar closes the activity, scrolling
 * updates the title and divider, and on newer ROMs tapping the title scrolls back to the top. Both
 * images get the same night-mode treatment.
 */
package com.vivo.upnpserver.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import java.lang.reflect.Method;

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.UpnpUtils;
import com.vivo.upnpserver.utils.WindowUtils;

public class CaptureHelpGardaLorActivity extends ToolbarActivity {
    private ImageView firstImage;
    private ImageView secondImage;

    private void initViews() {
        toolbar = findViewById(R.id.vToolbar);
        ScrollView scrollView = findViewById(R.id.scroll_view);
        bindToolbarHeight(toolbar, scrollView.getChildAt(0));
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int i, int i1, int i2, int i3) {
                titleHelper.onScroll(scrollView, toolbar, null, CaptureHelpGardaLorActivity.this);
                updateTitleDivider(scrollView);
            }
        });
        // On ROM 11 and later, a title tap calls scrollTopBack by reflection, because
        // android.widget.ScrollView declares no such method. If the scroll view's runtime class
        // lacks it, the exception is logged at debug level and the tap does nothing.
        if (UpnpUtils.isRomVersionAtLeast11()) {
            toolbar.setOnTitleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Class<?> clazz = scrollView.getClass();
                    try {
                        Method mScroll = clazz.getMethod("scrollTopBack");
                        mScroll.invoke(scrollView);
                    } catch (Exception e) {
                        Logger2.debug("ScrollView", " " + e.getMessage());
                    }

                }
            });
        }
        WindowUtils.adaptScrollView(this, scrollView);

        // The title and navigation are set after the scroll wiring; the listeners above only read
        // the toolbar when they fire, so this order is fine.
        String title = getResources().getString(R.string.drawer_item_title_mirage_cast);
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

        firstImage = findViewById(R.id.first_image);
        secondImage = findViewById(R.id.second_image);

        UpnpUtils.setViewNightMode(firstImage, View.NOT_FOCUSABLE);
        UpnpUtils.setViewNightMode(secondImage, View.NOT_FOCUSABLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before initViews because initViews finds every view by ID.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_help_gardalor);
        initViews();
    }
}
