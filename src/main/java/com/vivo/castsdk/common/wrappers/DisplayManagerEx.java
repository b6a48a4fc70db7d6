/*
 * Reflects into a display-service binder. It reads the logical size and rotation of display 0, and
 * reads or sets the forced brightness-off state. Each read of that state is also passed to the
 * key-node log callback when one is registered. The brightness methods use getDeclaredMethod, so
 * they are found only when declared directly on the binder's runtime class, not when inherited.
 */
package com.vivo.castsdk.common.wrappers;

import android.os.IInterface;

import com.vivo.castsdk.common.IReportKeyNodeLogCallBack;
import com.vivo.castsdk.common.ReportKeyNodeLogCallBackManager;
import com.vivo.castsdk.sdk.common.gson.DisplayInfo;
import com.vivo.castsdk.sdk.common.gson.Size;
import com.vivo.easy.logger.EasyLog;

import java.lang.reflect.Method;

public final class DisplayManagerEx {
    private static final String TAG = "DisplayManagerEx";

    private final IInterface manager;
    /**
     * Lazily resolved handles, reused after the first successful lookup.
     */
    private Method setForceDisplayBrightnessOff;
    private Method isForceBrightnessOff;

    public DisplayManagerEx(IInterface manager) {
        this.manager = manager;
    }

    /**
     * Not cached, and unlike the other methods it fails hard: any reflection error, including a
     * missing field, becomes an AssertionError. It reads the logicalWidth, logicalHeight and
     * rotation fields of the returned object.
     */
    public DisplayInfo getDisplayInfo() {
        try {
            Method method = this.manager.getClass().getMethod("getDisplayInfo", new Class[]{Integer.TYPE});
            Object displayInfo = method.invoke(this.manager, new Object[]{0});
            Class<?> displayInfoClass = displayInfo.getClass();
            return new DisplayInfo(new Size(displayInfoClass.getDeclaredField("logicalWidth").getInt(displayInfo), displayInfoClass.getDeclaredField("logicalHeight").getInt(displayInfo)), displayInfoClass.getDeclaredField("rotation").getInt(displayInfo));
        } catch (Exception e) {
            throw new AssertionError((Object) e);
        }
    }

    public boolean isForceBrightnessOff() {
        try {
            if (this.isForceBrightnessOff == null) {
                this.isForceBrightnessOff = this.manager.getClass().getDeclaredMethod("isForceBrightnessOff", new Class[0]);
            }
            // A null or non-Boolean result makes this cast or unboxing throw, and the catch then
            // returns false.
            boolean force = ((Boolean) this.isForceBrightnessOff.invoke(this.manager, new Object[0])).booleanValue();
            IReportKeyNodeLogCallBack reportKeyNodeLogCallBack = ReportKeyNodeLogCallBackManager.getInstance().getReportKeyNodeLogCallBack();
            // The value is reported only when a callback has been registered; the return value
            // doesn't depend on it.
            if (reportKeyNodeLogCallBack != null) {
                reportKeyNodeLogCallBack.onSaveCommonBooleanKeyNodeLog("force_fright_off", force);
            }
            return force;
        } catch (Exception e) {
            EasyLog.e(TAG, "isForceBrightnessOff error", e);
            return false;
        }
    }

    public void setForceDisplayBrightnessOff(boolean force, String pkgName) {
        try {
            if (this.setForceDisplayBrightnessOff == null) {
                this.setForceDisplayBrightnessOff = this.manager.getClass().getDeclaredMethod("setForceDisplayBrightnessOff", new Class[]{Boolean.TYPE, String.class});
            }
            this.setForceDisplayBrightnessOff.invoke(this.manager, new Object[]{Boolean.valueOf(force), pkgName});
        } catch (Exception e) {
            EasyLog.e(TAG, "setForceDisplayBrightnessOff error", e);
        }
    }


}
