// Stand-in for com.torviria.widget.popup.VListPopupWindow (vendor UI library, not served): the platform's
// ListPopupWindow showing a list of a_2 items. y0 sets the items; u0 and v0 (library look) are kept.
package com.torviria.widget.popup;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import java.util.List;

public class VListPopupWindow extends ListPopupWindow {
    private final Context context;
    private int selectedStyle;

    public VListPopupWindow(Context context) {
        super(context);
        this.context = context;
        setModal(true);
        setContentWidth((int) (200 * context.getResources().getDisplayMetrics().density));
    }

    /** the items */
    public void y0(List<a_2> items) {
        setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
    }

    public void u0(int style) {
        selectedStyle = style;
    }

    public void v0() {
    }
}
