/*
 * Drives a compact lock-screen panel with a title, a subtitle, a play/pause button and a second
 * button, and forwards taps to the shared KeyguardServiceHelper instance. The controller's push
 * type splits the behaviour. For type 2 the play/pause button is hidden and the second button
 * shown; for any other type it is the reverse. mediaPushing records which side is active so
 * onClick can route a play/pause tap to play or playPpt. Icon tint and text colours are kept in
 * fields that start at resource defaults, can be replaced by restoreColors, and are applied again
 * through applyIconTint and applyTextColors after every icon change.
 */
package com.vivo.upnpserver.keyguard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.upnpserver.utils.UpnpUtils;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.TextPaintUtil;

import app.keyguard.StateListener;

import keyguard.KeyguardServiceHelper;

public class KeyguardControlViewOs20 extends RelativeLayout implements View.OnClickListener {
    private KeyguardServiceHelper controller;
    private Context keyguardContext;
    private Context context;
    private TextView titleText;
    private TextView subtitleText;
    private ImageView playPauseButton;
    private ImageView pptButton;
    private RelativeLayout panelLayout;
    private LinearLayout infoLayout;
    private StateListener modeChangeCallback;
    private int defaultIconColor;
    private int defaultTextColor;
    private int iconTintColor;
    private int subtitleTextColor;
    private int titleTextColor;
    /**
     * True while a push type other than 2 is active; it decides whether a play/pause tap calls
     * play or playPpt.
     */
    private boolean mediaPushing;

    /**
     * Resolves the default icon and text colours once and seeds the current colours with them, so
     * tinting works before restoreColors has ever been called.
     */
    public KeyguardControlViewOs20(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        this.controller = KeyguardServiceHelper.getInstance();
        this.defaultIconColor = this.context.getColor(com.vivo.upnpserver.R.color.keyguard_control_panel_icon_color);
        this.defaultTextColor = this.context.getColor(com.vivo.upnpserver.R.color.keyguard_control_panel_text_color);
        this.iconTintColor = this.defaultIconColor;
        this.subtitleTextColor = this.defaultTextColor;
        this.titleTextColor = this.defaultTextColor;
    }

    /**
     * Sets both buttons for the current push type without animation, then shows the title and
     * subtitle. For type 2 the second button is disabled when the info is both first and last,
     * meaning the only item; for other types it is always re-enabled.
     */
    private void initView(KeyguardInfo keyguardInfo) {
        int pushType = this.controller.getCurrentPushType();
        Logger2.log("KeyguardControlViewOs20", "initView:" + pushType);
        if (pushType == 2) {
            this.mediaPushing = false;
            this.playPauseButton.setImageResource(com.vivo.upnpserver.R.drawable.keyguard_control_panel_play_btn);
            this.playPauseButton.setVisibility(4);
            applyIconTint();
            this.pptButton.setVisibility(0);
            if (keyguardInfo.isFirst() && keyguardInfo.isLast()) {
                this.pptButton.setEnabled(false);
            } else {
                this.pptButton.setEnabled(true);
            }
        } else {
            this.mediaPushing = true;
            this.playPauseButton.setEnabled(true);
            this.playPauseButton.setVisibility(0);
            this.playPauseButton.setImageResource(this.controller.isAudioPlaying() ? com.vivo.upnpserver.R.drawable.keyguard_control_panel_pause_btn : com.vivo.upnpserver.R.drawable.keyguard_control_panel_play_btn);
            applyIconTint();
            this.pptButton.setVisibility(8);
            this.pptButton.setEnabled(true);
        }
        String title = keyguardInfo.getTitle();
        String subtitle = keyguardInfo.getSubtitle();
        this.titleText.setText(title);
        this.subtitleText.setText(subtitle);
    }

    /**
     * Returns early when the state is unchanged. Otherwise only the second button's visibility
     * follows the new state: GONE while pushing, VISIBLE otherwise.
     */
    private void setMediaPushing(boolean pushing) {
        if (this.mediaPushing == pushing) {
            return;
        }
        this.mediaPushing = pushing;
        Logger2.log("KeyguardControlViewOs20", "mediaPushChangeAni:" + pushing);
        float dimension = getResources().getDimension(com.vivo.upnpserver.R.dimen.keyguard_os20_panel_offset);
        if (pushing) {
            this.pptButton.setVisibility(8);
        } else {
            this.pptButton.setVisibility(0);
        }
    }

    /**
     * The null check lets restoreColors run before inflation; the stored colours are then applied
     * from onFinishInflate.
     */
    private void applyTextColors() {
        if (this.titleText != null) {
            this.titleText.setTextColor(this.titleTextColor);
            this.subtitleText.setTextColor(this.subtitleTextColor);
        }
    }

    /**
     * Both drawables are cast to StateListDrawable, so both buttons must hold selector drawables.
     * setImageResource swaps in a fresh drawable, which is why every icon change is followed by a
     * call here. The null check on pptButton makes calls before onFinishInflate do nothing.
     */
    private void applyIconTint() {
        if (this.pptButton != null) {
            StateListDrawable stateListDrawable = (StateListDrawable) this.pptButton.getDrawable();
            StateListDrawable stateListDrawable2 = (StateListDrawable) this.playPauseButton.getDrawable();
            stateListDrawable2.setTint(this.iconTintColor);
            stateListDrawable.setTint(this.iconTintColor);
        }
    }

    /**
     * Does nothing when the controller has no info yet.
     */
    public void refreshCurrentInfo() {
        KeyguardInfo info = this.controller.getInfo();
        if (info == null) {
            return;
        }
        initView(info);
    }

    /**
     * Ignored for push type 2. Otherwise it shows the pause icon while playing and the play icon
     * when not, then reapplies the tint.
     */
    public void updatePlayPauseIcon(boolean isPlaying) {
        if (this.controller.getCurrentPushType() == 2) {
            return;
        }
        if (isPlaying) {
            this.playPauseButton.setImageResource(com.vivo.upnpserver.R.drawable.keyguard_control_panel_pause_btn);
        } else {
            this.playPauseButton.setImageResource(com.vivo.upnpserver.R.drawable.keyguard_control_panel_play_btn);
        }
        applyIconTint();
    }

    public void resetPlayPauseIcon() {
        this.playPauseButton.setImageResource(com.vivo.upnpserver.R.drawable.keyguard_control_panel_play_btn);
        applyIconTint();
    }

    public void refreshInfo(KeyguardInfo keyguardInfo) {
        refreshView(keyguardInfo);
    }

    /**
     * Picks the title margin and the info width from the cover and no-cover dimension pairs, then
     * writes them back through setLayoutParams so the change is laid out.
     */
    public void refreshLayoutParams(boolean hasCover) {
        Logger2.log("KeyguardControlViewOs20", "refreshLayoutParam:" + hasCover);
        int dimension = hasCover ? (int) context.getResources().getDimension(com.vivo.upnpserver.R.dimen.keyguard_panel_rl_title_margin_start) :
                (int) context.getResources().getDimension(com.vivo.upnpserver.R.dimen.keyguard_panel_rl_title_margin_start_nocover);
        int dimension2 = hasCover ? (int) context.getResources().getDimension(com.vivo.upnpserver.R.dimen.keyguard_info_width) :
                (int) context.getResources().getDimension(com.vivo.upnpserver.R.dimen.keyguard_info_width_nocover);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.panelLayout.getLayoutParams();
        layoutParams.setMarginStart(dimension);
        this.panelLayout.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) this.titleText.getLayoutParams();
        this.titleText.setLayoutParams(layoutParams2);
        RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) this.infoLayout.getLayoutParams();
        layoutParams3.width = dimension2;
        this.infoLayout.setLayoutParams(layoutParams3);
    }

    /**
     * Updates the text first, then the buttons. A switch between type 2 and the other types only
     * toggles the second button, through setMediaPushing. For type 2 the play/pause button always
     * shows the play icon and is disabled when the info is both first and last.
     */
    public void refreshView(KeyguardInfo keyguardInfo) {
        int pushType = this.controller.getCurrentPushType();
        Logger2.log("KeyguardControlViewOs20", "refreshView :" + pushType);
        setMediaPushing(pushType != 2);
        String title = keyguardInfo.getTitle();
        String subtitle = keyguardInfo.getSubtitle();
        Bitmap cover = keyguardInfo.getCover();
        this.titleText.setText(title);
        this.subtitleText.setText(subtitle);
        if (pushType == 2) {
            if (keyguardInfo.isFirst() && keyguardInfo.isLast()) {
                this.playPauseButton.setEnabled(false);
            } else {
                this.playPauseButton.setEnabled(true);
            }
            this.playPauseButton.setImageResource(com.vivo.upnpserver.R.drawable.keyguard_control_panel_play_btn);
            applyIconTint();
            updateMediaControls(this.controller.isVideoFramePush() && UpnpUtils.isGallerySufficient(this.context));
            return;
        }
        this.playPauseButton.setEnabled(true);
        updateMediaControls(true);
        this.playPauseButton.setImageResource(this.controller.isAudioPlaying() ? com.vivo.upnpserver.R.drawable.keyguard_control_panel_pause_btn : com.vivo.upnpserver.R.drawable.keyguard_control_panel_play_btn);
        applyIconTint();
    }

    public void updateMediaControls(boolean isVideoActive) {
    }

    public void logPlayCount(int playIndex, int totalCount) {
        Logger2.log("KeyguardControlViewOs20", "mPlayOrPause totalCount:" + totalCount);
    }

    /**
     * Shows the pause icon on the second button when active and the play icon otherwise, then
     * tints the new drawable.
     */
    public void updatePptState(boolean isActive) {
        Logger2.log("KeyguardControlViewOs20", "updatePptState:" + isActive);
        if (isActive) {
            this.pptButton.setImageResource(com.vivo.upnpserver.R.drawable.keyguard_control_panel_pause_btn);
        } else {
            this.pptButton.setImageResource(com.vivo.upnpserver.R.drawable.keyguard_control_panel_play_btn);
        }
        applyIconTint();
    }

    /**
     * Reads the colours from the bundle keys defined in KeyguardContainerOs20, falling back to the
     * defaults for any missing key. It then applies them at once to the icons and text.
     */
    public void restoreColors(Bundle bundle) {
        this.iconTintColor = bundle.getInt(KeyguardContainerOs20.triggerColorKey, this.defaultIconColor);
        this.subtitleTextColor = bundle.getInt(KeyguardContainerOs20.mainMsgColorKey, this.defaultTextColor);
        this.titleTextColor = bundle.getInt(KeyguardContainerOs20.subMsgColorKey, this.defaultTextColor);
        applyIconTint();
        applyTextColors();
    }

    @Override
    public void onClick(View view) {
        // A tap on the title or subtitle calls modeChangeCallback.onStart when a callback is set.
        // A play/pause tap is routed by mediaPushing, and the mode_label button always calls
        // playPpt.
        switch (view.getId()) {
            case com.vivo.upnpserver.R.id.dlna_title:
            case com.vivo.upnpserver.R.id.dlna_subtitle:
                if (this.modeChangeCallback != null) {
                    this.modeChangeCallback.onStart();
                    return;
                }
                return;
            case com.vivo.upnpserver.R.id.keyguard_play_pause_btn:
                if (this.mediaPushing) {
                    this.controller.play();
                    return;
                } else {
                    this.controller.playPpt();
                    return;
                }
            case com.vivo.upnpserver.R.id.mode_label:
                this.controller.playPpt();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onFinishInflate() {
        // Binds the views and click listeners, then applies the colours held so far. These are the
        // defaults unless restoreColors ran earlier.
        super.onFinishInflate();
        this.titleText = (TextView) findViewById(com.vivo.upnpserver.R.id.dlna_title);
        this.subtitleText = (TextView) findViewById(com.vivo.upnpserver.R.id.dlna_subtitle);
        this.titleText.setTypeface(TextPaintUtil.getDefaultTypeface(55));
        this.subtitleText.setTypeface(TextPaintUtil.getDefaultTypeface(65));
        this.titleText.setClickable(true);
        this.subtitleText.setClickable(true);
        this.playPauseButton = (ImageView) findViewById(com.vivo.upnpserver.R.id.keyguard_play_pause_btn);
        this.pptButton = (ImageView) findViewById(com.vivo.upnpserver.R.id.mode_label);
        this.panelLayout = (RelativeLayout) findViewById(com.vivo.upnpserver.R.id.keyguard_panel_rl_title);
        this.infoLayout = (LinearLayout) findViewById(com.vivo.upnpserver.R.id.SeekBarProgressLinearLayout);
        this.playPauseButton.setOnClickListener(this);
        this.pptButton.setOnClickListener(this);
        this.titleText.setOnClickListener(this);
        this.subtitleText.setOnClickListener(this);
        applyIconTint();
        applyTextColors();
    }

    public void setKeyguardContext(Context context) {
        this.keyguardContext = context;
    }

    public void setModeChangeCallback(StateListener stateListener) {
        this.modeChangeCallback = stateListener;
    }

    public KeyguardControlViewOs20(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }
}
