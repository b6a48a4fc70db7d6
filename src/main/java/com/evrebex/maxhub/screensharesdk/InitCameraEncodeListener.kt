/*
 * Hands each encoded camera frame and its size to the shared DataSource controller. The frame is
 * stamped with the current System.nanoTime in microseconds, not the encoder's timestamp.
 */
package com.evrebex.maxhub.screensharesdk

import com.evrebex.maxhub.mobile.protocol.newprotocol.mirror.projection.DataSource
import com.tdcq.cameralib.codec.IEncodeListener

/**
 * @describe:用该类初始化相机推流时传入的编码回调监听
 */
internal class InitCameraEncodeListener : IEncodeListener {
    override fun onEncodeData(data: ByteArray, size: Int, timeStamp: Int) {
        DataSource.getInstance().dataController.addPackage(data, size, System.nanoTime() / 1000)
    }
}
