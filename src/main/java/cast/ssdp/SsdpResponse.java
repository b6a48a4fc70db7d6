/*
 * HTTP 1.1 response used for SSDP replies. Its setters each store one upper-case custom header,
 * and getResponseString renders the status line and headers as a single text message.
 */
package cast.ssdp;

import com.zaltatro.cast.common.ContextManager;
import com.zaltatro.cast.linkcommon.cybergarage.http.HTTPResponse;

public class SsdpResponse extends HTTPResponse {
    public SsdpResponse(ContextManager.CastContext castContext) {
        super(castContext);
        setVersion("1.1");
    }

    public void setDeviceId(String str) {
        setHeader("DEVICEID", str);
    }

    public void setIp(String str) {
        setHeader("IP", str);
    }

    public void setMyName(String str) {
        setHeader("MYNAME", str);
    }

    public void setPort(String str) {
        setHeader("PORT", str);
    }

    public void setProtocol(String str) {
        setHeader("PROTOCOL", str);
    }

    public void setProtocolVersion(String str) {
        setHeader("PROTOCOLVERSION", str);
    }

    /**
     * The message is the status line, then the header block, then a closing CRLF; no body is
     * appended, so the text ends right after the headers.
     */
    public String getResponseString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getStatusLineString());
        sb.append(getHeaderString());
        sb.append("\r\n");
        return sb.toString();
    }

    public void setService(String str) {
        setHeader("SERVICE", str);
    }

    public void setSinkVersion(String str) {
        setHeader("SINKVERSION", str);
    }
}
