/*
 * Declares an empty final class with no fields or methods.
 */
package com.vivo.castmodule.sink;

public final class SinkPlaceholderF {
}
