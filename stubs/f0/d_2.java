// Stand-in for androidx.core.os.LocaleListCompat under its minified name f0.d_2 (androidx core AAR, not served):
// wraps the platform LocaleList; b(index) is get(index).
package f0;

import android.os.LocaleList;

import java.util.Locale;

public final class d_2 {
    private final LocaleList locales;

    d_2(LocaleList locales) {
        this.locales = locales;
    }

    public Locale b(int index) {
        return locales.get(index);
    }
}
