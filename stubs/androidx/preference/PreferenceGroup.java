// Stand-in for androidx.preference.PreferenceGroup (vendor androidx preference, not served): a preference holding
// others, in the order they were added. H1 removes one. E and L are the int fields the in-tree
// PreferenceCategory reads under these names (widget layout cache, card end margin).
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.torviria.widget.listitem.VListHeading;

import java.util.ArrayList;
import java.util.List;

public class PreferenceGroup extends Preference {
    protected int E;
    protected int L;
    protected final List<Preference> x1 = new ArrayList<>();

    public PreferenceGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreferenceGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PreferenceGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public boolean addPreference(Preference preference) {
        if (x1.contains(preference)) {
            return true;
        }
        if (preference.parent != null) {
            preference.parent.H1(preference);
        }
        x1.add(preference);
        preference.parent = this;
        preference.r0();
        hierarchyChanged();
        return true;
    }

    /** removePreference */
    public boolean H1(Preference preference) {
        boolean removed = x1.remove(preference);
        if (removed) {
            preference.C0();
            preference.y0();
            preference.parent = null;
            hierarchyChanged();
        }
        return removed;
    }

    public int getPreferenceCount() {
        return x1.size();
    }

    public Preference getPreference(int index) {
        return x1.get(index);
    }

    /** the number of visible children */
    public int D1() {
        int n = 0;
        for (Preference p : x1) {
            if (p.isVisible()) {
                n++;
            }
        }
        return n;
    }

    /** before the card style is applied (nothing to prepare here) */
    protected void C1() {
    }

    /** before the card types are recomputed (nothing to prepare here) */
    protected void L1() {
    }

    public Preference findPreference(String key) {
        if (key == null) {
            return null;
        }
        if (key.equals(V())) {
            return this;
        }
        for (Preference p : x1) {
            if (key.equals(p.V())) {
                return p;
            }
            if (p instanceof PreferenceGroup) {
                Preference found = ((PreferenceGroup) p).findPreference(key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public void r0() {
        super.r0();
        for (Preference p : x1) {
            p.r0();
        }
    }

    /** A group shows as a heading row. */
    @Override
    View defaultRowView() {
        VListHeading heading = new VListHeading(getContext());
        heading.setId(getContext().getResources().getIdentifier("preference_heading", "id",
                getContext().getPackageName()));
        return heading;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        if (holder.itemView instanceof VListHeading) {
            VListHeading heading = (VListHeading) holder.itemView;
            heading.setTitle(getTitle());
            heading.setSummary(getSummary());
        }
    }
}
