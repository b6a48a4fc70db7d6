/*
 * Keeps a process-wide, name-keyed registry of LogBuffers, which BufferMap also wraps, and derives
 * the log directory from the current package. setPackageName stores the package and creates the
 * base directory; getBufferDir then picks the per-package or default path.
 */
package logbuffer

import android.os.Environment
import android.util.ArrayMap
import com.vivo.logbuffer.common.log.LogBuffer
import java.io.File
import java.util.concurrent.Executor
import logstore.BufferMap

object LogBufferManager {
    private val tag: String = "LogBufferManager"
    private val buffers: ArrayMap<String, LogBuffer> = ArrayMap()
    private val store: BufferMap = BufferMap(buffers)

    /**
     * Synchronized so concurrent registrations on the ArrayMap run one at a time; null is ignored.
     */
    @Synchronized
    fun register(buffer: LogBuffer?) {
        if (buffer != null) {
            buffers[buffer.getName()] = buffer
        }
    }

    var isDebug = false
        private set

    private val logDir: String = Environment.getDataDirectory().absolutePath + "/bbklog/logbuffer"
    private var currentPackage: String = ""

    fun setPackageName(packageName: String?) {
        // Null maps to the empty string, so getBufferDir returns the default subdirectory.
        currentPackage = packageName ?: ""
        ensureDirectory()
    }

    // Falls back to a "default" subdirectory when no package is set
    fun getBufferDir(): String {
        return if (currentPackage.isEmpty()) {
            "$logDir/default"
        } else {
            "$logDir/$currentPackage"
        }
    }

    var isEnabled: Boolean = true
        private set

    var executor: Executor? = null
        private set

    // Creates the log directory accessible to all users
    fun ensureDirectory() {
        val dir = File(logDir)
        // Only the base logDir is created here, and its permissions are set only when it did not
        // exist yet.
        if (!dir.exists()) {
            dir.mkdirs()
            dir.setReadable(true, false)
            dir.setWritable(true, false)
            dir.setExecutable(true, false)
        }
    }
}
