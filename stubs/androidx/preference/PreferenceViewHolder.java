// Stand-in for androidx.preference.PreferenceViewHolder (vendor androidx preference, not served): the named form of
// m_2.
package androidx.preference;

import android.view.View;

public class PreferenceViewHolder extends m_2 {
    public PreferenceViewHolder(View itemView) {
        super(itemView);
    }
}
