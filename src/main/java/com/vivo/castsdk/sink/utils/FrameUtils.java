/*
 * Appends and reads fixed-width timestamp fields on a byte-array frame, and recognises audio
 * frames by their first two bytes. The source calls sourceWrapTimeStamp to append a send time and
 * then an encode time. The sink calls sinkWrapTimeStamp to append a transport delay, giving frame
 * | send | encode | transport, each field 15 bytes. The getters read fields back by offsets from
 * the array end, and unWrapTimeStamp drops all three. Each field holds decimal ASCII digits
 * followed by zero bytes, which trim() removes before parsing.
 */
package com.vivo.castsdk.sink.utils;

import com.vivo.castmodule.CastSinkManager;

public class FrameUtils {
    private static final String TAG = "FrameUtils";
    /**
     * A 13-digit millisecond time fills 13 of the 15 bytes and leaves two zero bytes as padding.
     */
    private static final int ENCODETIMESTAMP_LENGTH = 15;
    private static final int TRANSPORTTIMESTAMP_LENGTH = 15;
    private static final int SENDTIMESTAMP_LENGTH = 15;

    /**
     * Expects all three fields to be present and keeps the first length minus 45 bytes, so a
     * 100-byte array yields 55. An array under 45 bytes fails with a negative array size.
     */
    public static byte[] unWrapTimeStamp(byte[] data) {
        byte[] dataRet = new byte[data.length - ENCODETIMESTAMP_LENGTH
                - SENDTIMESTAMP_LENGTH - TRANSPORTTIMESTAMP_LENGTH];
        System.arraycopy(data, 0, dataRet, 0, dataRet.length);
        return dataRet;
    }

    /**
     * The send time is taken at call time. A value longer than 15 characters would overflow its
     * slot and make arraycopy throw.
     */
    public static byte[] sourceWrapTimeStamp(byte[] mFrameData, long encodeTimeStamp) {
        byte[] dataRet = new byte[mFrameData.length + ENCODETIMESTAMP_LENGTH
                + SENDTIMESTAMP_LENGTH];
        System.arraycopy(mFrameData, 0, dataRet, 0, mFrameData.length);
        byte[] sendTimeByte = String.valueOf(System.currentTimeMillis()).getBytes();
        System.arraycopy(sendTimeByte, 0, dataRet, mFrameData.length,
                sendTimeByte.length);
        byte[] encodeTimeByte = String.valueOf(encodeTimeStamp).getBytes();
        System.arraycopy(encodeTimeByte, 0, dataRet,
                mFrameData.length + SENDTIMESTAMP_LENGTH, encodeTimeByte.length);
        return dataRet;
    }

    public static boolean isAudio(byte[] mFrameData) {
        if (mFrameData.length < 5) {
            return false;
        }
        return (mFrameData[0] == (byte) 0xFF && mFrameData[1] == (byte) 0xF9);
    }

    public static byte[] sinkWrapTimeStamp(byte[] mFrameData) {
        byte[] dataRet = new byte[mFrameData.length + TRANSPORTTIMESTAMP_LENGTH];
        System.arraycopy(mFrameData, 0, dataRet, 0, mFrameData.length);
        // The delay is now minus the send time read from the source fields, less the integer part
        // of getDimAlpha(); for example 1000100 - 1000000 - 20 = 80.
        long curTimeStamp = System.currentTimeMillis() - FrameUtils.getSendTimeStampWithoutTrans(mFrameData)
                - (int) CastSinkManager.getInstance().getDimAlpha();
        // A negative result, such as one from clocks that disagree, is stored as 0.
        if (curTimeStamp < 0) {
            curTimeStamp = 0;
        }
        byte[] curTimeByte = String.valueOf(curTimeStamp).getBytes();
        System.arraycopy(curTimeByte, 0, dataRet, mFrameData.length,
                curTimeByte.length);
        return dataRet;
    }

    /**
     * The offset of length minus 30 finds the encode field only once the transport field is
     * appended. On an array wrapped only by the source, it would land on the send field.
     */
    public static long getEncodeTime(byte[] mFrameData) {
        byte[] dataRet = new byte[ENCODETIMESTAMP_LENGTH];
        System.arraycopy(mFrameData, (mFrameData.length - ENCODETIMESTAMP_LENGTH -
                SENDTIMESTAMP_LENGTH), dataRet, 0, dataRet.length);
        String encodeTime = new String(dataRet);
        encodeTime = encodeTime.trim();
        return Long.parseLong(encodeTime);
    }

    public static long getSendTimeStamp(byte[] mFrameData) {
        byte[] dataRet = new byte[SENDTIMESTAMP_LENGTH];
        System.arraycopy(mFrameData, (mFrameData.length - ENCODETIMESTAMP_LENGTH -
                SENDTIMESTAMP_LENGTH - SENDTIMESTAMP_LENGTH), dataRet, 0, dataRet.length);
        String encodeTime = new String(dataRet);
        encodeTime = encodeTime.trim();
        return Long.parseLong(encodeTime);
    }

    /**
     * Used on arrays that carry only the source fields, where the send field starts 30 bytes from
     * the end.
     */
    private static long getSendTimeStampWithoutTrans(byte[] mFrameData) {
        byte[] dataRet = new byte[SENDTIMESTAMP_LENGTH];
        System.arraycopy(mFrameData, (mFrameData.length - TRANSPORTTIMESTAMP_LENGTH -
                SENDTIMESTAMP_LENGTH), dataRet, 0, dataRet.length);
        String encodeTime = new String(dataRet);
        encodeTime = encodeTime.trim();
        return Long.parseLong(encodeTime);
    }

    public static long getTransportTime(byte[] mFrameData) {
        byte[] dataRet = new byte[TRANSPORTTIMESTAMP_LENGTH];
        System.arraycopy(mFrameData, (mFrameData.length - TRANSPORTTIMESTAMP_LENGTH), dataRet, 0, dataRet.length);
        String encodeTime = new String(dataRet);
        encodeTime = encodeTime.trim();
        return Long.parseLong(encodeTime);
    }

    /**
     * Unlike isAudio, this does no length check, so arrays shorter than two bytes throw.
     */
    public static boolean isAudioFrame(byte[] mFrameData) {
        return mFrameData[0] == (byte) 0xFF && mFrameData[1] == (byte) 0xF9;
    }
}
