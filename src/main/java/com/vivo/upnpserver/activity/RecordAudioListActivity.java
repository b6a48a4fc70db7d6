/*
 * Lists recorded audio files in a saved sort order and marks the one currently being pushed.
 * onCreate registers a media-store observer, reads the open_from_playlist flag and takes the
 * playing id from AudioPushBiz. It then builds the views and starts an async load, whose callback
 * sorts audioList and hands it to the adapter. Tapping a row pushes that entry through
 * AudioPushBiz, or toggles playback if it is already playing; the adapter's own item listener
 * instead opens UpnpVideoPlayer with the list stored in MediaListHolder. Bus events and the sort
 * dialog change playingId, sortType and comparator and refresh the adapter, and the observer
 * triggers a reload after a 500 ms quiet period.
 */
package com.vivo.upnpserver.activity;

import app.video.query.AudioLoader;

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
import android.widget.RelativeLayout;

import com.vivo.common.BbkTitleView;
import com.vivo.common.animation.HoldingLayout;
import com.vivo.common.animation.SearchView;
import com.vivo.common.widget.VivoListView;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.bean.AudioBean;
import com.vivo.upnpserver.bean.ListCursor;
import com.vivo.upnpserver.bean.MediaBaseBean;
import com.vivo.upnpserver.events.EventBus;
import com.vivo.upnpserver.events.PlayNextOrPreEvent;
import com.vivo.upnpserver.events.StopMediaPushEvent;
import com.vivo.upnpserver.player.UpnpVideoPlayer;
import com.vivo.upnpserver.report.bean.PageNameReportBean;
import com.vivo.upnpserver.utils.ButtonUtils;
import com.vivo.upnpserver.utils.DialogUtils;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.MediaStoreContracts;
import com.vivo.upnpserver.utils.NetworkUtils;
import com.vivo.upnpserver.utils.ResourceUtils;
import com.vivo.upnpserver.utils.SortUtils;
import com.vivo.upnpserver.view.UpnpListView;

import adapter.AudioListAdapter;

import callback.ImageDataCallback;
import callback.ItemClickListener;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import app.cast.AudioPushBiz;
import dialog.SortSelectListener;

import cache.MediaListHolder;

import app.report.EventTracker;

/**
 * 音频录音列表。
 */
public class RecordAudioListActivity extends Activity implements AdapterView.OnItemClickListener {
    private static final String TAG = "RecordAudioListActivity";

    /**
     * 内容提供者。
     */
    private ContentResolver contentResolver;

    /**
     * 响应滑动至顶部的标题。
     */
    private BbkTitleView titleView;

    /**
     * 音频列表。
     */
    private UpnpListView listView;

    /**
     * 适配器。
     */
    private AudioListAdapter audioAdapter;

    /**
     * 空页面视图。
     */
    private RelativeLayout emptyView;

    /**
     * 正在播放时的id。
     */
    private int playingId = -1;

    /**
     * 录音列表。
     */
    private List audioList;

    /**
     * 是否是键播列表界面打开。
     */
    private boolean openFromPlaylist;

    /**
     * 排序选项。
     */
    private int sortType;

    /**
     * 排序规则。
     */
    private Comparator comparator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        contentResolver = getApplicationContext().getContentResolver();
        // Passing true also reports changes under the audio content URI; reloads go through the
        // handler and never call the observer's work directly.
        contentResolver.registerContentObserver(MediaStoreContracts.AudioUris.CONTENT_URI, true, contentObserver);

        // A missing extra yields false; if reading the intent throws, the error is logged and the
        // flag stays false, so no scroll to the playing track happens.
        try {
            Intent intent = getIntent();
            // 键播列表的icon跳转标志判断
            openFromPlaylist = intent.getBooleanExtra("open_from_playlist", false);
        } catch (Exception e) {
            Logger2.error(TAG, "onCreate getExtra e : " + e);
        }
        EventBus.c().i(this);

        // playingId is read before initViews and loadAudios, so the first fill of the adapter
        // already marks the current track; it stays -1 when nothing is current.
        AudioPushBiz playerController = AudioPushBiz.getInstance(getApplicationContext());
        MediaBaseBean mediaBean = playerController.getCurrentMedia();
        if (mediaBean != null) {
            playingId = mediaBean.getId();
        }

        int layoutResId = NetworkUtils.isPad() ? R.layout.ui_audio_list_pad : R.layout.ui_audio_list;
        setContentView(layoutResId);
        initViews();
        loadAudios();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removes every pending reload, not only what 0, before the handler is dropped.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        contentResolver.unregisterContentObserver(contentObserver);
        EventBus.c().m(this);
    }

    /**
     * 异步加载音乐录音列表。
     */
    private void loadAudios() {
        // The sort type is re-read on each load, so reloads from the observer keep the order last
        // saved from the sort dialog.
        sortType = SortUtils.getSortType();
        comparator = SortUtils.getComparator(sortType);

        AudioLoader.getInstance().findAllRecordAudioListAsync(getApplicationContext(), new ImageDataCallback<AudioBean>() {
            @Override
            public void onDataLoaded(List<AudioBean> dataList) {
                Logger2.debug(TAG, " findAllRecordAudioListAsyn dataList getData() ");

                // On a null result the adapter keeps its previous data. Otherwise the list is
                // sorted in place, and this same object is what the adapter, the click handlers
                // and scrollToPlaying all index.
                audioList = dataList;
                if (audioList != null) {
                    Collections.sort(audioList, comparator);
                    audioAdapter.setData(audioList);
                    audioAdapter.setPlayingId(playingId);
                    audioAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 初始化控件。
     */
    private void initViews() {
        emptyView = (RelativeLayout) findViewById(R.id.fl_empty_view);
        if (NetworkUtils.isPad()) {
            HoldingLayout holdingLayout = (HoldingLayout) findViewById(R.id.holding_layout);
            Map<String, View> views = holdingLayout.getHeaderSubViews();
            titleView = (BbkTitleView) views.get("BbkTitleView");
            SearchView searchView = (SearchView) views.get("SearchView");
            searchView.setVisibility(View.GONE);
        } else {
            titleView = (BbkTitleView) findViewById(R.id.audio_title_bar);
        }

        String audioText = getResources().getString(R.string.audio);
        titleView.setCenterText(audioText);
        titleView.showLeftButton();
        titleView.setLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK);
        titleView.setLeftButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 设置右边按钮
        titleView.showRightButton();
        titleView.setRightButtonIcon(R.drawable.upnpserver_bbk_title_sort_selector);
        // While AudioPushBiz reports a push in progress, the sort button shows a toast instead of
        // opening the dialog.
        titleView.setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context mContext = UpnpApplication.getInstance().getApplicationContext();
                AudioPushBiz playerController = AudioPushBiz.getInstance(mContext);
                boolean isPushing = playerController.isPushing();
                if (isPushing) {
                    NetworkUtils.showToast(mContext, R.string.sort_toast_pushing_audio);
                } else {
                    showSortDialog();
                }
            }
        });


        // 添加辅助功能描述
        String backText = ResourceUtils.getString(R.string.back);
        ButtonUtils.setContentDescription(titleView.getLeftButton(), backText);

        listView = (UpnpListView) findViewById(R.id.audio_record_list);
        audioAdapter = new AudioListAdapter(getApplicationContext(), null);

        ((VivoListView) listView).setAdapter(audioAdapter);
        ((VivoListView) listView).setOnItemClickListener(this);
        // Fires after the list view reports a data change. Only the first one after an open from
        // the playlist scrolls to the playing track; clearing the flag keeps later reloads from
        // jumping the list again.
        listView.setDataChangedListener(new UpnpListView.DataChangedListener() {
            @Override
            public void onSuccess() {
                if (!openFromPlaylist) {
                    return;
                }
                scrollToPlaying();
                openFromPlaylist = false;
            }
        });

        audioAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Logger2.debug(TAG, "AudioListAdapter :mNormalListAdapter position=" + position);
                // 播放
                MediaBaseBean mediaBean = (AudioBean) RecordAudioListActivity.this.audioList.get(position);
                int mediaId = mediaBean.getId();
                String path = mediaBean.getPath();
                // 用id创建播放用的Uri
                Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaId);
                MediaListHolder.setMediaList(RecordAudioListActivity.this.audioList);
                Intent intent = new Intent();
                intent.setClass(getBaseContext(), UpnpVideoPlayer.class);
                intent.setDataAndType(uri, path);
                intent.putExtra("position", position);
                startActivity(intent);
                Logger2.debug(TAG, "  onNormalListItemClick   testId=" + mediaId + "   uri=" + uri + "   path=" + path);
            }
        });
        titleView.setOnTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((VivoListView) listView).smoothScrollToPosition(0);
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                loadAudios();
            }
        }
    };

    /**
     * 媒体库监听，处理刷新事件。
     */
    private ContentObserver contentObserver = new ContentObserver(null) {
        public void onChange(boolean selfChange) {
            // Same coalescing as in the image list: several changes inside 500 ms lead to one
            // loadAudios call, run on the thread that owns the handler.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 500);
        }
    };

    /**
     * 接收消息总线的播放事件，用于刷新播放状态。
     */
    @SuppressWarnings("unused")
    public final void onBusEvent(PlayNextOrPreEvent event) {
        Logger2.debug(TAG, " onBusEvent()  :   PlayNextOrPreEvent");
        int curPlayingId = event.playingId;
        // Refreshes only when the id actually changes, so repeated events for the same track cause
        // no redraw.
        if (curPlayingId != playingId) {
            playingId = curPlayingId;
            refreshPlayingState();
        }
    }

    /**
     * 接收消息总线的停止播放事件，用于刷新播放状态。
     */
    @SuppressWarnings("unused")
    public final void onBusEvent(StopMediaPushEvent event) {
        Logger2.debug(TAG, " onBusEvent()  :   StopMediaPushEvent");
        // Events with stopped false are ignored; -1 means no row is marked as playing.
        if (event.stopped) {
            playingId = -1;
            refreshPlayingState();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger2.debug(TAG, "  onItemClick()   video  play  click");
        if (audioList == null) {
            return;
        }
        // 判断是点击在当前正在显示的条目上
        int pos = position - ((VivoListView) listView).getHeaderViewsCount();
        if (pos >= 0 && pos < audioList.size()) {
            // 判断是否正在播放
            if (playingId != -1 && playingId == ((AudioBean) audioList.get(pos)).getId()) {
                AudioPushBiz.getInstance(getApplicationContext()).toggleRemotePlay();
            } else {
                Logger2.debug(TAG, " onItemClick() : new  AudioPushBiz   ");
                // The cursor carries the current sorted list and the tapped index.
                ListCursor request = new ListCursor(audioList, pos);
                AudioPushBiz playerController = AudioPushBiz.getInstance(getApplicationContext());
                playerController.push(request);
                // 散点音频点击事件
                EventTracker.trackSingleEvent("A108|8|1|10", null);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The activity is reused here and its list is usually already loaded, so the scroll
        // happens at once. If audioList is still null, scrollToPlaying does nothing and the flag
        // is cleared anyway.
        openFromPlaylist = intent.getBooleanExtra("open_from_playlist", false);
        if (!openFromPlaylist) {
            return;
        }
        scrollToPlaying();
        openFromPlaylist = false;
    }

    /**
     * 滚动到正在播放的曲目。
     */
    protected void scrollToPlaying() {
        if (audioList == null) {
            return;
        }
        // Linear search for the first entry with playingId. For example, ids [7, 3, 9] with
        // playingId 3 give position 1 and setSelection(1); with no match the list is left where it
        // is.
        int position = -1;
        for (int i = 0; i < audioList.size(); i++) {
            if (((AudioBean) audioList.get(i)).getId() == playingId) {
                position = i;
                break;
            }
        }
        if (position == -1) {
            return;
        }

        ((VivoListView) listView).setSelection(position);
    }

    protected void showSortDialog() {
        String dialogTitle = getString(R.string.sort);
        DialogUtils.showSortDialog(this, R.array.sort_audio_items, sortType, dialogTitle, new SortSelectListener() {
            @Override
            public void onSortSelected(int which) {
                // Choosing the current option saves nothing and does not re-sort.
                if (which == sortType) {
                    return;
                }
                sortType = which;
                // 保存选择
                SortUtils.saveSortType(sortType);
                // 切换排序的比较器，并重新排序
                comparator = SortUtils.getComparator(sortType);
                // If nothing has loaded yet, the choice is still saved and the next loadAudios
                // reads it from SortUtils.
                if (audioList == null)
                    return;
                Collections.sort(audioList, comparator);
                audioAdapter.setData(audioList);
                audioAdapter.notifyDataSetChanged();
            }
        });
        // 排序按钮点击事件
        EventTracker.trackSingleEvent("A108|11|2|10", new PageNameReportBean("3"));
    }

    protected void refreshPlayingState() {
        Logger2.debug(TAG, "updateCurrPlay()");
        // The adapter exists only after initViews, so a refresh before that is skipped and the
        // next load applies playingId instead.
        if (audioAdapter != null) {
            audioAdapter.setPlayingId(playingId);
            audioAdapter.notifyDataSetChanged();
        }
    }
}
