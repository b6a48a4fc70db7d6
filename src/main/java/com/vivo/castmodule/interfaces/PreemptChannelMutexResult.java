package com.vivo.castmodule.interfaces;

/*
* 抢占通道互斥环境的结果回调
*
* */

public interface PreemptChannelMutexResult {

    /**
     * 抢占结果
     *
     * @param mResult true 抢占到了 false 抢占失败
     */
    void onResult(boolean mResult);
}
