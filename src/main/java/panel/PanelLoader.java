package panel;

import android.content.Context;

import app.ralvemex.CastPanel;
import app.ralvemex.DocumentCastPanel;
import app.ralvemex.IdleRalveMex;
import app.ralvemex.MediaRalveMex;
import listeners.ResultListener;

/**
 * Builds the control panel of a type; the panel inflates itself and hands itself to the listener.
 * 4 idle (connected, nothing pushed), 5 picture push, 6 media push, 1 screen mirroring, 3 a document
 * cast (the mirroring devices load 3 for every panel status but mirroring's 3, e.g. DocumentPushBiz's 4).
 */
public final class PanelLoader {
    private PanelLoader() {
    }

    public static void load(Context context, int type, ResultListener listener) {
        switch (type) {
            case 4:
                new IdleRalveMex(context, type, listener);
                break;
            case 5:
            case 6:
                new MediaRalveMex(context, type, listener);
                break;
            case 3:
                new DocumentCastPanel(context, type, null, listener);
                break;
            default:
                new CastPanel(context, type, null, listener);
                break;
        }
    }
}
