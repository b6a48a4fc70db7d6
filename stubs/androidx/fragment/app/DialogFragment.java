// Stand-in for androidx.fragment.app.DialogFragment (androidx fragment AAR, not served): a fragment shown as the
// dialog that onCreateDialog gives, with its view as the dialog's content. Minified names: m2 show, d2 getDialog,
// a2 dismiss, b2 dismissAllowingStateLoss.
package androidx.fragment.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

public class DialogFragment extends Fragment implements DialogInterface.OnDismissListener {
    private Dialog dialog;
    private boolean dismissed;

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(s());
    }

    /** show */
    public void m2(FragmentManager manager, String tag) {
        dismissed = false;
        manager.l().b(0, this, tag).h();
    }

    /** getDialog */
    public Dialog d2() {
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dialog = onCreateDialog(savedInstanceState);
        if (getView() != null) {
            dialog.setContentView(getView());
        }
        dialog.setOwnerActivity(s());
        dialog.setOnDismissListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (dialog != null) {
            dialog.hide();
        }
    }

    @Override
    public void onDismiss(DialogInterface d) {
        if (!dismissed) {
            a2();
        }
    }

    /** dismiss */
    public void a2() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (manager != null) {
            manager.remove(this);
        }
    }

    /** dismissAllowingStateLoss */
    public void b2() {
        a2();
    }
}
