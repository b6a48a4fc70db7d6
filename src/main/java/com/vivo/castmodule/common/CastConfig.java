/*
 * Holds cast setup chosen by the host: role, callbacks, connect callback, notification icons, app
 * name resource and pending activity name. Setting the callbacks also initializes ReportManager
 * with them. The role lives in a static field shared by all instances.
 */
package com.vivo.castmodule.common;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.vivo.castmodule.interfaces.ICastConnectCallback;
import com.vivo.easy.logger.EasyLog;

public class CastConfig {


    public static final int CAST_ROLE_SOURCE = 1;//付控
    public static final int CAST_ROLE_SINK = 2;//被付控
    /**
     * Static and mutable, so setCastRole on any instance changes the role for all code that reads
     * it; it defaults to source (1).
     */
    public static int CAST_ROLE =  CAST_ROLE_SOURCE ;// 默认作为付控端

    public static final int DEFAULT_PORT = 11180;

    static {
        EasyLog.k("Cast_");
    }

    private CastCallbacks mCastCallbacks;
    private @DrawableRes
    int mNotificationIconResId;
    private @DrawableRes
    int mNotificationSmallIconResId;

    private ICastConnectCallback mICastConnectCallback;

    public int getAppNameResId() {
        return mAppNameResId;
    }

    public void setAppNameResId(@StringRes int appNameResId) {
        this.mAppNameResId = appNameResId;
    }

    @StringRes
    private int mAppNameResId;

    private String mPendingActivity;

    public CastCallbacks getCastCallbacks() {
        return mCastCallbacks;
    }

    /**
     * ReportManager.init receives the same object each time this is called, including null.
     */
    public void setCastCallbacks(CastCallbacks castCallbacks) {
        this.mCastCallbacks = castCallbacks;
        ReportManager.getInstance().init(castCallbacks);
    }
    public void setCastRole(int role) {
        // Although written through this, the assignment goes to the static field.
        this.CAST_ROLE = role;
    }
    public ICastConnectCallback getICastConnectCallback() {
        return mICastConnectCallback;
    }

    public void setICastConnectCallback(ICastConnectCallback iCastConnectCallback) {
        this.mICastConnectCallback = iCastConnectCallback;
    }

    public int getNotificationIconResId() {
        return mNotificationIconResId;
    }

    public int getNotificationSmallIconResId() {
        return mNotificationSmallIconResId;
    }

    public String getPendingActivity() {
        return mPendingActivity;
    }

    public void setPendingActivity(String mPendingActivity) {
        this.mPendingActivity = mPendingActivity;
    }
    /**
     * The small icon comes first in the argument order; each icon is stored in its own field.
     */
    public void setNotificationIcons(@DrawableRes int smallIconResId, @DrawableRes int iconResId) {
        this.mNotificationSmallIconResId = smallIconResId;
        this.mNotificationIconResId = iconResId;
    }


}
