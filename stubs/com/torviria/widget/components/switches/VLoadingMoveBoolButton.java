// Stand-in for com.torviria.widget.components.switches.VLoadingMoveBoolButton (vendor UI library, not served): a
// VMoveBoolButton in a frame that can show a loading state. A click toggles the switch; the listeners hear of it.
// Minified names: k()/i() isChecked, q() start loading, g() stop loading, j() release.
package com.torviria.widget.components.switches;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class VLoadingMoveBoolButton extends FrameLayout {
    /** Listener for the checked state as the compat form reports it. */
    public interface e_2 {
        /** the state as it is being toggled */
        default void a(boolean isChecked) {
        }

        void b(View buttonView, boolean isChecked);
    }

    private static boolean compatibleMode;

    private final VMoveBoolButton button;
    private e_2 compatListener;
    private Object waitListener;
    private boolean notWait = true;
    private boolean loading;
    private int callbackType;

    public VLoadingMoveBoolButton(Context context) {
        this(context, null);
    }

    public VLoadingMoveBoolButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VLoadingMoveBoolButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        button = new VMoveBoolButton(context);
        button.setClickable(false);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(v -> toggle());
    }

    private void toggle() {
        if (loading) {
            return;
        }
        button.setCheckedByUser(!button.isChecked());
        if (compatListener != null) {
            compatListener.a(button.isChecked());
            compatListener.b(this, button.isChecked());
        }
    }

    public VMoveBoolButton getMoveBoolButton() {
        return button;
    }

    public void setOnBBKCheckedChangeListener(VMoveBoolButton.l_2 listener) {
        button.setOnBBKCheckedChangeListener(listener);
    }

    public void setComptCheckedChangedListener(e_2 listener) {
        compatListener = listener;
    }

    /** Sets the state; as the library's, the listeners are told only of the user's toggles. */
    public void setChecked(boolean checked) {
        button.setChecked(checked);
    }

    /** Sets the state (as setChecked). */
    public void setCheckedCallBack(boolean checked) {
        setChecked(checked);
    }

    /** Sets the state without telling the listeners. */
    public void setCheckedDirectly(boolean checked) {
        button.setCheckedSilently(checked);
    }

    /** isChecked */
    public boolean k() {
        return button.isChecked();
    }

    /** isChecked */
    public boolean i() {
        return button.isChecked();
    }

    public boolean isChecked() {
        return button.isChecked();
    }

    /** start loading: clicks are ignored until g() */
    public void q() {
        loading = true;
        setAlpha(0.5f);
    }

    /** stop loading */
    public void g() {
        loading = false;
        setAlpha(1f);
    }

    /** release */
    public void j() {
        g();
    }

    public void setNotWait(boolean notWait) {
        this.notWait = notWait;
    }

    public void setOnWaitListener(Object listener) {
        waitListener = listener;
    }

    public void setCallbackType(int type) {
        callbackType = type;
    }

    /** the library's compatible mode, for all switches */
    public static void setCompatible(boolean compatible) {
        compatibleMode = compatible;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        button.setEnabled(enabled);
    }

    /** enableFollowSystemColor */
    public void e(boolean follow) {
        button.enableFollowSystemColor(follow);
    }
}
