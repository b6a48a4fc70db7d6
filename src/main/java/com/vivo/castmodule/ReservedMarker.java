package com.vivo.castmodule;

/**
 * Final class with no members; it holds no state and defines no behavior.
 */
public final class ReservedMarker {
}
