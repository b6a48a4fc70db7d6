/*
 * Shows the images of one bucket, chosen by the bucket_id extra, in a grid under a header row,
 * sorted in a saved order. onCreate builds the views, starts an async load and registers an
 * observer on the image URI. Bursts of changes from that observer become one reload on
 * refreshHandler. The sort button is refused while images are being pushed; otherwise the dialog
 * re-sorts the loaded list in place. A tap pushes the whole list from the tapped index through
 * ImagePushBiz, with auto slide and looping switched off.
 */
package com.vivo.upnpserver.activity;

import app.video.query.ImageLoader;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import app.report.EventTracker;

import com.vivo.common.BbkTitleView;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.bean.ListCursor;
import com.vivo.upnpserver.bean.ImageBean;
import com.vivo.upnpserver.report.bean.ImageTypeReportBean;
import com.vivo.upnpserver.report.bean.PageNameReportBean;
import com.vivo.upnpserver.utils.ResourceUtils;
import com.vivo.upnpserver.utils.DialogUtils;
import com.vivo.upnpserver.utils.ButtonUtils;
import com.vivo.upnpserver.utils.MediaStoreContracts;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.NetworkUtils;
import com.vivo.upnpserver.utils.SortUtils;
import com.vivo.upnpserver.view.HeaderGridView;

import adapter.ImageGridAdapter;

import callback.ImageDataCallback;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.cast.ImagePushBiz;

import dialog.SortSelectListener;

/**
 * media activity
 */
public class ImageGridActivity extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Last loaded list, passed to the adapter and re-sorted in place; it stays null until a load
     * returns data.
     */
    private List<ImageBean> images = null;
    /**
     * This is -1 when the intent has no bucket_id extra.
     */
    private int bucketId;
    private String dirName;
    private ImageGridAdapter adapter;
    private HeaderGridView gridView;
    private ContentResolver contentResolver;
    private View headerView;
    private int sortType;
    private Comparator comparator;
    private BbkTitleView titleView;
    /**
     * Reloads on the thread that created the activity; only message 0 triggers a reload.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null && msg.what == 0) {
                loadImages();
            }
        }
    };
    private ContentObserver mediaObserver = new ContentObserver(null) {

        @Override
        public void onChange(boolean selfChange) {
            // debounce media changes before reloading
            refreshHandler.removeMessages(0);
            // Each change within 500 ms cancels the pending reload, so changes at 0 and 300 ms
            // give one reload at 800 ms.
            refreshHandler.sendEmptyMessageDelayed(0, 500L);
        }
    };

    private void initViews() {
        titleView = (BbkTitleView) findViewById(R.id.bbk_title_view);
        // Without an image_dir_name extra, the title falls back to the generic image label.
        if (dirName == null) {
            dirName = getResources().getString(R.string.image);
        }
        titleView.setCenterText(dirName);
        titleView.showLeftButton();
        titleView.setLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK);
        titleView.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageGridActivity.this.finish();
            }
        });
        titleView.showRightButton();
        titleView.setRightButtonIcon(2131232092);
        titleView.setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = UpnpApplication.getInstance()
                                                 .getApplicationContext();
                boolean playVisibable = ImagePushBiz.getInstance(context)
                                                        .isPushing();
                // While a push is running, sorting is refused with a toast.
                if (playVisibable) {
                    NetworkUtils.showToast(context, R.string.sort_unavailable_push);
                    return;
                }
                showSortDialog();
            }
        });

        ButtonUtils.setContentDescription(titleView.getLeftButton(),
                                   ResourceUtils.getString(R.string.bbkbar_back));
        ButtonUtils.setContentDescription(titleView.getRightButton(), ResourceUtils.getString(R.string.sort_dialog_title));

        gridView = (HeaderGridView) findViewById(R.id.gridview);
        if (NetworkUtils.needGridPadding()) {
            gridView.setPadding(NetworkUtils.getGridPaddingStart(), 0, NetworkUtils.getGridPaddingEnd(), 0);
        }
        if (NetworkUtils.shouldDisableSpringEffect()) {
            gridView.setSpringEffect(false);
        }
        gridView.setOnItemClickListener(this);
        headerView = LayoutInflater.from(getApplicationContext())
                                         .inflate(R.layout.grid_header_item, null);
        // The header is added with null data and selectable set to false, so it takes the row
        // ahead of the images.
        gridView.addHeaderView(headerView, null, false);
        adapter = new ImageGridAdapter(this, null);
        gridView.setAdapter(adapter);

        // Tapping the title scrolls back to the top.
        titleView.setOnTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gridView.smoothScrollToPosition(0);
            }
        });
    }

    public void loadImages() {
        // The sort type is reread on each load, so a saved choice survives reloads.
        sortType = SortUtils.getImageSortType();
        comparator = SortUtils.getComparator(sortType);
        ImageLoader.getInstance().loadImages(getApplicationContext(),
                bucketId, new ImageDataCallback<ImageBean>() {
            @Override
            public void onDataLoaded(List<ImageBean> data) {
                // A null result keeps the previous list on screen.
                if (data != null) {
                    images = data;
                    Collections.sort(images, comparator);
                    adapter.setData(images);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
    protected void showSortDialog() {
        String title = this.getString(R.string.sort_dialog_title);
        DialogUtils.showSortDialog(this, R.array.music_sort, sortType, title, new SortSelectListener() {
            @Override
            public void onSortSelected(int position) {
                // Reselecting the current order does nothing; a new order is saved for later loads
                // and applied to the loaded list at once.
                if (position != sortType) {
                    sortType = position;
                    SortUtils.saveImageSortType(sortType);
                    comparator = SortUtils.getComparator(sortType);
                    if (images != null) {
                        Collections.sort(images, comparator);
                        adapter.setData(images);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        EventTracker.trackSingleEvent("A108|11|2|10", new PageNameReportBean("2"));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        try {
            Intent intent = getIntent();
            bucketId = intent.getIntExtra("bucket_id", -1);
            dirName = intent.getStringExtra("image_dir_name");
        } catch (Exception e) {
            Logger2.e("ImageGridActivity", "onCreate getExtra e : " + e);
        }
        initViews();
        loadImages();
        // The observer is registered after the first load starts, so only later changes trigger
        // reloads.
        contentResolver = getApplicationContext().getContentResolver();
        contentResolver.registerContentObserver(MediaStoreContracts.ImageUris.CONTENT_URI, true, mediaObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // remove content observer
        contentResolver.unregisterContentObserver(mediaObserver);

        if (refreshHandler != null) {
            refreshHandler.removeCallbacksAndMessages(null);
            refreshHandler = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter item for a grid position is an Integer index into images; a null item is
        // logged and ignored.
        if (parent.getAdapter()
                  .getItem(position) == null) {
            Logger2.e("ImageGridActivity", "   onItemClick() : position invalid ");
            return;
        }
        Logger2.debug("ImageGridActivity", "  new  ImagePushBiz   ");
        int pos = ((Integer) parent.getAdapter()
                                   .getItem(position));
        Logger2.debug("ImageGridActivity", " position  =  " + pos);
        // The cursor carries the whole list and the tapped index.
        ListCursor imagePushBiz = new ListCursor(images, pos);
        ImagePushBiz.getInstance(getApplicationContext())
                                  .pushImages(imagePushBiz);

        // Auto slide and looping are switched off after each push started from this grid.
        ImagePushBiz.getInstance(getApplicationContext())
                        .setAutoSlide(false);
        ImagePushBiz.getInstance(getApplicationContext())
                        .setLoopPlay(false);
        EventTracker.trackSingleEvent("A108|7|1|10",
                new ImageTypeReportBean("1"));
    }
}
