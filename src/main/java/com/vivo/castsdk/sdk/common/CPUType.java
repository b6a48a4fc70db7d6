package com.vivo.castsdk.sdk.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * CPU 型号定义注解
 */
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.PARAMETER, ElementType.FIELD})
public @interface CPUType {

    /**
     * 高通cpu
     */
    int CPU_QCOM = 1;
    /**
     * 三星cpu
     */
    int CPU_EXYNOS = 2;

    /**
     * 联发科cpu
     */
    int CPU_MTK = 3;
}
