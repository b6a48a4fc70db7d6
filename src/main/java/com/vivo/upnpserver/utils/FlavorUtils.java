/*
 * Shows the privacy dialog and routes its accept, reject and disclaimer choices to a
 * PermissionCallback, renders a default image from a layout and pushes it as media, maps files to
 * icons and labels, and checks location, cooperation-mutex and screen-mirroring state. The privacy
 * flow depends on the application object, which reports the current activity and holds the
 * listener registered here, so the dialog activity started later can report the user's choice
 * back. A single main-thread handler delays that launch.
 */
package com.vivo.upnpserver.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.evrebex.maxhub.screensharesdk.ScreenShare;
import com.evrebex.maxhub.screensharesdk.ScreenShareStatus;
import com.vivo.castmodule.interfaces.impl.CastSourceManagerImpl;
import com.vivo.castmodule.R;
import com.vivo.upnpserver.activity.DisClaimerActivity;
import com.vivo.upnpserver.activity.PrivacyDialogEmptyActivity;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.bean.ImageBean;
import com.vivo.upnpserver.bean.ListCursor;

import app.cast.ImagePushBiz;
import app.ui3.ToastManager;
import crypto.CryptoUtils;
import crypto.DecodeUtils;
import callback.DialogActionListener;
import callback.PermissionCallback;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;

public class FlavorUtils {
    /**
     * Bound to the main looper, so the delayed activity launch runs on the UI thread whichever
     * thread calls showPrivacyDialog.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Finishes any privacy activity already current, schedules a fresh one, and registers a
     * listener on the application through setPlayerHolder that forwards accept to onGranted and
     * reject to onDenied; a null callback makes both choices do nothing.
     */
    public static void showPrivacyDialog(final PermissionCallback permissionCallback) {
        Activity currentActivityInstance = UpnpApplication.getInstance().getCurrentActivityInstance();
        // Closing the existing instance first means a repeated call replaces the dialog rather
        // than adding a second one on top.
        if (currentActivityInstance != null && (currentActivityInstance instanceof PrivacyDialogEmptyActivity)) {
            currentActivityInstance.finish();
        }
        // The launch runs 500 ms later, while the listener below is registered at once, so the
        // listener is already in place when the new activity starts.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(UpnpApplication.getInstance(), PrivacyDialogEmptyActivity.class);
                intent.addFlags(268435456);
                UpnpApplication.getInstance().startActivity(intent);
            }
        }, 500);
        UpnpApplication.getInstance().setPlayerHolder(new DialogActionListener() {
            @Override
            public void onAccept() {
                PermissionCallback callback = permissionCallback;
                if (callback != null) {
                    callback.onGranted();
                }
            }

            @Override
            public void onReject() {
                PermissionCallback callback = permissionCallback;
                if (callback != null) {
                    callback.onDenied();
                }
            }

            @Override
            public void onDisclaimer() {
                Intent intent = new Intent(UpnpApplication.getInstance(), DisClaimerActivity.class);
                intent.putExtra("disclaimer_source", 3);
                intent.setFlags(268435456);
                UpnpApplication.getInstance().startActivity(intent);
                // The open transition is applied to whatever activity the application reports as
                // current, and skipped when it reports none.
                Activity currentActivityInstance = UpnpApplication.getInstance().getCurrentActivityInstance();
                if (currentActivityInstance != null) {
                    currentActivityInstance.overridePendingTransition(AppConstants.ACTIVITY_OPEN_ENTER_ANIM, AppConstants.ACTIVITY_OPEN_EXIT_ANIM);
                }
            }
        });
    }

    /**
     * Inflates the tablet or phone layout, renders it into an off-screen bitmap and saves it as
     * upnp_push_default.jpg in app storage through UpnpUtils.saveImage. The view is never attached
     * to a window, so it has to be measured and laid out by hand before it can draw.
     */
    public static void saveDefaultPushImage() {
        View view;
        if (UpnpUtils.isTabletDevice()) {
            view = LayoutInflater.from(UpnpApplication.getInstance()).inflate(R.layout.layout_default_push_image_tab, null);
        } else {
            view = LayoutInflater.from(UpnpApplication.getInstance()).inflate(R.layout.layout_default_push_image_phone, null);
        }
        View view2 = view;
        // The height is the real width and the width is 16/9 of it, giving a landscape bitmap; a
        // real width of 1080 gives 1920 by 1080, and integer division turns 1000 into 1777 by
        // 1000.
        int makeMeasureSpec = View.MeasureSpec.makeMeasureSpec(UpnpUtils.getRealWidth(), 1073741824);
        view2.measure(View.MeasureSpec.makeMeasureSpec((UpnpUtils.getRealWidth() * 16) / 9, 1073741824), makeMeasureSpec);
        // Layout fixes getWidth and getHeight, which size the bitmap below; without it both would
        // stay zero.
        view2.layout(0, 0, view2.getMeasuredWidth(), view2.getMeasuredHeight());
        Bitmap createBitmap = Bitmap.createBitmap(view2.getWidth(), view2.getHeight(), Bitmap.Config.ARGB_8888);
        if (createBitmap != null) {
            Canvas canvas = new Canvas(createBitmap);
            view2.draw(canvas);
            // Detaching the bitmap leaves the canvas holding no reference to it once drawing is
            // done.
            canvas.setBitmap(null);
        }
        UpnpUtils.saveImage(UpnpApplication.getInstance(), "upnp_push_default.jpg", createBitmap);
    }

    /**
     * Regenerates the default image on every call, then, only if the file exists, pushes it as a
     * one-item list and hides the push panel.
     */
    public static void pushDefaultImageToServer() {
        saveDefaultPushImage();
        String str = UpnpApplication.getInstance().getFilesDir().getAbsolutePath() + File.separator + "upnp_push_default.jpg";
        if (new File(str).exists()) {
            ArrayList arrayList = new ArrayList();
            ImageBean imageBean = new ImageBean();
            // nextInt(10000) yields 0 to 9999, so after negation the id lies between -9999 and 0.
            imageBean.setId(new SecureRandom().nextInt(10000) * -1);
            imageBean.setMediaType(2);
            imageBean.setPath(str);
            imageBean.setSize(1000L);
            arrayList.add(imageBean);
            ImagePushBiz.getInstance(UpnpApplication.getInstance()).pushMedia(new ListCursor(arrayList, 0));
            ImagePushBiz.getInstance(UpnpApplication.getInstance()).setPanelVisible(false);
        }
    }

    /**
     * Directories get the folder icon; other files are classified by the MIME type FileTypeUtils
     * finds for their path, tested as image, then video, then audio, and an unknown or unmatched
     * type falls back to the generic icon.
     */
    public static int getFileTypeIcon(File file) {
        if (file.isDirectory()) {
            return R.drawable.icon_file_folder;
        }
        FileTypeUtils.FileTypeInfo typeInfo = FileTypeUtils.getTypeInfo(file.getPath());
        if (typeInfo != null) {
            if (FileTypeUtils.isImage(typeInfo.mimeType)) {
                return R.drawable.icon_file_image;
            }
            if (FileTypeUtils.isVideo(typeInfo.mimeType)) {
                return R.drawable.icon_file_video;
            }
            if (FileTypeUtils.isAudio(typeInfo.mimeType)) {
                return R.drawable.icon_file_audio;
            }
        }
        return R.drawable.icon_file_other;
    }

    /**
     * From API 28 the overall location switch is asked; older releases lack that call, so only the
     * GPS provider is checked, and network-only location then reports false.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService("location");
        if (Build.VERSION.SDK_INT >= 28) {
            return locationManager.isLocationEnabled();
        }
        return locationManager.isProviderEnabled("gps");
    }

    /**
     * True for mutex code 2 or 4, or for code 1 while the cooperation process is running; code 1
     * with that process absent gives false.
     */
    public static boolean isCooperationMutex(Context context) {
        int checkConnectionMutex = CastSourceManagerImpl.getInstance().checkConnectionMutex();
        boolean isProcessExist = ActivityStackUtils.isProcessExist(context, "com.vivo.anywherecontrol");
        Logger2.info("FlavorUtils", " isCooperationMutex " + checkConnectionMutex + " isCooperationProcessExist " + isProcessExist);
        return (checkConnectionMutex == 1 && isProcessExist) || checkConnectionMutex == 2 || checkConnectionMutex == 4;
    }

    /**
     * Same test as isCooperationMutex except that code 2 no longer counts, so only 4, or 1 with
     * the process running, returns true; the log line keeps the other method's wording.
     */
    public static boolean isCooperationMutexStrict(Context context) {
        int checkConnectionMutex = CastSourceManagerImpl.getInstance().checkConnectionMutex();
        boolean isProcessExist = ActivityStackUtils.isProcessExist(context, "com.vivo.anywherecontrol");
        Logger2.info("FlavorUtils", " isCooperationMutex " + checkConnectionMutex + " isCooperationProcessExist " + isProcessExist);
        return (checkConnectionMutex == 1 && isProcessExist) || checkConnectionMutex == 4;
    }

    public static boolean isScreenMirroring() {
        return ScreenShare.getInstance().getStatus() == ScreenShareStatus.SCREEN_MIRRORING;
    }

    /**
     * Follows the same order as getFileTypeIcon but returns a localized label, and also returns a
     * label for a null file.
     */
    public static String getFileTypeDesc(File file) {
        if (file == null) {
            return ResourceUtils.getString(2131755931);
        }
        if (file.isDirectory()) {
            return ResourceUtils.getString(2131755930);
        }
        FileTypeUtils.FileTypeInfo typeInfo = FileTypeUtils.getTypeInfo(file.getPath());
        if (typeInfo != null) {
            if (FileTypeUtils.isImage(typeInfo.mimeType)) {
                return ResourceUtils.getString(2131755932);
            }
            if (FileTypeUtils.isVideo(typeInfo.mimeType)) {
                return ResourceUtils.getString(2131755933);
            }
            if (FileTypeUtils.isAudio(typeInfo.mimeType)) {
                return ResourceUtils.getString(2131755935);
            }
        }
        return ResourceUtils.getString(2131755934);
    }

    public static void showToast(Context context, CharSequence charSequence, int i) {
        ToastManager.show(context, charSequence, i);
    }

    public static void releaseFixedOrientation(boolean z) {
        ScreenShare.getInstance().setForceFixedOrientation(false);
    }

    public static void killProcessById(int i) {
        android.os.Process.killProcess(i);
    }

    /**
     * Splits the input on &vp& and needs at least four fields: field 1 is decrypted, field 2 goes
     * through deriveKey, and the derived key, turned into an IV, and the decoded field 3 go to
     * decrypt. The plaintext is split on the same separator; its first two fields plus the derived
     * key fill the result, which stays all null if decrypt returns null, and a null input returns
     * null.
     */
    public static String[] getDecryptInfo(String str) {
        if (str != null) {
            String[] split = str.split("&vp&");
            String str2 = split[1];
            String str3 = split[2];
            String str4 = split[3];
            String deriveKey = CryptoUtils.deriveKey(str3);
            String decrypt = CryptoUtils.decrypt(str2, CryptoUtils.toIv(deriveKey), DecodeUtils.decodeValue(str4));
            String[] strArr = new String[3];
            if (decrypt != null) {
                String[] split2 = decrypt.split("&vp&");
                strArr[0] = split2[0];
                strArr[1] = split2[1];
                strArr[2] = deriveKey;
            }
            return strArr;
        }
        Logger2.info("FlavorUtils", "getDecryptInfo resultString == null");
        return null;
    }
}
