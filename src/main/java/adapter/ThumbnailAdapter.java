/*
 * Shows pictures in a RecyclerView as 64 dp square thumbnails built in code. The cell at
 * selectedPosition gets a solid background that shows through its 3 dp padding as a frame; every
 * other cell gets a transparent background. Neither setImages nor setSelectedPosition notifies, so
 * the caller must refresh the strip for changes to show.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.bean.ImageBean;
import com.vivo.upnpserver.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The strip of small pictures under the pager; the selected one is framed (-1: none).
 */
public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.Holder> {
    public interface ThumbnailClickListener {
        void onItemClick(View view, int position);
    }

    private final Context context;
    private final ThumbnailClickListener listener;
    private final List<ImageBean> images = new ArrayList<>();
    /**
     * -1 matches no position, so no cell is framed.
     */
    private int selectedPosition = -1;

    public ThumbnailAdapter(Context context, ThumbnailClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setImages(List<ImageBean> list) {
        images.clear();
        if (list != null) {
            images.addAll(list);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Converted from dp to pixels so the cell has the same physical size on any screen
        // density.
        int size = CommonUtils.dpToPx(64f);
        ImageView view = new ImageView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int frame = CommonUtils.dpToPx(3f);
        // The padding leaves a band of background around the picture, and that band is the frame.
        view.setPadding(frame, frame, frame, frame);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        ImageView view = (ImageView) holder.itemView;
        CommonUtils.loadImageInto(context, view, images.get(position).getPath(), R.drawable.ic_file_image);
        // 0x00000000 has zero alpha, so unselected cells show no frame. The background is set on
        // every bind because holders are recycled.
        view.setBackgroundColor(position == selectedPosition ? 0xFF90CAF9 : 0x00000000);
        // The holder's position is read at click time, so it follows later moves of this cell.
        view.setOnClickListener(v -> listener.onItemClick(v, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
