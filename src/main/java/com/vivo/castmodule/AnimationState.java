/*
 * Contract for one minimize animation handler: start it with shared params, report whether it is
 * running, and optionally react to end or cancel.
 */
package com.vivo.castmodule;

public interface AnimationState {
    // 启动动画
    void start(MinimizeAnimationSet.AnimationParams params);
    // 动画是否正在执行
    boolean isRunning();
    default void onEnd(MinimizeAnimationSet.AnimationParams params) {}
    default void onCancel(MinimizeAnimationSet.AnimationParams params) {}
}
