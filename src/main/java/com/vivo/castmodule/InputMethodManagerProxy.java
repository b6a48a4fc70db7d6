/*
 * Wraps an input method IInterface and forwards commit, composing, delete and hide requests to
 * methods resolved on its runtime class by reflection. Each Method is looked up on first use and
 * cached in a static field, so every instance reuses the Method resolved from the first wrapped
 * object's class. Failures, a missing method included, are logged and swallowed, so callers get no
 * sign that a request did not reach the input method.
 */
package com.vivo.castmodule;

import android.os.IInterface;

import com.vivo.castsdk.common.GlobalSettings;
import com.vivo.easy.logger.EasyLog;

import java.lang.reflect.Method;

/**
 * 输入法管理器类，主要用于输入法管理
 */
public final class InputMethodManagerProxy {
    private static final String TAG = "InputMethodManagerEx";
    /**
     * Null means the method has not been resolved yet; a failed lookup leaves it null, so the
     * lookup is retried on the next call.
     */
    private static Method setCommitTextMethod = null;
    private static Method commitTextMethod = null;
    private static Method setComposingTextMethod = null;
    private static Method deleteSurroundingTextMethod = null;
    /**
     * Shared by hideSoftInput and hideSoftInputIfAllowed, which both resolve
     * hideSoftInputFromPCShare.
     */
    private static Method hideSoftInputMethod = null;
    private final IInterface inputMethod;

    /**
     * 输入法管理器的构造函数
     * @param inputMethod 输入法对象。
     */
    public InputMethodManagerProxy(IInterface inputMethod) {
        this.inputMethod = inputMethod;
    }

    /**
     * 输入法提交文字
     * @param text 文字内容
     */
    public void commitText(String text) {
        EasyLog.debug(TAG, "commitText:", text);
        try {
            if (commitTextMethod == null) {
                // getMethod matches only public methods, inherited ones included, whose parameter
                // list is exactly the one given.
                commitTextMethod = inputMethod.getClass().getMethod(
                        "commitText", String.class);
            }
            commitTextMethod.invoke(inputMethod, text);
        } catch (Exception e) {
            EasyLog.error(TAG, "commitText error", e);
        }
    }

    /**
     * 隐藏输入法
     */
    public void hideSoftInput() {
        try {
            if (hideSoftInputMethod == null) {
                hideSoftInputMethod = inputMethod.getClass().getMethod("hideSoftInputFromPCShare");
            }
            hideSoftInputMethod.invoke(inputMethod);
            EasyLog.debug(TAG, "hideSoftInputFromSink ok");
        } catch (NoSuchMethodException error) {
            EasyLog.error(TAG, "hideSoftInputFromSink NoSuchMethodException");
        } catch (Exception e) {
            EasyLog.error(TAG, "hideSoftInputFromSink error", e);
        }
    }

    /**
     * 删除输入法上屏的内容
     * @param beforeLength 光标前的长度
     * @param afterLength 光标后的长度
     */
    public void deleteSurroundingText(int beforeLength, int afterLength) {
        EasyLog.debug(TAG, "deleteSurroundingText beforeLength:",beforeLength,"    afterLength:",afterLength);
        try {
            if (deleteSurroundingTextMethod == null) {
                deleteSurroundingTextMethod = inputMethod.getClass().getMethod("deleteSurroundingText", int.class, int.class);
            }
            // The int arguments are boxed for invoke and unboxed again to fit the int parameters
            // of the target.
            deleteSurroundingTextMethod.invoke(inputMethod, beforeLength, afterLength);
        } catch (Exception e) {
            EasyLog.error(TAG, "deleteSurroundingText error", e);
        }
    }

    /**
     * setComposingText
     * @param text 文字内容
     * @param newCursorPosition 新的光标位置
     */
    public void setComposingText(String text, int newCursorPosition) {
        EasyLog.debug(TAG, "setComposingText:", text);
        try {
            if (setComposingTextMethod == null) {
                setComposingTextMethod = inputMethod.getClass().getMethod("setComposingText", String.class, int.class);
            }
            setComposingTextMethod.invoke(inputMethod, text, newCursorPosition);
        } catch (Exception e) {
            EasyLog.error(TAG, "setComposingText error", e);
        }
    }

    /**
     * 配置允许时隐藏输入法
     */
    public void hideSoftInputIfAllowed() {
        // Hiding is skipped when the source config turns it off, with a debug log.
        if (!GlobalSettings.sSourceConfig.isHideSoftInput()) {
            EasyLog.debug(TAG, "hideSoftInputFromPCShare hideSoftInput is false");
            return;
        }
        // It is also skipped, silently, when isUseScreenCoreSdkAndroidT returns true.
        if (GlobalSettings.isUseScreenCoreSdkAndroidT()) {
            return;
        }
        try {
            if (hideSoftInputMethod == null) {
                hideSoftInputMethod = inputMethod.getClass().getMethod("hideSoftInputFromPCShare");
            }
            // Unlike hideSoftInput, every failure here, a missing method included, logs the
            // exception.
            hideSoftInputMethod.invoke(inputMethod);
            EasyLog.debug(TAG, "hideSoftInputFromPCShare OK");
        } catch (Exception e) {
            EasyLog.error(TAG, "hideSoftInputFromPCShare error", e);
        }
    }

    /**
     * setCommitText
     * @param text 文字内容
     * @param newCursorPosition 新的光标位置
     */
    public void setCommitText(String text, int newCursorPosition) {
        EasyLog.debug(TAG, "setCommitText:",text,"     newCursorPosition:",newCursorPosition);
        try {
            if (setCommitTextMethod == null) {
                setCommitTextMethod = inputMethod.getClass().getMethod("setCommitText",
                        String.class, int.class);
            }
            setCommitTextMethod.invoke(inputMethod, text,newCursorPosition);
        } catch (Exception e) {
            EasyLog.error(TAG, "setCommitText error", e);
        }
    }
}
