/*
 * Carries two sink-side timestamps and a channel type as a message of type 0x007C. The encoding is
 * the type, the version, two longs and an int. fromBinary reads the trailing int only when the
 * version byte is 1, so it also accepts messages that end after the two longs.
 */
package com.vivo.castsdk.sdk.common.gson;

import com.vivo.castmodule.SerializableMessage;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * SinkConnectWaitTimeInfo
 *    Sink等待Source建立连接超时的时间戳
 */
public class SinkConnectWaitTimeInfo implements SerializableMessage {

   private static final int VERSION_1 = 1;
   private short mType = 0x007C;
   private byte mVersion = VERSION_1;

   //Sink端要求提供投射服务时间戳
   private long sinkAgreeCastServiceTime;

   //Sink端连接MServer建立连接时间戳
   private long connectVideoControlTime;

   //通道类型
   private int channelType;

   /**
    * Always writes all 23 bytes, channelType included, into a buffer created with capacity 25. The
    * version written is always VERSION_1, because no setter changes mVersion on an object built
    * locally.
    */
   @Override
   public ByteBuf toBinary() {

      // 消息内容： 2 + 1 + 8 + 8 + 4 = 23

      //创建缓冲区
      ByteBuf buffer = Unpooled.buffer((int) (23 + 2));
      //写入消息类型
      buffer.writeShort(mType);

      //写入消息协议版本
      buffer.writeByte(mVersion);

      //写入消息内容
      buffer.writeLong(sinkAgreeCastServiceTime);
      buffer.writeLong(connectVideoControlTime);
      buffer.writeInt(channelType);

      return buffer;
   }

    /**
     * Reads from the current reader index, so at least 19 bytes (2 + 1 + 8 + 8) must be readable,
     * and 23 when the version byte is 1. Otherwise a read throws.
     */
    public static SinkConnectWaitTimeInfo fromBinary(ByteBuf buffer) {
      SinkConnectWaitTimeInfo sinkConnectWaitTimeInfo = new SinkConnectWaitTimeInfo();

      sinkConnectWaitTimeInfo.mType = buffer.readShort();
      sinkConnectWaitTimeInfo.mVersion = buffer.readByte();
      sinkConnectWaitTimeInfo.sinkAgreeCastServiceTime = buffer.readLong();
      sinkConnectWaitTimeInfo.connectVideoControlTime = buffer.readLong();
      // For any other version, channelType stays 0 and nothing more is consumed, so any trailing
      // bytes stay unread in the buffer.
      if(sinkConnectWaitTimeInfo.mVersion == VERSION_1){
         sinkConnectWaitTimeInfo.channelType = buffer.readInt();
      }

      return sinkConnectWaitTimeInfo;
    }

   public int getChannelType() {
      return channelType;
   }

   public long getConnectVideoControlTime() {
      return connectVideoControlTime;
   }

   public long getSinkAgreeCastServiceTime() {
      return sinkAgreeCastServiceTime;
   }

   public void setChannelType(int channelType) {
      this.channelType = channelType;
   }

   public void setConnectVideoControlTime(long connectVideoControlTime) {
      this.connectVideoControlTime = connectVideoControlTime;
   }

   public void setSinkAgreeCastServiceTime(long sinkAgreeCastServiceTime) {
      this.sinkAgreeCastServiceTime = sinkAgreeCastServiceTime;
   }

   @Override
   public String toString() {
      return "SinkConnectWaitTimeInfo{" +
                 "mType=" + mType +
                 ", mVersion=" + mVersion +
                 ", sinkAgreeCastServiceTime=" + sinkAgreeCastServiceTime +
                 ", connectVideoControlTime=" + connectVideoControlTime +
                 ", channelType=" + channelType +
                 '}';
   }

}
