/*
 * A device picker built on LinearLayout: a title, a toggle button, a progress bar and a ListView
 * whose DeviceListAdapter holds the device list from the shared KeyguardServiceHelper. Tapping an
 * item switches to that device through the helper and reports status 1 to the registered callback,
 * as the toggle button does. updateAodState takes a progress value: at 0 and 1 it switches the
 * list between disabled and interactive, and crossing 0.5 changes the title colour, toggle icon
 * and adapter mode. The adapter is created in onFinishInflate, so setIsLite needs inflation to
 * have finished, and setDevices and refreshDevices do nothing before then.
 */
package com.vivo.upnpserver.keyguard;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torviria.widget.components.progress.VProgressBar;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.UpnpUtils;

import java.util.List;

import adapter.DeviceListAdapter;

import app.keyguard.StateListener;

import app.ui3.KeyguardDeviceUtils;

import keyguard.KeyguardServiceHelper;

public class KeyguardDeviceListView extends LinearLayout implements View.OnClickListener{
    private DeviceListAdapter adapter;
    private ListView listView;
    private ImageView toggleButton;
    private VProgressBar progressBar;
    private TextView titleView;
    /**
     * Which look is currently applied: true for the folded title colour and icon, false for the
     * unfolded ones. It lets shouldToggleAod report each crossing only once.
     */
    private boolean aodState;
    private boolean aodActive;
    private StateListener modeChangeCallback;
    private Context context;
    private KeyguardServiceHelper deviceManager;
    private boolean isLite = false;

    public KeyguardDeviceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.deviceManager = KeyguardServiceHelper.getInstance();
    }

    public KeyguardDeviceListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Reports true once each time progress crosses 0.5, flipping aodState. For example, with
     * aodState true, 0.6 returns true and sets it false; a following 0.7 returns false. In night
     * mode it always returns false and leaves the state unchanged.
     */
    private boolean shouldToggleAod(float progress) {
        if (UpnpUtils.isNightModeUi(this.context)) {
            return false;
        }
        if (this.aodState && progress > 0.5f) {
            this.aodState = false;
            return true;
        } else if (!this.aodState && progress < 0.5f) {
            this.aodState = true;
            return true;
        }
        return false;
    }

    public void updateAodState(float aodProgress) {
        // The two end values set the whole state, including aodState. Because of that, a call with
        // exactly 0 or 1 never triggers the colour change below: at 0, aodState is true and 0 is
        // not above 0.5. Colours change only on intermediate values that cross 0.5.
        if (aodProgress == 0.0f) {
            this.aodActive = true;
            this.aodState = true;
            this.toggleButton.setEnabled(false);
            this.progressBar.setVisibility(8);
            this.adapter.setAodMode(true);
            this.listView.setEnabled(false);
        } else if (aodProgress == 1.0f) {
            this.aodActive = false;
            this.aodState = false;
            this.toggleButton.setEnabled(true);
            this.progressBar.setVisibility(0);
            this.adapter.setAodMode(false);
            this.listView.setEnabled(true);
        }
        if (shouldToggleAod(aodProgress)) {
            Logger2.log("KeyguardDeviceListView", "needChangeAod :" + aodProgress);
            // aodState false means the unfolded look: unfold title colour, close icon and adapter
            // mode off.
            if (!this.aodState) {
                this.titleView.setTextColor(getResources().getColor(R.color.switch_device_title_color_unfold));
                this.toggleButton.setImageResource(R.drawable.vigour_indicators_ic_close);
                this.adapter.setAodMode(false);
                return;
            }
            this.titleView.setTextColor(getResources().getColor(R.color.switch_device_title_color_fold));
            this.toggleButton.setImageResource(R.drawable.vigour_indicators_ic_unfold);
            this.adapter.setAodMode(true);
        }
    }

    /**
     * Ignored until onFinishInflate has created the adapter.
     */
    public void setDevices(List<KeyguardDeviceInfo> devices) {
        if (this.adapter != null) {
            this.adapter.setDevices(devices);
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Same as setDevices, but with the list fetched again from the device manager.
     */
    public void refreshDevices() {
        List<KeyguardDeviceInfo> devices = this.deviceManager.getDeviceInfos();
        if (this.adapter != null) {
            this.adapter.setDevices(devices);
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only switches to the empty-state text; nothing in this class switches back.
     */
    public void showEmptyState() {
        findViewById(R.id.device_area).setVisibility(View.GONE);
        findViewById(R.id.keyguard_device_text).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.switch_device_icon) {
            if (modeChangeCallback != null) {
                modeChangeCallback.onStatusChanged(1);
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.titleView != null) {
            this.titleView.setText(getResources().getString(R.string.select_device));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.titleView = findViewById(R.id.switch_device_title);
        this.titleView.setText(getResources().getString(R.string.select_device));
        this.toggleButton = findViewById(R.id.switch_device_icon);
        this.toggleButton.setOnClickListener(this);
        this.progressBar = findViewById(R.id.keyguard_device_progress);
        this.listView = findViewById(R.id.keyguard_device_list);
        // The adapter starts with the manager's device list at inflation time and with the isLite
        // value current at that moment.
        this.adapter = new DeviceListAdapter(getContext(), this.deviceManager.getDeviceInfos());
        this.adapter.setLite(isLite);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter == null) {
                    return;
                }
                // Tapping the already selected device does nothing; any other device is handed to
                // changeDevice by its id, and then the callback gets status 1.
                KeyguardDeviceInfo currentDevice = adapter.getDevices().get(position);
                if (KeyguardDeviceUtils.isSameDevice(deviceManager.getSelectDeviceInfo(), currentDevice)) {
                    return;
                }
                deviceManager.changeDevice(currentDevice.getDeviceId());
                if (modeChangeCallback != null) {
                    modeChangeCallback.onStatusChanged(1);
                }
            }
        });
    }

    /**
     * Dereferences the adapter, so this must be called after onFinishInflate.
     */
    public void setIsLite(boolean isLite2) {
        this.isLite = isLite2;
        this.adapter.setLite(this.isLite);
    }

    public void setModeChangeCallback(StateListener cb) {
        this.modeChangeCallback = cb;
    }
}
