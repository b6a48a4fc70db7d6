/*
 * Six distinct int codes (1 to 6) describe app screen cast support states, usable as a source-only
 * annotation on parameters and fields.
 */
package com.vivo.castsdk.sdk.common.vivoMedia;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.PARAMETER, ElementType.FIELD})
public @interface NotSupportAppScreenType {
  int SUPPORT_APP_SCREEN = 1;// 支持应用投屏
  int PICTURE_IN_PICTURE = 2;// 画中画
  int DEVICE_NOT_SUPPORT = 3;// 设备不支持
  int SPLIT_SCREEN_MODE_ACTIVATED = 4;// 双分屏
  int FREE_FORM_MODE_ACTIVATED = 5;// 自由窗口
  int MULTI_TASK_MODE_ENABLED = 6;// 多任务窗口
}
