// Stand-in for the LeLink cast SDK (com.hpplay, vendor, not served): how a cloud plug-in decodes the answers of its
// HTTP tasks and what headers it sends.
package com.hpplay.common.utils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;

import java.util.Map;

public abstract class HttpEncrypt {
    public abstract String decode(AsyncHttpParameter.Out out);

    public abstract Map<String, String> buildHeader();
}
