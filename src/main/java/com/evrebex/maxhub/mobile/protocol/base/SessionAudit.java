package com.evrebex.maxhub.mobile.protocol.base;

/**
 * The board's audit of the session (whether its user lets this phone in).
 */
public class SessionAudit {

    public interface Service {
        void setListener(Listener listener);
    }

    public interface Listener {
    }
}
