/*
 * Value object pairing a point with the screen size it was measured on. Equality and hash use
 * both, so the same point on a different screen size is a different Position.
 */
package com.vivo.castmodule;

import android.graphics.Point;

import com.vivo.castsdk.sdk.common.gson.Size;

import java.util.Objects;

public class Position {
    private Point position;
    private Size screenSize;

    /**
     * Builds fresh Point and Size objects from the four ints.
     */
    public Position(int x, int y, int screenWidth, int screenHeight) {
        this(new Point(x, y), new Size(screenWidth, screenHeight));
    }

    public Point getPosition() {
        return position;
    }

    public Size getScreenSize() {
        return screenSize;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Position position1 = (Position) o;

        if (!Objects.equals(position, position1.position)) return false;
        return Objects.equals(screenSize, position1.screenSize);
    }

    @Override
    public int hashCode() {
        return Objects.hash(position, screenSize);
    }

    /**
     * Stores the given objects without copying; Point has public mutable fields, so outside
     * changes show through.
     */
    public Position(Point position, Size screenSize) {
        this.position = position;
        this.screenSize = screenSize;
    }

    @Override
    public String toString() {
        return "Position{" +
                "point=" + position +
                ", screenSize=" + screenSize +
                '}';
    }
}
