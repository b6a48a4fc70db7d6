/*
 * Integer codes 1 to 4 for the screen modes that DisplayInfoManager stores and compares; source
 * retention means nothing checks at run time that an int holds one of them.
 */
package com.vivo.castsdk.sdk.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.PARAMETER, ElementType.FIELD})
@Retention(RetentionPolicy.SOURCE)
public @interface DisplayScreenType {
    /**
     * 悬浮屏
     */
    int FLOATING_SCREEN = 1;
    /**
     * 全屏
     */
    int FULL_SCREEN = 2;
    /**
     * 后台屏
     */
    int BACKGROUND_SCREEN = 3;
    /**
     * 窗口化应用屏
     */
    int WINDOW_APP_SCREEN = 4;
}
