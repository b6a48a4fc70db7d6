/*
 * Holds one HTTP request's URL, headers, query parameters, optional path and body. The header and
 * parameter maps are turned into library types once at construction, so the getters return them
 * ready to send.
 */
package app.http;

import com.loopj.android.http.RequestParams;
import com.vivo.xuanyuan.util.RequestUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

import java.util.Map;

public class HttpRequestData {
  private String url;
  private Header[] headers;
  private String path;
  private RequestParams params;
  private HttpEntity body;

  public HttpRequestData(
      String url,
      String path,
      Map<String, String> headers,
      Map<String, String> params,
      HttpEntity body) {
    super();
    this.url = url;
    this.path = path;
    this.headers = RequestUtils.toHeaders(headers);
    this.params = RequestUtils.toRequestParams(params);
    this.body = body;
  }

  /**
   * Shorter form for requests without a path or body; both stay null.
   */
  public HttpRequestData(String url, Map<String, String> headers, Map<String, String> params) {
    super();
    this.url = url;
    this.headers = RequestUtils.toHeaders(headers);
    this.params = RequestUtils.toRequestParams(params);
  }

  public Header[] getHeaders() {
    return headers;
  }

  public RequestParams getParams() {
    return params;
  }

  public String getUrl() {
    return url;
  }
}
