// Stand-in for the torviria dialog builder (com.torviria.widget.dialog.i_2, vendor UI library, not served on Maven
// Central), under the minified names its callers use. c() builds an h_2 that shows the title, message, items,
// custom view, check box or progress and the buttons, and calls the listeners back with the dialog and the button
// (DialogInterface.BUTTON_*) or item index. The int style (-1, -2, ...) picks the library's look and is kept only.
package com.torviria.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torviria.widget.button.VButton;
import com.torviria.widget.components.progress.VProgressBar;

public class i_2 {
    private final Context context;
    private final int style;
    private CharSequence title;
    private CharSequence message;
    private View customView;
    private CharSequence checkBoxText;
    private CheckBox checkBox;
    private VProgressBar progressBar;
    private TextView progressText;
    private boolean progress;
    private CharSequence[] items;
    private boolean[] checked;
    private int checkedItem = -1;
    private int itemsMode; // 1 plain, 2 single choice, 3 multi choice
    private DialogInterface.OnClickListener itemListener;
    private DialogInterface.OnMultiChoiceClickListener multiListener;
    private final CharSequence[] buttonTexts = new CharSequence[3];
    private final DialogInterface.OnClickListener[] buttonListeners = new DialogInterface.OnClickListener[3];
    private boolean cancelable = true;
    private DialogInterface.OnKeyListener keyListener;
    private DialogInterface.OnCancelListener cancelListener;
    private DialogInterface.OnDismissListener dismissListener;

    public i_2(Context context, int style) {
        this.context = context;
        this.style = style;
    }

    /** setTitle(res) */
    public i_2 H(int titleRes) {
        return I(context.getString(titleRes));
    }

    /** setTitle */
    public i_2 I(CharSequence title) {
        this.title = title;
        return this;
    }

    /** setMessage */
    public i_2 v(CharSequence message) {
        this.message = message;
        return this;
    }

    /** setMessage(res) */
    public i_2 w(int messageRes) {
        return v(context.getString(messageRes));
    }

    /** setMessage(res), second form */
    public i_2 b0(int messageRes) {
        return w(messageRes);
    }

    /** setMessage, second form */
    public i_2 v0(CharSequence message) {
        return v(message);
    }

    /** setMessage(res), third form */
    public i_2 w0(int messageRes) {
        return w(messageRes);
    }

    /** setView */
    public i_2 J(View view) {
        customView = view;
        return this;
    }

    /** a check box under the message, with this text */
    public i_2 s0(int textRes) {
        checkBoxText = context.getString(textRes);
        return this;
    }

    /** the check box (made on first call) */
    public View l() {
        if (checkBox == null) {
            checkBox = new CheckBox(context);
            checkBox.setText(checkBoxText);
        }
        return checkBox;
    }

    /** progress style: a progress bar and its text under the message */
    public i_2 R() {
        progress = true;
        return this;
    }

    /** the progress bar */
    public View m() {
        if (progressBar == null) {
            progressBar = new VProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setMax(100);
        }
        return progressBar;
    }

    /** the progress text */
    public TextView i() {
        if (progressText == null) {
            progressText = new TextView(context);
        }
        return progressText;
    }

    /** setPositiveButton */
    public i_2 E(CharSequence text, DialogInterface.OnClickListener listener) {
        return button(0, text, listener);
    }

    /** setPositiveButton(res) */
    public i_2 D(int textRes, DialogInterface.OnClickListener listener) {
        return E(context.getString(textRes), listener);
    }

    /** setNegativeButton */
    public i_2 y(CharSequence text, DialogInterface.OnClickListener listener) {
        return button(1, text, listener);
    }

    /** setNegativeButton(res) */
    public i_2 x(int textRes, DialogInterface.OnClickListener listener) {
        return y(context.getString(textRes), listener);
    }

    /** setNeutralButton */
    public i_2 A(CharSequence text, DialogInterface.OnClickListener listener) {
        return button(2, text, listener);
    }

    /** setNeutralButton(res) */
    public i_2 z(int textRes, DialogInterface.OnClickListener listener) {
        return A(context.getString(textRes), listener);
    }

    private i_2 button(int index, CharSequence text, DialogInterface.OnClickListener listener) {
        buttonTexts[index] = text;
        buttonListeners[index] = listener;
        return this;
    }

    /** setItems */
    public i_2 a0(CharSequence[] items, DialogInterface.OnClickListener listener) {
        this.items = items;
        itemsMode = 1;
        itemListener = listener;
        return this;
    }

    /** setSingleChoiceItems */
    public i_2 F(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        this.items = items;
        this.checkedItem = checkedItem;
        itemsMode = 2;
        itemListener = listener;
        return this;
    }

    /** setMultiChoiceItems */
    public i_2 w(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
        this.items = items;
        checked = checkedItems != null ? checkedItems : new boolean[items.length];
        itemsMode = 3;
        multiListener = listener;
        return this;
    }

    /** setCancelable */
    public i_2 s(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /** setOnKeyListener */
    public i_2 C(DialogInterface.OnKeyListener listener) {
        keyListener = listener;
        return this;
    }

    /** setOnCancelListener */
    public i_2 i0(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
        return this;
    }

    /** setOnDismissListener */
    public i_2 j0(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
        return this;
    }

    h_2 newDialog(Context context) {
        return new h_2(context);
    }

    /** create */
    public h_2 c() {
        h_2 dialog = newDialog(context);
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new VCustomRoundRectLayout(context);
        root.setPadding(pad, pad, pad, pad / 2);
        if (title != null) {
            TextView t = new TextView(context);
            t.setText(title);
            t.setTextSize(18);
            t.setPadding(0, 0, 0, pad / 2);
            root.addView(t);
        }
        if (message != null) {
            TextView m = new TextView(context);
            m.setText(message);
            m.setTextSize(15);
            dialog.messageView = m;
            root.addView(m);
        }
        if (items != null) {
            LinearLayout list = new LinearLayout(context);
            list.setOrientation(LinearLayout.VERTICAL);
            for (int n = 0; n < items.length; n++) {
                final int which = n;
                CheckedTextView row = new CheckedTextView(context);
                row.setText(items[n]);
                row.setTextSize(16);
                row.setPadding(0, pad / 2, 0, pad / 2);
                if (itemsMode == 2) {
                    row.setCheckMarkDrawable(android.R.drawable.btn_radio);
                    row.setChecked(n == checkedItem);
                } else if (itemsMode == 3) {
                    StateListDrawable box = new StateListDrawable();
                    box.addState(new int[] {android.R.attr.state_checked},
                            context.getDrawable(android.R.drawable.checkbox_on_background));
                    box.addState(new int[0], context.getDrawable(android.R.drawable.checkbox_off_background));
                    row.setCheckMarkDrawable(box);
                    row.setChecked(checked[n]);
                }
                row.setOnClickListener(v -> {
                    if (itemsMode == 3) {
                        checked[which] = !checked[which];
                        row.setChecked(checked[which]);
                        if (multiListener != null) {
                            multiListener.onClick(dialog, which, checked[which]);
                        }
                        return;
                    }
                    if (itemsMode == 2) {
                        for (int k = 0; k < list.getChildCount(); k++) {
                            ((CheckedTextView) list.getChildAt(k)).setChecked(k == which);
                        }
                    }
                    if (itemListener != null) {
                        itemListener.onClick(dialog, which);
                    }
                    if (itemsMode == 1) {
                        dialog.dismiss();
                    }
                });
                list.addView(row);
            }
            ScrollView scroll = new ScrollView(context);
            scroll.addView(list);
            root.addView(scroll);
        }
        if (customView != null) {
            if (customView.getParent() instanceof ViewGroup) {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }
            root.addView(customView);
        }
        if (checkBoxText != null) {
            root.addView(l());
        }
        if (progress) {
            root.addView(m());
            root.addView(i());
        }
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.END);
        // Neutral, negative, positive from left to right.
        int[] order = {2, 1, 0};
        for (int index : order) {
            if (buttonTexts[index] == null) {
                continue;
            }
            final int which = -index - 1;
            VButton b = new VButton(context);
            b.setId(index == 0 ? android.R.id.button1 : index == 1 ? android.R.id.button2 : android.R.id.button3);
            b.setText(buttonTexts[index]);
            DialogInterface.OnClickListener l = buttonListeners[index];
            b.setOnClickListener(v -> {
                if (l != null) {
                    l.onClick(dialog, which);
                } else {
                    dialog.dismiss();
                }
            });
            dialog.buttons[index] = b;
            bar.addView(b);
        }
        root.addView(bar);
        dialog.root = root;
        dialog.setContentView(root);
        dialog.setCancelable(cancelable);
        if (keyListener != null) {
            dialog.setOnKeyListener(keyListener);
        }
        if (cancelListener != null) {
            dialog.setOnCancelListener(cancelListener);
        }
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
        return dialog;
    }
}
