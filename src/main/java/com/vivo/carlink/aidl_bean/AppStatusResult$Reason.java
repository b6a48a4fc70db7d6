/*
 * Enum with two reason constants, SAFETY_DRIVING then NOT_SUPPORT; their ordinals follow this
 * order.
 */
package com.vivo.carlink.aidl_bean;

public enum AppStatusResult$Reason {
        SAFETY_DRIVING,
        NOT_SUPPORT
    }
