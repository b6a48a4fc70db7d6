/*
 * A TextView for dialogs that reloads its text color whenever the configuration changes.
 */
package com.vivo.upnpserver.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.TextView;

import com.vivo.upnpserver.R;

/**
 * 对话框里的TextView
 */

@SuppressLint("AppCompatCustomView")
public class DialogTextView extends TextView {

    public DialogTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * 配置变化时重新设置文字颜色
     *
     * @param newConfig The new configuration.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resolving the color resource again picks up the value for the new configuration, such as
        // night mode colors.
        setTextColor(getResources().getColor(R.color.dialog_message));
    }
}
