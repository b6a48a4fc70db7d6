package com.vivo.castmodule;

/**
 * Declares an empty class with no fields or methods.
 */
public class Placeholder {
}
