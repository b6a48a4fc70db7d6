package connect;

/**
 * The transfer-layer switch that the connection service reports for a device (its "switch_result"),
 * handed to ConnectionListener.onTransferLayerSwitched.
 */
public class ObdeToContract {
}
