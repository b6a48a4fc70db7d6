/*
 * Shows a grid of pictures, one inflated cell per bean in its own copy of the list. Whether cells
 * show a check icon is fixed at construction. When the context is a SelectImageEditActivity, the
 * check follows each bean's select flag; otherwise it is hidden.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.activity.SelectImageEditActivity;
import com.vivo.upnpserver.bean.ImageBean;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.ImageViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Picture cells of an album grid. An item is its own position (an Integer), the index into the
 * caller's list. In the picker each cell shows whether its picture is chosen.
 */
public class ImageGridAdapter extends BaseAdapter {
    private final Context context;
    private final boolean picker;
    private final List<ImageBean> data = new ArrayList<>();

    public ImageGridAdapter(Context context, List<ImageBean> data) {
        this.context = context;
        // Decided once here from the context's type and never updated.
        this.picker = context instanceof SelectImageEditActivity;
        setData(data);
    }

    public void setData(List<ImageBean> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Integer getItem(int position) {
        // Returns the boxed position, not the bean, so callers map it back through their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the beans, so they follow pictures rather than positions.
        return data.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.image_grid_item, parent, false);
        ImageBean bean = data.get(position);
        CommonUtils.loadImageInto(context, (ImageView) view.findViewById(R.id.image), bean.getPath(),
                R.drawable.ic_file_image);
        ImageView check = view.findViewById(R.id.image_item_check);
        if (picker) {
            // Set on every bind so a recycled cell never keeps the previous picture's check state.
            ImageViewUtils.setCheckedIcon(check, bean.isSelect());
        } else {
            // Outside the picker the check is removed from layout entirely.
            check.setVisibility(View.GONE);
        }
        return view;
    }
}
