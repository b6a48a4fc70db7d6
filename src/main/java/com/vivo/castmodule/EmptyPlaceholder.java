/*
 * Declares an empty class with no fields or behavior of its own.
 */
package com.vivo.castmodule;

public class EmptyPlaceholder {
}
