/*
 * Makes the fragment's a2() go through the bottom sheet when possible. When d2() yields a
 * VBottomSheetDialog whose behavior passes n0() and L(), the sheet is moved to state 5, and the
 * superclass a2() or b2() runs only once a SheetHideCallback reports that state. In every other
 * case super.a2() runs at once. dismissAfterHide carries the choice between super.b2() and
 * super.a2() from hideSheet to the later callback.
 */
package com.vivo.upnpserver.fragment;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.torviria.widget.sheet.VBottomSheetBehavior;
import com.torviria.widget.sheet.VBottomSheetDialog;
import com.vivo.upnpserver.utils.Logger2;

public abstract class VBottomSheetDialogFragment extends DialogFragment {
    /**
     * Written in hideSheet before S0(5) is called, because the callback that reads it through
     * dismissWithMode can fire as a result of that call.
     */
    private boolean dismissAfterHide;

    private class SheetHideCallback extends VBottomSheetBehavior.h_2 {
        @Override
        public void e(@NonNull View bottomSheet, int newState) {
            Logger2.log("VBottomSheetDialogFragment", "onStateChanged newState = " + newState);
            if (newState == 5) {
                dismissWithMode();
            }
        }

        @Override
        public void c(@NonNull View bottomSheet, float slideOffset, int deltaY, int offset) {
        }

        @Override
        public void d() {
        }

        @Override
        public void b(@NonNull View bottomSheet, boolean isDragging) {
        }

        @Override
        public void a(boolean isDragging) {
        }
    }

    private boolean tryHideSheet(boolean dismiss) {
        Dialog dialog = d2();
        if (dialog instanceof VBottomSheetDialog) {
            VBottomSheetDialog bsd = (VBottomSheetDialog) dialog;
            VBottomSheetBehavior<LinearLayout> behavior = bsd.I();
            if (behavior.n0() && bsd.L()) {
                hideSheet(behavior, dismiss);
                return true;
            }
        }
        return false;
    }

    private void hideSheet(@NonNull VBottomSheetBehavior<?> behavior, boolean dismiss) {
        dismissAfterHide = dismiss;
        // When the behavior already reports state 5, no callback is registered and dismissWithMode
        // runs straight away.
        if (behavior.i0() == 5) {
            dismissWithMode();
            return;
        }
        if (d2() instanceof VBottomSheetDialog) {
            ((VBottomSheetDialog) d2()).U();
        }
        behavior.R(new SheetHideCallback());
        behavior.S0(5);
    }

    private void dismissWithMode() {
        if (dismissAfterHide) {
            // The super calls bypass the a2() override below, so finishing the hide does not
            // re-enter tryHideSheet and loop.
            super.b2();
        } else {
            super.a2();
        }
    }

    @Override
    public void a2() {
        if (!tryHideSheet(false)) {
            super.a2();
        }
    }
}
