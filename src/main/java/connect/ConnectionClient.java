package connect;

import androidx.annotation.NonNull;

import app.model.CommonOptions;
import com.vivo.connect.transfer.DataAmount;
import com.vivo.connect.transfer.Payload;
import datatransfer.DataCallback;
import datatransfer.DataSource2;
import legacy.LegacyCallback;
import tasks.CompletableTask;

/**
 * Client API for discovery, connection and transfer. Each operation returns a CompletableTask for
 * its result, and ConnectManager hands out one shared instance.
 */
public abstract class ConnectionClient {

    public abstract CompletableTask<Void> setFilter(@NonNull final CommonOptions options);

    public abstract CompletableTask<Boolean> discover(@NonNull final ResultCallback resultCallback);

    public abstract CompletableTask<String> getDeviceId();

    public abstract CompletableTask<Void> connect(@NonNull final String deviceId,
                                                  @NonNull final String serviceId,
                                                  @NonNull final ConnectOptions connectOptions,
                                                  @NonNull final ConnectionListener connectionListener);
    /**
     * Takes no device id, so any target must come from connectOptions.
     */
    public abstract CompletableTask<Void> connectWithOptions(@NonNull final ConnectOptions connectOptions,
                                                             @NonNull final ConnectionListener connectionListener);

    /**
     * Deprecated. disconnect takes only the device id.
     */
    @Deprecated
    public abstract CompletableTask<Void> disconnectLegacy(@NonNull final String deviceId,
                                                           @NonNull final String serviceId);
    public abstract CompletableTask<Void> disconnect(@NonNull String deviceId);

    public abstract CompletableTask<Void> acceptConnection(@NonNull final String deviceId,
                                                           @NonNull final String serviceId);

    /**
     * Deprecated. acceptConnection takes the same ids without a LegacyCallback.
     */
    @Deprecated
    public abstract CompletableTask<Void> acceptConnectionLegacy(@NonNull final String deviceId,
                                                                 @NonNull final String serviceId,
                                                                 @NonNull final LegacyCallback legacyCallback);

    /**
     * Sends to one device by id, reporting through dataCallback.
     */
    public abstract CompletableTask<Void> sendData(@NonNull final String deviceId,
                                                   @NonNull final DataSource2 dataSource,
                                                   @NonNull final DataCallback dataCallback);

    /**
     * dataAmount takes a DataAmount constant, the same annotation ConnectOptions.dataAmount uses.
     */
    public abstract CompletableTask<Void> sendPayload(@NonNull final String deviceId,
                                                      @NonNull final String serviceId,
                                                      @NonNull final Payload payload,
                                                      @DataAmount int dataAmount);

    public abstract CompletableTask<Boolean> isSupported();
}
