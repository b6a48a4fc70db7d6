package lighteffect.shader;

import com.vivo.systemlighteffect.base.BaseLightEffect;
import com.vivo.systemlighteffect.base.ColorPlateBasedOuterGrowLightEffect;

/**
 * Callback that only carries its outer glow effect; the field is final and set once at
 * construction.
 */
public final class OuterGrowLightEffectCallback implements BaseLightEffect.Callback {

    /**
     * 外发光光效源
     */
    public final ColorPlateBasedOuterGrowLightEffect effect;

    /**
     * 构造一个OuterGrowLightEffectCallback
     * @param effect 外发光光效源
     */
    public OuterGrowLightEffectCallback(ColorPlateBasedOuterGrowLightEffect effect) {
        this.effect = effect;
    }
}
