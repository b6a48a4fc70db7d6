package searchindex;

import android.os.Parcel;

import com.vivo.upnpserver.search.ResultPayload;

/** Encodes a result payload into the bytes of the payload column. */
public final class IndexUtils {
    private IndexUtils() {
    }

    /** The payload's parcel bytes, or null for no payload. */
    public static byte[] encodePayload(ResultPayload payload) {
        if (payload == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            payload.writeToParcel(parcel, 0);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }
}
