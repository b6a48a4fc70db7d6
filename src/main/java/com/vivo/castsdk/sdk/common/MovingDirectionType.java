/*
 * Integer codes 0 to 2 for where an app moves; DisplayInfoManager treats 0 as no move and any
 * other value as a move.
 */
package com.vivo.castsdk.sdk.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.PARAMETER, ElementType.FIELD})
@Retention(RetentionPolicy.SOURCE)
public @interface MovingDirectionType {
    /**
     * 不移动应用
     */
    int DONT_MOVE_APP = 0;
    /**
     * 移动应用到主屏幕
     */
    int MOVE_APP_MAIN_SCREEN = 1;
    /**
     * 移动应用到虚拟屏幕后台屏
     */
    int MOVE_APP_VIRTUAL_SCREEN = 2;
}
