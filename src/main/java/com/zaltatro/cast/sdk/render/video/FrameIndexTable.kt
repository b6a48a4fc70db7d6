/*
 * Maps presentation times to frame indices in a 4096-slot table keyed by the low 12 bits, so times
 * 4096 apart share a slot.
 */
package com.zaltatro.cast.sdk.render.video

import java.util.concurrent.atomic.AtomicLongArray

class FrameIndexTable {

  private val frameIndices = AtomicLongArray(4096)

  fun storeFrameIndex(presentationTime: Long, frameIndex: Long) {
    val index = presentationTime and 4095
    frameIndices.set(index.toInt(), frameIndex)
  }

  fun getFrameIndex(presentationTime: Long): Long {
    return frameIndices.get((presentationTime and 4095).toInt())
  }

  fun takeFrameIndex(presentationTime: Long): Long {
    // The read and the reset to -1 happen as one atomic step.
    return frameIndices.getAndSet((presentationTime and 4095).toInt(), -1)
  }
}
