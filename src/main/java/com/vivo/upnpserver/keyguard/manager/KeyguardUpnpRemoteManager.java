/*
 * Builds the lock-screen widget view and relays events in both directions between the lock screen
 * and that view. Lock-screen events (showing state, AOD progress, screen state, night mode,
 * dismiss, colors) are forwarded into the container made by getLockScreenWidget. Requests from the
 * container (dismiss, extra state, refresh) go out through the callback, as do showing-state
 * changes from onUpnpPlayStateChange. The container is shared state set only by
 * getLockScreenWidget, and most forwarding methods dereference it, so that method must run first.
 * The layout and its dimensions are both chosen from the lock_screen_theme_id setting and the
 * big-fingerprint flag.
 */
package com.vivo.upnpserver.keyguard.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;

import com.vivo.upnpserver.keyguard.BaseKeyguardContainer;
import com.vivo.upnpserver.keyguard.KeyguardContainerOs20;
import com.vivo.upnpserver.keyguard.callback.IKeyguardUpnpCallback;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.UpnpUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import keyguard.KeyguardServiceHelper;

/**
 * 锁屏界面Upnp服务管理类
 */
public class KeyguardUpnpRemoteManager {
    private static final String TAG = "KeyguardUpnpRemoteManager";

    /**
     * Handed to the container in bindRemote; the other context is used for settings, inflation and
     * resources.
     */
    private Context mKeyguardContext;
    private Context mContext;
    private IKeyguardUpnpCallback mCallback;

    /**
     * Null until getLockScreenWidget runs, and replaced by a fresh inflation on each call.
     */
    private BaseKeyguardContainer mContainer;

    /**
     * Leaves every field null.
     */
    public KeyguardUpnpRemoteManager() {}

    public KeyguardUpnpRemoteManager(Context context, Context keyguardContext, IKeyguardUpnpCallback callback) {
        mContext = context;
        mKeyguardContext = keyguardContext;
        mCallback = callback;

    }

    //通过反射获取当前用户Id
    private int getCurrentActivityUserId() {
        // Stays 0 if reflection fails, so a failure is treated like user 0, which
        // onUpnpPlayStateChange lets show the widget.
        int currentUser = 0;
        try {
            Method getCurrentUser = ActivityManager.class.getMethod("getCurrentUser");
            getCurrentUser.setAccessible(true);
            // getCurrentUser is static, so it is invoked with a null receiver.
            currentUser = (int) getCurrentUser.invoke(null);
            Logger2.debug(TAG, " getCurrentActivityUserId " + currentUser);
        } catch (Exception e) {
            Logger2.error(TAG, " getCurrentActivityUserId " + e.toString());
        }
        return currentUser;
    }

    public View getLockScreenWidget() {
        // Reads 0 when the setting is absent, which takes the non-21 branch.
        int curThemeId = Settings.System.getInt(mContext.getContentResolver(), "lock_screen_theme_id", 0);
        boolean isBigFingerPrint = UpnpUtils.isBigFingerPrint(mContext);
        Logger2.debug(TAG, "getLockScreenWidget curThemeId:" + curThemeId + "; isbigFingerPrint:" + isBigFingerPrint);
        if (curThemeId == 21) {
            // The theme-21 layout must inflate a KeyguardContainerOs20, since the lines below cast
            // to it.
            mContainer  = (BaseKeyguardContainer) LayoutInflater.from(mContext).inflate(2131493022, null);
            if (isBigFingerPrint) {
                // OS20 大按钮
                ((KeyguardContainerOs20)mContainer).setBigFingerPrint(true);
            } else {
                // OS20 小按钮
                ((KeyguardContainerOs20)mContainer).setBigFingerPrint(false);
            }
        } else {
            // Outside theme 21, three layouts are possible, for example small fingerprint on an
            // alternate-layout device gives the layout inflated just below.
            if (isBigFingerPrint) {
                // 全面屏大按钮
                mContainer  = (BaseKeyguardContainer) LayoutInflater.from(mContext).inflate(2131493021, null);
            } else {
                // 全面屏小按钮
                if (UpnpUtils.isAlternateLayoutDevice()) {
                    mContainer = (BaseKeyguardContainer) LayoutInflater.from(mContext).inflate(2131493024, null);
                } else {
                    mContainer = (BaseKeyguardContainer) LayoutInflater.from(mContext).inflate(2131493023, null);
                }
            }
        }
        // Passing this lets the container call back into requestDismissKeyguard,
        // onUpnpExtraStateChange and onWidgetUpdateNeedRefresh.
        mContainer.bindRemote(this, mKeyguardContext);
        return mContainer;
    }

    /**
     * Keys of the maps returned below.
     */
    private static final String WIDGET_WIDTH_NAME = "lockscreen_widget_width";
    private static final String WIDGET_HEIGHT_NAME = "lockscreen_widget_height";
    private static final String BTN_BOTTOM_NAME = "lockscreen_widget_child_margin_bottom";
    private static final String BTN_ID_NAME = "widget_btn_panel_id";

    public Map<String, Integer> getWidgetChildViewIds() {
        // Always empty; no child view ids are reported.
        return new HashMap<>();
    }

    public Map<String, Integer> getWidgetLayoutDimens() {
        Logger2.debug(TAG, "getWidgetLayoutDimens ");
        Map<String,Integer> dimesMap = new HashMap<>();
        int curThemeId = Settings.System.getInt(mContext.getContentResolver(), "lock_screen_theme_id", 0);
        //区分全面屏大按钮和小按钮
        boolean isBigFingerPrint = UpnpUtils.isBigFingerPrint(mContext);
        // Branches the same way as getLockScreenWidget on theme and fingerprint size, but does not
        // check for an alternate-layout device.
        if (curThemeId == 21) {
            if (isBigFingerPrint) {
                //OS20 全面屏大按钮
                Logger2.debug(TAG, "getWidgetLayoutDimens os20");
                dimesMap.put(WIDGET_WIDTH_NAME, mContext.getResources().getDimensionPixelOffset(2131165782));
                dimesMap.put(WIDGET_HEIGHT_NAME, mContext.getResources().getDimensionPixelOffset(2131165704));
            } else {
                //OS20 全面屏小按钮
                Logger2.debug(TAG, "getWidgetLayoutDimens os20");
                dimesMap.put(WIDGET_WIDTH_NAME, mContext.getResources().getDimensionPixelOffset(2131165781));
                dimesMap.put(WIDGET_HEIGHT_NAME, mContext.getResources().getDimensionPixelOffset(2131165703));
            }
        } else {
            if (isBigFingerPrint) {
                //全面屏大按钮
                Logger2.debug(TAG, "getWidgetLayoutDimens lite");
                dimesMap.put(WIDGET_WIDTH_NAME, mContext.getResources().getDimensionPixelOffset(2131165779));
                dimesMap.put(WIDGET_HEIGHT_NAME, mContext.getResources().getDimensionPixelOffset(2131165702));
            } else {
                //全面屏小按钮
                Logger2.debug(TAG, "getWidgetLayoutDimens normal");
                dimesMap.put(WIDGET_WIDTH_NAME, mContext.getResources().getDimensionPixelOffset(2131165790));
                dimesMap.put(WIDGET_HEIGHT_NAME, mContext.getResources().getDimensionPixelOffset(2131165789));
                // Only the non-21 small-fingerprint case reports a bottom margin, so callers see
                // either two or three entries.
                dimesMap.put(BTN_BOTTOM_NAME, mContext.getResources().getDimensionPixelOffset(2131165788));
            }
        }
        return dimesMap;
    }

    /**
     * 锁屏界面显示状态变化
     *
     * @param showing 锁屏界面是否显示
     */
    public void onKeyguardShowingStateChange(boolean showing) {
        Logger2.debug(TAG, " onKeyguardShowingStateChange " + showing);
        //更新锁屏界面提供给外界使用的widget的状态
        mContainer.onKeyguardShowingStateChanged(showing);
    }

    /**
     * AOD 状态变化
     *
     * @param progress AOD 进度
     */
    public void onAodStateChange(float progress) {
        Logger2.debug(TAG, "onAodStateChange process:" + progress);
        // AOD progress is handed to the container as a slide amount.
        mContainer.onSlide(progress);
    }

    /**
     * 屏幕状态变化
     *
     * @param screenOn true:yes,false:no
     */
    public void onScreenStateChange(boolean screenOn) {
        mContainer.onScreenStateChange(screenOn);
    }

    /**
     * upnp逻辑请求解锁
     */
    public void requestDismissKeyguard() {
        Logger2.debug(TAG, "requestDismissKeyguard invoke");
        // Goes through the callback rather than the container, so the lock screen performs the
        // dismissal.
        mCallback.requestDismissKeyguard();
    }

    public void onUpnpExtraStateChange(Bundle extraInfo) {
        // Passes the bundle through to the callback unchanged.
        mCallback.onWidgetExtraStateChange(extraInfo);
    }

    /**
     * 更新锁屏界面数据
     *
     * @param needRefresh 是否需要刷新
     */
    public void onWidgetUpdateNeedRefresh(boolean needRefresh) {
        Logger2.debug(TAG, "onWidgetUpdateNeedRefresh :" + needRefresh);
        mCallback.onWidgetUpdateNeedRefresh(needRefresh);
    }

    /**
     * UPnP播放状态变化：非主用户时不显示widget
     *
     * @param isPlaying 是否正在播放
     */
    public void onUpnpPlayStateChange(boolean isPlaying) {
        Logger2.debug(TAG, "onUpnpPlayStateChange " + isPlaying);
        // UPnP可见性控制逻辑
        if (getCurrentActivityUserId() == 0) {
            mCallback.onWidgetShowingStateChange(isPlaying);
        } else {
            mCallback.onWidgetShowingStateChange(false);
        }
    }

    /**
     * 亮暗色变化
     *
     * @param isColorLight 亮暗色状态
     */
    public void onNightModeChange(boolean isColorLight) {
        Logger2.debug(TAG, "onNightModeChange");
        // Reads 0 when the setting is absent, so colors are not updated unless the value is
        // exactly 1.
        int upnpState = Settings.Global.getInt(mContext.getContentResolver(), "upnp_connect_status", 0);
        int curThemeId = Settings.System.getInt(mContext.getContentResolver(), "lock_screen_theme_id", 0);
        //已连接状态下根据亮暗色更新控件颜色
        if (upnpState == 1 && KeyguardServiceHelper.getInstance().isColorUpdatePending() && curThemeId != 21 && !UpnpUtils.isAlternateLayoutDevice()) {
            mContainer.onNightModeChange(isColorLight);
            // Sets the helper's color-update flag to 1 after the container has been recolored.
            KeyguardServiceHelper.getInstance().setColorUpdateFlag(1);
        }
    }

    /**
     * 锁屏界面变化
     *
     * @param extraStateBundle 变化的状态
     */
    public void onKeyguardExtraStateChange(Bundle extraStateBundle) {
        Logger2.debug(TAG, "onKeyguardExtraStateChange callback");
        // A missing key falls back to a value that does not match "dismiss", so nothing happens.
        String action = extraStateBundle.getString("action", "vivo");
        //收到解锁命令时通知容器
        if ("dismiss".equals(action)) {
            // The only container call here guarded against getLockScreenWidget not having run yet.
            if (mContainer != null) {
                mContainer.onUnlock();
            }
        }
    }

    /**
     * 调整控件颜色
     * @param param 颜色参数
     */
    public void updateViewColors(Bundle param) {
        Logger2.debug(TAG, "updateViewColors");
        // A null bundle is ignored; otherwise the container restores its state from it.
        if (param != null) {
            mContainer.restoreState(param);
        }
    }

}
