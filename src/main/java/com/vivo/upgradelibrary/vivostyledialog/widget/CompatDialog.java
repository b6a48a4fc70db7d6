/*
 * Adapts a DialogBuilder to the DialogFacade interface. Each setter forwards to the one builder
 * and returns this for chaining. create() turns the builder into the Dialog kept in the dialog
 * field, and show() displays that dialog and then restyles its root view for the current night
 * mode. The calls must run in order: setters, then create(), then show(). The methods that touch
 * the dialog directly (listeners, cancel flags, dismiss) do nothing until create() has run.
 */
package com.vivo.upgradelibrary.vivostyledialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import dialogs.DialogBuilder;

import com.torviria.widget.dialog.VCustomRoundRectLayout;
import com.torviria.widget.dialog.h_2;
import com.vivo.upgradelibrary.R;
import com.vivo.upgradelibrary.UpgradeModleBuilder;
import com.vivo.upgradelibrary.common.interfaces.NightMode;
import com.vivo.upgradelibrary.common.log.Logger2;
import com.vivo.upgradelibrary.common.utils.SystemUtils;

public final class CompatDialog implements DialogFacade {

    /**
     * Null until create() runs; each create() call replaces it with a new Dialog built from the
     * same builder.
     */
    public Dialog dialog;
    public final DialogBuilder builder;

    /**
     * The builder's theme is fixed here and no later setter changes it: the vos50 custom style
     * when SystemUtils.useVos50DialogStyle() is true, otherwise the VDialog theme.
     */
    public CompatDialog(Context context) {
        if (SystemUtils.useVos50DialogStyle()) {
            builder = (new DialogBuilder(context, R.style.vivo_upgrade_dialog_custom_vos50));
        } else {
            builder = (new DialogBuilder(context, R.style.vivo_upgrade_VDialog_Theme));
        }
    }

    @Override
    public DialogFacade setTitle(int titleId) {
        this.builder.setTitle(titleId);
        return this;
    }

    @Override
    public DialogFacade setTitle(String title) {
        this.builder.setTitle(title);
        return this;
    }

    @Override
    public DialogFacade setMessage(String message) {
        this.builder.setMessage(message);
        return this;
    }

    @Override
    public DialogFacade setPositiveButton(String text, DialogInterface.OnClickListener onClickListener) {
        this.builder.setPositiveButton(text, onClickListener);
        return this;
    }

    @Override
    public DialogFacade setPositiveButtonRes(int resId, DialogInterface.OnClickListener onClickListener) {
        this.builder.setPositiveButton(resId, onClickListener);
        return this;
    }

    @Override
    public DialogFacade setNegativeButton(String text, DialogInterface.OnClickListener onClickListener) {
        this.builder.setNegativeButton(text, onClickListener);
        return this;
    }

    @Override
    public DialogFacade setNeutralButton(String text, DialogInterface.OnClickListener listener) {
        this.builder.setNeutralButton(text, listener);
        return this;
    }

    @Override
    public DialogFacade setNegativeButtonRes(int resId, DialogInterface.OnClickListener listener) {
        this.builder.setNegativeButton(resId, listener);
        return this;
    }

    @Override
    public DialogFacade setNeutralButtonRes(int resId, DialogInterface.OnClickListener listener) {
        this.builder.setNeutralButton(resId, listener);
        return this;
    }

    @Override
    public DialogFacade setCustomView(View customView) {
        this.builder.setView(customView);
        return this;
    }

    @Override
    public DialogFacade create() {
        this.dialog = this.builder.create();
        return this;
    }

    @Override
    public void show() {
        // Everything runs inside the try, so a show() before create() (null dialog) or an
        // exception from any styling call is only logged, never thrown to the caller.
        try {
            this.dialog.show();
            // Only dialogs of type h_2 get the extra styling; any other Dialog is shown as built.
            if (!(dialog instanceof h_2)) {
                return;
            }
            h_2 dialog = (h_2) this.dialog;
            dialog.q(false);
            // Round-rect path: NIGHT_MODE styles the root as night, and DAY_MODE or
            // NOT_SUPPORT_NIGHT_MODE style it as day. Any other mode, such as CUSTOM_NIGHT_MODE,
            // returns without touching the root view.
            if (SystemUtils.useRoundRectLayout()) {
                boolean isNight = false;
                NightMode nightMode = UpgradeModleBuilder.getNightMode();
                if (nightMode == NightMode.NIGHT_MODE) {
                    isNight = true;
                } else if (nightMode != NightMode.NOT_SUPPORT_NIGHT_MODE &&
                        nightMode != NightMode.DAY_MODE) {
                    return;
                }
                View echoRootView = dialog.e();
                // Skipped when the root is not a VCustomRoundRectLayout, so the dialog keeps the
                // background it was built with.
                if (echoRootView instanceof VCustomRoundRectLayout) {
                    ((VCustomRoundRectLayout) echoRootView).q(true, isNight);
                }
            } else {
                View viewRoot = dialog.e();
                // Plain path: picks a background color resource per mode.
                // SYSTEM_AUTO_REVERSE_NIGHT_MODE shares the day color, and CUSTOM_NIGHT_MODE has
                // its own day-night color.
                switch (UpgradeModleBuilder.getNightMode()) {
                    case SYSTEM_AUTO_REVERSE_NIGHT_MODE:
                    case NOT_SUPPORT_NIGHT_MODE:
                    case DAY_MODE:
                        viewRoot.setBackgroundResource(R.color.vivo_upgrade_dialog_bg_color_day);
                        break;
                    case CUSTOM_NIGHT_MODE:
                        viewRoot.setBackgroundResource(
                                R.color.vivo_upgrade_dialog_bg_color_day_night);
                        break;
                    case NIGHT_MODE:
                        viewRoot.setBackgroundResource(R.color.vivo_upgrade_dialog_bg_color_night);
                    default:
                        break;
                }
            }

        } catch (Exception e) {
            Logger2.error("dialog show error ", "Exception:" + e);
        }
    }

    @Override
    public boolean isShowing() {
        // Returns false before create() instead of calling through the null dialog.
        return this.dialog != null ? this.dialog.isShowing() : false;
    }

    @Override
    public Dialog getDialog() {
        return this.dialog;
    }

    @Override
    public void dismiss() {
        // Does nothing when there is no dialog or it is already hidden; an exception from dismiss
        // is logged as a warning.
        if (this.dialog != null && this.dialog.isShowing()) {
            try {
                this.dialog.dismiss();
            } catch (Exception e) {
                Logger2.warn("CompatDialog", "Exception:" + e);
            }
        }
    }

    @Override
    public void setOnDismissListener(final DialogInterface.OnDismissListener onDismissListener) {
        // Applies only to the dialog that already exists, so it must be called after create();
        // before that the listener is dropped without notice. The same holds for the cancel and
        // key setters below.
        if (this.dialog != null) {
            this.dialog.setOnDismissListener(onDismissListener);
        }
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        if (this.dialog != null) {
            this.dialog.setCanceledOnTouchOutside(cancel);
        }
    }

    @Override
    public void setCancelable(boolean cancelable) {
        if (this.dialog != null) {
            this.dialog.setCancelable(cancelable);
        }
    }

    @Override
    public void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        if (this.dialog != null) {
            this.dialog.setOnKeyListener(onKeyListener);
        }
    }

    @Override
    public Button getButton(int whichButton) {
        // Returns null for every button id, so callers cannot reach the dialog's buttons through
        // this facade.
        return null;
    }

}
