/*
 * ListView adapter that shows resource entries as rows with an icon, a title, an HTML subtitle and
 * an optional clickable status line. getView reuses row views through a holder stored in the view
 * tag and sets every field again on each call. The status line appears only when a MIME type is
 * present. Its MIME text is made clickable and opens a dialog that gets the click listener.
 */
package ui.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.bean.ResourceInfo;
import com.vivo.upnpserver.utils.FlavorDialogUtils;
import com.vivo.upnpserver.utils.UpnpUtils;

import span.ClickSpanAction;
import span.SpanLinkMovementMethod;

import java.util.ArrayList;
import java.util.List;

import listeners.OnItemSelectedListener;

public class MediaListAdapter extends BaseAdapter {
    private List<ResourceInfo> items;
    private Activity activity;

    private OnItemSelectedListener clickListener;

    /**
     * A null list becomes empty. A non-null list is kept by reference, so changes made to it show
     * up on the next refresh.
     */
    public MediaListAdapter(Activity activity, List<ResourceInfo> data) {
        this.activity = activity;
        if (data == null) {
            data = new ArrayList<>();
        }
        this.items = data;
    }

    public void setClickListener(OnItemSelectedListener listener) {
        clickListener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the ResourceInfo at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        // Out-of-range positions and null entries yield a null view.
        if (position >= 0 && position < items.size()) {
            ResourceInfo resourceInfo = items.get(position);
            if (resourceInfo == null) {
                return null;
            }
            ItemHolder holder;
            // New rows are inflated without a parent and get a fresh holder; reused rows recover
            // their holder from the tag.
            if (view == null) {
                view = LayoutInflater.from(activity).inflate(R.layout.favorite_item, null);
                holder = new ItemHolder();
                holder.icon = view.findViewById(R.id.imageview);
                holder.title = view.findViewById(R.id.title);
                holder.subtitle = view.findViewById(R.id.subtitle);
                holder.action = view.findViewById(R.id.action);
                view.setTag(holder);
            } else {
                holder = (ItemHolder) view.getTag();
            }

            // getId is used as the image resource id.
            holder.icon.setImageResource(resourceInfo.getId());
            holder.title.setText(resourceInfo.getTitle());
            // The path is parsed as legacy-mode HTML, so its tags become formatting rather than
            // literal text.
            holder.subtitle.setText(Html.fromHtml(resourceInfo.getPath(), Html.FROM_HTML_MODE_LEGACY));
            // A null MIME type hides the status line. Otherwise the status string is formatted
            // with the URL and MIME type, and the MIME text in it becomes clickable.
            if (resourceInfo.getMimeType() != null) {
                holder.action.setVisibility(View.VISIBLE);
                String message = String.format(activity.getString(R.string.favorite_status), resourceInfo.getUrl(), resourceInfo.getMimeType());

                SpannableString spannableString = new SpannableString(message);
                UpnpUtils.applyClickableSpanByRegex(spannableString, resourceInfo.getMimeType(), holder.action, new ClickSpanAction() {
                    @Override
                    public void onClick() {
                        // clickListener is read at tap time, so setting it after the row is bound
                        // still takes effect.
                        FlavorDialogUtils.showWirelessDialog2(activity, resourceInfo.getMimeType(), clickListener);
                    }
                });

                holder.action.setMovementMethod(new SpanLinkMovementMethod());
                holder.action.setText(spannableString);
            } else {
                holder.action.setVisibility(View.GONE);
            }

            return view;
        }
        return null;
    }

    class ItemHolder {
        ImageView icon;
        TextView title;
        TextView subtitle;
        TextView action;
    }
}
