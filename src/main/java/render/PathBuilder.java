package render;

import java.util.List;

/**
 * Works out the stroke of a highlight mesh along a run of points: its width, its blur offset, and its alpha, which
 * is 1 where the points make a line and 0 where they don't.
 */
public class PathBuilder {
    private float width;
    private float offset;
    private float alpha;

    public void build(List<?> points, float width, float offset, boolean closed) {
        this.width = width;
        this.offset = offset;
        int needed = closed ? 3 : 2;
        this.alpha = points != null && points.size() >= needed ? 1f : 0f;
    }

    public float getWidth() {
        return width;
    }

    public float getOffset() {
        return offset;
    }

    public float getAlpha() {
        return alpha;
    }
}
