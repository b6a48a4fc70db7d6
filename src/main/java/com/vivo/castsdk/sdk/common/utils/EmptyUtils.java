/*
 * Declares a final utility class that has no members and no behavior.
 */
package com.vivo.castsdk.sdk.common.utils;

public final class EmptyUtils {
}
