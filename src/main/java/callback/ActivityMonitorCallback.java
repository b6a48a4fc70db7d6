/*
 * Each activity event carries the same id, display id, component and mode; BaseCallback's generic
 * onCallback covers events without a method of their own.
 */
package callback;

import android.content.ComponentName;

import callbacks.BaseCallback;

/** Told of the activity lifecycle that an ActivityMonitor observes on the system's displays. */
public interface ActivityMonitorCallback extends BaseCallback {
    void activityResumed(int id, int displayId, ComponentName component, int mode);

    void activityPaused(int id, int displayId, ComponentName component, int mode);

    void activityStopped(int id, int displayId, ComponentName component, int mode);

    void activityFinished(int id, int displayId, ComponentName component, int mode);

    void activityDisplayChanged(int id, int displayId, ComponentName component, int mode, boolean flag);

    /**
     * Names a process by pid, uid and package, not an activity.
     */
    void activityDied(int pid, int uid, String packageName);
}
