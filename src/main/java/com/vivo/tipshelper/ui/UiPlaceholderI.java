/*
 * Defines an empty final class; it has no state or behavior.
 */
package com.vivo.tipshelper.ui;

public final class UiPlaceholderI {
}
