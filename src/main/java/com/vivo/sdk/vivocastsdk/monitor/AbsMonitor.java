/*
 * Base for monitors that hook a callback into the system in one of two ways. start and stop first
 * require a non-null callback from geteCallback, then pick the startNew/stopNew or
 * startOld/stopOld pair by the version check in isNew; subclasses supply callback storage, the tag
 * and the four hooks, and MonitorManager drives start and stop.
 */
package com.vivo.sdk.vivocastsdk.monitor;

import callbacks.BaseCallback;
import app.brinotix.BrinoTixLog;
import app.brinotix.VersionChecker;

import com.vivo.car.annotations.AndroidVersion;
import com.vivo.car.annotations.ApiVersion;

public abstract class AbsMonitor<T, E extends BaseCallback> {
    private static final String TAG = "AbsMonitor";
    T t;

    public AbsMonitor(E callback) {
        // This calls the subclass override before the subclass constructor body runs, so the field
        // it writes must have no initializer, or the value would be reset once this constructor
        // returns.
        setCallback(callback);
    }

    protected T getT() {
        return t;
    }

    protected boolean isNew() {
        return VersionChecker.isSupported(ApiVersion.API_1, AndroidVersion.ANDROID_NULL);
    }

    protected void setT(T t) {
        this.t = t;
    }

    protected abstract String getTag();

    protected abstract void startNew();

    protected abstract void startOld();

    protected abstract void stopNew();

    protected abstract void stopOld();

    public abstract E geteCallback();

    public abstract void setCallback(E callback);


    public void start() {
        // Without a callback nothing is registered, and stop likewise does nothing, so a monitor
        // built with null stays inert.
        if (geteCallback() ==null) {
            BrinoTixLog.verbose(TAG, "callback = null");
            return;
        }
        if (isNew()) {
            BrinoTixLog.verbose(TAG, getTag() + " start new");
            startNew();
        } else {
            BrinoTixLog.verbose(TAG, getTag() + " start old");
            startOld();
        }
    }

    protected void stop() {
        if (geteCallback() ==null) {
            BrinoTixLog.verbose(TAG, "callback = null");
            return;
        }
        if (isNew()) {
            BrinoTixLog.verbose(TAG, getTag() + " stop new");
            stopNew();
        } else {
            BrinoTixLog.verbose(TAG, getTag() + " stop old");
            stopOld();
        }
    }

}
