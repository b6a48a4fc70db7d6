package com.vivo.upnpserver.application;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Robolectric's Instrumentation, binding as Android does to a service that isn't installed: bindService
 * returns false and no connection is made. Robolectric otherwise "connects" every bind with a null name and
 * binder, which no device does; UpnpApplication binds to vendor services (com.vivo.pem, the connection
 * service) that this machine hasn't. A bind that a test sets up with setComponentNameAndServiceForBindService,
 * goes on as Robolectric does it. A bind to one of the app's own declared services creates that service (once)
 * and hands its onBind binder to the connection, as Android does: on the main thread, for a bind from a worker
 * thread too. Listed in robolectric.properties.
 */
@Implements(Instrumentation.class)
public class ShadowAbsentServices extends ShadowInstrumentation {
    /** The app's own services created for binds, one each, as Android keeps one while bound. */
    private final Map<String, IBinder> ownBinders = new HashMap<>();

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        return bind(intent, () -> super.bindService(intent, connection, flags));
    }

    @Implementation
    @Override
    protected boolean bindService(Intent intent, int flags, Executor executor, ServiceConnection connection) {
        return bind(intent, () -> super.bindService(intent, flags, executor, connection));
    }

    /** A bind from another thread to one of the app's own services goes on on the main thread, as Android's does. */
    private boolean bind(Intent intent, BooleanSupplier bind) {
        if (Looper.myLooper() != Looper.getMainLooper() && own(intent)) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!absent(intent)) {
                    bind.getAsBoolean();
                }
            });
            return true;
        }
        return !absent(intent) && bind.getAsBoolean();
    }

    private static boolean own(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        return info != null && info.serviceInfo != null && app.getPackageName().equals(info.serviceInfo.packageName);
    }

    private boolean absent(Intent intent) {
        ServiceConnectionDataWrapper data = getServiceConnectionDataWrapper(intent);
        boolean setUp = data != null && data.componentNameForBindService != null;
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        if (info == null || info.serviceInfo == null) {
            return !setUp;
        }
        if (!setUp && app.getPackageName().equals(info.serviceInfo.packageName)) {
            String cls = info.serviceInfo.name;
            IBinder binder = ownBinders.get(cls);
            if (binder == null) {
                try {
                    binder = Robolectric.buildService(Class.forName(cls).asSubclass(Service.class), intent)
                            .create().get().onBind(intent);
                } catch (ClassNotFoundException e) {
                    return true;
                }
                ownBinders.put(cls, binder);
            }
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(app.getPackageName(), cls), binder);
        }
        return false;
    }
}
