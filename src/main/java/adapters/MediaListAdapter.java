/*
 * Base adapter for local media lists. getView inflates a shared row, shows the bean's name,
 * colours it when its id equals playingId, and gets the summary text and icon from two abstract
 * hooks. Taps on the row's preview button go to the ItemClickListener with the row position. Items
 * are held in a raw List, kept as passed rather than copied, and cast to MediaBaseBean per row;
 * setData and setPlayingId do not notify.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.bean.MediaBaseBean;

import java.util.ArrayList;
import java.util.List;

import callback.ItemClickListener;

/**
 * Rows of a local media list: picture, name, details and a button that plays the item on this
 * phone. The row of the item being pushed (its id) is marked.
 */
public abstract class MediaListAdapter extends BaseAdapter {
    protected final Context context;
    private List items;
    /**
     * -1 means nothing is playing.
     */
    private int playingId = -1;
    private ItemClickListener itemClickListener;

    protected MediaListAdapter(Context context, List items) {
        this.context = context;
        // A null list becomes an empty one, so getCount never sees null.
        this.items = items == null ? new ArrayList() : items;
    }

    public void setData(List items) {
        this.items = items == null ? new ArrayList() : items;
    }

    public void setPlayingId(int playingId) {
        this.playingId = playingId;
    }

    /** Tap on a row's play-on-this-phone button, with the row's position in the data. */
    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.media_list_item, parent, false);
        }
        // Every item must be a MediaBaseBean of the type the subclass hooks expect, or this cast
        // or theirs throws.
        MediaBaseBean bean = (MediaBaseBean) items.get(position);
        TextView name = view.findViewById(R.id.media_item_name);
        name.setText(bean.getDiaplayName());
        // With playingId 7, only the bean with id 7 gets the accent colour. With -1, no row
        // matches, even a bean whose own id is -1.
        boolean playing = playingId != -1 && playingId == bean.getId();
        name.setTextColor(context.getColor(playing ? R.color.screens_accent : R.color.screens_text));
        ((TextView) view.findViewById(R.id.media_item_summary)).setText(summaryOf(bean));
        bindIcon((ImageView) view.findViewById(R.id.media_item_icon), bean);
        View preview = view.findViewById(R.id.media_item_preview);
        // A fresh listener on each bind makes a recycled row report the position it was last bound
        // to.
        preview.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, position);
            }
        });
        return view;
    }

    /**
     * Called on every bind after the name is set; subclasses cast the bean to their own type.
     */
    protected abstract String summaryOf(MediaBaseBean bean);

    protected abstract void bindIcon(ImageView icon, MediaBaseBean bean);
}
