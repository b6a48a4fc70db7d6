/*
 * List view with an optional height cap and a hook that reports each data change after the base
 * list has handled it.
 */
package com.vivo.upnpserver.view;

import android.content.Context;
import android.util.AttributeSet;
import com.vivo.common.widget.VivoListView;

public class UpnpListView extends VivoListView {
    /**
     * Zero means no cap.
     */
    private int maxHeight = 0;
    private DataChangedListener dataChangedListener;

    public UpnpListView(Context context, AttributeSet attr) {
        super(context, attr);
        // Only this constructor removes the divider.
        setDivider(null);
    }

    public UpnpListView(Context context, AttributeSet attr, int style) {
        super(context, attr, style);
    }

    @Override
    protected void handleDataChanged() {
        super.handleDataChanged();
        if (dataChangedListener != null) {
            dataChangedListener.onSuccess();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a cap, the height is measured AT_MOST Integer.MAX_VALUE >> 2, because the top
        // two bits of a measure spec hold its mode; this lets the list measure its full content
        // height. A new max height takes effect on the next measure pass.
        super.onMeasure(widthMeasureSpec,
            maxHeight != 0 ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) : MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    public void setMaxHeight(int height) {
        this.maxHeight = height;
    }

    public interface DataChangedListener {
        void onSuccess();
    }

    public void setDataChangedListener(DataChangedListener l) {
        dataChangedListener = l;
    }
}
