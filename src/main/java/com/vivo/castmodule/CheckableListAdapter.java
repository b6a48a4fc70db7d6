/*
 * Adapter that shows a list of strings as single-choice rows, each row a CheckedTextView with a
 * radio-style check mark. isSmallStyle picks the regular or small layout and drawables. The first
 * two rows get a background chosen by their position and by isBottomRounded. Each resource goes to
 * VivoNightModeUtils as a light/dark pair.
 */
package com.vivo.castmodule;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.vivo.castmodule.common.VivoNightModeUtils;

import java.util.List;

public class CheckableListAdapter extends BaseAdapter {
    private List<String> items;
    private boolean isSmallStyle;
    private boolean isBottomRounded;

    /**
     * The list is kept by reference, not copied, so later changes to it show up after
     * notifyDataSetChanged. isBottomRounded only affects the second row's background.
     */
    public CheckableListAdapter(List<String> items, boolean isSmallStyle, boolean isBottomRounded) {
        this.items = items;
        this.isSmallStyle = isSmallStyle;
        this.isBottomRounded = isBottomRounded;
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }

    /**
     * The position doubles as the id, so ids do not stay stable if the list is reordered.
     */
    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * A new row is inflated on every call and convertView is never reused, so each row is built
     * from scratch with its own night-mode settings.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (this.isSmallStyle) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vigour_select_list_item_small, parent, false);
            VivoNightModeUtils.setNightMode(convertView, 0);
            // Row 0 gets the plain selector. Row 1 gets the bottom variant, or the plain one when
            // isBottomRounded is set. Rows 2 and up keep the layout's own background. For example,
            // two items with isBottomRounded false give a plain top row and a bottom-variant
            // second row.
            if (position == 0) {
                VivoNightModeUtils.setBackgroundResource(parent.getContext().getContentResolver(), convertView,
                        R.drawable.vigour_list_background_selector_light_small, R.drawable.vigour_list_background_selector_dark_small);
            } else if (position == 1 && !this.isBottomRounded) {
                VivoNightModeUtils.setBackgroundResource(parent.getContext().getContentResolver(), convertView,
                        R.drawable.vigour_list_background_selector_light_small_bottom, R.drawable.vigour_list_background_selector_dark_small_bottom);
            } else if (position == 1) {
                VivoNightModeUtils.setBackgroundResource(parent.getContext().getContentResolver(), convertView,
                        R.drawable.vigour_list_background_selector_light_small, R.drawable.vigour_list_background_selector_dark_small);
            }
        } else {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vigour_select_list_item, parent, false);
            VivoNightModeUtils.setNightMode(convertView, 0);
            if (position == 0) {
                VivoNightModeUtils.setBackgroundResource(parent.getContext().getContentResolver(), convertView,
                        R.drawable.vigour_list_background_selector_light, R.drawable.vigour_list_background_selector_dark);
            } else if (position == 1 && !this.isBottomRounded) {
                VivoNightModeUtils.setBackgroundResource(parent.getContext().getContentResolver(), convertView,
                        R.drawable.vigour_list_background_selector_light_bottom, R.drawable.vigour_list_background_selector_dark_bottom);
            } else if (position == 1) {
                VivoNightModeUtils.setBackgroundResource(parent.getContext().getContentResolver(), convertView,
                        R.drawable.vigour_list_background_selector_light, R.drawable.vigour_list_background_selector_dark);
            }
        }

        // The layout must hold a CheckedTextView with this id, or the cast throws
        // ClassCastException.
        View animView = convertView.findViewById(R.id.checkTextView);
        VivoNightModeUtils.setNightMode(animView, 0);
        CheckedTextView checkTextView = (CheckedTextView) animView;
        if (this.isSmallStyle) {
            VivoNightModeUtils.setCheckMarkDrawable(parent.getContext().getContentResolver(), checkTextView, R.drawable.vigour_btn_radio_light_small, R.drawable.vigour_btn_radio_dark_small);
        } else {
            VivoNightModeUtils.setCheckMarkDrawable(parent.getContext().getContentResolver(), checkTextView, R.drawable.vigour_btn_radio_light, R.drawable.vigour_btn_radio_dark);
        }

        // The text colour is passed as two colour ints resolved from the context, not as resource
        // ids.
        VivoNightModeUtils.setTextColor(parent.getContext().getContentResolver(), checkTextView,
                parent.getContext().getColor(R.color.color_ff1a1a1a), parent.getContext().getColor(R.color.color_ffFFE0E0E));
        checkTextView.setText(this.items.get(position));
        return convertView;
    }
}
