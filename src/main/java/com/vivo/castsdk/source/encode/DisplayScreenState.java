/*
 * Integer codes for screen display modes: background 1, minimized 2, full screen 3.
 */
package com.vivo.castsdk.source.encode;

public @interface DisplayScreenState {
    /**
     * 后台模式
     */
    int BACKGROUND_SCREEN = 1;

    /**
     * 最小化模式
     */
    int MIN_BACKGROUND_SCREEN = 1 << 1;

    /**
     * 全屏模式
     */
    int FULL_SCREEN = 3;
}
