// Stand-in for the vendor-patched preference base under its minified name androidx.preference.x_2 (vendor
// androidx preference, not served): card-style fields and setters that the in-tree PreferenceCategory sets on
// its rows, and the bind callback c_2. Names as the in-tree files use them.
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.torviria.widget.listitem.VListHeading;

public abstract class x_2 {
    /** Told the row view after it is bound. */
    public interface c_2 {
        void a(View view);
    }

    /** list content start/end margin */
    public int B;
    protected VListHeading A;
    protected Context A0;
    /** title colour resource, -1 none */
    protected int D = -1;
    protected int K;
    protected int L;
    /** heights: empty heading, heading top margin */
    protected int Y;
    protected int Z;
    /** card corner radius and padding */
    protected int d0;
    protected int e0;
    /** global-theme summary colour wanted */
    protected boolean r;
    /** show the widget (category) / the badge (row) */
    protected boolean s;
    protected View u;
    /** show the divider */
    protected boolean v;
    /** loading shown */
    protected boolean w;
    protected c_2 x;
    private int cardType = -1;
    private int lastCardType = -1;

    /** the init hook, after the attributes are read */
    protected void s(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    }

    /** setOnBindViewListener */
    public void D(c_2 callback) {
        x = callback;
    }

    /** card type: 1 single, 2 top, 3 bottom, 4 middle, -1 none */
    public void y(int type) {
        cardType = type;
    }

    public int g() {
        return cardType;
    }

    /** the card type when last bound */
    public int j() {
        return lastCardType;
    }

    void bound() {
        lastCardType = cardType;
    }

    public void w(int radius) {
        d0 = radius;
    }

    public void x(int padding) {
        e0 = padding;
    }

    public void u(int margin) {
        K = margin;
    }

    public void A(int margin) {
        L = margin;
    }

    /** title colour resource */
    public void B(int colorRes) {
        D = colorRes;
        if (A != null && A.getTitleView() != null && colorRes != -1) {
            A.getTitleView().setTextColor(A.getContext().getColor(colorRes));
        }
    }

    /** whether this group draws its rows as a card */
    public boolean p() {
        return false;
    }

    public void initCardStyle(PreferenceViewHolder holder) {
    }

    /** styles a plain title view */
    protected void d(Context context, TextView title) {
        if (title != null) {
            title.setTextSize(14);
        }
    }
}
