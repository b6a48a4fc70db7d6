/*
 * Declares an empty final utility class with no members.
 */
package com.vivo.upnpserver.utils;

public final class EmptyUtils {
}
