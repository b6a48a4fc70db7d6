package transfer;

import androidx.annotation.NonNull;

import com.vivo.connect.transfer.Payload;

import java.io.InputStream;

/**
 * Receives the payloads of an accepted connection: bytes, files (with their stream) and transfer
 * progress, each keyed by the sending device's id.
 */
public interface PayloadCallback {
    void onPayloadReceived(@NonNull String deviceId, @NonNull Payload payload);

    void onPayloadTransferUpdate(@NonNull String deviceId, @NonNull PayloadTransferUpdate update);

    void onFileReceived(@NonNull String deviceId, @NonNull Payload payload, InputStream inputStream);
}
