// Stand-in for the vendor system's light-effect drawable drawable.LightEffectDrawable (vendor system renderer, not
// served): glows and border lights drawn by the system's renderer. No such renderer here: it draws nothing.
package drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;

public class LightEffectDrawable extends Drawable {

    public static LightEffectDrawable create(View host, int type) {
        return new LightEffectDrawable();
    }

    public LightEffectDrawable asGlow() {
        return this;
    }

    public LightEffectDrawable asBorderLight() {
        return this;
    }

    public LightEffectDrawable addRoundRectGlow(int id, float width, float height, float centerX, float centerY,
                                                float pivotX, float pivotY, float radiusX, float radiusY) {
        return this;
    }

    public LightEffectDrawable updateRoundRectGlow(int id, float width, float height, float left, float top) {
        return this;
    }

    public LightEffectDrawable addCircleGlow(int id, float width, float height, float radius, float centerX,
                                             float centerY) {
        return this;
    }

    public LightEffectDrawable updateCircleGlow(int id, float width, float height, float radius, float centerX,
                                                float centerY) {
        return this;
    }

    public LightEffectDrawable setGlowColors(int id, int[] colors, float[] stops, float[] positions) {
        return this;
    }

    public LightEffectDrawable setBlurRadius(int id, float radius) {
        return this;
    }

    public LightEffectDrawable setCornerRadius(int id, float radiusX, float radiusY) {
        return this;
    }

    public LightEffectDrawable setMode(boolean loop, int mode) {
        return this;
    }

    public LightEffectDrawable setDuration(int id, long duration) {
        return this;
    }

    public LightEffectDrawable startGlow(int id) {
        return this;
    }

    public LightEffectDrawable stopGlow(int id) {
        return this;
    }

    public LightEffectDrawable setBorderStyle(int style, int direction, int start, int end) {
        return this;
    }

    public LightEffectDrawable setStrokeWidth(float width) {
        return this;
    }

    public LightEffectDrawable setBorderEnabled(boolean enabled) {
        return this;
    }

    public LightEffectDrawable startBorderLight() {
        return this;
    }

    public LightEffectDrawable stopBorderLight() {
        return this;
    }

    public LightEffectDrawable setBorderColors(int[] colors, float[] positions) {
        return this;
    }

    public LightEffectDrawable setBorderCornerRadius(float radiusX, float radiusY) {
        return this;
    }

    public LightEffectDrawable setBorderSize(int width, int height) {
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }
}
