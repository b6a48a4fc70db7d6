/*
 * Declares an empty final class with no fields or methods.
 */
package com.vivo.upnpserver.utils;

public final class UtilityHolder {
}
