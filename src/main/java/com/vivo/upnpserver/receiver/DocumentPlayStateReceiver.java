/*
 * Reacts to a broadcast saying a document presentation is entering or leaving play. It stores that
 * flag on the application, and on entry it hides the callout and stops the document manager.
 */
package com.vivo.upnpserver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.utils.Logger2;

import callout.CalloutManager;
import callout.DocumentManager;

public class DocumentPlayStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        String type = intent.getStringExtra("documentType");
        // A missing extra counts as leaving play, so the waiting flag is cleared and nothing is
        // hidden or stopped.
        boolean enterPlay = intent.getBooleanExtra("enterPlay", false);

        UpnpApplication.getInstance().setNoteWaiting(enterPlay);
        if (enterPlay) {
            CalloutManager.getInstance(UpnpApplication.getInstance()).hide();
            DocumentManager.getInstance(UpnpApplication.getInstance()).stop();
        }

        Logger2.debug("DocumentPlayStateReceiver", " DocumentPlayStateReceiver onReceive enterPlay " + enterPlay + " type " + type);
    }
}
