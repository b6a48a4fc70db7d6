/*
 * Holds one progress report decoded by Gson from the service's JSON. The SerializedName keys map
 * the snake_case fields, and with no setters the values come from deserialization; a missing key
 * leaves its field at 0.
 */
package transfer;

import com.google.gson.annotations.SerializedName;

/**
 * Progress of one payload transfer, as the connection service reports it.
 */
public class PayloadTransferUpdate {
    @SerializedName("id")
    private long payloadId;

    @SerializedName("status")
    private int status;

    @SerializedName("total_bytes")
    private long totalBytes;

    @SerializedName("bytes_transferred")
    private long bytesTransferred;

    public long getPayloadId() {
        return payloadId;
    }

    public int getStatus() {
        return status;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public long getBytesTransferred() {
        return bytesTransferred;
    }
}
