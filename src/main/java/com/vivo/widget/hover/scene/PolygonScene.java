/*
 * Groups hover targets into rows by the top edge of their hotspots and builds one hit rectangle
 * per row, the union of that row's hotspots. isCursorInRegion then reports whether the cursor
 * falls in any row, so space beside a shorter row is not hit. offsetHoverRegion shifts the hover
 * view by the cursor delta times a coefficient, and setEffectRegion must run first to fill the
 * rows.
 */
package com.vivo.widget.hover.scene;

import android.graphics.Rect;

import com.vivo.widget.hover.base.AbsHoverView;
import com.vivo.widget.hover.base.Scene;
import com.vivo.widget.hover.view.TargetView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

@SuppressWarnings("unused")
public class PolygonScene extends Scene {
    /**
     * One rectangle per distinct hotspot top, in HashMap iteration order rather than top to
     * bottom; callers get this live list.
     */
    private final List<Rect> effectRegions = new ArrayList<>();

    public PolygonScene(float targetMoveX, float targetMoveY, float hoverMoveX, float hoverMoveY) {
        this.targetMoveX = targetMoveX;
        this.targetMoveY = targetMoveY;
        this.hoverMoveX = hoverMoveX;
        this.hoverMoveY = hoverMoveY;
    }

    public PolygonScene() {
    }

    public PolygonScene(long moveDuration) {
        this.moveDuration = moveDuration;
    }

    public PolygonScene(long moveDuration, float targetMoveX, float targetMoveY, float hoverMoveX, float hoverMoveY) {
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
        // Decor-style hover views take this scene's factors, others their own, added onto the
        // current translation.
        float finalHoverMoveX = deltaX * (hoverView.isDecorStyle() ? hoverMoveX : hoverView.getMoveCoefficientX());
        float finalHoverMoveY = deltaY * (hoverView.isDecorStyle() ? hoverMoveY : hoverView.getMoveCoefficientY());
        hoverView.setTranslationX(hoverView.getTranslationX() + finalHoverMoveX);
        hoverView.setTranslationY(hoverView.getTranslationY() + finalHoverMoveY);
    }

    @Override
    public void setEffectRegion(List<TargetView> hoverableViews) {
        HashMap<Integer, List<TargetView>> results = sortMap(hoverableViews);

        // An empty input leaves no rows, so every cursor test fails.
        effectRegions.clear();

        for (Map.Entry<Integer, List<TargetView>> entry : results.entrySet()) {
            List<TargetView> views = entry.getValue();
            // Starts empty, so the first non-empty hotspot's union takes its bounds; a row of only
            // empty hotspots stays (0,0,0,0) and matches nothing. E.g. hotspots (0,0,50,40),
            // (60,0,110,40), (0,60,50,100) give rows (0,0,110,40) and (0,60,50,100).
            Rect rect = new Rect(0, 0, 0, 0);
            for (TargetView view : views) {
                rect.union(view.getHotSpot());
            }
            effectRegions.add(rect);
        }
    }

    /**
     * 先根据 top 进行归类，然后在每一个 Map.Value 中按照 left 排序
     *
     * @param hoverableViews 输入未排序的列表
     * @return 按 top 归类、组内按 left 排好序的 Map
     */
    private HashMap<Integer, List<TargetView>> sortMap(List<TargetView> hoverableViews) {
        // 将 TargetView 按照 top 归类为 Map
        HashMap<Integer, List<TargetView>> maps = new HashMap<>();
        for (TargetView view : hoverableViews) {
            // Only exactly equal tops share a group; a one-pixel difference makes a separate row.
            int top = view.getHotSpot().top;
            if (maps.containsKey(top)) {
                Objects.requireNonNull(maps.get(top)).add(view);
            } else {
                List<TargetView> views = new ArrayList<>();
                views.add(view);
                maps.put(top, views);
            }
        }

        // 再针对每一组 TargetView 按照 left 排序
        for (Map.Entry<Integer, List<TargetView>> entry : maps.entrySet()) {
            List<TargetView> views = entry.getValue();
            views.sort(new Comparator<TargetView>() {
                @Override
                public int compare(TargetView o1, TargetView o2) {
                    // Orders by the target view's own left position, not its hotspot's.
                    return Integer.compare(o1.getTargetView().getLeft(), o2.getTargetView().getLeft());
                }
            });
        }
        return maps;
    }
}
