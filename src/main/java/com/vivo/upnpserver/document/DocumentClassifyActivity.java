/*
 * Activity that shows documents in category tabs, runs keyword searches and starts or opens
 * documents on the playback side. The base activity loads a map from category index to file list.
 * This class turns the map's sizes into tab titles, then passes the map to the base class, and
 * refreshFragment hands the cached map to each tab fragment. Search text goes to SearchManager,
 * and its callback shows the results through the shared adapter. The current play id comes from
 * PlayerManager at creation and is then kept up to date by bus events while the activity is
 * registered, so the adapter can mark the playing item.
 */
package com.vivo.upnpserver.document;

import search.SearchManager;

import android.view.View;
import android.widget.AdapterView;

import com.vivo.upnpserver.document.view.CategoryDocumentItemBrowserFragment;
import com.vivo.upnpserver.events.EventBus;
import com.vivo.upnpserver.events.PlayNextOrPreEvent;
import com.vivo.upnpserver.events.StopFilePushEvent;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.NetworkUtils;
import com.vivo.common.animation.SearchView;

import listadapter.DocumentListAdapter;

import callback.ImageDataCallback;
import callback.ItemClickListener;

import com.vivo.upnpserver.bean.MediaBaseBean;

import player.PlayerManager;

import app.report.EventTracker;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class DocumentClassifyActivity extends DocumentBaseActivity {

    @Override
    public void addCategoryFragment(int type) {
        // One fragment per category type is appended, so fragment positions follow the order in
        // which the types are added.
        CategoryDocumentItemBrowserFragment fragment = CategoryDocumentItemBrowserFragment.newInstance(type);
        this.fragments.add(fragment);
    }

    @Override
    public void loadCategoryTitles() {
        // Fills categoryTitles with the plain titles, which have no counts yet.
        this.categoryTitles = getResources().getStringArray(2130903042);
    }

    @Override
    public void selectDefaultTab() {
        if (getTabController() != null) {
            // Asks the tab controller to load the list for tab 0, passing true. Nothing happens if
            // there is no controller yet.
            this.getTabController().loadFileList(0, true);
        }
    }

    @Override
    public void refreshFragment(int index) {
        // The cast assumes every entry in fragments was added by addCategoryFragment. A fragment
        // that is not attached is skipped, because it loads the cache itself when its activity is
        // created.
        CategoryDocumentItemBrowserFragment fragment = (CategoryDocumentItemBrowserFragment) this.fragments.get(index);
        if (fragment != null && fragment.isAdded()) {
            fragment.onFileListLoaded(DocumentClassifyActivity.this.getFileListCache());
        }
    }

    /**
     * Pushes currentPlayId into the adapter and redraws it, so the row of the playing item is
     * shown as current.
     */
    protected void updateCurrentPlay() {
        Logger2.log("DocumentClassifyActivity", "updateCurrPlay()");
        if (DocumentClassifyActivity.this.adapter != null) {
            DocumentClassifyActivity.this.adapter.setCurrentPlayId(currentPlayId);
            DocumentClassifyActivity.this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFileListLoaded(Map<String, List<MediaBaseBean>> fileListMap) {
        if (this.categoryTitles != null) {
            // The base titles are read again on each load, so the counts are not appended twice to
            // titles that already carry them.
            String[] titles = getResources().getStringArray(2130903042);

            // append the number of files of each category to its title
            for (int i = 0; i < this.categoryTitles.length; ++i) {
                // The map keys are category indexes as strings. For example, index 1 with 4 files
                // turns a base title T into "T(4)".
                this.categoryTitles[i] = titles[i] + "(" + ((List) fileListMap.get("" + i)).size() + ")";
            }
        }

        this.updateTabTitles();
        // Titles are updated before the base class handles the map.
        super.onFileListLoaded(fileListMap);
    }

    @Override
    public void onSearchInput(final String searchText) {
        Logger2.log("DocumentClassifyActivity", "dealSearchInputEvent() searchText : " + searchText);
        // Earlier search state is cleared before a new search starts.
        this.resetSearch();

        // input made of whitespace only yields an empty result
        if (Pattern.compile("\\s+").matcher(searchText).find() && searchText.trim().length() == 0) {
            showSearchResults(null, searchText);
            return;
        }
        // The search runs through SearchManager, and results come back in the callback. The
        // original search text is passed along with the results.
        SearchManager.getInstance().search(this.getApplicationContext(), searchText, new ImageDataCallback<MediaBaseBean>() {
            @Override
            public void onDataLoaded(List<MediaBaseBean> mediaItems) {
                DocumentClassifyActivity.this.showSearchResults(mediaItems, searchText);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MediaBaseBean item = this.adapter.getItem(position);
        if (item == null) {
            return;
        }
        // Clicking the item that is already playing opens its detail view. Clicking any other item
        // starts playback of it.
        if (currentPlayId != -1 && currentPlayId == item.getId()) {
            NetworkUtils.openItemDetail(getApplicationContext(), item);
        } else {
            PlayerManager.getInstance(getApplicationContext()).play(item);
        }
        EventTracker.trackSingleEvent("A108|12|2|10", null);
    }

    @Override
    public void onSearchViewReady(SearchView searchView) {
        searchView.setSearchHint(this.getString(2131756268));
    }

    @Override
    public void initAdapter() {
        // The adapter starts with no data. Its own click listener, used for the per-row action,
        // always opens the item's detail view.
        this.adapter = new DocumentListAdapter(this, (List) null);
        this.adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                MediaBaseBean item = DocumentClassifyActivity.this.adapter.getItem(position);
                NetworkUtils.openItemDetail(DocumentClassifyActivity.this, item);
            }
        });
    }

    public final void onBusEvent(PlayNextOrPreEvent event) {
        Logger2.log("DocumentClassifyActivity", " onBusEvent()  :   PlayNextOrPreEvent");
        int id = event.playId;
        // Only a change of id causes a redraw, so a repeated event for the same item costs
        // nothing.
        if (id != currentPlayId) {
            currentPlayId = id;
            updateCurrentPlay();
        }
    }


    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity registers for bus events here and unregisters in onDestroy, so the
        // onBusEvent handlers run only between those two calls.
        EventBus.getDefault().register(this);
        // The play id is taken from the player at start, so an item that is already playing is
        // marked before any bus event arrives.
        MediaBaseBean item = PlayerManager.getInstance(getApplicationContext()).getCurrentItem();
        if (null != item) {
            currentPlayId = item.getId();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void reloadTitles() {
        loadCategoryTitles();
    }

    public final void onBusEvent(StopFilePushEvent event) {
        Logger2.log("DocumentClassifyActivity", " onBusEvent()  :   StopFilePushEvent");
        // Once a push has stopped, no item counts as playing, and -1 clears the mark.
        if (event.stopped) {
            currentPlayId = -1;
            updateCurrentPlay();
        }
    }
}
