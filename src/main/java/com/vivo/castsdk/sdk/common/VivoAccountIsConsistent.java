/*
 * Source-only annotation for string parameters or fields flagging whether accounts are consistent:
 * "1" means yes, "0" means no.
 */
package com.vivo.castsdk.sdk.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.PARAMETER, ElementType.FIELD})
public @interface VivoAccountIsConsistent {
    String CONSISTENT = "1";
    String NO_CONSISTENT = "0";
}
