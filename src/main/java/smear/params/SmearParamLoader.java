/*
 * Builds a SmearParams by copying public static fields, looked up by exact name through
 * reflection, from a defaults class chosen by smear type and two flags. create picks the class,
 * and loadParams reads each field with getInt or getFloat on a null receiver. Every source field
 * must therefore exist, be public and static, and have a compatible primitive type. Any lookup or
 * read failure aborts the load with a RuntimeException that names the class.
 */
package smear.params;

import com.vivo.systemlighteffect.smear.SmearView;

public class SmearParamLoader {
    private static void loadParams(SmearParams params, Class<?> clazz) {
        try {
            // Names are matched exactly, including spellings such as FeatherReduceWidthRadio and
            // TailAlphaRadio. Renaming a field in a source class therefore breaks loading.
            params.featherTime = clazz.getField("FeatherTime").getInt(null);
            // getFloat also accepts an int field by widening, but getInt rejects a float field
            // with an exception.
            params.featherBlurValue = clazz.getField("FeatherBlurValue").getFloat(null);
            params.featherReduceWidthRatio = clazz.getField("FeatherReduceWidthRadio").getFloat(null);
            params.tailReduceTime = clazz.getField("TailReduceTime").getInt(null);
            params.emittedCountPerSec = clazz.getField("EmittedCountPerSec").getInt(null);
            params.particleSpeed = clazz.getField("ParticleSpeed").getFloat(null);
            params.emitterRadius = clazz.getField("EmitterRadius").getFloat(null);
            params.emitterStartAngle = clazz.getField("EmitterStartAngle").getFloat(null);
            params.emitterSweepAngle = clazz.getField("EmitterSweepAngle").getFloat(null);
            params.bgParticleStartColor = clazz.getField("BgParticleStartColor").getInt(null);
            params.bgParticleEndColor = clazz.getField("BgParticleEndColor").getInt(null);
            params.particleStartSize = clazz.getField("ParticleStartSize").getFloat(null);
            params.particleRandomSize = clazz.getField("ParticleRandomSize").getFloat(null);
            params.particleLifeTime = clazz.getField("ParticleLifeTime").getFloat(null);
            params.colorFulHdrValue = clazz.getField("ColorFulHDRValue").getFloat(null);
            params.glowHdrValue = clazz.getField("GlowHDRValue").getFloat(null);
            params.circleHdrValue = clazz.getField("CircleHDRValue").getFloat(null);
            params.particleHdrValue = clazz.getField("ParticleHDRValue").getFloat(null);
            params.brushWidth = clazz.getField("BrushWidth").getFloat(null);
            params.colorBrushWidthDp = clazz.getField("ColorBrushWidthDp").getFloat(null);
            params.glowWhiteBrushWidthDp = clazz.getField("GlowWhiteBrushWidthDp").getFloat(null);
            params.backgroundBlurWidth = clazz.getField("BackGroundBlurWidth").getFloat(null);
            params.colorBlurWidth = clazz.getField("ColorBlurWidth").getFloat(null);
            params.glowBlurWidth = clazz.getField("GlowBlurWidth").getFloat(null);
            params.circleBlurWidth = clazz.getField("CircleBlurWidth").getFloat(null);
            params.recycleColorWidth = clazz.getField("RecycleColorWidth").getFloat(null);
            params.glowWhiteWidthDp = clazz.getField("GlowWhiteWidthDp").getFloat(null);
            params.tailAlphaRatio = clazz.getField("TailAlphaRadio").getFloat(null);
            params.tailWidthRatio = clazz.getField("TailWidthRadio").getFloat(null);
            params.bgPathColor = clazz.getField("BgPathColor").getInt(null);
            params.colorPathColor1 = clazz.getField("ColorPathColor1").getInt(null);
            params.colorPathColor2 = clazz.getField("ColorPathColor2").getInt(null);
            params.colorPathColor3 = clazz.getField("ColorPathColor3").getInt(null);
            params.colorPathColor4 = clazz.getField("ColorPathColor4").getInt(null);
            params.colorPathColor5 = clazz.getField("ColorPathColor5").getInt(null);
            params.maxColorLength = clazz.getField("MaxColorLength").getFloat(null);
        } catch (Exception e) {
            // Wraps a missing field, an inaccessible field, a type mismatch or a non-static field
            // alike. Fields copied before the failure stay set on params, but the throw means
            // params is never returned.
            throw new RuntimeException("Failed to create SmearParams from " + clazz.getSimpleName(), e);
        }
    }

    public static SmearParams create(SmearView.SmearType type, boolean altParams, boolean loadSmearParam) {
        SmearParams params = new SmearParams();
        switch (type) {
            case CIRCLE_SEARCH:
                // With loadSmearParam false, altParams is ignored and CircleSearchDefaults is
                // read. With it true, altParams true reads CircleSearchDefaults and altParams
                // false reads CircleSearchAltDefaults.
                Class<?> circle = altParams ? CircleSearchDefaults.class : CircleSearchAltDefaults.class;
                if (loadSmearParam) loadParams(params, circle);
                else loadParams(params, CircleSearchDefaults.class);
                break;
            default:
                // Every type other than CIRCLE_SEARCH lands here under the same rule.
                // SmearDefaults is read when altParams is true or loadSmearParam is false, and
                // AltSmearDefaults otherwise.
                Class<?> def = altParams ? SmearDefaults.class : AltSmearDefaults.class;
                if (loadSmearParam) loadParams(params, def);
                else loadParams(params, SmearDefaults.class);
                break;
        }
        return params;
    }
}
