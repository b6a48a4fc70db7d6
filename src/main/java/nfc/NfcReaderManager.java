package nfc;

import android.content.Context;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;

import com.vivo.upnpserver.utils.Logger2;

/**
 * The phone's NFC state for touch-to-cast: whether NFC is on (turning it on where the platform
 * lets this app), and whether the cast tag reader is enabled (kept in the app's preferences).
 */
public class NfcReaderManager {
    private static final String TAG = "NfcReaderManager";
    private static final String PREFS = "nfc_reader";
    private static final String KEY_READER_MODE = "reader_mode_enabled";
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
        return prefs().getBoolean(KEY_READER_MODE, false);
    }

    public void enableReaderMode() {
        prefs().edit().putBoolean(KEY_READER_MODE, true).apply();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
