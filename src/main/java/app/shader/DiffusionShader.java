/*
 * Wraps an AGSL shader loaded from a raw resource, and its setters each write one named uniform
 * into it through the static uniform-setter helpers, passing the shader itself. Colour comes in as
 * a packed ARGB int. It is split into 0–255 channels and scaled to 0–1 floats, then sent as one
 * float4.
 */
package app.shader;

import android.content.Context;

import com.vivo.systemlighteffect.R;

import lighteffect.shader.AgslShader;

public class DiffusionShader extends AgslShader {


    public void setColor(int newColor) {
        // Shifting then masking with 0xFF keeps only one byte. For example, 0x80FF0000 gives alpha
        // 128, red 255, green 0 and blue 0, with no sign extension from the top bit.
        int alpha = (newColor >> 24) & 0xFF;
        int red = (newColor >> 16) & 0xFF;
        int green = (newColor >> 8) & 0xFF;
        int blue = newColor & 0xFF;

        this.setColorRgba(red, green, blue, alpha);
    }

    public void setColorRgba(int red, int green, int blue, int alpha) {
        // Each channel is only divided by 255, so 255 becomes 1.0 and 128 about 0.502. Inputs
        // outside 0–255 are not clamped and give values outside 0–1.
        float updatedColorGammaCorrected[] = {(float) red / 255.0f,
                (float) green / 255.0f,
                (float) blue / 255.0f,
                (float) alpha / 255.0f};
        Float4UniformSetter.setUniform(this, "uColor", updatedColorGammaCorrected[0],
                updatedColorGammaCorrected[1], updatedColorGammaCorrected[2], updatedColorGammaCorrected[3]);
    }

    /**
     * The effect type is sent as an int uniform, not a float.
     */
    public void setEffectType(int effectType) {
        IntUniformSetter.setUniform(this, "uEffectType", effectType);
    }

    public void setDiffusionSize(float width, float height) {
        Float2UniformSetter.setUniform(this, "uDiffusionSize", width, height);
    }

    /**
     * Position and size are each written as one float2, so both coordinates change in a single
     * call.
     */
    public void setDiffusionPos(float posX, float posY) {
        Float2UniformSetter.setUniform(this, "uDiffusionPos", posX, posY);
    }

    public void setDiffusionWidthScale(float widthScale) {
        FloatUniformSetter.setUniform(this, "uDiffusionWidthScale", widthScale);
    }

    public void setDiffusionHeightScale(float heightScale) {
        FloatUniformSetter.setUniform(this, "uDiffusionHeightScale", heightScale);
    }

    public void setDiffusionInGradientWidth(float gradientWidth) {
        FloatUniformSetter.setUniform(this, "uDiffusionInGradientWidth", gradientWidth);
    }

    public void setOuterAlpha(float outerAlpha) {
        FloatUniformSetter.setUniform(this, "uOuterAlpha", outerAlpha);
    }

    public DiffusionShader(Context context) {
        super(context, R.raw.background_diffusion_in);
    }
}
