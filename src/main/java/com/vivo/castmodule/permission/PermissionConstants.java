/*
 * Declares an empty final class; no constants, fields or methods are defined in it.
 */
package com.vivo.castmodule.permission;

public final class PermissionConstants {
}
