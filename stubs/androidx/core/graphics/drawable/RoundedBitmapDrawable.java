// Stand-in for androidx.core.graphics.drawable.RoundedBitmapDrawable (androidx core AAR, not served): the named form
// of c0.h_2.
package androidx.core.graphics.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;

import c0.h_2;

public class RoundedBitmapDrawable extends h_2 {
    public RoundedBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public void setCornerRadius(float cornerRadius) {
        e(cornerRadius);
    }
}
