/*
 * Shows a full-screen clock guide that displays a fixed text on a mask, using the flip-theme
 * wallpaper as a blurred background when one can be loaded. onCreate sets the layout and, through
 * reflection, lets the status bar show on the flip display. It then loads the wallpaper from the
 * current user's theme folder, falling back to the system style folder. It builds the guide view
 * with or without the bitmap and announces the same text to accessibility services shortly after.
 */
package com.vivo.upnpserver.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.torviria.widget.guide.VClockGuideView;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.utils.AccessibilityUtils;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.Logger2;

import java.lang.reflect.Field;

import app.thumbnail.ThumbnailUtils;

public class VClockGuideActivity extends Activity {

    private Bitmap wallpaper;

    /**
     * The flag is looked up by name with getField, so it must be a public field. Where the
     * platform lacks it, the exception is logged and the window attributes stay unchanged. Setting
     * true requires a boolean field.
     */
    private void enableFlipStatus() {
        // 折叠屏翻折态是否可显示状态栏标识位
        final String SHOW_STATUS_ON_FLIP_DISPLAY = "showStatusOnFlipDisplay";
        // 获取当前Window的属性
        WindowManager.LayoutParams attrs  = getWindow().getAttributes();

        try {
            // 反射获取WindowManager.LayoutParams中对应mask的字段
            Field field = WindowManager.LayoutParams.class.getField(SHOW_STATUS_ON_FLIP_DISPLAY);
            // 设置可获取并修改
            field.setAccessible(true);
            // 设置对相关字段赋值
            field.set(attrs, true);
            // 将该属性赋值给Window
            getWindow().setAttributes(attrs);
        } catch (Exception e) {
            Logger2.logError("VClockGuideActivity", "initStatus error: " + e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_guide);
        enableFlipStatus();
        String maskText = getResources().getString(R.string.multi_screen_udisk_record_frompc);
        String desktopFlipWallpaperPath;
        // User 0 uses a path with no user segment; any other user has its id inserted after the
        // bbkcore folder.
        if(CommonUtils.getCurrentUserId() == 0) {
            desktopFlipWallpaperPath = "data/bbkcore//bbkthemeres/novoland/108/style/" +
                    UpnpApplication.getInstance().flipThemeId + "/content/wallpaper/desktopwallpaper.png";
        } else {
            desktopFlipWallpaperPath = "data/bbkcore/" + CommonUtils.getCurrentUserId() + "/bbkthemeres/novoland/108/style/" +
                    UpnpApplication.getInstance().flipThemeId + "/content/wallpaper/desktopwallpaper.png";
        }
        String systemFlipWallpaperPath = "system/etc/custom/flipstyle/style/" + UpnpApplication.getInstance().flipThemeId + "/content/wallpaper/desktopwallpaper.png";
        // The user's theme wallpaper takes priority over the system style image. If both return
        // null, the guide is built without a mask bitmap or blur.
        if(ThumbnailUtils.getBitmapFromPath(desktopFlipWallpaperPath) != null) {
            wallpaper = ThumbnailUtils.getBitmapFromPath(desktopFlipWallpaperPath);
        } else {
            wallpaper = ThumbnailUtils.getBitmapFromPath(systemFlipWallpaperPath);
        }
        VClockGuideView clockGuideView;
        if(wallpaper != null) {
            clockGuideView = new VClockGuideView.Builder(this).attachActivity(this)
                    .setMaskText(maskText).setBlurEnabled(true).setMaskBitmap(wallpaper).getGuideView();
        } else {
            clockGuideView = new VClockGuideView.Builder(this).attachActivity(this)
                    .setMaskText(maskText).getGuideView();
        }
        clockGuideView.show();

        View clockView = findViewById(R.id.flip_clock_view);
        // The announcement is delayed 100 ms, after the guide has been shown.
        clockView.postDelayed(new Runnable() {
            @Override
            public void run() {
                AccessibilityUtils.sendAnnouncement(clockView, maskText);
            }
        }, 100); // 延时100毫秒发送通知
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the bitmap reference when the activity is destroyed.
        wallpaper = null;
    }
}
