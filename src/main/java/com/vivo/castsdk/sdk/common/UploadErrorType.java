/*
 * Source-only annotation marking int parameters or fields that hold an upload failure reason,
 * numbered 1 to 6: permissions, cancel, no space or exception.
 */
package com.vivo.castsdk.sdk.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.PARAMETER, ElementType.FIELD})
public @interface UploadErrorType {
    /**
     * 接收方存储权限
     */
    int ERROR_SINK_STORAGE_PERMISSION = 1;

    /**
     * 发送方存储权限
     */
    int ERROR_SOURCE_STORAGE_PERMISSION = 2;

    /**
     * 发送方微信存储权限
     */
    int ERROR_WECHAT_STORAGE_PERMISSION = 3;

    /**
     * 取消
     */
    int ERROR_CANCEL = 4;

    /**
     * 存储空间不足
     */
    int ERROR_NO_ENOUGH_SPACE = 5;

    /**
     * 异常
     */
    int ERROR_EXCEPTION = 6;
}
