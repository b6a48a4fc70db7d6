/*
 * Base for SSDP requests: an HTTP request whose version is set to 1.1 at construction.
 */
package cast.ssdp;

import com.zaltatro.cast.common.ContextManager;
import com.zaltatro.cast.linkcommon.cybergarage.http.HTTPRequest;

public class SsdpRequest extends HTTPRequest {
    public SsdpRequest(ContextManager.CastContext castContext) {
        super(castContext);
        setVersion("1.1");
    }
}
