/*
 * Shows a video list screen made of up to two header rows above a sorted main list, plus a
 * separate search list. One header is the last played video and the other opens the recorded video
 * screen. reloadVideoLists starts two asynchronous queries: the main list with type 1, and then
 * either loadPlayedVideo (which chains into loadRecordFiles) or loadRecordFiles directly. The
 * recentLoaded and recordFilesLoaded flags let whichever callback finishes second decide the empty
 * view. playingId is shared by both adapters and the recent header, changes through event bus
 * callbacks, and decides whether a tap toggles remote playback or pushes a new ListCursor to
 * AudioPushBiz.
 */
package com.vivo.upnpserver.activity;

import app.video.query.VideoQuery;
import listeners.ListConsumer;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.common.BbkTitleView;
import com.vivo.common.widget.VivoListView;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.bean.ListCursor;
import com.vivo.upnpserver.bean.MediaBaseBean;
import com.vivo.upnpserver.bean.VideoBean;
import com.vivo.upnpserver.events.EventBus;
import com.vivo.upnpserver.events.PlayNextOrPreEvent;
import com.vivo.upnpserver.events.StopMediaPushEvent;
import com.vivo.upnpserver.events.UpdatePrePlayItemEvent;
import com.vivo.upnpserver.player.UpnpVideoPlayer;
import com.vivo.upnpserver.report.bean.PageNameReportBean;
import com.vivo.upnpserver.utils.HeaderViewFactory;
import com.vivo.upnpserver.utils.DialogUtils;
import com.vivo.upnpserver.utils.MediaStoreContracts;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.NetworkUtils;
import com.vivo.upnpserver.utils.SortUtils;
import com.vivo.upnpserver.view.UpnpListView;
import com.vivo.common.animation.SearchView;

import app.report.EventTracker;
import adapters.MediaListAdapter;
import adapters.VideoListAdapter;
import callback.ImageDataCallback;
import callback.ItemClickListener;
import dialog.SortSelectListener;
import app.cast.AudioPushBiz;
import cache.MediaListHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoListActivity extends BaseMediaListActivity {
    private static final String TAG = "VideoListActivity";
    /**
     * Header tags serve twice: findViewWithTag uses them to locate or replace a header, and
     * onItemClick2 switches on them; a row whose tag is null is treated as an ordinary video.
     */
    private static final int TAG_RECENT_PLAY = 1;
    private static final int TAG_RECORD = 2;

    /**
     * Comparator chosen by SortUtils for sortType; it sorts the main list and search results in
     * place.
     */
    private Comparator sortComparator;
    /**
     * Result of the type 0 query, used for the record header count and as the fallback list when
     * the recent video is not in videoList.
     */
    private List<VideoBean> recordFileList;
    private TextView recordCountText;
    private int sortType;
    private View recentHeaderView;//最近播放的头部
    private VideoBean recentVideo;
    /**
     * Set from the type 1 main list result in reloadVideoLists; together with recordFileListEmpty
     * it decides the empty view.
     */
    private boolean recentListEmpty;
    /**
     * Both completion flags are reset on each reload. Each callback refreshes the empty state only
     * if the other has already finished, so the decision waits for both results.
     */
    private boolean recentLoaded = false;
    private boolean recordFilesLoaded = false;
    private boolean recordFileListEmpty;
    /**
     * -1 means nothing is playing; any other value is compared with bean ids to mark the playing
     * row.
     */
    private int playingId = -1;
    /**
     * Set from the intent extra and cleared after one scroll, so later data changes do not scroll
     * again.
     */
    private boolean openFromPlaylist;
    /**
     * The no-argument Handler binds to the thread that creates the activity, so reloads run there
     * even though the observer may be called elsewhere.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                ((VivoListView) listView).removeAllViewsInLayout();
                reloadVideoLists();
            }
        }
    };
    /**
     * With a null handler, onChange is delivered directly on the notifying thread; it only posts
     * to updateHandler.
     */
    private ContentObserver mediaObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            // Debounce: a pending reload is dropped before a new one is posted, so a burst of
            // changes within 500 ms triggers one reload, 500 ms after the last change.
            updateHandler.removeMessages(0);
            updateHandler.sendEmptyMessageDelayed(0, 500);
        }
    };

    private ContentResolver contentResolver;

    /**
     * Queries type 0 videos, then records the completion flag and rebuilds the record header from
     * the result.
     */
    private void loadRecordFiles() {
        //对于录像全部文件，显示处理
        VideoQuery.getInstance()
                .findVideoListByType(getApplicationContext(), 0, new ImageDataCallback<VideoBean>() {

                    @Override
                    public void onDataLoaded(List<VideoBean> dataList) {
                        recordFileList = dataList;
                        recordFilesLoaded = true;
                        recordFileListEmpty = NetworkUtils.isEmpty(recordFileList);
                        // If the main list has not returned yet, its own callback makes the empty
                        // view decision instead.
                        if (recentLoaded) {
                            refreshEmptyState();
                        }

                        Logger2.i(TAG, " findDifTypeVideoListAsyn    record file   dataList = " + dataList);

                        // The query answers asynchronously, so the list view may already be gone
                        // when the callback runs.
                        if (listView == null) {
                            return;
                        }
                        //定位到Tag处
                        View headerRecord = listView.findViewWithTag(TAG_RECORD);
                        // Removing the old header first keeps repeated reloads from stacking
                        // duplicate record headers.
                        if (headerRecord != null) {
                            ((VivoListView) listView).removeHeaderView(headerRecord);
                        }
                        // An empty result leaves no record row at all, so the header never shows a
                        // zero count.
                        if (!NetworkUtils.isEmpty(dataList)) {
                            addRecordHeader(dataList.size());
                        }
                    }
                });
    }

    /**
     * 添加录像全部文件头部
     * @param size 视频个数
     */
    private void addRecordHeader(int size) {
        View headerView = HeaderViewFactory.createRecordHeader(getApplicationContext());
        headerView.setTag(TAG_RECORD);//设置标志位

        ImageView videoImg = headerView.findViewById(R.id.videolist_header_img);//header的图片
        videoImg.setImageResource(R.drawable.ic_record_video_header_icon);
        recordCountText = headerView.findViewById(R.id.videolist_header_count);//设置header的第二个文本
        String extString = getResources().getString(R.string.record_all_files);//录像全部文件 --文本
        // Example: size 12 gives "12" joined directly to the string in a no-space locale, and
        // otherwise "12", a space and the trimmed string.
        if (NetworkUtils.isNoSpaceLocale(this)) {
            recordCountText.setText(size + extString);
        } else {
            recordCountText.setText(size + " " + extString.trim());
        }

        //添加录像全部文件
        ((VivoListView) listView).addHeaderView(headerView);
    }

    /**
     * 更新空界面的显示
     */
    private void refreshEmptyState() {
        // The empty view appears only when both the main list and the record list are empty;
        // either one having videos hides it.
        if (recentListEmpty && recordFileListEmpty) {
            showEmptyView(R.string.no_videos_for_list_title_recoder, R.drawable.ic_no_videos_title);
        } else {
            hideEmptyView();
        }
    }

    /**
     * 预览视频文件播放，启动VideoPlayer
     */
    private void playPreview(List list, int postion) {
        Logger2.debug(TAG, "onPreviewBtnClick()");
        // The cast requires a list of VideoBean. The position is not range-checked here, so
        // callers must pass a valid index.
        MediaBaseBean data = (VideoBean) list.get(postion);
        int testId = data.getId();//获取该记录
        //在android中专用于向外提供数据的工具类(ContentProvider)的URI，即统一资源标识符(Uniform Resource Identifier)。
        Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, testId);

        //这里将列表放入全局缓存
        MediaListHolder.setMediaList(list);
        String path = data.getPath();

        Intent intent = new Intent();
        intent.setClass(getBaseContext(), UpnpVideoPlayer.class);
        intent.setDataAndType(uri, path);//设置URI和type
        intent.putExtra("position", postion);
        startActivity(intent);
        Logger2.debug(TAG, "  onPreviewBtnClick   testId=" + testId + "   uri=" + uri + "   path=" + path);
    }

    /**
     * 恢复上次播放的视频
     */
    private void restoreLastPlayed() {
        int id = NetworkUtils.getLastPlayedId(getApplicationContext());
        // A negative id means no video has been played. refreshRecentView only rebinds an existing
        // header and never adds one.
        if (id >= 0) {
            refreshRecentView(id);
        }
    }

    /**
     * 更新最新播放item的播放样式--不同样式
     */
    private void updateRecentItem() {
        //最近播放头部
        View prePlayHeaderView = recentHeaderView;
        // Nothing to update until addRecentHeader has created the header.
        if (prePlayHeaderView == null) {
            return;
        }
        View previewView = prePlayHeaderView.findViewById(R.id.videolist_header_aniview_area);
        TextView playButton = (TextView) recentHeaderView.findViewById(R.id.play_item_text_button);
        NetworkUtils.applyTextStyle(playButton, 0);

        //根据播放文件id是否相等来设置显示
        if ((playingId != -1) && (playingId == recentVideo.getId())) {
            previewView.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
        } else {
            previewView.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
        }
        //播放
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Searches the main list first and then the record list, so playPreview gets
                // whichever list actually contains the video and the index matches that list.
                int index = NetworkUtils.indexOfId(videoList, recentVideo.getId());
                if ((index >= 0) && (index < videoList.size())) {
                    playPreview(videoList, index);
                } else {
                    index = NetworkUtils.indexOfId(recordFileList, recentVideo.getId());//找到存在于录像文件列表中的视频文件
                    if ((index >= 0) && (index < recordFileList.size())) {
                        playPreview(recordFileList, index);
                    } else {
                        Logger2.warn("updateRecentViewPlaystatus recent is not exist!!! ");
                    }
                }
            }
        });
    }

    //加载上次播放的视频模块
    public void loadPlayedVideo(final int id) {
        // Looks up the last played id. Whatever the result, it then starts the record file load,
        // so a reload loads record files exactly once on either branch.
        VideoQuery.getInstance()
                .findVideoById(getApplicationContext(), id, new ImageDataCallback<VideoBean>() {
                    @Override
                    public void onDataLoaded(List<VideoBean> dataList) {

                        loadRecordFiles();//加载录像文件列表

                        if (listView == null) {
                            return;
                        }
                        //定位到Tag处
                        View headerRecent = listView.findViewWithTag(TAG_RECENT_PLAY);
                        // The old recent header is removed before a new one is added, so reloads
                        // do not duplicate it.
                        if (headerRecent != null) {
                            ((VivoListView) listView).removeHeaderView(headerRecent);
                        }
                        if (!NetworkUtils.isEmpty(dataList)) {
                            // Only the first match is used; its resume position comes from the
                            // saved last-played position, not from the query.
                            recentVideo = dataList.get(0);
                            recentVideo.setCurrPosition(NetworkUtils.getLastPlayedPosition(getApplicationContext()));
                            addRecentHeader(dataList.get(0));
                        }
                    }
                });
    }

    protected void addRecentHeader(VideoBean data) {
        // A null bean adds no header, so recentHeaderView keeps its previous value.
        if (data == null) {
            return;
        }
        recentHeaderView = HeaderViewFactory.createRecentHeader(getApplicationContext());
        recentHeaderView.setTag(TAG_RECENT_PLAY);
        bindRecentHeader(recentHeaderView, data);
        ((VivoListView) listView).addHeaderView(recentHeaderView);
    }

    //显示最近播放视频的信息
    public void bindRecentHeader(View recentView, VideoBean expDeviceData) {
        ImageView videoImg = recentView.findViewById(R.id.videolist_header_img);
        TextView nameText = recentView.findViewById(R.id.videolist_header_name);
        TextView countText = recentView.findViewById(R.id.videolist_header_count);
        TextView currText = (TextView) recentView.findViewById(R.id.videolist_header_text_bg);
        // The thumbnail is loaded from the file path, with the recent-video icon passed as the
        // fallback resource.
        NetworkUtils.loadThumbnail(getApplicationContext(), videoImg, expDeviceData.getPath(), R.drawable.ic_recent_video_header_icon);

        nameText.setText(expDeviceData.getDiaplayName());
        String sizeText = NetworkUtils.formatDate(expDeviceData.getDateModified()) + " " + NetworkUtils.formatSize(expDeviceData.getSize());
        countText.setText(sizeText);
        // ARGB colors: black at alpha 0x33 behind the text, and white at alpha 0x66 for the text.
        currText.setBackgroundColor(Color.parseColor("#33000000"));
        currText.setTextColor(Color.parseColor("#66ffffff"));
        // The duration is divided by 1000 before formatting, e.g. 125000 becomes 125.
        currText.setText(NetworkUtils.formatDuration((int) (expDeviceData.getDuration() / 1000)));
        // Binding ends by syncing the play-state display, so a rebound header reflects the current
        // playingId.
        updateRecentItem();
    }

    /**
     * Pushes playingId into both adapters and redraws them, then updates the recent header, so
     * every visible marker of the playing video agrees.
     */
    protected void refreshAllLists() {
        Logger2.debug(TAG, "updateAllListView()");

        MediaListAdapter videoAdapter = adapter;
        if (videoAdapter != null) {
            videoAdapter.setPlayingId(playingId);
            adapter.notifyDataSetChanged();
        }

        MediaListAdapter videoSearchAdapter = searchAdapter;
        if (videoSearchAdapter != null) {
            videoSearchAdapter.setPlayingId(playingId);
            searchAdapter.notifyDataSetChanged();
        }
        updateRecentItem();
    }

    /**
     * 刷新最新播放的item
     *
     * @param id id
     */
    public void refreshRecentView(final int id) {
        // Updates recentVideo and rebinds the header only if one already exists; without a header,
        // recentVideo is still replaced.
        VideoQuery.getInstance()
                .findVideoById(getApplicationContext(), id, new ImageDataCallback<VideoBean>() {
                    @Override
                    public void onDataLoaded(List<VideoBean> dataList) {
                        if (listView == null) {
                            return;
                        }
                        if (!NetworkUtils.isEmpty(dataList)) {
                            recentVideo = dataList.get(0);
                            recentVideo.setCurrPosition(NetworkUtils.getLastPlayedPosition(getApplicationContext()));
                            View recentHeader = ((VivoListView) listView).findViewWithTag(TAG_RECENT_PLAY);
                            // The tag lookup finds the current header even after a reload has
                            // swapped the view object.
                            if (recentHeader != null) {
                                bindRecentHeader(recentHeader, recentVideo);
                            }
                        }
                    }
                });
    }

    @Override
    public void search(final String key) {
        // The search state is entered before any early return, so an all-whitespace key still
        // reaches showSearchResult.
        onSearchStart();
        Pattern pattern = Pattern.compile("\\s+");
        Matcher matcher = pattern.matcher(key);
        // Only keys made entirely of whitespace (find() hits and the trimmed key is empty) are
        // answered with a null result without querying. Any other key goes to queryByKeywordAsync.
        if ((matcher.find()) && (key.trim().length() == 0)) {
            showSearchResult(null, key);
            return;
        }
        VideoQuery.getInstance().queryByKeywordAsync(getApplicationContext(), key, new ListConsumer<VideoBean>() {
            @Override
            public void handleList(List<VideoBean> dataList) {
                // A null result is passed on unsorted; a list is sorted in place with the same
                // comparator as the main list.
                if (dataList != null) {
                    Collections.sort(dataList, sortComparator);
                }
                showSearchResult(dataList, key);
            }
        });
    }

    /**
     * 重新加载
     */
    @Override
    public void reloadVideoLists() {
        // Flags are cleared before the queries start so that a finished result from an earlier
        // load cannot trigger the empty view early.
        recentLoaded = false;
        recordFilesLoaded = false;

        // The stored sort choice is read again on each reload, so a change saved by showSortDialog
        // survives reloads.
        sortType = SortUtils.getSortType();
        sortComparator = SortUtils.getComparator(sortType);

        //查找视频列表
        VideoQuery.getInstance()
                .findVideoListByType(getApplicationContext(), 1, new ImageDataCallback<VideoBean>() {
                    @Override
                    public void onDataLoaded(List<VideoBean> dataList) {
                        recentLoaded = true;
                        recentListEmpty = NetworkUtils.isEmpty(dataList);
                        // If the record list has not returned yet, the record callback makes the
                        // empty view decision.
                        if (recordFilesLoaded) {
                            refreshEmptyState();
                        }

                        Logger2.i(TAG, " findDifTypeVideoListAsyn no record  file dataList = " + dataList);
                        // videoList is replaced even when no adapter exists, but sorting happens
                        // only inside the adapter branch.
                        videoList = dataList;
                        if (adapter != null) {
                            if (dataList != null) {
                                // Sorting in place also reorders videoList, since both names refer
                                // to the same list.
                                Collections.sort(dataList, sortComparator);
                            }
                            adapter.setData(videoList);
                            adapter.setPlayingId(playingId);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });

        int id = NetworkUtils.getLastPlayedId(getApplicationContext());
        // Either branch leads to loadRecordFiles, directly or after the recent-video lookup.
        if (id >= 0) {
            loadPlayedVideo(id);
        } else {
            loadRecordFiles();
        }
    }

    @Override
    public void onItemClick2(AdapterView parent, View view, int position, long id) {
        Logger2.i(TAG, "  onNormalListItemClick  ");
        if (view == null) {
            return;
        }
        // Header views carry Integer tags; ordinary rows are expected to carry none.
        Integer tag = (Integer) view.getTag();
        Logger2.i(TAG, "  onItemClick()  tag  =  " + tag);
        if (tag == null) {
            if (videoList == null) {
                return;
            }
            // The adapter position counts header rows, e.g. with two headers a tap at position 3
            // maps to videoList index 1.
            int videoPosition = position - ((VivoListView) listView).getHeaderViewsCount();
            if ((videoPosition < 0) || (videoPosition >= videoList.size())) {
                return;
            }
            Logger2.debug(TAG, "  new  AudioPushBiz   ");
            // Tapping the video already playing toggles remote playback instead of pushing it
            // again.
            if ((playingId != -1) && (playingId == ((VideoBean) videoList.get(videoPosition)).getId())) {
                AudioPushBiz.getInstance(getApplicationContext()).toggleRemotePlay();//控制暂停播放业务
                return;
            }
            // The whole list is pushed with a cursor at the tapped index.
            ListCursor audioData = new ListCursor(videoList, videoPosition);
            AudioPushBiz.getInstance(getApplicationContext()).push(audioData);
            return;
        }
        switch (tag.intValue()) {
            case TAG_RECORD:
                Logger2.i(TAG, "  onItemClick()   record  file  click");
                Intent recordFileIntet = new Intent(getApplicationContext(), RecordVideoListActivity.class);
                startActivity(recordFileIntet);
                break;
            case TAG_RECENT_PLAY:
                //点击最新播放视频列表item,放入新的audioRequest启动播放
                Logger2.debug(TAG, " onNormalListItemClick() : TAG_RECENT_PLAY_ITEM ");
                int index = NetworkUtils.indexOfId(videoList, recentVideo.getId());
                ListCursor audioRequest;
                // If the recent video is not in the main list, a one-item list is pushed. Its
                // resume position was already set when it was loaded, and the seek flag makes
                // playback use it.
                if (index < 0) {
                    List<VideoBean> tempList = new ArrayList<VideoBean>();
                    recentVideo.setIsNeedSeek(true);
                    tempList.add(recentVideo);
                    audioRequest = new ListCursor(tempList, 0);
                } else {
                    VideoBean videoData;
                    // The matching main-list entry gets the saved resume position and the seek
                    // flag, then the full list is pushed at that index so later items can follow.
                    if (videoList != null) {
                        videoData = (VideoBean) videoList.get(index);
                        videoData.setCurrPosition(NetworkUtils.getLastPlayedPosition(getApplicationContext()));
                        videoData.setIsNeedSeek(true);
                    }
                    audioRequest = new ListCursor(videoList, index);
                }
                AudioPushBiz.getInstance(getApplicationContext()).push(audioRequest);

                EventTracker.trackSingleEvent("A108|5|1|10", null);
                break;
        }
    }

    @Override
    public void onSearchItemClick(AdapterView parent, View view, int position, long id) {
        if (searchResults == null) {
            return;
        }
        // The search list has no headers, so the position indexes searchResults directly.
        if ((position < 0) || (position >= searchResults.size())) {
            return;
        }

        VideoBean videoData = (VideoBean) searchResults.get(position);
        Logger2.i(TAG, "   serach  listview  item click  " + videoData.getDiaplayName());
        // As in the main list, tapping the playing item toggles playback instead of restarting it.
        if ((playingId != -1) && (playingId == videoData.getId())) {
            AudioPushBiz.getInstance(getApplicationContext()).toggleRemotePlay();
            return;
        }
        ListCursor audioData = new ListCursor(searchResults, position);
        AudioPushBiz.getInstance(getApplicationContext()).push(audioData);
    }

    public final void onBusEvent(PlayNextOrPreEvent event) {
        Logger2.debug(TAG, " onBusEvent()  :   PlayNextOrPreEvent");
        // Lists are redrawn only when the playing id actually changes.
        if (event.playingId != playingId) {
            playingId = event.playingId;
            refreshAllLists();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A failed extra read is only logged, and openFromPlaylist keeps its default false.
            openFromPlaylist = getIntent().getBooleanExtra("open_from_playlist", false);
        } catch (Exception e) {
            Logger2.e(TAG, "onCreate getExtra e : " + e);
        }
        // Registers for the onBusEvent overloads; onDestroy unregisters.
        EventBus.getDefault()
                .register(this);
        // The initial playingId comes from whatever AudioPushBiz is currently pushing, so marks
        // are correct before any event arrives.
        MediaBaseBean currData = AudioPushBiz.getInstance(getApplicationContext()).getCurrentMedia();
        if (currData != null) {
            playingId = currData.getId();
        }

        contentResolver = getApplicationContext().getContentResolver();
        // The last argument, true, also reports changes to URIs below the videos URI.
        contentResolver.registerContentObserver(MediaStoreContracts.Videos.CONTENT_URI, true, mediaObserver);
        //设置第一个列表加载完成后的处理(即设置完成ListView中的数据源(包括头部)后的处理
        listView.setDataChangedListener(
                new UpnpListView.DataChangedListener() {
                    @Override
                    public void onSuccess() {
                        Logger2.debug(TAG, "DataChanged onSuccess()");
                        // Scrolling waits until both queries have finished and then happens once;
                        // clearing the flag stops later data changes from scrolling again.
                        if (openFromPlaylist && recordFilesLoaded && recentLoaded) {
                            scrollToPlayingItem(playingId);//滚动到播放视频位置
                            openFromPlaylist = false;
                        }
                    }
                });

        EventTracker.trackSingleEvent("A108|11|1|7", new PageNameReportBean("1"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending debounced reloads are dropped so none runs after destroy.
        if (updateHandler != null) {
            updateHandler.removeCallbacksAndMessages(null);
            updateHandler = null;
        }

        contentResolver.unregisterContentObserver(mediaObserver);
        EventBus.getDefault()
                .unregister(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            openFromPlaylist = intent.getBooleanExtra("open_from_playlist", false);
        } catch (Exception e) {
            Logger2.e(TAG, "onNewIntent getExtra e : " + e);
        }
        // Here the activity already holds its data, so it scrolls straight away instead of waiting
        // for the data-changed listener.
        if (!openFromPlaylist) {
            return;
        }
        scrollToPlayingItem(playingId);
        openFromPlaylist = false;
    }

    @Override
    public void setupAdapters() {
        // Both adapters start with null data; reloadVideoLists and search fill them later.
        adapter = new VideoListAdapter(getApplicationContext(), null);
        searchAdapter = new VideoListAdapter(getApplicationContext(), null);
        //设置预览按钮的监听事件实质是用startActivity启动VideoPlayer
        ((VideoListAdapter) adapter).setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int postion) {
                playPreview(videoList, postion);
            }
        });
        ((VideoListAdapter) searchAdapter).setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int postion) {
                playPreview(searchResults, postion);
            }
        });
        ((VivoListView) listView).setAdapter(adapter);
        searchListView.setAdapter(searchAdapter);
    }

    @Override
    public void setupSearchView(SearchView searchView) {
        searchView.setSearchHint(getString(R.string.search_hint_videos));
    }

    @Override
    public void setupTitle(BbkTitleView view) {
        view.setCenterText(getResources().getString(R.string.video_media_type));
    }

    @Override
    protected void showSortDialog() {
        String moreFiltersText = getString(R.string.menu_more_filters);
        DialogUtils.showSortDialog(this,
                R.array.video_sort, sortType, moreFiltersText,
                new SortSelectListener() {
                    @Override
                    public void onSortSelected(int index) {
                        // Picking the current option does nothing. A new choice is saved and
                        // reapplied only to the main list; search results keep their order until
                        // the next search.
                        if (index != sortType) {
                            sortType = index;
                            SortUtils.saveSortType(sortType);
                            sortComparator = SortUtils.getComparator(sortType);
                            if (videoList != null) {
                                Collections.sort(videoList, sortComparator);
                                adapter.setData(videoList);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });

        EventTracker.trackSingleEvent("A108|11|2|10", new PageNameReportBean("1"));
    }

    public final void onBusEvent(UpdatePrePlayItemEvent event) {
        Logger2.debug(TAG, " onBusEvent()  :   UpdatePrePlayItemEvent");
        // Rebinds the recent header from the saved last-played id when the event asks for it.
        if (event.needUpdate) {
            restoreLastPlayed();
        }
    }

    public final void onBusEvent(StopMediaPushEvent event) {
        Logger2.debug(TAG, " onBusEvent()  :   StopMediaPushEvent");
        // Resetting to -1 clears the playing mark in both lists and in the recent header.
        if (event.stopped) {
            playingId = -1;
            refreshAllLists();
        }
    }
}
