/*
 * Shows the images held by SelectedImageManager as a four-column grid, lets the user push them to
 * the current UPnP device, and offers an edit mode for removing some of them. Outside edit mode a
 * tap pushes from the tapped position, and a long tap or the more popup enters edit mode unless a
 * push is running; in that case a dialog offers to stop the push. In edit mode an ImageBean whose
 * select flag is false is marked for removal, and willDeleteCount tracks how many are marked to
 * drive the title, the select-all toggle and the remove button. Confirming removal drops the beans
 * from the manager and the adapter, then a delayed handler message commits the removal and leaves
 * edit mode. Event bus messages reload the grid or close the push dialog.
 */
package com.vivo.upnpserver.activity;

import media.SelectedImageManager;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.report.EventTracker;

import com.vivo.common.BbkTitleView;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.bean.ImageBean;
import com.vivo.upnpserver.bean.ListCursor;
import com.vivo.upnpserver.events.EventBus;
import com.vivo.upnpserver.events.ImageSelectUpdateEvent;
import com.vivo.upnpserver.events.StopMediaPushEvent;
import com.vivo.upnpserver.report.bean.ImageTypeReportBean;
import com.vivo.upnpserver.utils.ImageViewUtils;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.NetworkUtils;

import adapter.ImageGridAdapter2;

import app.upnp.UpnpDeviceManager;

import listener.ImageItemClickListener;

import decoration.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

import app.cast.ImagePushBiz;

import app.device.RemoteDevice2;

import animator.ImageItemAnimator;

public class SelectImagePreviewActivity extends Activity implements ImageItemClickListener, View.OnClickListener {
    private RecyclerView recyclerView;
    private ImageGridAdapter2 gridAdapter;
    private List<ImageBean> imageList;
    private BbkTitleView titleView;
    private TextView removeTextView;
    private View footerView;
    private PopupWindow morePopup;
    private TextView removeButton;
    /**
     * True between enterEditMode and exitEditMode; onItemClick, onItemLongClick and onBackPressed
     * branch on it.
     */
    private boolean editMode;
    /**
     * Created and attached to the list only on the first deletion that marks something, then
     * reused.
     */
    private ImageItemAnimator itemAnimator;
    /**
     * Kept so dismissPushDialog can close it from a button, on cancel, or when a
     * StopMediaPushEvent arrives.
     */
    private AlertDialog pushDialog;
    /**
     * Count of beans with the select flag false. For example, with three kept images it is 0;
     * tapping two in edit mode makes it 2, and tapping the third makes it 3, equal to the list
     * size, which swaps in the select-none button.
     */
    private int willDeleteCount;
    private RelativeLayout toolbarLayout;
    private RelativeLayout bottomLayout;
    private AlertDialog deleteDialog;
    /**
     * Positions dropped by the last confirmed deletion, filled in ascending order and cleared at
     * the start of each deletion.
     */
    private List<Integer> deletePositions = new ArrayList<Integer>();
    /**
     * Receives the delayed message 0 sent by deleteSelectedImages; onDestroy removes pending
     * messages and then sets this to null, so no pending commit runs after the activity is gone.
     */
    private Handler deleteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The manager's removal is committed only here, after the adapter has already
                    // dropped the rows.
                    SelectedImageManager.getInstance().commitRemoval();
                    exitEditMode();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the list is loaded so update events reach onBusEvent; onDestroy
        // unregisters.
        com.vivo.upnpserver.events.EventBus.getDefault().register(this);
        setContentView(R.layout.activity_select_image_preview);
        initViews();
        // Views come first because initData2 hands the list to the gridAdapter that initViews
        // creates.
        initData2();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        com.vivo.upnpserver.events.EventBus.getDefault().unregister(this);
        // Pending delayed commits are dropped before the handler reference is cleared.
        deleteHandler.removeCallbacksAndMessages(null);
        deleteHandler = null;
    }

    private void initViews() {
        titleView = (BbkTitleView) findViewById(R.id.sochen_title);
        String centerTitle = getResources().getString(R.string.bottom_nav_fav);
        titleView.setCenterText(centerTitle);
        titleView.showLeftButton();
        titleView.setLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK);
        titleView.setLeftButtonClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SelectImagePreviewActivity.this.finish();
            }
        });
        // The first right icon opens SelectImageEditActivity to add images and the second opens a
        // popup leading to edit mode; both show the push dialog instead while a push is running.
        titleView.initRightIconButton();
        titleView.setIconViewDrawableRes(BbkTitleView.RIGHT_ICON_FIRST, R.drawable.ic_add);
        titleView.setIconViewOnClickListner(BbkTitleView.RIGHT_ICON_FIRST, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.debug("SelectImagePreviewActivity", " add click");
                if (ImagePushBiz.getInstance(getApplicationContext()).isImagePushing()) {
                    showPushDialog();
                } else {
                    Intent intentA = new Intent(getApplicationContext(), SelectImageEditActivity.class);
                    startActivity(intentA);
                }
            }
        });
        titleView.setIconViewDrawableRes(BbkTitleView.RIGHT_ICON_SEC, R.drawable.ic_more);
        titleView.setIconViewOnClickListner(BbkTitleView.RIGHT_ICON_SEC, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.debug("SelectImagePreviewActivity", " more click");
                View vLongClick = LayoutInflater.from(SelectImagePreviewActivity.this).inflate(R.layout.select_photo_pop_layout, null);
                // The popup is focusable and 36dp tall, converted to pixels; its whole content
                // view acts as one button.
                morePopup = new PopupWindow(vLongClick, ViewGroup.LayoutParams.WRAP_CONTENT, NetworkUtils.dp2px(36.0f), true);
                morePopup.showAsDropDown(v);

                vLongClick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ImagePushBiz.getInstance(getApplicationContext()).isImagePushing()) {
                            showPushDialog();
                        } else {
                            enterEditMode();
                        }
                        // The popup closes whichever branch ran.
                        morePopup.dismiss();
                    }
                });
            }
        });
        toolbarLayout = (RelativeLayout) findViewById(R.id.toolbar_layout);
        recyclerView = (RecyclerView) findViewById(R.id.select_image_list);
        if (NetworkUtils.needsSidePadding()) {
            recyclerView.setPadding(NetworkUtils.getSidePaddingLeft(), 0, NetworkUtils.getSidePaddingRight(), 0);
        }
        // The footer view set below carries removeTextView, whose text startRemoveTVAnim changes.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        gridAdapter = new ImageGridAdapter2(this);
        // The activity itself receives taps and long taps on grid items.
        gridAdapter.setOnItemClickListener(this);
        footerView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.image_item_footer, null);
        removeTextView = footerView.findViewById(R.id.select_text);
        gridAdapter.setFooterView(footerView);
        recyclerView.setAdapter(gridAdapter);
        int spacing = getResources().getDimensionPixelSize(R.dimen.image_grid_spacing);
        GridSpacingItemDecoration decoration = new GridSpacingItemDecoration(0, 0, spacing, spacing);
        recyclerView.g(decoration);
        ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The list height comes from NetworkUtils rather than from the layout file.
        layoutParams.height = NetworkUtils.getListHeight();
        recyclerView.setLayoutParams(layoutParams);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        removeButton = (TextView) findViewById(R.id.remove_button);
        removeButton.setOnClickListener(this);
        // With willDeleteCount still 0 the remove button starts disabled, and the call also
        // replaces the center text set above.
        updateBottomRemoveButton();
        titleView.setOnTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.s1(0);
            }
        });
    }

    /**
     * Loads the manager's list into the adapter; refreshList reruns it on each
     * ImageSelectUpdateEvent. An empty list finishes the activity, though it is still handed to
     * the adapter. A null list or adapter leaves the grid as it was.
     */
    private void initData2() {
        Logger2.i("SelectImagePreviewActivity", "initData()");
        imageList = SelectedImageManager.getInstance().getImageList();
        if (null != imageList && null != gridAdapter) {
            if (imageList.size() == 0) {
                finish();
            }
            gridAdapter.setData(imageList);
        }
    }

    /**
     * Outside edit mode, pushes the manager's push list from the tapped position and flags the
     * push as coming from preview rather than edit. In edit mode, toggles the tapped bean between
     * kept and marked and updates the count, its icon and the toolbar.
     */
    @Override
    public void onItemClick(View view, int position) {
        Logger2.debug("SelectImagePreviewActivity", "onItemClick  position = " + position);
        // The position is checked against imageList, the list shown in the grid.
        if (position < 0 || position >= imageList.size()) {
            return;
        }
        ImageBean imageBean = imageList.get(position);
        if (imageBean == null) {
            return;
        }

        if (editMode) {
            ImageView iconView = (ImageView) view.findViewById(R.id.icon_imageview);
            if (iconView == null) {
                return;
            }
            // A kept bean becomes marked: its last status is recorded as true, the flag is cleared
            // and the count goes up; the else branch does the reverse.
            if (imageBean.isSelect()) {
                imageBean.setIsSelectLastStatus(true);
                imageBean.setIsSelect(false);
                ImageViewUtils.setSelectIcon(iconView, true);
                willDeleteCount++;
            } else {
                imageBean.setIsSelectLastStatus(false);
                imageBean.setIsSelect(true);
                ImageViewUtils.setSelectIcon(iconView, false);
                willDeleteCount--;
            }
            imageList.set(position, imageBean);
            // When every bean is marked the left button offers select-none, and with fewer it
            // offers select-all.
            if (willDeleteCount == imageList.size()) {
                showSelectNoneButton();
            } else {
                showSelectAllButton();
            }
            updateBottomRemoveButton();
        } else {
            List<ImageBean> imageBeans =  SelectedImageManager.getInstance().getPushImageList();
            // ListCursor pairs the push list with the tapped position.
            ListCursor request = new ListCursor(imageBeans, position);
            ImagePushBiz.getInstance(getApplicationContext()).pushImages(request);
            ImagePushBiz.getInstance(getApplicationContext()).setPushFromPreview(true);
            ImagePushBiz.getInstance(getApplicationContext()).setPushFromEdit(false);
            EventTracker.trackSingleEvent("A108|7|1|10", new ImageTypeReportBean("0"));
        }
    }

    /**
     * Enters edit mode and marks the pressed item in one gesture. If a push is running, the push
     * dialog appears instead and editMode stays false, so the marking block below is skipped.
     */
    @Override
    public void onItemLongClick(View view, int position) {
        if (editMode) {
            return;
        }
        if (ImagePushBiz.getInstance(getApplicationContext()).isImagePushing()) {
            showPushDialog();
        } else {
            enterEditMode();
        }

        // The range check comes after the mode switch, so an out-of-range position still enters
        // edit mode but marks nothing.
        if (position < 0 || position >= imageList.size()) {
            return;
        }
        ImageBean imageBean = imageList.get(position);
        if (imageBean == null) {
            return;
        }

        if (editMode) {
            ImageView iconView = (ImageView) view.findViewById(R.id.icon_imageview);
            if (iconView == null) {
                return;
            }
            // Unlike onItemClick, this path only marks and never toggles.
            imageBean.setIsSelectLastStatus(true);
            imageBean.setIsSelect(false);
            ImageViewUtils.setSelectIcon(iconView, true);

            willDeleteCount++;
            imageList.set(position, imageBean);
            if (willDeleteCount == imageList.size()) {
                showSelectNoneButton();
            } else {
                showSelectAllButton();
            }
            updateBottomRemoveButton();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        // Only the bottom remove button is routed here, and removal asks for confirmation first.
        if (v.getId() == removeButton.getId()) {
            Logger2.debug("SelectImagePreviewActivity", " bottom  remove  click");
            showDeleteDialog();
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves edit mode instead of closing the screen.
        if (editMode) {
            exitEditMode();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * isCancel true marks every bean for removal and sets the count to the list size; false keeps
     * every bean and resets the count to 0. The loop stops at the first null bean. Each bean's
     * last-status flag is set opposite to its new select flag, matching onItemClick.
     */
    private void selectAllImages(boolean isCancel) {
        Logger2.debug("SelectImagePreviewActivity", "selectAllImage() = " + isCancel);
        if (null == imageList || null == gridAdapter) {
            return;
        }
        for (int i = 0; i < imageList.size(); i++) {
            ImageBean imageBean = imageList.get(i);
            if (imageBean == null) {
                break;
            }
            if (isCancel) {
                imageBean.setIsSelect(false);
                imageBean.setIsSelectLastStatus(true);
            } else {
                imageBean.setIsSelect(true);
                imageBean.setIsSelectLastStatus(false);
            }
            imageList.set(i, imageBean);
        }
        if (isCancel) {
            willDeleteCount = imageList.size();
        } else {
            willDeleteCount = 0;
        }


        // The toolbar and the remove button are updated before the adapter receives the list
        // again.
        updateBottomRemoveButton();
        gridAdapter.setData(imageList);
        gridAdapter.k();
    }

    /**
     * Slides the bottom bar in, hides both right icons, makes the right button a Cancel that calls
     * exitEditMode, and turns the left button into select-all.
     */
    private void enterEditMode() {
        startRemoveTVAnim(true);
        editMode = true;
        String centerTitle = getString(R.string.choose_image);
        titleView.setCenterText(centerTitle);
        titleView.setIconViewVisible(BbkTitleView.RIGHT_ICON_FIRST, false);
        titleView.setIconViewVisible(BbkTitleView.RIGHT_ICON_SEC, false);
        titleView.showRightButton();
        Button rightBt = titleView.getRightButton();
        NetworkUtils.applyButtonStyle(rightBt, 0);
        rightBt.setTextColor(getResources().getColor(R.color.common_tool_market_color));
        titleView.setRightButtonText(getString(R.string.cancel));
        titleView.setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.debug("SelectImagePreviewActivity", " cancel click");
                exitEditMode();
            }
        });
        showSelectAllButton();
    }

    /**
     * Reverses enterEditMode: the bottom bar slides out, the icons return, and the left button
     * gets back its back icon and finish action. Ending with selectAllImages(false) returns the
     * beans to kept and the count to 0.
     */
    private void exitEditMode() {
        startRemoveTVAnim(false);
        editMode = false;
        String centerTitle = getString(R.string.bottom_nav_fav);
        titleView.setCenterText(centerTitle);
        titleView.setIconViewVisible(BbkTitleView.RIGHT_ICON_FIRST, true);
        titleView.setIconViewVisible(BbkTitleView.RIGHT_ICON_SEC, true);
        titleView.hideRightButton();
        titleView.showLeftButton();
        titleView.setLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK);
        titleView.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectImagePreviewActivity.this.finish();
            }
        });
        selectAllImages(false);
    }

    /**
     * Moves the bottom bar and the list's bottom padding together, over 185 ms when showing and
     * 170 ms when hiding, and sets the footer text to match. offset is the remove button's height
     * plus its top and bottom margins.
     */
    private void startRemoveTVAnim(final boolean isShow) {
        Logger2.debug("SelectImagePreviewActivity", "  startRemoveTVAnim() :  isShow = " + isShow);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) removeButton.getLayoutParams();
        int offset = layoutParams.bottomMargin + removeButton.getHeight() + layoutParams.topMargin;
        final int paddingleft = recyclerView.getPaddingLeft();
        final int paddingRight = recyclerView.getPaddingRight();
        final PathInterpolator pathInterpolator;
        int time;
        if (isShow) {
            removeTextView.setText(getString(R.string.select));
            pathInterpolator = new PathInterpolator(0.28f, 0.85f, 0.36f, 1.00f);
            time = 185;
        } else {
            removeTextView.setText(getString(R.string.unselect));
            pathInterpolator = new PathInterpolator(0.40f, 0.00f, 1.00f, 1.00f);
            time = 170;
        }
        ValueAnimator va = ValueAnimator.ofFloat(0, 1);
        va.setDuration(time);
        va.setInterpolator(pathInterpolator);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                final float animateValue = (float) animator.getAnimatedValue();
                // With offset 68 and isShow true, an animated value of 0.25 gives currentValue 51,
                // so the bar sits 51 px below its place and the list gets 17 px of bottom padding;
                // at 1 the bar is at 0 and the padding is the full 68. Hiding runs the same way in
                // reverse, ending with the bar 68 px down and no padding.
                final int currentValue = (int) (isShow ? offset * (1 - animateValue) : offset * animateValue);
                bottomLayout.setTranslationY(currentValue);
                // Top padding is set to 0 and the side padding stays as it was when the animation
                // started.
                recyclerView.setPadding(paddingleft, 0, paddingRight, offset - currentValue);
            }
        });
        va.start();
    }

    /**
     * Does nothing if the dialog was never created, is already hidden, or the activity is
     * finishing or destroyed, so the buttons, the cancel listener and the event can all call it.
     */
    private void dismissPushDialog() {
        if (null == pushDialog) {
            return;
        }
        if (pushDialog.isShowing() && !isFinishing() && !isDestroyed()) {
            pushDialog.dismiss();
        }
    }

    /**
     * Reloads the grid when the selected images change elsewhere.
     */
    public final void onBusEvent(ImageSelectUpdateEvent imageSelectUpdateEvent) {
        Logger2.debug("SelectImagePreviewActivity", "onBusEvent   ImageSelectUpdateEvent");
        refreshList();
    }

    private void refreshList() {
        Logger2.i("SelectImagePreviewActivity", "updateRecycleView()");
        initData2();
        gridAdapter.k();
    }

    /**
     * Each call rewrites the title's center text: the choose-image prompt when nothing is marked,
     * otherwise a plural count string built from willDeleteCount. The remove button is disabled
     * and greyed at 0 or below and enabled in red above it.
     */
    private void updateBottomRemoveButton() {
        if (this.willDeleteCount <= 0) {
            Logger2.debug("SelectImagePreviewActivity", "  updateBottomRemoveTV : mWillDeleteCount = " + willDeleteCount);
            Logger2.debug("SelectImagePreviewActivity", "  false ");
            removeButton.setEnabled(false);
            removeButton.setTextColor(getColor(R.color.picture_color_e6e6e6));
            titleView.setCenterText(getString(R.string.choose_image));
        } else {
            Logger2.debug("SelectImagePreviewActivity", "  updateBottomRemoveTV : mWillDeleteCount = " + willDeleteCount);
            Logger2.debug("SelectImagePreviewActivity", "  false ");
            removeButton.setEnabled(true);
            removeButton.setTextColor(getColor(R.color.common_red_color));
            String text = getResources().getQuantityString(R.plurals.select_number, willDeleteCount, willDeleteCount);
            titleView.setCenterText(text);
        }
    }

    /**
     * A new dialog is built on each call, titled with a plural string using willDeleteCount; only
     * the positive button runs deleteSelectedImages.
     */
    private void showDeleteDialog() {
        Logger2.debug("SelectImagePreviewActivity", "showDeleteAlertDialog()");
        deleteDialog = new AlertDialog.Builder(this).create();
        deleteDialog.setOwnerActivity(this);
        String positiveText = getString(R.string.delete);
        String negativeText = getString(R.string.cancel);
        deleteDialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteSelectedImages();
                deleteDialog.dismiss();
            }
        });
        deleteDialog.setButton(AlertDialog.BUTTON_NEGATIVE, negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteDialog.dismiss();
            }
        });
        String dialogTitle = getResources().getQuantityString(R.plurals.delete_divination_dialog_title, willDeleteCount, willDeleteCount);
        String dialogMessage = getString(R.string.delete_divination_dialog_message);
        deleteDialog.setTitle(dialogTitle);
        deleteDialog.setMessage(dialogMessage);
        deleteDialog.show();
    }

    /**
     * A stopped push closes the push dialog if it is still open.
     */
    public final void onBusEvent(StopMediaPushEvent event) {
        Logger2.debug("SelectImagePreviewActivity", "onBusEvent   StopMediaPushEvent");
        dismissPushDialog();
    }

    /**
     * Shown instead of entering edit mode or opening the add screen while a push is running. Both
     * buttons and cancelling close it through dismissPushDialog.
     */
    private void showPushDialog() {
        Logger2.debug("SelectImagePreviewActivity", "showImagePusingDialog()");
        pushDialog = new AlertDialog.Builder(this, R.style.common_alert_dialog_leftalign).create();
        pushDialog.setOwnerActivity(this);
        String positiveText = getString(R.string.close);
        String negativeText = getString(R.string.cancel);
        pushDialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closing stops the push to the current device; the device stays selected.
                UpnpDeviceManager dm = UpnpDeviceManager.getInstance();
                RemoteDevice2 pusher = dm.getCurrentDevice();
                if (null != pusher) {
                    pusher.stop();
                }
                dismissPushDialog();
            }
        });

        pushDialog.setButton(AlertDialog.BUTTON_NEGATIVE, negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissPushDialog();
            }
        });

        pushDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismissPushDialog();
            }
        });

        String dialogTitle = getString(R.string.push_image);
        pushDialog.setMessage(dialogTitle);
        pushDialog.show();
    }

    /**
     * This and showSelectNoneButton swap each other: select-all marks every bean and switches the
     * button to select-none, and select-none keeps every bean and switches back.
     */
    private void showSelectAllButton() {
        titleView.setLeftButtonText(getString(R.string.select_all));
        Button leftButton = titleView.getLeftButton();
        NetworkUtils.applyButtonStyle(leftButton, 0);
        leftButton.setTextColor(getResources().getColor(R.color.common_tool_market_color));
        titleView.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.debug("SelectImagePreviewActivity", "showSelectAllBtn()");
                showSelectNoneButton();
                selectAllImages(true);
            }
        });
    }

    private void showSelectNoneButton() {
        titleView.setLeftButtonText(getString(R.string.cancel_select_all));
        Button leftButton = titleView.getLeftButton();
        NetworkUtils.applyButtonStyle(leftButton, 0);
        leftButton.setTextColor(getResources().getColor(R.color.common_tool_market_color));
        titleView.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.debug("SelectImagePreviewActivity", "showSelectNoneBtn()");
                showSelectAllButton();
                selectAllImages(false);
            }
        });
    }

    /**
     * Removes each marked bean from the manager and records its position, stopping at the first
     * null bean. With nothing marked it just leaves edit mode. Otherwise the adapter drops the
     * rows at once, and the commit and the exit from edit mode follow 600 ms later through
     * deleteHandler message 0.
     */
    private void deleteSelectedImages() {
        Logger2.debug("SelectImagePreviewActivity", "deleteImage()");
        deletePositions.clear();
        for (int i = 0; i < imageList.size(); i++) {
            ImageBean imageBean = imageList.get(i);
            if (imageBean == null) {
                break;
            }
            // Unselected beans are the ones marked for removal
            if (!imageBean.isSelect()) {
                SelectedImageManager.getInstance().removeImage(imageBean);
                deletePositions.add(i);
            }
        }
        if (NetworkUtils.isEmpty(deletePositions)) {
            exitEditMode();
        } else {
            // The custom item animator is set on the list only once, before the first removal it
            // animates.
            if (null == itemAnimator) {
                itemAnimator = new ImageItemAnimator();
                recyclerView.setItemAnimator(itemAnimator);
            }
            gridAdapter.removeItems(deletePositions);
            deleteHandler.sendEmptyMessageDelayed(0, 600);
        }
    }
}
