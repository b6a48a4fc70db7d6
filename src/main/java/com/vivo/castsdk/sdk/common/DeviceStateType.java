package com.vivo.castsdk.sdk.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 能力定义注解
 */
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.PARAMETER, ElementType.METHOD})
public @interface DeviceStateType {
    /**
     * 是否为OS20折叠pad 投屏工具
     */
    int SOURCE_FEATURE_SUPPORT_OS20_FRAMEWORK = 2;
    /**
     * 系统版本是否支持多窗口功能
     */
    int SOURCE_FEATURE_SUPPORT_MULTIPLE_WINDOWS = 4;

    /**
     * 双向能力是否支持广色域
     */
    int SINK_SOURCE_FEATURE_SUPPORT_WIDE_COLOR_GAMUT = 8;
}
