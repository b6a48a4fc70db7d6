/*
 * Subclass of DragImpl with no members, so it behaves exactly like DragImpl.
 */
package belrovik;

import app.vivo.shim.DragImpl;

public class LegacyPlatformImpl extends DragImpl {
}
