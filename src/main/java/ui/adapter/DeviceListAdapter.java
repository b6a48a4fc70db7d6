/*
 * Shows remote devices as styled list rows, with one optional header row after the last device.
 * The constructor and setDevices both reorder the list: configured devices go first, then a
 * connected or selecting device is moved to index 0. bindContent marks the selected device, the
 * connected device and the last connected device. It also picks a card shape from the row's
 * position among the devices. View type 0 is a device row and type 1 is the header, whose single
 * holder is built once and returned every time.
 */
package ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.device.RemoteDevice2;
import app.renderer.ZenlerenDevice;
import app.upnp.UpnpDeviceManager;
import app.upnp.devices.UpnpDeviceUtils;

import com.torviria.widget.listitem.VListContent;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.snapcast.SnapCastManager;
import com.vivo.upnpserver.utils.ListContentStyles;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.SharedPrefUtils;
import com.vivo.upnpserver.utils.UpnpUtils;

import java.util.ArrayList;
import java.util.List;

import listeners.ItemClickListener;

/**
 * Device list view adapter
 */
public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder> {
    /**
     * Working list in display order. getDevices returns this same object, so changes made through
     * it affect the rows shown.
     */
    private List<RemoteDevice2> devices;
    private Context context;
    private ItemClickListener listener;
    private View headerView;
    /**
     * Built lazily from headerView the first time a header is requested, then reused.
     */
    private DeviceViewHolder headerHolder;

    /**
     * A null list becomes empty. Unlike setDevices, this only checks the current device and does
     * not remove snap devices.
     */
    public DeviceListAdapter(Context context, List list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        this.devices = UpnpDeviceManager.getInstance().moveConfigDeviceToFront(list);
        RemoteDevice2 currentDevice = UpnpDeviceManager.getInstance().getCurrentDevice();
        RemoteDevice2 currentSnapDevice = null;
        // Takes the first entry that matches the current device. If filterSelfieMonitor returns
        // null for it, the order is left as it is. Example: [A, B, C] with C current and kept by
        // the filter becomes [C, A, B].
        for (RemoteDevice2 device : devices) {
            if (UpnpDeviceUtils.isSameUpnpDevice(currentDevice, device)) {
                currentSnapDevice = device;
                break;
            }
        }
        RemoteDevice2 frontDevice = SnapCastManager.instance.filterSelfieMonitor(currentSnapDevice);
        if (frontDevice != null) {
            devices.remove(frontDevice);
            devices.add(0, frontDevice);
        }
        this.context = context;
        Logger2.log("DeviceListAdapterJoviOs", " DeviceListAdapterJoviOs init " + devices.size());
    }

    /**
     * The title comes from getUuid, and getDeviceType is used as a drawable resource id for the
     * icon. The pendant widget is inflated fresh on every bind.
     */
    private void bindContent(VListContent contentView, RemoteDevice2 remoteDevice, int position) {
        contentView.setTitle(remoteDevice.getUuid());
        contentView.getTitleView().setTextColor(context.getColor(R.color.common_text_color));
        contentView.setIcon(context.getDrawable(remoteDevice.getDeviceType()));
        View widgetView = LayoutInflater.from(context).inflate(R.layout.upnp_item_title_pendant, null);
        final TextView nightModeTextView = widgetView.findViewById(R.id.device_nearby);
        UpnpUtils.setViewNightMode(nightModeTextView, 0);
        contentView.W(false);

        // A device being selected shows connected_to. Otherwise the model name is shown, and with
        // no model name the subtitle view is hidden.
        RemoteDevice2 selectedDevice = UpnpDeviceManager.getInstance().getSelectingDevice();
        selectedDevice = SnapCastManager.instance.filterSelfieMonitor(selectedDevice);
        if (UpnpDeviceUtils.isSameUpnpDevice(selectedDevice, remoteDevice)) {
            contentView.setSubtitle(context.getString(R.string.connected_to));
        } else {
            if (!TextUtils.isEmpty(remoteDevice.getModelName())) {
                contentView.setSubtitle(remoteDevice.getModelName());
            } else {
                contentView.getSubtitleView().setVisibility(View.GONE);
            }
        }

        // This check runs after the selecting check, so a device that is both selecting and
        // connected ends up with the selected icon and the connected subtitle.
        RemoteDevice2 connectedDevice = UpnpDeviceManager.getInstance().getCurrentDevice();
        connectedDevice = SnapCastManager.instance.filterSelfieMonitor(connectedDevice);

        //更新已经连接上的设备状态
        if (UpnpDeviceUtils.isSameUpnpDevice(connectedDevice, remoteDevice)) {
            // The system color mode picks which of the two selected-device icons is used.
            if (UpnpUtils.isSystemColorMode()) {
                contentView.setIcon(context.getDrawable(R.drawable.h_g_vector_ic_device_selected_jovi_os_15));
            } else {
                contentView.setIcon(context.getDrawable(R.drawable.h_g_selected_jovi_os_15));
            }
            contentView.setSubtitle(context.getString(R.string.connected));
            Logger2.log("DeviceListAdapterJoviOs", " updateListContentView isConnectedDevice " + remoteDevice.getDeviceId3() + " position " + position);
            contentView.setTitleColorResId(UpnpUtils.getClickableTextColor());
        } else {
            contentView.setTitleColorResId(R.color.common_text_color);
        }
        //上次已经连接过的设备
        if (connectedDevice == null && selectedDevice == null) {
            // The pendant marks the last connected device only when nothing is connected or being
            // selected. It matches by device id, or by uid for a ZenlerenDevice.
            if ((remoteDevice.getDeviceId3() != null && remoteDevice.getDeviceId3().equals(SharedPrefUtils.getLastConnectedDevice())) ||
                    (remoteDevice instanceof ZenlerenDevice && ((ZenlerenDevice) remoteDevice).getUid().equals(SharedPrefUtils.getLastConnectedDevice()))) {
                nightModeTextView.setVisibility(View.VISIBLE);
            } else {
                nightModeTextView.setVisibility(View.GONE);
            }
        } else {
            nightModeTextView.setVisibility(View.GONE);
        }

        contentView.setCustomWidgetView(widgetView);
        // Making the content view non-clickable lets taps reach the row's itemView, where
        // onBindViewHolder installs the click handler.
        contentView.setClickable(false);

        // Card style: 1 single item, 2 first, 3 middle, 4 last
        if (devices.size() <= 1) {
            // Positions are counted among devices only, never the header. Three devices get styles
            // 2, 3 and 4 at positions 0, 1 and 2, and a single device gets 1.
            ListContentStyles.applyCardStyle(contentView, 1);
        } else if (position == 0) {
            ListContentStyles.applyCardStyle(contentView, 2);
        } else if (position < devices.size() - 1) {
            ListContentStyles.applyCardStyle(contentView, 3);
        } else {
            ListContentStyles.applyCardStyle(contentView, 4);
        }
    }

    public List getDevices() {
        return devices;
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
        // The header position, devices.size(), gets no binding here.
        if (position < devices.size()) {
            bindContent(holder.contentView, devices.get(position), position);
            // The listener field is read at tap time, and a tap is forwarded only when a listener
            // is set.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null && devices != null && holder.j() >= 0) {
                        listener.onItemClick2(view, holder.j());
                    }
                }
            });
        }
    }


    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 only occurs when headerView is set, because getItemCount adds the extra position
        // only then.
        if (viewType == 0) {
            View deviceView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upnp_device, parent, false);
            return new DeviceViewHolder(deviceView);
        } else {
            if (headerHolder == null && headerView != null) {
                headerHolder = new DeviceViewHolder(headerView);
            }
            return headerHolder;
        }
    }

    /**
     * Snap devices are removed, and then the loop stops at the first entry matching either the
     * connected device or the selecting device. Example: with [S, C], S selecting and C connected,
     * S matches first, so S moves to the front even though C is connected.
     */
    public void setDevices(List newDevices) {
        if (newDevices == null) {
            newDevices = new ArrayList<>();
        }
        this.devices = UpnpDeviceManager.getInstance().moveConfigDeviceToFront(newDevices);
        SnapCastManager.instance.removeSnapDeviceFromList(devices);
        RemoteDevice2 currentConnectedDevice = UpnpDeviceManager.getInstance().getCurrentDevice();
        RemoteDevice2 selectingDevice = UpnpDeviceManager.getInstance().getSelectingDevice();
        RemoteDevice2 currentDevice = null;
        RemoteDevice2 selectingDevicew = null;
        for (RemoteDevice2 d : devices) {
            if (UpnpDeviceUtils.isSameUpnpDevice(currentConnectedDevice, d)) {
                currentDevice = d;
                break;
            } else if (UpnpDeviceUtils.isSameUpnpDevice(selectingDevice, d)) {
                selectingDevicew = d;
                break;
            }
        }
        currentDevice = SnapCastManager.instance.filterSelfieMonitor(currentDevice);
        selectingDevicew = SnapCastManager.instance.filterSelfieMonitor(selectingDevicew);
        if (currentDevice != null) {
            devices.remove(currentDevice);
            devices.add(0, currentDevice);
        } else if (selectingDevicew != null) {
            devices.remove(selectingDevicew);
            devices.add(0, selectingDevicew);
        }
        // Only the header row at index devices.size() is refreshed here. Callers must refresh the
        // device rows themselves.
        if (headerView != null) {
            notifyItemChanged(devices.size());
        }
        Logger2.log("DeviceListAdapterJoviOs", " DeviceListAdapterJoviOs setData " + devices.size());
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }


    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The header adds one row after the devices.
        if (headerView != null) {
            return devices.size() + 1;
        }
        return devices.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the position, not the device, so after a reorder an id points to a different
        // device.
        return position;
    }


    @Override
    public int getItemViewType(int position) {
        if (position < devices.size()) {
            return 0;
        } else {
            return 1;
        }
    }

    class DeviceViewHolder extends RecyclerView.ViewHolder {
        VListContent contentView;

        public DeviceViewHolder(View deviceView) {
            super(deviceView);
            contentView = deviceView.findViewById(R.id.list_content);
        }
    }

}
