/*
 * Reads and writes a trailer of fixed 15-byte fields appended after a frame's payload, each
 * holding a decimal millisecond value as text. The same class checks whether the frame starts with
 * the bytes 0xff 0xf9. appendTimestamps adds two fields: the current time, then the given start
 * time. appendDelay adds a third field with the computed delay, and stripTrailer drops all three.
 * The getters read fields at fixed offsets from the end, so which field they hit depends on which
 * append steps have already run. A value shorter than 15 digits leaves trailing zero bytes, which
 * String.trim() removes before parsing because it strips characters up to U+0020.
 */
package com.vivo.castmodule;

import com.vivo.easy.logger.EasyLog;

public abstract class FrameTimestampUtils {

    public static long getEncodeTime(byte[] data) {
        byte[] timeStr = new byte[15];
        // Reads the field 30 bytes from the end, which appendTimestamps fills with the time of its
        // call; a non-numeric field is logged and yields 0.
        System.arraycopy(data, data.length - 2 * 15, timeStr, 0, 15);
        long encodeTime = 0;
        try {
            encodeTime = Long.parseLong(new String(timeStr).trim());
        } catch (NumberFormatException e) {
            EasyLog.warn("FrameUtils", "getEncodeTime: e " + e);
        }
        return encodeTime;
    }

    public static long getSendTimeStamp(byte[] data) {
        byte[] timeStr = new byte[15];
        // Reads 45 bytes from the end: once appendDelay has added its field, this is the slot that
        // getSendTimeStampWithoutTrans reads 30 bytes from the end beforehand.
        System.arraycopy(data, data.length - 3 * 15, timeStr, 0, 15);
        long sendTimeStamp = 0;
        try {
            sendTimeStamp = Long.parseLong(new String(timeStr).trim());
        } catch (NumberFormatException e) {
            EasyLog.warn("FrameUtils", "getSendTimeStamp: e " + e);
        }
        return sendTimeStamp;
    }


    private static long getSendTimeStampWithoutTrans(byte[] data) {
        byte[] timeStr = new byte[15];
        System.arraycopy(data, data.length - 2 * 15, timeStr, 0, 15);
        long sendTimeStamp = 0;
        try {
            sendTimeStamp = Long.parseLong(new String(timeStr).trim());
        } catch (NumberFormatException e) {
            EasyLog.warn("FrameUtils", "getSendTimeStampWithoutTrans: e " + e);
        }
        return sendTimeStamp;
    }

    public static long getLastTimestamp(byte[] data) {
        byte[] timeStr = new byte[15];
        // Reads the last 15 bytes, where appendTimestamps puts startTime; unlike the other
        // getters, a non-numeric field throws NumberFormatException to the caller.
        System.arraycopy(data, data.length - 15, timeStr, 0, 15);
        long startTime = Long.parseLong(new String(timeStr).trim());
        return startTime;
    }

    public static boolean hasHeader(byte[] data) {
        if (data.length < 5) {
            return false;
        }
        return (data[0] == (byte) 0xff && data[1] == (byte) 0xf9);
    }

    /**
     * No length check here, so an array shorter than 2 bytes throws
     * ArrayIndexOutOfBoundsException; hasHeader rejects anything under 5 bytes first.
     */
    public static boolean hasMagicHeader(byte[] temData) {
        return (temData[0] == (byte) 0xff && temData[1] == (byte) 0xf9);
    }

    public static byte[] appendDelay(byte[] data) {
        int totalLength = data.length + 15;
        byte[] delayList = new byte[totalLength];
        System.arraycopy(data, 0, delayList, 0, data.length);
        // Example: a send field of 1000, a current time of 1050 and getDimAlpha() giving 20 yield
        // 1050 - 1000 - 20 = 30; any negative result is clamped to 0 below.
        long delay = System.currentTimeMillis() - FrameTimestampUtils.getSendTimeStampWithoutTrans(data) - (int) CastSinkManager.getInstance().getDimAlpha();
        if (delay < 0) {
            delay = 0;
        }
        byte[] delayBytes = String.valueOf(delay).getBytes();
        System.arraycopy(delayBytes, 0, delayList, data.length, delayBytes.length);
        return delayList;
    }

    public static byte[] stripTrailer(byte[] data) {
        // Requires at least 45 bytes; a shorter array gives a negative length and
        // NegativeArraySizeException.
        byte[] temData = new byte[data.length - 3 * 15];
        System.arraycopy(data, 0, temData, 0, temData.length);
        return temData;
    }

    public static byte[] appendTimestamps(byte[] data, long startTime) {
        int totalLength = data.length + 2 * 15;
        byte[] timeStampList = new byte[totalLength];
        System.arraycopy(data, 0, timeStampList, 0, data.length);
        byte[] encodeEndTimes = String.valueOf(System.currentTimeMillis()).getBytes();
        // Each value is copied to the start of its 15-byte slot and the rest stays zero, which the
        // getters trim away.
        System.arraycopy(encodeEndTimes, 0, timeStampList, data.length, encodeEndTimes.length);
        byte[] startTimes = String.valueOf(startTime).getBytes();
        System.arraycopy(startTimes, 0, timeStampList, data.length + 15, startTimes.length);
        return timeStampList;
    }
}
