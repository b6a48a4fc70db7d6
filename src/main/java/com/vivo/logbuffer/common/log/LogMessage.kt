package com.vivo.logbuffer.common.log

/**
 * Holds one log entry's fields and a printer that renders the entry as text.
 */
public interface LogMessage {
    public var message: String?
    public val timestamp: Long
    public val level: LogLevel
    public val tag: String
    public val throwable: Throwable?
    public val printer: (LogMessage) -> String
}
