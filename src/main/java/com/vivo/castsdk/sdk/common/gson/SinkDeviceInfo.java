/*
 * Describes the sink's screen width, height and orientation and sends them as a 15-byte message of
 * type 0x007E. init fills width and height from the device display and keeps the orientation
 * passed in. toBinary and fromBinary use the same field order: type, version, width, height,
 * orientation.
 */
package com.vivo.castsdk.sdk.common.gson;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.gson.annotations.SerializedName;
import com.vivo.castmodule.SerializableMessage;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class SinkDeviceInfo implements SerializableMessage {

    @SerializedName("width")
    public int width;
    @SerializedName("height")
    public int height;
    /**
     * Stored and sent exactly as given; neither init nor the codec checks its range.
     */
    @SerializedName("orientation")
    public int orientation; //横竖屏

    //消息类型
    public short mType = 0x007E;
    //消息协议版本
    private byte mVersion = version();




    @Override
    public String toString() {
        return "SinkDevicesInfo{" +
                ", mType=" + mType +
                ", mVersion=" + mVersion +
                ", width=" + width +
                ", height=" + height +
                ", orientation=" + orientation +
                '}';
    }



    /**
     * Returns this, so the call can be chained after the constructor. Width and height are not
     * swapped by orientation; they are whatever the display metrics report when the call is made.
     */
    public SinkDeviceInfo init(Context context,int orientation) {
        this.orientation=orientation;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (windowManager != null) {
            Display defaultDisplay = windowManager.getDefaultDisplay();
            // getRealMetrics gives the full physical display size. The else branch runs only when
            // getSystemService returns no WindowManager.
            defaultDisplay.getRealMetrics(displayMetrics);
            this.width = displayMetrics.widthPixels;
            this.height = displayMetrics.heightPixels;
        } else {
            this.width = context.getResources().getDisplayMetrics().widthPixels;
            this.height = context.getResources().getDisplayMetrics().heightPixels;
        }
        return this;
    }


    /**
     * Returns the longer screen side; for example, 1080 x 2400 gives 2400.
     */
    public int getMaxWidthHeight(){
        return Math.max(width, height);
    }

    @Override
    public ByteBuf toBinary() {
        // 消息内容： 2+1 + 4 + 4 + 4 = 15

        //创建缓冲区
        ByteBuf buffer = Unpooled.buffer(15);
        //写入消息类型
        buffer.writeShort(mType);

        //写入消息协议版本
        buffer.writeByte(mVersion);

        //写入消息内容
        buffer.writeInt(width);
        buffer.writeInt(height);
        buffer.writeInt(orientation);

        return buffer;
    }

    public static SinkDeviceInfo fromBinary(ByteBuf buffer) {
        SinkDeviceInfo sinkDeviceInfo = new SinkDeviceInfo();

        sinkDeviceInfo.mType = buffer.readShort();
        sinkDeviceInfo.mVersion = buffer.readByte();
        sinkDeviceInfo.width = buffer.readInt();
        sinkDeviceInfo.height = buffer.readInt();
        sinkDeviceInfo.orientation = buffer.readInt();
        return sinkDeviceInfo;
    }
}
