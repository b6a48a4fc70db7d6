/*
 * Runs on the main handler after PadConnectCallback's delay. It marks the target as the selecting
 * device, then calls its onDisconnected with the stored reason.
 */
package cast.devicescan;

class PadDelayedConnect implements Runnable {
    final PadConnectCallback callback;
    PadDelayedConnect(PadConnectCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.deviceManager.setSelectingDevice(callback.targetDevice);
        callback.targetDevice.onDisconnected(callback.disconnectReason);
    }
}
