/*
 * Shows a two-image help page for another cast target. It is built the same way as the other help
 * screens: a closing toolbar, title and divider updates on scroll, and a title tap that scrolls to
 * the top on ROM 11 and later.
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

public class CaptureHelpMaxHubActivity extends ToolbarActivity {
    private ImageView firstImage;
    private ImageView secondImage;

    private void initViews() {
        toolbar = findViewById(R.id.vToolbar);
        ScrollView scrollView = findViewById(R.id.scroll_view);
        bindToolbarHeight(toolbar, scrollView.getChildAt(0));
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int i, int i1, int i2, int i3) {
                titleHelper.onScroll(scrollView, toolbar, null, CaptureHelpMaxHubActivity.this);
                updateTitleDivider(scrollView);
            }
        });

        // scrollTopBack is looked up by reflection on the scroll view's runtime class each time
        // the title is tapped; when it is absent, the exception is logged at debug level and the
        // view stays where it is.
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

        String title = getResources().getString(R.string.drawer_item_title_maxhub_cast);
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

        // Both images are looked up by numeric resource IDs rather than R constants, and they
        // receive the same night-mode call.
        firstImage = findViewById(2131296923);
        secondImage = findViewById(2131296924);

        UpnpUtils.setViewNightMode(firstImage, View.NOT_FOCUSABLE);
        UpnpUtils.setViewNightMode(secondImage, View.NOT_FOCUSABLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews depends on this layout being set first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_help_maxhub);
        initViews();
    }
}
