/*
 * Supplies a plain new Thread with default settings for each runnable.
 */
package com.zaltatro.cast.source.thread

import java.util.concurrent.ThreadFactory

internal object PlainThreadFactory : ThreadFactory {
    override fun newThread(runnable: Runnable) = Thread(runnable)
}
