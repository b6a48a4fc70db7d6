package com.vivo.widget.hover.core;

import android.graphics.Rect;
import android.view.View;

import com.vivo.widget.hover.base.AbsHoverView;
import com.vivo.widget.hover.base.Scene;
import com.vivo.widget.hover.view.TargetView;

import java.util.List;
import java.util.Map;

/**
 * 使用策略模式，实现一个对Scene代理的方法
 */
public class SceneContext {

    /**
     * The scene may be null. Every method then falls back to a default instead of throwing.
     */
    private final Scene mScene;

    public SceneContext(Scene scene) {
        mScene = scene;
    }

    /**
     * Scene 获取当前场景的移动系数
     *
     * @param target 当前对象
     * @return 移动系数
     */
    public float[] getCurrentMoveCoefficient(TargetView target) {
        // Without a scene, each call returns a new array of {0.05, 0.05}, so callers may change it
        // without affecting later calls.
        return mScene != null ? mScene.getCurrentTargetMoveCoefficient(target) : new float[]{0.05f, 0.05f};
    }

    /**
     * 当前target方案使用移动时长
     *
     * @param target 当前对象
     * @return 移动时长
     */
    public long getCurrentMoveDuration(TargetView target) {
        // Without a scene, the duration falls back to 150.
        return mScene != null ? mScene.getCurrentMoveDuration(target) : 150;
    }

    /**
     * 获取当前场景
     */
    public Scene getCurrentScene(TargetView target) {
        // Returns null when there is no scene.
        return mScene != null ? mScene.getCurrentScene(target) : null;
    }

    /**
     * 判断坐标是否在场景中
     *
     * @param x 当前点x坐标
     * @param y 当前点y坐标
     * @param scene 场景
     */
    public boolean isCursorInRegion(int x, int y, Scene scene) {
        // Always false when there is no scene.
        return mScene != null && mScene.isCursorInRegion(x, y, scene);
    }

    /**
     * 获取偏移量
     *
     * @param x         当前点x坐标
     * @param y         当前点y坐标
     * @param tranX     移动距离x
     * @param tranY     移动距离y
     * @param targetRect 目标target
     * @param target    target
     * @param imgView    亮框View
     */
    public void offsetHoverRegion(int x, int y, int tranX, int tranY, Rect targetRect, TargetView target, AbsHoverView imgView){
        // Does nothing without a scene, leaving targetRect and imgView untouched.
        if (mScene != null){
            mScene.offsetHoverRegion(x, y, tranX, tranY, targetRect, target, imgView);
        }
    }
    /**
     * 设置不同焦点的有效区域
     */
    public void setEffectRegion(List<TargetView> targetList) {
        if (mScene != null) {
            mScene.setEffectRegion(targetList);
        }
    }

    public void setEffectSceneAndRegion(Map<View, List<TargetView>> targetMap) {
        if (mScene != null) {
            mScene.setEffectSceneAndRegion(targetMap);
        }
    }
}
