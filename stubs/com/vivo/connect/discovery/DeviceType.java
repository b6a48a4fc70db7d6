package com.vivo.connect.discovery;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for the vendor connect SDK's int-def (served nowhere): marks an int that holds a scanned device's type.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface DeviceType {
}
