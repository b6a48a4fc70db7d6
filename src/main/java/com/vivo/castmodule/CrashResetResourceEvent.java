/*
 * Event that CrashFilter posts during crash handling so listeners can release resources.
 */
package com.vivo.castmodule;

public class CrashResetResourceEvent {
    public CrashResetResourceEvent() {
    }

}
