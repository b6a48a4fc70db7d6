/*
 * Builds an error panel in code: a centred white message above a retry button, hidden until
 * showError picks the message for an error kind and shows the panel. The kind given to showError
 * is kept and handed back to the listener when retry is tapped. reset sets it back to 0 and hides
 * the panel.
 */
package com.vivo.upnpserver.player.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.upnpserver.R;

import listener.ErrorControlListener;

/**
 * The player's error panel: a message for the kind of error and a retry button that reports that
 * kind to its listener. Hidden until showError.
 */
public class UPVideoErrorView extends LinearLayout {
    private final TextView messageView;
    private final Button retryButton;
    private ErrorControlListener listener;
    private int errorType;

    public UPVideoErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setGravity(Gravity.CENTER);
        addView(messageView);
        retryButton = new Button(context);
        retryButton.setText(R.string.video_error_retry);
        // Does nothing while no listener is set; otherwise reports the kind last passed to
        // showError, or 0 after reset.
        retryButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onRetry(errorType);
            }
        });
        addView(retryButton);
        setVisibility(GONE);
    }

    public void setOnVideoControlListener(ErrorControlListener listener) {
        this.listener = listener;
    }

    public void showError(int type) {
        errorType = type;
        // Only kind 2 gets the network message; every other kind shows the playback message.
        messageView.setText(type == 2 ? R.string.video_error_network : R.string.video_error_play);
        setVisibility(VISIBLE);
    }

    public void reset() {
        errorType = 0;
        setVisibility(GONE);
    }
}
