/*
 * Event carrying one flag telling subscribers whether the screen wakelock is requested.
 */
package com.vivo.castsdk.sdk.common.eventbus;

public class ScreenWakelockEvent {
    public boolean isScreenWakelock;

    public ScreenWakelockEvent(boolean isScreenWakelock) {
        this.isScreenWakelock = isScreenWakelock;
    }
}
