/*
 * Shows the drag visuals on the receiving side of a screen cast: a floating tip window added
 * through WindowManager, and a drop layout (file icon or text, count badge, target-type icon) that
 * serves as the drag shadow. setupDragListeners wires two paths: the surface view's own drag
 * listener handles drags arriving on the cast surface, and a CastSink drag callback starts a local
 * global drag when the source side begins an app drag, then updates badges, icons and the tip
 * window as progress is reported. UI work from callbacks reaches the main thread through uiHandler
 * messages or ThreadPoolUtils.postOnMainThread. Both paths share the flags below. bindDropViews
 * and createWindowParams need to run before showTipView and before any drag callback, because
 * those use the bound views and windowParams.
 */
package com.vivo.castmodule.sink;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.castmodule.R;
import com.vivo.castmodule.common.VivoNightModeUtils;
import com.vivo.castmodule.common.utils.FileUtils;
import com.vivo.castmodule.common.utils.ToastUtils;
import com.vivo.castsdk.sdk.common.DisplayInfoManager;
import com.vivo.castsdk.sdk.common.gson.DropItem;
import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.castsdk.sdk.sink.CastSink;
import com.vivo.castsdk.sdk.sink.ISinkAppDragCallback;
import com.vivo.easy.logger.EasyLog;

import java.util.ArrayList;

public class DragTipWindow {
    private Context context; //上下文对象
    private int screenWidth; //屏幕宽度
    private int screenHeight; //屏幕高度
    /**
     * Base sizes in unscaled units; bindDropViews multiplies them by scale, and message 107 uses
     * dropLayoutSize to centre the layout on the drag point.
     */
    private int dropLayoutSize = 110;
    private int dropImageSize = 88;
    /**
     * Last drag coordinates seen by the surface listener. They are reset to 0 when an app drag
     * starts, and the long-press animation only starts once both are above 0.
     */
    private float dragX = 0;
    private float dragY = 0;

    private boolean dragStarted;  //为true表示拖拽已开始
    private WindowManager.LayoutParams windowParams; //Tip浮窗布局参数
    /**
     * Copied from the result flag of onChangeDragShadow; while false, action 2 of
     * onChangeDragAnimation takes the branch outside the tip window.
     */
    private boolean inTipWindow;
    private RelativeLayout dropImageLayout;  //拖拽图片显示的布局
    private ImageView dropView;  //拖拽文件的图标
    private TextView dropText;
    /**
     * The surface view that owns the drag; assigned at the end of setupDragListeners and used to
     * refresh or cancel the shadow from the handler and the tip listener.
     */
    VideoSurfaceView dragTarget;
    private int touchOffsetY;
    private int touchOffsetX;
    /**
     * Set when an app drag starts and cleared when the long-press animation is posted, so the
     * animation plays at most once per drag.
     */
    private boolean pendingDragStart = false; // 已开始拖拽，等待播放长按动画
    /**
     * True between the long-press animation (105) and the icon restore (106); while true, the
     * first action 2 or an action 3/4 sends 106.
     */
    private boolean dropHoldActive = false; // 长按 Drawable 的手势
    private View tipView; //Tip窗口显示的布局
    private ImageView tipImage;
    private int holdCount = 0;

    /**
     * Set by the tip view's own drag listener on enter/exit. While true, uiHandler rewrites every
     * message to 1, so the tip stays shown.
     */
    private boolean isEnterTipView = false; //是否进入的TipWindow
    private float scale;
    private ImageView addIcon;
    private TextView addBadge18;
    private TextView addBadge24;
    private TextView addBadge36;
    /**
     * Remembers which count badge was visible so that showAddBadge can restore it after
     * showInvalidBadge hid it; null means the plain add icon.
     */
    private TextView selectedBadge; // 当前显示的数量Badge
    private boolean isDirectoryDrag = false; // 当前拖拽是否包含文件夹
    private ImageView typeIcon;
    private boolean isTextDrop = false;  //判断是文本还是文件，false：文件，true：文本
    /**
     * targetIcon is the drawable id wanted for typeIcon, with 0 meaning none; lastIcon is the last
     * id posted, so repeated callbacks with an unchanged icon post nothing.
     */
    int targetIcon = 0;
    int lastIcon = 0;
    /**
     * Code from FileUtils for the first dropped item. Codes 1 and 3 choose the bitmap/image/video
     * icon path and the photo-album target icon.
     */
    private int transferType = 0;
    /**
     * Set true just before a local drag starts and false once onAppShouldHandleDrop decides; while
     * true, the surface listener forwards drag events to CastSink.
     */
    private boolean dragHandled = false;

    /**
     * The offsets are added to the drag coordinates when message 107 positions the drop views;
     * scale multiplies every base pixel size used here.
     */
    DragTipWindow(Context context, int width, int height, int offsetY, int offsetX, float scale) {
        this.context = context;
        screenWidth = width;
        screenHeight = height;
        this.touchOffsetY = offsetY;
        this.touchOffsetX = offsetX;
        this.scale = scale;
    }

    /**
     * Registers both drag paths and hands the sink callback to CastSink. dragTarget is assigned
     * only at the end of this method, so code that uses it relies on this call having run.
     */
    public void setupDragListeners(VideoSurfaceView videoSurfaceView, final View projectionScreen) {
        videoSurfaceView.setOnDragListener(new View.OnDragListener() {
            // Decided once on ACTION_DRAG_STARTED and kept for the later events of the same drag,
            // which carry no description to re-check.
            private boolean isVpcDrag = false;

            @Override
            public boolean onDrag(View view, DragEvent event) {
                dragX = event.getX();
                dragY = event.getY();
                EasyLog.debug("DisplayServiceDrag", "dragX:" + dragX + "            dragY:" + dragY, "         event:", event.getAction());
                int action = event.getAction();
                if (action == DragEvent.ACTION_DRAG_STARTED) {
                    CastSink.getInstance().sendPowerSavingEvent();
                    ClipDescription clipDescription = event.getClipDescription();
                    CharSequence label = clipDescription != null ? clipDescription.getLabel() : null;
                    // The label matches the ClipDescription that onAppDragStartedFromSource gives
                    // its own drags, so those drags take the forwarding path, not the default one.
                    isVpcDrag = label != null && label.equals("vpctophone");
                }
                // 根据是否为vpc拖拽选择不同的处理逻辑
                if (isVpcDrag) {
                    return handleVpcDrop(view, event);
                }
                // On ACTION_DRAG_STARTED, returning false makes Android send no further events of
                // this drag to the view, so folder drags are dropped here.
                if (containsDirectory(event)) {
                    EasyLog.debug("DisplayServiceDrag", "Drag-and-drop folders are not supported.");
                    return false;
                }
                return handleDefaultDrop(view, event);
            }

            // Scans every MIME type of the description for the directory type, but only on
            // ACTION_DRAG_STARTED; for any other action it returns false.
            private boolean containsDirectory(DragEvent event) {
                final String MIME_TYPE_DIRECTORY = "vnd.android.document/directory";
                final int targetAction = DragEvent.ACTION_DRAG_STARTED;
                boolean isContainsDirectory = false;
                if (event.getAction() == targetAction) {
                    ClipDescription clipDescription = event.getClipDescription();
                    if (clipDescription != null) {
                        for (int i = 0; i < clipDescription.getMimeTypeCount(); i++) {
                            if (MIME_TYPE_DIRECTORY.equals(clipDescription.getMimeType(i))) {
                                isContainsDirectory = true;
                            }
                        }
                    }
                }
                return isContainsDirectory;
            }

            // Each event first posts 107 to re-centre the drop view on the drag point. When the
            // display info reports an app screen, all events are accepted without forwarding and a
            // drop only shows a toast; otherwise CastSink's notifyOnDrag decides the return value.
            private boolean handleDefaultDrop(View view, DragEvent event) {
                Message msg = new Message();
                msg.what = 107;
                uiHandler.sendMessage(msg);
                if (DisplayInfoManager.getInstance().getDisplayInfo().isAppScreen()) {
                    if (DragEvent.ACTION_DROP == event.getAction()) {
                        EasyLog.info("DisplayServiceDrag", "not support drop for appScreen");
                        ToastUtils.showLongToast(context, R.string.toast_for_appScreen_drag);
                    }
                    return true;
                }
                return CastSink.getInstance().notifyOnDrag(view, event);
            }

            // Handles drags this class started itself. It always returns true so the view keeps
            // getting events, and forwards each event to CastSink only while dragHandled is true,
            // that is from the start of the drag until onAppShouldHandleDrop clears it.
            private boolean handleVpcDrop(View view, DragEvent event) {
                int action = event.getAction();
                postDragAnimation(action);
                if (action == DragEvent.ACTION_DRAG_STARTED) {
                    Message msg = new Message();
                    msg.what = 107;
                    uiHandler.sendMessage(msg);
                    CastSink.getInstance().sendPowerSavingEvent();
                }
                if (isDragHandled()) {
                    CastSink.getInstance().sendDragTouchEvent(view, event);
                }
                return true;
            }

            // Restores the badge that showInvalidBadge saved, or the plain add icon when none was
            // saved. The shadow is rebuilt from dropImageLayout because the shadow is a snapshot
            // and does not follow later view changes.
            private void showAddBadge(VideoSurfaceView videoSurfaceView) {
                if (selectedBadge == null) {
                    addIcon.setVisibility(View.VISIBLE);
                    addBadge18.setVisibility(View.GONE);
                    addBadge24.setVisibility(View.GONE);
                    addBadge36.setVisibility(View.GONE);
                } else {
                    addIcon.setVisibility(View.GONE);
                    selectedBadge.setVisibility(View.VISIBLE);
                }
                addIcon.setBackgroundResource(R.drawable.ic_ico_add);
                videoSurfaceView.updateDragShadow(new View.DragShadowBuilder(dropImageLayout));
            }

            // Saves the first visible badge, in the order 18, 24, 36, before hiding all three,
            // then shows the invalid icon in their place.
            private void showInvalidBadge(VideoSurfaceView videoSurfaceView) {
                selectedBadge = addBadge18.getVisibility() == View.VISIBLE ? addBadge18
                        : addBadge24.getVisibility() == View.VISIBLE ? addBadge24
                        : addBadge36.getVisibility() == View.VISIBLE ? addBadge36 : null;
                addIcon.setVisibility(View.VISIBLE);
                addBadge18.setVisibility(View.GONE);
                addBadge24.setVisibility(View.GONE);
                addBadge36.setVisibility(View.GONE);
                addIcon.setBackgroundResource(R.drawable.ic_ico_invalid);
                videoSurfaceView.updateDragShadow(new View.DragShadowBuilder(dropImageLayout));
            }

            // Only directory drags change the badge here: exiting the surface shows the invalid
            // icon, entering it restores the add badge. Other actions do nothing. The change runs
            // on the main thread because it touches views.
            private void postDragAnimation(int action) {
                if (!isDirectoryDrag) return;

                Runnable r = null;
                if (action == DragEvent.ACTION_DRAG_EXITED) {
                    r = () -> showInvalidBadge(videoSurfaceView);
                } else if (action == DragEvent.ACTION_DRAG_ENTERED) {
                    r = () -> showAddBadge(videoSurfaceView);
                }
                if (r != null) {
                    ThreadPoolUtils.postOnMainThread(r);
                }
            }
        });

        ISinkAppDragCallback mISinkDragCallback = new ISinkAppDragCallback() {
            @Override
            public void onAppDragStartedFromSource(ArrayList mDataList, String shareText) {
                if (DisplayService.getInstance().isFullScreen) {
                    EasyLog.debug("DisplayServiceDrag", "DisplayService isFullScreen is true");
                    return;
                }
                transferType = 0;
                EasyLog.debug("DisplayServiceDrag", "notifyDragStartedFromSource dropText:" + shareText);
                dragX = 0;
                dragY = 0;
                String dropTag = null;
                // Must run before updateFileIcon, which reads isDirectoryDrag to choose the folder
                // icon.
                checkDirectoryItems(mDataList);
                isEnterTipView = false;
                targetIcon = 0;
                lastIcon = 0;
                typeIcon.setVisibility(View.GONE);
                // Shared text wins over the item list: the text view becomes the shadow and the
                // MIME tag is the word Text.
                if (shareText != null) { // drop中包含了文本消息
                    isTextDrop = true;
                    dropTag = "Text";
                    dropText.setText(shareText);
                    dropView.setVisibility(View.GONE);
                } else if (mDataList != null) { // drop中包含了图片或文件
                    isTextDrop = false;
                    dropTag = ((DropItem) mDataList.get(0)).mimeType;
                    // This local shadows the field; the assignment below copies it to the field so
                    // later tip-icon choices in onChangeDragAnimation can see it.
                    int transferType = 0;
                    int fileCount = 1;
                    if (mDataList.size() >= 1) {
                        transferType = FileUtils.getTransferTypeByMimiDragType(((DropItem) mDataList.get(0)).mimeType);
                        DragTipWindow.this.transferType = transferType;
                        fileCount = mDataList.size();
                    }
                    dropText.setVisibility(View.GONE);
                    dropView.setVisibility(View.VISIBLE);
                    updateFileIcon(transferType, fileCount);
                    // Badge choice by count: 1 shows the add icon, 2 to 9 the 18 badge, 10 to 99
                    // the 24 badge, and 100 or more the 36 badge. For example 5 shows "5", 42
                    // shows "42" and 150 shows "99+".
                    if (fileCount == 1) {
                        addIcon.setVisibility(View.VISIBLE);
                        selectedBadge = null;
                        addIcon.setBackgroundResource(R.drawable.ic_ico_add);
                        addBadge18.setVisibility(View.GONE);
                        addBadge24.setVisibility(View.GONE);
                        addBadge36.setVisibility(View.GONE);
                    } else if (fileCount >= 10) {
                        if (fileCount < 100) {
                            addIcon.setVisibility(View.GONE);
                            addBadge18.setVisibility(View.GONE);
                            addBadge24.setVisibility(View.VISIBLE);
                            selectedBadge = addBadge24;
                            addBadge24.setText(fileCount + "");
                            addBadge36.setVisibility(View.GONE);
                        } else {
                            addIcon.setVisibility(View.GONE);
                            addBadge18.setVisibility(View.GONE);
                            addBadge24.setVisibility(View.GONE);
                            addBadge36.setVisibility(View.VISIBLE);
                            selectedBadge = addBadge36;
                            if (fileCount >= 99) {
                                addBadge36.setText(99 + "+");
                            } else {
                                addBadge36.setText(fileCount + "");
                            }
                            EasyLog.info("DisplayServiceDrag", " ====fileCount===" + addBadge36.getText().toString());
                        }
                    } else {
                        addIcon.setVisibility(View.GONE);
                        addBadge18.setVisibility(View.VISIBLE);
                        selectedBadge = addBadge18;
                        addBadge18.setText(fileCount + "");
                        addBadge24.setVisibility(View.GONE);
                        addBadge36.setVisibility(View.GONE);
                    }
                    // Types other than codes 1 and 3 get a transparent background; for those two
                    // codes updateFileIcon has already set the stacked background.
                    if (transferType != 3 && transferType != 1) {
                        dropImageLayout.setBackgroundColor(0);
                    }
                }
                // The clip carries the drop tag as its single MIME type and a fixed content URI
                // item; its label is what the surface listener checks to pick handleVpcDrop.
                ClipData dragData = new ClipData(new ClipDescription("vpctophone", new String[]{dropTag}), new ClipData.Item(Uri.parse("content://media/external/file/-1")));
                View.DragShadowBuilder myShadow = new View.DragShadowBuilder(isTextDrop ? dropText : dropImageLayout);
                dragStarted = true;
                pendingDragStart = true; // 拖拽开始，等待播放长按动画
                targetIcon = 0;
                lastIcon = 0;
                EasyLog.debug("DisplayServiceDrag", "startDragAndDrop");
                // Must be set before startDragAndDrop, since the listener's first events check it
                // to decide whether to forward. The global flags let the drag leave this window
                // and grant read access to the clip URI.
                setDragHandled(true);
                videoSurfaceView.startDragAndDrop(dragData, myShadow, null, View.DRAG_FLAG_GLOBAL | View.DRAG_FLAG_GLOBAL_URI_READ);
            }

            // Hides the target-type icon and rebuilds the shadow so the hidden icon disappears
            // from it.
            private void hideTipIcon(VideoSurfaceView videoSurfaceView) {
                typeIcon.setVisibility(View.GONE);
                videoSurfaceView.updateDragShadow(new View.DragShadowBuilder(dropImageLayout));
            }

            // Shows or hides typeIcon with the current targetIcon; the shadow is rebuilt so the
            // change is visible while dragging.
            private void updateTipIcon(int visibility, VideoSurfaceView videoSurfaceView) {
                typeIcon.setImageResource(targetIcon);
                typeIcon.setVisibility(visibility);
                videoSurfaceView.updateDragShadow(new View.DragShadowBuilder(dropImageLayout));
            }

            @Override
            public boolean onAppShouldHandleDrop(int dragX, int dragY, ClipData clipData, String packageName) {
                int[] location = new int[2];
                projectionScreen.getLocationOnScreen(location);
                int x = location[0] + DisplayService.windowOffsetX - DisplayService.windowPadding;
                int y = location[1] + DisplayService.windowOffsetY - DisplayService.windowPadding;
                int width = DisplayService.getInstance().windowRight - DisplayService.getInstance().windowLeft + 2 * DisplayService.windowPadding;
                int height = DisplayService.getInstance().windowBottom - DisplayService.getInstance().windowTop + 2 * DisplayService.windowPadding;
                EasyLog.info("DisplayServiceDrag", "onAppShouldHandleDrop x: " + dragX + " y: " + dragY + " windowX: " + x + " windowY: " + y + " windowWidth: " + width + " windowHeight: " + height);
                if (isDirectoryDrag || (dragX <= x + width && dragX >= x && dragY <= height + y && dragY >= y)) {
                    CastSink.getInstance().sendDragTouchEvent(1);
                    setDragHandled(false);
                    EasyLog.debug("DisplayServiceDrag", "onAppShouldHandleDrop false");
                    return false;
                }
                CastSink.getInstance().sendDragTouchEvent(3);
                setDragHandled(false);
                EasyLog.debug("DisplayServiceDrag", "onAppShouldHandleDrop true");
                return true;
            }

            // Sets isDirectoryDrag if any item is a directory. For a null or empty list it becomes
            // false.
            private void checkDirectoryItems(ArrayList dataList) {
                boolean isContainsDirectory = false;
                if (dataList != null && !dataList.isEmpty()) {
                    for (int i = 0; i < dataList.size(); i++) {
                        DropItem dropItem = (DropItem) dataList.get(i);
                        if (dropItem.isDirectory) {
                            isContainsDirectory = true;
                            break;
                        }
                    }
                }
                isDirectoryDrag = isContainsDirectory;
            }

            @Override
            public void onShowToastDocumentUpload() {
                ToastUtils.showShortToast(context, R.string.dialog_tv_saving_file);
            }

            @Override
            public void onShowToastDocumentOpened() {
                ToastUtils.showShortToast(context, R.string.toast_open_file);
            }

            @Override
            public void fileHasBeenOpenedAndOccupied() {
                ToastUtils.showShortToast(context, R.string.toast_file_opening);
            }

            @Override
            public void onChangeDragShadow(int action, boolean result, String targetApp) {
                EasyLog.debug("DisplayServiceDrag", "onChangeDragShadow result:" + result, "      action:" + action);
                Message msg = new Message();
                inTipWindow = result;
                if (action == 2) {
                    if (!isTextDrop) {
                        // Entering a new target also clears the type icon, so
                        // onChangeDragAnimation will post the icon again for the new target.
                        msg.what = result ? 1 : 0;
                        targetIcon = 0;
                        lastIcon = 0;
                        ThreadPoolUtils.postOnMainThread(() -> hideTipIcon(videoSurfaceView));
                    }
                } else if (action == 3) {
                    isEnterTipView = false;
                    msg.what = 0;
                    dragStarted = false;
                    // Sets dragStarted false first so that a later message 1 in uiHandler does not
                    // show the tip again for this drag.
                    videoSurfaceView.cancelDragAndDrop();
                }
                uiHandler.sendMessage(msg);
            }

            @Override
            public void onChangeDragAnimation(int action, String targetApp) {
                if (action == 1) {
                    // Both coordinates must have been updated by the surface listener since the
                    // reset to 0, otherwise 105 would play the animation at a stale position.
                    if (dragX > 0 && dragY > 0 && pendingDragStart) {
                        dropHoldActive = true;
                        pendingDragStart = false;
                        holdCount = 0;
                        Message msg = new Message();
                        msg.what = 105; // 长按动画
                        uiHandler.sendMessage(msg);
                    }
                } else if (action == 2) {
                    // 按住期间允许多次回调，累计达到 1 次后恢复图标
                    if (dropHoldActive) {
                        // holdCount starts at 0 here, so the first action 2 after the animation
                        // already sends 106.
                        holdCount++;
                        if (holdCount >= 1) {
                            dropHoldActive = false;
                            Message msg = new Message();
                            msg.what = 106; // 恢复图标
                            uiHandler.sendMessage(msg);
                        }
                    }
                } else if (action == 3 || action == 4) {
                    if (dropHoldActive) {
                        dropHoldActive = false;
                        Message msg = new Message();
                        msg.what = 106; // 保底恢复图标
                        uiHandler.sendMessage(msg);
                        videoSurfaceView.cancelDragAndDrop();
                    }
                    // Cleanup for a drag that ended without onChangeDragShadow action 3: clears
                    // the tip state, hides the tip and cancels the local drag.
                    if (dragStarted) {
                        inTipWindow = false;
                        isEnterTipView = false;
                        dragStarted = false;
                        Message msg = new Message();
                        msg.what = 0;
                        uiHandler.sendMessage(msg);
                        videoSurfaceView.cancelDragAndDrop();
                    }
                }

                if (action != 2) {
                    return;
                }
                if (isTextDrop) return;
                if (isDirectoryDrag) return;
                // Outside the tip window the file-management icon is chosen for most targets; for
                // the one package in the condition, it is chosen only while the pointer is inside
                // the tip view.
                if (!inTipWindow) {
                    EasyLog.debug("DisplayServiceDrag", "packageName:" + targetApp + "    isEnterTipView:" + isEnterTipView + "    isEnterTipView:" + inTipWindow);
                    if (("com.vivo.upnpserver".equals(targetApp) && isEnterTipView) || !"com.vivo.upnpserver".equals(targetApp) || "com.android.filemanager".equals(targetApp)) {
                        targetIcon = R.drawable.ic_ico_file_management;
                    } else {
                        targetIcon = 0;
                    }
                    // If typeIcon is hidden or an icon was chosen, it is shown only when the id
                    // changed and is non-zero. If it is visible but no icon was chosen, it is
                    // hidden.
                    if (typeIcon.getVisibility() != View.VISIBLE || targetIcon != 0) {
                        if (targetIcon != lastIcon && targetIcon > 0) {
                            postTipVisibility(View.VISIBLE);
                        }
                    } else {
                        postTipVisibility(View.GONE);
                    }
                } else {
                    // Inside the tip window, one package gets the photo-album icon for codes 1 and
                    // 3 and the file-management icon for other types. The other listed package
                    // always gets file management. Any other package leaves the icon as it is.
                    if ("com.vivo.gallery".equals(targetApp)) {
                        if (transferType == 1 || transferType == 3) {
                            targetIcon = R.drawable.ic_ico_photo_album;
                        } else {
                            targetIcon = R.drawable.ic_ico_file_management;
                        }
                        if (targetIcon != lastIcon && targetIcon > 0) {
                            postTipVisibility(View.VISIBLE);
                        }
                    } else {
                        if ("com.vivo.upnpserver".equals(targetApp)) {
                            targetIcon = R.drawable.ic_ico_file_management;
                            if (targetIcon != lastIcon && targetIcon > 0) {
                                postTipVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }

            // Records targetIcon as lastIcon before posting, so callbacks that arrive before the
            // main thread runs the update are already filtered by the comparison with lastIcon.
            public void postTipVisibility(int visibility) {
                lastIcon = targetIcon;
                ThreadPoolUtils.postOnMainThread(() -> updateTipIcon(visibility, videoSurfaceView));
            }
        };
        CastSink.getInstance().setDragCallback(mISinkDragCallback);
        dragTarget = videoSurfaceView;
    }


    /**
     * Picks the drop icon from the transfer code. Directory drags always get the folder icon.
     * Codes 1 and 3 use CastSink's bitmap when one exists, or else an image or video icon, plus a
     * stacked background for 1, 2, or 3 or more files. Each other known code maps to a file-type
     * drawable, and unknown codes get the default one.
     */
    public void updateFileIcon(int transferType, int fileCount) {
        if (isDirectoryDrag) {
            dropView.setImageResource(R.drawable.folder_svg);
            return;
        }
        int drawableId;
        switch (transferType) {
            case 1:
            case 3:
                Bitmap videoBitMap = CastSink.getInstance().getBitMap();
                if (videoBitMap != null) {
                    // Clearing the bitmap first makes the view drop its old drawable before the
                    // new bitmap is set.
                    dropView.setImageBitmap(null);
                    dropView.setImageBitmap(videoBitMap);
                } else {
                    if (transferType == 1) {
                        dropView.setImageResource(R.drawable.ic_file_image);
                    } else {
                        dropView.setImageResource(R.drawable.ic_file_video);
                    }
                    // This transparent background is immediately replaced by the count background
                    // below, because both branches reach it.
                    dropImageLayout.setBackgroundColor(0);
                }
                if (fileCount == 1) {
                    dropImageLayout.setBackgroundResource(R.drawable.ic_ico_drop_bg_1);
                } else if (fileCount == 2) {
                    dropImageLayout.setBackgroundResource(R.drawable.ic_ico_drop_bg_2);
                } else {
                    dropImageLayout.setBackgroundResource(R.drawable.ic_ico_drop_bg_3);
                }
                return;
            case 2:
                drawableId = R.drawable.ic_file_music;
                break;
            case 4:
            case 6:
                drawableId = R.drawable.ic_file_apk;
                break;
            case 8:
                drawableId = R.drawable.ic_file_zip;
                break;
            case 9:
                drawableId = R.drawable.ic_file_rar;
                break;
            case 10:
                drawableId = R.drawable.ic_file_7z;
                break;
            case 5:
            case 11:
                drawableId = R.drawable.ic_file_word;
                break;
            case 13:
                drawableId = R.drawable.ic_file_xls;
                break;
            case 12:
                drawableId = R.drawable.ic_file_ppt;
                break;
            case 19:
                drawableId = R.drawable.ic_file_pdf;
                break;
            case 20:
                drawableId = R.drawable.ic_file_psd;
                break;
            case 14:
                drawableId = R.drawable.ic_file_txt;
                break;
            case 15:
                drawableId = R.drawable.ic_file_csv;
                break;
            case 16:
                drawableId = R.drawable.ic_file_html;
                break;
            case 17:
                drawableId = R.drawable.ic_file_vcf;
                break;
            case 18:
                drawableId = R.drawable.ic_file_vcs;
                break;
            case 21:
                drawableId = R.drawable.ic_file_numbers;
                break;
            case 22:
                drawableId = R.drawable.ic_file_pages;
                break;
            case 23:
                drawableId = R.drawable.ic_file_key;
                break;
            case 24:
                drawableId = R.drawable.ic_file_cad;
                break;
            case 25:
                drawableId = R.drawable.ic_file_xmind;
                break;
            case 26:
                drawableId = R.drawable.ic_file_vsdx;
                break;
            case 27:
                drawableId = R.drawable.ic_file_md;
                break;
            case 28:
                drawableId = R.drawable.ic_file_read;
                break;
            case 29:
                drawableId = R.drawable.ic_file_caj;
                break;
            default:
                drawableId = R.drawable.ic_file_default;
                break;
        }
        dropView.setImageResource(drawableId);
    }

    /**
     * Runs all drop-view and tip-window changes on the main looper. Message codes: 0 hides the
     * tip, 1 shows it, 105 plays the long-press animation on the drop layout, 106 clears it and
     * hides it, 107 centres the drop view on the last drag point.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // This rewrite overrides every code, so while the pointer is in the tip view a 105,
            // 106 or 107 also just keeps the tip shown.
            if (isEnterTipView) {
                msg.what = 1;
            }
            switch (msg.what) {
                case 0:
                    // Skips the hide animation when the tip is already hidden, so repeated 0
                    // messages do not replay it.
                    if (tipView.getVisibility() != View.VISIBLE) {
                        return;
                    }
                    tipView.setVisibility(View.GONE);
                    startAnimation(tipView, R.anim.min_window_hide);
                    break;
                case 1:
                    // The tip is never shown for directory drags or after the drag has ended.
                    if (!dragStarted || isDirectoryDrag) {
                        return;
                    }
                    tipView.setVisibility(View.VISIBLE);
                    startAnimation(tipView, R.anim.min_window_show);
                    break;
                case 105:
                    if (isTextDrop) {
                        return;
                    }
                    dropImageLayout.setVisibility(View.VISIBLE);
                    startAnimation(dropImageLayout, R.anim.image_file_open_long_click);
                    break;
                case 107:
                    RelativeLayout.LayoutParams params;
                    if (isTextDrop) {
                        params = (RelativeLayout.LayoutParams) dropText.getLayoutParams();
                        EasyLog.debug("DisplayServiceDrag", "dragX:" + dragX + "            dragY:" + dragY);
                        EasyLog.debug("DisplayServiceDrag", "getWidth:" + dropText.getWidth() + "            getHeight:" + dropText.getHeight());
                        // Centres the text on the drag point plus the offsets, using its measured
                        // size; an unmeasured view (size 0) is placed with its corner at the
                        // point.
                        params.leftMargin = (int) (dragX + touchOffsetX - dropText.getWidth() / 2);
                        params.topMargin = (int) (dragY + touchOffsetY - dropText.getHeight() / 2);
                        EasyLog.debug("DisplayServiceDrag", "x:" + params.leftMargin + "            y:" + params.topMargin);
                        dropText.setLayoutParams(params);
                    } else {
                        params = (RelativeLayout.LayoutParams) dropImageLayout.getLayoutParams();
                        EasyLog.debug("DisplayServiceDrag", "dragX:" + dragX + "            dragY:" + dragY);
                        // Example: dragX 200, touchOffsetX 40, size 110, scale 2 gives 200 + 40 −
                        // 110 = 130 for leftMargin, so the 220-wide layout is centred on x 240.
                        params.leftMargin = (int) (dragX + touchOffsetX - dropLayoutSize * scale / 2.0F);
                        params.topMargin = (int) (dragY + touchOffsetY - dropLayoutSize * scale / 2.0F);
                        EasyLog.debug("DisplayServiceDrag", "x:" + params.leftMargin + "            y:" + params.topMargin);
                        dropImageLayout.setLayoutParams(params);
                    }
                    break;
                case 106:
                    if (isTextDrop) {
                        dropText.clearAnimation();
                        dropText.setVisibility(View.GONE);
                    } else {
                        dropImageLayout.clearAnimation();
                        dropImageLayout.setVisibility(View.GONE);
                        // The layout is hidden, but the shadow is still rebuilt from it so the
                        // drag shows the current badges and icons.
                        View.DragShadowBuilder myShadow = new View.DragShadowBuilder(dropImageLayout);
                        dragTarget.updateDragShadow(myShadow);
                    }
            }
        }
    };

    /**
     * Both touch handlers return false, so touches on the drop views are not consumed and pass on.
     */
    private static boolean onDropTextTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    private static boolean onDropImageTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    /**
     * At exactly 2560 by 1600 the layout's own sizes are kept; any other screen gets a 76 by 49
     * image scaled by scale, with a 10 × scale bottom margin. Needs tipView already inflated.
     */
    private void adjustTipImageSize(int screenWidth, int screenHeight) {
        ViewGroup.LayoutParams layoutParams;
        LinearLayout.LayoutParams tipImageParams;
        if (screenWidth == 2560 && screenHeight == 1600) {
            return;
        }
        tipImage = tipView.findViewById(R.id.iv_transport_tip_display);
        layoutParams = tipImage.getLayoutParams();
        tipImageParams = (LinearLayout.LayoutParams) layoutParams;
        tipImageParams.width = (int) (76 * scale);
        tipImageParams.height = (int) (49 * scale);
        tipImageParams.setMargins(0, 0, 0, (int) (10 * scale));
        tipImage.setLayoutParams(tipImageParams);
    }

    /**
     * Order matters: the view is inflated before sizing, added with windowParams (so
     * createWindowParams must already have run), given its night-mode background (which returns
     * early without a view), and hidden until uiHandler shows it.
     */
    public void showTipView(WindowManager windowManager, ContentResolver contentResolver) {
        tipView = LayoutInflater.from(context).inflate(R.layout.transport_tip_display, null);
        adjustTipImageSize(screenWidth, screenHeight);
        windowManager.addView(tipView, windowParams);
        applyNightMode(contentResolver);
        tipView.setVisibility(View.GONE);
        // Tracks the pointer entering and leaving the tip window itself. It returns true for every
        // event so it keeps receiving them. Text drops only update isEnterTipView.
        tipView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                switch (event.getAction()) {
                    case DragEvent.ACTION_DRAG_ENTERED:                              // 拖拽进入 Tip 窗口
                        isEnterTipView = true;
                        if (isTextDrop) {                                                //进入 Tip 窗口，文本不做变化
                            return true;
                        }
                        startAnimation(dropView, R.anim.image_file_in_min_window);
                        EasyLog.debug("DisplayServiceDrag", "Enter TipWindow ");
                        droperEnter();
                        break;
                    case DragEvent.ACTION_DRAG_EXITED:                              // 拖拽退出 Tip 窗口
                        isEnterTipView = false;
                        if (isTextDrop) {    //文本不做变化
                            return true;
                        }
                        startAnimation(dropView, R.anim.image_file_out_min_window);
                        EasyLog.debug("DisplayServiceDrag", "Exit TipWindow ");
                        droperExit();
                        break;
                    default:
                        break;
                }
                return true;
            }

            // Setting lastIcon to the shown icon stops onChangeDragAnimation from posting the same
            // icon again.
            private void droperEnter() {
                targetIcon = R.drawable.ic_ico_file_management;
                lastIcon = targetIcon;
                typeIcon.setImageResource(targetIcon);
                typeIcon.setVisibility(View.VISIBLE);
                dragTarget.updateDragShadow(new View.DragShadowBuilder(dropImageLayout));
            }

            // Clears both icon ids to 0 so the next target chosen by onChangeDragAnimation counts
            // as a change and is shown.
            private void droperExit() {
                targetIcon = 0;
                lastIcon = targetIcon;
                typeIcon.setImageResource(targetIcon);
                typeIcon.setVisibility(View.GONE);
                dragTarget.updateDragShadow(new View.DragShadowBuilder(dropImageLayout));
            }

        });
    }

    /**
     * Attaches the animation with setAnimation, not View.startAnimation, so it runs when the view
     * next draws.
     */
    private void startAnimation(View view, int animationResId) {
        Animation animation = AnimationUtils.loadAnimation(context, animationResId);
        view.setAnimation(animation);
    }


    /**
     * Centres the tip horizontally near the bottom along the side that is the screen width in that
     * orientation. Example, landscape 2560 by 1600 at scale 1: x = 1280 − 95 = 1185, y = 1600 −
     * 150 = 1450, so the 130-high window ends 20 above the bottom. The attached check avoids
     * updateViewLayout on a view WindowManager does not hold, which throws.
     */
    public void updateWindowPosition(WindowManager windowManager, int orientation) {
        int screenShortSide = Math.min(screenWidth, screenHeight);
        int screenLongSide = Math.max(screenWidth, screenHeight);
        int x;
        int y;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            x = screenLongSide / 2 - (int) (190 * scale) / 2;
            y = screenShortSide - (int) (150 * scale);
        } else {
            x = screenShortSide / 2 - (int) (190 * scale) / 2;
            y = screenLongSide - (int) (150 * scale);
        }
        windowParams.x = x;
        windowParams.y = y;
        if (tipView != null && tipView.isAttachedToWindow()) {
            windowManager.updateViewLayout(tipView, windowParams);
        }
    }

    /**
     * Guarded like updateWindowPosition, because removeView on a view that is not attached throws.
     */
    public void removeTipView(WindowManager windowManager) {
        if (tipView != null && tipView.isAttachedToWindow()) {
            windowManager.removeView(tipView);
        }
    }

    /**
     * Builds an overlay that takes no focus and, being not touch-modal, lets touches outside it
     * reach other windows. It is 190 by 130 times scale, placed with the same formula as
     * updateWindowPosition.
     */
    public void createWindowParams(int orientation) {
        windowParams = new WindowManager.LayoutParams();
        windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        windowParams.format = PixelFormat.RGBA_8888;
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        windowParams.width = (int) (190 * scale);
        windowParams.height = (int) (130 * scale);
        int screenShortSide = Math.min(screenWidth, screenHeight);
        int screenLongSide = Math.max(screenWidth, screenHeight);
        int x;
        int y;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            x = screenLongSide / 2 - (int) (190 * scale) / 2;
            y = screenShortSide - (int) (150 * scale);
        } else {
            x = screenShortSide / 2 - (int) (190 * scale) / 2;
            y = screenLongSide - (int) (150 * scale);
        }
        windowParams.x = x;
        windowParams.y = y;
    }

    /**
     * Binds the drop layout and its children from the inflated view and scales the layout (110)
     * and icon (88) to the screen. For example, scale 1.5 gives 165 and 132. Every later drag
     * method uses these fields, so this has to run first.
     */
    public void bindDropViews(View inflatedView) {
        ViewGroup.LayoutParams drag_params;
        dropImageLayout = inflatedView.findViewById(R.id.rl_drop_image);
        drag_params = (RelativeLayout.LayoutParams) dropImageLayout.getLayoutParams();
        drag_params.width = (int) ((float) dropLayoutSize * scale);
        drag_params.height = (int) ((float) dropLayoutSize * scale);
        dropImageLayout.setLayoutParams(drag_params);

        dropView = inflatedView.findViewById(R.id.iv_drop_view);
        drag_params = (RelativeLayout.LayoutParams) dropView.getLayoutParams();
        drag_params.width = (int) ((float) dropImageSize * scale);
        drag_params.height = (int) ((float) dropImageSize * scale);
        dropView.setLayoutParams(drag_params);

        dropText = inflatedView.findViewById(R.id.tv_drop_text);
        addIcon = inflatedView.findViewById(R.id.iv_drag_right_add);
        addBadge18 = inflatedView.findViewById(R.id.tv_drag_right_add_18);
        addBadge24 = inflatedView.findViewById(R.id.tv_drag_right_add_24);
        addBadge36 = inflatedView.findViewById(R.id.tv_drag_right_add_36);
        typeIcon = inflatedView.findViewById(R.id.iv_drag_life_add_type);
        // Only the type icon gets the night-mode setting here; the tip view gets its own in
        // applyNightMode.
        VivoNightModeUtils.setNightMode(typeIcon, 0);

        dropImageLayout.setOnTouchListener((view, motionEvent) -> onDropImageTouch(view, motionEvent));
        dropText.setOnTouchListener((view, motionEvent) -> onDropTextTouch(view, motionEvent));
    }

    /**
     * Does nothing until showTipView has created the tip view; afterwards it passes the day and
     * night background drawables to VivoNightModeUtils to choose from.
     */
    public void applyNightMode(ContentResolver contentResolver) {
        if (tipView == null) {
            return;
        }
        VivoNightModeUtils.setNightMode(tipView, 0);
        VivoNightModeUtils.setBackgroundResource(contentResolver, tipView, R.drawable.transport_tip_display_ll_shape, R.drawable.transport_tip_display_ll_shape_night);
    }

    /**
     * Changes only the tip text; before showTipView it does nothing.
     */
    public void showConnectTip() {
        if (tipView != null) {
            TextView tvTransportTip = tipView.findViewById(R.id.tv_transport_tip);
            tvTransportTip.setText(R.string.transport_tip_display_connect);
        }
    }

    /**
     * Set true when a local drag starts and false in onAppShouldHandleDrop; read by the surface
     * listener to decide whether to forward events.
     */
    public void setDragHandled(boolean dragHandled) {
        this.dragHandled = dragHandled;
    }

    public boolean isDragHandled() {
        return dragHandled;
    }
}
