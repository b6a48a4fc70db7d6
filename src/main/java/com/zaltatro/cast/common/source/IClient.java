/*
 * Declares the contract for a cast client that browses for devices over a set time and reports
 * results, cache writes, connections and playback through listeners set separately. It also
 * returns the found devices filtered by search type.
 */
package com.zaltatro.cast.common.source;

import android.content.Context;

import com.zaltatro.cast.common.api.IBrowseListener;
import com.zaltatro.cast.common.api.IConnectListener;
import com.zaltatro.cast.common.api.ILibraryLoader;
import com.zaltatro.cast.common.api.ILogger;
import com.zaltatro.cast.common.api.IWriteCacheListener;

import java.util.List;

public interface IClient {
    void init(Context context);

    void destroy();

    void startBrowse();

    void stopBrowse();

    void setBrowseTime(int time_second);

    void setBrowseResultListener(IBrowseListener listener);

    void setWriteCacheListener(IWriteCacheListener listener);

    void setConnectListener(IConnectListener listener);
    void setPlayerListener(com.zaltatro.cast.common.api.IPlayerListener listener);

    void onAppendBDLinkInfoSuccess(ServiceInfo info);

    void onDeviceOffline(ServiceInfo offLineDevice);

    void onDiskCacheFoundService(ServiceInfo diskCacheInfo);

    /**
     * Takes any number of values for one option key, so the count and types of values depend on
     * the key.
     */
    void setOption(int optionKey,Object... value);

    /**
     * 获取设备列表
     */
    List<ServiceInfo> getDeviceList(SearchType searchType);

    void setPrivateChannel(String reqJson);

    /**
     * Both hooks default to doing nothing, so implementations may leave them out.
     */
    default void setLibraryLoader(ILibraryLoader loader){}

    default void setLogger(ILogger loggerImp) {
    }
}
