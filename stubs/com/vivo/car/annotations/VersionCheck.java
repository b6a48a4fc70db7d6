package com.vivo.car.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the vendor car SDK's annotation (not served by any registry): marks a vendor call
 * with the Android and API levels it needs; VersionChecker checks the same pair at run time.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface VersionCheck {
    AndroidVersion ANDROID_VERSION();

    ApiVersion API_VERSION();
}
