// Stand-in for androidx.preference.PreferenceGroupAdapter under its minified name p_2 (vendor androidx preference,
// not served): the visible rows of a screen, in order (a category's rows follow it; a screen inside the screen is
// one row). f() is the row count, C(i) the row's preference. Each preference gets its own view type, so its row
// view is made by that preference.
package androidx.preference;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class p_2 extends RecyclerView.Adapter<PreferenceViewHolder> {
    private final PreferenceGroup root;
    private final List<Preference> rows = new ArrayList<>();
    private final Map<Preference, Integer> types = new IdentityHashMap<>();
    private final List<Preference> byType = new ArrayList<>();

    public p_2(PreferenceGroup root) {
        this.root = root;
        rebuild();
    }

    void rebuild() {
        rows.clear();
        flatten(root);
        notifyDataSetChanged();
    }

    private void flatten(PreferenceGroup group) {
        for (Preference p : group.x1) {
            if (!p.isVisible()) {
                continue;
            }
            rows.add(p);
            if (p instanceof PreferenceGroup && !(p instanceof PreferenceScreen)) {
                flatten((PreferenceGroup) p);
            }
        }
    }

    /** getItemCount */
    public int f() {
        return rows.size();
    }

    /** getItem */
    public Preference C(int position) {
        return rows.get(position);
    }

    int indexOf(Preference p) {
        return rows.indexOf(p);
    }

    @Override
    public int getItemCount() {
        return f();
    }

    @Override
    public int getItemViewType(int position) {
        Preference p = rows.get(position);
        Integer type = types.get(p);
        if (type == null) {
            type = byType.size();
            types.put(p, type);
            byType.add(p);
        }
        return type;
    }

    @Override
    public PreferenceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PreferenceViewHolder(byType.get(viewType).createRowView(parent));
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder, int position) {
        rows.get(position).onBindViewHolder(holder);
    }
}
