package com.vivo.connect.transfer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Int-def: marks an int that holds the transfer mode of a connection.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface TransferMode {
}
