package com.vivo.upgradelibrary.vivostyledialog.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

/** Stand-in for the vendor upgrade SDK's dialog interface (not served): what its dialog wrappers implement. */
public interface DialogFacade {
    DialogFacade setTitle(int titleId);

    DialogFacade setTitle(String title);

    DialogFacade setMessage(String message);

    DialogFacade setPositiveButton(String text, DialogInterface.OnClickListener onClickListener);

    DialogFacade setPositiveButtonRes(int resId, DialogInterface.OnClickListener onClickListener);

    DialogFacade setNegativeButton(String text, DialogInterface.OnClickListener onClickListener);

    DialogFacade setNeutralButton(String text, DialogInterface.OnClickListener listener);

    DialogFacade setNegativeButtonRes(int resId, DialogInterface.OnClickListener listener);

    DialogFacade setNeutralButtonRes(int resId, DialogInterface.OnClickListener listener);

    DialogFacade setCustomView(View customView);

    DialogFacade create();

    void show();

    boolean isShowing();

    Dialog getDialog();

    void dismiss();

    void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener);

    void setCanceledOnTouchOutside(boolean cancel);

    void setCancelable(boolean cancelable);

    void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener);

    Button getButton(int whichButton);
}
