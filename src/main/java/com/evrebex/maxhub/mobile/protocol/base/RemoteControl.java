package com.evrebex.maxhub.mobile.protocol.base;

/**
 * A service of the board that the share creates per session; nothing is asked of it yet.
 */
public class RemoteControl {

    public interface Service {
    }
}
