@file:JvmName("DefaultLoggerHolder")

package com.vivo.logbuffer.common.log

/** 默认日志记录器, 取自 [CastConnectParams] 的默认实例 */
public val defaultLogger: CastConnectParams = CastConnectParams.sDefaultLogger
