/*
 * Fills the summary and icon slots of the shared media row for audio items, while the base adapter
 * inflates the row, sets the name and marks the playing item.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.bean.AudioBean;
import com.vivo.upnpserver.bean.MediaBaseBean;
import com.vivo.upnpserver.utils.NetworkUtils;

import java.util.List;

import adapters.MediaListAdapter;

/**
 * Song and recording rows: a note picture, the name, the artist and the length.
 */
public class AudioListAdapter extends MediaListAdapter {
    public AudioListAdapter(Context context, List items) {
        super(context, items);
    }

    @Override
    protected String summaryOf(MediaBaseBean bean) {
        AudioBean audio = (AudioBean) bean;
        // The duration is divided by 1000 and truncated before formatting, so 185400 is passed as
        // 185.
        String duration = NetworkUtils.formatDuration((int) (audio.getDuration() / 1000));
        // A null or empty artist leaves the duration alone; otherwise the summary is the artist,
        // two spaces, then the duration.
        return TextUtils.isEmpty(audio.getArtist()) ? duration : audio.getArtist() + "  " + duration;
    }

    @Override
    protected void bindIcon(ImageView icon, MediaBaseBean bean) {
        icon.setImageResource(R.drawable.media_item_audio);
    }
}
