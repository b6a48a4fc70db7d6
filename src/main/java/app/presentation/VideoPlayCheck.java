/*
 * Polls, through a main-thread Handler, whether a foreground app holds a media resource, and feeds
 * the answer to BackgroundWakeLockManager.dealWakeChangeEvent. startVideoPlayCheck schedules the
 * first check 2 s out. Each check runs only if BackgroundCastUtil.isCasting is true; it then moves
 * to the application executor, queries PIDs reflectively and reschedules itself 30 s later before
 * deciding. A check skipped because isCasting is false does not reschedule, so polling halts until
 * started again.
 */
package app.presentation;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.utils.AppPkgListenerUtils;
import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.UpnpUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * 说明：视频播放检测
 */
public class VideoPlayCheck {
    private static final String TAG = "Android12VideoMediaCheck";
    /**
     * Static reflective handles, filled once when the singleton is constructed and read by
     * getResourcePid on executor threads.
     */
    private static Class resourceClass;
    private static Object mediaResourceManager;
    /**
     * Delay between polls, in milliseconds.
     */
    private static final long TIME_DELAY = 30000;
    private static final int EVENT_HANDLE_VIDEO_CHECK = 10;

    private Handler handler;

    public static VideoPlayCheck getInstance(){
        return VideoPlayCheck.SingletonHolder.getInstance();
    }

    private VideoPlayCheck() {
        // Runs on the main looper. It only reads the foreground package and PID, and leaves the
        // reflective query to checkVideoPlayState's executor task.
        this.handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (EVENT_HANDLE_VIDEO_CHECK == msg.what) {
                    String foregroundPackageName = AppPkgListenerUtils.getInstance(UpnpApplication.getInstance()).getCurrentPackageName();
                    int foregroundPid = AppPkgListenerUtils.getInstance(UpnpApplication.getInstance()).getCurrentPid();
                    Logger2.i(TAG, "mHandler run foregroundPackageName = " + foregroundPackageName + ", foregroundPid = " + foregroundPid
                            + "screenstate " + BackgroundCastUtil.isCasting());
                    if (BackgroundCastUtil.isCasting()) {
                        VideoPlayCheck.this.checkVideoPlayState(foregroundPid, foregroundPackageName);
                    }
                }
            }
        };
        initMediaResourceManager();
    }

    private static final class SingletonHolder {

        private static final VideoPlayCheck instance = new VideoPlayCheck();

        static VideoPlayCheck getInstance() {
            return SingletonHolder.instance;
        }
    }

    /**
     * Returns the PIDs the service reports for the given resource type. It returns an empty array
     * when the service is missing or one of the caught reflective errors occurs, and null if the
     * service itself returns null.
     */
    private int[] getResourcePid(int videoPlay) {
        if (resourceClass != null && mediaResourceManager != null) {
            try {
                Method getResourcePid = resourceClass.getMethod("getResourcePid", Integer.TYPE);
                getResourcePid.setAccessible(true);
                int[] pids = (int[])((int[])getResourcePid.invoke(mediaResourceManager, videoPlay));
                Logger2.i(TAG, "getResourcePid = " + Arrays.toString(pids));
                return pids;
            } catch (NoSuchMethodException e) {
                Logger2.e(TAG, "getResourcePid NoSuchMethodException");
            } catch (IllegalAccessException e) {
                Logger2.e(TAG, "getResourcePid IllegalAccessException");
            } catch (InvocationTargetException e) {
                Logger2.e(TAG, "getResourcePid InvocationTargetException");
            }
        }

        return new int[0];
    }

    private void initMediaResourceManager() {
        // A null service leaves resourceClass null too. Every later getResourcePid then returns an
        // empty array and no wake change is ever made.
        mediaResourceManager = UpnpApplication.getInstance().getSystemService("vivo_media_resource_service");
        if (mediaResourceManager != null) {
            Logger2.i(TAG, "vivoMediaResourceManagerInstance:" + mediaResourceManager);

            resourceClass = mediaResourceManager.getClass();

        } else {
            Logger2.e(TAG, "vivoMediaResourceManagerInstance is null");
        }

    }

    private void checkVideoPlayState(final int foregroundPid, final String foregroundPackageName) {
        UpnpApplication.getInstance().getTaskExecutor().getExecutor().execute(new Runnable() {
            public void run() {
                int[] pids = getResourcePid(1);
                // Reschedules before inspecting the result, so polling continues even with no
                // PIDs. Removing first keeps at most one check pending.
                handler.removeMessages(EVENT_HANDLE_VIDEO_CHECK);
                handler.sendEmptyMessageDelayed(EVENT_HANDLE_VIDEO_CHECK, TIME_DELAY);
                // An empty result leaves the wake state unchanged rather than releasing it.
                if (pids == null || pids.length == 0) {
                    Logger2.i(TAG, "pids is null or empty");
                    return;
                }

                // With cast-plus support and a known cast package, only the first PID's process
                // name is compared with that package. For example, PIDs [1234, 5678] wake only if
                // process 1234 is the cast package. Otherwise any PID equal to the foreground PID
                // wakes, and no match releases.
                if (UpnpUtils.isCastPlusSupported() && BackgroundCastUtil.getCastPackage() != null) {
                    Logger2.debug(TAG, "videoPlayCheck mirracastPackage");
                    if (TextUtils.equals(AppPkgListenerUtils.getInstance(UpnpApplication.getInstance()).getProcessName(pids[0]),
                            BackgroundCastUtil.getCastPackage())) {
                        BackgroundWakeLockManager.getInstance().dealWakeChangeEvent(true);
                    } else {
                        BackgroundWakeLockManager.getInstance().dealWakeChangeEvent(false);
                    }
                } else {
                    Logger2.debug(TAG, "videoPlayCheck pid");
                    for (int pid : pids) {
                        if (pid == foregroundPid) {
                            BackgroundWakeLockManager.getInstance().dealWakeChangeEvent(true);
                            return;
                        }
                    }
                    BackgroundWakeLockManager.getInstance().dealWakeChangeEvent(false);
                }
            }
        });
    }

    public void startVideoPlayCheck() {
        Logger2.debug(TAG, "startVideoPlayCheck");
        // The literal 10 equals EVENT_HANDLE_VIDEO_CHECK. Any pending check is replaced by one 2 s
        // from now.
        this.handler.removeMessages(10);
        this.handler.sendEmptyMessageDelayed(10, 2000L);
    }

    public void stopVideoPlayCheck() {
        Logger2.debug(TAG, "stopVideoPlayCheck");
        this.handler.removeMessages(10);
        // Clears every pending message and callback. A check already running on the executor still
        // finishes and schedules the next one.
        this.handler.removeCallbacksAndMessages((Object) null);
    }
}
