package com.evrebex.maxhub.crcp.transfer.common;

/**
 * 文件传输错误码
 */
public interface ErrorCode {
    /**
     * 未知错误
     */
    int UNKNOW                  = 0xFF;

    /**
     * 未找到文件
     */
    int FILE_NOT_FOUND          = 0x01;

    /**
     * 文件打开失败
     */
    int FILE_OPEN_FAILED        = 0x02;

    /**
     * 数据格式错误
     */
    int DATA_ERROR              = 0x03;

    /**
     * 文件大小不一致
     */
    int SIZE_MISMATCH           = 0x04;

    /**
     * 文件MD5不一致
     */
    int MD5_MISMATCH            = 0x05;

    /**
     * 文件MD5计算失败
     */
    int MD5_CALCULATE_FAILED    = 0x06;

    /**
     * 文件重命名失败
     */
    int RENAME_FAILED           = 0x07;
    
    /**
     * 网络异常
     */
    int NETWORK_ERROR           = 0x08;
    
    /**
     * 对端取消了传输
     */
    int REMOTE_CANCELLED        = 0x09;
    
    /**
     * 读取文件失败
     */
    int FILE_READ_FAILED        = 0x0A;

    /**
     * 写入文件失败
     */
    int FILE_WRITE_FAILED       = 0x0B;

    /**
     * 传输会话断连
     */
    int SESSION_DISCONNECTED    = 0x0C;
}
