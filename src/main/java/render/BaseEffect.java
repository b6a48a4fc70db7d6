package render;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * The nodes that an effect draws with: each draws with its paint into the canvas it is given.
 */
public final class BaseEffect {
    private BaseEffect() {
    }

    /** A named node that draws with its paint. */
    public abstract static class RenderNode {
        protected final Paint paint;

        public RenderNode(Paint paint) {
            this.paint = paint;
        }

        public abstract String getNodeName();

        public abstract void draw(Canvas canvas);
    }

    /** Draws its path with its paint. */
    public static class PathNode extends RenderNode {
        private Path path;

        public PathNode(Paint paint) {
            super(paint);
        }

        public void setPath(Path path) {
            this.path = path;
        }

        @Override
        public String getNodeName() {
            return "PathNode";
        }

        @Override
        public void draw(Canvas canvas) {
            if (path != null) {
                canvas.drawPath(path, paint);
            }
        }
    }

    /** Fills the canvas's clip with its paint (whose shader draws the mesh), at its width, blur and alpha. */
    public static class MeshNode extends RenderNode {
        public MeshNode(Paint paint) {
            super(paint);
        }

        public void setStrokeWidth(float width) {
            paint.setStrokeWidth(width);
        }

        public void setBlurRadius(float radius) {
            paint.setMaskFilter(radius > 0f ? new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL) : null);
        }

        /** Alpha from 0 to 1. */
        public void setAlpha(float alpha) {
            paint.setAlpha(Math.round(Math.max(0f, Math.min(1f, alpha)) * 255f));
        }

        @Override
        public String getNodeName() {
            return "MeshNode";
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawPaint(paint);
        }
    }

    /** The last resort: fills the canvas's clip with its paint. */
    public static class FallbackNode extends RenderNode {
        public FallbackNode(Paint paint) {
            super(paint);
        }

        @Override
        public String getNodeName() {
            return "FallbackNode";
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawPaint(paint);
        }
    }
}
