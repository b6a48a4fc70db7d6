package com.vivo.castmodule.interfaces;

import androidx.annotation.IntDef;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * These are the allowed status ints. SOURCE retention means only lint sees this annotation.
 * IObdeToServiceImpl remaps these values to its own 0/1/2 codes.
 */
@IntDef({ DeviceStatus.STATUS_CONNECTED, DeviceStatus.STATUS_CONNECTING, DeviceStatus.STATUS_FREE,
        DeviceStatus.STATUS_UNKNOWN, DeviceStatus.STATUS_CONNECTED_OTHER })
@Target({ ElementType.PARAMETER, ElementType.METHOD })
@Retention(RetentionPolicy.SOURCE)
public @interface DeviceStatus {
    //	已连接到 调用者端的 镜像
    int STATUS_CONNECTED = 0;
    //	正在连接 调用者端的 镜像
    int STATUS_CONNECTING = 1;
    //	已空闲
    int STATUS_FREE = 2;
    //	未知
    int STATUS_UNKNOWN = 3;
    //已连接到 不是调用者端的 其他的镜像
    int STATUS_CONNECTED_OTHER = 4;
}
