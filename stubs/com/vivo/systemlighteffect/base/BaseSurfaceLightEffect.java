// Stand-in for the vendor light-effect renderer's screen-surface effect (see BaseLightEffect): the type only.
package com.vivo.systemlighteffect.base;

public class BaseSurfaceLightEffect extends BaseLightEffect {
}
