/*
 * Builds the shared layout of a media list screen and switches between three views: the main list,
 * its empty view and the search list. onCreate sets up the title bar, the search input and the
 * click listeners. It then calls the subclass hooks setupTitle, setupSearchView, setupAdapters and
 * reloadVideoLists in that order. Typing calls search with the text, and clearing the box brings
 * the main list back. Subclasses show matches through showSearchResult. videoList and
 * searchResults hold the data that the subclasses fill.
 */
package com.vivo.upnpserver.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vivo.common.BbkTitleView;
import com.vivo.common.animation.HoldingLayout;
import com.vivo.common.animation.SearchView;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.bean.MediaBaseBean;
import com.vivo.upnpserver.view.UpnpListView;

import java.util.List;

import adapters.MediaListAdapter;

/**
 * The local media list screens (videos, songs): a title bar with back and sort, a search box, the
 * media list with its header rows, the search results and an empty view. Subclasses load the
 * lists, fill the adapters and handle taps.
 */
public abstract class BaseMediaListActivity extends Activity implements AdapterView.OnItemClickListener {
    protected UpnpListView listView;
    protected ListView searchListView;
    protected MediaListAdapter adapter;
    protected MediaListAdapter searchAdapter;
    protected List videoList;
    protected List searchResults;
    private View emptyView;
    private TextView searchEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_list_activity);
        HoldingLayout holdingLayout = findViewById(R.id.holding_layout);
        // The title and search views come from the holding layout's header map by these string
        // keys, not from findViewById.
        BbkTitleView titleView = (BbkTitleView) holdingLayout.getHeaderSubViews().get("BbkTitleView");
        SearchView searchView = (SearchView) holdingLayout.getHeaderSubViews().get("SearchView");
        listView = findViewById(R.id.media_list);
        searchListView = findViewById(R.id.media_search_list);
        emptyView = findViewById(R.id.media_empty_view);
        searchEmptyView = findViewById(R.id.media_search_empty);
        listView.setOnItemClickListener(this);
        // Taps on search results go to their own hook, because the position indexes searchResults
        // rather than videoList.
        searchListView.setOnItemClickListener(this::onSearchItemClick);

        titleView.showLeftButton();
        titleView.setLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK);
        titleView.setLeftButtonClickListener(v -> finish());
        titleView.showRightButton();
        titleView.setRightButtonIcon(R.drawable.upnpserver_bbk_title_sort_selector);
        titleView.setRightButtonText(getString(R.string.sort));
        titleView.setRightButtonClickListener(v -> showSortDialog());
        titleView.setOnTitleClickListener(v -> listView.smoothScrollToPosition(0));
        // The subclass hooks run after the default buttons and listeners are set, so a subclass
        // can change or replace them.
        setupTitle(titleView);
        setupSearchView(searchView);
        searchView.getInput().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // An empty box ends the search and restores the main list. Any other text starts a new
            // search on every edit.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    endSearch();
                } else {
                    search(s.toString());
                }
            }
        });
        // The adapters are created before the first load, so reloadVideoLists can fill them.
        setupAdapters();
        reloadVideoLists();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onItemClick2(parent, view, position, id);
    }

    /** Shows the empty view with its text and picture in place of the list. */
    protected void showEmptyView(int textRes, int imageRes) {
        ((TextView) emptyView.findViewById(R.id.media_empty_text)).setText(textRes);
        ((ImageView) emptyView.findViewById(R.id.media_empty_image)).setImageResource(imageRes);
        emptyView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    /**
     * The main list comes back only when no search is showing, so hiding the empty view during a
     * search leaves the results in front.
     */
    protected void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
        if (searchListView.getVisibility() != View.VISIBLE) {
            listView.setVisibility(View.VISIBLE);
        }
    }

    /** Puts the search results in place of the list while a search runs. */
    protected void onSearchStart() {
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        searchListView.setVisibility(View.VISIBLE);
    }

    protected void showSearchResult(List results, String key) {
        // This guard drops results that arrive after the box was cleared and endSearch hid the
        // list.
        if (searchListView.getVisibility() != View.VISIBLE) {
            return;
        }
        searchResults = results;
        searchAdapter.setData(results);
        searchAdapter.notifyDataSetChanged();
        // A null result list counts as no matches and shows the search empty text.
        boolean none = results == null || results.isEmpty();
        searchEmptyView.setVisibility(none ? View.VISIBLE : View.GONE);
    }

    private void endSearch() {
        searchListView.setVisibility(View.GONE);
        searchEmptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    /** Scrolls the list to the row of the media with this id, if it is in the list. */
    protected void scrollToPlayingItem(int id) {
        if (videoList == null) {
            return;
        }
        for (int i = 0; i < videoList.size(); i++) {
            if (((MediaBaseBean) videoList.get(i)).getId() == id) {
                // The list's header rows come before the data rows, so the data index is shifted
                // by their count. For example, index 3 with 1 header selects row 4.
                listView.setSelection(i + listView.getHeaderViewsCount());
                return;
            }
        }
    }

    public abstract void search(String key);

    public abstract void reloadVideoLists();

    public abstract void onItemClick2(AdapterView parent, View view, int position, long id);

    public abstract void onSearchItemClick(AdapterView parent, View view, int position, long id);

    public abstract void setupAdapters();

    public abstract void setupSearchView(SearchView searchView);

    public abstract void setupTitle(BbkTitleView titleView);

    protected abstract void showSortDialog();
}
