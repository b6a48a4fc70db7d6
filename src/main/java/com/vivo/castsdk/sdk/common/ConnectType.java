package com.vivo.castsdk.sdk.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 连接类型
 */
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.PARAMETER, ElementType.FIELD})
public @interface ConnectType {

    /**
     * 搜索方式投屏
     */
    String TYPE_SCAN = "1";

    /**
     * nfc方式投屏
     */
    String TYPE_NFC = "2";
    /**
     * 二维码方式投屏
     */
    String TYPE_QRCODE = "5";
    /**
     * 连接中心方式投屏
     */
    String TYPE_CONNECTION_CENTER = "6";
    /**
     * 重新连接
     */
    String TYPE_RECONNECTION = "15";
}
