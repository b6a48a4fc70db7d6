/*
 * Mutable holder for one Session, exposed as a public field that callers read or replace directly.
 */
package com.vivo.castmodule;

import com.vivo.castsdk.sdk.common.gson.Session;

public class SessionHolder {
    //会话
    public Session session;

    public SessionHolder(Session session) {
        this.session = session;
    }
}
