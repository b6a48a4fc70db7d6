/*
 * Receives rectangle bounds and a color for a highlight target.
 */
package highlight.effect;

public interface HighlightTarget {
    void setBounds(float left, float top, float right, float bottom);

    void setColor(int color);
}
