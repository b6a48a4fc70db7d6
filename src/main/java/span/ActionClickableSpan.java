/*
 * Clickable span that receives raw touch events through onSpanTouch; onClick does nothing.
 */
package span;

import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;

public abstract class ActionClickableSpan extends ClickableSpan {

    public abstract boolean onSpanTouch(View widget, MotionEvent event);

    @Override
    public void onClick(View widget) {}
}
