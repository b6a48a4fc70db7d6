/*
 * Builds an SSDP NOTIFY request with request URI *. Each setter stores one upper-case custom
 * header, such as DEVICEID, IP or PORT, as plain text.
 */
package cast.ssdp;

import com.zaltatro.cast.common.ContextManager;

public class NotifyRequest extends SsdpRequest {
    public void setDeviceId(String str) {
        setHeader("DEVICEID", str);
    }

    /**
     * HTTP version 1.1 comes from the SsdpRequest constructor, so only the method and URI are set
     * here.
     */
    public NotifyRequest(ContextManager.CastContext castContext) {
        super(castContext);
        setMethod("NOTIFY");
        setURI("*");
    }

    public void setIp(String str) {
        setHeader("IP", str);
    }

    public void setMyName(String str) {
        setHeader("MYNAME", str);
    }

    public void setNts(String str) {
        setHeader("NTS", str);
    }

    /**
     * The port travels as a header string, so callers convert numeric ports themselves.
     */
    public void setPort(String str) {
        setHeader("PORT", str);
    }

    public void setProtocol(String str) {
        setHeader("PROTOCOL", str);
    }

    public void setProtocolVersion(String str) {
        setHeader("PROTOCOLVERSION", str);
    }

    public void setService(String str) {
        setHeader("SERVICE", str);
    }

    public void setSinkVersion(String str) {
        setHeader("SINKVERSION", str);
    }
}
