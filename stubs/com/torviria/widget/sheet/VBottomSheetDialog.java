// Stand-in for com.torviria.widget.sheet.VBottomSheetDialog (vendor UI library, not served): a dialog at the
// bottom of the screen holding a sheet (its content plus an optional extra view below), moved by a
// VBottomSheetBehavior; hiding the sheet (state 5) dismisses the dialog, and cancelling it hides the sheet.
// Minified names: c0 max height, f0 extra view, I behavior, J sheet view, L showing, Z cancel on touch outside,
// V draggable, G/O library look switches (kept), T configuration changed, U hide animation start; the title row
// over the content: K its close button (W its listener), M its icon button (b0 sets icon and callback), a0 keeps
// the icon button shown while the title is long.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import ui.SheetCallback;

public class VBottomSheetDialog extends Dialog {
    private final LinearLayout sheet;
    private final VBottomSheetBehavior<LinearLayout> behavior = new VBottomSheetBehavior<>();
    private int maxHeight;
    private boolean draggable = true;
    private boolean libraryLook;
    private LinearLayout titleRow;
    private ImageButton closeButton;
    private TextView titleView;
    private ImageButton iconButton;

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

    /** the title row, made on first use: close button, title, icon button */
    private LinearLayout titleRow() {
        if (titleRow == null) {
            Context context = getContext();
            titleRow = new LinearLayout(context);
            titleRow.setGravity(Gravity.CENTER_VERTICAL);
            closeButton = new ImageButton(context);
            closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            closeButton.setContentDescription("Close");
            closeButton.setVisibility(View.GONE);
            titleView = new TextView(context);
            titleView.setTextSize(18);
            titleView.setGravity(Gravity.CENTER);
            iconButton = new ImageButton(context);
            iconButton.setVisibility(View.GONE);
            titleRow.addView(closeButton);
            titleRow.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            titleRow.addView(iconButton);
            sheet.addView(titleRow, 0);
        }
        return titleRow;
    }

    @Override
    public void setTitle(CharSequence title) {
        titleRow();
        titleView.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getText(titleId));
    }

    /** the close button's listener */
    public void W(View.OnClickListener listener) {
        titleRow();
        closeButton.setOnClickListener(listener);
        closeButton.setVisibility(listener == null ? View.GONE : View.VISIBLE);
    }

    /** the icon button: its icon and what a click calls; icon 0 hides it */
    public void b0(int iconRes, SheetCallback callback) {
        titleRow();
        if (iconRes == 0) {
            iconButton.setVisibility(View.GONE);
            iconButton.setOnClickListener(null);
            return;
        }
        iconButton.setImageResource(iconRes);
        iconButton.setVisibility(View.VISIBLE);
        iconButton.setOnClickListener(callback == null ? null : v -> callback.onShow(this));
    }

    /** the icon button */
    public View M() {
        titleRow();
        return iconButton;
    }

    /** the close button */
    public View K() {
        titleRow();
        return closeButton;
    }

    /** keep the icon button shown beside a long title */
    public void a0(boolean keep) {
        if (titleView != null) {
            titleView.setSingleLine(keep);
            titleView.setEllipsize(keep ? android.text.TextUtils.TruncateAt.END : null);
        }
    }

    @Override
    public void setContentView(View view) {
        sheet.removeAllViews();
        if (titleRow != null) {
            sheet.addView(titleRow);
        }
        sheet.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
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

    /** cancelling hides the sheet first (its callbacks are told of state 5) */
    @Override
    public void cancel() {
        behavior.S0(VBottomSheetBehavior.STATE_HIDDEN);
        super.cancel();
    }

    @Override
    public void show() {
        super.show();
        behavior.S0(VBottomSheetBehavior.STATE_EXPANDED);
    }
}
