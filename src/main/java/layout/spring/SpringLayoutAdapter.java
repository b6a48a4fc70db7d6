/*
 * Builds a GridSpec whose first and third arguments come from the int parameter. That parameter is
 * read as a dp length and converted to pixels. The width, column, gutter, margin and type come
 * from the given config, which must not be null. The density is read only for the log line.
 */
package layout.spring;

import android.content.res.Resources;

import com.torviria.core.utils.VPixelUtils;

import layout.config.GridConfig;
import layout.grid.GridSpec;
import layout.grid.LogUtils;

public class SpringLayoutAdapter implements LayoutAdapter {
    @Override
    public GridSpec createSpec(int orientation, GridConfig margin) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        LogUtils.log("SpringLayoutAdapter", density + ",value=" + orientation + "," + VPixelUtils.dp2Px((float) orientation) + ",getMargin=" + margin.getMargin() + ",getGutter=" + margin.getGutter() + ",getColumn=" + margin.getColumn() + "," + margin.getMargin());
        return new GridSpec(VPixelUtils.dp2Px((float) orientation), margin.getWidth(), VPixelUtils.dp2Px((float) orientation), margin.getColumn(), margin.getGutter(), margin.getMargin(), margin.getType());
    }
}
