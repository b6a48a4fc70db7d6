/*
 * Splits a set of hover targets into two hit rectangles: one around the target whose hotspot
 * reaches lowest, and one union of every other target's hotspot. setEffectRegion must run before
 * isCursorInRegion, which only tests the stored rectangles. While the cursor is inside,
 * offsetHoverRegion shifts the hover view by the cursor delta times a coefficient.
 */
package com.vivo.widget.hover.scene;

import android.graphics.Rect;

import com.vivo.widget.hover.base.AbsHoverView;
import com.vivo.widget.hover.base.Scene;
import com.vivo.widget.hover.view.TargetView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 网格化的，一般视为最小单位
 */
public class GridScene extends Scene {
    /**
     * Holds the top union first and the bottom rectangle second; callers get this same list
     * object, which each setEffectRegion call rebuilds in place.
     */
    private final List<Rect> effectRegions = new ArrayList<>();

    /**
     * Constructors that omit a value leave the inherited Scene field as it was.
     */
    public GridScene(float targetMoveX, float targetMoveY, float hoverMoveX, float hoverMoveY) {
        this.targetMoveX = targetMoveX;
        this.targetMoveY = targetMoveY;
        this.hoverMoveX = hoverMoveX;
        this.hoverMoveY = hoverMoveY;
    }

    public GridScene() {
    }

    public GridScene(long moveDuration) {
        this.moveDuration = moveDuration;
    }

    public GridScene(long moveDuration, float targetMoveX, float targetMoveY, float hoverMoveX, float hoverMoveY) {
        this.moveDuration = moveDuration;
        this.targetMoveX = targetMoveX;
        this.targetMoveY = targetMoveY;
        this.hoverMoveX = hoverMoveX;
        this.hoverMoveY = hoverMoveY;
    }

    @Override
    public List<Rect> getEffectRegion() {
        return effectRegions;
    }

    @Override
    public boolean isCursorInRegion(int cursorX, int cursorY, Scene currentScene) {
        for (Rect rect : effectRegions) {
            if (rect.contains(cursorX, cursorY)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void offsetHoverRegion(int deltaX, int deltaY, int cursorX, int cursorY,
                                  Rect currentRect, TargetView currentView, AbsHoverView hoverView) {
        // Decor-style hover views use this scene's factors, others their own; e.g. deltaX 10 with
        // factor 0.2 adds 2 px to the current translation, so moves accumulate.
        float finalHoverMoveX = deltaX * (hoverView.isDecorStyle() ? hoverMoveX : hoverView.getMoveCoefficientX());
        float finalHoverMoveY = deltaY * (hoverView.isDecorStyle() ? hoverMoveY : hoverView.getMoveCoefficientY());
        hoverView.setTranslationX(hoverView.getTranslationX() + finalHoverMoveX);
        hoverView.setTranslationY(hoverView.getTranslationY() + finalHoverMoveY);
    }

    @Override
    public void setEffectRegion(List<TargetView> hoverableViews) {
        // Sorts the caller's list in place by TargetView's natural order, which decides which
        // target seeds the top rectangle.
        Collections.sort(hoverableViews);

        effectRegions.clear();
        if(hoverableViews.size() == 0) {
            return;
        }

        Rect bottomRect = new Rect();
        int index = 0;
        for (int i = 0; i < hoverableViews.size(); i++) {
            // bottomRect starts empty, so only a bottom above 0 wins, and ties keep the earliest
            // index; with hotspots (0,0,100,50), (100,0,200,50), (0,60,100,110) the third is
            // picked.
            if (hoverableViews.get(i).getHotSpot().bottom > bottomRect.bottom) {
                bottomRect.set(hoverableViews.get(i).getHotSpot());
                index = i;
            }
        }

        // Seeded from the first sorted target even when that target is the bottom one; in the
        // example the union gives (0,0,200,50).
        Rect topRect = new Rect(hoverableViews.get(0).getHotSpot());
        for (int i = 0; i < hoverableViews.size(); i++) {
            if(i == index) {
                continue;
            }

            if(hoverableViews.get(i).getHotSpot().isEmpty()) {
                continue;
            }
            topRect.union(hoverableViews.get(i).getHotSpot());
        }

        effectRegions.add(topRect);
        effectRegions.add(bottomRect);
    }

}
