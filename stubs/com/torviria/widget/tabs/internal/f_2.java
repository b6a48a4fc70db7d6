// Stand-in for the tab-pager mediator under its minified name com.torviria.widget.tabs.internal.f_2 (vendor UI
// library, not served): a() makes one tab a page of the ViewPager2 (named by b_2), and keeps the selected tab and
// the current page in step both ways.
package com.torviria.widget.tabs.internal;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

public class f_2 {
    /** Configures the tab of a page. */
    public interface b_2 {
        void a(VTabLayoutInternal.p_2 tab, int position);
    }

    private final VTabLayoutInternal tabs;
    private final ViewPager2 pager;
    private final b_2 configurator;

    public f_2(VTabLayoutInternal tabs, ViewPager2 pager, b_2 configurator) {
        this.tabs = tabs;
        this.pager = pager;
        this.configurator = configurator;
    }

    /** attach */
    public void a() {
        tabs.removeAllTabs();
        RecyclerView.Adapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            VTabLayoutInternal.p_2 tab = tabs.newTab();
            configurator.a(tab, i);
            tabs.addTab(tab);
        }
        tabs.selectTab(pager.getCurrentItem(), false);
        tabs.addOnTabSelectedListener(tab -> pager.m(tab.getPosition(), true));
        pager.j(new ViewPager2.i_2() {
            @Override
            public void c(int position) {
                tabs.selectTab(position, false);
            }
        });
    }
}
