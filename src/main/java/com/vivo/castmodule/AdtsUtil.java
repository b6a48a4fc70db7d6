/*
 * Builds 7-byte ADTS audio frame headers from a header template held in static state. initAdts
 * must run first: it ORs profile and channel bits into baseHeader and caches the four header bytes
 * that stay the same for every frame. fillHeader then writes those four bytes plus three bytes
 * that carry the frame length.
 */
package com.vivo.castmodule;

import com.vivo.easy.logger.EasyLog;

public abstract class AdtsUtil {

    private static long baseHeader = 72050172334448636L;
    private static long lastHeader;
    private static byte prefixByte0;
    private static byte prefixByte1;
    private static byte prefixByte2;
    private static byte prefixByte3;

    /**
     * 用预先算好的头部字节和当前数据长度填写7字节的ADTS头。
     */
    public static void fillHeader(byte[] outData) {
        long ah = baseHeader | (outData.length << 13);// 帧长度从第13位起写入
        lastHeader = ah;
        // The length ORed in is outData.length, so the array must already be the full frame with
        // its header slots included.
        outData[0] = prefixByte0;
        outData[1] = prefixByte1;
        outData[2] = prefixByte2;
        outData[3] = (byte) (ah >>> 24);
        outData[4] = (byte) (ah >>> 16);
        outData[5] = (byte) (ah >>> 8);
        outData[6] = prefixByte3;
    }

    public static byte[] prefixSyncWord(byte[] inData){
        byte[] outData = new byte[inData.length + 2];//此处+2 目的是为了写两个byte的同步字
        System.arraycopy(inData, 0, outData, 2, inData.length);
        outData[0] = (byte)0xFF;// 写入同步字
        outData[1] = (byte)0xF9;
        return outData;
    }

    /**
     * Until this runs, the four prefix bytes stay zero and fillHeader writes zeros into those
     * header positions.
     */
    public static void initAdts(long profile, long channelCount) {
        EasyLog.debug("ADTSUtil", "initADTS: adtsPart ", baseHeader);
        // 在基础头上叠加profile(第34位起)和声道配置(第30位起)
        baseHeader = baseHeader | (profile << 34) | (channelCount << 30);
        EasyLog.debug("ADTSUtil", "after initADTS: adtsPart ", baseHeader);

        // Caches bits 48-55, 40-47 and 32-39 and the lowest byte, which are the header bytes that
        // do not depend on frame length.
        prefixByte0 = (byte) (baseHeader >>> 48);
        prefixByte1 = (byte) (baseHeader >>> 40);
        prefixByte2 = (byte) (baseHeader >>> 32);
        prefixByte3 = (byte) baseHeader;
    }

    
}
