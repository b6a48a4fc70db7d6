/*
 * Scan callback type that CastManager.scan passes to the active delegate.
 */
package cast.connect;

import com.vivo.castmodule.interfaces.ICastScanCallback;

public interface ScanCallback extends ICastScanCallback {

}
