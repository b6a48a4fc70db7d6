/*
 * Forwards minimize-window and app-icon requests to two main-looper handlers: MinimizeUiHandler
 * for the window, CastMessageHandler for icon launches and incoming bundles. Both handlers are
 * given this object, as StateListener and AppIconLauncher. onStateChanged reads state from both
 * handlers and combines it into one bundle for the window handler. Apart from the two getters,
 * each method only queues a message, so the caller returns before any UI change.
 */
package com.vivo.castmodule;

import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.vivo.castmodule.view.floatingball.bean.AppIconInfoBean;
import com.vivo.easy.logger.EasyLog;

import java.util.Optional;

/**
 * 最小化窗口管理类
 */
public class MinimizeViewModel implements AppIconLauncher, StateListener {

    private final Context context;
    private CastMessageHandler iconHandler;
    private MinimizeUiHandler windowHandler;
    private ActivityManager activityManager;
    /**
     * Both handlers are bound to the main looper, so their work runs on the UI thread whatever
     * thread calls in.
     */
    public MinimizeViewModel(Context context) {
        this.context = context;
        this.iconHandler = new CastMessageHandler(Looper.getMainLooper(), context, this);
        this.windowHandler = new MinimizeUiHandler(Looper.getMainLooper(), context, this);
        this.activityManager =  (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }


    @Override
    public CastMessageHandler getLauncher() {
        return iconHandler;
    }

    @Override
    public void clearIcons() {
        EasyLog.debug("MinimizeViewModel", "removeMinimizeWindow is called.");
        windowHandler.sendEmptyMessage(3);
    }

    public int getMinimizeState() {
        // Read directly from the window handler rather than through a message, so it reflects only
        // messages that have already been handled.
        return windowHandler.getMinimizeWindowType();
    }

    public void hideMinimizeWindow() {
        windowHandler.sendEmptyMessage(2);
    }

    public void refreshMinimizeWindow() {
        windowHandler.sendEmptyMessage(8);
    }

    @Override
    public void launchAppIcon(AppIconInfoBean bean, ActivityOptions options) {
        iconHandler.sendMessage(MessageFactory.create(1002, bean, options));
    }

    @Override
    public void onStateChanged(boolean isCreate) {
        Bundle bundle = new Bundle();
        // refresh is true when no minimize view exists yet. The icon list is then fetched with the
        // opposite flag, which is whether the view exists.
        bundle.putBoolean("refresh", windowHandler.getMinimizeView() == null);
        bundle.putParcelableArrayList("appIconInfos", iconHandler.getStateProcessor().getAppIconInfos(windowHandler.getMinimizeView() != null));
        bundle.putBoolean("direct", isCreate);
        EasyLog.debug("MinimizeViewModel", "refreshMinimizeIcon direct ", isCreate);
        windowHandler.sendMessage(MessageFactory.create(1, bundle));
    }

    public void updateBitmap(byte[] bitmap, int unReadNum) {
        Bundle bundle = new Bundle();
        bundle.putByteArray("bitmap", bitmap);
        bundle.putInt("unReadCount", unReadNum);
        windowHandler.sendMessage(MessageFactory.create(6, bundle));
    }

    public void setVisibility(int visibility) {
        Bundle bundle = new Bundle();
        bundle.putInt("visibility", visibility);
        windowHandler.sendMessage(MessageFactory.create(7, bundle));
    }

    public void dispatchBundle(Bundle bundle) {
        // A null bundle is dropped without queuing anything.
        if (!Optional.ofNullable(bundle).isPresent()) {
            return;
        }
        iconHandler.sendMessage(MessageFactory.create(1001, bundle));
    }

}
