/*
 * Text view whose colour follows its pressed and enabled state. updateTextColor picks a colour
 * from application resources, using a different set when the system colour mode is on. It is
 * called at construction, on every touch event and whenever the enabled state changes.
 */
package com.vivo.upnpserver.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.vivo.castmodule.R;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.utils.CommonUtils;

public class UpnpClickTextView extends TextView {

    public UpnpClickTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateTextColor(false);
    }

    public UpnpClickTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateTextColor(false);
    }

    private void updateTextColor(boolean pressed) {
        Context context = UpnpApplication.getInstance().getApplicationContext();
        // The default unpressed colour outside system colour mode; both system-colour branches
        // replace it.
        int textColor = context.getColor(R.color.can_click_text_color_rom5);
        if (CommonUtils.isSystemColorMode()) {
            if (pressed) {
                // 按下时使用透明度30%的颜色
                textColor = CommonUtils.withAlpha(0.3f,
                    context.getColor(2131101051));
            } else {
                textColor = context.getColor(2131101051);
            }
        } else {
            if (pressed) {
                textColor = context.getColor(2131099716);
            }
        }
        setTextColor(textColor);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        // 根据触摸事件修改文本颜色
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            updateTextColor(true);
        } else {
            updateTextColor(false);
        }
        return handled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled view reuses the pressed colour, and enabling it again restores the normal
        // colour.
        updateTextColor(!enabled);
    }
}
