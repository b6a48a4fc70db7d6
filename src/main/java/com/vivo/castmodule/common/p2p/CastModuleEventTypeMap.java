/*
 * Type-byte constants for cast-module messages, grouped by direction: source-to-sink commands,
 * sink-to-source commands, and three top-level commands for server close, build time and version.
 * ServerReadyInfo writes P2P_CMD_SOURCE_SERVER_READY into the first byte of its binary form.
 */
package com.vivo.castmodule.common.p2p;

/**
 * 发送数据使用的标识
 */
public class CastModuleEventTypeMap {
    // ------------------------------------- SourceToSink --------------------------------------------

    // Source端发送给Sink端的命令
    public interface SourceToSink {
        // Source端Server服务已Ready
        byte P2P_CMD_SOURCE_SERVER_READY = 10;
        byte P2P_CMD_SINK_SHOW_WINDOW_READY = 11;
        byte P2P_CMD_SOURCE_TO_SINK_TASK_START = 12;
    }

    // ------------------------------------- SinkToSource --------------------------------------------

    // Sink端发送给Source端的命令
    public interface SinkToSource {
        /**
         * All values shown in this class are distinct, so one byte identifies a command whatever
         * its direction.
         */
        byte P2P_CMD_SINK_SERVER_RECONNECT_SUCCESS = 100;
        byte P2P_CMD_SINK_NOTIFY_P2P_DISCONNECT = 101;
        byte P2P_CMD_SINK_CONNECT_ACCEPT = 123;
    }

    // 发送退出服务
    public static final byte P2P_CMD_SOURCE_SERVER_CLOSE = 1;

    /**
     * source 端构建时间
     */
    public static final byte P2P_CMD_LOCAL_BUILD_TIME = 2;

    /**
     * source 端版本
     */
    public static final byte P2P_CMD_LOCAL_VERSION = 3;
}
