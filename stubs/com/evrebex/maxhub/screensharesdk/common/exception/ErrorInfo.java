// Stand-in for com.evrebex.maxhub.screensharesdk.common.exception.ErrorInfo (the MaxHub SDK's error
// table, not served): the session errors SessionManager raises, each a code and a message; the
// shared instances carry the last lower-level code set on them, as SessionManager uses them.
package com.evrebex.maxhub.screensharesdk.common.exception;

public class ErrorInfo {
    public static final ErrorInfo ERROR_CONNECT_FAIL = new ErrorInfo(1001, "connect to the board failed");
    public static final ErrorInfo ERROR_PROTOCOL_BUFFER_EXCEPTION = new ErrorInfo(1002, "unreadable reply from the board");
    public static final ErrorInfo ERROR_SAFEMODE_RESPONSE_TIMEOUT = new ErrorInfo(1003, "no pin code verdict from the board");
    public static final ErrorInfo ERROR_REQUEST_MIRROR_REJECTED = new ErrorInfo(1004, "the board refused the mirror");

    private final int type;
    private final String message;
    private volatile int errorCode;

    public ErrorInfo(int type, String message) {
        this.type = type;
        this.message = message;
    }

    /** A connect failure carrying the lower-level code of the cause (if any). */
    public static ErrorInfo genConnectFailError(ErrorInfo cause) {
        ErrorInfo info = new ErrorInfo(ERROR_CONNECT_FAIL.type, ERROR_CONNECT_FAIL.message);
        if (cause != null) {
            info.errorCode = cause.errorCode;
        }
        return info;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
