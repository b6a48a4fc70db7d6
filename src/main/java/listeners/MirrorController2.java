package listeners;

/**
 * 镜像控制接口
 */
public interface MirrorController2 {
    // 开始镜像
    void start();
    // 停止镜像
    void stopMirror();
}
