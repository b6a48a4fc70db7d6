package com.vivo.castsdk.sdk.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * app屏幕
 */
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.PARAMETER, ElementType.FIELD})
public @interface AppScreenType {
    /**
     * 镜像投屏
     */
    int MIRROR_SCREEN = 1;
    /**
     * app投屏
     */
    int APP_SCREEN = 2;
    /**
     * 音乐App投屏
     */
    int MUSIC_APP_SCREEN = 3;
}
