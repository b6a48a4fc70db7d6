/*
 * Shows the screen-mirroring introduction. onCreate sets the layout, and initViews then sets up
 * the toolbar, fills the description text and wires a next button that opens ScreenHelpActivity.
 * When the media server feature is unsupported, both instruction items get visibility value 8.
 */
package com.vivo.upnpserver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torviria.widget.toolbar.VToolbar;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.AppUtils;


public class ScreenInstructionActivity extends BaseActivity {
    private TextView nextButton;
    private TextView descriptionText;
    private VToolbar toolbar;

    private void initViews() {
        this.toolbar = (VToolbar) findViewById(2131296621);
        // The title tap scrolls activity_screen_help_scrollview to the top only when title clicks
        // are enabled; the scroll view is captured as a final local for use inside the listener.
        if (AppUtils.isTitleClickEnabled()) {
            final ScrollView scrollView = (ScrollView) findViewById(R.id.activity_screen_help_scrollview);
            this.toolbar.setOnTitleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AppUtils.isNewUiVersion()) {
                        // Use the system scroll view's animated scroll-to-top when it provides one
                        try {
                            // Reflective scrollTopBack call on the scroll view's runtime class; if
                            // the method is missing or throws, the catch logs and falls back to
                            // fullScroll, and each branch returns so only one scroll runs.
                            scrollView.getClass().getMethod("scrollTopBack").invoke(scrollView);
                            return;
                        } catch (Exception e) {
                            Logger2.warn(ScrollView.class.getSimpleName(), " " + e.getMessage());
                            scrollView.fullScroll(33);
                            return;
                        }
                    }
                    scrollView.fullScroll(33);
                }
            });
        }
        String title = getResources().getString(R.string.screen_mirror_content_title);
        this.toolbar.setTitle(title);
        this.toolbar.setNavigationIcon(3909);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenInstructionActivity.this.onBackPressed();
            }
        });
        this.nextButton = (TextView) findViewById(R.id.next_button);
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScreenInstructionActivity.this, ScreenHelpActivity.class);
                ScreenInstructionActivity.this.startActivity(intent);
            }
        });
        // Only the next button is passed through AppUtils.setNightMode, with argument 0.
        AppUtils.setNightMode(this.nextButton, 0);
        this.descriptionText = (TextView) findViewById(R.id.screen_mirror_content);
        // The description resource is a format string whose placeholder receives another string
        // resource, looked up by its numeric id.
        this.descriptionText.setText(String.format(getResources().getString(R.string.screen_mirror_description), getResources().getString(2131755695)));
        LinearLayout cloudStoreDescription = (LinearLayout) findViewById(R.id.instruction_item_one);
        LinearLayout mediaServerDescription = (LinearLayout) findViewById(R.id.instruction_item_two);
        // One media-server check governs both instruction items, so they always share the same
        // visibility.
        if (!AppUtils.isMediaServerSupported()) {
            cloudStoreDescription.setVisibility(8);
            mediaServerDescription.setVisibility(8);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView comes before initViews because every lookup there searches this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_content);
        initViews();
    }
}
