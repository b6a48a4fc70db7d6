/*
 * Actions for the privacy dialog raised when the network is not ready during an authorized
 * connect: agreeing connects the device, and disagreeing does nothing.
 */
package cast.connect;

import android.content.Intent;

import com.vivo.upnpserver.activity.DisClaimerActivity;

import callback.DialogActionListener;

class DisclaimerAction implements DialogActionListener {
    final AuthorizedConnectTask task;

    DisclaimerAction(AuthorizedConnectTask task) {
        this.task = task;
    }

    @Override
    public void onAgree() {
        VivoCastCallbacks.connectNfcDeviceFromDialog(task.listener.callbacks, task.listener.info);
    }

    @Override
    public void onDisagree() {
    }

    @Override
    public void onDisclaimerClick() {
        Intent mIntent = new Intent(task.listener.context, DisClaimerActivity.class);
        mIntent.putExtra("disclaimer_source", 1);
        // The stored context is the application context, and Android needs a new task to start an
        // activity from outside an activity.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        task.listener.context.startActivity(mIntent);
    }
}
