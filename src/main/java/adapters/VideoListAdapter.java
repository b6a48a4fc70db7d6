/*
 * Video rows for the shared media list. The summary joins the formatted duration and size, and the
 * icon is a thumbnail loaded from the file path with a video drawable as default.
 */
package adapters;

import android.content.Context;
import android.widget.ImageView;

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.bean.MediaBaseBean;
import com.vivo.upnpserver.bean.VideoBean;
import com.vivo.upnpserver.utils.NetworkUtils;

import java.util.List;

/**
 * Video rows: a frame of the video, its name, length and size.
 */
public class VideoListAdapter extends MediaListAdapter {
    public VideoListAdapter(Context context, List items) {
        super(context, items);
    }

    @Override
    protected String summaryOf(MediaBaseBean bean) {
        // The duration is divided by 1000 and truncated before formatting, so 90500 is passed as
        // 90; two spaces separate it from the size.
        return NetworkUtils.formatDuration((int) (((VideoBean) bean).getDuration() / 1000)) + "  " + NetworkUtils.formatSize(bean.getSize());
    }

    @Override
    protected void bindIcon(ImageView icon, MediaBaseBean bean) {
        NetworkUtils.loadThumbnail(context, icon, bean.getPath(), R.drawable.ic_recent_video_header_icon);
    }
}
