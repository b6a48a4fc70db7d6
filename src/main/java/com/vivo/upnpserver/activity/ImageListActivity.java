/*
 * Shows the device's image folders in a list topped by three header rows (a preview row, a select
 * row that shows how many images are selected, and an other row), and opens the matching screen
 * when a row is tapped. Loading goes through DirectoryLoader, whose callback swaps the adapter's
 * data and then either rebuilds the headers when there are folders or shows the empty views. A
 * media-store observer and the storage-permission callbacks all lead back into loadImageList; the
 * observer goes through a handler message sent with a 500 ms delay. The selected count is read
 * from the shared SelectedImageManager and refreshed whenever an ImageSelectUpdateEvent arrives on
 * the event bus, which is registered in onCreate and unregistered in onDestroy.
 */
package com.vivo.upnpserver.activity;

import loader.DirectoryLoader;
import media.SelectedImageManager;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.report.EventTracker;

import com.vivo.common.BbkTitleView;
import com.vivo.common.animation.HoldingLayout;
import com.vivo.common.animation.SearchView;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.bean.ImageDirBean;
import com.vivo.upnpserver.events.EventBus;
import com.vivo.upnpserver.events.ImageSelectUpdateEvent;
import com.vivo.upnpserver.report.bean.PageNameReportBean;
import com.vivo.upnpserver.utils.ActivityUtils;
import com.vivo.upnpserver.utils.ButtonUtils;
import com.vivo.upnpserver.utils.DialogUtils;
import com.vivo.upnpserver.utils.HeaderViewFactory;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.MediaStoreContracts;
import com.vivo.upnpserver.utils.NetworkUtils;
import com.vivo.upnpserver.utils.PermissionUtils;
import com.vivo.upnpserver.utils.ResourceUtils;

import adapter.ImageDirAdapter;

import callback.ImageDataCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import callback.ClickAction;
import callback.DialogActionListener;

public class ImageListActivity extends Activity implements AdapterView.OnItemClickListener {
    private BbkTitleView titleView;
    private ListView listView;
    private ImageDirAdapter adapter;
    private ImageView emptyImageView;
    private TextView emptyTextView;
    private View selectHeaderView;
    private TextView countTextView;
    private ContentResolver contentResolver;
    /**
     * Holds the last list given to the adapter by the loader callback. It stays null until the
     * first load finishes, and onItemClick indexes it with header-adjusted positions.
     */
    List<ImageDirBean> dataList = null;
    private View previewHeaderView;
    private View otherHeaderView;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so message 0 runs loadImageList there. Message 0 is the only one it acts
     * on.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                loadImageList();
            }
        }
    };
    // 媒体库观察者
    private ContentObserver mediaObserver = new ContentObserver(null) {

        // The observer has no handler of its own, so this can run on any thread; it only posts to
        // the main-thread handler. Removing a pending message 0 first collapses a burst of
        // changes: changes at 0, 200 and 400 ms cause one reload at 900 ms.
        @Override
        public void onChange(boolean selfChange) {
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 500);
        }
    };

    /**
     * Adds the headers in a fixed order: preview, select, other. The select row is therefore the
     * second header, and folder rows start after getHeaderViewsCount positions.
     */
    private void initHeaderViews() {
        addPreviewHeaderView();
        addSelectHeaderView();
        addOtherHeaderView();
    }

    private void addOtherHeaderView() {
        otherHeaderView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dlna_image_other_layout, null);
        listView.addHeaderView(otherHeaderView);
    }

    private void addPreviewHeaderView() {
        previewHeaderView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dlna_image_preview_layout, null);
        listView.addHeaderView(previewHeaderView);
    }

    /**
     * Tag 0 is how onItemClick recognises a tap on this row. countTextView is assigned before
     * updateSelectedCount, so the count is already filled in when the header is added.
     */
    private void addSelectHeaderView() {
        selectHeaderView = HeaderViewFactory.createHeaderView(getApplicationContext());
        selectHeaderView.setTag(0);
        String desc = getResources().getString(R.string.image_select);
        ((TextView) selectHeaderView.findViewById(R.id.text)).setText(desc);
        ((ImageView) selectHeaderView.findViewById(R.id.image)).setImageResource(R.drawable.dlna_audio_select);
        ((ImageView) selectHeaderView.findViewById(R.id.select)).setVisibility(View.VISIBLE);
        countTextView = selectHeaderView.findViewById(R.id.summarys);
        updateSelectedCount();
        listView.addHeaderView(selectHeaderView);
    }

    /**
     * Must run after setContentView. On pads the title bar sits inside the HoldingLayout header,
     * whose SearchView is hidden; on other devices the layout has its own title_view. The adapter
     * starts with no data and is attached before any header exists.
     */
    private void initViews() {
        if (NetworkUtils.isPad()) {
            HoldingLayout holdLayout = findViewById(R.id.holding_layout);
            Map<String, View> headerSubViews = holdLayout.getHeaderSubViews();
            titleView = (BbkTitleView) headerSubViews.get("BbkTitleView");
            SearchView searchView = (SearchView) headerSubViews.get("SearchView");
            searchView.setVisibility(View.GONE);
         } else {
            titleView = (BbkTitleView) findViewById(R.id.title_view);
         }
        String name = getResources().getString(R.string.image);
        titleView.setCenterText(name);
        titleView.showLeftButton();
        titleView.setLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK);
        titleView.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        emptyTextView = findViewById(R.id.empty_text);
        emptyImageView = findViewById(R.id.empty_image);
        listView = findViewById(R.id.list_view);
        adapter = new ImageDirAdapter(this, null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Tapping the title scrolls back to position 0, which is the first header when headers are
        // present.
        titleView.setOnTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.smoothScrollToPosition(0);
            }
        });

        ButtonUtils.setContentDescription(titleView.getLeftButton(), ResourceUtils.getStringById(R.string.back_desc));
    }

    /**
     * Each header is removed only if it has been created. Every load calls this first, so repeated
     * loads do not stack duplicate headers.
     */
    private void removeHeaderViews() {
        if (selectHeaderView != null) {
            listView.removeHeaderView(selectHeaderView);
        }
        if (previewHeaderView != null) {
            listView.removeHeaderView(previewHeaderView);
        }
        if (otherHeaderView != null) {
            listView.removeHeaderView(otherHeaderView);
        }
    }

    /**
     * Request code 1002 ties this request to onRequestPermissionsResult and onActivityResult. When
     * the permission is already held, the list is loaded right away.
     */
    private void checkStoragePermission() {
        if (!PermissionUtils.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE, ImageListActivity.this)) {
            PermissionUtils.requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 1002, this);
        } else {
            loadImageList();
        }
    }

    /**
     * getQuantityString chooses the plural form from count and also passes count as the format
     * argument, so 1 and 5 can produce different wording. countTextView is null until the select
     * header is built, and calls before then skip the text update.
     */
    private void updateSelectedCount() {
        int count = SelectedImageManager.getInstance().getCount();
        String selectedCount = getResources().getQuantityString(R.plurals.select_image_format, count, count);
        if (countTextView != null) {
            countTextView.setText(selectedCount);
        }
    }

    /**
     * Each call creates a new DirectoryLoader and passes 0 through as the last argument. The
     * callback treats a null result as an empty list, so the size log and the adapter never see
     * null.
     */
    public void loadImageList() {
        DirectoryLoader imageLoader = new DirectoryLoader();
        imageLoader.load(getApplicationContext(), new ImageDataCallback<ImageDirBean>() {
            @Override
            public void onDataLoaded(List<ImageDirBean> data) {
                if (data == null) {
                    data = new ArrayList<>();
                }

                Logger2.info("ImageListActivity", "    dataList  size  =  " + data.size());
                dataList = data;
                if (adapter != null) {
                    adapter.setData(dataList);
                    adapter.notifyDataSetChanged();
                }
                // On an empty result all headers are removed and the empty text is shown, with the
                // empty image shown only on pads. On a non-empty result the headers are removed
                // and added again, which also refreshes the count.
                if (NetworkUtils.isListEmpty(data)) {
                    removeHeaderViews();
                    emptyTextView.setVisibility(View.VISIBLE);
                    if (NetworkUtils.isPad()) {
                        emptyImageView.setVisibility(View.VISIBLE);
                    }
                } else {
                    removeHeaderViews();
                    initHeaderViews();
                    emptyTextView.setVisibility(View.INVISIBLE);
                    if (NetworkUtils.isPad()) {
                        emptyImageView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }, 0);
    }

    /**
     * For request code 1002, the permission is checked again on return. The screen closes if it is
     * still missing; otherwise the list reloads.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1002) {
            if (!PermissionUtils.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE, ImageListActivity.this)) {
                finish();
            } else {
                loadImageList();
            }
        }
    }

    /**
     * Runs on each event delivered by the bus after registration in onCreate. Only the count text
     * changes; the folder list is not reloaded.
     */
    public final void onBusEvent(ImageSelectUpdateEvent event) {
        Logger2.debug("ImageListActivity", "onBusEvent   ImageSelectUpdateEvent");
        updateSelectedCount();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first so that selection updates reach the screen for its whole lifetime. It
        // is paired with unregister in onDestroy.
        EventBus.getInstance().register(this);
        int layoutId;
        if(NetworkUtils.isPad()){
            layoutId=R.layout.dlna_image_list_blur;
        } else {
            layoutId=R.layout.dlna_image_list_layout;
        }
        setContentView(layoutId);
        initViews();
        // The list is loaded here whatever the permission state. checkStoragePermission then
        // either loads it a second time, when the permission is held, or asks for it.
        loadImageList();
        checkStoragePermission();
        contentResolver = getApplicationContext().getContentResolver();
        // notifyForDescendants is true, so changes under any child URI of the image collection
        // also trigger the observer.
        contentResolver.registerContentObserver(MediaStoreContracts.ImageUris.CONTENT_URI, true, mediaObserver);
        // 上报页面名称
        EventTracker.trackSingleEvent("A108|11|1|7", new PageNameReportBean("2"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
        // Dropping a pending message 0 keeps a queued reload from running after destruction.
        // Unregistering the observer stops new messages from being posted. contentResolver was set
        // in onCreate.
        handler.removeMessages(0);
        contentResolver.unregisterContentObserver(mediaObserver);
    }

    /**
     * Positions count the headers first, so p indexes dataList: with three headers, position 3
     * gives p 0, the first folder. Taps with p outside dataList fall through to the header check.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        Logger2.info("ImageListActivity", " position  =   " + position);
        if (v == null) {
            return;
        }
        int p = position - listView.getHeaderViewsCount();
        if(p >= 0 && p < dataList.size()) {
            if(dataList.get(p).getType() == ImageDirBean.TYPE_IMAGE) {
                // The bucket id is narrowed to int before it is stored under bucket_id, so the
                // receiver has to read that extra as an int.
                int buckedId = (int) dataList.get(p).getBucketId();
                String dirName = dataList.get(p).getDirName();
                Intent intent = new Intent(ImageListActivity.this, ImageGridActivity.class);
                intent.putExtra("bucket_id", buckedId);
                intent.putExtra("image_dir_name", dirName);
                startActivity(intent);
            } else if(dataList.get(p).getType() == ImageDirBean.TYPE_OTHERS) {
                // If starting the others screen throws, the exception is logged and not rethrown.
                try {
                    Intent others = new Intent(ImageListActivity.this, OthersImageListActivity.class);
                    startActivity(others);
                } catch (Exception e) {
                    Logger2.error("ImageListActivity", "ClassNotFoundException : " + e.getMessage());
                }
            }
            return;
        }
        // Only the select header carries tag 0; the other headers have no tag and are ignored.
        // With images already selected the preview opens, otherwise the editor for choosing images
        // opens.
        if (v.getTag() != null && 0 == (int) v.getTag()) {
            if (SelectedImageManager.getInstance().getCount() > 0) {
                Intent it = new Intent(getApplicationContext(), SelectImagePreviewActivity.class);
                startActivity(it);
            } else {
                Intent it = new Intent(getApplicationContext(), SelectImageEditActivity.class);
                startActivity(it);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // grantResults can be empty when the request is interrupted, hence the length check. On a
        // denial the screen closes if the system would show a rationale; otherwise PermissionUtils
        // handles the denial.
        if (requestCode == 1002) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Logger2.debug("ImageListActivity", "read storage permission granted");
                loadImageList();
            } else {
                Logger2.debug("ImageListActivity", "read storage permission refused");
                if (PermissionUtils.shouldShowRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    finish();
                } else {
                    PermissionUtils.onPermissionDenied(1002, this, true);
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * The dialog appears on every resume until the disclaimer is accepted. Agreeing records
     * acceptance and runs app initialisation, disagreeing closes the screen, and the extra click
     * action opens the full disclaimer screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!NetworkUtils.isDisclaimerAccepted(this)) {
            DialogUtils.showDisclaimerDialog(this, new DialogActionListener() {
                @Override
                public void onAgree() {
                    NetworkUtils.acceptDisclaimer(ImageListActivity.this);
                    ActivityUtils.initAppAfterAccept(ImageListActivity.this);
                }

                @Override
                public void onDisagree() {
                    ImageListActivity.this.finish();
                }
            }, new ClickAction() {
                @Override
                public void onClick() {
                    Intent intent = new Intent(ImageListActivity.this, DisClaimerActivity.class);
                    ImageListActivity.this.startActivity(intent);
                }
            });
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses any permission dialog that PermissionUtils is showing whenever the screen
        // stops.
        PermissionUtils.dismissPermissionDialog();
    }
}
