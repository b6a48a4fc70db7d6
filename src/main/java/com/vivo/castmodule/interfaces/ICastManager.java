package com.vivo.castmodule.interfaces;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.vivo.castmodule.common.CastConfig;
import com.vivo.castmodule.common.p2p.ConnectParameters;

/**
 * 随行投屏基类
 */
public interface ICastManager {

    /**
     * sdk 初始化
     *
     * @param context context
     * @param cfg     cfg
     */
    void init(@NonNull Context context, @NonNull CastConfig cfg);

    /**
     * 开始扫描设备
     *
     * @param callback 设备扫描回调
     */
    void scan(ICastScanCallback callback);

    /**
     * 停止扫描设备
     */
    void stopScan();

    /**
     * reconnect
     *
     * @param connectParameters connectParameters
     * @param callback          callback
     */
    void reconnect(ConnectParameters connectParameters, ICastConnectCallback callback);

    /**
     * connect
     *
     * @param connectParameters connectParameters
     * @param callback          callback
     */
    void connect(ConnectParameters connectParameters, ICastConnectCallback callback);

    /**
     * disconnect
     *
     * @param deviceId deviceId
     */
    void disconnect(String deviceId);

    /**
     * get device connect status
     *
     * @param deviceId   deviceId
     * @param serviceId  serviceId
     * @param statusCallback status callback
     */
    void getDeviceConnectStatus(String deviceId, String serviceId, @NonNull ICastStatusCallback statusCallback);

    /**
     * cancel connect
     *
     * @param deviceId deviceId
     */
    void cancelConnect(String deviceId);

    /**
     * 获取本机deviceId
     *
     * @param callback deviceId callback
     */
    default void getLocalDeviceId(ICastDeviceIdCallback callback) {
    }

    /**
     * 屏幕录制
     *
     * @return false:不录制;true:录制。
     */
    boolean isRemoteRecordingPlaying();

    /**
     * 获取连接信息
     *
     * @param connectInfoCallback connect info callback
     */
    void getConnectInfo(ICastConnectInfoCallback connectInfoCallback);

    /**
     * 反初始化SDK,释放资源
     */
    void deInit();

    /**
     * 切换投屏音频输出
     *
     * @return false:失败;true:成功。
     */
    boolean switchAudioPlayingDevice();

    /**
     * 返回app灭屏状态
     *
     * @return false:非app灭屏投屏,应走灭屏唤醒;true:app级别灭屏投屏。
     */
    default boolean isSupportBackgroundScreenPhone() {
        // Implementations that don't override this report false, so callers take the screen-off
        // wake path rather than the app-level background casting path.
        return false;
    }


    /**
     * 仅限开关屏、Dex投屏最近任务调用，将整个任务栈退到后台，然后将最近任务中的app投屏到监屏
     * 轻载状态，目前仅支持APP级别灭屏使用，息屏不建议使用。
     *
     * @param packageName 当前页面应用的包名
     */
    void startRecentAppToVirtualDisplay(String packageName);

    /**
     * 将activity栈移动到虚拟屏
     *
     * @param rootTaskId   activity栈的rootTaskId
     * @param bundle       通过Sdk ActivityOptions添加
     * @param packageName 包名
     */
    void taskMoveAppVirtualDisplay(int rootTaskId, Bundle bundle, String packageName);

    /**
     * 仅限开关屏、Dex投屏最近任务调用，将app结束后重新拉起该app，以防止app在用户熄屏状态下将当前最后一个activity finish
     * 轻载状态，目前仅支持APP级别灭屏使用，息屏不建议使用。
     */
    void taskMoveAppVirtualDisplayFinish();

    /**
     * 检查涉及通道互斥的环境
     *
     * @return 不保存环境：0
     * 键鼠服务：1
     * 录屏服务:2
     */
    int checkConnectionMutex();

    /**
     * 抢占通道互斥环境
     *
     * @param type   涉及通道互斥环境
     **/
    void preemptChannelMutexResource(int type, PreemptChannelMutexResult mutexResult);

    /**
     * 查询是否处于AppScreen
     *
     * @return false：未处于AppScreen；true：处于AppScreen。
     */
    boolean isAppScreen();
}
