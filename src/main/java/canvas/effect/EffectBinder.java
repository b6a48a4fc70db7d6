/*
 * Installs an effect on a view by wrapping it in a CanvasDrawable and placing that drawable in one
 * of four slots chosen by attachPosition. It then wires the effect's redraw action and frame
 * listener so that each posts an invalidate of the view. Slots 1 and 3, and the clipping option,
 * are reached by reflective method calls looked up by name.
 */
package canvas.effect;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;

import reflect.ReflectUtils;
import reflect.Trace;

import java.lang.ref.WeakReference;

public class EffectBinder {

  public static <T extends BaseCanvasEffect> T attach(@NonNull View srcView, @NonNull T effect, int attachPosition) {
    // Through the weak reference, the redraw action skips invalidation once the view has been
    // collected.
    final WeakReference<View> ref = new WeakReference<>(srcView);
    CanvasDrawable drawable = new CanvasDrawable();
    drawable.setEffect(effect);
    effect.setAttachPosition(attachPosition);
    // 0: background, 1: after background, 2: foreground, 3: after foreground
    switch (attachPosition) {
      case 0:
        srcView.setBackground(drawable);
        break;
      case 1:
        ReflectUtils.invoke(srcView, "setAfterBackground", new Class[]{Drawable.class}, new Object[]{drawable});
        break;
      case 2:
        srcView.setForeground(drawable);
        break;
      case 3:
        ReflectUtils.invoke(srcView, "setAfterForeground", new Class[]{Drawable.class}, new Object[]{drawable});
        break;
    }


    // These hooks are wired whatever the attach position, including values outside 0 to 3 that
    // install no drawable at all.
    effect.setRedrawAction(() -> redrawView(ref));

    effect.addEventListener(l -> updateFrame(ref, srcView, l));

    return effect;
  }

  public static <T extends BaseCanvasEffect> T attachWithClip(@NonNull View srcView, @NonNull T effect,
      int attachPosition, boolean enable) {
    EffectBinder.attach(srcView, effect, attachPosition);
    // This runs after attach, so the drawable is already in place when clipping is applied.
    ReflectUtils.invoke(srcView, "setClipToBounds", new Class[]{boolean.class}, new Object[]{enable});
    return effect;
  }

  private static void redrawView(WeakReference<View> ref) {
    View view = ref.get();
    if (view != null) {
      Trace.begin("[LightEffect]Redraw#postInvalidate");
      // postInvalidate schedules the redraw on the view's UI thread, so these callbacks do not
      // themselves have to run on that thread.
      view.postInvalidate();
      Trace.end();
    }
  }

  private static void updateFrame(WeakReference<View> ref, View view, long millis) {
    View v = ref.get();
    if (v != null) {
      Trace.begin("[LightEffect]FrameUpdate#postInvalidate");
      view.postInvalidate();
      Trace.end();
    }
  }
}
