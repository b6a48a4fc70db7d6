package com.vivo.upnpserver.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with header rows above its items. Each header fills a whole row: its first cell holds
 * the header at the grid's full width, the other cells of the row stay empty. The adapter handed to
 * setAdapter is wrapped, so AdapterView positions count the header cells and getItem() gives the
 * header's data (null for a header added with null data).
 */
public class HeaderGridView extends GridView {
    private final List<Header> headers = new ArrayList<>();
    private boolean springEffect = true;

    private static final class Header {
        View view;
        Object data;
        boolean selectable;
    }

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Adds a header row; call it before setAdapter. */
    public void addHeaderView(View view, Object data, boolean selectable) {
        Header header = new Header();
        FullWidthLayout holder = new FullWidthLayout(getContext());
        holder.addView(view);
        header.view = holder;
        header.data = data;
        header.selectable = selectable;
        headers.add(header);
    }

    /** The vendor grid's overscroll spring; this grid keeps the platform's overscroll. */
    public void setSpringEffect(boolean enable) {
        springEffect = enable;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(headers.isEmpty() || adapter == null ? adapter : new HeaderAdapter(adapter));
    }

    private int columns() {
        int n = getNumColumns();
        return n > 0 ? n : 1;
    }

    /** Lays the header out at the grid's inner width, whatever width its cell has. */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter inner;

        HeaderAdapter(ListAdapter inner) {
            this.inner = inner;
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        private int headerCells() {
            return headers.size() * columns();
        }

        @Override
        public int getCount() {
            return headerCells() + inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            if (position < headerCells()) {
                return position % columns() == 0 ? headers.get(position / columns()).data : null;
            }
            return inner.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : inner.getItemId(position - headerCells());
        }

        @Override
        public boolean hasStableIds() {
            return inner.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            if (position < headerCells()) {
                return position % columns() == 0 && headers.get(position / columns()).selectable;
            }
            return inner.isEnabled(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headerCells()) {
                // Headers and their empty filler cells are never recycled into item views.
                return position % columns() == 0 ? ITEM_VIEW_TYPE_IGNORE : inner.getViewTypeCount();
            }
            return inner.getItemViewType(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < headerCells()) {
                Header header = headers.get(position / columns());
                if (position % columns() == 0) {
                    return header.view;
                }
                View filler = convertView != null ? convertView : new View(parent.getContext());
                // The filler takes the header's height so the row is as tall as the header.
                filler.setMinimumHeight(header.view.getHeight());
                filler.setVisibility(View.INVISIBLE);
                return filler;
            }
            return inner.getView(position - headerCells(), convertView, parent);
        }
    }
}
