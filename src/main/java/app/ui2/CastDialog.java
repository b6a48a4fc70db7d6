package app.ui2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A one-button guide dialog: a picture, a message and a button that closes it.
 */
public class CastDialog {
    private final Context context;
    private String message;
    private String button;
    private int imageRes;
    private DialogInterface.OnClickListener listener;

    public CastDialog(Context context) {
        this.context = context;
    }

    public void setContent(String message, String button, int imageRes, DialogInterface.OnClickListener listener) {
        this.message = message;
        this.button = button;
        this.imageRes = imageRes;
        this.listener = listener;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setIcon(imageRes)
                .setMessage(message)
                .setPositiveButton(button, listener)
                .show();
    }
}
