/*
 * Holds references to a tips popup's views and its style value. It has getters for all seven views
 * but setters only for the secondary icon, the divider, the title and the style. Container,
 * primary icon, subtitle and content have no setter here, so their getters return whatever was
 * assigned elsewhere in the class, or null.
 */
package app.tips;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TipsPopupViewHolder {
    private LinearLayout container;
    private ImageView secondaryIcon;
    private ImageView primaryIcon;
    private TextView subtitleView;
    private View dividerView;
    private TextView contentView;
    private TextView titleView;
    private int style;

    public LinearLayout getContainer() {
        return this.container;
    }

    public ImageView getSecondaryIcon() {
        return this.secondaryIcon;
    }

    public ImageView getPrimaryIcon() {
        return this.primaryIcon;
    }

    public TextView getSubtitleView() {
        return this.subtitleView;
    }

    public View getDividerView() {
        return this.dividerView;
    }

    public TextView getContentView() {
        return this.contentView;
    }

    public TextView getTitleView() {
        return this.titleView;
    }

    public void setSecondaryIcon(ImageView secondaryIcon) {
        this.secondaryIcon = secondaryIcon;
    }

    public void setDividerView(View dividerView) {
        this.dividerView = dividerView;
    }

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    public void setStyle(int style) {
        this.style = style;
    }
}
