/*
 * Fills RecyclerView cards from a list of service entries. Each card has an optional top section
 * (a title, an author link and a help link) and an optional bottom section (folder details). An
 * entry's name flag and folder flag choose which sections show. Each clickable span either opens a
 * dialog that gets the selected-item listener or starts the main activity. The item list and
 * listener are supplied from outside. setItems only swaps the list reference, so callers must
 * refresh the RecyclerView themselves.
 */
package ui.adapter;

import android.app.Activity;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torviria.core.utils.G2CornerUtil;
import com.torviria.widget.responsive.VGridLinearLayout;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.activity.UpnpMainActivity;
import com.vivo.upnpserver.bean.MediaFolder;
import com.vivo.upnpserver.bean.ServiceEntry;
import com.vivo.upnpserver.utils.ActivityLauncher;
import com.vivo.upnpserver.utils.FlavorDialogUtils;
import com.vivo.upnpserver.utils.SpannableTextUtils;
import com.vivo.upnpserver.utils.UpnpUtils;

import span.ClickSpanAction;
import span.SpanLinkMovementMethod;

import java.util.ArrayList;
import java.util.List;

import listeners.OnItemSelectedListener;

public class DeviceCardAdapter extends RecyclerView.Adapter<DeviceCardAdapter.CardViewHolder> {

    /**
     * Starts empty, so getItemCount is 0 until setItems is called.
     */
    private List<ServiceEntry> items = new ArrayList<>();
    private Activity activity;
    private OnItemSelectedListener listener;

    public DeviceCardAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(@NonNull CardViewHolder holder, int position) {
        ServiceEntry data = items.get(position);
        // The two sections are toggled independently. An entry with both flags shows both, and one
        // with neither flag shows neither.
        holder.cardTop.setVisibility(data.hasNameFlag() ? View.VISIBLE : View.GONE);
        holder.cardBottom.setVisibility(data.isFolderEntry() ? View.VISIBLE : View.GONE);
        // Night mode and rounded outlines are applied again on every bind because holders are
        // recycled between entries.
        UpnpUtils.setViewNightMode(holder.cardTop, 0);
        UpnpUtils.setViewNightMode(holder.cardBottom, 0);
        G2CornerUtil.setViewOutLineG2RoundRect(holder.cardTop, UpnpUtils.getFilletRadius(activity));
        G2CornerUtil.setViewOutLineG2RoundRect(holder.cardBottom, UpnpUtils.getFilletRadius(activity));

        if (data.hasNameFlag()) {
            holder.titleText.setText(data.getName());
            // A null author hides the description. Otherwise the status string is formatted with
            // the path and author, and the author text inside it becomes clickable.
            if (data.getAuthor() != null) {
                holder.descText.setVisibility(View.VISIBLE);
                String message = String.format(activity.getString(R.string.favorite_status), data.getPath(), data.getAuthor());
                SpannableString spannableString = new SpannableString(message);
                UpnpUtils.applyClickableSpanByRegex(spannableString, data.getAuthor(), holder.descText, new ClickSpanAction() {
                    @Override
                    public void onClick() {
                        // The listener field is read when the span is tapped, so a setListener
                        // call made after binding still reaches this dialog.
                        FlavorDialogUtils.showWirelessDialog2(activity, data.getAuthor(), listener);
                    }
                });
                holder.descText.setMovementMethod(new SpanLinkMovementMethod());
                holder.descText.setText(spannableString);
            } else {
                holder.descText.setVisibility(View.GONE);
            }
            // The help item text is placed into the container string, and the same text is then
            // made the clickable part that opens the main activity.
            String tips = String.format(activity.getString(R.string.upnp_router_tips_container), activity.getString(R.string.help_info_item_1));
            SpannableString spannableString = new SpannableString(tips);
            UpnpUtils.applyClickableSpanByRegex(spannableString, activity.getString(R.string.help_info_item_1), holder.linkText, new ClickSpanAction() {
                @Override
                public void onClick() {
                    ActivityLauncher.startActivityWithFlags(activity, UpnpMainActivity.class, -1);
                }
            });
            holder.linkText.setMovementMethod(new SpanLinkMovementMethod());
            holder.linkText.setText(spannableString);
        }

        if (data.isFolderEntry()) {
            // With the name flag set, the info line uses shared_msg_tip; a folder-only card uses
            // the other string resource.
            holder.infoText.setText(data.hasNameFlag() ? R.string.shared_msg_tip : 2131755396);

            MediaFolder folder = data.getFolder();
            // Folder entries must carry a non-null folder. An id of -1, or missing items, falls
            // back to the plain folder name instead of clickable text.
            if (folder.getId() != -1 && folder.getItems() != null) {
                new SpannableTextUtils().setClickableText(activity, folder.getId(), holder.sizeText, folder.getItems());
            } else {
                holder.sizeText.setText(folder.getName());
            }

            if (folder.getPath() != null) {
                holder.sizeDetailText.setVisibility(View.VISIBLE);
                holder.sizeDetailText.setText(folder.getPath());
            } else {
                holder.sizeDetailText.setVisibility(View.GONE);
            }

            // A count of -1 hides the unit line. Any other count is used as a string resource id:
            // it is passed with the folders list when that list exists, and otherwise resolved
            // through getString.
            if (folder.getCount() != -1) {
                holder.sizeUnitText.setVisibility(View.VISIBLE);
                if (folder.getFolders() != null) {
                    new SpannableTextUtils().setClickableText(activity, folder.getCount(), holder.sizeUnitText, folder.getFolders());
                } else {
                    holder.sizeUnitText.setText(activity.getString(folder.getCount()));
                }
            } else {
                holder.sizeUnitText.setVisibility(View.GONE);
            }

            // The limit follows the same rule as the count: -1 hides the line, and any other value
            // is used as a string resource id.
            if (folder.getLimit() != -1) {
                holder.speedText.setVisibility(View.VISIBLE);
                if (folder.getFolders() != null) {
                    new SpannableTextUtils().setClickableText(activity, folder.getLimit(), holder.speedText, folder.getFolders());
                } else {
                    holder.speedText.setText(activity.getString(folder.getLimit()));
                }
            } else {
                holder.speedText.setVisibility(View.GONE);
            }

            // A checked folder hides the help line. An unchecked one builds the same main-activity
            // link as the top section, but on the upnp_router_tips string.
            if (folder.isChecked()) {
                holder.helpText.setVisibility(View.GONE);
            } else {
                holder.helpText.setVisibility(View.VISIBLE);
                String tips = String.format(activity.getString(R.string.upnp_router_tips), activity.getString(R.string.help_info_item_1));
                SpannableString spannableString = new SpannableString(tips);
                UpnpUtils.applyClickableSpanByRegex(spannableString, activity.getString(R.string.help_info_item_1), holder.helpText, new ClickSpanAction() {
                    @Override
                    public void onClick() {
                        ActivityLauncher.startActivityWithFlags(activity, UpnpMainActivity.class, -1);
                    }
                });
                holder.helpText.setMovementMethod(new SpanLinkMovementMethod());
                holder.helpText.setText(spannableString);
            }
        }
        holder.gridLayout.getGridContainer().a();
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed only for layout params, without attaching, because RecyclerView
        // attaches the row itself.
        View cardView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upnp_card, parent, false);
        return new CardViewHolder(cardView);
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setItems(List<ServiceEntry> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up every view of the card once per inflated layout so that rebinding does no further
     * findViewById calls.
     */
    class CardViewHolder extends RecyclerView.ViewHolder {
        LinearLayout cardTop;
        TextView titleText;
        TextView linkText;
        TextView descText;

        LinearLayout cardBottom;
        TextView sizeText;
        TextView sizeDetailText;
        TextView sizeUnitText;
        TextView speedText;
        TextView helpText;
        TextView infoText;
        VGridLinearLayout gridLayout;

        public CardViewHolder(View cardView) {
            super(cardView);
            cardTop = cardView.findViewById(R.id.card_top);
            titleText = cardView.findViewById(R.id.name);
            linkText = cardView.findViewById(R.id.link);
            descText = cardView.findViewById(R.id.desc);

            cardBottom = cardView.findViewById(R.id.card_bottom);
            sizeText = cardView.findViewById(R.id.item_size);
            sizeDetailText = cardView.findViewById(R.id.item_detail);
            sizeUnitText = cardView.findViewById(R.id.item_unit);
            speedText = cardView.findViewById(R.id.item_limit);
            helpText = cardView.findViewById(R.id.item_tips);
            infoText = cardView.findViewById(R.id.item_info);
            gridLayout = cardView.findViewById(R.id.gridLayout);
        }
    }
}
