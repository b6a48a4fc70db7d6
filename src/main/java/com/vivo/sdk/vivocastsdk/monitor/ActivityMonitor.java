/*
 * Forwards system activity events (death, display change, finish, pause, resume, stop) to one
 * ActivityMonitorCallback, logging each event first. There are two start/stop pairs.
 * startNew/stopNew build an IVivoActivityObserver stub and register it through the cast manager
 * from ApiFactory. startOld/stopOld build the older vivo.app observer stub and register it by
 * reflection on the ActivityManagerNative default instance. Both stubs read the callback field
 * when each event arrives, so setCallback can swap or clear the receiver without re-registering. A
 * stop call only has effect after its matching start has created an observer.
 */
package com.vivo.sdk.vivocastsdk.monitor;

import android.content.ComponentName;

import java.lang.reflect.Method;

import vivo.cast.api.ApiFactory;
import callback.ActivityMonitorCallback;
import app.brinotix.BrinoTixLog;
import vivo.app.vivocast.IVivoActivityObserver;

public class ActivityMonitor<T, E> extends AbsMonitor<T, ActivityMonitorCallback> {

    private static final String TAG = "CastActivityMonitor";
    /**
     * Observer registered by startOld and kept so stopOld unregisters the same instance; it stays
     * null until startOld runs, which turns stopOld into a no-op.
     */
    private vivo.app.IVivoActivityObserver oldIVivoActivityObserver;
    /**
     * Observer created by startNew and handed to unregister in stopNew; it holds only the most
     * recently created stub.
     */
    private IVivoActivityObserver newIVivoActivityObserver;
    /**
     * Receiver of forwarded events, written only by setCallback; while it is null, every event is
     * logged and then dropped.
     */
    private ActivityMonitorCallback callback;

    public ActivityMonitor(ActivityMonitorCallback callback) {
        super(callback);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void startNew() {
        // Each method logs and forwards its arguments unchanged. The callback field is read at
        // event time rather than captured here, so a receiver set after startNew still gets
        // events.
        newIVivoActivityObserver = new IVivoActivityObserver.Stub() {
            @Override
            public void activityDied(int pid, int userId, String packageName) {
                BrinoTixLog.debug(TAG, "activityDied " + packageName);
                if (callback != null) {
                    callback.activityDied(pid, userId, packageName);
                }
            }

            @Override
            public void activityDisplayChanged(int taskId, int displayId, ComponentName componentName, int windowingMode, boolean topResumed) {
                BrinoTixLog.debug(TAG, "activityDisplayChanged " + componentName);
                if (callback != null) {
                    callback.activityDisplayChanged(taskId, displayId, componentName, windowingMode, topResumed);
                }
            }

            @Override
            public void activityFinished(int taskId, int displayId, ComponentName componentName, int windowingMode) {
                BrinoTixLog.debug(TAG, "activityFinished " + componentName);
                if (callback != null) {
                    callback.activityFinished(taskId, displayId, componentName, windowingMode);
                }
            }

            @Override
            public void activityPaused(int taskId, int displayId, ComponentName componentName, int windowingMode) {
                BrinoTixLog.debug(TAG, "activityPaused " + componentName);
                if (callback != null) {
                    callback.activityPaused(taskId, displayId, componentName, windowingMode);
                }
            }

            @Override
            public void activityResumed(int taskId, int displayId, ComponentName componentName, int windowingMode) {
                BrinoTixLog.debug(TAG, "activityResumed " + componentName);
                if (callback != null) {
                    callback.activityResumed(taskId, displayId, componentName, windowingMode);
                }
            }

            @Override
            public void activityStopped(int taskId, int displayId, ComponentName componentName, int windowingMode) {
                BrinoTixLog.debug(TAG, "activityStopped " + componentName);
                if (callback != null) {
                    callback.activityStopped(taskId, displayId, componentName, windowingMode);
                }
            }
        };

        // Nothing here catches exceptions from the cast manager, so a failed registration reaches
        // the caller, unlike startOld.
        ApiFactory.getCastManager().registerVivoActivityObserver(newIVivoActivityObserver);
    }

    @Override
    public void startOld() {
        // Same forwarding as startNew, but implementing the older vivo.app observer interface that
        // the reflectively found register method takes as its parameter type.
        oldIVivoActivityObserver = new vivo.app.IVivoActivityObserver.Stub() {
            @Override
            public void activityDied(int pid, int userId, String packageName) {
                BrinoTixLog.debug(TAG, "activityDied " + packageName);
                if (callback != null) {
                    callback.activityDied(pid, userId, packageName);
                }
            }

            @Override
            public void activityDisplayChanged(int taskId, int displayId, ComponentName componentName, int windowingMode, boolean topResumed) {
                BrinoTixLog.debug(TAG, "activityDisplayChanged " + componentName);
                if (callback != null) {
                    callback.activityDisplayChanged(taskId, displayId, componentName, windowingMode, topResumed);
                }
            }

            @Override
            public void activityFinished(int taskId, int displayId, ComponentName componentName, int windowingMode) {
                BrinoTixLog.debug(TAG, "activityFinished " + componentName);
                if (callback != null) {
                    callback.activityFinished(taskId, displayId, componentName, windowingMode);
                }
            }

            @Override
            public void activityPaused(int taskId, int displayId, ComponentName componentName, int windowingMode) {
                BrinoTixLog.debug(TAG, "activityPaused " + componentName);
                if (callback != null) {
                    callback.activityPaused(taskId, displayId, componentName, windowingMode);
                }
            }

            @Override
            public void activityResumed(int taskId, int displayId, ComponentName componentName, int windowingMode) {
                BrinoTixLog.debug(TAG, "activityResumed " + componentName);
                if (callback != null) {
                    callback.activityResumed(taskId, displayId, componentName, windowingMode);
                }
            }

            @Override
            public void activityStopped(int taskId, int displayId, ComponentName componentName, int windowingMode) {
                BrinoTixLog.debug(TAG, "activityStopped " + componentName);
                if (callback != null) {
                    callback.activityStopped(taskId, displayId, componentName, windowingMode);
                }
            }
        };
        // Any lookup or invocation failure is caught and logged, so startOld returns normally even
        // when nothing was registered; the field still holds the stub, so stopOld will try to
        // unregister it.
        try {
            Class<?> forName = Class.forName("android.app.ActivityManagerNative");
            // getDefault is static, hence the null receiver; a null result skips registration
            // without any log.
            Object mActivityMgr = forName.getMethod("getDefault").invoke(null);
            if (mActivityMgr != null) {
                // getMethod finds only a public method whose single parameter type is exactly the
                // old observer interface; otherwise NoSuchMethodException is thrown and caught
                // below.
                Method method = mActivityMgr.getClass().getMethod("registerVivoActivityObserver", vivo.app.IVivoActivityObserver.class);
                method.setAccessible(true);
                method.invoke(mActivityMgr, oldIVivoActivityObserver);
            }
        } catch (Exception e) {
            BrinoTixLog.errorWithThrowable(TAG, "startOld ActivityMonitor error", e);
        }
    }

    @Override
    public void stopNew() {
        // Guards a stop with no prior startNew; the field is not cleared, so a second stopNew
        // passes the same observer to unregister again.
        if (newIVivoActivityObserver != null) {
            ApiFactory.getCastManager().unregisterVivoActivityObserver(newIVivoActivityObserver);
        }
    }

    @Override
    public void stopOld() {
        if (oldIVivoActivityObserver == null) {
            return;
        }
        // Mirrors the reflective lookup in startOld but calls the unregister method; failures are
        // only logged.
        try {
            Class<?> forName = Class.forName("android.app.ActivityManagerNative");
            Object mActivityMgr = forName.getMethod("getDefault").invoke(null);
            if (mActivityMgr != null) {
                Method method = mActivityMgr.getClass().getMethod("unregisterVivoActivityObserver", vivo.app.IVivoActivityObserver.class);
                method.setAccessible(true);
                method.invoke(mActivityMgr, oldIVivoActivityObserver);
            }
        } catch (Exception e) {
            BrinoTixLog.errorWithThrowable(TAG, "", e);
        }
    }

    @Override
    public ActivityMonitorCallback geteCallback() {
        return callback;
    }

    @Override
    public void setCallback(ActivityMonitorCallback callback) {
        this.callback = callback;
    }
}
