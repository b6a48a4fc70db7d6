/*
 * Reports every edit that the keyboard makes to this field to an optional callback: each commit,
 * composition update, end of composition and surrounding-text deletion. The wrapped input
 * connection reports each edit first and then applies it to the field as usual. The wrapper also
 * maintains a composing flag that callers read through isComposing(). isChineseInputMethod()
 * separately checks the default keyboard's id against a fixed list of package-name prefixes.
 */
package com.vivo.castmodule.sink;

import android.content.Context;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

/**
 * The hidden edit field that takes the sink's soft keyboard while the source's app has input
 * focus (id input_hide_edit_text). What the keyboard commits, composes or deletes is handed to
 * the {@link InputCallBack}, which sends it to the source.
 */
public class InputEditText extends EditText {
    /**
     * Matched with startsWith, because the setting's value begins with the keyboard's package name
     * followed by its component, so one prefix covers any keyboard of that package.
     */
    private static final String[] CHINESE_IMES = {"com.sohu.inputmethod.sogou", "com.baidu.input", "com.iflytek"};

    private InputCallBack inputCallBack;
    /**
     * Set by a non-empty setComposingText and cleared by a commit, by finishComposingText or by an
     * empty composition.
     */
    private boolean composing;

    public interface InputCallBack {
        void deleteSurroundingText(int beforeLength, int afterLength);

        void onCommitText(String text, int newCursorPosition);

        void onComposingText(String text, int cursorPosition);

        void finishComposingText();
    }

    public InputEditText(Context context) {
        super(context);
    }

    public InputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setInputCallBack(InputCallBack callBack) {
        this.inputCallBack = callBack;
    }

    public boolean isComposing() {
        return composing;
    }

    /** The default input method is one that composes Chinese text before committing it. */
    public boolean isChineseInputMethod() {
        String ime = Settings.Secure.getString(getContext().getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        // The setting can be unset, and then no prefix can match.
        if (ime == null) {
            return false;
        }
        for (String pkg : CHINESE_IMES) {
            if (ime.startsWith(pkg)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection target = super.onCreateInputConnection(outAttrs);
        // Without an underlying connection there is nothing to wrap, and the field then receives
        // no keyboard input.
        if (target == null) {
            return null;
        }
        // Each override calls the callback before it delegates, so the callback sees an edit
        // before the field's own text changes. The delegate's result is returned unchanged.
        return new InputConnectionWrapper(target, true) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                composing = false;
                if (inputCallBack != null) {
                    // String.valueOf turns a null text into the string "null" rather than passing
                    // null on.
                    inputCallBack.onCommitText(String.valueOf(text), newCursorPosition);
                }
                return super.commitText(text, newCursorPosition);
            }

            @Override
            public boolean setComposingText(CharSequence text, int newCursorPosition) {
                // Example: composing "ni" sets the flag, and an empty "" sent by a keyboard that
                // clears its composition resets it.
                composing = text != null && text.length() > 0;
                if (inputCallBack != null) {
                    inputCallBack.onComposingText(String.valueOf(text), newCursorPosition);
                }
                return super.setComposingText(text, newCursorPosition);
            }

            @Override
            public boolean finishComposingText() {
                composing = false;
                if (inputCallBack != null) {
                    inputCallBack.finishComposingText();
                }
                return super.finishComposingText();
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                if (inputCallBack != null) {
                    inputCallBack.deleteSurroundingText(beforeLength, afterLength);
                }
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        };
    }
}
