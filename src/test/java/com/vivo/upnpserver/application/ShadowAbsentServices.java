package com.vivo.upnpserver.application;

import android.app.Instrumentation;
import android.content.Intent;
import android.content.ServiceConnection;

import java.util.concurrent.Executor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Robolectric's Instrumentation, binding as Android does to a service that isn't installed: bindService
 * returns false and no connection is made. Robolectric otherwise "connects" every bind with a null name and
 * binder, which no device does; UpnpApplication binds to vendor services (com.vivo.pem, the connection
 * service) that this machine hasn't. A bind that a test sets up with setComponentNameAndServiceForBindService,
 * or to a service that the manifest declares, goes on as Robolectric does it. Listed in robolectric.properties.
 */
@Implements(Instrumentation.class)
public class ShadowAbsentServices extends ShadowInstrumentation {
    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        return !absent(intent) && super.bindService(intent, connection, flags);
    }

    @Implementation
    @Override
    protected boolean bindService(Intent intent, int flags, Executor executor, ServiceConnection connection) {
        return !absent(intent) && super.bindService(intent, flags, executor, connection);
    }

    private boolean absent(Intent intent) {
        if (RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0) != null) {
            return false;
        }
        ServiceConnectionDataWrapper data = getServiceConnectionDataWrapper(intent);
        return data == null || data.componentNameForBindService == null;
    }
}
