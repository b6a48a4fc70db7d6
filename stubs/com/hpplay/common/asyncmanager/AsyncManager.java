// Stand-in for the LeLink cast SDK (com.hpplay, vendor, not served): runs HTTP tasks on background threads
// (HttpURLConnection) and hands each back to its listener there.
package com.hpplay.common.asyncmanager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AsyncManager {
    private static final AsyncManager INSTANCE = new AsyncManager();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private AsyncManager() {
    }

    public static AsyncManager getInstance() {
        return INSTANCE;
    }

    public void exeHttpTask(AsyncHttpParameter request, AsyncHttpRequestListener listener) {
        executor.execute(() -> {
            try {
                request.out = run(request.in);
            } catch (IOException | RuntimeException e) {
                request.out = null;
            }
            if (listener != null) {
                listener.onRequestResult(request);
            }
        });
    }

    private static AsyncHttpParameter.Out run(AsyncHttpParameter.In in) throws IOException {
        boolean get = in.requestMethod == 0;
        String params = in.params == null ? "" : in.params;
        HttpURLConnection conn = (HttpURLConnection) new URL(get ? in.requestUrl + params : in.requestUrl).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (!get) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(params.getBytes(StandardCharsets.UTF_8));
                }
            }
            AsyncHttpParameter.Out out = new AsyncHttpParameter.Out();
            try (InputStream is = conn.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = is.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
                out.result = body.toString("UTF-8");
            }
            return out;
        } finally {
            conn.disconnect();
        }
    }
}
