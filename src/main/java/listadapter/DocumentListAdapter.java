package listadapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.widget.ImageView;

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.bean.MediaBaseBean;

import java.util.List;

import adapters.MediaListAdapter;

/**
 * Rows of the document lists: name, size and date, and a button that opens the document's
 * details. The document on the TV (its id) is marked.
 */
public class DocumentListAdapter extends MediaListAdapter {

    public DocumentListAdapter(Context context, List items) {
        super(context, items);
    }

    public void setCurrentPlayId(int currentPlayId) {
        setPlayingId(currentPlayId);
    }

    /** The row's document, or null past the end. */
    @Override
    public MediaBaseBean getItem(int position) {
        return position >= 0 && position < getCount() ? (MediaBaseBean) super.getItem(position) : null;
    }

    @Override
    protected String summaryOf(MediaBaseBean bean) {
        return Formatter.formatFileSize(context, bean.getSize()) + "  "
                + DateFormat.getDateFormat(context).format(bean.getDateModified());
    }

    @Override
    protected void bindIcon(ImageView icon, MediaBaseBean bean) {
        icon.setImageResource(R.drawable.ic_file_default);
    }
}
