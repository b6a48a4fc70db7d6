package com.vivo.connect.transfer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Int-def: marks an int that holds the amount of data a disconnected link was carrying.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface DataAmount {
}
