/*
 * Builds a tabbed browser whose subclasses supply the categories. onCreate asks loadCategoryTitles
 * for the titles, creates one page per title through addCategoryFragment, wires up the pager, tabs
 * and search box, and finally selects the default tab. Loaded lists arrive through
 * onFileListLoaded, replace the shared cache and ask the pages to refresh. A non-empty query goes
 * to onSearchInput, whose subclass shows matches through showSearchResults; clearing the box
 * brings the pages back.
 */
package com.vivo.upnpserver.document;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.vivo.common.BbkTitleView;
import com.vivo.common.animation.SearchView;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.bean.MediaBaseBean;
import com.vivo.upnpserver.document.view.ControlScrollViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import listadapter.DocumentListAdapter;
import loader.FileListListener;
import loader.TabController;

/**
 * The document screen: a search box, one tab and page (fragment) per document category, and the
 * search results in place of the pages while a search runs. The lists are read once for all
 * categories and kept here for the pages.
 */
public abstract class DocumentBaseActivity extends Activity implements FileListListener,
        AdapterView.OnItemClickListener {
    /**
     * Indexed the same way as categoryTitles; the pager's page count and positions come straight
     * from this list.
     */
    protected final List<Fragment> fragments = new ArrayList<>();
    protected String[] categoryTitles;
    /** The search results' adapter. */
    protected DocumentListAdapter adapter;
    /** Id of the document on the TV; -1 for none. */
    protected int currentPlayId = -1;
    /**
     * Starts empty, so pages can read it before any list arrives. Each load replaces it whole
     * rather than merging.
     */
    private Map<String, List<MediaBaseBean>> fileListCache = new HashMap<>();
    private TabController tabController;
    private ControlScrollViewPager pager;
    private ListView searchList;
    private TextView searchEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.document_classify_activity);
        BbkTitleView titleView = findViewById(R.id.document_title_view);
        titleView.setCenterText(getString(R.string.documents_title));
        titleView.showLeftButton();
        titleView.setLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK);
        titleView.setLeftButtonClickListener(v -> finish());
        pager = findViewById(R.id.document_pager);
        searchList = findViewById(R.id.document_search_list);
        searchEmpty = findViewById(R.id.document_search_empty);

        // The titles must exist before the loop, since their count decides how many pages are
        // made. loadCategoryTitles has to leave categoryTitles non-null.
        loadCategoryTitles();
        for (int i = 0; i < categoryTitles.length; i++) {
            addCategoryFragment(i);
        }
        // The adapter is set only after all fragments are added, because getCount reads the list
        // size.
        pager.setAdapter(new CategoryPagerAdapter(getFragmentManager()));
        tabController = new TabController(this, pager, findViewById(R.id.document_tabs), this);
        tabController.setTitles(categoryTitles);

        // initAdapter has to assign adapter here, before it is handed to the search list.
        initAdapter();
        searchList.setAdapter(adapter);
        searchList.setOnItemClickListener(this);
        SearchView searchView = findViewById(R.id.document_search_view);
        onSearchViewReady(searchView);
        searchView.getInput().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied box ends the search and shows the pages again without clearing the
                // adapter. Any other text, even a single space, starts a search.
                if (s.length() == 0) {
                    endSearch();
                } else {
                    onSearchInput(s.toString());
                }
            }
        });
        selectDefaultTab();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Subclasses reload the titles for the new configuration, then the tabs are updated; the
        // pages themselves are not rebuilt.
        reloadTitles();
        updateTabTitles();
    }

    public TabController getTabController() {
        return tabController;
    }

    public Map<String, List<MediaBaseBean>> getFileListCache() {
        return fileListCache;
    }

    /** The lists of every category arrived: kept for the pages, and each page shown is refreshed. */
    @Override
    public void onFileListLoaded(Map<String, List<MediaBaseBean>> fileListMap) {
        fileListCache = fileListMap;
        // The loop covers every index in fragments, including pages the pager has detached.
        for (int i = 0; i < fragments.size(); i++) {
            refreshFragment(i);
        }
    }

    protected void updateTabTitles() {
        if (categoryTitles != null) {
            tabController.updateTitles(categoryTitles);
        }
    }

    /** Clears the last results before a new search. */
    protected void resetSearch() {
        adapter.setData(null);
        adapter.notifyDataSetChanged();
    }

    /** Puts the results (none for null) in place of the pages. */
    protected void showSearchResults(List<MediaBaseBean> results, String searchText) {
        pager.setVisibility(View.GONE);
        searchList.setVisibility(View.VISIBLE);
        adapter.setData(results);
        adapter.notifyDataSetChanged();
        // The empty hint shows for a null or empty list, e.g. when nothing matches the typed text.
        searchEmpty.setVisibility(results == null || results.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides both the list and the empty hint. The old results stay in the adapter until
     * resetSearch or the next showSearchResults.
     */
    private void endSearch() {
        searchList.setVisibility(View.GONE);
        searchEmpty.setVisibility(View.GONE);
        pager.setVisibility(View.VISIBLE);
    }

    public abstract void addCategoryFragment(int type);

    public abstract void loadCategoryTitles();

    public abstract void selectDefaultTab();

    public abstract void refreshFragment(int index);

    public abstract void onSearchInput(String searchText);

    public abstract void onSearchViewReady(SearchView searchView);

    public abstract void initAdapter();

    protected abstract void reloadTitles();

    /** Shows one category's fragment as the current page; a page left is detached, not destroyed. */
    private class CategoryPagerAdapter extends PagerAdapter {
        private final FragmentManager manager;

        CategoryPagerAdapter(FragmentManager manager) {
            this.manager = manager;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The pager matches a page to its fragment by the fragment's root view.
            return ((Fragment) object).getView() == view;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = fragments.get(position);
            // A page scrolled away earlier is reattached, and a fragment never added is placed
            // into the pager container. A fragment that is already attached is returned as it is.
            if (fragment.isDetached()) {
                // Committed now so the fragment's view exists before the pager calls
                // isViewFromObject. State loss is allowed so this also works after the activity
                // state is saved.
                manager.beginTransaction().attach(fragment).commitNowAllowingStateLoss();
            } else if (!fragment.isAdded()) {
                manager.beginTransaction().add(container.getId(), fragment).commitNowAllowingStateLoss();
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaching keeps the fragment in the manager, so instantiateItem can reattach it with
            // its state.
            manager.beginTransaction().detach((Fragment) object).commitNowAllowingStateLoss();
        }
    }
}
