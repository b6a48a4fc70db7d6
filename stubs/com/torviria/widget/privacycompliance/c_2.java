// Stand-in for the privacy-compliance dialog (com.torviria.widget.privacycompliance.c_2, vendor UI library, not
// served): an icon, a description, a custom view (l) and "Agree" / "Disagree" buttons that call the listener (h).
// b() is the Dialog itself.
package com.torviria.widget.privacycompliance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class c_2 {
    private final Dialog dialog;
    private final LinearLayout content;
    private final LinearLayout custom;
    private d_2 listener;

    c_2(Context context, int iconRes, CharSequence description, CharSequence url) {
        dialog = new Dialog(context);
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, pad);
        if (iconRes != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(iconRes);
            content.addView(icon);
        }
        TextView text = new TextView(context);
        text.setText(description);
        content.addView(text);
        if (url != null) {
            TextView link = new TextView(context);
            link.setText(url);
            link.setOnClickListener(v -> {
                if (listener != null) {
                    listener.a(url.toString(), true);
                }
            });
            content.addView(link);
        }
        custom = new LinearLayout(context);
        content.addView(custom);
        LinearLayout buttons = new LinearLayout(context);
        Button refuse = new Button(context);
        refuse.setText("Disagree");
        refuse.setOnClickListener(v -> {
            if (listener != null) {
                listener.f();
            }
        });
        Button agree = new Button(context);
        agree.setId(android.R.id.button1);
        agree.setText("Agree");
        agree.setOnClickListener(v -> {
            if (listener != null) {
                listener.d();
            }
        });
        refuse.setId(android.R.id.button2);
        buttons.addView(refuse);
        buttons.addView(agree);
        content.addView(buttons);
        dialog.setContentView(content);
        dialog.setOnShowListener(d -> {
            if (listener != null) {
                listener.onShow();
            }
        });
        dialog.setOnDismissListener(d -> {
            if (listener != null) {
                listener.onDismiss();
            }
        });
        dialog.setOnKeyListener((d, keyCode, event) -> listener != null && listener.e(d, keyCode, event));
    }

    /** the dialog */
    public Dialog b() {
        return dialog;
    }

    public void h(d_2 l) {
        listener = l;
    }

    /** the custom view under the description */
    public void l(View view) {
        custom.removeAllViews();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        custom.addView(view);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void setOwnerActivity(Activity activity) {
        dialog.setOwnerActivity(activity);
    }

    public Activity getOwnerActivity() {
        return dialog.getOwnerActivity();
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }
}
