package com.vivo.connect;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for the vendor connect SDK's int-def (served nowhere): marks an int that holds a Bluetooth connect state.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ConnectState {
}
