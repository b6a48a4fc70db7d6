/*
 * Holds a single mutable Session reference in a public field.
 */
package com.vivo.castmodule;

import com.vivo.castsdk.sdk.common.gson.Session;

public class SessionWrapper {
    public Session session; // 会话

    public SessionWrapper(Session session) {
        this.session = session;
    }
}
