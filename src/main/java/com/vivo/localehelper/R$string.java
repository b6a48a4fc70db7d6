/*
 * Holds a single resource ID constant; the private constructor blocks instantiation.
 */
package com.vivo.localehelper;

public final class R$string {
    private R$string() {
    }

    public static final int match_language = 2131755509;
}
