/*
 * Shows a set of images in a pager with a horizontal thumbnail strip, and keeps both in step with
 * the cast session's current image. Images come either from a shared selection or from a bucket
 * load that is then sorted, and refreshData passes them to the pager, the thumbnails and the
 * position label. In right-to-left layouts the pager holds a reversed copy, so pager index and
 * logical index convert by size - index - 1, while thumbnails and the label always use the logical
 * index. Swipes, thumbnail taps and bus events all move currentPosition and notify ImagePushBiz.
 * Moves made by code swap in a fixed-duration Scroller by reflection, and a finger drag restores
 * the original one.
 */
package com.vivo.upnpserver.activity;

import app.video.query.ImageLoader;
import media.SelectedImageManager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.vivo.common.BbkTitleView;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.bean.ImageBean;
import com.vivo.upnpserver.events.EventBus;
import com.vivo.upnpserver.events.ImagePlayNextOrPreEvent;
import com.vivo.upnpserver.events.ImagePptEvent;
import com.vivo.upnpserver.events.StopMediaPushEvent;
import com.vivo.upnpserver.report.bean.ButtonNameReportBean;
import com.vivo.upnpserver.utils.ButtonUtils;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.NetworkUtils;
import com.vivo.upnpserver.utils.ResourceUtils;
import com.vivo.upnpserver.utils.SortUtils;

import app.report.EventTracker;

import adapter.ImagePagerAdapter;
import adapter.ThumbnailAdapter;

import app.upnp.UpnpDeviceManager;

import callback.ImageDataCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import decoration.ItemRangeChange;

import app.cast.ImagePushBiz;

import app.device.RemoteDevice2;

public class SelectedImagePagerActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "SelectedImagePagerActivity";

    /**
     * -1 means no bucket was passed; outside selected-image mode loadImages then loads nothing.
     */
    private int bucketId;
    /**
     * Logical index into images in their natural order, -1 until read from the intent; the label
     * shows it plus one.
     */
    private int currentPosition = -1;
    /**
     * Index of the current image in reversedImages, size - currentPosition - 1; for example, 5
     * images with current 1 give 3.
     */
    private int reversedPosition;

    private List<ImageBean> images;
    /**
     * Built only in right-to-left mode, by refreshData.
     */
    private List<ImageBean> reversedImages;

    private BbkTitleView titleView;
    private ViewPager viewPager;
    private TextView pptButton;
    private TextView positionLabel;

    private RecyclerView thumbnailList;
    private ImagePagerAdapter pagerAdapter;
    private ThumbnailAdapter thumbnailAdapter;

    /**
     * Chosen by SortUtils from sortType and applied only to bucket loads, not to the shared
     * selection.
     */
    private Comparator sortComparator;
    private int sortType;

    /**
     * Scroller found in the pager when initScroller ran; it is put back when a drag starts, so
     * finger swipes keep their own timing.
     */
    private Scroller pagerScroller;
    /**
     * Given duration 0 by initScroller and installed before each move made by code, so those jumps
     * complete at once.
     */
    private ScrollerWithDuration durationScroller;
    /**
     * Null if the reflective lookup failed; pagerScroller and durationScroller then stay null too,
     * and every swap is skipped by their null checks.
     */
    private Field scrollerField;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewpager);
        // Pairs with the unregister in onDestroy; the onBusEvent overloads below handle stop,
        // next/previous and slideshow events.
        EventBus.getDefault().register(this);
        
        Intent intent = getIntent();
        if(intent != null){
            // Missing extras fall back to -1; a failure while reading them is logged and leaves
            // the defaults.
            try {
                bucketId = intent.getIntExtra("bucket_id", -1);
                currentPosition = intent.getIntExtra("image_position",-1);
            } catch (Exception e){
                Logger2.e(TAG,"onCreate getExtra e : "+e);
            }
        }

        Logger2.i(TAG,"   DirId  = "+bucketId+" ,  currentPostion  = "+currentPosition);

        // initViews must come first, because refreshData uses the adapters, pager and label, and
        // in selected-image mode it runs synchronously from loadImages.
        initViews();
        loadImages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        viewPager.J(pageChangeListener);
    }


    public void loadImages() {
        // The shared selection is used as it stands, without sorting.
        if (ImagePushBiz.getInstance(getApplicationContext()).isSelectedImageMode()) {
            images = SelectedImageManager.getInstance().getImages();
            refreshData();
        } else {
            if (bucketId == -1) {
                return;
            }
            sortType = SortUtils.getImageSortType();
            sortComparator = SortUtils.getComparator(sortType);
            // A null result is ignored; otherwise the list is sorted in place before the views are
            // refreshed.
            ImageLoader.getInstance().loadImages(getApplicationContext(), bucketId, new ImageDataCallback<ImageBean>() {
                @Override
                public void onDataLoaded(List<ImageBean> result) {
                    if (result != null) {
                        images = result;
                        Collections.sort(images, sortComparator);
                        refreshData();
                    }
                }
            });
        }
    }


    private void initViews() {
        titleView = findViewById(R.id.title_view);
        String titleName = getResources().getString(R.string.ppt_showing);
        titleView.setCenterText(titleName);
        titleView.showLeftButton();
        titleView.setLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK);
        titleView.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    SelectedImagePagerActivity.this.finish();
            }
        });
        titleView.showRightButton();
        titleView.setRightButtonIcon(R.drawable.title_btn_status_selector);
        titleView.setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //退出推流
                UpnpDeviceManager deviceManager = UpnpDeviceManager.getInstance();
                RemoteDevice2 pusher = deviceManager.getCurrentDevice();
                if (pusher != null) {
                    pusher.stop();
                }
            }
        });
        ButtonUtils.setContentDescription(titleView.getLeftButton(), ResourceUtils.getString(R.string.back));
        ButtonUtils.setContentDescription(titleView.getRightButton(), ResourceUtils.getString(R.string.exit_cast));

        pptButton = findViewById(R.id.play_ppt);
        pptButton.setOnClickListener(this);
        NetworkUtils.adjustTextView(pptButton);
        viewPager = findViewById(R.id.view_pager);

        pagerAdapter = new ImagePagerAdapter(this, null);
        pagerAdapter.setOnItemClickListener(new ImagePagerAdapter.OnItemClickListener() {
            // Does not change the position; it only redraws the thumbnail highlight and the label
            // for currentPosition.
            @Override
            public void onItemClick(View view, int position) {
                updatePageInfo(currentPosition);
            }
        });

        // When an adapter animation ends, the pager is set back to the current item, using the
        // reversed index in right-to-left mode.
        pagerAdapter.setAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                pagerAdapter.resetAnimation();
                if (NetworkUtils.isRtl()) {
                    viewPager.setCurrentItem(reversedPosition);
                } else {
                    viewPager.setCurrentItem(currentPosition);
                }
            }
        });

        viewPager.setAdapter(pagerAdapter);
        viewPager.c(pageChangeListener);

        thumbnailList = findViewById(R.id.thumbnail_list);
        thumbnailList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        thumbnailAdapter = new ThumbnailAdapter(this, new ThumbnailAdapter.ThumbnailClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // Tapping the thumbnail that is already selected only re-sends its position to
                // ImagePushBiz; any other tap updates currentPosition, the highlight and the
                // label, and moves the pager.
                if (thumbnailAdapter.getSelectedPosition() != -1 && thumbnailAdapter.getSelectedPosition() == pos) {
                    ImagePushBiz.getInstance(getApplicationContext()).setCurrentPosition(pos);
                } else {
                    ImagePushBiz settings = ImagePushBiz.getInstance(getApplicationContext());
                    currentPosition = pos;
                    settings.setCurrentPosition(currentPosition);
                    updatePageInfo(currentPosition);

                    if (NetworkUtils.isRtl()) {
                        // 反转后列表中的索引
                        reversedPosition = images.size() - currentPosition - 1;
                        switchToPosition(reversedPosition);
                    } else {
                        switchToPosition(currentPosition);
                    }
                    // While a slideshow is playing, auto-slide is switched on again after the
                    // manual jump.
                    if (settings.isPlaying()) {
                        settings.setAutoSlide(true);
                    }
                }
            }
        });
        thumbnailList.setAdapter(thumbnailAdapter);

        positionLabel = findViewById(R.id.position_label);

        // Runs after the pager is found, because it reads that pager instance's field.
        initScroller();
    }


    private void refreshData() {
        // images must be non-null here; both callers assign it before calling.
        Logger2.i(TAG, "   mList   size  = " + images.size());

        if(NetworkUtils.isRtl()) {
            reversedImages = new ArrayList<>();
            for (int i = images.size() - 1; i >= 0; i--) {
                reversedImages.add(images.get(i));
            }
            // With currentPosition -1 and 4 images this gives 4, one past the end; the pager jump
            // below is skipped in that case.
            reversedPosition = images.size() - currentPosition - 1;
        }

        if (pagerAdapter != null) {
            if (NetworkUtils.isRtl()) {
                pagerAdapter.setData(reversedImages, reversedPosition);
            } else {
                pagerAdapter.setData(images, currentPosition);
            }
            pagerAdapter.l();
        }

        // An out-of-range currentPosition, including the -1 default, leaves the pager on its
        // default page.
        if (currentPosition < 0 || currentPosition >= images.size()) {
        } else {
            if(NetworkUtils.isRtl()) {
                viewPager.N(reversedPosition, false);
            } else {
                viewPager.N(currentPosition, false);
            }
        }

        if (thumbnailAdapter != null) {
            thumbnailList.g(new ItemRangeChange(6,0,images.size()));
            thumbnailAdapter.setImages(images);
            thumbnailAdapter.setSelectedPosition(currentPosition);
            thumbnailAdapter.k();
            // The label is one-based: index 2 of 8 images shows "3/8".
            positionLabel.setText(currentPosition + 1 + "/" + images.size());

            // 延迟滚动到当前缩略图
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    thumbnailList.k1(currentPosition);
                }
            }, 100);

        }
    }

    private void updatePageInfo(int position) {
        // The highlight uses the parameter while the label uses the field; every caller passes
        // currentPosition, so they agree.
        thumbnailAdapter.setSelectedPosition(position);
        thumbnailAdapter.k();
        thumbnailList.s1(position);
        positionLabel.setText(currentPosition + 1 + "/" + images.size());
    }

    /**
     * position is a pager index, so right-to-left callers pass the reversed index; the
     * zero-duration scroller is installed before the adapter is asked to move.
     */
    private void switchToPosition(int position) {

        if (durationScroller != null) {
            try {
                scrollerField.set(viewPager, durationScroller);
            } catch (Exception e) {
                Logger2.e("SelectedImagePagerActivity", " e = " + e.getMessage());
            }
        }
        pagerAdapter.moveToPosition(position);

    }

    // 通过反射取得 ViewPager 的 Scroller 字段，以便替换滚动时长
    private void initScroller() {
        try {
            // Reads the field named y declared on ViewPager and casts its value to Scroller; any
            // failure is logged and leaves the reflective fields null.
            scrollerField = ViewPager.class.getDeclaredField("y");
            scrollerField.setAccessible(true);
            pagerScroller = (Scroller) scrollerField.get(viewPager);
            durationScroller = new ScrollerWithDuration(viewPager.getContext());
            // Overrides the default of 150, so moves made by code have no visible animation.
            durationScroller.setScrollDuration(0);
        } catch (Exception e) {
            Logger2.e(TAG, " e = " + e.getMessage());
        }
    }

    // 忽略传入的时长，始终使用固定滚动时长的 Scroller
    class ScrollerWithDuration extends Scroller {

        private int scrollDuration = 150;

        ScrollerWithDuration(Context context) {
            super(context);
        }

        public void setScrollDuration(int scrollDuration) {
            this.scrollDuration = scrollDuration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Both overloads pass scrollDuration instead of the caller's value.
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }
    }

    public final void onBusEvent(StopMediaPushEvent event) {
        Logger2.d(TAG, "onBusEvent() : StopMediaPushEvent");
        // Events without the stopped flag are ignored.
        if (event.stopped) {
            finish();

        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.play_ppt:
                // State is read after the toggle, so the report sends "1" when now playing and "0"
                // when now stopped, under the same event id.
                ImagePushBiz.getInstance(getApplicationContext()).togglePlay();
                if (!ImagePushBiz.getInstance(getApplicationContext()).isPlaying()) {
                    EventTracker.trackSingleEvent("A108|10|1|10", new ButtonNameReportBean("0"));
                } else {
                    EventTracker.trackSingleEvent("A108|10|1|10", new ButtonNameReportBean("1"));
                }
                break;
        }
    }

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            Logger2.d(TAG, "  onPageSelected  ");
            if (NetworkUtils.isRtl()) {
                // Converts the pager index to a logical one: with 6 images, pager index 1 becomes
                // 4.
                position = images.size() - position - 1;
            }
            int diff = position - currentPosition;
            // Thumbnail taps and bus events set currentPosition before moving the pager, so a
            // selection they cause finds diff 0 and is not sent to the receiver a second time.
            if (diff == 0) {
                return;
            }
            ImagePushBiz settings = ImagePushBiz.getInstance(getApplicationContext());
            // Only the sign is passed, so a swipe that jumps three pages still gives a single next
            // or previous call.
            settings.playPreviousOrNext(diff > 0);
            currentPosition = position;
            updatePageInfo(currentPosition);
            if (settings.isPlaying()) {
                settings.setAutoSlide(true);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            Logger2.d(TAG, "  onPageScrollStateChanged:  "+state);
            // A finger drag restores the pager's own scroller, undoing the zero-duration one left
            // by a move made by code.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) { //手指滑动
                if (pagerScroller != null) {
                    try {
                        scrollerField.set(viewPager, pagerScroller);
                    } catch (Exception e) {
                        Logger2.e(TAG, " e = " + e.getMessage());
                    }
                }
            }
        }
    };

    public final void onBusEvent(ImagePlayNextOrPreEvent event) {
        Logger2.d(TAG, " onBusEvent()  :   ImagePlayNextOrPreEvent");
        int position = event.position;
        // A position equal to the current one is ignored; before any images are loaded the event
        // is dropped without storing the position.
        if (position != currentPosition) {
            if (images != null) {
                currentPosition = position;

                // Computed in every layout, but used only in right-to-left mode.
                reversedPosition = images.size() - currentPosition - 1;
                Logger2.d(TAG, " onBusEvent()  ImagePlayNextOrPreEvent  position = "
                        + currentPosition);

                if (durationScroller != null) {
                    try {
                        scrollerField.set(viewPager, durationScroller);
                    } catch (Exception e) {
                        Logger2.e(TAG, " e = " + e.getMessage());
                    }
                }
                if (NetworkUtils.isRtl()) {
                    pagerAdapter.moveToPosition(reversedPosition);
                } else {
                    pagerAdapter.moveToPosition(currentPosition);
                }
                positionLabel.setText(currentPosition + "/" + images.size());
                updatePageInfo(currentPosition);
            }
        }
    }

    public final void onBusEvent(ImagePptEvent event) {
        Logger2.d(TAG, "onBusEvent() : ImagePptEvent");
        // The button names the opposite action: "close" while playing, "play" while stopped.
        if (event.playing) {
            pptButton.setText(getString(R.string.close_ppt));
        } else {
            pptButton.setText(getString(R.string.play_ppt));
        }
    }
}
