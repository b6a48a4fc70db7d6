/*
 * Splits a row of hover targets into segments wherever the horizontal gap between neighbours is
 * wider than the left neighbour, keeping one hit rectangle per segment. setEffectRegion must run
 * before isCursorInRegion, which tests the cursor against each segment; offsetHoverRegion shifts
 * the hover view by the cursor delta times a coefficient.
 */
package com.vivo.widget.hover.scene;

import android.graphics.Rect;

import com.vivo.widget.hover.base.AbsHoverView;
import com.vivo.widget.hover.base.Scene;
import com.vivo.widget.hover.view.TargetView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unused")
public class SegmentScene extends Scene {
    /**
     * Segments in left-to-right sorted order; callers get this live list.
     */
    private final List<Rect> effectRegions = new ArrayList<>();

    public SegmentScene(float targetMoveX, float targetMoveY, float hoverMoveX, float hoverMoveY) {
        this.targetMoveX = targetMoveX;
        this.targetMoveY = targetMoveY;
        this.hoverMoveX = hoverMoveX;
        this.hoverMoveY = hoverMoveY;
    }

    public SegmentScene() {
    }

    public SegmentScene(long moveDuration) {
        this.moveDuration = moveDuration;
    }

    public SegmentScene(long moveDuration, float targetMoveX, float targetMoveY, float hoverMoveX, float hoverMoveY) {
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
        float finalHoverMoveX = deltaX * (hoverView.isDecorStyle() ? hoverMoveX : hoverView.getMoveCoefficientX());
        float finalHoverMoveY = deltaY * (hoverView.isDecorStyle() ? hoverMoveY : hoverView.getMoveCoefficientY());
        hoverView.setTranslationX(hoverView.getTranslationX() + finalHoverMoveX);
        hoverView.setTranslationY(hoverView.getTranslationY() + finalHoverMoveY);
    }

    @Override
    public void setEffectRegion(List<TargetView> hoverableViews) {
        // Sorts the caller's list in place by TargetView's natural order; neighbours are taken in
        // that order.
        Collections.sort(hoverableViews);

        effectRegions.clear();
        if(hoverableViews.size() == 0) {
            return;
        }

        Rect rect = new Rect(hoverableViews.get(0).getHotSpot());
        for (int i = 0; i < hoverableViews.size() - 1; i++) {
            Rect prevRect = hoverableViews.get(i).getHotSpot();
            Rect currRect = hoverableViews.get(i + 1).getHotSpot();
            // A negative gap, from overlapping or wrapped targets, always merges.
            int distance = currRect.left - prevRect.right;

            // E.g. (0,0,40,40), (50,0,90,40), (200,0,240,40): gap 10 is not over width 40, so
            // merge to (0,0,90,40); gap 110 is, so that segment is stored and a new one starts.
            if ((distance > prevRect.width())) {
                // Stores a copy because rect is reused for the next segment.
                effectRegions.add(new Rect(rect));
                rect.set(currRect);
            } else {
                rect.union(currRect);
            }
        }
        // Closes the last open segment; a single target yields one region equal to its hotspot.
        effectRegions.add(new Rect(rect));
    }

}
