/*
 * An empty abstract base class that declares no fields or methods.
 */
package com.vivo.castmodule;

public abstract class AbstractBase {
}
