// Stand-in for com.evrebex.maxhub.aircode.AirCodeManager (the board maker's QR code library, not
// served). Plain format read here: "<anything>?ip=..&port=..&ssid=..&pwd=..&apip=..&ver=..&name=.."
// (URL-encoded values); without a '?' the whole text is the query. Unknown keys are skipped.
package com.evrebex.maxhub.aircode;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class AirCodeManager {

    /** An absent or unreadable text gives empty content (no address, port 0). */
    public static QrcodeContent parseQrcodeContent(String text) {
        QrcodeContent content = new QrcodeContent();
        if (text == null) {
            return content;
        }
        String query = text.indexOf('?') >= 0 ? text.substring(text.indexOf('?') + 1) : text;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            String value = decode(pair.substring(eq + 1));
            switch (key) {
                case "ip": content.localIp = value; break;
                case "port":
                    try {
                        content.port = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                        content.port = 0;
                    }
                    break;
                case "ssid": content.ssid = value; break;
                case "pwd": content.password = value; break;
                case "apip": content.apIp = value; break;
                case "ver": content.version = value; break;
                case "name": content.deviceName = value; break;
                default: break;
            }
        }
        return content;
    }

    /** Codes of the first protocol generation carry version 1.x (the old protobuf protocol). */
    public static boolean isFirstVersion(String version) {
        return version != null && (version.equals("1") || version.startsWith("1."));
    }

    /** Version 2.x boards speak the newer protocol. */
    public static boolean isSecondVersion(String version) {
        return version != null && (version.equals("2") || version.startsWith("2."));
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }
}
