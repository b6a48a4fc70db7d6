/*
 * Delayed step posted after the WLAN prompt is confirmed; it starts the connect for the stored
 * device.
 */
package cast.connect;

class DelayedNfcConnectTask implements Runnable {
    final NfcConfirmListener listener;

    DelayedNfcConnectTask(NfcConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.callbacks.connectNfc(listener.info);
    }
}
