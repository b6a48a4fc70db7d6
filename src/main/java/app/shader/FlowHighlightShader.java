/*
 * Compiles shader source read from a raw resource into a RuntimeShader and offers setters that
 * write named float uniforms. setColor splits a packed colour into channels with
 * android.graphics.Color and scales each by 1/255 before sending them as the float4 uColor. The
 * three control-point setters each take one flat array and write its first four entries as two
 * float2 uniforms. The calls that change position, length and alpha each write a single float.
 */
package app.shader;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RuntimeShader;

import androidx.annotation.ColorInt;

import com.vivo.systemlighteffect.R;

import reflect.ShaderSourceLoader;

public class FlowHighlightShader extends RuntimeShader {

    public FlowHighlightShader(Context context) {
        // The source is loaded before the superclass constructor runs, so every uniform named by
        // the setters must be declared in that resource.
        super(ShaderSourceLoader.loadSource(context, R.raw.flow_trial_highlight));
    }

    public void setColor(@ColorInt int newColor) {
        // Color.alpha, red, green and blue read the same ARGB bytes as shifting by 24, 16, 8 and 0
        // and masking with 0xFF.
        int alpha = Color.alpha(newColor);
        int red = Color.red(newColor);
        int green = Color.green(newColor);
        int blue = Color.blue(newColor);

        this.setColorRgba(red, green, blue, alpha);
    }

    public void setColorRgba(int red, int green, int blue, int alpha) {
        // The scaling is linear with no gamma curve: 255 becomes 1.0 and 51 becomes 0.2. Values
        // outside 0–255 pass through unclamped.
        float updatedColorGammaCorrected[] = {
                (float) red / 255.0f,
                (float) green / 255.0f,
                (float) blue / 255.0f,
                (float) alpha / 255.0f
        };

        Float4UniformSetter.setUniform(this, "uColor", updatedColorGammaCorrected[0],
                updatedColorGammaCorrected[1],
                updatedColorGammaCorrected[2],
                updatedColorGammaCorrected[3]);
    }

    /**
     * 设置起始位置
     *
     * @param alpha
     */
    public void setPosition(float alpha) {
        // Whatever is passed in is written to uPos.
        FloatUniformSetter.setUniform(this, "uPos", alpha);

    }

    /**
     * 设置流光长度
     *
     * @param length
     */
    public void setLength(float length) {
        FloatUniformSetter.setUniform(this, "uLength", length);
    }

    public void setHighlightWidthRatio(float hlWidthRatio) {
        FloatUniformSetter.setUniform(this, "uHlWidthRatio", hlWidthRatio);
    }

    public void setHighlightAlpha(float alpha) {
        FloatUniformSetter.setUniform(this, "uHlAlpha", alpha);
    }

    public void setAlpha(float alpha) {
        FloatUniformSetter.setUniform(this, "uAlpha", alpha);
    }

    /**
     * 水平初始扩散方向上的控制点
     *
     * @param horizontalControlPoints
     */
    public void setHorizontalControlPoints(float[] horizontalControlPoints) {
        // Only indices 0–3 are read. For example, {0.1, 0.2, 0.8, 0.9} sets uHorCP1 to (0.1, 0.2)
        // and uHorCP2 to (0.8, 0.9). A shorter array throws ArrayIndexOutOfBoundsException after
        // any earlier uniform was already written, and extra entries are ignored.
        Float2UniformSetter.setUniform(this, "uHorCP1", horizontalControlPoints[0], horizontalControlPoints[1]);
        Float2UniformSetter.setUniform(this, "uHorCP2", horizontalControlPoints[2], horizontalControlPoints[3]);
    }

    /**
     * 纯垂直扩散方向上控制点
     *
     * @param verticalControlPoints
     */
    public void setVerticalControlPoints(float[] verticalControlPoints) {
        // Indices 0–1 go to uVerCP1 and 2–3 to uVerCP2, with the same four-entry minimum.
        Float2UniformSetter.setUniform(this, "uVerCP1", verticalControlPoints[0], verticalControlPoints[1]);
        Float2UniformSetter.setUniform(this, "uVerCP2", verticalControlPoints[2], verticalControlPoints[3]);
    }

    /**
     * 竖直方向缩进扩散方向上控制点，数量为4
     *
     * @param verticalIndentControlPoints
     */
    public void setVerticalIndentControlPoints(float[] verticalIndentControlPoints) {
        // The same pairing applies here, into uVerIndentCP1 and uVerIndentCP2.
        Float2UniformSetter.setUniform(this, "uVerIndentCP1", verticalIndentControlPoints[0], verticalIndentControlPoints[1]);
        Float2UniformSetter.setUniform(this, "uVerIndentCP2", verticalIndentControlPoints[2], verticalIndentControlPoints[3]);

    }
}
