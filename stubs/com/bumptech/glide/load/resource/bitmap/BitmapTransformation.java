// Stand-in for com.bumptech.glide.load.resource.bitmap.BitmapTransformation (Glide image library, not served on
// Maven Central): a change applied to a loaded bitmap before it is handed out. The bitmap pool is left out.
package com.bumptech.glide.load.resource.bitmap;

import android.graphics.Bitmap;

public abstract class BitmapTransformation {
    protected abstract Bitmap transform(Bitmap toTransform, int outWidth, int outHeight);

    public Bitmap apply(Bitmap toTransform, int outWidth, int outHeight) {
        return transform(toTransform, outWidth, outHeight);
    }
}
