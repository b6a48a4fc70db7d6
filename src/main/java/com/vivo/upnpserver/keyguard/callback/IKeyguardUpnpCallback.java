package com.vivo.upnpserver.keyguard.callback;

import android.os.Bundle;

/**
 * Receives requests that KeyguardUpnpRemoteManager forwards from the widget.
 * onWidgetShowingStateChange gets false whenever the current user is not 0.
 */
public interface IKeyguardUpnpCallback {
    /**
     * 请求解锁
     */
    public void requestDismissKeyguard();

    /**
     * 向锁屏界面传递额外状态信息
     *
     * @param extraInfo 额外状态信息
     */
    public void onWidgetExtraStateChange(Bundle extraInfo);

    /**
     * 请求锁屏界面更新数据，需要刷新
     *
     * @param needRefresh 是否需要刷新
     */
    public void onWidgetUpdateNeedRefresh(boolean needRefresh);

    /**
     * 通知锁屏界面控制器锁屏界面widget展示状态
     *
     * @param showing widget是否展示
     */
    public void onWidgetShowingStateChange(boolean showing);
}
