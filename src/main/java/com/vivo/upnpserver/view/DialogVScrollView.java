/*
 * A ScrollView whose height is capped at two thirds of the real screen height.
 */
package com.vivo.upnpserver.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.vivo.upnpserver.utils.CommonUtils;

/**
 * 对话框里的ScrollView，最大高度为屏幕高度的三分之二
 */

public class DialogVScrollView extends ScrollView {
    public DialogVScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialogVScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Replaces the parent's height spec with an AT_MOST cap. Division runs before
        // multiplication, so 2400 gives 800*2 = 1600, and 2401 also gives 1600.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                CommonUtils.getRealHeight() / 3 * 2, MeasureSpec.AT_MOST));
    }
}
