/*
 * Lists devices in a ListView, each DisplayPair showing its first value as the name and its second
 * as the address.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.bean.DisplayPair;

import java.util.ArrayList;
import java.util.List;

public class ServerListAdapter extends BaseAdapter {
    Context context;
    private List<DisplayPair> devices;

    public ServerListAdapter(Context context, List<DisplayPair> devices) {
        this.context=context;
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        if (devices == null) {
            this.devices = new ArrayList<DisplayPair>();
        } else {
            this.devices = devices;
        }
    }

    @Override
    public int getCount() {
        return this.devices.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer, not the DisplayPair.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Positions outside the list give null instead of a view.
        if(position<0 || position>=devices.size()){
            return null;
        }

        DisplayPair pair = devices.get(position);
        if (convertView == null) {
            // Inflated with the parent for layout params but not attached; a passed-in view is
            // reused as is.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_deviceserver,parent,false);

        }
        // The text views are looked up on every call because no holder is kept.
        TextView name =convertView.findViewById(R.id.tv_device_name);
        name.setText(pair.getFirst());
        TextView address = convertView.findViewById(R.id.tv_device_address);
        address.setText(pair.getSecond());

        return convertView;
    }

}
