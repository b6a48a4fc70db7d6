/*
 * Shows picture albums in a list from its own copy of the given beans. Each row gets a thumbnail,
 * the label and a plural count string, and shows the check icon only for the album whose id equals
 * selectedId. Neither setData nor setSelectedId notifies, so changes show only after the next
 * notifyDataSetChanged.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.bean.ImageDirBean;
import com.vivo.upnpserver.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of picture albums: the newest picture, the album's name and its picture count; the row
 * whose id was set with setSelectedId carries a check mark.
 */
public class ImageDirAdapter extends BaseAdapter {
    private final Context context;
    private final List<ImageDirBean> data = new ArrayList<>();
    /**
     * Starts at Long.MIN_VALUE, which no int passed to setSelectedId can equal.
     */
    private long selectedId = Long.MIN_VALUE;

    public ImageDirAdapter(Context context, List<ImageDirBean> data) {
        this.context = context;
        setData(data);
    }

    public void setData(List<ImageDirBean> list) {
        // The beans are copied into this adapter's list, so later changes to the caller's list
        // don't reach it.
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
    }

    public void setSelectedId(int id) {
        selectedId = id;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ImageDirBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The album's own id is the row id, so ids follow albums rather than positions.
        return data.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.image_dir_item, parent, false);
        ImageDirBean dir = data.get(position);
        ((TextView) view.findViewById(R.id.text)).setText(dir.getLabel());
        ((TextView) view.findViewById(R.id.summarys)).setText(context.getResources()
                .getQuantityString(R.plurals.screens_picture_count, dir.getCount(), dir.getCount()));
        // Hands the thumbnail and a default drawable to CommonUtils.loadImageInto for the row's
        // image slot.
        CommonUtils.loadImageInto(context, (ImageView) view.findViewById(R.id.image), dir.getThumbnail(),
                R.drawable.ic_file_image);
        // GONE rather than INVISIBLE, so unchecked rows leave no gap. Visibility is set on every
        // bind because a recycled row may still carry an earlier check.
        view.findViewById(R.id.select).setVisibility(dir.getId() == selectedId ? View.VISIBLE : View.GONE);
        return view;
    }
}
