/*
 * Shows a list of drawable resource ids as icons in a RecyclerView, each with the item background,
 * rounded corners and the night-mode setting applied at bind time.
 */
package ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torviria.core.utils.G2CornerUtil;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class IconListAdapter extends RecyclerView.Adapter<IconListAdapter.IconViewHolder> {
    /**
     * Replaced by the constructor argument; a null argument makes getItemCount fail.
     */
    private List<Integer> icons = new ArrayList<>();
    private int selectedPosition = -1;

    public IconListAdapter(List<Integer> icons) {
        this.icons = icons;
    }

    @NonNull
    @Override
    public IconViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_icon, parent, false);
        return new IconViewHolder(view);
    }

    public void setIcons(List<Integer> icons) {
        // A null or empty list is ignored and the old icons stay shown, so this can't clear the
        // list.
        if (null == icons || icons.size()==0) {
            return;
        }
        this.icons = icons;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return icons.size();
    }

    @Override
    public void onBindViewHolder(@NonNull IconListAdapter.IconViewHolder holder, int position) {
        // Each entry is used as a drawable resource id.
        holder.icon.setImageResource(icons.get(position));
        holder.icon.setBackgroundResource(R.drawable.common_image_selector_item_bg_shape);
        // The corner radius comes from the application context and is reapplied on every bind.
        G2CornerUtil.setViewOutLineG2RoundRect(holder.icon, CommonUtils.getFilletRadius(UpnpApplication.getInstance()));
        CommonUtils.setViewNightMode(holder.icon, 0);
    }

    class IconViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;

        IconViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
        }
    }

}
