/*
 * Holds a runtime shader, an effect config, a color array and several position and size values,
 * each read through a getter. setColors leaves the fields other than colors untouched.
 */
package shader;

import base.BaseEffect;

import android.graphics.RuntimeShader;

public class ShaderParams {
    private float endX;
    private float endY;
    private RuntimeShader shader;
    private int[] colors;
    private float height;
    private int startY;
    private BaseEffect.Config config;
    private int startX;
    private float width;

    public float getStartX() {
        return width;
    }

    public float getStartY() {
        return height;
    }

    public int getWidth() {
        return startX;
    }

    public int getHeight() {
        return startY;
    }

    public float getEndY() {
        return endY;
    }

    public float getEndX() {
        return endX;
    }

    public int[] getColors() {
        return colors;
    }

    public BaseEffect.Config getConfig() {
        return config;
    }

    public RuntimeShader getShader() {
        return shader;
    }

    /**
     * Copies the given colors element by element into the held array rather than replacing it, so
     * the held array must be at least as long as the input. A null argument changes nothing.
     */
    public void setColors(int[] mColors) {
        if (mColors != null) {
            for (int color = 0; color < mColors.length; color++) {
                colors[color] = mColors[color];
            }
        }
    }
}
