/*
 * Routes minimize-window animation requests to a shared handler for each state, looked up in a
 * static map. A request is started only once no registered handler reports running. Until then it
 * is reposted on the view every 100 ms.
 */
package com.vivo.castmodule;

import android.animation.AnimatorListenerAdapter;

import com.vivo.castmodule.view.floatingball.view.MinimizeWindowView;
import com.vivo.easy.logger.EasyLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

public abstract class MinimizeAnimationSet {
    /**
     * This object is passed unchanged to the handler and reused by every retry, so the handler
     * sees the field values that exist when the retry fires.
     */
    public static class AnimationParams {
        public AnimationStateType state; // 动画状态类型
        public MinimizeWindowView view; // 窗口视图
        public Side fromSide; // 起始位置
        public Side toSide; // 目标位置
        public AnimatorListenerAdapter listener; // 动画监听器

        public AnimationParams(AnimationStateType state, MinimizeWindowView view,
                               Side fromSide, Side toSide, AnimatorListenerAdapter listener) {
            this.state = state;
            this.view = view;
            this.fromSide = fromSide;
            this.toSide = toSide;
            this.listener = listener;
        }

        // 侧边位置枚举
        public enum Side {
            LEFT, RIGHT, IDLE // 左、右、空闲
        }
    }

    // 动画状态映射表
    private static final Map<AnimationStateType, AnimationState> stateHandlers = new HashMap<AnimationStateType, AnimationState>(10) {
        {
            put(AnimationStateType.IDLE, new IdleAnimCreator()); // 空闲状态动画
            put(AnimationStateType.DRAG, new MinimizeShowAnimator()); // 拖拽状态动画
            put(AnimationStateType.DROP, new DropAnimCreator()); // 放置状态动画
        }
    };

    /**
     * 判断是否有任何动画正在执行
     *
     * @return 是否有动画执行
     */
    public static boolean isAnyAnimationRunning() {
        // Checks all registered handlers, not only the one being dispatched, so one running
        // animation holds back requests for every state.
        return stateHandlers.values().stream().anyMatch(AnimationState::isRunning);
    }

    // 动画状态类型枚举
    public enum AnimationStateType {
        DRAG, DROP, IDLE, ADD, FOLD, UNFOLD, HINT_APPEAR, CLEAN_ALL
    }

    /**
     * 分发动画任务
     *
     * @param params 动画参数
     */
    public static void dispatchAnimation(AnimationParams params) {
        // 获取对应状态的动画处理器
        Optional.ofNullable(stateHandlers.get(params.state))
                .ifPresent(new Consumer<AnimationState>() {
                    public void startAnimation(AnimationState s) {
                        // A null state or one without a handler yields an empty Optional, so
                        // nothing starts or retries. While another animation is busy, the whole
                        // dispatch is reposted and the handler is looked up again, repeating with
                        // no limit until every handler is idle.
                        if (MinimizeAnimationSet.isAnyAnimationRunning()) {
                            // 如果有其他动画正在执行，延迟重试
                            params.view.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    MinimizeAnimationSet.dispatchAnimation(params);
                                }
                            }, 100);
                            EasyLog.debug("MinimizeAnimSet", "other animation is running");
                        } else {
                            // 启动动画
                            s.start(params);
                        }
                    }
                    @Override
                    public void accept(AnimationState anim) {
                        startAnimation(anim);
                    }
                });
    }
}
