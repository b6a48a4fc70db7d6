/*
 * Forwards text-input operations to an input-method service binder through reflection: commit,
 * composing text, deleting around the cursor and hiding the soft keyboard. The method handles are
 * static. The first instance to resolve one therefore fixes it for every instance, and later
 * instances invoke that cached handle on their own manager. Failures are logged and swallowed, so
 * callers get no signal that an operation did nothing.
 */
package com.vivo.castsdk.common.wrappers;

import android.os.IInterface;

import com.vivo.castsdk.common.GlobalSettings;
import com.vivo.easy.logger.EasyLog;

import java.lang.reflect.Method;

public final class InputMethodManagerEx {
    private static final String TAG = "InputMethodManagerEx";

    private final IInterface manager;

    /**
     * Static caches shared across instances, each filled on the first call of its wrapper.
     * hideSoftInputFromPCShare serves both hide methods.
     */
    private static Method setComposingText;
    private static Method setCommitText;
    private static Method commitText;
    private static Method deleteSurroundingText;
    private static Method hideSoftInputFromPCShare;

    public InputMethodManagerEx(IInterface manager) {
        this.manager = manager;
    }

    public void commitText(String text) {
        EasyLog.c(TAG, "commitText:", text);
        try {
            if (commitText == null) {
                commitText = this.manager.getClass().getMethod("commitText", new Class[]{String.class});
            }
            commitText.invoke(this.manager, new Object[]{text});
        } catch (Exception e) {
            EasyLog.e(TAG, "commitText error", e);
        }
    }

    public void deleteSurroundingText(int beforeLength, int afterLength) {
        EasyLog.c(TAG, "deleteSurroundingText beforeLength:", beforeLength, "    afterLength:", afterLength);
        try {
            if (deleteSurroundingText == null) {
                deleteSurroundingText = this.manager.getClass().getMethod("deleteSurroundingText", new Class[]{Integer.TYPE, Integer.TYPE});
            }
            deleteSurroundingText.invoke(this.manager, new Object[]{beforeLength, afterLength});
        } catch (Exception e) {
            EasyLog.e(TAG, "deleteSurroundingText error", e);
        }
    }

    public void hideSoftInputFromPCShare() {
        // Two gates come before the call: the source config must enable hiding, and the
        // screen-core Android T mode skips the call silently.
        if (!GlobalSettings.sSourceConfig.isHideSoftInput()) {
            EasyLog.a(TAG, "hideSoftInputFromPCShare hideSoftInput is false");
            return;
        }
        if (GlobalSettings.isUseScreenCoreSdkAndroidT()) {
            return;
        }
        try {
            if (hideSoftInputFromPCShare == null) {
                hideSoftInputFromPCShare = this.manager.getClass().getMethod("hideSoftInputFromPCShare", new Class[0]);
            }
            hideSoftInputFromPCShare.invoke(this.manager, new Object[0]);
            EasyLog.a(TAG, "hideSoftInputFromPCShare OK");
        } catch (Exception e) {
            EasyLog.e(TAG, "hideSoftInputFromPCShare error", e);
        }
    }

    /**
     * Has none of the config gates of hideSoftInputFromPCShare but shares its cached handle. A
     * missing method gets only a short debug log.
     */
    public void hideSoftInputFromSink() {
        try {
            if (hideSoftInputFromPCShare == null) {
                hideSoftInputFromPCShare = this.manager.getClass().getMethod("hideSoftInputFromPCShare", new Class[0]);
            }
            hideSoftInputFromPCShare.invoke(this.manager, new Object[0]);
            EasyLog.a(TAG, "hideSoftInputFromSink ok");
        } catch (NoSuchMethodException e) {
            EasyLog.d(TAG, "hideSoftInputFromSink NoSuchMethodException");
        } catch (Exception e) {
            EasyLog.e(TAG, "hideSoftInputFromSink error", e);
        }
    }

    /**
     * Passes the cursor position through unchanged; it is logged along with the text.
     */
    public void setCommitText(String text, int newCursorPosition) {
        EasyLog.c(TAG, "setCommitText:", text, "     newCursorPosition:", newCursorPosition);
        try {
            if (setCommitText == null) {
                setCommitText = this.manager.getClass().getMethod("setCommitText", new Class[]{String.class, Integer.TYPE});
            }
            setCommitText.invoke(this.manager, new Object[]{text, Integer.valueOf(newCursorPosition)});
        } catch (Exception e) {
            EasyLog.e(TAG, "setCommitText error", e);
        }
    }

    /**
     * Same call shape as setCommitText, but only the text is logged.
     */
    public void setComposingText(String text, int newCursorPosition) {
        EasyLog.c(TAG, "setComposingText:", text);
        try {
            if (setComposingText == null) {
                setComposingText = this.manager.getClass().getMethod("setComposingText", new Class[]{String.class, Integer.TYPE});
            }
            setComposingText.invoke(this.manager, new Object[]{text, Integer.valueOf(newCursorPosition)});
        } catch (Exception e) {
            EasyLog.e(TAG, "setComposingText error", e);
        }
    }


}
