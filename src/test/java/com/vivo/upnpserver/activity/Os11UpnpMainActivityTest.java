package com.vivo.upnpserver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.torviria.widget.components.switches.VMoveBoolButton;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.document.DocumentClassifyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.renderer.PlainDevice;
import app.upnp.UpnpDeviceManager;

/**
 * J07 (the older home): its entries open the local media and document screens, and its connect
 * switch follows the cast device as the registry connects and drops it, and goes off when a projection ends.
 */
@RunWith(RobolectricTestRunner.class)
public class Os11UpnpMainActivityTest {

    @After
    public void tearDown() {
        UpnpDeviceManager.getInstance().setCurrentSelectDevice(null);
    }

    @Test
    public void entriesOpenTheListsAndSwitchFollowsTheDevice() {
        Os11UpnpMainActivity home = Robolectric.buildActivity(Os11UpnpMainActivity.class).setup().get();

        home.findViewById(R.id.main_tv_video).performClick();
        assertEquals(VideoListActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.main_tv_file).performClick();
        Intent documents = shadowOf(home).getNextStartedActivity();
        assertEquals(DocumentClassifyActivity.class.getName(), documents.getComponent().getClassName());

        VMoveBoolButton connectSwitch = home.findViewById(R.id.monen_state_move_bt);
        assertFalse(connectSwitch.isChecked());
        UpnpDeviceManager.getInstance().setCurrentSelectDevice(new PlainDevice("tv-1", 1));
        ShadowLooper.idleMainLooper();
        assertTrue(connectSwitch.isChecked());
        UpnpDeviceManager.getInstance().setCurrentSelectDevice(null);
        ShadowLooper.idleMainLooper();
        assertFalse(connectSwitch.isChecked());

        // A projection ends while the device stays connected: the switch goes off.
        UpnpDeviceManager.getInstance().setCurrentSelectDevice(new PlainDevice("pad-1", 1));
        Settings.Secure.putInt(home.getContentResolver(), "vivo_cast_state", 1);
        ShadowLooper.idleMainLooper();
        assertTrue(connectSwitch.isChecked());
        Settings.Secure.putInt(home.getContentResolver(), "vivo_cast_state", 0);
        ShadowLooper.idleMainLooper();
        assertFalse(connectSwitch.isChecked());
    }
}
