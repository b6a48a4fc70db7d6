// Stand-in for androidx.preference.PreferenceScreen as the vendor patched it (vendor androidx preference, not
// served): the root of a settings screen, and, inside one, a row that opens something. As a row it has a status
// text at its end (i1), an optional widget view (n1, shown while o1(true)) and a badge flag (W0).
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.torviria.widget.listitem.VListContent;

public class PreferenceScreen extends PreferenceGroup {
    private CharSequence status;
    private View widget;
    private boolean showWidget = true;
    private boolean badge;

    public PreferenceScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceScreen(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PreferenceScreen(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /** the status text at the row's end */
    public void i1(CharSequence text) {
        status = text;
        o0();
    }

    /** shows the widget view */
    public void o1(boolean show) {
        showWidget = show;
        o0();
    }

    /** the widget view at the row's end */
    public void n1(View view) {
        widget = view;
        o0();
    }

    /** the badge (a new version, ...) */
    public void W0(boolean visible) {
        badge = visible;
        o0();
    }

    /** A screen inside a screen shows as a plain row. */
    @Override
    View defaultRowView() {
        return new VListContent(getContext());
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        if (!(holder.itemView instanceof VListContent)) {
            return;
        }
        VListContent row = (VListContent) holder.itemView;
        if (status != null) {
            row.setSummary(status);
        }
        if (badge) {
            row.setBadgeVisible(true);
        }
        View end = showWidget ? widget : null;
        if (end != null && end.getParent() instanceof ViewGroup && end.getParent() != row) {
            ((ViewGroup) end.getParent()).removeView(end);
        }
        row.setCustomWidgetView(end);
    }
}
