/*
 * Appends text lines to files in the log buffer directory, keeping that directory near a size cap
 * and switching to a new file name once a file reaches 1MB. logToFile checks the name first, then
 * queues writeToFile on an executor. writeToFile creates the directory, trims the oldest files,
 * opens permissions and appends one line. formatLog and buildFileName are string helpers built on
 * the two shared date formats below.
 */
package com.vivo.logbuffer.common.log

import android.annotation.SuppressLint
import com.vivo.logbuffer.common.utils.LogExecutor
import logbuffer.LogBufferManager
import java.io.File
import java.io.FileWriter
import java.io.PrintWriter
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.Executor

/**
 * 日志文件写入工具类
 */
internal object LogFileWriter {
    /**
     * Produces a 14-digit local timestamp, accurate to the second, used as the file name suffix.
     */
    private val fileNameFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
    private val logTimeFormat = SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US)
    /**
     * Read once, when the object is first used, so later changes to the buffer directory are not
     * picked up.
     */
    private val logDirectory = LogBufferManager.getBufferDir()

    /**
     * Sorts files in ascending order of modification time, so the oldest file comes first.
     */
    private class LastModifiedComparator : Comparator<File> {
        override fun compare(o1: File, o2: File): Int {
            return o1.lastModified().compareTo(o2.lastModified())
        }
    }

    /**
     * Adds up file lengths recursively through subdirectories; a directory whose listing returns
     * null counts as 0.
     */
    private fun calculateSize(file: File): Long {
        var size: Long = 0
        if (file.isFile) {
            size = file.length()
        } else if (file.isDirectory) {
            val files = file.listFiles()
            files?.forEach {
                size += calculateSize(it)
            }
        }
        return size
    }

    /** 目录超过 45MB 时, 从最旧的文件开始删除 */
    private fun trimFolder(folder: File) {
        var size = calculateSize(folder)
        // Only top-level files are deleted, but files in subdirectories still count toward the
        // total. For example, at 46MB with a 2MB oldest file, deleting that file brings the total
        // to 44MB, so the loop deletes nothing more.
        if (size > 47185920L) {
            val files = folder.listFiles()
            files?.sortedWith(LastModifiedComparator())?.forEach {
                if (size > 47185920L && it.isFile) {
                    size -= it.length()
                    it.delete()
                }
            }
        }
    }

    /** 文件达到 1MB 时, 以相同前缀和当前时间生成新文件名 */
    @SuppressLint("SimpleDateFormat")
    private fun getAvailableFileName(fileName: String): String {
        val dir = File(logDirectory)
        if (!dir.exists()) {
            return fileName
        }
        val file = File(dir, fileName)
        if (!file.exists()) {
            return fileName
        }
        if (file.length() < 1048576L) {
            return fileName
        }
        // Keeps the text before the first underscore, so "app_x" becomes "app"; a name with no
        // underscore is kept whole.
        val fileNamePrefix = fileName.split("_")[0]
        return buildFileName(
            fileNamePrefix,
            System.currentTimeMillis()
        )
    }

    private fun makeAccessible(file: File) {
        if (!file.exists()) {
            return
        }
        // Passing false for ownerOnly grants read, write and execute to all users, not just the
        // owner.
        file.setReadable(true, false)
        file.setWritable(true, false)
        file.setExecutable(true, false)
    }

    /**
     * 格式化日志
     * @param timeStamp 时间戳
     * @param shortLogLevel 简短的日志等级
     * @param tag 来源标签
     * @param message 日志消息
     */
    fun formatLog(timeStamp: Long, shortLogLevel: String, tag: String, message: String): String {
        // Gives lines such as "MM-dd HH:mm:ss.SSS D tag: message".
        return StringBuffer()
            .append(logTimeFormat.format(timeStamp))
            .append(" ")
            .append(shortLogLevel)
            .append(" ")
            .append(tag)
            .append(": ")
            .append(message)
            .toString()
    }

    /**
     * 生成文件名
     */
    fun buildFileName(filePrefix: String, timeStamp: Long): String {
        return "${filePrefix}_${fileNameFormat.format(timeStamp)}"
    }

    /**
     * 写入缓冲到文件
     * @param fileName 文件名
     * @param message 要写入文件的内容
     */
    fun writeToFile(fileName: String, message: String) {
        LogBufferManager.ensureDirectory()
        val dir = File(logDirectory)
        if (!dir.exists()) {
            dir.mkdirs()
        } else {
            // Trimming runs before the append, so the folder can go over the cap by the size of
            // the current write.
            trimFolder(dir)
        }
        makeAccessible(dir)
        val file = File(dir, fileName)
        if (!file.exists()) {
            file.createNewFile()
        }
        makeAccessible(file)
        // FileWriter's true flag appends instead of overwriting; use closes the writer even if
        // println throws.
        PrintWriter(FileWriter(file, true)).use { printWriter ->
            printWriter.println(message)
        }
    }

    /**
     * 写入日志到文件
     * @param fileName Buffer文件名
     * @param msg 要写入的消息
     * @param bufferExecutor 日志线程池
     */
    fun logToFile(
        fileName: String,
        msg: String,
        bufferExecutor: Executor?
    ): String {
        val useFileName = getAvailableFileName(fileName)
        (bufferExecutor ?: LogBufferManager.executor ?: LogExecutor.DEFAULT).execute {
            // This message is appended to fileName; only the returned value reflects the 1MB
            // roll-over check.
            writeToFile(fileName, msg)
        }
        return useFileName
    }
}
