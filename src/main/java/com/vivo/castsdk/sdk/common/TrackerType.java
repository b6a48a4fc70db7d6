/*
 * Source-only annotation marking int parameters or fields that hold a tracking mode: 1 for single
 * tracking or 2 for repeated tracing.
 */
package com.vivo.castsdk.sdk.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.PARAMETER, ElementType.FIELD})
public @interface TrackerType {
    /**
     * 单次跟踪标识
     */
    int TYPE_SINGLE = 1;

    /**
     * 多次跟踪标识
     */
    int TYPE_TRACE = 2;
}
