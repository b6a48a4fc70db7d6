/*
 * Keeps one rectangle that bounds the hotspots of every visible hover target and reports whether
 * the cursor lies inside it. setEffectRegion must fill that rectangle before isCursorInRegion is
 * meaningful; offsetHoverRegion shifts the hover view by the cursor delta times a coefficient.
 */
package com.vivo.widget.hover.scene;

import android.graphics.Rect;
import android.view.View;

import com.vivo.widget.hover.base.AbsHoverView;
import com.vivo.widget.hover.base.Scene;
import com.vivo.widget.hover.view.TargetView;

import java.util.ArrayList;
import java.util.List;

/**
 * 水平方向布局的 View，类似 GridLayout
 */
@SuppressWarnings("unused")
public class HorizontalScene extends Scene {
    /**
     * Reused in place by every setEffectRegion call, so lists already returned by getEffectRegion
     * see the new bounds.
     */
    private final Rect effectRegion = new Rect();

    public HorizontalScene(float targetMoveX, float targetMoveY, float hoverMoveX, float hoverMoveY) {
        this.targetMoveX = targetMoveX;
        this.targetMoveY = targetMoveY;
        this.hoverMoveX = hoverMoveX;
        this.hoverMoveY = hoverMoveY;
    }

    public HorizontalScene() {
    }

    public HorizontalScene(long moveDuration) {
        this.moveDuration = moveDuration;
    }

    public HorizontalScene(long moveDuration, float targetMoveX, float targetMoveY, float hoverMoveX, float hoverMoveY) {
        this.moveDuration = moveDuration;
        this.targetMoveX = targetMoveX;
        this.targetMoveY = targetMoveY;
        this.hoverMoveX = hoverMoveX;
        this.hoverMoveY = hoverMoveY;
    }

    @Override
    public List<Rect> getEffectRegion() {
        // A fresh one-element list on each call, but its element is the shared field, not a copy.
        List<Rect> regions = new ArrayList<>();
        regions.add(effectRegion);
        return regions;
    }

    @Override
    public boolean isCursorInRegion(int cursorX, int cursorY, Scene currentScene) {
        // Rect.contains excludes the right and bottom edges and is false for an empty rectangle,
        // such as the one left when no target qualified.
        return effectRegion.contains(cursorX, cursorY);
    }

    @Override
    public void offsetHoverRegion(int deltaX, int deltaY, int cursorX, int cursorY,
                                  Rect currentRect, TargetView currentView, AbsHoverView hoverView) {

        // Decor-style hover views use this scene's factors, others their own; the product is added
        // to the existing translation.
        float finalHoverMoveX = deltaX * (hoverView.isDecorStyle() ? hoverMoveX : hoverView.getMoveCoefficientX());
        float finalHoverMoveY = deltaY * (hoverView.isDecorStyle() ? hoverMoveY : hoverView.getMoveCoefficientY());
        hoverView.setTranslationX(hoverView.getTranslationX() + finalHoverMoveX);
        hoverView.setTranslationY(hoverView.getTranslationY() + finalHoverMoveY);
    }

    @Override
    public void setEffectRegion(List<TargetView> hoverableViews) {
        int leftGap = Integer.MAX_VALUE;
        int topGap = Integer.MAX_VALUE;
        int rightGap = 0;
        int bottomGap = 0;

        int count = hoverableViews.size();
        for (int i = 0; i < count; i++) {
            // Skips targets that are INVISIBLE or GONE, or whose hotspot or outer rectangle is
            // empty.
            if (hoverableViews.get(i).getTargetView().getVisibility() != View.VISIBLE
                    || hoverableViews.get(i).getHotSpot().isEmpty() || hoverableViews.get(i).getOuterRect().isEmpty()) {
                continue;
            }
            Rect hotSpot = hoverableViews.get(i).getHotSpot();
            leftGap = Math.min(leftGap, hotSpot.left);
            topGap = Math.min(topGap, hotSpot.top);
            rightGap = Math.max(rightGap, hotSpot.right);
            bottomGap = Math.max(bottomGap, hotSpot.bottom);
        }
        // E.g. hotspots (10,20,60,70) and (80,20,130,70) give (10,20,130,70); with none qualifying
        // it is (MAX_VALUE, MAX_VALUE, 0, 0), which contains nothing. Right and bottom never drop
        // below 0.
        effectRegion.set(leftGap, topGap, rightGap, bottomGap);
    }

}
