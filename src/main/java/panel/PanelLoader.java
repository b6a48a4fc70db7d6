package panel;

import android.content.Context;

import app.ralvemex.CastPanel;
import app.ralvemex.IdleRalveMex;
import app.ralvemex.MediaRalveMex;
import listeners.ResultListener;

/**
 * Builds the control panel of a type; the panel inflates itself and hands itself to the listener.
 * 4 idle (connected, nothing pushed), 5 picture push, 6 media push, 1 and 3 screen mirroring.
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
            default:
                new CastPanel(context, type, null, listener);
                break;
        }
    }
}
