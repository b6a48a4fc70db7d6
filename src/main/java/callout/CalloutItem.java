package callout;

import android.view.View;

/**
 * A tappable icon of the callout tools with its bounds in the tools window, as the tap hit test
 * reads them (inclusive edges).
 */
public class CalloutItem {
    private final View view;
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    public CalloutItem(View view, int left, int top, int right, int bottom) {
        this.view = view;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public View getView() {
        return view;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }

    @Override
    public String toString() {
        return "CalloutItem{" + (view == null ? "null" : Integer.toHexString(view.getId()))
                + " [" + left + "," + top + "][" + right + "," + bottom + "]}";
    }
}
