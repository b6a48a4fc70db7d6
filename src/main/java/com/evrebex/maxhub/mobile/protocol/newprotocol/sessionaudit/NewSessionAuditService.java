package com.evrebex.maxhub.mobile.protocol.newprotocol.sessionaudit;

import com.evrebex.maxhub.mobile.protocol.base.SessionAudit;

/**
 * The board's audit of the session in the new protocol. The board's session stand-in sends no
 * audit, so there is nothing to tell a listener.
 */
public class NewSessionAuditService implements SessionAudit.Service {
    @Override
    public void setListener(SessionAudit.Listener listener) {
    }
}
