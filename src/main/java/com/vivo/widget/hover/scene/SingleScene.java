/*
 * Treats all hover targets as one block: one rectangle bounds the hotspots of every visible
 * target, and the cursor counts as in the scene only inside it. setEffectRegion must run before
 * isCursorInRegion; offsetHoverRegion shifts the hover view by the cursor delta times a
 * coefficient.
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
 * 单场景，检测整体 view
 */
@SuppressWarnings("all")
public class SingleScene extends Scene {
    /**
     * Updated in place by setEffectRegion, so lists from earlier getEffectRegion calls see new
     * bounds.
     */
    private final Rect effectRegion = new Rect();

    public SingleScene(float targetMoveX, float targetMoveY, float hoverMoveX, float hoverMoveY) {
        this.targetMoveX = targetMoveX;
        this.targetMoveY = targetMoveY;
        this.hoverMoveX = hoverMoveX;
        this.hoverMoveY = hoverMoveY;
    }

    public SingleScene() {
    }

    public SingleScene(long moveDuration) {
        this.moveDuration = moveDuration;
    }

    public SingleScene(long moveDuration, float targetMoveX, float targetMoveY, float hoverMoveX, float hoverMoveY) {
        this.moveDuration = moveDuration;
        this.targetMoveX = targetMoveX;
        this.targetMoveY = targetMoveY;
        this.hoverMoveX = hoverMoveX;
        this.hoverMoveY = hoverMoveY;
    }

    @Override
    public List<Rect> getEffectRegion() {
        // A new list each call wrapping the shared field, not a copy of it.
        List<Rect> regions = new ArrayList<>();
        regions.add(effectRegion);
        return regions;
    }

    @Override
    public boolean isCursorInRegion(int cursorX, int cursorY, Scene currentScene) {
        // Right and bottom edges are excluded, and an empty rectangle, as left when no target
        // qualified, contains no point.
        return effectRegion.contains(cursorX, cursorY);
    }

    @Override
    public void offsetHoverRegion(int deltaX, int deltaY, int cursorX, int cursorY,
                                  Rect currentRect, TargetView currentView, AbsHoverView hoverView) {
        // Decor-style hover views use this scene's factors, others their own; e.g. deltaY -8 with
        // factor 0.5 moves the translation up 4 px.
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
            // Skips INVISIBLE or GONE targets and those with an empty hotspot or outer rectangle.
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
        // E.g. hotspots (0,0,50,50) and (40,100,90,150) give (0,0,90,150); with none qualifying it
        // is (MAX_VALUE, MAX_VALUE, 0, 0). Right and bottom are never below 0.
        effectRegion.set(leftGap, topGap, rightGap, bottomGap);
    }

}
