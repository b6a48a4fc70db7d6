/*
 * Holds one check that throws a ClassCastException when its argument is not null.
 */
package com.vivo.castmodule;

/**
 * 断言
 */
public abstract class AssertUtil {
    public static void assertNull(Object object) {
        if (object != null) {
            throw new ClassCastException();
        }
    }
}
