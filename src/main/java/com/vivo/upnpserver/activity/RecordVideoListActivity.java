/*
 * Shows the videos returned by VideoQuery for type 0 in a sortable list and marks the entry
 * currently being pushed through AudioPushBiz. A row tap pushes that video, or toggles remote
 * playback if it is already the pushed one, while the adapter's own item tap opens UpnpVideoPlayer
 * locally. onCreate registers a media-store observer and the event bus, takes the current pushed
 * media id, builds the views and then loads data. Media-store changes are debounced through the
 * handler into a reload, bus events move the playing marker, and sorting reorders the shared
 * videoList in place. onDestroy drops pending reloads and unregisters both listeners.
 */
package com.vivo.upnpserver.activity;

import app.video.query.VideoQuery;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import app.report.EventTracker;

import com.vivo.common.BbkTitleView;
import com.vivo.common.animation.HoldingLayout;
import com.vivo.common.animation.SearchView;
import com.vivo.common.widget.VivoListView;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.bean.ListCursor;
import com.vivo.upnpserver.bean.MediaBaseBean;
import com.vivo.upnpserver.bean.VideoBean;
import com.vivo.upnpserver.events.EventBus;
import com.vivo.upnpserver.events.PlayNextOrPreEvent;
import com.vivo.upnpserver.events.StopMediaPushEvent;
import com.vivo.upnpserver.player.UpnpVideoPlayer;
import com.vivo.upnpserver.report.bean.PageNameReportBean;
import com.vivo.upnpserver.utils.DialogUtils;
import com.vivo.upnpserver.utils.Logger;
import com.vivo.upnpserver.utils.MediaStoreContracts;
import com.vivo.upnpserver.utils.ResourceUtils;
import com.vivo.upnpserver.utils.SortUtils;
import com.vivo.upnpserver.utils.ButtonUtils;
import com.vivo.upnpserver.utils.NetworkUtils;
import com.vivo.upnpserver.view.UpnpListView;

import adapters.VideoListAdapter;

import callback.ImageDataCallback;
import callback.ItemClickListener;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import app.cast.AudioPushBiz;
import dialog.SortSelectListener;

import cache.MediaListHolder;

public class RecordVideoListActivity extends Activity implements AdapterView.OnItemClickListener {
    private final String TAG = "RecordVideoListActivity";
    private VideoListAdapter adapter;
    /**
     * Replaced by each load and sorted in place. The same reference is passed to the adapter, to
     * MediaListHolder and to ListCursor.
     */
    private List videoList;
    private UpnpListView listView;
    /**
     * Id of the pushed video, compared against VideoBean.getId(). The value -1 means nothing is
     * being pushed.
     */
    private int currentPlayId = -1;
    /**
     * One-shot flag from the "open_from_playlist" extra. It is cleared after the first scroll so
     * that later data refreshes do not jump the list.
     */
    private boolean openFromPlaylist;
    private ContentResolver contentResolver;
    private int sortType;
    private Comparator comparator;
    private BbkTitleView titleView;
    /**
     * Created with the no-argument constructor on the thread that builds the activity, so reloads
     * run there even though the observer below has no handler. Message what 0 means reload.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                loadVideoList();
            }
        }
    };

    /**
     * Debounces bursts of media-store changes. With changes at 0, 200 and 400 ms, each one cancels
     * the pending message, so only one reload runs, at 900 ms.
     */
    private ContentObserver contentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 500);
        }
    };

    /**
     * Reads the saved sort type every time, so a choice persisted by showSortDialog also applies
     * after a reload. A null result leaves the previous list and adapter contents as they were.
     */
    private void loadVideoList() {
        sortType = SortUtils.getSortType();
        comparator = SortUtils.getComparator(sortType);
        VideoQuery.getInstance().findVideoListByType(getApplicationContext(), 0,
                new ImageDataCallback<VideoBean>() {
                    @Override
                    public void onDataLoaded(List<VideoBean> dataList) {
                        Logger.i(TAG, " findDifTypeVideoListAsyn dataList = " + dataList);
                        videoList = dataList;
                        if (videoList != null) {
                            Collections.sort(videoList, comparator);
                            adapter.setData(videoList);
                            adapter.setPlayingId(currentPlayId);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    private void initViews() {
        // On pads the title and search views come from the HoldingLayout header map by string key,
        // and the search view is hidden.
        if (NetworkUtils.isPad()) {
            HoldingLayout holdingLayout = (HoldingLayout) findViewById(R.id.holding_layout_main);
            Map headerSubViews = holdingLayout.getHeaderSubViews();
            titleView = (BbkTitleView) headerSubViews.get("BbkTitleView");
            SearchView searchView = (SearchView) headerSubViews.get("SearchView");
            searchView.setVisibility(View.GONE);
        } else {
            titleView = (BbkTitleView) findViewById(R.id.titleview);
        }
        String title = getResources().getString(R.string.video_local);
        titleView.setCenterText(title);
        titleView.showLeftButton();
        titleView.setLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK);
        titleView.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.showRightButton();
        titleView.setRightButtonIcon(R.drawable.ic_vigour_sorting_outline);
        titleView.setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = UpnpApplication.getInstance().getApplicationContext();
                // While a push is active, sorting is refused with a toast instead of opening the
                // dialog.
                if (AudioPushBiz.getInstance(context).isPushActive()) {
                    NetworkUtils.showToast(context, R.string.disabled_toast);
                } else {
                    showSortDialog();
                }
            }
        });
        listView = (UpnpListView) findViewById(R.id.lv_videolist);
        // The adapter starts with no data and is filled by the loadVideoList callback.
        adapter = new VideoListAdapter(getApplicationContext(), null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setDataChangedListener(new UpnpListView.DataChangedListener() {
            @Override
            public void onSuccess() {
                // Runs after the list reports a data change. It scrolls only for the first load
                // after an open-from-playlist launch.
                if (!openFromPlaylist) return;
                scrollToCurrentItem();
                openFromPlaylist = false;
            }
        });
        ButtonUtils.setContentDescription(titleView.getLeftButton(),
                ResourceUtils.getString(R.string.short_back));
        ButtonUtils.setContentDescription(titleView.getRightButton(),
                ResourceUtils.getString(R.string.sort));
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Logger.i(TAG, "mVideoListAdapter : onPreviewClickListener()");
                // This position indexes videoList directly, with no header offset, unlike
                // onItemClick.
                VideoBean bean = (VideoBean) videoList.get(position);
                int testId = bean.getId();
                Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        testId);
                // The player receives the whole list through MediaListHolder and the tapped index
                // through the "position" extra.
                MediaListHolder.setMediaList(videoList);
                String path = bean.getPath();
                Intent intent = new Intent();
                // 指定调用播放器界面activity
                intent.setClass(RecordVideoListActivity.this.getBaseContext(),
                        UpnpVideoPlayer.class);
                intent.setDataAndType(uri, path);
                // 将视频参数传递给播放器
                intent.putExtra("position", position);
                // 调用播放器UpnpVideoPlayer
                startActivity(intent);
                Logger.i(TAG, "  mVideoListAdapter   testId=" + testId + "   uri=" + uri
                        + "   path=" + path);
            }
        });
        titleView.setOnTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title scrolls the list back to the top.
                listView.smoothScrollToPosition(0);
            }
        });
    }

    public final void onBusEvent(PlayNextOrPreEvent event) {
        Logger.i(TAG, " onBusEvent()  :   PlayNextOrPreEvent");
        int index = event.playingId;
        // An event with the same id skips the adapter redraw.
        if (index != currentPlayId) {
            currentPlayId = index;
            updateCurrPlay2();
        }
    }

    public final void onBusEvent(StopMediaPushEvent event) {
        Logger.i(TAG, " onBusEvent()  :   StopMediaPushEvent");
        // Only a completed stop clears the marker.
        if (event.stopped) {
            currentPlayId = -1;
            updateCurrPlay2();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentResolver = getApplicationContext().getContentResolver();
        contentResolver.registerContentObserver(MediaStoreContracts.Videos.CONTENT_URI, true,
                contentObserver);
        try {
            Intent intent = getIntent();
            openFromPlaylist = intent.getBooleanExtra("open_from_playlist", false);
        } catch (Exception e) {
            Logger.e(TAG, "onCreate getExtra e : " + e);
        }
        EventBus.getDefault().register(this);
        // Seeds the marker from an ongoing push so that the first load already highlights it.
        MediaBaseBean pushInfo = AudioPushBiz.getInstance(getApplicationContext())
                .getCurrentMedia();
        if (pushInfo != null) {
            currentPlayId = pushInfo.getId();
        }
        // Must come before initViews, which looks up views in this layout.
        setContentView(NetworkUtils.isPad() ? R.layout.record_video_list_pad
                : R.layout.record_video_list);
        initViews();
        loadVideoList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops any pending debounced reload so it cannot run after destruction.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        contentResolver.unregisterContentObserver(contentObserver);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.i(TAG, "  onItemClick()   video  play  click");
        if (videoList == null) {
            return;
        }
        // Converts the list position to a data index. With one header view, tapped position 3
        // becomes index 2, and header taps fall out through the range check.
        position = position - ((VivoListView) listView).getHeaderViewsCount();
        if (position < 0 || position >= videoList.size()) {
            return;
        }
        // Tapping the video that is already being pushed toggles remote playback instead of
        // pushing it again.
        if (currentPlayId != -1 && currentPlayId == ((VideoBean) videoList.get(position)).getId()) {
            AudioPushBiz.getInstance(getApplicationContext()).toggleRemotePlay();
            return;
        }
        Logger.i(TAG, " onItemClick() : new  AudioPushBiz   ");
        // Pushes the list together with the tapped index.
        ListCursor pushInfo = new ListCursor(videoList, position);
        AudioPushBiz.getInstance(getApplicationContext())
                .push(pushInfo);
        EventTracker.trackSingleEvent("A108|5|1|10", null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // The extra is read from the new intent, because getIntent still returns the launching
            // one.
            openFromPlaylist = intent.getBooleanExtra("open_from_playlist", false);
        } catch (Exception e) {
            Logger.e(TAG, "onNewIntent getExtra e : " + e);
        }
        // The data is normally already loaded at this point, so the scroll happens at once rather
        // than waiting for a data change.
        if (!openFromPlaylist) return;
        scrollToCurrentItem();
        openFromPlaylist = false;
    }

    /**
     * Finds the row by a linear search for currentPlayId. If the id is not found, including -1
     * when nothing is pushed, the selection stays unchanged.
     */
    protected void scrollToCurrentItem() {
        if (videoList == null) return;
        int index = -1;
        for (int i = 0; i < videoList.size(); i++) {
            if ((((VideoBean) (videoList.get(i))).getId() == currentPlayId)) {
                index = i;
                break;
            }
        }
        if (index == -1) return;
        listView.setSelection(index);
    }

    protected void showSortDialog() {
        String title = getString(R.string.sort);
        DialogUtils.showSortDialog(this, R.array.video_sort, sortType, title,
                new SortSelectListener() {

                    @Override
                    public void onSortSelected(int which) {
                        // Picking the current option does nothing. A new choice is saved, and the
                        // existing list is re-sorted in place without a fresh query.
                        if (which != sortType) {
                            sortType = which;
                            SortUtils.saveSortType(sortType);
                            comparator = SortUtils.getComparator(sortType);
                            if (videoList != null) {
                                Collections.sort(videoList, comparator);
                                adapter.setData(videoList);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
        EventTracker.trackSingleEvent("A108|11|2|10", new PageNameReportBean("1"));
    }

    /**
     * Pushes the current play id into the adapter and redraws, so only the highlighted row changes
     * meaning.
     */
    protected void updateCurrPlay2() {
        Logger.i(TAG, "updateCurrPlay()");
        adapter.setPlayingId(currentPlayId);
        adapter.notifyDataSetChanged();
    }
}
