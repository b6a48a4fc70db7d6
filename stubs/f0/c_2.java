// Stand-in for androidx.core.os.ConfigurationCompat under its minified name f0.c_2 (androidx core AAR, not served):
// a(configuration) is getLocales, handed on to the platform's Configuration.getLocales().
package f0;

import android.content.res.Configuration;

public final class c_2 {
    private c_2() {
    }

    public static d_2 a(Configuration configuration) {
        return new d_2(configuration.getLocales());
    }
}
