/*
 * Fallback printer that renders a message through its string form.
 */
@file:JvmName("LogMessageImplKt")

package com.vivo.logbuffer.common.log

public val DEFAULT_PRINTER: (LogMessage) -> String =
    { msg: LogMessage -> "Unknown message: ${msg}" }
