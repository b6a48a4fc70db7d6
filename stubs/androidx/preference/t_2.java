// Stand-in for a vendor preference resource helper under the minified name androidx.preference.t_2 (vendor androidx,
// not served): c() is the colour resource of an emphasised summary.
package androidx.preference;

public class t_2 {
    public static int c() {
        return android.R.color.holo_blue_dark;
    }
}
