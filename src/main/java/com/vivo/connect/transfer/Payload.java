package com.vivo.connect.transfer;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

import util.Preconditions;

/**
 * A data unit sent to a service and target. The JSON keys below are the wire names and must stay
 * in step with the receiving side.
 */
public class Payload {

    public static class Options { }

    public static class Metadata { }

    @IntDef({
            RequestType.WRITE,
            RequestType.READ,
    })
    public @interface RequestType {
        int WRITE = 0;
        int READ = 1;
    }

    @IntDef({
            Type.BYTES,
            Type.FILE,
            Type.STREAM,
    })

    /** The supported types of data a {@link Payload} can transport. */
    public @interface Type {
        int BYTES = 1;
        int FILE = 2;
        int STREAM = 3;
    }

    @SerializedName("id")
    private long payloadId;

    @RequestType
    @SerializedName("requestType")
    private int requestType;

    @SerializedName("service_id")
    private String serviceId;
    @SerializedName("target_id")
    private String targetId;
    /**
     * Returns the {@link Type} of this Payload.
     */
    @Type
    @SerializedName("type")
    private final int type;

    /**
     * Returns a byte[] of the Payload, or null when called on anything other than a Payload.Type.BYTES Payload.
     */
    @Nullable
    @SerializedName("bytes")
    private final byte[] bytes;

    /**
     * Extra information attached to the payload.
     */
    @SerializedName("extra_info")
    @Nullable
    private String extraInfo;

    /**
     * options and metadata are accepted but not stored.
     */
    private Payload(
            @NonNull long payloadId,
            @NonNull @Type int type,
            @Nullable byte[] bytes,
            @Nullable Options options,
            @Nullable Metadata metadata) {
        this.payloadId = payloadId;
        this.type = type;
        this.bytes = bytes;
    }

    /**
     * Creates a Payload out of a {@code byte[]}.
     *
     * @param bytes The payload to be transported.
     * @return A Payload out of a byte[].
     */
    @NonNull
    public static Payload create(@NonNull byte[] bytes) {
        // Rejects null before an id is generated, so a null array never produces a Payload.
        Preconditions.checkNotNull(bytes, "Cannot create a Payload from null bytes.");
        // The id is the low 64 bits of a random UUID. It can be negative and is not guaranteed
        // unique.
        return createWithId(bytes, UUID.randomUUID().getLeastSignificantBits());
    }

    private static Payload createWithId(byte[] bytes, long payloadId) {
        // Payloads built here always have type BYTES. requestType defaults to WRITE (0), and
        // serviceId, targetId and extraInfo are null until set.
        return new Payload(payloadId, Type.BYTES, bytes, null, null);
    }

    /**
     * @return A byte[], or null when called on anything other than a Payload.Type.BYTES payload.
     */
    @Nullable
    public byte[] getBytes() {
        return bytes;
    }

    @Nullable
    public Metadata getMetadata() {
        return null;
    }

    public @Nullable String getExtraInfo() {
        return extraInfo;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getTargetId() {
        return targetId;
    }

    /**
     * @return The {@link Type} of this Payload.
     */
    @Type
    public int getType() {
        return type;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    @Override
    public String toString() {
        return "Payload{" +
                "id=" + payloadId +
                ", requestType=" + requestType +
                ", serviceId='" + serviceId + '\'' +
                ", targetId='" + targetId + '\'' +
                ", extraInfo='" + extraInfo + '\'' +
                '}';
    }
}
