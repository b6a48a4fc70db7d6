// Stand-in for androidx.core.graphics.drawable.RoundedBitmapDrawableFactory under its minified name c0.i_2 (androidx
// core AAR, not served).
package c0;

import android.content.res.Resources;
import android.graphics.Bitmap;

public class i_2 {
    /** create */
    public static h_2 a(Resources res, Bitmap bitmap) {
        return new h_2(res, bitmap);
    }
}
