// Stand-in for com.torviria.widget.sheet.VBottomSheetDialog (vendor UI library, not served): a dialog at the
// bottom of the screen holding a sheet (its content plus an optional extra view below), moved by a
// VBottomSheetBehavior; hiding the sheet (state 5) dismisses the dialog.
// Minified names: c0 max height, f0 extra view, I behavior, J sheet view, L showing, Z cancel on touch outside,
// V draggable, G/O library look switches (kept), T configuration changed, U hide animation start.
package com.torviria.widget.sheet;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

public class VBottomSheetDialog extends Dialog {
    private final LinearLayout sheet;
    private final VBottomSheetBehavior<LinearLayout> behavior = new VBottomSheetBehavior<>();
    private int maxHeight;
    private boolean draggable = true;
    private boolean libraryLook;

    public VBottomSheetDialog(Context context) {
        super(context);
        sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(Color.WHITE);
        behavior.sheet = sheet;
        behavior.R(new VBottomSheetBehavior.h_2() {
            @Override
            public void e(View bottomSheet, int newState) {
                if (newState == VBottomSheetBehavior.STATE_HIDDEN && isShowing()) {
                    dismiss();
                }
            }
        });
        super.setContentView(sheet);
        Window w = getWindow();
        if (w != null) {
            w.setGravity(Gravity.BOTTOM);
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void setContentView(View view) {
        sheet.removeAllViews();
        sheet.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setContentView(int layoutResId) {
        setContentView(getLayoutInflater().inflate(layoutResId, sheet, false));
    }

    /** max height of the sheet */
    public void c0(int height) {
        maxHeight = height;
    }

    /** an extra view under the content */
    public void f0(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        sheet.addView(view);
    }

    public VBottomSheetBehavior<LinearLayout> I() {
        return behavior;
    }

    /** the sheet view */
    public View J() {
        return sheet;
    }

    /** whether the sheet can be hidden now */
    public boolean L() {
        return isShowing();
    }

    /** cancel on touch outside */
    public void Z(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
    }

    /** draggable */
    public void V(boolean canDrag) {
        draggable = canDrag;
    }

    public void G() {
        libraryLook = true;
    }

    public void O() {
        libraryLook = true;
    }

    /** configuration changed */
    public void T(Configuration newConfig) {
        sheet.requestLayout();
    }

    /** a hide is starting */
    public void U() {
    }

    @Override
    public void show() {
        super.show();
        behavior.S0(VBottomSheetBehavior.STATE_EXPANDED);
    }
}
