// Stand-in for androidx.preference.SwitchPreference (vendor androidx preference, not served): the vendor
// TwoStatePreference beside it shown as a row with a switch. F1 sets the state.
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;

public class SwitchPreference extends TwoStatePreference {
    public SwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** setChecked */
    public void F1(boolean checked) {
        setChecked(checked);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        if (holder.itemView instanceof com.torviria.widget.listitem.VListContent) {
            initSwitchButton(holder.itemView);
        }
        updateSummary(holder);
    }
}
