/*
 * Fragment for one document category tab. It receives the activity's shared map from category key
 * to file list, copies and sorts the entry for its own fileType, and shows either the list or an
 * empty state. It is created through newInstance, which stores the category in its arguments. When
 * the activity is created, the adapter is set up first and the cached map is applied, or a load is
 * requested when the cache is empty. Event-bus handlers keep currentPlayId in step with the
 * player, so the adapter can mark the playing item. Tapping a row plays its item, or opens its
 * detail when it is already playing.
 */
package com.vivo.upnpserver.document.view;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.vivo.common.widget.VivoListView;
import android.widget.TextView;

import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.document.DocumentBaseActivity;
import com.vivo.upnpserver.events.EventBus;
import com.vivo.upnpserver.events.PlayNextOrPreEvent;
import com.vivo.upnpserver.events.StopFilePushEvent;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.NetworkUtils;
import com.vivo.upnpserver.utils.SortUtils;

import listadapter.DocumentListAdapter;

import callback.ItemClickListener;

import com.vivo.upnpserver.bean.MediaBaseBean;

import loader.FileListListener;
import loader.TabController;

import player.PlayerManager;

import app.report.EventTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryDocumentItemBrowserFragment extends Fragment implements FileListListener {
    /**
     * Chosen again from SortUtils on each load, so a change to the sort setting applies on the
     * next load.
     */
    private Comparator comparator;
    private DocumentListAdapter adapter;
    private VivoListView listView;
    private LinearLayout emptyLayout;
    /**
     * Replaced in onActivityCreated by the activity's own map, so this empty map is used only when
     * there is no activity.
     */
    private Map<String, List<MediaBaseBean>> fileListCache = new HashMap<>();
    protected TabController tabController = null;
    protected TextView emptyText = null;
    protected ImageView emptyImage;
    /**
     * The fragment owns this list and gives it to the adapter. Loads clear and refill it in place,
     * so click positions index the sorted list.
     */
    protected List<MediaBaseBean> fileList = new ArrayList<>();
    /**
     * Stays -1 until onCreate reads it from the arguments. It is then used as the map key.
     */
    protected int fileType = -1;
    private int sortType;
    protected static String fileTypeKey = "mediaFileType";

    /**
     * -1 means that no item is playing.
     */
    private int currentPlayId = -1;

    public CategoryDocumentItemBrowserFragment() {
    }

    private void showListView() {
        // The values 8 and 0 are View.GONE and View.VISIBLE, and visibility is only set when it
        // differs.
        if (this.emptyLayout.getVisibility() != 8) {
            this.emptyLayout.setVisibility(8);
        }

        if (this.listView != null && this.listView.getVisibility() != 0) {
            this.listView.setVisibility(0);
        }

    }


    private void setupListView() {
        if (getActivity() != null) {
            // No adapter or listeners are set up when the fragment is not attached, and a later
            // load then depends on adapter being non-null.
            this.adapter = new DocumentListAdapter(this.getActivity(), this.fileList);

            this.listView.setAdapter(this.adapter);
            // The spring effect is turned off only when NetworkUtils reports it should be.
            if (NetworkUtils.shouldDisableSpringEffect()) {
                this.listView.setSpringEffect(false);
            }

            this.adapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The adapter's own click action always opens the item's detail, whether or
                    // not the item is playing.
                    MediaBaseBean item = fileList.get(position);
                    NetworkUtils.openItemDetail(CategoryDocumentItemBrowserFragment.this.getActivity(), item);
                }
            });
            this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    MediaBaseBean item = fileList.get(position);
                    if (item == null) {
                        return;
                    }

                    // This is the same rule the activity uses: a second tap on the item that is
                    // playing opens its detail view.
                    if (currentPlayId != -1 && currentPlayId == item.getId()) {
                        NetworkUtils.openItemDetail(CategoryDocumentItemBrowserFragment.this.getActivity(), item);
                    } else {
                        PlayerManager.getInstance(getContext()).play(item);
                    }
                    EventTracker.trackSingleEvent("A108|12|2|10", null);
                }
            });
        }

    }

    /**
     * The category is passed through the arguments Bundle, which are read again in onCreate.
     */
    public static CategoryDocumentItemBrowserFragment newInstance(int fileType) {
        Bundle args = new Bundle();
        args.putInt(fileTypeKey, fileType);
        CategoryDocumentItemBrowserFragment fragment = new CategoryDocumentItemBrowserFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Hides the list, shows the empty layout, and fills in its text and image.
     */
    private void showEmptyView() {
        Logger2.log("CategoryDocumentItemBrowserFragment", "==showFileEmptyView==id===");
        if (this.listView != null && this.listView.getVisibility() != 8) {
            this.listView.setVisibility(8);
        }

        if (this.emptyLayout.getVisibility() != 0) {
            this.emptyLayout.setVisibility(0);
        }
        showEmptyState();
    }

    @Override
    public void onFileListLoaded(Map<String, List<MediaBaseBean>> fileListMap) {
        // A null or empty map is ignored, so whatever is on screen stays unchanged.
        if (fileListMap != null && !fileListMap.isEmpty()) {
            // The key is the category as a string, so fileType 2 looks up "2".
            List<MediaBaseBean> fileList = fileListMap.get("" + this.fileType);

            Logger2.log("CategoryDocumentItemBrowserFragment", "======loadAllFileListFinish==mFileType====" + this.fileType);
            Logger2.log("CategoryDocumentItemBrowserFragment", "======loadAllFileListFinish==fileList.size()==" + (fileList != null ? fileList.size() : "fileList==null"));

            if (fileList != null && fileList.size() > 0) {
                if (fileList.size() > 0) {
                    this.sortType = SortUtils.getSortType();
                    this.comparator = SortUtils.getComparator(this.sortType);
                    // The incoming list is copied into the fragment's own list before sorting, so
                    // the shared cache keeps its order.
                    this.fileList.clear();
                    this.fileList.addAll(fileList);
                    Collections.sort(this.fileList, this.comparator);
                    // The adapter gets the sorted list and the current play id and is attached
                    // again before the list is shown.
                    this.adapter.setData(this.fileList);
                    this.adapter.setCurrentPlayId(currentPlayId);
                    this.listView.setAdapter(this.adapter);
                    if (this.listView.getVisibility() != 0) {
                        this.listView.setVisibility(0);
                    }
                    showListView();
                }
            } else {
                // A missing or empty category clears the list after the empty view is shown, and
                // the adapter is then notified below.
                this.showEmptyView();
                this.fileList.clear();
            }

            // Runs for both outcomes, so the adapter always reflects the cleared or refilled list.
            this.notifyAdapterChanged();
        }
    }

    protected void notifyAdapterChanged() {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    protected void showEmptyState() {
        // The empty state uses fixed resource ids for its text and image.
        this.emptyText.setText(2131755413);
        this.emptyImage.setImageResource(2131231466);
    }

    public void scrollToTop() {
        if (this.listView != null) {
            this.listView.smoothScrollToPosition(0);
        }

    }

    protected void updateCurrentPlay() {
        Logger2.log("CategoryDocumentItemBrowserFragment", "updateCurrPlay()");
        if (this.adapter != null) {
            this.adapter.setCurrentPlayId(currentPlayId);
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must exist before onFileListLoaded is called below, because that method uses
        // it without a null check.
        this.setupListView();
        DocumentBaseActivity activity = (DocumentBaseActivity) this.getActivity();
        if (activity != null) {
            this.fileListCache = activity.getFileListCache();
        }

        // The cached map is applied when it has entries. Otherwise a tab controller, if one is
        // set, is asked to load tab 0 with false.
        if (this.fileListCache != null && this.fileListCache.size() > 0) {
            this.onFileListLoaded(this.fileListCache);
        } else if (this.tabController != null) {
            this.tabController.loadFileList(0, false);
        }

    }

    public final void onBusEvent(PlayNextOrPreEvent event) {
        Logger2.log("CategoryDocumentItemBrowserFragment", " onBusEvent()  :   PlayNextOrPreEvent");
        int id = event.playId;
        // Only a new id updates the adapter.
        if (id != currentPlayId) {
            currentPlayId = id;
            updateCurrentPlay();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so bus events reach the fragment across
        // view rebuilds.
        EventBus.getDefault().register(this);
        Logger2.log("CategoryDocumentItemBrowserFragment", "==========onCreate====");
        Bundle args = this.getArguments();
        // Assumes the fragment was made through newInstance. When the key is missing, the category
        // defaults to 0.
        this.fileType = args.getInt(fileTypeKey, 0);
        // The application context is used, so the lookup does not depend on the fragment being
        // attached.
        MediaBaseBean item = PlayerManager.getInstance(UpnpApplication.getInstance().getApplicationContext()).getCurrentItem();
        if (null != item) {
            currentPlayId = item.getId();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates and finds views. The adapter is attached later, in onActivityCreated.
        View contentView = inflater.inflate(2131492950, container, false);
        this.listView = (VivoListView) contentView.findViewById(2131296670);
        this.emptyLayout = (LinearLayout) contentView.findViewById(2131296653);
        this.emptyText = this.emptyLayout.findViewById(2131296652);
        this.emptyImage = this.emptyLayout.findViewById(2131296650);
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public final void onBusEvent(StopFilePushEvent event) {
        Logger2.log("CategoryDocumentItemBrowserFragment", " onBusEvent()  :   StopFilePushEvent");
        // A stopped push clears the play mark, and a push that has not stopped is ignored.
        if (event.stopped) {
            currentPlayId = -1;
            updateCurrentPlay();
        }
    }
}
