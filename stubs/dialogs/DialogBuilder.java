// Stand-in for the vendor dialog builder under the plain name the upgrade SDK's CompatDialog imports (not served):
// the torviria builder (i_2) under its named setters; create() gives the h_2 dialog it builds.
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.torviria.widget.dialog.i_2;

public class DialogBuilder extends i_2 {
    public DialogBuilder(Context context, int style) {
        super(context, style);
    }

    public DialogBuilder setTitle(int titleRes) {
        H(titleRes);
        return this;
    }

    public DialogBuilder setTitle(String title) {
        I(title);
        return this;
    }

    public DialogBuilder setMessage(String message) {
        v(message);
        return this;
    }

    public DialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        E(text, listener);
        return this;
    }

    public DialogBuilder setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
        D(textRes, listener);
        return this;
    }

    public DialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        y(text, listener);
        return this;
    }

    public DialogBuilder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
        x(textRes, listener);
        return this;
    }

    public DialogBuilder setNeutralButton(String text, DialogInterface.OnClickListener listener) {
        A(text, listener);
        return this;
    }

    public DialogBuilder setNeutralButton(int textRes, DialogInterface.OnClickListener listener) {
        z(textRes, listener);
        return this;
    }

    public DialogBuilder setView(View view) {
        J(view);
        return this;
    }

    public Dialog create() {
        return c();
    }
}
