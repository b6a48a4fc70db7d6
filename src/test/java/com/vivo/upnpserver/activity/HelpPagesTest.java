/*
 * Robolectric tests that build each help activity, tap one of its entries, and then build the next
 * page from the exact intent the tap started. This lets each page receive whatever extras the
 * previous one put in. The checks cover toolbar titles, an image, how many clickable spans certain
 * texts carry, a tip dialog's link to the FAQ, and the FAQ page's state with no active network.
 * The title, open and links helpers are shared by the tests so each step stays one line.
 */
package com.vivo.upnpserver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torviria.widget.toolbar.VToolbar;
import com.vivo.upnpserver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * J06: the help pages open as Android starts them, show their content and lead on to each other;
 * the FAQ page shows its blank view when there is no network.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpPagesTest {

    /**
     * The cast makes a toolbar of any other view type fail the test with ClassCastException,
     * instead of yielding a title.
     */
    private static String title(View toolbar) {
        return ((VToolbar) toolbar).getTitleTextView().getText().toString();
    }

    @Test
    public void instructionMenuLeadsToPadHelp() {
        // setup() drives the activity through create, start and resume, so its views exist and
        // click listeners are set before they are looked up.
        CaptureInstructionActivity menu = Robolectric.buildActivity(CaptureInstructionActivity.class).setup().get();
        assertEquals(menu.getString(R.string.device_instruction_title), title(menu.findViewById(R.id.main_activiy_title_id)));

        menu.findViewById(R.id.pad_tv_instruction_btn).performClick();
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so each
        // tap is matched with the intent it caused.
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(PadHelpActivity.class.getName(), next.getComponent().getClassName());

        // Building from the captured intent rather than a fresh one keeps any extras the menu
        // attached.
        PadHelpActivity pad = Robolectric.buildActivity(PadHelpActivity.class, next).setup().get();
        assertEquals(pad.getString(R.string.pad_help), title(pad.findViewById(R.id.pad_help_toolbar)));
        // A non-null drawable shows the help image resolved from resources.
        assertNotNull(((ImageView) pad.findViewById(R.id.img1)).getDrawable());
    }

    /**
     * Taps the item, asserts that the started intent targets the expected page, and builds that
     * page from it. Because the intent is consumed, several calls on the same menu each see only
     * their own launch.
     */
    private static <T extends Activity> T open(Activity from, int item, Class<T> page) {
        from.findViewById(item).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(page.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(page, next).setup().get();
    }

    /**
     * The cast requires the text to be a Spanned; a plain String would throw here rather than
     * count as zero links.
     */
    private static ClickableSpan[] links(TextView view) {
        Spanned text = (Spanned) view.getText();
        return text.getSpans(0, text.length(), ClickableSpan.class);
    }

    /** The pages whose texts carry marked parts open from the help menu and the connect guide. */
    @Test
    public void helpMenuAndGuideOpenTheirPages() {
        HelpMenuActivity menu = Robolectric.buildActivity(HelpMenuActivity.class).setup().get();
        ConnectComputerHelpActivity pc = open(menu, R.id.help_connect_computer_item, ConnectComputerHelpActivity.class);
        // Two spans means both marked parts of the step text became tappable links.
        assertEquals(2, links(pc.findViewById(R.id.help_step1_text)).length);
        ScreenHelpActivity screen = open(menu, R.id.help_screen_help_item, ScreenHelpActivity.class);
        assertEquals(2, links(screen.findViewById(R.id.comprehensive_scene)).length);
        ConnectPadHelpActivity pad = open(menu, R.id.help_connect_pad_item, ConnectPadHelpActivity.class);
        assertEquals(2, links(pad.findViewById(R.id.tv_subtitle)).length);

        ConnectGuideHelpActivity guide = Robolectric.buildActivity(ConnectGuideHelpActivity.class).setup().get();
        ConnectTvHelpActivity tv = open(guide, R.id.tv_help, ConnectTvHelpActivity.class);
        // The first brand's page has no guide part: its texts are hidden with it.
        assertFalse(tv.findViewById(R.id.item_info).isShown());
        // The brand picker's tip links to the FAQ.
        ((com.torviria.widget.tabs.VTabLayoutWithIcon) tv.findViewById(R.id.tab_icon)).getFirstIconView().performClick();
        // Runs the work the tap queued on the main thread, so the tip dialog exists before it is
        // fetched.
        ShadowLooper.idleMainLooper();
        TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.contentTv);
        // Calls the first span's handler directly, as a tap on that link would.
        links(tip)[0].onClick(tip);
        assertEquals(FAQActivity.class.getName(), shadowOf(tv).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void faqWithoutNetworkShowsBlankView() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how this test presents no connectivity to the FAQ page.
        shadowOf(cm).setActiveNetworkInfo(null);

        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
        // The blank view shown and the progress bar gone together mean the page gave up loading
        // instead of waiting.
        assertEquals(View.VISIBLE, faq.findViewById(R.id.blank_view).getVisibility());
        assertEquals(View.GONE, faq.findViewById(R.id.pb_progress).getVisibility());
    }
}
