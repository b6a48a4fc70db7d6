/*
 * Holds the endpoint URL constants and a helper that sends a GET through the shared AsyncManager.
 * The helper encrypts the query with VIVOHttpEncrypt and logs the decoded reply. The listener
 * captures the same encoder instance, so the reply is decoded by the object that encoded the
 * request.
 */
package com.hpplay.sdk.source.business.cloud.vivo;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.source.log.SourceLog;

public class VIVOCloud {

    private static final String TAG = "VIVOCloud";

    public static final String AUTH_URL = "https://upnp-api.example/v1/sdkauth?";

    public static final String sReportLoginUrl = "https://upnp-api.example/v1/report/initialization?";


    public static final String sParseQRInfoUrl = "https://upnp-api.example/v1/parseQR?";

    public static final String sReportRelationUrl = "https://upnp-api.example/v1/report/relation?";

    public static final String sReportMirrorUrl = "https://upnp-api.example/v1/report/mirror?";


    public static final String sReportConnUrl = "https://upnp-api.example/v1/report/conn?";

    /**
     * Fire-and-forget: nothing is returned and the caller gets no outcome. The decoded response is
     * only written to the debug log.
     */
    public static void doGet(String url, String clearText) {
        VIVOHttpEncrypt vivoHttpEncrypt = new VIVOHttpEncrypt();
        AsyncHttpParameter request = new AsyncHttpParameter(url, vivoHttpEncrypt.encode(VIVOHttpEncrypt.REQUEST_TYPE_GET, clearText));
        request.in.requestMethod = 0;
        AsyncManager.getInstance().exeHttpTask(request, new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(AsyncHttpParameter request) {
                // A null out means no response object came back, so decoding and logging are
                // skipped.
                if (request.out != null) {
                    String response = vivoHttpEncrypt.decode(request.out);
                    SourceLog.d(TAG, "doGet url: " + url + ", response = " + response);
                }
            }
        });
    }

}
