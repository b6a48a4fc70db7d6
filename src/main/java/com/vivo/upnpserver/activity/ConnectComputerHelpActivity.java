/*
 * Shows the three-step connect-to-computer guide. It sets up the toolbar, styles the three step
 * images and swaps the note text when AppUtils asks for it. When title clicks are enabled, tapping
 * the title scrolls back to the top, using a reflective scrollTopBack call and falling back to
 * fullScroll. The step texts are rebuilt on every onResume.
 */
package com.vivo.upnpserver.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torviria.widget.toolbar.VToolbar;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.AppUtils;
import com.vivo.upnpserver.utils.ChoiceItem;
import com.vivo.upnpserver.utils.SpannableTextUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ConnectComputerHelpActivity extends ToolbarActivity  {

    private TextView firstStepText;
    private TextView secondStepText;
    private TextView noteText;
    private ImageView firstImage;
    private ImageView secondImage;
    private ImageView thirdImage;

    /**
     *  set first&second step text
     */
    private void refreshHelpTexts() {

        // Views are looked up again on every call because this runs from onResume.
        firstStepText = findViewById(R.id.help_step1_text);
        secondStepText = findViewById(R.id.help_step2_text);

        SpannableTextUtils builder = new SpannableTextUtils();
        List<ChoiceItem> items = new ArrayList<>();
        items.add(new ChoiceItem(R.drawable.help_line, null, false, true));
        builder.setClickableText(this, R.string.help_step2_text, secondStepText, items);
        // The items list is shared and grows: step 2 is built with one help_line item, and step 1
        // with two.
        items.add(new ChoiceItem(R.drawable.help_line, null, false, true));
        builder.setClickableText(this, R.string.help_step1_text, firstStepText, items);
    }

    /**
     * 初始化toolbar
     */
    private void initToolbar() {
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        toolbar = (VToolbar) findViewById(R.id.help_toolbar);
        String title = getResources().getString(R.string.connect_computer);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(3909);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.bringToFront();
        toolbar.setVToolbarBlureAlpha(0);

        // Pads the scroll view's first child by the toolbar height so content starts below the
        // toolbar.
        scrollView.getChildAt(0).setPadding(0, toolbar.getVToolbarMeasureHeight(), 0, 0);
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int i, int i2, int i3, int i4) {
                titleHelper.onScroll(scrollView, toolbar, null, ConnectComputerHelpActivity.this);
                updateTitleDivider(scrollView);
           }
        });

        // The title listener is attached only when title clicks are enabled.
        if (AppUtils.isTitleClickEnabled()) {
            toolbar.setOnTitleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.hasScrollTopBack()) {
                        Class<?> clazz = scrollView.getClass();
                        try {
                            // Looks up a public no-argument scrollTopBack by reflection. Any
                            // exception, such as a missing method or a failed call, is logged and
                            // falls back to fullScroll.
                            Method method = clazz.getMethod("scrollTopBack");
                            method.invoke(scrollView);
                        } catch (Exception e) {
                            Logger2.error("ScrollView", " " + e.getMessage());
                            scrollView.fullScroll(View.FOCUS_UP);
                        }
                    } else {
                        scrollView.fullScroll(View.FOCUS_UP);
                    }
                }
            });
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_computer_help);

        // initialize toolbar and image refs
        initToolbar();
        firstImage = findViewById(R.id.help_step1_image);
        secondImage = findViewById(R.id.help_step2_image);
        thirdImage = findViewById(R.id.help_step3_image);

        // The same resource id, 0, is passed for all three images.
        int resID = 0;
        AppUtils.applyImageStyle(firstImage, resID);
        AppUtils.applyImageStyle(secondImage, resID);
        AppUtils.applyImageStyle(thirdImage, resID);

        // set note text
        noteText = findViewById(R.id.help_note_text);
        // Only replaces the note when the flag is true; otherwise the text from the layout stays.
        if (AppUtils.useAlternativeHint()) {
            noteText.setText(R.string.help_not_support_hint1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just at creation, so the step spans are rebuilt each time the
        // activity comes back to the foreground.
        refreshHelpTexts();
    }
}
