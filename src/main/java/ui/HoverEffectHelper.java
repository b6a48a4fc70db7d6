/*
 * Reaches a hover widget library only through reflection, naming its classes as strings so this
 * code compiles without it. attach must run first: it builds one HoverEffect for the parent, only
 * when canHover holds, and gives it a MultiShadowHelper as its hover event helper. resetPointer,
 * the two update methods and the two dispatch methods do nothing while no HoverEffect exists. The
 * dispatch methods also recheck canHover on every event.
 */
package ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VReflectionUtils;

import java.util.List;

public class HoverEffectHelper {


    private Object hoverEffect;

    private boolean enabled = true;

    public void addHoverTargets(ViewGroup parent, List<View> targets,
                                List<Integer> includes, List<Integer> excludes,
                                int heightSpecs) {
        Object scene = VReflectionUtils.newInstance("com.vivo.widget.hover.scene.SegmentScene",
                new Class<?>[]{}, new Object[]{});
        // Without the Scene class the reflective signature cannot be formed, so the method returns
        // without making the call.
        Class<?> sceneClass = loadClass("com.vivo.widget.hover.base.Scene");
        if (sceneClass == null){
            return;
        }
        // The reflective call passes targets before parent, the reverse of this method's
        // parameters, followed by the scene, includes, excludes and heightSpecs.
        VReflectionUtils.invokeMethod(hoverEffect, "addHoverTargets",
                new Class<?>[]{List.class, View.class, sceneClass, List.class, List.class, int.class},
                new Object[]{targets, parent, scene, includes, excludes, heightSpecs});
    }

    public void attach(ViewGroup parent, Context context){
        // Returns at once after a HoverEffect has been created, even if a later step below stopped
        // before the helper was set.
        if (hoverEffect != null)
            return;
        if (!canHover())
            return;
        hoverEffect = VReflectionUtils.newInstance("com.vivo.widget.hover.HoverEffect",
                new Class<?>[]{ViewGroup.class}, new Object[]{parent});
        // A null result counts as failure; hoverEffect stays null, so a later attach tries again.
        if (hoverEffect == null)
            return;
        Object shadowHelper = VReflectionUtils.newInstance("com.vivo.widget.hover.core.MultiShadowHelper",
                new Class<?>[]{Context.class}, new Object[]{context});
        if (shadowHelper == null)
            return;

        Class<?> hoverEventHelperClass = loadClass("com.vivo.widget.hover.base.HoverEventHelper");
        if (hoverEventHelperClass == null){
            return;
        }
        VReflectionUtils.invokeMethod(hoverEffect, "setHoverEventHelper",
                new Class<?>[]{hoverEventHelperClass}, new Object[]{shadowHelper});
    }

    public void dispatchHover(MotionEvent event){
        if (hoverEffect == null || !canHover())
            return;
        VReflectionUtils.invokeMethod(hoverEffect, "dispatchHoverEvent",
                new Class<?>[]{MotionEvent.class}, new Object[]{event});
    }

    public void dispatchTouch(MotionEvent event){
        if (hoverEffect == null || !canHover())
            return;
        VReflectionUtils.invokeMethod(hoverEffect, "dispatchTouchEvent",
                new Class<?>[]{MotionEvent.class}, new Object[]{event});
    }

    public void resetPointer(boolean forceReset){
        if (hoverEffect == null)
            return;
        VReflectionUtils.invokeMethod(hoverEffect, "resetPointer",
                new Class<?>[]{boolean.class}, new Object[]{forceReset});
    }

    public void updateAllTargets(){
        if (hoverEffect == null)
            return;
        VReflectionUtils.invokeMethod(hoverEffect, "updateAllTargetsPosition",
                new Class<?>[]{}, new Object[]{});
    }

    public void updateTargets(View target){
        if (hoverEffect == null)
            return;
        VReflectionUtils.invokeMethod(hoverEffect, "updateTargetsPosition",
                new Class<?>[]{View.class}, new Object[]{target});
    }

    /**
     * Hovering needs both VDeviceUtils.isPad and the enabled flag, which starts true.
     */
    private boolean canHover(){
        return VDeviceUtils.isPad() && enabled;
    }


    /**
     * Catches any Exception from Class.forName, such as ClassNotFoundException when the library is
     * absent, and returns null. Callers stop when they get null.
     */
    private Class<?> loadClass(String name){
        Class<?> clazz = null;
        try {
            clazz = Class.forName(name);
        } catch (Exception ignore) {}
        return clazz;
    }

}
