/*
 * Frames each payload as a 4-byte length, an 8-byte timestamp and then that many data bytes, and
 * returns the payload to PayloadDataPool once it is copied into the outgoing buffer.
 */
package com.evrebex.maxhub.mobile.protocol.old.projection;

import com.evrebex.maxhub.mobile.protocol.base.PayloadData;
import com.evrebex.maxhub.mobile.protocol.base.PayloadDataPool;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

/**
 * 投屏的编码器 (旧版本使用)
 */
class ScreenProjectionEncoder extends MessageToByteEncoder<PayloadData> {
    @Override
    protected void encode(ChannelHandlerContext ctx, PayloadData packageData, ByteBuf byteBuf) throws Exception {
        if (packageData == null) {
            throw new NullPointerException("package is null");
        }
        byteBuf.writeInt(packageData.getLength());
        byteBuf.writeLong(packageData.getTimeStamp());
        // Only the first getLength bytes are copied, so a larger array is allowed; length 100
        // writes bytes 0 to 99.
        byteBuf.writeBytes(packageData.getData(),0,packageData.getLength());
        PayloadDataPool.recycle(packageData);
    }
}
