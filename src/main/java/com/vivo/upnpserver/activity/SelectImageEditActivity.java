/*
 * Lets the user pick images from device directories and edit a pending selection held in
 * SelectedImageManager. DirectoryLoader fills the directory dropdown. The current directory's
 * images then come from ImageLoader, are sorted, and are swapped for the manager's beans before
 * the grid shows them. Grid taps, select-all and its undo set each bean's flag and push it into
 * the manager through syncSelection, after which the confirm and left title buttons are refreshed.
 * A MediaStore observer debounces content changes into a full directory reload, confirm commits
 * the pending selection, and cancel or back call cancelPending instead.
 */
package com.vivo.upnpserver.activity;

import loader.DirectoryLoader;
import app.video.query.ImageLoader;
import media.SelectedImageManager;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import com.vivo.upnpserver.view.HeaderGridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.vivo.common.BbkTitleView;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.bean.ImageBean;
import com.vivo.upnpserver.bean.ImageDirBean;
import com.vivo.upnpserver.bean.SpecialImageDirectory;
import com.vivo.upnpserver.events.EventBus;
import com.vivo.upnpserver.events.ImageSelectUpdateEvent;
import com.vivo.upnpserver.utils.ImageViewUtils;
import com.vivo.upnpserver.utils.Logger;
import com.vivo.upnpserver.utils.MediaStoreContracts;
import com.vivo.upnpserver.utils.NetworkUtils;
import com.vivo.upnpserver.utils.PathUtils;
import com.vivo.upnpserver.utils.SortUtils;
import com.vivo.upnpserver.utils.StoragePaths;
import com.vivo.upnpserver.view.UpnpListView;
import com.vivo.vivowidget.AnimButton;

import adapter.ImageDirAdapter;
import adapter.ImageGridAdapter;

import callback.ImageDataCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectImageEditActivity extends Activity {
    private static final String TAG = "SelectImageEditActivity";

    /**
     * Enabled only while the manager holds at least one selected image; its label then carries
     * that count.
     */
    private AnimButton mConfirmButton;

    private View mPanelMask;                 // 面板遮罩

    private int mSortOrder;                     // 排序方式
    private boolean mIsDirListShown;            // 图片所在目录呈现状态  false：未呈现，true: 已呈现

    private List<ImageDirBean> mImageDirs;      // 当前后台所有图片目录
    private List<ImageBean> mImageBeans;        // 当前目录下的所有图片
    private int mSelectedCount;                 // 进入时已选中图片个数
    /**
     * Chosen from SortUtils' default order in onCreate and applied to every image list before the
     * grid receives it.
     */
    private Comparator mComparator;             // 图片排序

    private ImageDirBean mCurrentDirBean;       // 当前选中的图片目录
    private ImageGridAdapter mImageAdapter;     // 网格布局适配器

    private UpnpListView mListView;             // 网格上方图片所在目录
    private HeaderGridView mGridView;
    private BbkTitleView mTitleView;
    private TextView mTitleTextView;
    private ImageDirAdapter mImageDirAdapter;

    // 后台监听图片变化，使用Handler 优化消息发送，避免频繁更新图片
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Created without a looper argument, so messages run on the thread that built the
            // activity; each message reloads the directories and, through them, the current image
            // list.
            if (msg.what == MSG_UPDATE_ON_IMAGE_CHANGE) {
                Logger.debug(TAG, "MSG_UPDATE_ON_IMAGE_CHANGE");
                loadDirectories();
            }
        }
    };
    /**
     * The only message code; removing it before each send keeps at most one reload queued.
     */
    private static final int MSG_UPDATE_ON_IMAGE_CHANGE = 0;

    // MediaProvider 监听内容变化，后台使用Handle 定时 500ms 发送消息 更新
    private ContentObserver mImageChangeContentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            Logger.debug(TAG, "ContentObserver : onChange()");
            // The observer is built without a handler, so the reload is handed to mHandler.
            // Dropping the queued message before posting a fresh 500 ms one collapses bursts:
            // changes at 0, 200 and 400 ms give a single reload at about 900 ms.
            mHandler.removeMessages(MSG_UPDATE_ON_IMAGE_CHANGE);
            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_ON_IMAGE_CHANGE, 500);
        }
    };

    // 所属目录 ItemClick
    private AdapterView.OnItemClickListener mImageDirOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Logger.debug(TAG, "mImageDirOnItemClickListener :  onItemClick()  position = " + position);
            // The dropdown closes on every tap, including the out-of-range and null cases handled
            // next.
            hideDirListView2();
            if (position < 0 || position >= mImageDirs.size()) {
                return;
            }
            ImageDirBean dirBean = mImageDirs.get(position);
            if (dirBean == null) {
                return;
            }

            // Same directory by id: nothing is reloaded, and only the select-all label is
            // recomputed.
            if (mCurrentDirBean != null && mCurrentDirBean.getId() == dirBean.getId()) {
                updateSelectAllButton();
                return;
            }

            mCurrentDirBean = dirBean;
            updateDirTitle();
            // The id is narrowed to int for the highlight, as it is in loadImages and
            // updateSelectAllButton.
            mImageDirAdapter.setSelectedId((int) mCurrentDirBean.getId());
            mImageDirAdapter.notifyDataSetChanged();

            // The grid changes only when loadImages' callback installs the new list.
            loadImages();
            Logger.debug(TAG, "mImageDirOnItemClickListener :  onItemClick()  position = " + position);
        }
    };

    // 网格视图 ItemClick
    private AdapterView.OnItemClickListener mGridOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Logger.debug(TAG, "mGridOnItemClickListener :  onItemClick()  position = " + position);

            if (position < 0 || position >= mImageBeans.size()) {
                return;
            }
            ImageBean imageBean = mImageBeans.get(position);
            if (imageBean == null || view == null) {
                return;
            }
            // Clearing the last status means a later cancel from the title bar leaves this image
            // unselected, because cancelSelectAllImages copies that field back into the selection
            // flag.
            imageBean.setIsSelectLastStatus(false);
            imageBean.setIsSelect(!imageBean.isSelect());
            syncSelection(imageBean);
            updateConfirmButton();
            updateSelectAllButton();

            // Only the tapped cell's check icon is redrawn here, without notifying the adapter; a
            // missing icon view still leaves the selection and buttons updated.
            ImageView selectImageView = view.findViewById(R.id.image_item_check);
            if (selectImageView == null) {
                return;
            }

            if (imageBean.isSelect()) {
                ImageViewUtils.setCheckedIcon(selectImageView, true);
            } else {
                ImageViewUtils.setCheckedIcon(selectImageView, false);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Captured before any change so that onFinishSelect can tell whether the user started with
        // nothing selected.
        mSelectedCount = SelectedImageManager.getInstance().getSelectedCount();

        EventBus.getInstance().register(this);

        setContentView(R.layout.activity_image_picker_edit);

        // Passing true also reports changes to descendant URIs, so edits to single images trigger
        // the debounced reload too.
        getContentResolver().registerContentObserver(MediaStoreContracts.ImageUris.CONTENT_URI, true, mImageChangeContentObserver);
        initViews();

        mSortOrder = SortUtils.getDefaultSortOrder();
        mComparator = SortUtils.getComparator(mSortOrder);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the bus and observer registrations made in onCreate.
        EventBus.getInstance().unregister(this);
        getContentResolver().unregisterContentObserver(mImageChangeContentObserver);
    }

    /**
     * Reached through the EventBus registration made in onCreate; it refreshes only the confirm
     * button's state and count, not the grid.
     */
    public final void onBusEvent(ImageSelectUpdateEvent event) {
        Logger.debug(TAG, "onBusEvent   ImageSelectUpdateEvent");
        updateConfirmButton();
    }

    @Override
    public void onBackPressed() {
        Logger.debug(TAG, "onBackPressed()");
        // Back first closes an open dropdown; only a press while it is closed discards pending
        // changes and leaves.
        if (mIsDirListShown) {
            hideDirListView2();
        } else {
            SelectedImageManager.getInstance().cancelPending();
            super.onBackPressed();
        }
    }

    private void initViews() {
        mTitleView = findViewById(R.id.imagePickerTitle);
        String curDirName = getResources().getString(R.string.m_select_image_directory_item_name_text);
        mTitleView.setCenterText(curDirName);

        mTitleTextView = mTitleView.getCenterView();
        // The title is wrapped and centred horizontally so the arrow drawable sits beside the
        // text.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTitleTextView.getLayoutParams();
        params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER_HORIZONTAL;
        mTitleTextView.setLayoutParams(params);

        Drawable drawable = getDrawable(R.drawable.local_vivo_subtitle_spinner);
        // setCompoundDrawables needs explicit bounds, here the drawable's minimum size; the same
        // is done in updateArrowIcon.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTitleTextView.setCompoundDrawables(null, null, drawable, null);
        mTitleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDirListView();
            }
        });

        mTitleView.showLeftButton();
        mTitleView.showRightButton();
        mTitleView.setRightButtonText(getString(R.string.m_shared_cancel_text));
        Button leftButton = mTitleView.getLeftButton();
        NetworkUtils.setButtonTextStyle(leftButton, 0);
        leftButton.setTextColor(getResources().getColor(R.color.vivo_title_light_color));
        Button rightButton = mTitleView.getRightButton();
        NetworkUtils.setButtonTextStyle(rightButton, 0);
        rightButton.setTextColor(getResources().getColor(R.color.vivo_title_light_color));

        // 取消
        mTitleView.setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLeftButtonSelectAll();
                cancelSelectAllImages();
                SelectedImageManager.getInstance().cancelPending();
                finish();
            }
        });

        // 图片 Gridview
        mGridView = findViewById(R.id.gv_imagePickerGrid);

        // Side padding and the spring effect depend on device checks in NetworkUtils.
        if (NetworkUtils.needsGridPadding()) {
            mGridView.setPadding(
                    NetworkUtils.getGridPaddingStart(),
                    0,
                    NetworkUtils.getGridPaddingEnd(),
                    0
            );
        }
        if (NetworkUtils.shouldDisableSpring()) {
            mGridView.setSpringEffect(false);
        }

        mGridView.setOnItemClickListener(mGridOnItemClickListener);
        // Both adapters start with no data; loadDirectories fills the directory list and then the
        // grid.
        mImageAdapter = new ImageGridAdapter(this, null);
        mGridView.setAdapter(mImageAdapter);

        mImageDirAdapter = new ImageDirAdapter(getApplicationContext(), null);
        mListView = findViewById(R.id.lv_imagePickerDirList);
        // Caps the dropdown at 352 dp, converted to pixels; its height is also the slide distance
        // in animateDirListView.
        mListView.setMaxHeight(NetworkUtils.dpToPx(352.0f));

        mListView.setAdapter(mImageDirAdapter);
        mListView.setOnItemClickListener(mImageDirOnItemClickListener);

        mPanelMask = findViewById(R.id.v_mask);
        mPanelMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDirListView();
            }
        });
        // The mask stays hidden until showDirListView2 reveals it; tapping it closes the dropdown
        // again.
        mPanelMask.setVisibility(View.GONE);
        setLeftButtonSelectAll();

        loadDirectories();

        mConfirmButton = findViewById(R.id.btn_imagePickerConfirm);
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFinishSelect();
            }
        });
        // Sets the initial enabled state and count from the selection the manager already holds.
        updateConfirmButton();
    }

    private void onFinishSelect() {
        Logger.debug(TAG, "select  image  edit finish");
        // The commit comes first, so the count read below reflects the committed selection.
        SelectedImageManager.getInstance().commitSelection();

        // The preview opens only when this visit went from no selection to some. Entering with 0
        // and picking 3 opens it, while entering with 2 just finishes back to the caller.
        if (SelectedImageManager.getInstance().getSelectedCount() > 0 && mSelectedCount <= 0) {
            Intent intent = new Intent(getApplicationContext(), SelectImagePreviewActivity.class);
            startActivity(intent);
        }
        this.finish();
    }

    private void updateConfirmButton() {
        int selectCount = SelectedImageManager.getInstance().getSelectedCount();
        String text;
        // Zero disables confirm and shows the bare label; otherwise the label reads like
        // confirm(3) for three images.
        if (selectCount <= 0) {
            mConfirmButton.setEnabled(false);
            text = getString(R.string.m_shared_confirm_text);
        } else {
            mConfirmButton.setEnabled(true);
            text = getString(R.string.m_shared_confirm_text) + "(" + selectCount + ")";
        }
        mConfirmButton.setText(text);
    }

    private void updateSelectAllButton() {
        // Counts only selections in the current directory and compares that with its image count:
        // 12 of 12 selected offers cancel-select, while 11 of 12 offers select-all.
        int selectCount = SelectedImageManager.getInstance().getSelectedCountForDir((int) mCurrentDirBean.getId());
        if (selectCount == mImageBeans.size()) {
            setLeftButtonCancel();
        } else {
            setLeftButtonSelectAll();
        }
    }

    private void setLeftButtonCancel() {
        mTitleView.setLeftButtonText(getString(R.string.video_local_general_cancel_select_text));
        // Each of the two label setters installs the listener for the opposite action, so the
        // button flips between cancel-select and select-all on every tap.
        mTitleView.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLeftButtonSelectAll();
                selectAllImages(false);
            }
        });
    }

    private void setLeftButtonSelectAll() {
        mTitleView.setLeftButtonText(getString(R.string.m_local_photo_album_operation_select_all_text));
        mTitleView.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLeftButtonCancel();
                selectAllImages(true);
            }
        });
    }

    private void toggleDirListView() {
        if (!mIsDirListShown) {
            showDirListView2();
        } else {
            hideDirListView2();
        }
    }

    private void showDirListView2() {
        Logger.debug(TAG, "showDirListView() ");
        mIsDirListShown = true;
        // The mask is shown and the directory list refreshed only when both views exist; the flag
        // and animations run regardless.
        if (mPanelMask != null && mImageDirAdapter != null) {
            mPanelMask.setVisibility(View.VISIBLE);
            mImageDirAdapter.notifyDataSetChanged();
        }

        animateDirListView(true);
        updateArrowIcon(true);
        // The left button is disabled while the dropdown is open, and hideDirListView2 enables it
        // again.
        mTitleView.getLeftButton().setEnabled(false);
    }

    private void hideDirListView2() {
        Logger.debug(TAG, "hideDirListView() ");
        mIsDirListShown = false;
        animateDirListView(false);
        updateArrowIcon(false);

        if (mPanelMask != null) {
            mPanelMask.setVisibility(View.GONE);
        }

        mTitleView.getLeftButton().setEnabled(true);
    }

    private void animateDirListView(boolean show) {
        Logger.debug(TAG, "  startImageDirLVShowAnim() :  isShow = " + show);
        // The slide distance is the list's current height. With 400 px, showing moves translationY
        // from -400 to 0 and hiding moves it from 0 to -400, both over 350 ms.
        int h = mListView.getHeight();
        final int move = h;
        Interpolator interpolator = new PathInterpolator(0.25f, 0f, 0.15f, 1f);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(350);
        valueAnimator.setInterpolator(interpolator);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                // At fraction 0.5 with a 400 px list, show gives (0.5 - 1) * 400 = -200, and hide
                // gives -(0.5 * 400) = -200.
                int value = show ? (int) ((fraction - 1) * move) : -(int) (fraction * move);
                mListView.setTranslationY(value);
            }
        });
        valueAnimator.start();
    }

    private void updateArrowIcon(boolean isShow) {
        Logger.debug(TAG, "  startPanelAni() :  isOpen = " + isShow);
        Drawable drawable;
        // Both branches set bounds and attach the drawable the same way; only the drawable
        // resource differs.
        if (isShow) {
            drawable = getDrawable(R.drawable.local_vivo_subtitle_spinner_retract);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mTitleTextView.setCompoundDrawables(null, null, drawable, null);
            startArrowRotateAnim(drawable);
        } else {
            drawable = getDrawable(R.drawable.local_vivo_subtitle_spinner_open);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mTitleTextView.setCompoundDrawables(null, null, drawable, null);
            startArrowRotateAnim(drawable);
        }
    }

    private void startArrowRotateAnim(Drawable drawable) {
        Logger.debug(TAG, "  startDirLVIconRotateAnim()");
        Interpolator interpolator = new PathInterpolator(0.25f, 0f, 0.15f, 1f);
        // Animates the drawable's level across the full 0 to 10000 range with the same curve and
        // duration as the list slide, so the arrow's change runs in step with it.
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(drawable, "level", 0, 10000);
        objectAnimator.setDuration(350);
        objectAnimator.setInterpolator(interpolator);
        objectAnimator.start();
    }

    private void loadDirectories() {
        DirectoryLoader loader = new DirectoryLoader();
        loader.load(getApplicationContext(), new ImageDataCallback<ImageDirBean>() {
            @Override
            public void onDataLoaded(List<ImageDirBean> dataList) {
                // A null result is treated as an empty list, so the loops below and the adapter
                // always receive a list.
                if (dataList == null) {
                    dataList = new ArrayList<>();
                }
                Logger.info(TAG, "    dataList  size  =  " + dataList.size());
                mImageDirs = dataList;

                // The current directory is kept after a reload only if an entry with the same id
                // is still present; otherwise it is dropped.
                if (mCurrentDirBean != null) {
                    boolean found = false;
                    for (ImageDirBean dir : mImageDirs) {
                        if (dir != null && dir.getId() == mCurrentDirBean.getId()) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        mCurrentDirBean = null;
                    }
                }

                // Falls back to the first non-null directory and highlights it in the dropdown.
                if (mCurrentDirBean == null) {
                    for (ImageDirBean dir : mImageDirs) {
                        if (dir != null) {
                            mCurrentDirBean = dir;
                            mImageDirAdapter.setSelectedId((int) mCurrentDirBean.getId());
                            break;
                        }
                    }
                }

                if (mImageDirAdapter != null) {
                    mImageDirAdapter.setData(mImageDirs);
                    mImageDirAdapter.notifyDataSetChanged();
                }

                // The title and image list follow whichever directory survived the checks above.
                updateDirTitle();
                loadImages();
            }
        }, 3);
    }

    private void loadImages() {
        ImageLoader loader = ImageLoader.getInstance();
        // mCurrentDirBean must be set before this runs, because its id is read here and narrowed
        // to int for the loader.
        loader.loadImages(getApplicationContext(), (int) mCurrentDirBean.getId(), new ImageDataCallback<ImageBean>() {
            @Override
            public void onDataLoaded(List<ImageBean> dataList) {
                if (dataList != null) {
                    mImageBeans = dataList;
                    // The list is sorted with the comparator chosen in onCreate. Each bean is then
                    // replaced in place by the instance the manager returns, so the flags this
                    // screen reads and toggles belong to those instances.
                    Collections.sort(mImageBeans, mComparator);
                    for (int i = 0; i < mImageBeans.size(); i++) {
                        ImageBean imageBean = mImageBeans.get(i);
                        if (imageBean == null) {
                            return;
                        }
                        ImageBean bean = SelectedImageManager.getInstance().getManagedBean(imageBean);
                        mImageBeans.set(i, bean);
                    }

                    mImageAdapter.setData(mImageBeans);
                    mImageAdapter.notifyDataSetChanged();
                    // The select-all label is recomputed against the newly installed list.
                    updateSelectAllButton();

                }
            }
        });
    }

    private void updateDirTitle() {
        if (mCurrentDirBean == null && mImageDirs != null) {
            mCurrentDirBean = mImageDirs.get(0);
        }
        if (mCurrentDirBean == null) {
            return;
        }

        // Labels are rewritten only for special directories that have a thumbnail; every other
        // directory keeps its existing label.
        if (mCurrentDirBean.getThumbnail() != null && mCurrentDirBean.getType() == ImageDirBean.TYPE_SPECIAL_DIR) { // 已选择特殊目录， 目录标签设置。
            if (mCurrentDirBean instanceof SpecialImageDirectory &&
                    ((SpecialImageDirectory) mCurrentDirBean).getKind() != -1) {
                int kind = ((SpecialImageDirectory) mCurrentDirBean).getKind();
                if (kind == 1 || kind == 2) {
                    mCurrentDirBean.setLabel(getString(R.string.m_st_camera_name));
                } else if (kind == 4 || kind == 5) {
                    mCurrentDirBean.setLabel(getString(R.string.m_st_screenshots_name));
                }
            } else {
                // In that branch the label comes from the display name derived from the
                // directory's path.
                String path = mCurrentDirBean.getPath();
                String displayName = PathUtils.getDisplayName(path);

                // From Android R on, an empty display name gives the internal-storage name for the
                // root path and is handed to NetworkUtils for any other path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (TextUtils.equals(displayName, "")) {
                        if (TextUtils.equals(path, StoragePaths.getRootPath())) {
                            String name = getString(R.string.m_shared_internal_storage_type_name);
                            mCurrentDirBean.setLabel(name);
                        } else {
                            NetworkUtils.applyDirDisplayName(this, path, mCurrentDirBean);
                        }
                    } else if (displayName != null && !TextUtils.equals(displayName, "")) {
                        mCurrentDirBean.setLabel(displayName);
                    }
                } else {
                    // Before R, an empty display name maps the root, secondary root and root
                    // directory paths to the external, SD card and internal storage names; any
                    // other path keeps its label.
                    if (TextUtils.equals(displayName, "")) {
                        if (TextUtils.equals(path, StoragePaths.getRootPath())) {
                            String name = getString(R.string.m_video_external_storage_type_text);
                            mCurrentDirBean.setLabel(name);
                        } else if (TextUtils.equals(path, StoragePaths.getSecondaryRootPath())) {
                            String name = getString(R.string.m_video_sdcard_storage_type_text);
                            mCurrentDirBean.setLabel(name);
                        } else if (TextUtils.equals(path, StoragePaths.getRootDir().getAbsolutePath())) {
                            String name = getString(R.string.m_video_internal_storage_type_text);
                            mCurrentDirBean.setLabel(name);
                        }
                    } else if (displayName != null && !TextUtils.equals(displayName, "")) {
                        mCurrentDirBean.setLabel(displayName);
                    }
                }
            }
        }
        // The title shows the current label whether or not it was rewritten above.
        mTitleTextView.setText(mCurrentDirBean.getLabel());
    }

    private void selectAllImages(boolean isSelectAll) {
        Logger.debug(TAG, "selectAllImage()");

        for (int i = 0; i < mImageBeans.size(); i++) {
            ImageBean bean = mImageBeans.get(i);
            if (bean == null) {
                break;
            }

            // Select-all saves each image's prior state in the last-status field before selecting
            // it, so cancel can restore it. An image that was already selected stays selected
            // after cancel, and one that was not returns to unselected. Deselect-all clears both
            // fields.
            if (isSelectAll) {
                bean.setIsSelectLastStatus(bean.isSelect());
                bean.setIsSelect(true);
            } else {
                bean.setIsSelectLastStatus(false);
                bean.setIsSelect(false);
            }
            syncSelection(bean);
        }
        // The whole grid is refreshed because many check marks change at once.
        updateConfirmButton();
        mImageAdapter.setData(mImageBeans);
        mImageAdapter.notifyDataSetChanged();
    }

    private void cancelSelectAllImages() {
        Logger.debug(TAG, "cancelSelectAllImage()");

        for (int i = 0; i < mImageBeans.size(); i++) {
            ImageBean bean = mImageBeans.get(i);
            if (bean == null) {
                continue;
            }
            // Each non-null image takes back the state saved by select-all, and the saved state is
            // then cleared.
            bean.setIsSelect(bean.isSelectLastStatus());
            bean.setIsSelectLastStatus(false);
            syncSelection(bean);
        }
        updateConfirmButton();
        mImageAdapter.setData(mImageBeans);
        mImageAdapter.notifyDataSetChanged();
    }

    private void syncSelection(ImageBean imageBean) {
        if (imageBean == null) {
            return;
        }

        // Mirrors the bean's flag into SelectedImageManager: selected beans are added and
        // unselected ones removed, so grid state and pending selection stay in step.
        if (imageBean.isSelect()) {
            SelectedImageManager.getInstance().addSelected(imageBean);
        } else {
            SelectedImageManager.getInstance().removeSelected(imageBean);
        }
    }
}
