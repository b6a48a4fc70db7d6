package com.vivo.upnpserver.application;

import android.nfc.NfcAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowNfcAdapter;

/**
 * Robolectric's NfcAdapter with the system's NFC reader option (SDK 35), which the NFC service keeps and
 * Robolectric's adapter lacks: off until it is switched on. Listed in robolectric.properties.
 */
@Implements(NfcAdapter.class)
public class ShadowNfcReaderOption extends ShadowNfcAdapter {
    private static boolean readerOption;

    @Implementation
    protected boolean isReaderOptionEnabled() {
        return readerOption;
    }

    @Implementation
    protected boolean enableReaderOption(boolean enable) {
        readerOption = enable;
        return true;
    }

    @Resetter
    public static void reset() {
        ShadowNfcAdapter.reset();
        readerOption = false;
    }
}
