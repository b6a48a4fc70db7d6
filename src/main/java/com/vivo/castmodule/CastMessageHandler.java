/*
 * Runs on the given looper and acts on two message codes. A data message passes its bundle to a
 * MinimizeModel, then notifies the listener. A clean message asks that model to bring a task to
 * the front. The listener given to the constructor is shared by this handler and the model it
 * creates, so both report to the same object.
 */
package com.vivo.castmodule;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 消息处理器
 */
public class CastMessageHandler extends Handler {
    public final int MSG_DATA = 1001; // 数据消息
    public final int MSG_CLEAN = 1002; // 清理消息
    private MinimizeModel stateProcessor; // 最小化模型
    private StateListener screenListener; // 状态监听器

    public CastMessageHandler(Looper looper, Context context, StateListener listener) {
        super(looper);
        this.screenListener = listener;
        this.stateProcessor = new MinimizeModel(context, listener);
    }

    public MinimizeModel getStateProcessor() {
        return stateProcessor;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other what value matches no case and is ignored.
        switch(msg.what) {
            case MSG_DATA: // 处理数据消息
                stateProcessor.parseMinimizeAnimInfo(msg.getData());
                // This is true only when the bundle holds a boolean "direct" set to true; a null
                // bundle or a missing key leaves it false.
                boolean needChangeInfoImmediately = false;
                // 检查是否需要立即更新信息
                if (msg.getData() != null && msg.getData().getBoolean("direct", false)) {
                    needChangeInfoImmediately = true;
                }
                screenListener.onStateChanged(needChangeInfoImmediately);
                break;
            case MSG_CLEAN: // 处理清理消息
                stateProcessor.moveTaskToFront();
                break;
        }
    }
}
