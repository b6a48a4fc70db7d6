/*
 * Plain holder of list item content and styling, set through public fields. All numeric fields
 * start at 0, symbolSize and endSymbolSize through Java's default. Views can be placed on the
 * left, right, top and bottom.
 */
package ui;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.torviria.vbaseres.token.ColorType;
import com.torviria.vbaseres.token.SymbolType;

public class ListItemParams {
    public int order = 0;

    public CharSequence title;
    public CharSequence summary;

    public int level = 0;
    public int flags = 0;

    public int shape = 0;

    public SymbolType symbolType;
    public SymbolType endSymbolType;

    public int symbolSize ;
    public int endSymbolSize;

    public ColorType colorType;
    public ColorType endColorType;

    public Drawable icon;

    public View leftView;
    public View rightView;
    public View topView;
    public View bottomView;

    public int count = 0;
}
