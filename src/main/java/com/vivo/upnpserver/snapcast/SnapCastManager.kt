/*
 * Runs a silent cast to one target device chosen by its wfdMac. startSnapCast launches
 * executeCastingFlow on a main-thread scope, which sets a Searching state and starts a device
 * search up to three times. Outside callbacks drive the rest through the shared state flow:
 * onDeviceListUpdate matches the list against the target and moves to Connecting,
 * onDeviceConnected moves to Casting, and onDeviceDisconnected or a command ends the cast. Each
 * reported outcome goes out through notifyResult as a permission-guarded broadcast, and ending
 * codes return the state to Idle through clearSnapCastTarget, which also releases the long-task
 * hold taken at start.
 */
package com.vivo.upnpserver.snapcast

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.Surface

import app.cast.WifiDisplayController
import app.device.RemoteDevice2
import app.presentation.BackgroundCastUtil
import app.upnp.CastManager
import app.upnp.UpnpDeviceManager

import config.ReportConfig

import com.vivo.obvezo.obdeto.bean.ScanDevice
import com.vivo.upnpserver.application.UpnpApplication
import com.vivo.upnpserver.utils.AppConstants
import com.vivo.upnpserver.utils.Logger2
import com.vivo.upnpserver.utils.UpnpUtils

import java.lang.reflect.Method
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first

import search.DeviceSearchListener

/**
 * 快捕投屏管理：按目标 wfdMac 搜索设备、发起连接并广播结果
 */
object SnapCastManager {

    /** The Java callers reach this object as SnapCastManager.instance and SnapCastManager.Companion. */
    @JvmField val instance: SnapCastManager = this
    @JvmField val Companion: SnapCastManager = this

    /**
     * States of one cast. Idle means nothing runs, and each ActiveState carries the request
     * params, exposed both as params and as p. Searching records the attempt number (1 to 3) and
     * whether the first list update is still awaited. Connecting holds the matched device, and
     * Casting holds the surface captured when the connection succeeded, which may be null.
     */
    sealed class CastState {
        data object Idle : CastState()
        sealed class ActiveState(val params: SilentCastParams) : CastState() {
            data class Searching(
                val p: SilentCastParams,
                val attempt: Int,
                val isAwaitingFirstUpdate: Boolean
            ) : ActiveState(p)
            data class Connecting(
                val p: SilentCastParams,
                val device: RemoteDevice2
            ) : ActiveState(p)
            data class Casting(
                val p: SilentCastParams,
                val surface: Surface?
            ) : ActiveState(p)
        }
    }

    /**
     * Launched steps all run on the main thread, and SupervisorJob keeps one failed child from
     * cancelling the scope for later casts.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private val state = MutableStateFlow<CastState>(CastState.Idle)
    private val stateFlow = state.asStateFlow()
    /**
     * Job of the running executeCastingFlow, which clearSnapCastTarget cancels and sets to null.
     */
    private var castJob: Job? = null
    /**
     * Holds the instance that initLongTask builds by reflection, while the three Method fields
     * below are its acquire, release and held-check calls. If the lookup fails they stay null, and
     * the hold and release helpers then do nothing.
     */
    private var longTask:Any? = null
    private var acquireTaskMethod:Method?=null
    private var releaseTaskMethod:Method?= null
    private var isHeldMethod:Method?=null
    /**
     * Set when Bluetooth going off stopped a cast, and reset only by clearBleOffFlag.
     */
    var isBleOffStopped = false
    private val searchCallback = DeviceSearchListener { r -> onSearchEvent(r) }

    /**
     * 解析并执行命令：1 暂停，2 恢复，3 停止，4/5 保存音量通道
     */
    fun dispatchAction(type: Int) {
        // Commands are dropped unless a cast is active on a non-overseas, non-tablet build, so a
        // stop (3) while Idle does nothing.
        if (!isCastingToSnapScreen()) return

        when (type) {
            1 -> pauseScreen()
            2 -> resumeScreen()
            3 -> stopCasting()
            // Codes 4 and 5 only store the volume channel as STATE_NONE or STATE_ACTIVE and leave
            // the cast state unchanged.
            4 -> UpnpUtils.saveVolumeChannel(UpnpApplication.getInstance().applicationContext,AppConstants.STATE_NONE)
            5 ->  UpnpUtils.saveVolumeChannel(UpnpApplication.getInstance().applicationContext,AppConstants.STATE_ACTIVE)
            else -> Logger2.i("SnapCastManager", "unknown type: $type")
        }
    }

    /**
     * Searching and Connecting count as casting here, not only Casting. The notification gates and
     * the resume, pause and Bluetooth handlers all rely on this check.
     */
    fun isCastingToSnapScreen(): Boolean {
        val isCasting =
            state.value is CastState.ActiveState && !UpnpUtils.isOverseas() && !UpnpUtils.isTabletDevice()
        Logger2.i("SnapCastManager", "isCastingToSnapScreen = $isCasting, state=${state.value}")
        return isCasting
    }

    // -----------------------------------------------------------------------
    // Command Handlers
    // -----------------------------------------------------------------------

    private fun resumeScreen() {
        Logger2.i("SnapCastManager", "Resume screen execution")
        // Only Casting stores a surface. If the surface was null at connect time, the cast can't
        // be resumed, so it is stopped instead.
        if (state.value is CastState.ActiveState.Casting){
            val surface = (state.value as? CastState.ActiveState.Casting)?.surface
            if (surface == null) {
                Logger2.i("SnapCastManager", "Surface is null")
                stopCasting()
                return
            }
            Logger2.i("SnapCastManager","Resume screen")
            BackgroundCastUtil.setSurface(surface)
        }else{
            Logger2.i("SnapCastManager", "not casting ,do not resume screen: ${state.value}")
        }
    }

    private fun pauseScreen() {
        Logger2.i("SnapCastManager", "Pause screen execution")
        if (isCastingToSnapScreen()) {
            Logger2.i("SnapCastManager","Stop screen")
            // Pausing clears the surface given to BackgroundCastUtil, and resumeScreen sets the
            // one kept in Casting again.
            BackgroundCastUtil.setSurface(null)
        }
    }

    private fun stopCasting() {
        // The device is disconnected only while a Wi-Fi display cast runs, but the target is
        // cleared either way. Once the state is Idle, a later onDeviceDisconnected sends no
        // result.
        if (WifiDisplayController.isCasting(UpnpApplication.getInstance())) {
            markSnapCastSource()
            val localDevice = UpnpDeviceManager.getInstance().currentDevice
            localDevice?.disconnect()
        }
        clearSnapCastTarget()
    }

    // -----------------------------------------------------------------------
    // State Management
    // -----------------------------------------------------------------------

    fun startSnapCast(params: SilentCastParams) {
        // The long-task hold is requested before the busy check, so it is taken even for a request
        // that is turned away.
        holdLongTask()
        markSnapCastSource()

        // Only one cast runs at a time. Any ActiveState makes this request report code 4, which
        // lies in the always-notified 3..12 range and does not clear the running cast.
        if (state.value !is CastState.Idle) {
            Logger2.i("SnapCastManager", "busy,ignoring: ${state.value}")
            notifyResult(4, params)
            return
        }

        Logger2.i("SnapCastManager", "startSnapCast, params: $params")
        castJob?.cancel()

        // The flow runs asynchronously, so a match arrives later through onDeviceListUpdate rather
        // than from this call.
        castJob = scope.launch {
            executeCastingFlow(params)
        }
    }

    /**
     * Single reset point. Cancelling the job stops a suspended executeCastingFlow, the Idle state
     * makes pending delayed matches and isCastingToSnapScreen see no cast, and the long-task hold
     * is released.
     */
    fun clearSnapCastTarget() {

        Logger2.i("SnapCastManager", "clearSnapCastTarget")
        castJob?.cancel()
        castJob = null
        state.value = CastState.Idle
        releaseLongTask()
    }

    fun onDeviceListUpdate() {
        // 非搜索状态直接返回
        val currentState = state.value
        if (currentState !is CastState.ActiveState.Searching) return
        // The first update of each Searching state waits 100 ms before matching. The match then
        // runs only if the state still equals the captured data object, so a new attempt (a
        // different attempt number) or a move to Connecting or Idle in the meantime drops it.
        if (currentState.isAwaitingFirstUpdate) {
            // 首次更新：延迟 100ms 后再匹配
            Logger2.i("SnapCastManager", "onDeviceListUpdate first update,delay match")
            scope.launch {
                delay(100L)
                if (state.value == currentState) {
                    // 更新状态防止重复进入
                    state.value = currentState.copy(isAwaitingFirstUpdate = false)
                    matchAndConnect()
                }
            }
        } else {
            // 非首次更新：立即匹配
            Logger2.i("SnapCastManager", "onDeviceListUpdate match now")
            matchAndConnect()
        }
    }

    fun onDeviceConnected(device: RemoteDevice2?) {
        device ?: return

        val mutableState = state
        val currentState = mutableState.value

        if (currentState is CastState.ActiveState.Connecting) {
            // Only a connection whose serviceUrl equals the device chosen by matchAndConnect
            // completes the cast. Other devices, or any state but Connecting, are ignored.
            if (currentState.device.serviceUrl == device.serviceUrl){
                // 这是我们期待的连接
                // 标记连接来源
                markSnapCastSource()
                Logger2.i("SnapCastManager","onDeviceConnected ,snapcast is success: ${device.serviceUrl}")
                // 连接成功
                val params = currentState.p
                // The current surface is saved in Casting so resumeScreen can restore it after a
                // pause.
                val surface = BackgroundCastUtil.getSurface()
                // 1. 通知外部成功
                notifyResult(1, params)
                // 2. 进入投屏状态
                mutableState.value = CastState.ActiveState.Casting(params, surface)
                UpnpUtils.saveVolumeChannel(UpnpApplication.getInstance().applicationContext,AppConstants.STATE_ACTIVE)

                // 记录连接状态
                Settings.Global.putInt(
                    UpnpApplication.getInstance().contentResolver,
                    "upnp_connect_status",
                    2
                )
            }
        }
    }

    fun onDeviceDisconnected() {
        Logger2.i("SnapCastManager", "onDeviceDisconnected,snapcast is stop")
        markSnapCastSource()
        val result = state.value
        // Before a connection completes, the loss is reported as code 0 with null params, so the
        // broadcast's device extras are null. While Casting it is code 2 with the cast's params.
        // Both codes clear the target, and Idle reports nothing.
        when (result) {
            is CastState.ActiveState.Connecting,
            is CastState.ActiveState.Searching -> {
                notifyResult(0, null)
            }

            is CastState.ActiveState -> {
                notifyResult(2, result.params)
            }

            else -> {
            }
        }
    }

    fun onBleStatesOff() {
        Logger2.i("SnapCastManager", "onBleStatesOff")
        if (isCastingToSnapScreen()){
            Logger2.i("SnapCastManager","onBleStatesOff so stop snapcast")
            // The flag outlives the stop, so callers can tell a Bluetooth-off stop from others
            // until clearBleOffFlag runs.
            isBleOffStopped = true
            stopCasting()
        }
    }

    // -----------------------------------------------------------------------
    // Business Logic (Flow & Matching)
    // -----------------------------------------------------------------------

    private suspend fun executeCastingFlow(params: SilentCastParams) {

        // Makes three attempts, each with up to 3000 ms of search. For example, with
        // isCastAfterDisconnect true, attempt 1 first waits 3500 ms and then sets the flag to
        // false on the very object the caller passed, so attempts 2 and 3 start at once. The worst
        // case is 3500 + 3 × 3000 = 12500 ms before the failure result.
        var currentParams = params
        repeat(3) { index ->
            val attempt = index + 1

            // 1. 更新状态：开始搜索
            state.value = CastState.ActiveState.Searching(currentParams, attempt, isAwaitingFirstUpdate = true)
            Logger2.i("SnapCastManager", "executeCastingFlow]  $attempt searching")

            // 2. 冷却等待 (Cooldown)
            val delayTime = if (currentParams.isCastAfterDisconnect) 3500L else 0L
            Logger2.i("SnapCastManager","isCastAfterDisconnect：${currentParams.isCastAfterDisconnect}")
            delay(delayTime)
            currentParams.isCastAfterDisconnect = false

            
            // withTimeoutOrNull yields null after 3000 ms instead of throwing, and the wait ends
            // early once the state leaves Searching.
            try {
                // 3. 启动搜索并等待状态改变，超时返回 null
                val finalState = withTimeoutOrNull(3000L) {
                    // 启动搜索
                    startDeviceSearch()
                    // 监听状态，直到它不再是 Searching
                    state.first { searchState ->
                        // 退出条件：状态离开 Searching（进入 Connecting、Casting 或 Idle）
                        searchState !is CastState.ActiveState.Searching ||
                                searchState is CastState.ActiveState.Connecting ||
                                searchState is CastState.ActiveState.Casting
                    }
                }
                // The live state decides first. Connecting or Casting means the connection path
                // has taken over, so the flow ends without sending a result, and Idle means the
                // cast was cleared. A state still Searching falls through to the finalState check,
                // where null counts as a timeout and the loop moves on.
                when (state.value) {
                    is CastState.ActiveState.Connecting,
                    is CastState.ActiveState.Casting -> {
                        Logger2.i("SnapCastManager", "executeCastingFlow connection started, finish")
                        return // 成功，退出流程
                    }
                    is CastState.Idle -> {
                        Logger2.i("SnapCastManager", "executeCastingFlow cancelled")
                        return // 取消，退出流程
                    }
                    is CastState.ActiveState.Searching -> {
                        Logger2.i("SnapCastManager", "executeCastingFlow still searching, check timeout")
                    }
                }
                when (finalState) {
                    null -> {
                        // 超时，继续进行下一次尝试
                        Logger2.i("SnapCastManager", "executeCastingFlow 第 $attempt search timeout")
                    }
                    is CastState.ActiveState.Connecting,
                    is CastState.ActiveState.Casting -> {
                        Logger2.i("SnapCastManager", "executeCastingFlow search success,finish ")
                        return
                    }
                    is CastState.Idle -> {
                        Logger2.i("SnapCastManager", "executeCastingFlow cancel ")
                        return
                    }
                    else -> {
                    }
                }

            } catch (e: CancellationException) {
                // Reached when clearSnapCastTarget or another cancel stops the job. Code 0 is then
                // broadcast only if the state is still active.
                Logger2.e("SnapCastManager", "executeCastingFlow Cancellation")
                notifyResult(0, null)
                return
            }
        }

        Logger2.i("SnapCastManager", "executeCastingFlow max retry call failed")
        // After three timeouts the state is still Searching, so code 0 goes out with the request
        // params and clears the target.
        notifyResult(0, (state.value as? CastState.ActiveState)?.params)
    }

    private fun startDeviceSearch() {
        val p = (state.value as? CastState.ActiveState.Searching)?.p
        Logger2.i(
            "SnapCastManager",
            "startDeviceSearchInternal target: ${p?.wfdMac}"
        )

        // Before each search, devices other than the selected one are cleared and the second Wi-Fi
        // display scan is stopped.
        UpnpDeviceManager.getInstance().clearDevicesOutOfSelected()
        WifiDisplayController.getInstance().stopWifiDisplayScan2()
        // The searching flag is set only for the duration of the startSearch call.
        CastManager.getInstance().setSearching(true)
        markSnapCastSource()

        // Search flag 4 is the same value that matchAndConnect passes to getDeviceListByFlag.
        CastManager.getInstance()
            .startSearch(true, 4, searchCallback)
        CastManager.getInstance().setSearching(false)
    }

    private fun onSearchEvent(i: Int) {
    }

    private fun matchAndConnect() {

        val st = state.value
        if (st !is CastState.ActiveState.Searching) {
            Logger2.i("SnapCastManager", "matchAndConnect not Searching，jump")
            return
        }
        val params = st.p
        // A device matches only when its serviceUrl equals the requested wfdMac exactly, and null
        // entries never match. An empty list or no match leaves the state Searching for the next
        // update or attempt.
        val typeMiracastDevices = UpnpDeviceManager.getInstance().getDeviceListByFlag(4)
        if (typeMiracastDevices.isEmpty()) {
            Logger2.i("SnapCastManager", "matchAndConnect list is empty")
            return
        }

        val device = typeMiracastDevices.firstOrNull { item ->
            item?.serviceUrl == params.wfdMac
        }
        if (device != null) {
            Logger2.i("SnapCastManager", "matchAndConnect matched: ${device.serviceUrl}")
            // Connecting ends the wait in executeCastingFlow and records the device that
            // onDeviceConnected compares against. The device is made the selected one before
            // onDisconnected(7) is called on it.
            state.value = CastState.ActiveState.Connecting(params, device)
            UpnpDeviceManager.getInstance().setSelectingDevice(device)
            markSnapCastSource()
            device.onDisconnected(7)
        } else {
            Logger2.i("SnapCastManager", "matchAndConnect not matched: ${params.wfdMac}")
        }
    }

    // -----------------------------------------------------------------------
    // Utilities
    // -----------------------------------------------------------------------

    private fun markSnapCastSource() {
        // Every cast step writes the same fixed code into this shared static field, where it stays
        // until other code changes it.
        ReportConfig.entFrom = "23"
        Logger2.i("SnapCastManager", "markSnapCastSource set entFrom -> 23")
    }

    /**
     * initLongTask is tried on each start while longTask is still null, so a failed lookup is
     * retried next time. Errors are logged and never thrown.
     */
    private fun holdLongTask(){
        try {
            if (longTask == null) {
                val context = UpnpApplication.getInstance().applicationContext
                initLongTask(context)
            }
            // A missing method yields null, which is read as not held, so a held task is not
            // acquired a second time.
            val isHeld = isHeldMethod?.invoke(longTask) as? Boolean ?: false
            if (!isHeld) {
                acquireTaskMethod?.invoke(longTask)
                Logger2.i("SnapCastManager", "holdLongTask success")
            }
        }catch (e:Exception){
            Logger2.e("SnapCastManager", "holdLongTask failed: $e")
        }
    }

    private fun releaseLongTask(){
        try {
            // Release happens only when the task reports held, so repeated clears release it at
            // most once.
            val isHeld = isHeldMethod?.invoke(longTask) as? Boolean ?: false
            if (isHeld){
                releaseTaskMethod?.invoke(longTask)
                Logger2.i("SnapCastManager", "releaseLongTask success")
            }
        }catch (e:Exception){
            Logger2.e("SnapCastManager", "releaseLongTask failed: $e")
        }
    }

    private fun initLongTask(context: Context){
        try {
            // The hidden LongTask class is found by name and built through its private constructor
            // with the activity manager, the tag snapcast and a main-looper handler. If any step
            // throws, the error is logged and the fields not yet set stay null.
            val clazz = Class.forName("android.app.ActivityManager\$LongTask")
            val constructor = clazz.getDeclaredConstructor(ActivityManager::class.java, String::class.java, Handler::class.java)
            constructor.isAccessible = true
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // 构造 LongTask
            longTask = constructor.newInstance(am, "snapcast", Handler(Looper.getMainLooper()))
            // 获取 acquire 方法
            acquireTaskMethod = clazz.getDeclaredMethod("acquireTask").apply {
                isAccessible = true
            }

            // 获取 release 方法
            releaseTaskMethod = clazz.getDeclaredMethod("releaseTask").apply {
                isAccessible = true
            }
            isHeldMethod = clazz.getDeclaredMethod("isHeld").apply {
                isAccessible = true
            }
            Logger2.i("SnapCastManager", "initLongTask success")
        }catch (e:Exception){
            Logger2.e("SnapCastManager", "initLongTask failed: $e")
        }
    }


    fun notifyResult(code: Int, origin: SilentCastParams?) {

        // Decides whether a code gets broadcast. Codes 0, 2 and 13 need an active cast on a
        // non-overseas, non-tablet build, 1 needs Connecting, 3 to 12 always pass, and any other
        // code is dropped. For example, code 1 sent after the state became Casting is dropped.
        val isInCastState = when(code){
            0 -> isCastingToSnapScreen()
            1 -> state.value is CastState.ActiveState.Connecting
            2 -> isCastingToSnapScreen()
            in 3..12 -> true
            13 -> isCastingToSnapScreen()
            else -> false
        }
        val codeName = SnapCast.CodeConvert.getStateMsg(code)

        if (!isInCastState){
            Logger2.i("SnapCastManager", "no need notify: $codeName = $code")
            return
        }else{
            Logger2.i("SnapCastManager", "notify result: $codeName = $code")
        }

        // 结束快捕的几种状态的统一处理
        if (code == 0 || code == 2 || code == 8 || code == 10 || code == 13){
            clearSnapCastTarget()
            Logger2.i("SnapCastManager", "failed and clean")
        }

        try {
            val intent = Intent()
            intent.setAction("com.vivo.upnpserver.snapcast")
            intent.putExtra("extra_result",code)
            intent.putExtra("extra_device_name",origin?.deviceName)
            intent.putExtra("extra_device_ble_mac",origin?.bleMac)
            intent.putExtra("extra_device_wfd_mac",origin?.wfdMac)
            intent.putExtra("extra_confict",origin?.conflictDevice)
            // Only receivers holding the snapcast permission get the broadcast. Send errors are
            // logged and do not undo the reset above.
            UpnpApplication.getInstance().sendBroadcast(intent,"com.vivo.upnpserver.snapcast.PERMISSION")
        }catch (e:Exception){
            Logger2.e("SnapCastManager", "notifySnapCastResult with error $e")
        }
    }

    fun clearBleOffFlag() {
        isBleOffStopped = false
    }

    fun getBleMac(): String {
        return state.value.let {
            // Returns an empty string both when idle and when the params carry no bleMac.
            if (it is CastState.ActiveState) it.params.bleMac ?: "" else ""
        }
    }

    fun isCasting() = isCastingToSnapScreen()

    // The device while a snap cast runs to it (its serviceUrl is the cast's wfdMac), else null.
    fun getSnapCastDevice(device: RemoteDevice2?): RemoteDevice2? =
        device?.takeIf { (state.value as? CastState.ActiveState)?.params?.wfdMac == it.serviceUrl && isCastingToSnapScreen() }

    // 过滤快捕设备
    fun filterSelfieMonitor(originDevice: RemoteDevice2?): RemoteDevice2? {
        // On non-overseas, non-tablet builds this hides the device with that fixed uuid, whether
        // or not a cast runs. Other devices and null pass through unchanged.
        if (!UpnpUtils.isOverseas() && !UpnpUtils.isTabletDevice() && originDevice?.uuid == "vivo Selfie Monitor"){
            Logger2.i("SnapCastManager","matched，force to null: ${originDevice?.uuid}")
            return null
        }
        return originDevice
    }

    fun removeSnapDeviceFromList(list: MutableList<RemoteDevice2?>?) {
        if (UpnpUtils.isOverseas()){
            return
        }
        // 平板机型不过滤
        if (UpnpUtils.isTabletDevice()){
            return
        }
        if (list ==null || list.isEmpty()) {
            return
        }
        // Removes every entry with that uuid, duplicates included, while null entries stay in the
        // list.
        val removed = list.removeAll { it?.uuid == "vivo Selfie Monitor" }
        if (removed) {
            Logger2.i("SnapCastManager","removeSnapDeviceFromList target has removed")
        }
    }

    fun removeScanDeviceFromList(list: MutableList<ScanDevice>?) {
        if (UpnpUtils.isOverseas()){
            return
        }
        if (UpnpUtils.isTabletDevice()){
            return
        }
        if (list ==null || list.isEmpty()) {
            return
        }
        // Applies the same filter to scan results, matched by deviceName instead of uuid.
        val removed = list.removeAll { it?.deviceName == "vivo Selfie Monitor" }
        if (removed) {
            Logger2.i("SnapCastManager","removeScanDeviceFromList target has removed")
        }
    }

}
