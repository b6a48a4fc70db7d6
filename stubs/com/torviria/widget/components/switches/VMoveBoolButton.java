// Stand-in for com.torviria.widget.components.switches.VMoveBoolButton (vendor UI library, not served): an on/off
// switch that tells its listener (l_2, n_2 or i_2) when the user toggles it (a setChecked from code tells no one).
package com.torviria.widget.components.switches;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class VMoveBoolButton extends Switch {
    /** Checked-change listener. */
    public interface l_2 {
        void b(VMoveBoolButton button, boolean isChecked);
    }

    /** Checked-change listener that is also told the plain state. */
    public abstract static class n_2 implements l_2 {
        public abstract void a(boolean isChecked);
    }

    /** Checked-change listener, older form. */
    public interface i_2 {
        void a(VMoveBoolButton button, boolean isChecked);
    }

    /** Listener for a switch that waits for its owner before it settles. */
    public interface m_2 {
        void a(VMoveBoolButton button);
    }

    /** set while the user toggles (a tap, a drag of the thumb): only then are the listeners told */
    private boolean byUser;
    private l_2 listener;
    private i_2 oldListener;
    private boolean followSystemColor;

    public VMoveBoolButton(Context context) {
        this(context, null);
    }

    public VMoveBoolButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnCheckedChangeListener((view, isChecked) -> {
            if (!byUser) {
                return;
            }
            if (listener != null) {
                listener.b(this, isChecked);
            }
            if (oldListener != null) {
                oldListener.a(this, isChecked);
            }
        });
    }

    @Override
    public boolean performClick() {
        byUser = true;
        try {
            return super.performClick();
        } finally {
            byUser = false;
        }
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        byUser = true;
        try {
            return super.onTouchEvent(event);
        } finally {
            byUser = false;
        }
    }

    /** The user's toggle through the switch's frame: the listeners are told. */
    void setCheckedByUser(boolean checked) {
        byUser = true;
        try {
            setChecked(checked);
        } finally {
            byUser = false;
        }
    }

    public void setOnBBKCheckedChangeListener(l_2 l) {
        listener = l;
    }

    public void setOnBBKCheckedChangeListener(i_2 l) {
        oldListener = l;
    }

    public void enableFollowSystemColor(boolean follow) {
        followSystemColor = follow;
    }

    /** Sets the state without telling the listeners. */
    void setCheckedSilently(boolean checked) {
        l_2 l = listener;
        i_2 o = oldListener;
        listener = null;
        oldListener = null;
        setChecked(checked);
        listener = l;
        oldListener = o;
    }
}
