/*
 * Shows a list of strings as buttons in a RecyclerView, colours the button at selectedIndex as
 * selected and the rest as default, and reports clicks through an OnItemClickListener. When a
 * listener is set, a click stores the clicked position as the selection. Neither the click nor
 * setSelectedIndex asks for a rebind, so the highlight changes only when rows are bound again.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torviria.widget.button.VButton;
import com.vivo.upnpserver.R;

import java.util.List;

public class ChoiceAdapter extends RecyclerView.Adapter<ChoiceAdapter.ChoiceViewHolder> {
    private List<String> items;
    private Context context;
    /**
     * -1 means no button is selected.
     */
    private int selectedIndex = -1;
    private OnItemClickListener listener;

    public ChoiceAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    class ChoiceViewHolder extends RecyclerView.ViewHolder {
        VButton button;

        public ChoiceViewHolder(View itemView) {
            super(itemView);

            button = (VButton) itemView.findViewById(R.id.btn_content);
        }

    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // items must not be null.
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ChoiceAdapter.ChoiceViewHolder holder, int position) {
        // Captured at bind time and used by the click handler below.
        int adapterPosition = holder.getAdapterPosition();
        holder.button.setText(items.get(position));

        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection is recorded only while a listener is set, and after the listener
                // has run.
                if (listener != null) {
                    listener.onItemClick(view,adapterPosition);
                    selectedIndex = adapterPosition;
                }
            }
        });

        // Both branches set both colours because a recycled holder keeps the colours of the row it
        // showed before.
        if (position == selectedIndex) {
            holder.button.setTextColor(context.getColor(R.color.select_btn_text_color));
            holder.button.setFillColor(context.getColor(R.color.select_btn_color));
        }else {
            holder.button.setTextColor(context.getColor(R.color.default_btn_text_color));
            holder.button.setFillColor(context.getColor(R.color.default_btn_color));
        }

    }


    @NonNull
    @Override
    public ChoiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_select_btn, parent, false);
        return new ChoiceViewHolder(view);
    }

    public interface OnItemClickListener{
        void onItemClick(View v, int pos);
    }

}
