@file:JvmName("DefaultLoggerHolder")

package com.vivo.logbuffer.common.log

import callback.BufferCallback

/** 默认日志记录器, 即输出到 VLog 的 [VLogPrinter] */
public val defaultLogger: BufferCallback = VLogPrinter
