/*
 * Declares a final class with no fields, methods or explicit constructors.
 */
package com.vivo.castmodule;

public final class UnusedMarker {
}
