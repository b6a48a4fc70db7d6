/*
 * Feeds device names to a list widget, one plain TextView per row. The row of the device that the
 * keyguard service helper reports as selected is bold. aodMode and lite change only how rows look,
 * and each setter redraws every row. setDevices does not notify, so a caller must call
 * notifyDataSetChanged to show a new list.
 */
package adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vivo.upnpserver.keyguard.KeyguardDeviceInfo;

import java.util.ArrayList;
import java.util.List;

import app.ui3.KeyguardDeviceUtils;
import keyguard.KeyguardServiceHelper;

/**
 * Rows of the lock-screen device picker (KeyguardDeviceListView): one line per device name, the
 * selected device in bold. In AOD mode the rows are dimmed; the lite card uses smaller text.
 */
public class DeviceListAdapter extends BaseAdapter {
    private final Context context;
    private List<KeyguardDeviceInfo> devices;
    private boolean aodMode;
    private boolean lite;

    public DeviceListAdapter(Context context, List<KeyguardDeviceInfo> devices) {
        this.context = context;
        setDevices(devices);
    }

    public void setDevices(List<KeyguardDeviceInfo> devices) {
        // A null list becomes an empty one, so getCount and getItem never see null. The caller's
        // list is kept as is, so later changes to it show on the next redraw.
        this.devices = devices != null ? devices : new ArrayList<>();
    }

    public List<KeyguardDeviceInfo> getDevices() {
        return devices;
    }

    public void setAodMode(boolean aodMode) {
        this.aodMode = aodMode;
        notifyDataSetChanged();
    }

    public void setLite(boolean lite) {
        this.lite = lite;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public KeyguardDeviceInfo getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids follow rows rather than devices.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is a TextView; any other view is replaced by a new
        // TextView.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        KeyguardDeviceInfo device = getItem(position);
        row.setText(device.getName());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, lite ? 14 : 16);
        // The selection is read from the helper singleton at each bind, so a changed selection
        // shows only after the list redraws.
        boolean selected = KeyguardDeviceUtils.isSameDevice(
                KeyguardServiceHelper.getInstance().getSelectDeviceInfo(), device);
        row.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        // Half alpha in AOD mode dims every row alike, whether selected or not.
        row.setAlpha(aodMode ? 0.5f : 1.0f);
        return row;
    }
}
