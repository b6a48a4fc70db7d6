/*
 * Keeps one rectangle bounding the hotspots of every visible target in a vertical layout and
 * reports whether the cursor lies inside it. setEffectRegion must fill that rectangle before
 * isCursorInRegion is meaningful; offsetHoverRegion shifts the hover view by the cursor delta
 * times a coefficient.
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
 * 垂直方向布局的 View，类似 ListView/GridView 等
 */
@SuppressWarnings("all")
public class VerticalScene extends Scene {
    /**
     * Reused in place on each setEffectRegion call; lists already returned from getEffectRegion
     * hold this same object.
     */
    private final Rect effectRegion = new Rect();

    public VerticalScene(float targetMoveX, float targetMoveY, float hoverMoveX, float hoverMoveY) {
        this.targetMoveX = targetMoveX;
        this.targetMoveY = targetMoveY;
        this.hoverMoveX = hoverMoveX;
        this.hoverMoveY = hoverMoveY;
    }

    public VerticalScene() {
    }

    public VerticalScene(long moveDuration) {
        this.moveDuration = moveDuration;
    }

    public VerticalScene(long moveDuration, float targetMoveX, float targetMoveY, float hoverMoveX, float hoverMoveY) {
        this.moveDuration = moveDuration;
        this.targetMoveX = targetMoveX;
        this.targetMoveY = targetMoveY;
        this.hoverMoveX = hoverMoveX;
        this.hoverMoveY = hoverMoveY;
    }

    @Override
    public List<Rect> getEffectRegion() {
        // A new one-element list per call whose element is the shared field.
        List<Rect> regions = new ArrayList<>();
        regions.add(effectRegion);
        return regions;
    }

    @Override
    public boolean isCursorInRegion(int cursorX, int cursorY, Scene currentScene) {
        // Rect.contains excludes right and bottom edges and returns false for an empty rectangle.
        return effectRegion.contains(cursorX, cursorY);
    }

    @Override
    public void offsetHoverRegion(int deltaX, int deltaY, int cursorX, int cursorY,
                                  Rect currentRect, TargetView currentView, AbsHoverView hoverView) {
        // Decor-style hover views use this scene's factors, others their own; the scaled delta is
        // added to the current translation.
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
        //这里的计算需要去除不参与悬停的view
        for (int i = 0; i < count; i++) {
            // Excluded here are views not VISIBLE and targets with an empty hotspot or outer
            // rectangle.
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
        // E.g. list rows (0,0,300,80) and (0,80,300,160) give (0,0,300,160); if every target was
        // skipped the result is (MAX_VALUE, MAX_VALUE, 0, 0), which matches no cursor. Right and
        // bottom never fall below 0.
        effectRegion.set(leftGap, topGap, rightGap, bottomGap);
    }

}
