/*
 * Shows the currently selected media push device as a clickable row whose name, icon and
 * description follow the device selection. While attached to a window it registers with the
 * application observer list and the EventBus, and each selection change toggles its visibility and
 * refreshes the row. onFinishInflate must bind the child views before refreshDeviceInfo runs. A
 * click either shows a no-network dialog or opens the device search screen.
 */
package com.vivo.upnpserver.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.activity.UpnpDeviceSearchActivity;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.events.EventBus;
import com.vivo.upnpserver.utils.DialogUtils;
import com.vivo.upnpserver.utils.Logger;
import com.vivo.upnpserver.utils.NetworkUtils;

import devices.DeviceManager;

import listeners.DeviceSelectionListener;

import media.MediaPusher;

public class DeviceControllerLayout extends RelativeLayout implements DeviceSelectionListener {
    private static final String TAG = "DeviceControllerLayout";
    private ImageView deviceIcon;
    private ImageView emptyIcon;
    private TextView nameText;
    private ImageView arrowIcon;
    private TextView descriptionText;

    /**
     * Kept for the string lookups and the dialog in the click handler.
     */
    private Context context;

    public DeviceControllerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Needs the child views bound in onFinishInflate. A selected device wins over the previous
     * one, and the empty state appears only when both are null.
     */
    private void refreshDeviceInfo() {
        DeviceManager deviceManager = DeviceManager.getInstance();
        MediaPusher selectDevice = deviceManager.getSelectedDevice();
        // Fall back to the previously used device when none is selected
        if (selectDevice == null) {
            selectDevice = deviceManager.getPreviousDevice();
        }

        if (selectDevice != null) {
            String name = selectDevice.getName();
            // A null name keeps whatever text was shown before instead of clearing it.
            if (name != null) {
                nameText.setText(name);
            }
            deviceIcon.setImageResource(2131231532);
            emptyIcon.setVisibility(View.GONE);
            arrowIcon.setVisibility(View.VISIBLE);
            descriptionText.setText(selectDevice.getDescription());
        } else {
            String emptyText = getResources().getString(2131755276);
            nameText.setText(emptyText);
            deviceIcon.setImageResource(2131231593);
            emptyIcon.setVisibility(View.VISIBLE);
            arrowIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSelectDeviceChanged() {
        Logger.d(TAG, " DeviceControllerLayout selectDeviceChanged ");
        // Visibility depends only on the selected device, so any refresh made here always has a
        // selection and never uses the previous-device fallback.
        if (DeviceManager.getInstance().getSelectedDevice() == null) {
            this.setVisibility(View.GONE);
        } else {
            this.setVisibility(View.VISIBLE);
            refreshDeviceInfo();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        Logger.d(TAG, " onAttachedToWindow ");
        super.onAttachedToWindow();
        // Paired with the removals in onDetachedFromWindow so a detached view stops receiving
        // updates.
        UpnpApplication.getInstance().addObserver(this);
        EventBus.getDefault().register(this);
        // Syncs visibility and content with any selection change made while the view was detached.
        onSelectDeviceChanged();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        UpnpApplication.getInstance().removeObserver(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        deviceIcon = findViewById(R.id.device_icon);
        emptyIcon = findViewById(R.id.device_empty_icon);
        arrowIcon = findViewById(R.id.arrow_icon);
        nameText = findViewById(R.id.device_name);
        descriptionText = findViewById(R.id.device_description);
        // Runs before attachment, so the row can show the previous device here even though the
        // first onSelectDeviceChanged may hide it.
        refreshDeviceInfo();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity topActivity = UpnpApplication.getInstance().getTopActivity();
                // The check uses the application context, so it does not depend on which activity
                // hosts the view.
                if (!NetworkUtils.isNetworkConnected(UpnpApplication.getInstance().getApplicationContext())) {
                    String noNetStr = context.getString(2131755758);
                    String noNetDescription = context.getString(2131755142);
                    String noNetSetting = context.getString(2131755772);
                    String cancel = context.getString(2131755773);
                    DialogUtils.showWifiErrorDialog(false, context, noNetStr, cancel, noNetDescription, noNetSetting, null);
                } else {
                    Intent intent;
                    // When a top activity exists, it is the launch context, so the search screen
                    // opens in that activity's task.
                    if (topActivity != null) {
                        intent = new Intent(topActivity, UpnpDeviceSearchActivity.class);
                    } else {
                        intent = new Intent(UpnpApplication.getInstance(), UpnpDeviceSearchActivity.class);
                    }
                    intent.putExtra("device_search_source_key", 2);
                    if (topActivity != null) {
                        topActivity.startActivity(intent);
                    } else {
                        // Starting an activity from a non-activity context needs
                        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        UpnpApplication.getInstance().startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Does the same setup as the two-argument constructor, and also passes the style attribute to
     * the superclass.
     */
    public DeviceControllerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public void onDeviceListChanged() {}
}
