/*
 * Callbacks that ConnectionClient.connect and setConnectionCallback take, each keyed by device id.
 * Initiation brings a ConnectionInfo2, the outcome a ConnectionResult, a disconnect a DataAmount
 * value, and a transfer-layer switch an ObdeToContract.
 */
package connect;

import androidx.annotation.NonNull;

import com.vivo.connect.transfer.DataAmount;

public interface ConnectionListener {

  void onConnectionInitiated(@NonNull final String deviceId,
                             @NonNull final ConnectionInfo2 connectionInfo);

  void onConnectionResult(@NonNull final String deviceId,
                          @NonNull final ConnectionResult connectionResult);

  void onDisconnected(@NonNull final String deviceId,
                      @DataAmount int dataAmount);

  void onTransferLayerSwitched(@NonNull final String deviceId, @NonNull final ObdeToContract contract);

}
