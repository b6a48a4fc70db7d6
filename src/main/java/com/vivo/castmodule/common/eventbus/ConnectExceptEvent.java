/*
 * Holds an error code and message, set by the constructor and kept in public mutable fields.
 */
package com.vivo.castmodule.common.eventbus;

public class ConnectExceptEvent {

    public ConnectExceptEvent(int errorCode, String errorMsg){
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int errorCode;
    public String errorMsg;
}
