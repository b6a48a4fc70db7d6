/*
 * Shows the image folders found on the device as a list and opens a grid of one folder's images
 * when a row is tapped. onCreate builds the title bar and an adapter with no data, then asks
 * DirectoryLoader for the folders. The load callback stores them in imageDirList, gives them to
 * the adapter and shows or hides the empty-page views. A media-store observer is registered in
 * onCreate and removed in onDestroy; it schedules a delayed reload through the handler, so the
 * list follows changes to stored images. Each onResume checks that the disclaimer has been
 * accepted and, if not, shows a dialog that restarts or closes the screen.
 */
package com.vivo.upnpserver.activity;

import loader.DirectoryLoader;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vivo.common.BbkTitleView;
import com.vivo.common.animation.HoldingLayout;
import com.vivo.common.animation.SearchView;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.bean.ImageDirBean;
import com.vivo.upnpserver.utils.ActivityUtils;
import com.vivo.upnpserver.utils.ButtonUtils;
import com.vivo.upnpserver.utils.DialogUtils;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.MediaStoreContracts;
import com.vivo.upnpserver.utils.NetworkUtils;
import com.vivo.upnpserver.utils.ResourceUtils;

import adapter.ImageDirAdapter;

import callback.ImageDataCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import callback.ClickAction;
import callback.DialogActionListener;

/**
 * 相片列表。
 */
public class OthersImageListActivity extends Activity implements AdapterView.OnItemClickListener {
    /**
     * 相册视图。
     */
    private ListView listView;

    /**
     * 相册适配器。
     */
    private ImageDirAdapter imageDirAdapter;

    /**
     * 响应滑动至顶部的标题。
     */
    private BbkTitleView titleView;

    /**
     * 空页面文本。
     */
    private TextView emptyText;

    /**
     * 空页面图片。
     */
    private ImageView emptyImage;

    /**
     * Folders from the last completed load, or null until the first callback runs; onItemClick
     * indexes it with the same positions the adapter shows.
     */
    List<ImageDirBean> imageDirList = null;

    /**
     * 内容提供者。
     */
    private ContentResolver contentResolver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews branches on isPad in the same way, so each layout must contain the ids that
        // its branch looks up.
        int layoutResId = NetworkUtils.isPad() ? R.layout.ui_others_image_list_pad : R.layout.ui_others_image_list;
        setContentView(layoutResId);
        // Views must exist before loadData, because the load callback writes to emptyText and
        // emptyImage without null checks.
        initViews();
        loadData();

        contentResolver = getApplicationContext().getContentResolver();
        // Passing true also reports changes to URIs under the image content URI, so edits to
        // single images trigger a reload as well.
        contentResolver.registerContentObserver(MediaStoreContracts.ImageUris.CONTENT_URI, true, contentObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any reload still waiting in the queue, so loadData does not run after destruction;
        // unregistering next stops new reloads from being queued.
        handler.removeMessages(0);
        contentResolver.unregisterContentObserver(contentObserver);
    }

    /**
     * 初始化控件。
     */
    private void initViews() {
        // On the pad layout the title bar comes from the HoldingLayout header map under the key
        // "BbkTitleView", and the header's search view is hidden because this screen has no
        // search.
        if (NetworkUtils.isPad()) {
            HoldingLayout holdingLayout = (HoldingLayout) findViewById(R.id.holding_layout);
            Map<String, View> views = holdingLayout.getHeaderSubViews();
            titleView = (BbkTitleView) views.get("BbkTitleView");
            SearchView searchView = (SearchView) views.get("SearchView");
            if (searchView != null) {
                searchView.setVisibility(View.GONE);
            }
        } else {
            titleView = (BbkTitleView) findViewById(R.id.title_bar);
        }

        String mPlayListText = getResources().getString(R.string.ui_others_image_list);
        titleView.setCenterText(mPlayListText);
        titleView.showLeftButton();
        titleView.setLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK);
        titleView.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OthersImageListActivity.this.finish();
            }
        });

        emptyText = (TextView) findViewById(R.id.tv_empty);
        emptyImage = (ImageView) findViewById(R.id.iv_empty_Image);

        listView = (ListView) findViewById(R.id.image_dir_list);
        // The adapter starts without data; the load callback fills it through setData.
        imageDirAdapter = new ImageDirAdapter(this, null);
        listView.setAdapter(imageDirAdapter);
        listView.setOnItemClickListener(this);
        titleView.setOnTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.smoothScrollToPosition(0);
            }
        });

        // 添加辅助功能描述
        String mBackText = ResourceUtils.getString(R.string.back);
        ButtonUtils.setContentDescription(titleView.getLeftButton(), mBackText);
    }

    public void loadData() {
        new DirectoryLoader().load(getApplicationContext(), new ImageDataCallback<ImageDirBean>() {

            @Override
            public void onDataLoaded(List<ImageDirBean> dataList) {
                // A null result becomes an empty list, so the size log and imageDirList never see
                // null and the screen falls back to the empty state.
                if (dataList == null) {
                    dataList = new ArrayList<ImageDirBean>();
                }

                Logger2.info("OthersImageListActivity", "    dataList  size  =  " + dataList.size());

                imageDirList = dataList;
                if (imageDirAdapter != null) {
                    imageDirAdapter.setData(imageDirList);
                    imageDirAdapter.notifyDataSetChanged();
                }
                // The empty image is shown or hidden only on pads; INVISIBLE keeps the views'
                // space in the layout when data is present.
                if (NetworkUtils.isListEmpty(dataList)) {
                    emptyText.setVisibility(View.VISIBLE);
                    if (NetworkUtils.isPad()) {
                        emptyImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    emptyText.setVisibility(View.INVISIBLE);
                    if (NetworkUtils.isPad()) {
                        emptyImage.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }, 1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String bucketName = imageDirList.get(position).getDirName();
        Intent intent = new Intent(this, ImageGridActivity.class);
        // The bucket id is narrowed to int for the "bucket_id" extra and sent with the folder name
        // under "image_dir_name".
        intent.putExtra("bucket_id", (int) imageDirList.get(position).getBucketId());
        intent.putExtra("image_dir_name", bucketName);
        startActivity(intent);
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // What 0 is the only message used, and every reload requested by the observer arrives
            // here.
            if (msg.what == 0) {
                loadData();
            }
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
        }
    };

    /**
     * 媒体库监听，处理刷新事件。
     */
    private ContentObserver contentObserver = new ContentObserver(null) {
        public void onChange(boolean selfChange) {
            // Clearing the pending message before queuing a new one coalesces bursts: changes at
            // 0, 200 and 400 ms produce a single reload at 900 ms. The observer has no handler of
            // its own, and this handler, created with the activity, runs loadData on the main
            // thread.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 500);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // 未同意免责声明 拒绝后退出
        if (!NetworkUtils.hasAgreedDisclaimer(OthersImageListActivity.this)) {
            // This runs on every resume until the disclaimer is accepted. Agreeing stores the
            // acceptance and restarts the activity, disagreeing closes it, and the third callback
            // opens DisClaimerActivity.
            DialogUtils.showDisclaimerDialog(OthersImageListActivity.this, new DialogActionListener() {

                @Override
                public void onAgree() {
                    // 同意免责声明
                    NetworkUtils.acceptDisclaimer(OthersImageListActivity.this);
                    ActivityUtils.restart(OthersImageListActivity.this);
                }

                @Override
                public void onDisagree() {
                    OthersImageListActivity.this.finish();
                }
            }, new ClickAction() {

                @Override
                public void onClick() {
                    Intent intent = new Intent(OthersImageListActivity.this, DisClaimerActivity.class);
                    startActivity(intent);
                }

            });

        }
    }
}
