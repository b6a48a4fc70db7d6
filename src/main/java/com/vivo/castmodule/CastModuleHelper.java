/*
 * Declares an empty public class with no fields or methods.
 */
package com.vivo.castmodule;

public class CastModuleHelper {

}
