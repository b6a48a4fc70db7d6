/*
 * FrameLayout wrapper whose only behaviour is a fixed padding of 28, 22, 26 and 25 pixels (left,
 * top, right, bottom), applied in the constructor. MinimizeBgView.MarginProperty moves its margins
 * in step with the background view.
 */
package com.vivo.castmodule.view.floatingball.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AppIconContainerViewContainer extends FrameLayout {

    public AppIconContainerViewContainer(@NonNull Context context) {
        this(context, null);
    }

    public AppIconContainerViewContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppIconContainerViewContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // These are raw pixel values and are not scaled by screen density.
        setPadding(28,22,26,25);

    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

    }

}
