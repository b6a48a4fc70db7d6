// Stand-in for androidx.viewpager.widget.PagerAdapter (androidx viewpager AAR, not served): gives ViewPager its
// pages.
package androidx.viewpager.widget;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
    ViewPager pager;

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    public Object instantiateItem(ViewGroup container, int position) {
        throw new UnsupportedOperationException("instantiateItem");
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    public int getItemPosition(Object object) {
        return -1;
    }

    /** notifyDataSetChanged under the minified name callers use. */
    public void l() {
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        if (pager != null) {
            pager.populate();
        }
    }
}
