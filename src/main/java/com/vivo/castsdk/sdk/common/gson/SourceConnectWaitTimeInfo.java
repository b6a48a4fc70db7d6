/*
 * Carries two source-side timestamps and a channel type as a message of type 0x03FF. It uses the
 * same 23-byte layout as SinkConnectWaitTimeInfo: type, version, two longs, then an int. The
 * decoder reads the trailing int only for version 1.
 */
package com.vivo.castsdk.sdk.common.gson;

import com.vivo.castmodule.SerializableMessage;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * SourceConnectWaitTimeInfo
 * 用来传递投射端发送信息或者接受信息时间
 */
public class SourceConnectWaitTimeInfo implements SerializableMessage {

   private static final int VERSION_1 = 1;

   //消息类型
   private short mType = 0x03FF;
   //消息协议版本
   private byte mVersion = VERSION_1;

   //source 端同意Sink端接收音视频时间戳
   private long sourceAgreeConnectTime;
   //source 端连接MServer建立连接时间戳
   private long sourceAgreeRecordTime;

   //通道类型
   private int channelType;

   /**
    * Writes sourceAgreeConnectTime before sourceAgreeRecordTime, and fromBinary relies on that
    * order. Because both values are longs, swapping the order on only one side would silently swap
    * the two timestamps.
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
      buffer.writeLong(sourceAgreeConnectTime);
      buffer.writeLong(sourceAgreeRecordTime);
      buffer.writeInt(channelType);
      return buffer;
   }

   /**
    * Reads from the current reader index, so at least 19 bytes must be readable, and 23 when the
    * version byte is 1.
    */
   public static SourceConnectWaitTimeInfo fromBinary(ByteBuf buffer) {
      SourceConnectWaitTimeInfo sourceConnectWaitTimeInfo = new SourceConnectWaitTimeInfo();

      sourceConnectWaitTimeInfo.mType = buffer.readShort();
      sourceConnectWaitTimeInfo.mVersion = buffer.readByte();

      sourceConnectWaitTimeInfo.sourceAgreeConnectTime = buffer.readLong();
      sourceConnectWaitTimeInfo.sourceAgreeRecordTime = buffer.readLong();
      // For any other version, channelType stays 0 and any remaining bytes are left unread.
      if(sourceConnectWaitTimeInfo.mVersion == VERSION_1){
         sourceConnectWaitTimeInfo.channelType = buffer.readInt();
      }

      return sourceConnectWaitTimeInfo;
   }

   public int getChannelType() {
      return channelType;
   }

   public long getSourceAgreeConnectTime() {
      return sourceAgreeConnectTime;
   }

   public long getSourceAgreeRecordTime() {
      return sourceAgreeRecordTime;
   }

   public void setChannelType(int channelType) {
      this.channelType = channelType;
   }

   public void setSourceAgreeConnectTime(long sourceAgreeConnectTime) {
      this.sourceAgreeConnectTime = sourceAgreeConnectTime;
   }

   public void setSourceAgreeRecordTime(long sourceAgreeRecordTime) {
      this.sourceAgreeRecordTime = sourceAgreeRecordTime;
   }

   /**
    * Lists sourceAgreeRecordTime before sourceAgreeConnectTime, the reverse of the wire order.
    */
   @Override
   public String toString() {
      return "SourceConnectWaitTimeInfo{" +
                 "mType=" + mType +
                 ", mVersion=" + mVersion +
                 ", sourceAgreeRecordTime=" + sourceAgreeRecordTime +
                 ", sourceAgreeConnectTime=" + sourceAgreeConnectTime +
                 ", channelType=" + channelType +
                 '}';
   }

}
