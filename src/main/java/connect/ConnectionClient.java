/*
 * Declares the connection operations, each returning a CompletableTask for its result;
 * ConnectManager.getConnectionClient hands out a ConnectClientImpl as this type. Scans start and
 * stop by service id, and both connect and setConnectionCallback take a ConnectionListener. Most
 * calls take a service id and a device id, but not always in the same order.
 */
package connect;

import androidx.annotation.NonNull;

import app.model.CommonOptions;
import com.vivo.connect.transfer.DataAmount;
import com.vivo.connect.transfer.Payload;
import scan.ScanCallback;
import scan.ScanOptions;
import tasks.CompletableTask;
import transfer.PayloadCallback;

public abstract class ConnectionClient {

    public abstract CompletableTask<Void> setCommonOptions(@NonNull final CommonOptions options);

    public abstract CompletableTask<Boolean> openAuthorization(@NonNull final ResultCallback resultCallback);

    public abstract CompletableTask<String> getDeviceId();

    /**
     * Takes serviceId before deviceId, as disconnect, rejectConnection and acceptConnection also
     * do.
     */
    public abstract CompletableTask<Void> connect(@NonNull final String serviceId,
                                                  @NonNull final String deviceId,
                                                  @NonNull final ConnectOptions connectOptions,
                                                  @NonNull final ConnectionListener connectionListener);
    /**
     * Takes no device id: listens for connections that other devices start.
     */
    public abstract CompletableTask<Void> setConnectionCallback(@NonNull final ConnectOptions connectOptions,
                                                             @NonNull final ConnectionListener connectionListener);

    /**
     * Ends the connection of one service with one device.
     */
    public abstract CompletableTask<Void> disconnect(@NonNull final String serviceId,
                                                           @NonNull final String deviceId);
    /**
     * Takes only the service id, not the ScanOptions or ScanCallback given to startScan.
     */
    public abstract CompletableTask<Void> stopScan(@NonNull String serviceId);

    public abstract CompletableTask<Void> rejectConnection(@NonNull final String serviceId,
                                                           @NonNull final String deviceId);

    /**
     * Accepts a device's connection request; its payloads arrive through payloadCallback.
     */
    public abstract CompletableTask<Void> acceptConnection(@NonNull final String serviceId,
                                                                 @NonNull final String deviceId,
                                                                 @NonNull final PayloadCallback payloadCallback);

    /**
     * Scans for devices offering serviceId, reporting each found or lost one through scanCallback.
     */
    public abstract CompletableTask<Void> startScan(@NonNull final String serviceId,
                                                   @NonNull final ScanOptions scanOptions,
                                                   @NonNull final ScanCallback scanCallback);

    /**
     * Takes deviceId before serviceId, the reverse of the other methods that take both ids. Both
     * are Strings, so swapped arguments still compile.
     */
    public abstract CompletableTask<Void> sendPayload(@NonNull final String deviceId,
                                                      @NonNull final String serviceId,
                                                      @NonNull final Payload payload,
                                                      @DataAmount int dataAmount);

    /**
     * Returns a Boolean task and takes no callback, whereas openAuthorization takes a
     * ResultCallback.
     */
    public abstract CompletableTask<Boolean> checkAppAuthorization();
}
