/*
 * Drives the consent flow end to end. openConsent passes a recording callback to showPrivacyDialog
 * and runs whatever that posts within 600 ms. It then builds the activity whose start was
 * requested and idles so its dialog shows. One test follows both links, returns from the
 * permission list and accepts. The other refuses and checks that the denied answer arrives only
 * after 350 ms, once the dialog has closed. In both cases the host activity must be finishing.
 */
package com.vivo.upnpserver.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import callback.PermissionCallback;

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.activity.DisClaimerActivity;
import com.vivo.upnpserver.activity.PrivacyDialogEmptyActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The privacy consent a service asks for (FlavorUtils.showPrivacyDialog): it opens the invisible
 * PrivacyDialogEmptyActivity, whose dialog links to the privacy statement and the permission list (the
 * two take turns on screen) and hands the answer back to the caller's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyDialogTest {

    private static Activity openConsent(List<String> answers) {
        FlavorUtils.showPrivacyDialog(new PermissionCallback() {
            @Override
            public void onGranted() {
                answers.add("granted");
            }

            @Override
            public void onDenied() {
                answers.add("denied");
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Robolectric only records the start, so the test builds the activity itself from the
        // recorded intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PrivacyDialogEmptyActivity.class.getName(), started.getComponent().getClassName());
        Activity host = Robolectric.buildActivity(PrivacyDialogEmptyActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        return host;
    }

    @Test
    public void permissionListTakesTurnsWithTheConsentWhoseAnswerReachesTheCaller() {
        List<String> answers = new ArrayList<>();
        Activity host = openConsent(answers);
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());

        // The message's second link opens the permission list in the consent's place.
        TextView message = consent.findViewById(R.id.tv_url);
        // The spans come in text order, and the test relies on that order: the statement first,
        // the permission list second.
        ClickableSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // The first opens the privacy statement.
        links[0].onClick(message);
        // Reading the next started activity also takes it off the queue, so it cannot be confused
        // with later starts.
        assertEquals(DisClaimerActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        links[1].onClick(message);
        Dialog permissions = ShadowDialog.getLatestDialog();
        assertTrue(permissions.isShowing());
        assertFalse(consent.isShowing());
        // The permission list shows three rows.
        assertEquals(3, ((ListView) permissions.findViewById(R.id.listView1)).getAdapter().getCount());

        // button2 is the negative button. On the permission list it closes the list and brings the
        // consent back.
        permissions.findViewById(android.R.id.button2).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(permissions.isShowing());
        assertTrue(consent.isShowing());

        // button1, the positive button, delivers granted once the looper idles and finishes the
        // host.
        consent.findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("granted"), answers);
        assertTrue(host.isFinishing());
    }

    @Test
    public void refusingAnswersDeniedAfterTheDialogHasGone() {
        List<String> answers = new ArrayList<>();
        Activity host = openConsent(answers);
        Dialog consent = ShadowDialog.getLatestDialog();
        // Refusal closes the dialog at once, but the answer is not delivered in the same call. The
        // list stays empty until 350 ms of looper time has passed.
        consent.findViewById(android.R.id.button2).performClick();
        assertFalse(consent.isShowing());
        assertTrue(answers.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        assertEquals(List.of("denied"), answers);
        assertTrue(host.isFinishing());
    }
}
