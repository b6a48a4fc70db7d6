// Stand-in for androidx.appcompat.widget.VToolbarInternal (vendor-patched appcompat, not served): the bar inside a
// VToolbar: navigation button, title and menu buttons in a row. A menu button's click reaches the
// OnMenuItemClickListener with a MenuItem of the button's id.
package androidx.appcompat.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.torviria.core.utils.VRomVersionUtils;

import responsive.ResponsiveState;

public class VToolbarInternal extends LinearLayout {
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    /** the window's rotation and layout status */
    public final ResponsiveState mResponsiveState = new ResponsiveState();
    public final Button navButton;
    public final TextView title;
    final LinearLayout menu;
    private OnMenuItemClickListener menuListener;
    private final Menu menuItems;

    public VToolbarInternal(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        navButton = new Button(context);
        navButton.setText("Back");
        navButton.setVisibility(GONE);
        title = new TextView(context);
        title.setTextSize(20);
        title.setSingleLine(false);
        menu = new LinearLayout(context);
        addView(navButton);
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(menu);
        menuItems = new PopupMenu(context, this).getMenu();
        mResponsiveState.update(context);
    }

    public View getNavButtonView() {
        return navButton;
    }

    public int getCurrentContentInsetStart() {
        return getPaddingStart();
    }

    public float getRomVersion() {
        return VRomVersionUtils.getCurrentRomVersion();
    }

    public boolean shouldLayout(View view) {
        return view != null && view.getParent() == this && view.getVisibility() != GONE;
    }

    public void setMenuItemClickListener(OnMenuItemClickListener listener) {
        menuListener = listener;
    }

    /** Adds a menu button with this id and text. */
    public Button addMenuButton(int id, CharSequence text) {
        MenuItem item = menuItems.add(0, id, menuItems.size(), text);
        Button b = new Button(getContext());
        b.setId(id);
        b.setText(text);
        b.setOnClickListener(v -> {
            if (menuListener != null) {
                menuListener.onMenuItemClick(item);
            }
        });
        menu.addView(b);
        return b;
    }
}
