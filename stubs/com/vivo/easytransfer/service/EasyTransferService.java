package com.vivo.easytransfer.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Stand-in for the phone-clone transfer SDK (com.vivo.easytransfer, served by no registry; the clone app that drives it can't be had): the service the clone app binds; this stand-in answers with a plain binder.
 */
public class EasyTransferService extends Service {
    private final IBinder binder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
