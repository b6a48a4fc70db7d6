/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.vivo.httpdns.process;

public final class ActivityUtils {
}
