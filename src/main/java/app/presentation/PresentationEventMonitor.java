/*
 * Lets a SystemEventCallback be handed straight to the SDK's SystemEventMonitor, adding nothing of
 * its own.
 */
package app.presentation;

import com.vivo.sdk.vivocastsdk.monitor.SystemEventMonitor;
import callback.SystemEventCallback;

public class PresentationEventMonitor extends SystemEventMonitor {
    public PresentationEventMonitor(SystemEventCallback callback) {
        super(callback);
    }
}
