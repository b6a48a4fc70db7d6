package com.evrebex.maxhub.mobile.protocol.newprotocol.sessionaudit;

import com.evrebex.maxhub.mobile.protocol.base.SessionAudit;

/**
 * The board's audit of the session in the new protocol: who hears it.
 */
public class NewSessionAuditService implements SessionAudit.Service {
    private volatile SessionAudit.Listener mListener;

    @Override
    public void setListener(SessionAudit.Listener listener) {
        mListener = listener;
    }
}
