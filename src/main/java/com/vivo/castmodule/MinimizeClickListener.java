/*
 * Handles taps on the minimized window. A tap counts only if the view is a MinimizeWindowView, it
 * comes more than 200 ms after the previous call, and the ball's animation has finished. One app
 * icon is launched directly, several unfold the icon container, and none clears the icons.
 */
package com.vivo.castmodule;

import android.view.View;
import android.view.WindowManager;

import com.vivo.castmodule.view.floatingball.bean.AppIconInfoBean;
import com.vivo.castmodule.view.floatingball.view.MinimizeWindowView;
import com.vivo.easy.logger.EasyLog;

import java.util.List;

public class MinimizeClickListener implements View.OnClickListener {
    private static final String TAG = "MinimizeClickListener";

    private MinimizeViewImpl floatingBall;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    private long lastClickTime;

    public MinimizeClickListener(MinimizeViewImpl floatingBall, WindowManager windowManager, WindowManager.LayoutParams layoutParams) {
        this.floatingBall = floatingBall;
        this.windowManager = windowManager;
        this.layoutParams = layoutParams;
    }

    /**
     * Example: taps at 1000 and 1150 ms are 150 ms apart, so the second counts as a double click
     * and is ignored. lastClickTime updates on every call, so each tap in a fast series is
     * rejected. The instanceof test runs first, so taps on other views never update it.
     */
    private boolean isDoubleClick() {
        long time = System.currentTimeMillis();
        long timeDifference = time - lastClickTime;
        boolean doubleClick = timeDifference <= 200;
        lastClickTime = time;
        return doubleClick;
    }

    @Override
    public void onClick(View v) {
        if (v instanceof MinimizeWindowView && !isDoubleClick() && floatingBall.isAnimationFinished()) {
            List<AppIconInfoBean> appIcons = floatingBall.getWindowState().getLauncher().getStateProcessor().getAppIconInfos(false);
            EasyLog.debug(TAG, "onClick: " + appIcons.size());
            if (appIcons.size() == 1) {
                floatingBall.getWindowState().launchAppIcon(appIcons.get(0), null);
            } else if (appIcons.size() > 1) {
                floatingBall.foldAppIconContainer(false);
            } else {
                floatingBall.getWindowState().clearIcons();
            }

        } else {
            EasyLog.info(TAG, "onClick:", floatingBall.isAnimationFinished());
        }
    }

}
