// Stand-in for com.vivo.widget.hover.base.Scene (the vendor hover-pointer library, not served): the base of the
// in-tree scenes, an area of targets with its effect regions, move coefficients and move duration.
package com.vivo.widget.hover.base;

import android.graphics.Rect;
import android.view.View;

import com.vivo.widget.hover.view.TargetView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class Scene {
    // The defaults are the helpers' own fallbacks (SceneContext, HoverEventHelper).
    protected long moveDuration = 150;
    protected float targetMoveX = 0.05f;
    protected float targetMoveY = 0.05f;
    protected float hoverMoveX = 0.05f;
    protected float hoverMoveY = 0.05f;

    public abstract List<Rect> getEffectRegion();

    public abstract boolean isCursorInRegion(int cursorX, int cursorY, Scene currentScene);

    public abstract void offsetHoverRegion(int deltaX, int deltaY, int cursorX, int cursorY,
                                           Rect currentRect, TargetView currentView, AbsHoverView hoverView);

    public abstract void setEffectRegion(List<TargetView> hoverableViews);

    /** A plain scene takes every group's targets as its own. */
    public void setEffectSceneAndRegion(Map<View, List<TargetView>> hoverableViews) {
        List<TargetView> all = new ArrayList<>();
        if (hoverableViews != null) {
            for (List<TargetView> targets : hoverableViews.values()) {
                all.addAll(targets);
            }
        }
        setEffectRegion(all);
    }

    public long getCurrentMoveDuration(TargetView currentView) {
        return moveDuration;
    }

    public float[] getCurrentTargetMoveCoefficient(TargetView currentView) {
        return new float[]{targetMoveX, targetMoveY};
    }

    public Scene getCurrentScene(TargetView currentView) {
        return this;
    }

    public long getMoveDuration() {
        return moveDuration;
    }

    public float getTargetMoveX() {
        return targetMoveX;
    }

    public float getTargetMoveY() {
        return targetMoveY;
    }

    public float getHoverMoveX() {
        return hoverMoveX;
    }

    public float getHoverMoveY() {
        return hoverMoveY;
    }
}
