// Stand-in for com.vivo.systemlighteffect.base.BaseLightEffect (the vendor system light-effect renderer, not served):
// the base type and its Callback marker that the app's effect callbacks implement. No effect is drawn here.
package com.vivo.systemlighteffect.base;

public abstract class BaseLightEffect {
    /** What an effect reports back through; the app's callbacks only carry their effect. */
    public interface Callback {
    }
}
