/*
 * Pairs a point with the screen size it was measured against, with equals and hashCode based on
 * both values. setPoint writes into the existing Point in place.
 */
package com.vivo.castsdk.common.bean;

import android.graphics.Point;

import com.vivo.castsdk.sdk.common.gson.Size;

import java.util.Objects;

public class Position {
    private Point point;
    private Size screenSize;

    public Position(Point point, Size screenSize) {
        this.point = point;
        this.screenSize = screenSize;
    }

    public Point getPoint() {
        return point;
    }

    public Size getScreenSize() {
        return screenSize;
    }

    /**
     * Mutates the held Point instead of replacing it, so anyone sharing that Point sees the
     * change. A Position already stored in a hash set or map changes its hash code.
     */
    public void setPoint(int x, int y) {
        this.point.x = x;
        this.point.y = y;
    }

    @Override
    public String toString() {
        return "Position{" +
                "point=" + point +
                ", screenSize=" + screenSize +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing exact classes means a subclass instance never equals a Position.
        if (obj == null || Position.class != obj.getClass()) {
            return false;
        }
        Position position = (Position) obj;
        return Objects.equals(this.point, position.point)
                && Objects.equals(this.screenSize, position.screenSize);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.point, this.screenSize);
    }

    /**
     * Builds a new Point and Size from four numbers. For example, (10, 20, 1080, 2340) gives the
     * point (10, 20) on a 1080 by 2340 screen.
     */
    public Position(int x, int y, int w, int h) {
        this(new Point(x, y), new Size(w, h));
    }
}
