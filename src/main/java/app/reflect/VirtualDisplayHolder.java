/*
 * Wraps a private VirtualDisplay and passes release() straight through to it.
 */
package app.reflect;

import android.hardware.display.VirtualDisplay;

public class VirtualDisplayHolder {
    private VirtualDisplay display;

    public void release() {
        display.release();
    }
}
