package com.vivo.upnpserver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;

import com.torviria.widget.toolbar.VToolbar;
import com.vivo.upnpserver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J06: the help pages open as Android starts them, show their content and lead on to each other;
 * the FAQ page shows its blank view when there is no network.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpPagesTest {

    private static String title(View toolbar) {
        return ((VToolbar) toolbar).getTitleTextView().getText().toString();
    }

    @Test
    public void instructionMenuLeadsToPadHelp() {
        CaptureInstructionActivity menu = Robolectric.buildActivity(CaptureInstructionActivity.class).setup().get();
        assertEquals(menu.getString(R.string.device_instruction_title), title(menu.findViewById(R.id.main_activiy_title_id)));

        menu.findViewById(R.id.pad_tv_instruction_btn).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(PadHelpActivity.class.getName(), next.getComponent().getClassName());

        PadHelpActivity pad = Robolectric.buildActivity(PadHelpActivity.class, next).setup().get();
        assertEquals(pad.getString(R.string.pad_help), title(pad.findViewById(R.id.pad_help_toolbar)));
        assertNotNull(((ImageView) pad.findViewById(R.id.img1)).getDrawable());
    }

    @Test
    public void faqWithoutNetworkShowsBlankView() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
        assertEquals(View.VISIBLE, faq.findViewById(R.id.blank_view).getVisibility());
        assertEquals(View.GONE, faq.findViewById(R.id.pb_progress).getVisibility());
    }
}
