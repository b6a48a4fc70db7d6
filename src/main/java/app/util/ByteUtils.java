package app.util;

import java.util.Random;

public class ByteUtils {

    private static final Random RANDOM = new Random();

    /**
     * Random filler, as the RTMP handshake blocks carry after their time fields.
     */
    public static byte[] createBytes(int length) {
        byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        return bytes;
    }
}
