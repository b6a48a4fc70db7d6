package listeners;

/**
 * 播放控制接口
 */
public interface PlaybackListener {
    // 开始播放
    void onStart();
    // 暂停播放
    void onPause();
    // 停止播放
    void onStop();
}
