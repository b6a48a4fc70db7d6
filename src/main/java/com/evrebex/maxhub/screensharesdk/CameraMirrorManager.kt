/*
 * Runs camera-based mirroring on top of MirrorManager. initCamera joins a hardware encoder and a
 * Camera2 preview into one CameraEncoder, and the base class's encode callbacks then start and
 * stop that encoder. Encoded frames leave through InitCameraEncodeListener into DataSource. Every
 * camera call goes through mCameraEncoder with a safe call, so before initCamera they do nothing.
 * Only mirrorSuccess sets the status to CAMERA_MIRRORING, and isMirroring reports just that state.
 */
package com.evrebex.maxhub.screensharesdk

import android.app.Activity
import android.util.Log
import android.view.TextureView
import com.evrebex.maxhub.mobile.protocol.newprotocol.mirror.MirrorProtocolService
import com.evrebex.maxhub.screensharesdk.status.MirrorStatus
import com.tdcq.cameralib.CameraEncoder
import com.tdcq.cameralib.camera.camera2.Camera2Impl
import com.tdcq.cameralib.codec.hard.HardEncoder

/**
 * @describe: 用于管理相机镜像的管理类
 */
class CameraMirrorManager : MirrorManager() {
    private var mCameraEncoder: CameraEncoder? = null

    fun isCameraMirroring(): Boolean {
        return mStatus == MirrorStatus.CAMERA_MIRRORING
    }

    override fun isMirroring(): Boolean {
        return isCameraMirroring()
    }

    fun startCameraMirror() {
        // The protocol service is created, with this manager as its argument, only when none
        // exists yet, so a repeated start reuses it.
        if (mService == null) {
            mService = MirrorProtocolService(this)
        }
        super.startMirror()
    }

    fun initCamera(cameraMirrorActivity: Activity, textureView: TextureView) {
        //1.创建HardEncoder实例，用于编码
        val encoder = HardEncoder(InitCameraEncodeListener())
        // The encoder and the camera both get 1280x720, so captured frames match the encoder's
        // input size.
        encoder.initEncoder(DEFAULT_CAMERA_RECORD_WIDTH, DEFAULT_CAMERA_RECORD_HEIGHT)

        //2.创建BaseCameraImpl
        val implCamera = Camera2Impl(cameraMirrorActivity, textureView)
        implCamera.setDefaultResolution(
            DEFAULT_CAMERA_RECORD_WIDTH,
            DEFAULT_CAMERA_RECORD_HEIGHT
        )

        //3.绑定BaseCameraImpl与IEncoder
        implCamera.initEncoder(encoder)
        // The camera takes the encoder's supported color format only after the encoder is bound to
        // it.
        implCamera.initColorFormat(encoder.encoderSupportColorFormat)

        mCameraEncoder = CameraEncoder(cameraMirrorActivity, textureView)
        mCameraEncoder?.initCameraEncoder(implCamera, encoder)
    }

    fun openCamera() {
        Log.d(TAG, "openCamera ")
        mCameraEncoder?.openCamera()
    }

    fun closeCamera() {
        // The encoder stops before the camera closes.
        mCameraEncoder?.stopEncoder()
        mCameraEncoder?.closeCamera()
        Log.d(TAG, "closeCamera ")
    }

    fun switchCamera() {
        mCameraEncoder?.switchCamera()
        Log.d(TAG, "switchCamera ")
    }

    fun destroyCameraMirror() {
        // The camera closes first, and then the base class tears down the mirror session.
        closeCamera()
        destroyMirror()
    }

    override fun mirrorSuccess() {
        // The global ScreenShare status and this manager's own mStatus are both set before the
        // base class handles the success.
        ScreenShare.getInstance().setStatus(ScreenShareStatus.CAMERA_MIRRORING)
        mStatus = MirrorStatus.CAMERA_MIRRORING
        super.mirrorSuccess()
        Log.d(TAG, "onMirrorSuccess ")
    }

    override fun onMirrorStartEncode() {
        super.onMirrorStartEncode()
        //开始编码
        mCameraEncoder?.startEncoder()
    }

    override fun onMirrorStopEncode() {
        super.onMirrorStopEncode()
        //停止编码
        mCameraEncoder?.stopEncoder()
    }

    override fun stopMirror() {
        super.stopMirror()
        Log.d(TAG, "stopMirror ")
    }

    override fun destroy() {
        super.destroy()
        // The base teardown runs first, then destroyCameraMirror, which also calls destroyMirror,
        // and listeners are removed last.
        destroyCameraMirror()
        removeAllListener()
    }

    override fun onResolutionChange(width: Int, height: Int) {
        Log.d(TAG, "onResolutionChange " + width + "  " + height)
    }

    override fun onBufferCountFeedback(bufferCount: Int) {
        Log.d(TAG, "onBufferCountFeedback")
    }

    /**
     * Buffer-full notices are ignored here.
     */
    override fun onBufferIsFull(isFull: Boolean) {
    }

    companion object {
        private val TAG = CameraMirrorManager::class.java.simpleName
        private const val DEFAULT_CAMERA_RECORD_WIDTH = 1280 //宽度 像素
        private const val DEFAULT_CAMERA_RECORD_HEIGHT = 720 //高度 像素
    }
}
