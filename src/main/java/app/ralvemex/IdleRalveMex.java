/*
 * Panel with two buttons that launch a gallery app and a music app; overseas builds open the app's
 * own main activity instead of the music app. It also offers the base panel's disconnect action. A
 * configuration change rebuilds the panel by loading panel type 4 through PanelLoader and showing
 * the result in HistoryManager. Both paths set the floating-ball status with code 2: true on
 * reload and false on dismiss.
 */
package app.ralvemex;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torviria.widget.button.VButton;
import com.vivo.castmodule.R;
import com.vivo.upnpserver.activity.Os11UpnpMainActivity;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.report.bean.DialogButtonNameReportBean;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.DebugLogger;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.PushStatusMarkUtils;

import panel.PanelLoader;
import app.device.RemoteDevice2;
import app.report.EventTracker;
import app.upnp.UpnpDeviceManager;
import history.HistoryManager;
import listeners.ResultListener;
import callback.ScreenResult;

/**
 * 待机推送界面
 */

public class IdleRalveMex extends UpnpBasePanel {

    /**
     * Opens the gallery package; the text and stroke colours are set in initViews.
     */
    private VButton galleryButton;
    private VButton musicButton;
    /**
     * Holds the message line; overseas builds change its text.
     */
    private TextView messageTextView;

    public IdleRalveMex(Context context, int type, ResultListener listener) {
        super(context, type, listener);
    }

    @Override
    public void onConfigChanged() {
        // Whatever ScreenResult PanelLoader reports is shown through HistoryManager. The
        // floating-ball status is set right after load is called, without waiting for the
        // listener.
        ResultListener listener = new ResultListener() {
            @Override
            public void onResult(ScreenResult result) {
                Logger2.log("UpnpIdleRalveMex", " UpnpIdleRalveMex configChanged showPanel onInflateFinished ");
                HistoryManager.getInstance(context).show(result);
            }
        };
        PanelLoader.load(UpnpApplication.getInstance(), 4, listener);
        PushStatusMarkUtils.changeFloatingBallStatus(true, 2);
    }

    @Override
    void initViews() {
        // Kept in a local variable, not a field. Both buttons and the message view are used
        // without null checks, so every layout choice must contain them.
        View panelView;
        if (CommonUtils.isTabletDevice()) {
            panelView = LayoutInflater.from(context).inflate(R.layout.vivo_upnp_server_panel_view_gallery_music, null);
        } else {
            panelView = LayoutInflater.from(context).inflate(CommonUtils.isSpecialMode(deviceType) ?
                    R.layout.vivo_upnp_server_panel_view_gallery_music_full : R.layout.vivo_upnp_server_panel_view_gallery_music, null);
        }
        final String currentDeviceName = UpnpDeviceManager.getInstance().getCurrentDeviceName();
        setTitleText(context.getString(R.string.vivo_upnp_server_desc2, currentDeviceName));

        galleryButton = panelView.findViewById(R.id.gallery_button);
        galleryButton.setOnClickListener(this);
        musicButton = panelView.findViewById(R.id.music_button);
        musicButton.setOnClickListener(this);
        // System colour mode gives both buttons one colour resource for text and stroke. Other
        // modes use a different colour resource for the same four calls.
        if (CommonUtils.isSystemColorMode()) {
            galleryButton.setTextColor(context.getColor(R.color.init_color));
            galleryButton.setStrokeColor(context.getColor(R.color.init_color));
            musicButton.setTextColor(context.getColor(R.color.init_color));
            musicButton.setStrokeColor(context.getColor(R.color.init_color));
        } else {
            galleryButton.setTextColor(context.getColor(com.vivo.castmodule.R.color.can_click_text_color_rom5));
            galleryButton.setStrokeColor(context.getColor(com.vivo.castmodule.R.color.can_click_text_color_rom5));
            musicButton.setTextColor(context.getColor(com.vivo.castmodule.R.color.can_click_text_color_rom5));
            musicButton.setStrokeColor(context.getColor(com.vivo.castmodule.R.color.can_click_text_color_rom5));
        }
        messageTextView = panelView.findViewById(R.id.message_tv);
        // Overseas builds change the message text and the music button label, matching the
        // different target the music branch opens.
        if (CommonUtils.isOverseas()) {
            messageTextView.setText(context.getString(R.string.vivo_upnp_server_button_gallery));
            musicButton.setText(context.getString(R.string.vivo_upnp_server_open_music));
        }

        container.addView(panelView);
    }

    @Override
    public void onPrimaryButtonClick() {
        DebugLogger.logWithTag("UpnpIdleRalveMex", "disConnect()");
        RemoteDevice2 device = UpnpDeviceManager.getInstance().getCurrentDevice();
        if (device != null) {
            device.disconnect();
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles shared ids first.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.gallery_button:
                // The history panel is dismissed before the launch. NEW_TASK is required because
                // context may not be an activity.
                HistoryManager.getInstance(UpnpApplication.getInstance()).dismiss();
                try {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setPackage("com.vivo.gallery");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // A missing gallery app is only logged. The event below is tracked either way.
                    Logger2.e("UpnpIdleRalveMex", "jump gallery exception: " + e);
                }
                EventTracker.trackSingleEvent("A108|10096",
                        new DialogButtonNameReportBean("5", "2"));
                break;
            case R.id.music_button:
                HistoryManager.getInstance(UpnpApplication.getInstance()).dismiss();
                // Overseas opens the local media home. It starts from the current activity when there
                // is one, otherwise from context with NEW_TASK added. CLEAR_TOP is set either way.
                if (CommonUtils.isOverseas()) {
                    Intent intent = new Intent(context, Os11UpnpMainActivity.class);
                    Activity activity = UpnpApplication.getInstance().getCurrentActivityInstance();
                    if (activity != null) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                    } else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                    EventTracker.trackSingleEvent("A108|10096",
                            new DialogButtonNameReportBean("5", "3"));
                } else {
                    // Launches the music package with NEW_TASK. A missing app is only logged, and
                    // this branch tracks no event.
                    try {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.setPackage("com.android.bbkmusic");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Logger2.e("UpnpIdleRalveMex", "jump music exception: " + e);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDismiss() {
        RemoteDevice2 device = UpnpDeviceManager.getInstance().getCurrentDevice();
        if (device == null) {
            return;
        }
        PushStatusMarkUtils.changeFloatingBallStatus(false, 2);
        HistoryManager.getInstance(context).setCurrentPanel(null);
        titleView = null;
        primaryButton = null;
        container.removeAllViews();
        container = null;
    }
}
