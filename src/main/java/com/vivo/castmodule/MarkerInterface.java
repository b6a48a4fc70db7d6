/*
 * Declares an empty interface; implementing it adds no members.
 */
package com.vivo.castmodule;

public interface MarkerInterface {
}
