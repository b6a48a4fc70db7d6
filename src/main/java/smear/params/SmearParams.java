/*
 * A plain holder of the smear's tuning values as public mutable fields, with no logic. Every field
 * is zero until something assigns it, and nothing here checks ranges or whether the fields agree
 * with each other. A reader sees whatever was last written.
 */
package smear.params;

/**
 * The smear's tuning values, filled by SmearParamLoader from one of the defaults classes.
 */
public class SmearParams {
    public int featherTime;
    public float featherBlurValue;
    public float featherReduceWidthRatio;
    public int tailReduceTime;
    public int emittedCountPerSec;
    public float particleSpeed;
    public float emitterRadius;
    public float emitterStartAngle;
    public float emitterSweepAngle;
    public int bgParticleStartColor;
    public int bgParticleEndColor;
    public float particleStartSize;
    public float particleRandomSize;
    public float particleLifeTime;
    public float colorFulHdrValue;
    public float glowHdrValue;
    public float circleHdrValue;
    public float particleHdrValue;
    public float brushWidth;
    public float colorBrushWidthDp;
    public float glowWhiteBrushWidthDp;
    public float backgroundBlurWidth;
    public float colorBlurWidth;
    public float glowBlurWidth;
    public float circleBlurWidth;
    public float recycleColorWidth;
    public float glowWhiteWidthDp;
    public float tailAlphaRatio;
    public float tailWidthRatio;
    public int bgPathColor;
    /**
     * The five path colors are separate int fields rather than an array, so code that chooses a
     * color by number must map that number to a field itself.
     */
    public int colorPathColor1;
    public int colorPathColor2;
    public int colorPathColor3;
    public int colorPathColor4;
    public int colorPathColor5;
    public float maxColorLength;
}
