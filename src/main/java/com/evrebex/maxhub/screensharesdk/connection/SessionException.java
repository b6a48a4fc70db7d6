/*
 * Wraps an ErrorInfo and builds the exception message as "message (type/code)", so one log line
 * carries all three. getErrorInfo gives back the fields for handling.
 */
package com.evrebex.maxhub.screensharesdk.connection;

import com.evrebex.maxhub.screensharesdk.common.exception.ErrorInfo;

/**
 * A board session step failed; the error says which.
 */
public class SessionException extends Exception {
    private final ErrorInfo errorInfo;

    public SessionException(ErrorInfo errorInfo) {
        super(errorInfo.getMessage() + " (" + errorInfo.getType() + "/" + errorInfo.getErrorCode() + ")");
        this.errorInfo = errorInfo;
    }

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }
}
