package cloudstorage;

import android.content.Context;

import com.vivo.xuanyuan.services.request.PutObjectRequest;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

import http.UploadCallback;
import httpresponse.ResponseInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the vendor object-storage client (its servers can't be had and no run calls them):
 * an upload copies the file into this app's local store, files/cloudstorage/<bucket>/<key>, and
 * reports the outcome through the callback as the real client would, the stored file's location in
 * the Location header; the endpoint names the vendor's server and is not used. Uploads are refused
 * while the configuration is not enabled.
 */
public class CloudClient {
    private final Context context;
    private CloudConfig config = CloudConfig.create();

    public CloudClient(String accessKey, String secretKey, Context context) {
        this.context = context.getApplicationContext();
    }

    public void setConfig(CloudConfig config) {
        this.config = config;
    }

    public void setEndpoint(String endpoint) {
    }

    public void putObject(PutObjectRequest request, UploadCallback callback) {
        callback.onTaskStart();
        if (!config.isEnabled()) {
            callback.onTaskFailure(403, new ResponseInfo(403, "uploads disabled"), new Header[0], "disabled", null);
            callback.onTaskFinish();
            return;
        }
        File dir = new File(context.getFilesDir(), "cloudstorage/" + request.getBucket());
        File target = new File(dir, request.getKey());
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            long total = request.getFile().length();
            long done = 0;
            try (InputStream in = new FileInputStream(request.getFile());
                 OutputStream out = new FileOutputStream(target)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    done += n;
                    callback.onProgress(total == 0 ? 1.0 : (double) done / total);
                }
            }
            callback.onTaskSuccess(200, new Header[]{new BasicHeader("Location", target.toURI().toString())});
        } catch (IOException e) {
            callback.onTaskFailure(500, new ResponseInfo(500, e.getMessage()), new Header[0], e.getMessage(), e);
        }
        callback.onTaskFinish();
    }
}
