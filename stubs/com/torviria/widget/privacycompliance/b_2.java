// Stand-in for the privacy-compliance dialog's outer class (com.torviria.widget.privacycompliance.b_2, vendor UI
// library, not served): its builder i_2 (I icon, K description, J link, a() build).
package com.torviria.widget.privacycompliance;

import android.content.Context;

public class b_2 {
    public static class i_2 {
        private final Context context;
        private int icon;
        private CharSequence description;
        private CharSequence url;

        public i_2(Context context) {
            this.context = context;
        }

        public i_2 I(int iconRes) {
            icon = iconRes;
            return this;
        }

        public i_2 K(CharSequence text) {
            description = text;
            return this;
        }

        public i_2 J(CharSequence link) {
            url = link;
            return this;
        }

        public c_2 a() {
            return new c_2(context, icon, description, url);
        }
    }
}
