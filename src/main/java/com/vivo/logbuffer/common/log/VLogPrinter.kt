/*
 * Passes each callback level to the matching VLog static method, handing on the tag, message and
 * throwable unchanged.
 */
package com.vivo.logbuffer.common.log

import callback.BufferCallback
import vivo.util.VLog

/**
 * 该实现将日志输出到 [VLog] 的静态依赖上
 *
 * @see VLog
 */
internal object VLogPrinter : BufferCallback {
    override fun v(tag: String?, msg: String?, throwable: Throwable?) {
        VLog.v(tag, msg, throwable)
    }

    override fun d(tag: String?, msg: String?, throwable: Throwable?) {
        // Only the tag and message reach VLog here; the throwable is not passed on.
        VLog.d(tag, msg)
    }

    override fun i(tag: String?, msg: String?, throwable: Throwable?) {
        VLog.i(tag, msg, throwable)
    }

    override fun w(tag: String?, msg: String?, throwable: Throwable?) {
        VLog.w(tag, msg, throwable)
    }

    override fun e(tag: String?, msg: String?, throwable: Throwable?) {
        VLog.e(tag, msg, throwable)
    }

    override fun a(tag: String?, msg: String?, throwable: Throwable?) {
        // Level a is sent to VLog.wtf.
        VLog.wtf(tag, msg, throwable)
    }
}
