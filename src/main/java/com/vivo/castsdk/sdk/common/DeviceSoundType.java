package com.vivo.castsdk.sdk.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 声音输出设备类型
 */
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.PARAMETER, ElementType.FIELD})
public @interface DeviceSoundType {
    /**
     * 声音从sink侧输出
     */
    int DEVICE_SOUND_SINK = 1;
    /**
     * 声音从source侧输出
     */
    int DEVICE_SOUND_SOURCE = 2;
}
