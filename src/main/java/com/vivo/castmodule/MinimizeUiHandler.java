/*
 * Runs all minimize-window work on the looper passed in, driven by message codes for create, icon
 * update, idle, remove, show, unminimize, bitmap, visibility and layout. It lazily owns one
 * FrameRenderCallback view: create or icon update builds a MinimizeViewImpl, and remove drops it.
 * The last icon bytes are kept in bitmapBytes so a later show can reuse them. Icon state lives in
 * the launcher's state processor, which remove clears and unminimize trims.
 */
package com.vivo.castmodule;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.vivo.castmodule.MinimizeAnimationSet.AnimationParams;
import com.vivo.castmodule.view.floatingball.bean.AppIconInfoBean;
import com.vivo.castsdk.sdk.common.utils.ImageUtils;
import com.vivo.easy.logger.EasyLog;

import java.util.ArrayList;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * 小窗口的Handler,用于处理小窗口的显示、隐藏、更新、消息等
 */
public class MinimizeUiHandler extends Handler {

    /**
     * Codes 1, 2 and 3 appear as literals in handleMessage, for icon update, idle and remove;
     * these fields name the other codes.
     */
    public final int MSG_CREATE_VIEW = 0;
    public final int MSG_SHOW_VIEW = 4;
    public final int MSG_FREEFORM_UNMINIMIZED = 5;
    public final int MSG_UPDATE_BITMAP = 6;
    public final int MSG_SET_VISIBILITY = 7;
    public final int MSG_UPDATE_LAYOUT = 8;
    private FrameRenderCallback minimizeView;
    public byte[] bitmapBytes;
    private Context context;
    private AppIconLauncher windowState;

    public MinimizeUiHandler(Looper looper, Context context, AppIconLauncher windowState) {
        super(looper);
        this.context = context;
        this.windowState = windowState;
    }

  /**
   * A second create keeps the existing view, so only the first one adds a view to the window
   * manager.
   */
  private void createMinimizeView() {
        if (minimizeView == null) {
            minimizeView = new MinimizeViewImpl(context, windowState);
            minimizeView.addView();
        }
    }

    /**
     * Code 2 makes the existing view idle; with no view it does nothing.
     */
    private void addMinimizeView() {
        if (minimizeView == null) {
            return;
        }
        minimizeView.makeIdle();
    }

    private void removeMinimizeView() {
        // The icons in the state processor are cleared even when no view exists.
        windowState.getLauncher().getStateProcessor().clearIcons();
        if (minimizeView != null) {
            minimizeView.removeView();
        }
        minimizeView = null;
    }

    private void showMinimizeView() {
        EasyLog.debug("MinimizeUIHandler", "setMinimizeViewVisible");
        Optional.ofNullable(minimizeView).ifPresent(new Consumer<FrameRenderCallback>() {
            @Override
            public void accept(FrameRenderCallback minimizeView) {
                minimizeView.showView();
                // Uses whatever bytes updateBitmap stored last.
                minimizeView.setAppIcon(
                        ImageUtils.getByteArrayToBitmap(bitmapBytes));
            }
        });
    }

    /**
     * Returns 3 when no view exists, the same value MinimizeViewImpl.removeView records.
     */
    public int getMinimizeWindowType() {
        if (minimizeView != null) {
            return minimizeView.getMinimizeWindowType();
        }
        EasyLog.debug("MinimizeUIHandler", "getMinimizeWindowType mMinimizeView is null");
        return 3;
    }

    public void updateMinimizeWindowLayout() {
        if (minimizeView != null) {
            minimizeView.updateLayout();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_CREATE_VIEW:
                createMinimizeView();
                break;
            case 1:
                updateAppIcons(msg.getData());
                //更新app图标的时候刷新后台播放音乐的封面
                showAppIconCover(FloatingBallManager.getInstance().isFloatingBallPlayMusic()
                        ? View.VISIBLE : View.GONE);
                break;
            case 2:
                addMinimizeView();
                break;
            case 3:
                removeMinimizeView();
                break;
            case MSG_SHOW_VIEW:
                showMinimizeView();
                break;
            case MSG_FREEFORM_UNMINIMIZED:
                onFreeFormUnMinimized(msg.arg1);
                break;
            case MSG_UPDATE_BITMAP:
                updateBitmap(msg.getData());
                break;
            case MSG_SET_VISIBILITY:
                showAppIconCover(msg.getData().getInt("visibility"));
                break;
            case MSG_UPDATE_LAYOUT:
                updateMinimizeWindowLayout();
                break;
            default:
                break;
        }
    }
    private void updateAppIcons(Bundle bundle) {
        createMinimizeView();
        // createMinimizeView on the line above guarantees a non-null view here.
        minimizeView.showAppIconBg(bundle.getParcelableArrayList("appIconInfos"), bundle.getBoolean("refresh"));
        AnimationParams.Side side = AnimationParams.Side.LEFT;
        // Side example: with screenWidth 1080, a first icon at x 600 is past 540 and picks RIGHT;
        // an empty or null list keeps LEFT.
        ArrayList<AppIconInfoBean> bg = windowState.getLauncher().getStateProcessor().getAppIconInfos(true);
        if (bg != null && bg.size() > 0) {
            if (bg.get(0).position.x > FloatingBallManager.getInstance().getFloatingBallView().screenWidth / 2) {
                side = AnimationParams.Side.RIGHT;
            }
        }
        minimizeView.setLayoutDirection(side);
        // The "direct" flag shows the window right after the icons are laid out, without waiting
        // for a separate show message.
        if (bundle.getBoolean("direct")) {
            showMinimizeView();
        }
    }

    public FrameRenderCallback getMinimizeView() {
        return minimizeView;
    }

    private static void idleMinimizeView(FrameRenderCallback minimizeView) {
        minimizeView.showIdle();
    }

    /**
     * With an unread count above 0, the icon gets a badge, the view replays its idle-then-drop
     * sequence through showIdle, and FloatingBallManager schedules the window. Otherwise only the
     * icon changes.
     */
    public void updateBitmap(Bundle bundle) {
        byte[] byteArray = bundle.getByteArray("bitmap");
        int unReadCount = bundle.getInt("unReadCount",0);
        if (minimizeView != null) {
            if (unReadCount > 0) {
                minimizeView.setMsgAppIcon(ImageUtils.getByteArrayToBitmap(byteArray), unReadCount);
                Optional.ofNullable(minimizeView).ifPresent(minimizeViewCallback -> {
                    idleMinimizeView(minimizeViewCallback);
                });
                FloatingBallManager.getInstance().scheduleMinimizeWindow();
            } else {
                minimizeView.setAppIcon(ImageUtils.getByteArrayToBitmap(byteArray));
            }
        }
        // Stored even when no view exists, so the next show uses this bitmap.
        bitmapBytes = byteArray;
    }

    /**
     * 处理小窗取消最小化的事件
     */
    private void onFreeFormUnMinimized(int id) {
        EasyLog.debug("MinimizeUIHandler", "onFreeFormUnMinimized:", id);
        MinimizeModel launcher = windowState.getLauncher().getStateProcessor();
        launcher.removeIconById(id);
        if (launcher.getIconCount() == 0) {
            // When the last icon is removed, removal (code 3) runs after 300 ms instead of
            // collapsing an empty background.
            sendEmptyMessageDelayed(3, 300L);
        } else if (minimizeView != null) {
            // Otherwise the background collapses around the removed id, using the remaining icon
            // count.
            minimizeView.collapseAppIconBg(id, launcher.getIconCount());
        }
    }

    public void showAppIconCover(int visibility) {
        if (minimizeView != null) {
            minimizeView.setMusicVisibility(visibility);
        } else {
            EasyLog.debug("MinimizeUIHandler", "showAppIconCover mMinimizeView is null.");
        }
    }
}
