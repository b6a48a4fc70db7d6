/*
 * SSDP response preset to status 200, inheriting version 1.1 and the header setters.
 */
package cast.ssdp;

import com.zaltatro.cast.common.ContextManager;

public class OkResponse extends SsdpResponse {
    public OkResponse(ContextManager.CastContext castContext) {
        super(castContext);
        setStatusCode(200);
    }
}
