/*
 * Combines several child scenes, each owning a group of targets, and routes hover queries to the
 * child that applies. setEffectSceneAndRegion lets each child compute its regions, then stores one
 * bounding rectangle per child; cursor tests, hover offsets, move durations and target
 * coefficients are looked up through those rectangles. It must run first, since with empty maps
 * every lookup misses and the base Scene defaults apply.
 */
package com.vivo.widget.hover.scene;

import android.graphics.Rect;
import android.view.View;

import com.vivo.widget.hover.base.AbsHoverView;
import com.vivo.widget.hover.base.Scene;
import com.vivo.widget.hover.view.TargetView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiScene extends Scene {
    /**
     * Each child's regions as the child reported them, used only to build mRegions.
     */
    private final Map<Scene, List<Rect>> mEffectRegions = new HashMap<>();
    /**
     * One rectangle per child enclosing all its regions, used to find the child under a point or
     * hotspot.
     */
    private final Map<Scene, Rect> mRegions = new HashMap<>();

    @Override
    public List<Rect> getEffectRegion() {
        // Returns null: this scene keeps no regions of its own, only the per-child maps.
        return null;
    }

    @Override
    public boolean isCursorInRegion(int cursorX, int cursorY, Scene currentScene) {
        // A given current child answers alone; otherwise the child whose bounding rectangle holds
        // the cursor is asked, and a cursor outside all of them gives false.
        if (currentScene != null) {
            return currentScene.isCursorInRegion(cursorX, cursorY, currentScene);
        } else {
            Scene scene = inWhichScene(cursorX, cursorY);
            if (scene != null) {
                return scene.isCursorInRegion(cursorX, cursorY, scene);
            }
        }
        return false;
    }

    /**
     * 判断该坐标处为哪个子场景
     *
     * @param x x 坐标
     * @param y y 坐标
     * @return 该坐标处的子场景
     */
    private Scene inWhichScene(int x, int y) {
        // HashMap order is unspecified, so where bounding rectangles overlap, which child is
        // returned is not fixed.
        for (Map.Entry<Scene, Rect> entry : mRegions.entrySet()) {
            Rect rect = entry.getValue();
            if (rect.contains(x, y)) {
                return entry.getKey();
            }
        }
        return null;
    }

    @Override
    public void offsetHoverRegion(int deltaX, int deltaY, int cursorX, int cursorY,
                                  Rect currentRect, TargetView currentView, AbsHoverView hoverView) {
        Scene currentScene = inWhichScene(cursorX, cursorY);
        float finalHoverMoveX = hoverMoveX;
        float finalHoverMoveY = hoverMoveY;
        // The child's factors apply whether or not the hover view is decor style; outside every
        // child this scene's own factors are used.
        if (currentScene != null) {
            finalHoverMoveX = currentScene.getHoverMoveX();
            finalHoverMoveY = currentScene.getHoverMoveY();
        }
        hoverView.setTranslationX(hoverView.getTranslationX() + deltaX * finalHoverMoveX);
        hoverView.setTranslationY(hoverView.getTranslationY() + deltaY * finalHoverMoveY);
    }

    @Override
    public void setEffectRegion(List<TargetView> hoverableViews) {
    }

    @Override
    public void setEffectSceneAndRegion(Map<View, List<TargetView>> hoverableViews) {
        // A null map returns before clearing, so the previous children stay in use.
        if (hoverableViews == null) {
            return;
        }

        /**
         * 设置有效的子场景和子场景的有效区域
         */
        mEffectRegions.clear();
        for (Map.Entry<View, List<TargetView>> entry : hoverableViews.entrySet()) {
            if (entry.getValue() == null || entry.getValue().isEmpty()) {
                continue;
            }
            //在此处需要去除不生效的子场景
            Scene scene = entry.getValue().get(0).getScene();
            List<TargetView> targetViews = entry.getValue();
            if (scene == null || targetViews == null) {
                continue;
            }
            scene.setEffectRegion(targetViews);
            List<Rect> effectRegions = scene.getEffectRegion();
            mEffectRegions.put(scene, effectRegions);
        }

        /**
         * 设置刷新ChildScene
         */
        mRegions.clear();
        for (Map.Entry<Scene, List<Rect>> entry : mEffectRegions.entrySet()) {
            Scene scene = entry.getKey();
            List<Rect> rects = entry.getValue();
            if (rects == null || rects.isEmpty()) {
                continue;
            }
            // E.g. child regions (0,0,100,50) and (0,60,100,110) give the bounding rectangle
            // (0,0,100,110).
            Rect first = rects.get(0);
            int left = first.left;
            int top = first.top;
            int right = first.right;
            int bottom = first.bottom;
            for (Rect rect : rects) {
                left = Math.min(left, rect.left);
                top = Math.min(top, rect.top);
                right = Math.max(right, rect.right);
                bottom = Math.max(bottom, rect.bottom);
            }

            Rect newRect = new Rect(left, top, right, bottom);
            mRegions.put(scene, newRect);
        }
    }

    @Override
    public long getCurrentMoveDuration(TargetView currentView) {
        // Falls back to the base Scene value only when getCurrentScene finds no child.
        Scene scene = getCurrentScene(currentView);
        if (scene != null) {
            return scene.getMoveDuration();
        }
        return super.getCurrentMoveDuration(currentView);
    }

    @Override
    public float[] getCurrentTargetMoveCoefficient(TargetView currentView) {
        Scene scene = getCurrentScene(currentView);
        if (scene != null) {
            return new float[]{scene.getTargetMoveX(), scene.getTargetMoveY()};
        }
        return super.getCurrentTargetMoveCoefficient(currentView);
    }

    @Override
    public Scene getCurrentScene(TargetView currentView) {
        Rect hotSpot = currentView.getHotSpot();
        Scene scene = null;
        // Stops at the first child whose rectangle holds the whole hotspot; if none does, the last
        // child iterated is still returned, so null comes only from an empty map.
        for (Map.Entry<Scene, Rect> entry : mRegions.entrySet()) {
            scene = entry.getKey();
            if (entry.getValue().contains(hotSpot)) {
                break;
            }
        }
        return scene;
    }
}
