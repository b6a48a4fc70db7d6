package com.vivo.obvezo.obdeto.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Int-def: marks an int that holds a service's using state in the connect center.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface CCUsingState {
}
