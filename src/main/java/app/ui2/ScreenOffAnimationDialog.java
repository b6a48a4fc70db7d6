/*
 * Shows a modal disconnect tip whose content view plays the "image/screen_off.json" Lottie
 * animation. Its single button reads as connect-again but only closes the dialog. If this
 * instance's earlier dialog is still showing and attached, it is dismissed first, so this instance
 * keeps only one on screen.
 */
package app.ui2;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.torviria.widget.dialog.i_2;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.utils.AnimationUtils2;
import com.vivo.upnpserver.utils.Logger2;

public class ScreenOffAnimationDialog {

    private com.torviria.widget.dialog.h_2 dialog;

    /**
     * Button callback. It only closes the dialog and starts no reconnection.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public void showDialog(Context context) {
        Logger2.log("ScreenOffDialog", "showDialog");
        // Only a dialog whose decor view is still attached is dismissed, so a dialog whose window
        // is already gone is left alone.
        if (dialog != null && dialog.isShowing() && dialog.getWindow().getDecorView().isAttachedToWindow()) {
            dialog.dismiss();
        }

        String title = context.getResources().getString(R.string.disconnect_tip);
        i_2 customDialog = new i_2(context, -1);
        customDialog.I(title);
        String okText = context.getResources().getString(R.string.app_http_connect_connect_again);
        customDialog.E(okText, (dialog2, which) -> dismissDialog(dialog2, which));

        View enterHostDlgView = LayoutInflater.from(context).inflate(R.layout.screen_off_animation_tips, null);
        LottieAnimationView lottieView = (LottieAnimationView) enterHostDlgView.findViewById(R.id.lottie_view);
        AnimationUtils2.playLottieAnimationSafe(UpnpApplication.getInstance(), lottieView, "image/screen_off.json");
        customDialog.J(enterHostDlgView);

        dialog = customDialog.c();
        dialog.q(true);
        // Touches outside do not cancel the dialog, so it closes only through its button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
