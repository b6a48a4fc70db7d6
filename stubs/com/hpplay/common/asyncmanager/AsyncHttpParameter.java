// Stand-in for the LeLink cast SDK (com.hpplay, vendor, not served): one HTTP task, what goes in and what came out.
package com.hpplay.common.asyncmanager;

public class AsyncHttpParameter {
    public static class In {
        public final String requestUrl;
        public final String params;
        /** 0: GET with the params after the URL; otherwise POST with the params as the body. */
        public int requestMethod;

        In(String requestUrl, String params) {
            this.requestUrl = requestUrl;
            this.params = params;
        }
    }

    public static class Out {
        public String result;
    }

    public final In in;
    /** Null until the task got an answer. */
    public volatile Out out;

    public AsyncHttpParameter(String url, String params) {
        in = new In(url, params);
    }
}
