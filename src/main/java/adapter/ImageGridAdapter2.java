/*
 * A RecyclerView adapter over a copied list of picture beans. An optional footer view is appended
 * as one extra item after the last picture. Clicks and long clicks on picture cells go to the
 * ImageItemClickListener with the holder's current adapter position. removeItems drops several
 * positions and sends one removal notice for each, while setData replaces everything and notifies
 * the whole set.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.bean.ImageBean;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.ImageViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import listener.ImageItemClickListener;

/**
 * The selected pictures as grid cells, then the footer view. A picture whose select flag is off
 * is marked for removal.
 */
public class ImageGridAdapter2 extends RecyclerView.Adapter<ImageGridAdapter2.Holder> {
    /**
     * Picture cells use TYPE_IMAGE; the single footer sits at position data.size().
     */
    private static final int TYPE_IMAGE = 0;
    private static final int TYPE_FOOTER = 1;

    private final Context context;
    private final List<ImageBean> data = new ArrayList<>();
    private ImageItemClickListener listener;
    /**
     * Counted in getItemCount only when non-null. setFooterView does not notify, so a footer set
     * after binding shows only after a refresh.
     */
    private View footerView;

    public ImageGridAdapter2(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(ImageItemClickListener listener) {
        this.listener = listener;
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
    }

    public void setData(List<ImageBean> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** Removes the cells at these positions (of the current data). */
    public void removeItems(List<Integer> positions) {
        // Copied so sorting leaves the caller's list alone.
        List<Integer> sorted = new ArrayList<>(positions);
        // Descending order keeps the remaining positions valid. With seven items, removing 5 and
        // then 2 hits both targets; removing 2 first would shift the old item 5 to position 4.
        Collections.sort(sorted, Collections.reverseOrder());
        for (int position : sorted) {
            // Positions outside the current data are skipped.
            if (position >= 0 && position < data.size()) {
                data.remove(position);
                notifyItemRemoved(position);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position data.size() reports the footer type even with no footer set. getItemCount then
        // stops before that position, so it is never asked.
        return position == data.size() ? TYPE_FOOTER : TYPE_IMAGE;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // Wraps the caller's footer view as is, without inflating a layout.
            return new Holder(footerView);
        }
        return new Holder(LayoutInflater.from(context).inflate(R.layout.image_preview_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        // The footer holder has nothing to bind.
        if (position >= data.size()) {
            return;
        }
        ImageBean bean = data.get(position);
        CommonUtils.loadImageInto(context, (ImageView) holder.itemView.findViewById(R.id.image), bean.getPath(),
                R.drawable.ic_file_image);
        // The icon gets the inverse of the select flag, so a bean whose flag is off shows the
        // removal mark.
        ImageViewUtils.setSelectIcon((ImageView) holder.itemView.findViewById(R.id.icon_imageview), !bean.isSelect());
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read at click time, so it stays correct after removals shift
                // this cell. It can be RecyclerView.NO_POSITION while a change is pending.
                listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onItemLongClick(v, holder.getAdapterPosition());
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return data.size() + (footerView != null ? 1 : 0);
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
