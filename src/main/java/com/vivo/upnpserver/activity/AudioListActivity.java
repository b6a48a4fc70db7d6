/*
 * Lists local audio in a saved sort order, with an optional header row that opens the
 * recorded-audio list, and pushes the tapped track through AudioPushBiz. reloadVideoLists starts
 * two independent async loads, one for normal and one for recorded audio. Each callback sets its
 * own loaded flag, and whichever finishes second updates the empty view. A content observer on the
 * audio URI turns bursts of changes into one delayed reload on refreshHandler. currentPlayId is
 * seeded from AudioPushBiz in onCreate and updated by EventBus events; it drives the playing-row
 * highlight in both adapters and turns a tap on the playing row into a show-player notification.
 */
package com.vivo.upnpserver.activity;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import app.report.EventTracker;

import com.vivo.common.BbkTitleView;
import com.vivo.common.widget.VivoListView;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.bean.AudioBean;
import com.vivo.upnpserver.bean.MediaBaseBean;
import com.vivo.upnpserver.bean.ListCursor;
import com.vivo.upnpserver.events.EventBus;
import com.vivo.upnpserver.events.PlayNextOrPreEvent;
import com.vivo.upnpserver.events.StopMediaPushEvent;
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

import adapter.AudioListAdapter;

import callback.ImageDataCallback;
import callback.ItemClickListener;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import app.video.query.AudioLoader;
import listeners.ListConsumer;

import app.cast.AudioPushBiz;

import cache.MediaListHolder;

import dialog.SortSelectListener;

/**
 * audio in normal dir list
 */
public class AudioListActivity extends BaseMediaListActivity {
    /**
     * Id of the media being pushed, or -1 for none. Both push click handlers treat -1 as no match,
     * and StopMediaPushEvent resets the id to it.
     */
    private int currentPlayId = -1;
    private ContentResolver contentResolver;
    /**
     * Set from the open_from_playlist extra; once both lists have loaded, the list scrolls to the
     * playing row and the flag is cleared.
     */
    private boolean openFromPlaylist;
    /**
     * These two fields hold the result of NetworkUtils.isListEmpty for the last normal and
     * recorded loads; updateEmptyView reads both.
     */
    private boolean hasNormalAudio;
    /**
     * Per-reload completion flags, cleared at the start of reloadVideoLists; the empty view and
     * the playlist scroll wait until both are true.
     */
    private boolean normalLoaded = false;
    private boolean hasRecordAudio;
    private boolean recordLoaded = false;
    private TextView headerCountView;
    private View recordHeaderView;
    /**
     * Index of the chosen sort option, read from SortUtils on each reload and passed to the sort
     * dialog as the preselected item.
     */
    private int sortType;
    private Comparator sortComparator;
    /**
     * Runs reloads on the thread that created the activity; message 0 is the only one it acts on.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null && msg.what == 0) {
                reloadVideoLists();
            }
        }
    };
    /**
     * Built with a null handler, so onChange runs without a looper of its own; it only schedules
     * message 0 on refreshHandler.
     */
    private ContentObserver mediaObserver = new ContentObserver(null) {

        @Override
        public void onChange(boolean selfChange) {
            // debounce media changes before reloading
            refreshHandler.removeMessages(0);
            // Each change cancels the pending message, so changes at 0, 200 and 400 ms lead to a
            // single reload at 900 ms.
            refreshHandler.sendEmptyMessageDelayed(0, 500L);
        }
    };

    /**
     * Shows the empty view only when both loads reported isListEmpty true, and hides it in every
     * other case. It is called only after both flags are set, so a half-finished reload never
     * changes it.
     */
    private void updateEmptyView() {
        if (hasNormalAudio && hasRecordAudio) {
            showEmptyView(R.string.no_resource, 2131231611);
        } else {
            hideEmptyView();
        }
    }

    /**
     * Builds the recorded-audio header but does not attach it; the recorded-list callback adds or
     * removes it depending on the count. Tag 1 lets reloadVideoLists find the header in the list,
     * and onItemClick2 skips tagged views.
     */
    private void addRecordHeader() {
        View headerView = HeaderViewFactory.createHeaderView(getApplicationContext());
        ImageView headerImageView = (ImageView) headerView.findViewById(R.id.image);
        headerImageView.setImageResource(2131231828);
        TextView headerTextView = (TextView) headerView.findViewById(R.id.text);
        headerTextView.setText(R.string.playlist_recorded_audio_title);
        headerCountView = (TextView) headerView.findViewById(R.id.summarys);
        // The count starts at 0 until the recorded list reports its size.
        setHeaderCount(0);
        headerView.setTag(1);
        recordHeaderView = headerView;

        headerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getApplicationContext(), RecordAudioListActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Chinese text joins the count straight to the unit string. Other languages trim the string
     * and put one space before it, so a count of 5 reads as 5, a space, then the unit.
     */
    private void setHeaderCount(int count) {
        String strAudio = getResources().getString(2131756243);
        if (NetworkUtils.isChineseLanguage(this)) {
            headerCountView.setText(count + strAudio);
        } else {
            headerCountView.setText(count + " " + strAudio.trim());
        }
    }

    /**
     * update current playing text display as different color
     */
    protected void updateCurrPlay() {
        Logger2.debug("AudioListActivity", "updateCurrPlay()");
        if (adapter != null) {
            adapter.setPlayingId(currentPlayId);
            adapter.notifyDataSetChanged();
        }
        if (searchAdapter != null) {
            searchAdapter.setPlayingId(currentPlayId);
            searchAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void search(String searchKey) {
        onSearchStart();
        // a whitespace-only key shows an empty result
        if (Pattern.compile("\\s+").matcher(searchKey).find() && searchKey.trim().length() == 0) {
            showSearchResult(null, searchKey);
            return;
        }
        // An empty key matches no whitespace and also reaches the loader. Matches are sorted with
        // the comparator from the last reload or sort choice before display; a null list goes to
        // showSearchResult unsorted.
        AudioLoader.getInstance()
           .loadByNameAsync(getApplicationContext(), searchKey, new ListConsumer<AudioBean>() {
                @Override
                public void handleList(List<AudioBean> data) {
                    if (data != null) {
                        Collections.sort(data, sortComparator);
                    }
                    showSearchResult(data, searchKey);
                }
            });

    }

    /**
     * load the normal and recorded audio lists
     */
    @Override
    public void reloadVideoLists() {
        // Both flags drop first, so updateEmptyView and the playlist scroll wait for this reload's
        // two results, in whichever order they arrive.
        normalLoaded = false;
        recordLoaded = false;
        // The order is reread from SortUtils each time, so a choice saved in the dialog applies to
        // every later reload.
        sortType = SortUtils.getAudioSortType();
        sortComparator = SortUtils.getComparator(sortType);
        AudioLoader.getInstance()
           .findAllNoRecordAudioListAsync(getApplicationContext(), new ImageDataCallback<AudioBean>() {
                @Override
                public void onDataLoaded(List<AudioBean> data) {
                    normalLoaded = true;
                    hasNormalAudio = NetworkUtils.isListEmpty(data);
                    // Only the second of the two callbacks to finish refreshes the empty view.
                    if (recordLoaded) {
                        updateEmptyView();
                    }
                    Logger2.debug("AudioListActivity", " findAllNoRecordAudioListAsyn no record " + " file dataList getData() ");
                    // videoList and data are the same list, so sorting data below also sorts
                    // videoList.
                    videoList = data;
                    // If the adapter does not exist yet, the list is still stored but left
                    // unsorted and not shown.
                    if (adapter != null) {
                        if (data != null) {
                            Collections.sort(data, sortComparator);
                        }
                        adapter.setData(videoList);
                        adapter.setPlayingId(currentPlayId);
                        adapter.notifyDataSetChanged();
                    }
                }
            });

        AudioLoader.getInstance()
           .findAllRecordAudioListAsync(getApplicationContext(), new ImageDataCallback<AudioBean>() {
                @Override
                public void onDataLoaded(List<AudioBean> data) {

                    Logger2.debug("AudioListActivity", " findAllRecordAudioListAsyn record " + " file dataList getData() ");
                    recordLoaded = true;
                    hasRecordAudio = NetworkUtils.isListEmpty(data);
                    if (normalLoaded) {
                        updateEmptyView();
                    }
                    if (data != null) {
                        int recordAudioCount = data.size();
                        // Zero recorded items detach the header. Otherwise the header found by tag
                        // 1 gets the new count, or, if it is not attached yet, it is added and
                        // then counted. A null list detaches it as well.
                        if (recordAudioCount == 0) {
                            ((VivoListView) listView).removeHeaderView(recordHeaderView);
                        } else if (((VivoListView) listView).findViewWithTag(1) != null && headerCountView != null) {
                            setHeaderCount(recordAudioCount);
                        } else if (recordHeaderView != null && headerCountView != null) {
                            ((VivoListView) listView).addHeaderView(recordHeaderView);
                            setHeaderCount(recordAudioCount);
                        }
                    } else {
                        ((VivoListView) listView).removeHeaderView(recordHeaderView);
                    }
                }
            });
    }

    @Override
    public void onItemClick2(AdapterView parent, View view, int position, long id) {
        if (view == null) {
            return;
        }
        int seekPosition = position;
        // Only views with a null tag start playback; the recorded header carries tag 1 and is
        // handled by its own click listener.
        Integer tag = (Integer) view.getTag();
        Logger2.i("AudioListActivity", "  onItemClick()  tag  =  " + tag);
        if (tag == null) {
            // audio starts playing
            Logger2.debug("AudioListActivity", "  onItemClick()" + "   video  play  click");
            if (videoList == null) {
                return;
            }
            // List positions include header rows; with one header, position 3 is videoList index
            // 2.
            seekPosition = seekPosition - ((VivoListView) listView).getHeaderViewsCount();
            // Taps that fall outside the list after the header shift are ignored.
            if (seekPosition < 0 || seekPosition >= videoList.size()) {
                return;
            }
            // Tapping the track already being pushed only asks observers to show the player,
            // instead of pushing it again.
            if (currentPlayId != -1 && currentPlayId == ((AudioBean) videoList.get(seekPosition))
                                                     .getId()) {
                UpnpApplication.getInstance()
                               .notifyShowPlayObservers();
                return;
            }
            Logger2.debug("AudioListActivity", "  new  AudioPushBiz   ");
            // The cursor pairs the full list with the start index rather than pushing a single
            // track.
            ListCursor audioPlayModel = new ListCursor(videoList, seekPosition);
            AudioPushBiz.getInstance(getApplicationContext())
                            .push(audioPlayModel);
            EventTracker.trackSingleEvent("A108|8|1|10", null);
        }
    }

    @Override
    public void onSearchItemClick(AdapterView parent, View view, int position, long id) {
        // audio play
        if (searchResults == null) {
            return;
        }
        // The search list has no header rows, so position indexes searchResults directly.
        if (position < 0 || position >= searchResults.size()) {
            return;
        }

        // Same playing-row check as the main list, applied to searchResults.
        MediaBaseBean bean = (AudioBean) searchResults.get(position);
        if (currentPlayId != -1 && currentPlayId == bean.getId()) {
            UpnpApplication.getInstance()
                           .notifyShowPlayObservers();
            return;
        }
        Logger2.i("AudioListActivity", "   serach  listview  item click  " + bean.getDiaplayName());
        // This cursor holds the search results, not the main list.
        ListCursor audioPlayModel = new ListCursor(searchResults, position);
        AudioPushBiz.getInstance(getApplicationContext())
                        .push(audioPlayModel);
    }

    /**
     * Handles the event bus's PlayNextOrPreEvent; the highlight is redrawn only when the id
     * actually changes.
     */
    public final void onBusEvent(PlayNextOrPreEvent message) {
        Logger2.debug("AudioListActivity", " onBusEvent()  :   PlayNextOrPreEvent");
        int id = message.id;
        if (id != currentPlayId) {
            currentPlayId = id;
            updateCurrPlay();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading the extra is guarded; on failure openFromPlaylist stays false.
        try {
            Intent intent = getIntent();
            openFromPlaylist = intent.getBooleanExtra("open_from_playlist", false);
        } catch (Exception e) {
            Logger2.e("AudioListActivity", "onCreate getExtra e : " + e);
        }
        // Registration lets both onBusEvent methods receive play and stop events; onDestroy
        // unregisters.
        EventBus.getDefault()
                .register(this);
        // Seeding from the current push keeps the playing row highlighted when the screen is
        // reopened during a push.
        MediaBaseBean lastPlayingItem = AudioPushBiz.getInstance(getApplicationContext())
                       .getCurrentMedia();
        if (lastPlayingItem != null) {
            currentPlayId = lastPlayingItem.getId();
        }
        contentResolver = getApplicationContext().getContentResolver();
        // Passing true also reports changes under descendant URIs of the audio URI.
        contentResolver.registerContentObserver(MediaStoreContracts.AudioUris.CONTENT_URI, true, mediaObserver);
        addRecordHeader();
        // Every data change checks this, but the scroll waits until both lists have loaded, and
        // clearing the flag makes it run once.
        listView.setDataChangedListener(new UpnpListView.DataChangedListener() {
            @Override
            public void onSuccess() {
                if (openFromPlaylist && recordLoaded && normalLoaded) {
                    scrollToPlayingItem(currentPlayId);
                    openFromPlaylist = false;
                }
            }
        });
        EventTracker.trackSingleEvent("A108|11|1|7", new PageNameReportBean("3"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending reloads are dropped so none runs after the activity is destroyed.
        if (refreshHandler != null) {
            refreshHandler.removeCallbacksAndMessages(null);
            refreshHandler = null;
        }
        contentResolver.unregisterContentObserver(mediaObserver);
        EventBus.getDefault()
                .unregister(this);
    }

    /**
     * A reused instance already holds its lists, so the scroll to the playing row happens at once
     * instead of waiting for a load.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openFromPlaylist = intent.getBooleanExtra("open_from_playlist", false);
        if (!openFromPlaylist) {
            return;
        }
        scrollToPlayingItem(currentPlayId);
        openFromPlaylist = false;
    }

    @Override
    public void setupAdapters() {
        // Both adapters start without data; reloadVideoLists and search fill them.
        adapter = new AudioListAdapter(getApplicationContext(), null);
        searchAdapter = new AudioListAdapter(getApplicationContext(), null);
        ((AudioListAdapter) adapter).setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Logger2.debug("AudioListActivity", "AudioListAdapter :mNormalListAdapter " + "position=" + position);
                MediaBaseBean bean = (AudioBean) videoList.get(position);
                int testId = bean.getId();
                String path = bean.getPath();
                Uri playUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, testId);
                MediaListHolder.setMediaList(videoList);
                Intent playIntent = new Intent();
                playIntent.setClass(getBaseContext(), UpnpVideoPlayer.class);
                playIntent.setDataAndType(playUri, path);
                playIntent.putExtra("position", position);
                startActivity(playIntent);
                Logger2.debug("AudioListActivity", "  onNormalListItemClick  " + " testId=" + testId + "   uri=" + playUri + "   path=" + path);
            }
        });

        ((AudioListAdapter) searchAdapter).setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Logger2.debug("AudioListActivity", "mSearchListAdapter :" + " mSearchListAdapter() " + "position=" + position);
                MediaBaseBean bean = (AudioBean) searchResults.get(position);
                int testId = bean.getId();
                String path = bean.getPath();
                Uri playUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, testId);
                MediaListHolder.setMediaList(searchResults);
                Intent playIntent = new Intent();
                playIntent.setClass(getBaseContext(), UpnpVideoPlayer.class);
                playIntent.setDataAndType(playUri, path);
                playIntent.putExtra("position", position);
                startActivity(playIntent);
                Logger2.debug("AudioListActivity", "  mSearchListAdapter  " + " testId=" + testId + "   uri=" + playUri + "   path=" + path);
            }
        });
        ((VivoListView) listView).setAdapter(adapter);
        searchListView.setAdapter(searchAdapter);
    }

    @Override
    public void setupSearchView(SearchView searchView) {
        searchView.setSearchHint(getString(R.string.search_audio_hint));
    }

    @Override
    public void setupTitle(BbkTitleView bbkTitle) {
        bbkTitle.setCenterText(getResources().getString(R.string.audio));
    }

    @Override
    protected void showSortDialog() {
        String title = this.getString(R.string.sort_dialog_title);
        DialogUtils.showSortDialog(this, R.array.music_sort, sortType, title, new SortSelectListener() {
            @Override
            public void onSortSelected(int position) {
                // Reselecting the current order does nothing. The saved type is what the next
                // reloadVideoLists reads; only the main list is re-sorted here, not the search
                // results.
                if (position != sortType) {
                    sortType = position;
                    SortUtils.saveAudioSortType(sortType);
                    sortComparator = SortUtils.getComparator(sortType);
                    if (videoList != null) {
                        Collections.sort(videoList, sortComparator);
                        adapter.setData(videoList);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        EventTracker.trackSingleEvent("A108|11|2|10", new PageNameReportBean("3"));
    }

    /**
     * A confirmed stop clears the current id so no row stays highlighted.
     */
    public final void onBusEvent(StopMediaPushEvent message) {
        Logger2.debug("AudioListActivity", " onBusEvent()  :   StopMediaPushEvent");
        if (message.stopped) {
            currentPlayId = -1;
            updateCurrPlay();
        }

    }
}
