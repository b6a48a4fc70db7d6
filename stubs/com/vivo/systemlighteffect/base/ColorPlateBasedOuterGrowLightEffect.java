// Stand-in for the vendor light-effect renderer's outer-glow effect (see BaseLightEffect): the type only.
package com.vivo.systemlighteffect.base;

public class ColorPlateBasedOuterGrowLightEffect extends BaseLightEffect {
}
