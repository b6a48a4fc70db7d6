/*
 * Plain holder of dialog settings, read and written through public fields with no checks. Numeric
 * fields start at 0, except alignment at 1 and priority at -1, and cancelable starts false.
 * positiveListener and negativeListener both take a SheetCallback.
 */
package ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.torviria.vbaseres.token.ColorType;
import com.torviria.vbaseres.token.SymbolType;

public class DialogParams {

    public int mode = 0;
    public CharSequence title;
    public CharSequence message;

    public int style = 0;

    public int maxHeight = 0;

    public boolean cancelable = false;

    public int alignment = 1;

    public SymbolType symbolType;

    /**
     * Both iconResId and icon exist, and nothing in this class chooses between them.
     */
    public int iconResId;
    public Drawable icon;

    public Drawable negativeIcon;
    public SymbolType negativeSymbolType;

    public ColorType colorType;
    public ColorType negativeColorType;
    public int symbolSize;

    public Drawable background;
    public ViewGroup.LayoutParams customLayoutParams;

    public View headerView;
    public View footerView;
    public View customView;

    public SheetCallback positiveListener;
    public SheetCallback negativeListener;

    public String tag;

    public int priority = -1;
    public int layoutMode = 0;
    public int gravity;

    public int animationStyle = 0;
}
