/*
 * Gathers a LogBuffer's name, size, flags and callback through chained setters; build constructs
 * the buffer, applies the nullable settings and registers it with LogBufferManager under its name.
 */
package logbuffer

import com.vivo.logbuffer.common.log.LogBuffer
import java.util.concurrent.Executor
import logcallback.BufferCallback
import vivo.util.VLog

class LogBufferBuilder {
    private var name: String = "default"
    private var bufferSize: Int = 100
    private var executor: Executor? = null
    private var autoFlush: Boolean? = null
    private var consoleEnabled: Boolean? = null
    private var callback: BufferCallback? = null

    fun setName(name: String): LogBufferBuilder {
        this.name = name
        return this
    }

    fun setBufferSize(bufferSize: Int): LogBufferBuilder {
        // Values above 2000 are clamped, so 5000 becomes 2000; smaller values, including zero or
        // negative ones, are kept as given.
        if (bufferSize > 2000) {
            VLog.w("FFPM", "Warn. Your buffer size exceeds 2000, force it to 2000!")
            this.bufferSize = 2000
        } else {
            this.bufferSize = bufferSize
        }
        return this
    }

    fun build(): LogBuffer {
        val lb = LogBuffer(this.name, bufferSize, executor)
        lb.setAutoFlush(autoFlush)
        lb.setConsoleEnabled(consoleEnabled)
        lb.setCallback(callback)
        // A later buffer with the same name replaces the earlier one in the registry.
        LogBufferManager.register(lb)
        return lb
    }
}
