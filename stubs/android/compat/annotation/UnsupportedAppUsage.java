package android.compat.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Stand-in for the platform's hidden-API marker annotation (not in android-all's public jar). */
@Retention(RetentionPolicy.CLASS)
public @interface UnsupportedAppUsage {
}
