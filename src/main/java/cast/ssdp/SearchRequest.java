/*
 * Builds an SSDP M-SEARCH discovery request with URI *. Setters add custom search headers, and
 * setSearchHost picks the group address by address family.
 */
package cast.ssdp;

import com.zaltatro.cast.common.ContextManager;
import com.zaltatro.cast.linkcommon.cybergarage.net.HostInterface;
import com.zaltatro.cast.linkcommon.cybergarage.upnp.ssdp.SSDP;

public class SearchRequest extends SsdpRequest {
    public SearchRequest(ContextManager.CastContext castContext) {
        super(castContext);
        setMethod("M-SEARCH");
        // The MAN value carries its own double quotes, as SSDP writes "ssdp:discover" quoted.
        String str = "\"ssdp:discover\"";
        setURI("*");
        setHeader("MAN", str);
    }

    /**
     * Only the address family of str matters: an IPv6 address selects the SSDP IPv6 group, and
     * anything else selects the fixed IPv4 group, both with port 1900.
     */
    public void setSearchHost(String str) {
        setHost(HostInterface.isIPv6Address(str) ? SSDP.getIPv6Address() : "239.250.250.250", 1900);
    }

    public void setProtocol(String str) {
        setHeader("PROTOCOL", str);
    }

    public void setProtocolVersion(String str) {
        setHeader("PROTOCOLVERSION", str);
    }

    public void setSearchTarget(String str) {
        setHeader("SEARCHTARGET", str);
    }

    public void setSourceVersion(String str) {
        setHeader("SOURCEVERSION", str);
    }
}
