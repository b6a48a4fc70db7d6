package lighteffect.shader;

import com.vivo.systemlighteffect.base.BaseLightEffect;
import com.vivo.systemlighteffect.base.BaseSurfaceLightEffect;

/**
 * Callback that only carries the surface light effect it was built for; the reference is final.
 */
public final class SurfaceLightEffectCallback implements BaseLightEffect.Callback {

    /**
     * 屏幕光效源
     */
    public final BaseSurfaceLightEffect effect;

    /**
     * 构造一个SurfaceLightEffectCallback
     * @param effect 屏幕光效源
     */
    public SurfaceLightEffectCallback(BaseSurfaceLightEffect effect) {
        this.effect = effect;
    }
}
