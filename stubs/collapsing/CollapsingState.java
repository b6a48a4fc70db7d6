// Stand-in for the vendor toolbar's collapse data collapsing.CollapsingState (vendor UI library, not served): the
// values of one view between expanded and collapsed (icon size, scales, pivot, offsets), lerped by the percent. No
// symbol-font icons here (IconDrawableHelper has none), so there is no symbol font size to lerp.
package collapsing;

import android.view.View;

public class CollapsingState {
    private View host;
    private float percent;
    private int gravity;
    private final float[] iconSizeExpanded = new float[2];
    private final float[] iconSizeCollapsed = new float[2];
    private float textScaleExpanded = 1f;
    private final float[] pivot = new float[2];
    private final float[] uiModeBgOffset = new float[2];
    private final float[] contentOffset = new float[2];

    public View getHost() {
        return host;
    }

    public void setHost(View host) {
        this.host = host;
    }

    /** percent 0 expanded .. 1 collapsed */
    public void setPercent(float percent) {
        this.percent = Math.max(0f, Math.min(1f, percent));
    }

    public boolean isAnimating() {
        return percent > 0f && percent < 1f;
    }

    public void setCollapseState(int collapseState) {
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setNoUIModeBackground(boolean none) {
    }

    /** the icon's size when expanded and when collapsed */
    public void setIconSizes(int expanded, int collapsed) {
        iconSizeExpanded[0] = iconSizeExpanded[1] = expanded;
        iconSizeCollapsed[0] = iconSizeCollapsed[1] = collapsed;
    }

    /** the text's scale when expanded (1 when collapsed) */
    public void setTextScaleExpanded(float scale) {
        textScaleExpanded = scale;
    }

    private float lerp(float expanded, float collapsed) {
        return expanded + (collapsed - expanded) * percent;
    }

    public float[] getIconSize() {
        return new float[]{lerp(iconSizeExpanded[0], iconSizeCollapsed[0]), lerp(iconSizeExpanded[1], iconSizeCollapsed[1])};
    }

    public int[] getLerpIconWidthHeight() {
        float[] s = getIconSize();
        return new int[]{Math.round(s[0]), Math.round(s[1])};
    }

    /** the icon's scale against its collapsed size */
    public float getLerpIconScale() {
        return iconSizeCollapsed[0] <= 0 ? 1f : getIconSize()[0] / iconSizeCollapsed[0];
    }

    public float getLerpTextSizeScaleRadio() {
        return lerp(textScaleExpanded, 1f);
    }

    public float getLerpSymbolFontSize() {
        return 0f;
    }

    public float[] getPivotXY() {
        return pivot.clone();
    }

    public void setPivotXY(float x, float y) {
        pivot[0] = x;
        pivot[1] = y;
    }

    public float[] getUIModeBgOffset() {
        return uiModeBgOffset.clone();
    }

    public float[] getContentOffset() {
        return contentOffset.clone();
    }

    public void setOffsets(float[] uiModeBg, float[] content) {
        System.arraycopy(uiModeBg, 0, uiModeBgOffset, 0, 2);
        System.arraycopy(content, 0, contentOffset, 0, 2);
    }
}
