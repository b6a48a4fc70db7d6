package com.vivo.upnpserver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.provider.Settings;
import android.view.View;

import com.vivo.upnpserver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J04's touch to cast on a phone with NFC: with Wi-Fi and Bluetooth on, its card asks for the system's NFC reader option until that is
 * on; its button turns the option on, and the card comes back when the option is switched off elsewhere.
 */
@RunWith(RobolectricTestRunner.class)
public class NfcTouchPushActivityTest {

    @Test
    public void cardFollowsTheSystemReaderOption() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        Settings.Global.putInt(context.getContentResolver(), "bluetooth_on", 1);
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(context);

        NfcTouchPushActivity touch = Robolectric.buildActivity(NfcTouchPushActivity.class).setup().get();
        assertEquals(View.VISIBLE, touch.findViewById(R.id.wifi_hint).getVisibility());
        touch.findViewById(R.id.status_hint_btn).performClick();
        assertTrue(nfc.isReaderOptionEnabled());
        touch = Robolectric.buildActivity(NfcTouchPushActivity.class).setup().get();
        assertEquals(View.GONE, touch.findViewById(R.id.wifi_hint).getVisibility());

        nfc.enableReaderOption(false); // in the system's NFC settings
        touch = Robolectric.buildActivity(NfcTouchPushActivity.class).setup().get();
        assertEquals(View.VISIBLE, touch.findViewById(R.id.wifi_hint).getVisibility());
    }
}
