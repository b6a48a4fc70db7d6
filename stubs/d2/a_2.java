package d2;

import android.content.Context;

/** Stand-in for the image library's module interface (minified GlideModule, not served). */
public interface a_2 {
    void applyOptions(Context context, k1.h_2 builder);

    void registerComponents(Context context, k1.g_2 glide);
}
