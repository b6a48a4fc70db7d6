package com.vivo.logbuffer.common.log

/**
 * The level of a log entry, one for each console method of [callback.BufferCallback]: v, d, i, w, e and a.
 */
public enum class LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT
}
