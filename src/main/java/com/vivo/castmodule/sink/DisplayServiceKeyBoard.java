/*
 * Bridges a hidden local edit text on the sink and the cast source. It turns hardware keys, input
 * method commits, composing text and edits into key, text, composing or delete events sent through
 * CastSink, with a different path for each input method component. It also decides when the edit
 * text may take focus and show the soft keyboard, from the keyboard configuration, window focus,
 * client readiness and the cover view. It places the edit text at the cursor the source reports,
 * scaling source pixels onto the sink window, and lifts the window when the soft keyboard would
 * hide that cursor. bindView must run first, because it assigns displayService and inputEditText,
 * which most other methods dereference. The key listener and the TextWatcher share the flags
 * textCommitted, commitInProgress, needClearText and shiftPressed and the buffer pendingText.
 */
package com.vivo.castmodule.sink;

import android.content.Context;
import android.graphics.Rect;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.vivo.castmodule.R;
import com.vivo.castmodule.common.ReportManager;
import com.vivo.castmodule.interfaces.impl.CastSinkManagerImpl;
import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.castsdk.sdk.common.DisplayInfoManager;
import com.vivo.castsdk.sdk.common.gson.InputInfo;
import com.vivo.castsdk.sdk.common.gson.SessionReq;
import com.vivo.castsdk.sdk.common.gson.Size;
import com.vivo.castsdk.sdk.sink.CastSink;
import com.vivo.castsdk.sdk.sink.ISinkAppInputCallback;
import com.vivo.easy.logger.EasyLog;

public class DisplayServiceKeyBoard {
    private static final String TAG = "DisplayServiceKeyBoard";
    // Configuration.KEYBOARD_NOKEYS
    private final int keyBoardDefault = 1;

    /**
     * Written only through setClientReady from the source callbacks; updateInputFocus requires it
     * to be true before the edit text may take focus.
     */
    public boolean clientReady = false;
    /**
     * Holds the raw default_input_method setting and is matched against the constants below in
     * several switch statements. It must be non-null before any key or text event arrives, because
     * a switch on a null String throws NullPointerException.
     */
    private String inputMethodPkg;
    /**
     * Starts true and is reset to true in bindView; onWindowFocusChanged overwrites it, and
     * updateInputFocus reads it when its posted runnable runs.
     */
    private boolean windowFocused = true;
    /**
     * These are constant variables (final and initialised from literals), which is what lets them
     * serve as case labels in the switch statements; each is compared with the stored
     * default_input_method value.
     */
    private final String sogouIme = "com.sohu.inputmethod.sogou/.SogouIME";
    private final String baiduIme = "com.baidu.input/.ImeService";
    private final String baiduVivoIme = "com.baidu.input_vivo/.ImeVivoService";
    private final String vivoPadIme = "com.vivo.ai.ime.pad/com.vivo.ai.ime.main.IMEService";
    private final String qqPinyinIme = "com.tencent.qqpinyin/.QQPYInputMethodService";

    private final String iflytekIme = "com.iflytek.inputmethod/.FlyIME";

    private final String googleLatinIme = "com.google.android.inputmethod.latin/com.android.inputmethod.latin.LatinIME";


    /**
     * True from a Shift key down until its up, as set by the key listener in bindView;
     * handleKeyEvent uses it to drop keys that follow a commit.
     */
    private boolean shiftPressed = false;

    /**
     * Starts at -1, so the first setKeyBoardState call with any real configuration value passes
     * its equality guard.
     */
    private int keyBoard = -1;
    /**
     * Filled in onTextChanged, and for two components also in recordBeforeText; onAfterTextChanged
     * and handleEditableChanged send it to the source as committed text.
     */
    String pendingText;
    /**
     * Last cursor position from the source; cleared when the client stops being ready, so
     * resendCursorInfo does nothing until a new position arrives.
     */
    private InputInfo cursorInfo;
    /**
     * Set after text is sent for baiduIme or qqPinyinIme; the next key event for baiduIme,
     * qqPinyinIme or sogouIme empties the edit text first and resets it.
     */
    boolean needClearText;


    /**
     * Sends every non-system key to the source unless commitInProgress is set; a key is still
     * reported as consumed when it is held back. Sending resets textCommitted. System keys return
     * false, so the local platform handles them.
     */
    private boolean dispatchDefaultKey(int keyCode, KeyEvent keyEvent) {
        if (!isSystemKey(keyEvent)) {
            if (!commitInProgress) {
                textCommitted = false;
                EasyLog.debug(TAG, "isJoviFlagTemp setOnKeyListener default keyEvent:", keyEvent.toString(), "   keyCode:", keyCode);
                CastSink.getInstance().sendKeyEvent(keyEvent.getKeyCode(), keyEvent.getAction(), keyEvent.getMetaState());
            } else {
                EasyLog.debug(TAG, "isCommitInputText is true");
            }
            return true;
        }
        return false;
    }

    /**
     * Chooses a key path by input method. baiduIme clears stale text and forwards the key
     * directly. qqPinyinIme and sogouIme clear stale text and then go through the filters below,
     * as do baiduVivoIme and vivoPadIme without clearing. Any other component goes to
     * dispatchKeyEvent, with no commit tracking.
     */
    private boolean handleKeyEvent(int keyCode, KeyEvent event) {
        switch (inputMethodPkg) {
            case baiduIme:
                if (needClearText) {
                    needClearText = false;
                    inputEditText.setText("");
                }
                return dispatchDefaultKey(keyCode, event);
            case qqPinyinIme:
            case sogouIme:
                if (needClearText) {
                    needClearText = false;
                    inputEditText.setText("");
                }
                break;
            case baiduVivoIme:
            case vivoPadIme:
                break;
            default:
                return dispatchKeyEvent(keyCode, event);
        }

        // After a commit while Shift is held, the first letter or shifted digit key is swallowed
        // and textCommitted is cleared, so the next such key is forwarded; Shift keys themselves
        // stay swallowed for as long as the flag is set.
        if (shiftPressed && textCommitted) {
            if (isLetterKey(event)) {
                textCommitted = false;
                return true;
            }
            if (isNumericMetaKey(event)) {
                textCommitted = false;
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
                return true;
            }
        }

        // For the components that reach this point, symbol keys are consumed and never sent as raw
        // keys; they only reset textCommitted.
        if (isSymbolKey(event)) {
            textCommitted = false;
            return true;
        }

        if (handleComposingKey(event)) {
            return true;
        }


        // Keys that pass every filter are forwarded, subject to the commitInProgress check in
        // dispatchDefaultKey.
        return dispatchDefaultKey(keyCode, event);
    }

    /**
     * The meta state must equal exactly Shift plus one side bit. For example, left Shift+5 gives
     * META_SHIFT_ON|META_SHIFT_LEFT_ON and matches, but with Caps Lock also on the extra bit makes
     * the comparison fail and false is returned.
     */
    private boolean isNumericMetaKey(KeyEvent event) {
        if (event.getMetaState() == (KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON)
                || event.getMetaState() == (KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_RIGHT_ON)) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_0:
                case KeyEvent.KEYCODE_1:
                case KeyEvent.KEYCODE_2:
                case KeyEvent.KEYCODE_3:
                case KeyEvent.KEYCODE_4:
                case KeyEvent.KEYCODE_5:
                case KeyEvent.KEYCODE_6:
                case KeyEvent.KEYCODE_7:
                case KeyEvent.KEYCODE_8:
                case KeyEvent.KEYCODE_9:
                    return true;
            }

        }
        return false;
    }

    /**
     * Decides by key code alone, so shifted and unshifted presses of these keys both count.
     */
    private boolean isSymbolKey(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_COMMA:
            case KeyEvent.KEYCODE_PERIOD:
            case KeyEvent.KEYCODE_GRAVE:
            case KeyEvent.KEYCODE_MINUS:
            case KeyEvent.KEYCODE_EQUALS:
            case KeyEvent.KEYCODE_LEFT_BRACKET:
            case KeyEvent.KEYCODE_RIGHT_BRACKET:
            case KeyEvent.KEYCODE_BACKSLASH:
            case KeyEvent.KEYCODE_SEMICOLON:
            case KeyEvent.KEYCODE_APOSTROPHE:
            case KeyEvent.KEYCODE_SLASH:
                return true;
            default:
                return false;
        }
    }

    /**
     * Only when inputEditText reports composing, a commit has just happened and no modifier is
     * held. Then digits 1 to 9, Space and Enter are swallowed on both down and up, and the up
     * event also ends commitInProgress. KEYCODE_0 is not in the list, and any other action clears
     * textCommitted but still returns false.
     */
    private boolean handleComposingKey(KeyEvent event) {
        if (inputEditText.isComposing() && textCommitted && event.getMetaState() == 0) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_1:
                case KeyEvent.KEYCODE_2:
                case KeyEvent.KEYCODE_3:
                case KeyEvent.KEYCODE_4:
                case KeyEvent.KEYCODE_5:
                case KeyEvent.KEYCODE_6:
                case KeyEvent.KEYCODE_7:
                case KeyEvent.KEYCODE_8:
                case KeyEvent.KEYCODE_9:
                case KeyEvent.KEYCODE_SPACE:
                case KeyEvent.KEYCODE_ENTER:
                    textCommitted = false;
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        commitInProgress = false;
                        return true;
                    } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Same forwarding as dispatchDefaultKey, but it ignores commitInProgress and leaves
     * textCommitted untouched; components without special handling use it.
     */
    private boolean dispatchKeyEvent(int keyCode, KeyEvent keyEvent) {
        if (!isSystemKey(keyEvent)) {
            EasyLog.debug(TAG, "setOnKeyListener default keyEvent:", keyEvent.toString(), "   keyCode:", keyCode);
            CastSink.getInstance().sendKeyEvent(keyEvent.getKeyCode(), keyEvent.getAction(), keyEvent.getMetaState());
            return true;
        }
        return false;
    }

    /**
     * Only the up event of Back sends a Back key to the source; the down event returns false. In
     * the edit text listener a true result makes onKey return false, so the local Back handling
     * still runs.
     */
    private boolean handleBackKey(int keyCode, KeyEvent event) {
        EasyLog.debug(TAG, "setOnKeyListener keyCode:", keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            CastSink.getInstance().sendKeyEvent(KeyEvent.KEYCODE_BACK);
            return true;
        }
        return false;
    }


    /**
     * Drops both buffers; cleanEditText calls this before emptying the text, and so do input
     * method changes and several afterTextChanged paths.
     */
    private void clearComposing() {
        pendingText = null;
        composingText = null;
    }

    /**
     * Takes the longer stream side as height and the shorter as width whatever the stream
     * orientation; for example, a 2340x1080 stream gives height 2340 and width 1080.
     */
    private int getVirtualDisplayHeight() {
        return Math.max(this.displayService.streamWidth, this.displayService.streamHeight);
    }

    private int getVirtualDisplayWidth() {
        return Math.min(this.displayService.streamWidth, this.displayService.streamHeight);
    }

    /**
     * Reads the source size afresh on each call; computeCursorLayout calls it once for width and
     * once for height.
     */
    private Size getSourceSize2() {
        return CastSinkManagerImpl.getInstance().getCastSettings().getSourceDeviceInfo().getSourceSize();
    }

    /**
     * Longer and shorter sides of the sink screen, taken from displayService in the same
     * orientation-free way as the stream sizes.
     */
    private int getSinkHeight() {
        return Math.max(this.displayService.screenWidth, this.displayService.screenHeight);
    }

    private int getSinkWidth() {
        return Math.min(this.displayService.screenWidth, this.displayService.screenHeight);
    }

    /**
     * Refreshed in updateInputFocus only when a keyboard is present; computeCursorLayout uses it
     * to choose between its orientation branches.
     */
    private boolean multiWindowSupported = false;

    /**
     * Maps the cursor position reported by the source onto the sink window.
     */
    private RelativeLayout.LayoutParams computeCursorLayout(float cursorX, float cursorY) {
        // The scales are source pixels per sink or stream pixel. In full-screen branches only the
        // height scale is set, so the width scale stays 1.0 and x passes through unscaled, except
        // in the centred portrait case.
        float sourceStreamWidthScale = 1.0f;
        float sourceStreamHeightScale;
        float translateX = 0;
        // getLayoutParams returns the params object the view holds; it is changed in place and
        // handed back to setLayoutParams by moveInputEditText.
        RelativeLayout.LayoutParams cursorInputLayoutParams = (RelativeLayout.LayoutParams) inputEditText.getLayoutParams();
        int sinkHeight = getSinkHeight();
        int sinkWidth = getSinkWidth();
        int heightVD = getVirtualDisplayHeight();
        int widthVD = getVirtualDisplayWidth();

        int widthSource = getSourceSize2().getWidth();
        int heightSource = getSourceSize2().getHeight();

        int maxSource = Math.max(widthSource, heightSource);
        int minSource = Math.min(widthSource, heightSource);

        // The branch depends on orientation compared with 2, then on whether the source is wider
        // than tall, then on full-screen mode. Example: portrait 1080x2400 source, windowed,
        // 540x1200 stream gives height scale 2400/1200 = 2 and width scale 1080/540 = 2, so cursor
        // (500, 1000) maps to (250, 500).
        if (this.displayService.orientation != 2) {
            if (widthSource > heightSource) {
                if (!this.displayService.isFullScreenMode) {
                    sourceStreamWidthScale = maxSource / (float) heightVD;
                    sourceStreamHeightScale = minSource / (float) widthVD;
                } else {
                    sourceStreamHeightScale = minSource / (float) sinkHeight;
                }
            } else if (!this.displayService.isFullScreenMode) {
                sourceStreamHeightScale = maxSource / (float) heightVD;
                sourceStreamWidthScale = minSource / (float) widthVD;
            } else {
                sourceStreamHeightScale = maxSource / (float) sinkHeight;
            }
        } else if (widthSource <= heightSource && !multiWindowSupported) {
            EasyLog.debug(TAG, "maxSource:", maxSource, "    minSink:", sinkWidth, "    maxStream:", heightVD);
            if (this.displayService.isFullScreenMode) {
                sourceStreamHeightScale = maxSource / (float) sinkWidth;
                sourceStreamWidthScale = minSource / (float) this.displayService.videoArea.getWidth();
                // Centres the video area across the long side. For example, sinkHeight 2400 and
                // video width 1080 give (2400-1080)/2 = 660; the division is integer, so an odd
                // difference is truncated.
                translateX = (sinkHeight - this.displayService.videoArea.getWidth()) / 2;
            } else {
                sourceStreamHeightScale = maxSource / (float) heightVD;
                sourceStreamWidthScale = minSource / (float) widthVD;
            }
        } else if (this.displayService.isFullScreenMode) {
            sourceStreamHeightScale = minSource / (float) sinkWidth;
        } else {
            sourceStreamWidthScale = maxSource / (float) heightVD;
            sourceStreamHeightScale = minSource / (float) widthVD;
        }

        float scaledX = cursorX / sourceStreamWidthScale;
        float scaledY = cursorY / sourceStreamHeightScale;
        EasyLog.debug(TAG, "cursorXY:", scaledX, "-", scaledY, "    pixelScaleXY:", sourceStreamWidthScale, "-", sourceStreamHeightScale);

        // Full screen: for example, scaledY 500, density 2 and frameHeight 100 give a top margin
        // of 500 + 30 - 50 = 480. The left margin is then clamped into the range from translateX
        // to translateX plus the video width.
        if (this.displayService.isFullScreenMode) {
            cursorInputLayoutParams.topMargin = (int) (scaledY + baseOffset * this.displayService.density - this.displayService.frameHeight / 2);
            cursorInputLayoutParams.leftMargin = (int) (scaledX + translateX);
            if (cursorInputLayoutParams.leftMargin < translateX) {
                cursorInputLayoutParams.leftMargin = (int) translateX;
            } else if (cursorInputLayoutParams.leftMargin > this.displayService.videoArea.getWidth() + translateX) {
                cursorInputLayoutParams.leftMargin = (int) (translateX + this.displayService.videoArea.getWidth());
            }
        } else {
            // Windowed: the offset is baseOffset scaled by density (45 px at density 3). The left
            // margin starts from minLeft and is clamped to at most one video width to its right.
            float offset = baseOffset * this.displayService.density;
            cursorInputLayoutParams.topMargin = (int) (scaledY + this.displayService.frameHeight / 2 + DisplayService.TOP_OFFSET + offset);
            float minLeft = -this.displayService.frameLeft + DisplayService.LEFT_OFFSET + offset;
            cursorInputLayoutParams.leftMargin = (int) (scaledX + minLeft);
            if (cursorInputLayoutParams.leftMargin < minLeft) {
                cursorInputLayoutParams.leftMargin = (int) minLeft;
            } else if (cursorInputLayoutParams.leftMargin > this.displayService.videoArea.getWidth() + minLeft) {
                cursorInputLayoutParams.leftMargin = (int) (minLeft + this.displayService.videoArea.getWidth());
            }
        }
        EasyLog.debug(TAG, "cursorXY:", cursorInputLayoutParams.leftMargin, "-", cursorInputLayoutParams.topMargin);
        return cursorInputLayoutParams;
    }

    /**
     * With a keyboard present, input is always accepted; with KEYBOARD_NOKEYS it is accepted only
     * when isPhoneAddInputCode is false.
     */
    public boolean canAcceptInput() {
        if (keyBoard != keyBoardDefault) {
            return true;
        }
        return !CastSink.getInstance().isPhoneAddInputCode();
    }


    /**
     * Repeating the current value is a no-op, so only real changes notify the source, re-evaluate
     * focus, relayout the window and write a report log. keyBoard is assigned before
     * updateInputFocus, whose posted runnable reads it.
     */
    public void setKeyBoardState(int keyBoard) {
        if (this.keyBoard == keyBoard) {
            return;
        }
        this.keyBoard = keyBoard;
        updateInputFocus();
        sendKeyBoardState(keyBoard);

        DisplayService.getInstance().updateWindowLayout();
        ReportManager.getInstance().getReportKeyNodeLog().saveKeyBoardNodeLog(keyBoard);
    }

    /**
     * Replays the cursor even when setKeyBoardState ignored an unchanged value, so the edit text
     * is placed again.
     */
    public void onKeyBoardChanged(int keyBoard) {
        setKeyBoardState(keyBoard);
        resendCursorInfo();
    }

    /**
     * Looks only at displayService's coverView: true when it exists and is VISIBLE.
     * updateInputFocus negates this, so a visible cover view keeps the edit text from taking
     * focus.
     */
    public boolean isInputEditTextVisible() {
        if (this.displayService != null && this.displayService.coverView != null && this.displayService.coverView.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;

    }

    public boolean isClientReady() {
        return clientReady;
    }

    /**
     * Assigned only in bindView and dereferenced without a null check in several places, including
     * computeCursorLayout, the layout listener and onWindowFocusChanged.
     */
    DisplayService displayService;

    /**
     * The decision is posted to the edit text's queue, so the flags are read when the runnable
     * runs, not when this method is called. Focus is granted only if the window is focused, the
     * client is ready, the cover view is hidden and canAcceptInput is true; otherwise the edit
     * text is disabled and hidden.
     */
    public void updateInputFocus() {
        if (inputEditText == null) {
            EasyLog.debug(TAG, "setInputHideEditTextFocusable inputHideEditText is null.");
            return;
        }
        EasyLog.debug(TAG, "displayWindowFocus:", windowFocused, "    SourceNotifyClientReady:", isClientReady(), "   keyBoard:", keyBoard);
        inputEditText.post(new Runnable() {
            @Override
            public void run() {
                if (windowFocused && isClientReady() && !isInputEditTextVisible() && canAcceptInput()) {
                    EasyLog.debug(TAG, "EditText get the focus, you can enter.");

                    inputEditText.setVisibility(View.VISIBLE);
                    inputEditText.setEnabled(true);
                    inputEditText.setFocusable(true);
                    inputEditText.setFocusableInTouchMode(true);
                    inputEditText.requestFocus();

                    InputMethodManager imm = (InputMethodManager) inputEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (keyBoard == keyBoardDefault) {
                        // Records the visible bottom before the soft keyboard appears; the layout
                        // listener later subtracts the new bottom from it to get the keyboard
                        // height.
                        savedWindowHeight = getVisibleBottom();
                        imm.showSoftInput(inputEditText, 0);
                    } else {
                        // With a keyboard present the soft input is requested with SHOW_FORCED,
                        // and the multi-window flag used by computeCursorLayout is refreshed.
                        imm.showSoftInput(inputEditText, InputMethodManager.SHOW_FORCED);
                        multiWindowSupported = canUseMultiWindow();
                    }
                } else {
                    EasyLog.debug(TAG, "EditText loss of focus, no input.");

                    inputEditText.setEnabled(false);
                    inputEditText.setFocusable(false);
                    inputEditText.setFocusableInTouchMode(false);
                    inputEditText.setVisibility(View.INVISIBLE);
                    // Focus moves to minimizeLayout, so its key listener from
                    // setMinimizeKeyListener keeps receiving Back and volume keys.
                    displayService.minimizeLayout.setFocusable(true);
                    displayService.minimizeLayout.setFocusableInTouchMode(true);
                    displayService.minimizeLayout.requestFocus();
                }
            }
        });

    }

    /**
     * Re-evaluates focus only while the cover view is visible; in that state updateInputFocus
     * takes the focus-loss branch.
     */
    public void updateInputFocusIfCovered() {
        if (displayService != null && displayService.coverView != null
                && displayService.coverView.getVisibility() == View.VISIBLE) {
            updateInputFocus();
        }
    }

    /**
     * Needs all three checks to pass: full app screen, a multiple-window version, and multi-window
     * support for the package shown on the virtual display.
     */
    private boolean canUseMultiWindow() {
        if (!DisplayInfoManager.getInstance().isFullAppScreen()) {
            return false;
        }
        if (!CastContextProvider.getInstance().isMultipleWindowVersion()) {
            return false;
        }
        String virtualDisplayPackageName = DisplayInfoManager.getInstance().getDisplayInfo().getVirtualDisplayPackageName();
        EasyLog.debug(TAG, "virtualDisplayPackageName:", virtualDisplayPackageName);
        if (!DisplayInfoManager.getInstance().isSupportMultiWindow(virtualDisplayPackageName)) {
            return false;
        }
        return true;
    }

    /**
     * Removes the same layoutListener instance that addLayoutListener registered; it is a single
     * field, so both calls use one object.
     */
    private void removeLayoutListener() {
        if (displayService != null && displayService.displayView != null) {
            displayService.displayView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        } else {
            EasyLog.debug(TAG, "mDisplayService is null || displayView is null.");
        }
    }

    /**
     * Visible bottom saved before the soft keyboard was shown; 0 means nothing is saved, and
     * getVisibleBottom also returns 0 when the views are missing.
     */
    private int savedWindowHeight = 0;
    /**
     * The default y recorded when the window was lifted. A restore runs only while the default is
     * unchanged, and it resets both fields, so the debug log that follows prints 0.
     */
    private int savedWindowY = 0;
    private void restoreWindowPosition() {
        if (savedWindowHeight > 0 && savedWindowY == displayService.defaultWindowParams.y) {
            savedWindowHeight = 0;
            savedWindowY = 0;
            displayService.windowParams.y = displayService.defaultWindowParams.y;
            displayService.updateWindowLayout();
            EasyLog.debug(TAG, "restoreWindowPosition1:", savedWindowHeight, "-", displayService.windowParams.y);
        }
    }


    /**
     * Latest composing text from onComposingText; finishComposingText sends it for sogouIme, and
     * commits and focus changes clear it.
     */
    String lastInputText = "";

    // Moves the window up when the soft keyboard would cover the input cursor.
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            if (displayService.isFullScreenMode) {
                return;
            }

            // Worked example: saved bottom 2400 and current 1500 give heightDiff 900. With
            // sinkHeight 2400, windowHeight 1000 and windowY 1200, overflow is -200,
            // distanceToBottom 1200, keyboardCover 1200 - 1000 + 900 = 1100. A topMargin of 500
            // gives cursorHeight 700; with inputBottomMargin 50, moveUp is 450 and y becomes 750.
            int heightDiff = savedWindowHeight - getVisibleBottom();
            // Reads the edit text's topMargin, so this relies on computeCursorLayout having
            // already placed it at the cursor.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) inputEditText.getLayoutParams();
            if (savedWindowHeight > 0 && heightDiff > 0) {
                int sinkHeight = displayService.orientation == 2
                        ? Math.min(displayService.screenWidth, displayService.screenHeight)
                        : Math.max(displayService.screenWidth, displayService.screenHeight);
                int windowHeight = displayService.windowHeight;
                int windowY = displayService.windowParams.y;
                // part of the window that lies beyond the bottom of the screen
                int overflow = windowY - (sinkHeight - windowHeight);
                int distanceToBottom = sinkHeight - windowY;
                int keyboardCover = distanceToBottom - (overflow > 0 ? windowHeight - overflow : windowHeight) + heightDiff;
                int cursorHeight = distanceToBottom - layoutParams.topMargin;
                int moveUp = keyboardCover + displayService.inputBottomMargin - cursorHeight;
                if (moveUp > 0) {
                    // Saves the default y so restoreWindowPosition can tell whether the default
                    // changed while the window was lifted.
                    savedWindowY = displayService.defaultWindowParams.y;
                    displayService.windowParams.y -= moveUp;
                    displayService.updateWindowLayout();
                }
            }
        }
    };

    /**
     * Called from bindView after displayService is assigned; without displayView it only logs.
     */
    public void addLayoutListener() {
        if (displayService != null && displayService.displayView != null) {
            displayService.displayView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        } else {
            EasyLog.debug(TAG, "mDisplayService is null || displayView is null.");
        }
    }

    /**
     * The flag sent is true when a keyboard is present. The JSON text is built and logged in both
     * paths but sent only when isNewMsgCmd is false; otherwise the same SessionReq goes out as a
     * binary event.
     */
    private void sendKeyBoardState(int mKeyboard) {
        EasyLog.debug(TAG, "keyBoard:" + mKeyboard);
        SessionReq sessionReq = new SessionReq();
        sessionReq.setKeyBoardKeys(mKeyboard != keyBoardDefault);
        String content = "SINK_KEY_BOARD_KEYS:" + new Gson().toJson(sessionReq);
        EasyLog.debug(TAG, content);
        if (CastContextProvider.getInstance().isNewMsgCmd()) {
            // binary message type for the sink keyboard state
            sessionReq.mType = 118;
            CastSink.getInstance().sendBinaryEventToSource(sessionReq);
        } else {
            CastSink.getInstance().sendEventToSource(content);
        }
    }

    /**
     * The field is stored first in both branches. On the isAndroidQAddInputCode path, gaining
     * focus with no keyboard hands focus to minimizeLayout and skips updateInputFocus; every other
     * case re-evaluates it.
     */
    public void onWindowFocusChanged(boolean windowFocusChanged) {
        windowFocused = windowFocusChanged;
        if (CastSink.getInstance().isAndroidQAddInputCode() && windowFocusChanged && keyBoard == keyBoardDefault) {
            displayService.minimizeLayout.setFocusable(true);
            displayService.minimizeLayout.setFocusableInTouchMode(true);
            displayService.minimizeLayout.requestFocus();
            EasyLog.debug(TAG, "focusable is true, keyBoard is not KEYBOARD_NOKEYS.");
        } else {
            updateInputFocus();
        }
    }

    public void setClientReady(boolean ready) {
        this.clientReady = ready;
    }
    /**
     * Set by sendComposingText for iflytekIme. While it is true, dispatchDefaultKey holds keys
     * back; Back, focus changes and the key-up in handleComposingKey clear it.
     */
    boolean commitInProgress = false;

    String composingText;
    /**
     * Computed in recordBeforeText; handleEditableChanged empties the edit text after sending only
     * when this is true.
     */
    boolean wordBoundary = false;

    /**
     * Set after commitText for vivoPadIme, sogouIme and baiduVivoIme; the key filters and
     * handleEditableChanged read and clear it.
     */
    boolean textCommitted = false;

    /**
     * sogouIme and baiduVivoIme always count; vivoPadIme counts only while inputEditText reports
     * Chinese input mode.
     */
    private boolean isComposingInputMethod() {
        if (inputMethodPkg.equals(sogouIme)) {
            return true;
        } else if (vivoPadIme.equals(inputMethodPkg) && inputEditText.isChineseInputMethod()) {
            return true;
        } else if (baiduVivoIme.equals(inputMethodPkg)) {
            return true;
        }
        return false;
    }

    /**
     * Keys left to the local system instead of being sent to the source.
     */
    public boolean isSystemKey(KeyEvent event) {
        int code = event.getKeyCode();
        switch (code) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_ALT_LEFT:
            case KeyEvent.KEYCODE_ALT_RIGHT:
                return true;
            // Tab stays local only when the meta state is exactly Alt plus left Alt; right Alt+Tab
            // or Alt+Shift+Tab gives a different value and is forwarded.
            case KeyEvent.KEYCODE_TAB:
                // Alt + Tab
                return event.getMetaState() == (KeyEvent.META_ALT_ON | KeyEvent.META_ALT_LEFT_ON);
            case KeyEvent.KEYCODE_APP_SWITCH:
            case KeyEvent.KEYCODE_SEARCH:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                return true;
            default:
                return false;
        }
    }

    /**
     * Multiplied by displayService.density in computeCursorLayout, so 15 becomes 30 px at density
     * 2.
     */
    private int baseOffset = 15;

    /**
     * Empty text neither sends anything nor sets a flag. Composing input methods send the
     * composing event and clear textCommitted. iflytekIme is not one of them and only sets
     * commitInProgress.
     */
    private void sendComposingText(String editable, int cursorPosition) {
        if (TextUtils.isEmpty(editable)) {
            EasyLog.debug(TAG, "editTextComposingText text is Empty");
            return;
        }

        if (isComposingInputMethod()) {
            textCommitted = false;
            EasyLog.debug(TAG, "setComposingText:", editable, "    newCursorPosition:", cursorPosition);
            CastSink.getInstance().sendComposingTextEvent(editable, cursorPosition);
        }
        if (inputMethodPkg.equals(iflytekIme)) {
            commitInProgress = true;
        }


    }
    /**
     * Only vivoPadIme, sogouIme and baiduVivoIme send from here; for other components
     * onAfterTextChanged sends their text. sogouIme also empties the edit text right after its
     * commit.
     */
    private void commitText(String editable, int cursorPosition) {

        lastInputText = "";
        if (vivoPadIme.equals(inputMethodPkg)) {
            EasyLog.debug(TAG, "editTextCommitText INPUT_METHOD_JOVI commitText:", editable, "    newCursorPosition:", cursorPosition);
            CastSink.getInstance().sendTextEvent(editable, cursorPosition);
            textCommitted = true;
        } else if (sogouIme.equals(inputMethodPkg)) {
            EasyLog.debug(TAG, "SO GOU commitText:", editable);
            CastSink.getInstance().sendTextEvent(editable, cursorPosition);
            textCommitted = true;
            cleanEditText();
        } else if (baiduVivoIme.equals(inputMethodPkg)) {
            EasyLog.debug(TAG, "INPUT_METHOD_BAI_DU_VIVO commitText:", editable, "    newCursorPosition:", cursorPosition);
            CastSink.getInstance().sendTextEvent(editable, cursorPosition);
            textCommitted = true;
        }
    }

    private boolean isLetterKey(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_A:
            case KeyEvent.KEYCODE_B:
            case KeyEvent.KEYCODE_C:
            case KeyEvent.KEYCODE_D:
            case KeyEvent.KEYCODE_E:
            case KeyEvent.KEYCODE_F:
            case KeyEvent.KEYCODE_G:
            case KeyEvent.KEYCODE_H:
            case KeyEvent.KEYCODE_I:
            case KeyEvent.KEYCODE_J:
            case KeyEvent.KEYCODE_K:
            case KeyEvent.KEYCODE_L:
            case KeyEvent.KEYCODE_M:
            case KeyEvent.KEYCODE_N:
            case KeyEvent.KEYCODE_O:
            case KeyEvent.KEYCODE_P:
            case KeyEvent.KEYCODE_Q:
            case KeyEvent.KEYCODE_R:
            case KeyEvent.KEYCODE_S:
            case KeyEvent.KEYCODE_T:
            case KeyEvent.KEYCODE_U:
            case KeyEvent.KEYCODE_V:
            case KeyEvent.KEYCODE_W:
            case KeyEvent.KEYCODE_X:
            case KeyEvent.KEYCODE_Y:
            case KeyEvent.KEYCODE_Z:
                return true;
            default:
                return false;
        }
    }


    /**
     * Buffers are cleared before setText. setText then fires the TextWatcher with empty text, and
     * no afterTextChanged path sends anything for an empty Editable.
     */
    private void cleanEditText() {
        EasyLog.debug(TAG, "cleanEditText");

        clearComposing();
        inputEditText.setText("");
    }

    private InputEditText inputEditText;

    /**
     * Bottom of the visible window frame, which shrinks when the soft keyboard covers part of the
     * screen; returns 0 when the views are missing.
     */
    public int getVisibleBottom() {
        if (displayService == null || displayService.displayView == null) {
            EasyLog.debug(TAG, "mDisplayService is null || displayView is null.");
            return 0;
        }
        Rect r = new Rect();
        displayService.displayView.getWindowVisibleDisplayFrame(r);
        return r.bottom;
    }


    /**
     * Receives the text before the change. It records it unless Chinese mode is on, and it also
     * skips the case of inserting into empty text (after > 0 with length 0).
     */
    private void recordComposingText(CharSequence charSequence, int after) {
        if (!inputEditText.isChineseInputMethod() && (after <= 0 || charSequence.length() != 0)) {
            composingText = charSequence.toString();
        }
    }

    /**
     * Receives the text after the change. pendingText becomes whatever follows the inserted range:
     * s "axb" with start 1 and count 1 gives "b", while appending "c" to "ab" gives "".
     * wordBoundary is false when the last character is a letter or '@', so "abc" gives false and
     * "ab1" or "" gives true.
     */
    private void recordBeforeText(CharSequence charSequence, int start, int before, int count) {
        if (!inputEditText.isChineseInputMethod()) {
            wordBoundary = !(charSequence != null && charSequence.length() > 0 && (Character.isLowerCase(charSequence.charAt(charSequence.length() - 1))
                    || Character.isUpperCase(charSequence.charAt(charSequence.length() - 1))
                    || charSequence.charAt(charSequence.length() - 1) == '@'));
            pendingText = charSequence.subSequence(start + count, charSequence.length()).toString();
        }
    }

    /**
     * Used for vivoPadIme and baiduVivoIme. In Chinese mode or with nothing pending, the text is
     * only cleared after a commit. Otherwise pendingText is sent with cursor position 1 and
     * dropped, and the edit text is emptied only at a word boundary.
     */
    private void handleEditableChanged(Editable s) {
        if (TextUtils.isEmpty(s.toString())) {
            EasyLog.debug(TAG, "INPUT_METHOD_JOVI Editable is null");
            return;
        }


        if (inputEditText.isChineseInputMethod() || TextUtils.isEmpty(pendingText)) {
            EasyLog.debug(TAG, "INPUT_METHOD_JOVI Editable is Chinese Input cleanCnEditText:", textCommitted);
            if (textCommitted) {
                cleanEditText();
            }
            return;
        }
        textCommitted = false;
        EasyLog.debug(TAG, "INPUT_METHOD_JOVI commitText:", pendingText);
        CastSink.getInstance().sendTextEvent(pendingText, 1);
        pendingText = null;
        if (!wordBoundary) {
            return;
        }

        cleanEditText();
    }

    /**
     * Passes Configuration.keyboard, so KEYBOARD_NOKEYS compares equal to keyBoardDefault.
     */
    public void onKeyboardConfigChanged(Context context) {
        setKeyBoardState(context.getResources().getConfiguration().keyboard);
    }

    /**
     * Re-reads the setting and drops buffers and the pending clear, so state gathered under the
     * previous component is not sent by the new component's path.
     */
    public void onInputMethodChanged(Context context) {
        inputMethodPkg = readDefaultInputMethod(context);
        EasyLog.debug(TAG, "upDefaultInputMethodPkg:", inputMethodPkg);
        clearComposing();
        needClearText = false;
    }

    /**
     * The numbers are local labels only. googleLatinIme maps to 7, which has no case and takes the
     * default path. sogouIme does nothing here because commitText and finishComposingText send its
     * text.
     */
    private void onAfterTextChanged(Editable editable) {
        int action;
        switch (inputMethodPkg) {
            case sogouIme:
                action = 1;
                break;
            case baiduIme:
                action = 2;
                break;
            case baiduVivoIme:
                action = 3;
                break;
            case qqPinyinIme:
                action = 4;
                break;
            case vivoPadIme:
                action = 5;
                break;
            case iflytekIme:
                action = 6;
                break;
            case googleLatinIme:
                action = 7;
                break;
            default:
                action = 0;
                break;
        }
        switch (action) {
            case 5:
            case 3:
                handleEditableChanged(editable);
                break;
            case 1:
                break;
            // iflytekIme sends pendingText but keeps both the buffer and the edit text content;
            // only an empty Editable clears the buffers.
            case 6:
                if (!TextUtils.isEmpty(editable.toString())) {
                    CastSink.getInstance().sendTextEvent(pendingText, 1);
                    return;
                }
                clearComposing();
                break;
            // Sends the text and defers the clearing to the next key event in handleKeyEvent,
            // instead of emptying the edit text inside this watcher callback.
            case 2:
            case 4:
                if (!TextUtils.isEmpty(editable.toString())) {
                    CastSink.getInstance().sendTextEvent(pendingText, 1);
                    needClearText = true;
                }
                clearComposing();
                break;
            // Sends and empties the edit text at once; the return skips clearComposing, which
            // cleanEditText has already run.
            default:
                if (!TextUtils.isEmpty(editable.toString())) {
                    CastSink.getInstance().sendTextEvent(pendingText, 1);
                    cleanEditText();
                    return;
                }
                clearComposing();
        }
    }

    /**
     * The default path keeps just the newly inserted characters. For example, "he" becoming "hel"
     * with start 2 and count 1 gives "l", and an input method replacing "hel" with "hello" (start
     * 0, count 5) gives "hello".
     */
    private void onTextChangedBuffer(CharSequence s, int start, int before, int count) {
        switch (inputMethodPkg) {
            case vivoPadIme:
            case baiduVivoIme:
                recordBeforeText(s, start, before, count);
                break;
            default:
                pendingText = s.subSequence(start, start + count).toString();
                break;
        }
    }
    private void onBeforeTextChanged(CharSequence charSequence, int after) {
        switch (inputMethodPkg) {
            case vivoPadIme:
            case baiduVivoIme:
                recordComposingText(charSequence, after);
                break;
            default:
                EasyLog.debug(TAG, "editTextBeforeTextChanged");
                break;
        }
    }

    /**
     * The initial -1 also counts as a keyboard being present.
     */
    public boolean hasKeyBoard() {
        return keyBoard != keyBoardDefault;
    }

    /**
     * Only removes the layout listener; the key, text and source callbacks set in bindView stay
     * attached.
     */
    public void onDetach() {
        removeLayoutListener();
    }

    /**
     * Places the edit text again at the last cursor; does nothing after notifyClientReady(false)
     * has cleared cursorInfo.
     */
    public void resendCursorInfo() {
        if (this.cursorInfo != null) {
            moveInputEditText(cursorInfo);
        }
    }

    /**
     * The order matters: displayService must be set before addLayoutListener, which needs
     * displayView. DisplayService serves as the Context for reading the setting. The final
     * onWindowFocusChanged applies the first focus decision once every listener is attached.
     */
    public void bindView(DisplayService sourceDisplayService, View v) {

        this.windowFocused = true;
        this.displayService = sourceDisplayService;
        this.addLayoutListener();
        inputMethodPkg = readDefaultInputMethod(sourceDisplayService);

        this.setMinimizeKeyListener(sourceDisplayService.minimizeLayout);
        this.inputEditText = (InputEditText) v.findViewById(R.id.input_hide_edit_text);
        this.inputEditText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {

                // A Back key up is sent and then reported as not consumed, so the local view also
                // handles Back; commitInProgress is reset.
                if (handleBackKey(keyCode, keyEvent)) {
                    commitInProgress = false;
                    return false;
                }

                // Shift state is updated before handleKeyEvent, so its filters see the current
                // press.
                if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
                    shiftPressed = keyEvent.getAction() == KeyEvent.ACTION_DOWN;
                }

                return handleKeyEvent(keyCode, keyEvent);
            }
        });

        this.inputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Runs on both gaining and losing focus (hasFocus is not read): it resets the commit
            // flags, empties the text and undoes any window lift.
            public void onFocusChange(View view, boolean hasFocus) {
                EasyLog.debug(TAG, "inputHideEditText hasFocus");
                lastInputText = "";
                commitInProgress = false;
                textCommitted = false;
                cleanEditText();
                restoreWindowPosition();
            }
        });

        this.inputEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                EasyLog.debug(TAG, "afterTextChanged:", editable.toString(), "->isChineseInputMethod:", inputEditText.isChineseInputMethod());
                onAfterTextChanged(editable);
            }

            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                EasyLog.debug(TAG, "beforeTextChanged:" + charSequence.toString());
                onBeforeTextChanged(charSequence, after);
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                EasyLog.debug(TAG, "onTextChanged:" + charSequence.toString() + "   start:" + start + "   before:" + before + "   count:" + count);
                onTextChangedBuffer(charSequence, start, before, count);
            }
        });

        this.inputEditText.setInputCallBack(new InputEditText.InputCallBack() {
            public void deleteSurroundingText(int left, int right) {
                // Deletions around the cursor are forwarded only for vivoPadIme; other components
                // are ignored here.
                if (vivoPadIme.equals(inputMethodPkg)) {
                    EasyLog.debug(TAG, "beforeLength:", left, "    afterLength:", right);
                    CastSink.getInstance().sendDeleteSurroundingTextEvent(left, right);
                }

            }

            public void onCommitText(String str, int newCursorPosition) {
                commitText(str, newCursorPosition);
            }

            public void onComposingText(String text, int cursorPosition) {
                lastInputText = text;
                sendComposingText(text, cursorPosition);
            }

            public void finishComposingText() {
                // For sogouIme the last composing text is committed to the source when composing
                // ends; the window lift is undone for every component.
                if (sogouIme.equals(inputMethodPkg)) {
                    EasyLog.debug(TAG, "so gou commitText:", lastInputText);
                    CastSink.getInstance().sendTextEvent(lastInputText, 1);
                }
                restoreWindowPosition();
            }
        });

        CastSink.getInstance().setInputCallback(new ISinkAppInputCallback() {
            public void notifyClientReady(boolean isClientReady, boolean forceClose) {
                // The only call ignored is a forced close with a keyboard present while not ready;
                // every other call updates readiness and focus, and losing readiness drops the
                // saved cursor.
                if (!forceClose || keyBoard == keyBoardDefault || isClientReady) {
                    setClientReady(isClientReady);
                    updateInputFocus();
                    if (!isClientReady) {
                        cursorInfo = null;
                    }
                    EasyLog.debug(TAG, "SourceNotifyClientReady:", isClientReady);

                    return;
                }

                EasyLog.debug(TAG, "notifyClientReady closeSoftKeyboard is true, keyBoard = ", keyBoard);

            }

            public void notifyCursorAnchorInfo(InputInfo inputInfo) {
                EasyLog.debug(TAG, "notifyCursorAnchorInfo:", inputInfo.toString());
                // Stored before the device-info check, so resendCursorInfo can replay it even when
                // this call returns early.
                cursorInfo = inputInfo;
                if (CastSink.getInstance().getDeviceInfo() == null) {
                    return;
                }

                // Outside the isAndroidQAddInputCode path, the cursor info's isInput flag drives
                // client readiness, but focus is not re-evaluated here.
                if (!CastSink.getInstance().isAndroidQAddInputCode()) {
                    setClientReady(cursorInfo.isInput);
                }

                moveInputEditText(inputInfo);
            }
        });
        onWindowFocusChanged(windowFocused);
    }

    private String readDefaultInputMethod(Context context) {
        // Settings.Secure.getString returns null when the setting is absent, which the switch
        // statements on inputMethodPkg do not accept.
        return Settings.Secure.getString(context.getContentResolver(), "default_input_method");
    }

    private void moveInputEditText(final InputInfo inputInfo) {
        EasyLog.debug(TAG, "moveEditText");

        inputEditText.post(new Runnable() {
            public void run() {
                // Source coordinates are the marker offset plus the cursor offset;
                // computeCursorLayout converts them to sink margins on the UI queue.
                float y = inputInfo.markerTop + inputInfo.cursorY;
                float x = inputInfo.horizontal + inputInfo.cursorX;
                EasyLog.debug(TAG, "cursorXY:", x, "-", y);
                inputEditText.setLayoutParams(computeCursorLayout(x, y));
            }
        });
    }

    private void setMinimizeKeyListener(RelativeLayout minimizeLayout) {
        minimizeLayout.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                EasyLog.debug(TAG, "setOnKeyListener ib_minimize keyCode:", keyCode);
                // The Back result is ignored here; whether the key is consumed depends only on
                // shouldDispatchKey.
                handleBackKey(keyCode, keyEvent);
                return shouldDispatchKey(keyCode, keyEvent);
            }
        });
    }

    // Consumes every key except the down events of the volume and brightness keys.
    private boolean shouldDispatchKey(int keyCode, KeyEvent keyEvent) {
        // Since && binds tighter than ||, this reads (not a volume or brightness key) or (not a
        // down event). For example, Volume Up down returns false and is left to the system, while
        // Volume Up up returns true.
        return keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP
                && keyCode != KeyEvent.KEYCODE_VOLUME_MUTE && keyCode != KeyEvent.KEYCODE_BRIGHTNESS_DOWN
                && keyCode != KeyEvent.KEYCODE_BRIGHTNESS_UP || keyEvent.getAction() != KeyEvent.ACTION_DOWN;
    }

}
