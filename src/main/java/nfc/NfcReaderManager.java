package nfc;

import android.content.Context;
import android.nfc.NfcAdapter;

import com.vivo.upnpserver.utils.Logger2;

/**
 * The phone's NFC state for touch-to-cast: whether NFC is on, and whether the system's NFC reader
 * option is on (each turned on where the platform lets this app).
 */
public class NfcReaderManager {
    private static final String TAG = "NfcReaderManager";
    private static NfcReaderManager instance;

    private final Context context;

    private NfcReaderManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new NfcReaderManager(context);
        }
    }

    public static synchronized NfcReaderManager getInstance() {
        return instance;
    }

    private NfcAdapter adapter() {
        return NfcAdapter.getDefaultAdapter(context);
    }

    public boolean isNfcOn() {
        NfcAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled();
    }

    /** Turns NFC on through the platform's system call; without the system permission it stays off. */
    public void turnOnNfc() {
        NfcAdapter adapter = adapter();
        if (adapter == null) {
            return;
        }
        try {
            adapter.enable();
        } catch (SecurityException e) {
            Logger2.e(TAG, "turnOnNfc: " + e);
        }
    }

    public boolean isReaderModeEnabled() {
        NfcAdapter adapter = adapter();
        return adapter != null && adapter.isReaderOptionEnabled();
    }

    /** Turns the reader option on through the platform's system call; without the permission it stays off. */
    public void enableReaderMode() {
        NfcAdapter adapter = adapter();
        if (adapter == null) {
            return;
        }
        try {
            adapter.enableReaderOption(true);
        } catch (SecurityException e) {
            Logger2.e(TAG, "enableReaderMode: " + e);
        }
    }
}
