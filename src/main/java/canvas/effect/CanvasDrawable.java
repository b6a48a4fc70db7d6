/*
 * Bridges a BaseCanvasEffect into an Android Drawable slot: draw calls and bounds changes are
 * passed on to the effect. Drawing is skipped when the effect needs hardware acceleration and the
 * canvas lacks it.
 */
package canvas.effect;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CanvasDrawable extends Drawable {
  private BaseCanvasEffect effect;
  private int lastWidth;
  private int lastHeight;

  public CanvasDrawable() {
  }

  @Override
  public void draw(@NonNull Canvas canvas) {
    if (effect == null) {
      return;
    }
    // Drawing goes ahead when the effect accepts any canvas or the canvas is hardware-accelerated.
    // It returns here only for a software canvas while needsHardwareCanvas is true.
    if (!(effect.needsHardwareCanvas() && canvas.isHardwareAccelerated() ||
        !effect.needsHardwareCanvas())) {
      return;
    }
    effect.onDraw(canvas);
  }

  @Override
  public void setAlpha(int alpha) {
  }

  @Override
  public void setColorFilter(@Nullable ColorFilter colorFilter) {
      
  }

  @Override
  public int getOpacity() {
    return PixelFormat.OPAQUE;
  }

  public void setEffect(BaseCanvasEffect effect) {
    this.effect = effect;
  }

  @Override
  protected void onBoundsChange(@NonNull Rect bounds) {
    // The previous size starts at 0x0, so a first bounds of 200x100 reaches onSizeChanged as (200,
    // 100, 0, 0). Sizes are tracked only while an effect is set.
    if (effect != null) {
      effect.onSizeChanged(bounds.width(), bounds.height(), lastWidth, lastHeight);

      lastWidth = bounds.width();
      lastHeight = bounds.height();
    }
  }

}
