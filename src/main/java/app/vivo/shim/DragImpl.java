package app.vivo.shim;

import app.brinotix.BrinoTixLog;

/**
 * Only logs its construction and holds no state.
 */
public class DragImpl {
    public DragImpl() {
        BrinoTixLog.verbose("VivoDragImpl", "init");
    }
}
