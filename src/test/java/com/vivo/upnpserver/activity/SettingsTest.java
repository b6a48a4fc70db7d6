package com.vivo.upnpserver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import com.vivo.upnpserver.fragment.MoreSettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * J04: the settings screens keep their caller check (an app that is not on the signature list is
 * turned away), and behind it the settings list's switches write their values where the system
 * reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsStartedByAnUnlistedAppFinish() {
        assertTrue(Robolectric.buildActivity(MoreActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(NfcTouchPushActivity.class).setup().get().isFinishing());
    }

    @Test
    public void screenOffSwitchKeepsItsValue() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MoreSettingsFragment settings = new MoreSettingsFragment();
        host.getSupportFragmentManager().l().p(android.R.id.content, settings).h();
        ShadowLooper.idleMainLooper();
        ContentResolver resolver = host.getContentResolver();

        Preference screenOff = settings.g("screen_off");
        settings.i(screenOff, false);
        assertEquals(0, Settings.Secure.getInt(resolver, "vscreen_always_on", -1));
        settings.i(screenOff, true);
        assertEquals(1, Settings.Secure.getInt(resolver, "vscreen_always_on", -1));
    }
}
