/*
 * Routes TextView touches to ActionClickableSpan. On press it finds the span under the touch,
 * passes it the event and selects its text. On release or cancel it passes the same span the
 * event, hands the event to LinkMovementMethod, then clears the selection. The pressed span is
 * held from down to up, so one instance tracks one gesture at a time.
 */
package span;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class SpanLinkMovementMethod extends LinkMovementMethod {

    private ActionClickableSpan pressedSpan;

    private ActionClickableSpan findClickableSpan(TextView widget, Spannable buffer, MotionEvent event) {
        // The touch point is moved into layout coordinates: x=50 with 16 left padding and scrollX
        // 10 gives 50-16+10=44.
        int x = (int) event.getX();
        int y = (int) event.getY();

        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);
        ActionClickableSpan[] spans = buffer.getSpans(off, off, ActionClickableSpan.class);
        // Only the first span found at the offset is used when several overlap.
        if (spans.length > 0 && isWithinSpan(off, buffer, spans[0])) {
            return spans[0];
        }
        return null;
    }

    private boolean isWithinSpan(int pos, Spannable buffer, Object span) {
        // Both ends are inclusive, so the offset just past a span's last character still counts as
        // inside it.
        return pos >= buffer.getSpanStart(span) && pos <= buffer.getSpanEnd(span);
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressedSpan = findClickableSpan(widget, buffer, event);
            if (pressedSpan != null) {
                pressedSpan.onSpanTouch(widget, event);
                Selection.setSelection(buffer, buffer.getSpanStart(pressedSpan), buffer.getSpanEnd(pressedSpan));
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            // Up or cancel without a span from the press calls neither the span nor
            // LinkMovementMethod.
            if (pressedSpan != null) {
                pressedSpan.onSpanTouch(widget, event);
                super.onTouchEvent(widget, buffer, event);
            }
            pressedSpan = null;
            Selection.removeSelection(buffer);
        }
        // Returns true for every event, even outside any span, so the TextView never falls back to
        // its own handling.
        return true;
    }
}
