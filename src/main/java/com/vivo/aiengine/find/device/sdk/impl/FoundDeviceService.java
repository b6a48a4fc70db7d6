/*
 * Android bound service that hands each binding a new ScanResultStub and keeps the stub's static
 * binder flag in step with the binding: true on bind, false on unbind and on destroy.
 */
package com.vivo.aiengine.find.device.sdk.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.vivo.aiengine.find.device.sdk.impl.util.LogUtil;

import scan.stub.ScanResultStub;

public class FoundDeviceService extends Service {
    @Override // android.app.Service
    public void onDestroy() {
        LogUtil.info("FoundDeviceService", "onDestroy");
        ScanResultStub.setBinderState(false);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.info("FoundDeviceService", "onBind");
        ScanResultStub.setBinderState(true);
        // The platform normally calls onBind once per intent and caches the returned binder for
        // later clients.
        return new ScanResultStub();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.info("FoundDeviceService", "onUnBind");
        ScanResultStub.setBinderState(false);
        // The default Service.onUnbind returns false, so onRebind is not requested.
        return super.onUnbind(intent);
    }
}
