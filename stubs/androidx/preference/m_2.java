// Stand-in for androidx.preference.PreferenceViewHolder under its minified name m_2 (vendor androidx preference,
// not served): holds a preference's row view; M(id) finds a view in it.
package androidx.preference;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class m_2 extends RecyclerView.ViewHolder {
    public m_2(View itemView) {
        super(itemView);
    }

    /** findViewById */
    public View M(int id) {
        return itemView.findViewById(id);
    }

    public View findViewById(int id) {
        return itemView.findViewById(id);
    }
}
