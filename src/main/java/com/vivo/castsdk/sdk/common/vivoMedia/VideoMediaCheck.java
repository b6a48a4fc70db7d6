/*
 * Tracks whether the app shown in an active cast is decoding video and posts a
 * VideoMediaStatusEvent when that status changes. A main-looper Handler receives either a one-shot
 * message carrying the pid and package to check, or a recurring message that reads the current
 * foreground from PCShareManager. Both kinds hand off to a background thread through
 * ThreadPoolUtils. The background check asks VivoMediaResourceManager for decoding pids, schedules
 * the next recurring message, compares the result with preMediaStatus and stores it.
 * preMediaStatus is written on the background thread and cleared by stopVideoPlayCheck.
 */
package com.vivo.castsdk.sdk.common.vivoMedia;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.vivo.castmodule.ScreenCaptureManager;
import com.vivo.castmodule.SinkChannels;
import com.vivo.castsdk.common.GlobalSettings;
import com.vivo.castsdk.common.utils.AppSwitchUtils;
import com.vivo.castsdk.sdk.common.DisplayInfoManager;
import com.vivo.castsdk.sdk.common.eventbus.VideoMediaStatusEvent;
import com.vivo.castsdk.sdk.common.gson.SourceStatusInfo;
import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.castsdk.sdk.source.CastSource;
import com.vivo.castsdk.source.PCShareManager;
import com.vivo.easy.logger.EasyLog;

import eventbus.EventBusHolder;

/**
 * Android 12 上的视频播放状态检查
 * （1）开始检查时，延时2s检查传入的前台进程 {@link #startVideoPlayCheck(int, String)}
 * （2）之后每隔30s检查一次，状态变化时发送 VideoMediaStatusEvent
 * （3）结束检查 {@link #stopVideoPlayCheck()}
 */
public class VideoMediaCheck {
  private static final String TAG = "VideoMediaCheck";

  /**
   * Two distinct message codes (10 and 11), so the recurring check and the initial delayed check
   * can be queued and removed independently.
   */
  private static final int VIDEO_PLAY_CHECK = 0x000A;// 循环检查
  private static final int VIDEO_PLAY_DELAY_CHECK = VIDEO_PLAY_CHECK + 1;// 开始仅检查当前前台

  private static final long VIDEO_PLAY_CHECK_DELAY_TIME = 30 * 1000;// 检查的间隔时间: 30s
  /**
   * Only startVideoPlayCheck writes this, always back to 30 s, and each background check reuses it
   * to schedule the next round.
   */
  private volatile long checkDelayTime = VIDEO_PLAY_CHECK_DELAY_TIME;
  /**
   * Last computed status; null means no check yet or the decoder list was empty, so the next
   * computed status is posted.
   */
  private volatile SourceStatusInfo.MediaStatus preMediaStatus;

  /**
   * Messages are handled on the main thread, but the check itself runs on a background thread.
   */
  private Handler mHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      String pkg;
      int pid;

      switch(msg.what) {
        case VIDEO_PLAY_CHECK:
          // The recurring case re-reads the foreground each round, because the app in front can
          // change between checks.
          pkg = PCShareManager.getRegisteredInstance().getForegroundPackageName();
          pid = PCShareManager.getRegisteredInstance().getForegroundPid();

          EasyLog.infoArgs(TAG, "mHandler run foregroundPackageName = ", pkg,
              ", foregroundPid = ", pid);
          break;
        case VIDEO_PLAY_DELAY_CHECK:
          pid = msg.arg1;
          // String.valueOf turns a null obj into the literal text "null", not a null reference.
          pkg = String.valueOf(msg.obj);
          break;
        default:
          return;
      }

      videoPlayCheck(pid, pkg);
    }
  };

  private VivoMediaResourceManager mediaResourceManager;

  /**
   * mediaResourceManager 通过反射调用系统服务 vivo_media_resource_service 的 getResourcePid
   */
  private VideoMediaCheck() {
    this.mediaResourceManager = new VivoMediaResourceManager();
  }

  private static final class VideoMediaCheckHolder {
    private static final VideoMediaCheck sInstance = new VideoMediaCheck();
  }

  public static VideoMediaCheck getInstance() {
    return VideoMediaCheckHolder.sInstance;
  }

  /**
   * The reflective service query runs off the main looper, on a thread from ThreadPoolUtils.
   */
  private void videoPlayCheck(int foregroundPid, String foregroundPackageName) {
    ThreadPoolUtils.postOnBackgroundThread(() -> doVideoPlayCheck(foregroundPid, foregroundPackageName));
  }

  private void doVideoPlayCheck(int foregroundPid, String foregroundPackageName) {
    // Returning here, before any rescheduling, is what ends the recurring loop once casting stops.
    if (!CastSource.getInstance().isVivoCastState()) {
      EasyLog.debug(TAG, "ScreenCasting has ended, and the delayed task does not need to be executed again.");
      return;
    }

    // Pids of processes currently holding decoder resources; the manager returns an empty array
    // when the service is missing or reflection fails.
    int[] pids = mediaResourceManager.getResourcePid(
      VivoMediaResourceManager.TYPE_DECODE);

    // 只保留一个定时检查任务
    mHandler.removeMessages(VIDEO_PLAY_CHECK);
    // Scheduled before the empty-list return below, so polling continues even while nothing is
    // decoding.
    mHandler.sendEmptyMessageDelayed(VIDEO_PLAY_CHECK, checkDelayTime);

    if (pids == null || pids.length == 0) {
      EasyLog.info(TAG, "pids is null or empty");

      // When playback was last seen (status 1) and no decoder remains, the same object posted
      // earlier is set to -1 and posted again, so subscribers learn that playback stopped.
      if (preMediaStatus != null && preMediaStatus.getPlayStatus() == 1) {
        preMediaStatus.setPlayStatus(-1);
        EventBusHolder.getDefault().post(new VideoMediaStatusEvent(preMediaStatus));
      }

      preMediaStatus = null;
      return;
    }
    // On a background-screen display, the first decoding pid replaces the given foreground when
    // its process matches the mirrored package.
    if (DisplayInfoManager.getInstance().isDisplayBackgroundScreen()) {
      // 以正在解码的进程校正前台包名和 pid
      String mirrorPackageName = ScreenCaptureManager.getInstance().getMirrorPackageName();
      String fgPackageName = AppSwitchUtils.getInstance().getForegroundPackageName(pids[0]);
      if (!TextUtils.isEmpty(fgPackageName)) {
        if (TextUtils.equals(mirrorPackageName, fgPackageName)) {
          foregroundPackageName = fgPackageName;
          foregroundPid = pids[0];
          EasyLog.infoArgs(TAG, "fgPackageName:", fgPackageName, ", fgPid:", foregroundPid);
        } else {
          EasyLog.info(TAG, "packageNamePlaying: is not equals");
          String pkPre = fgPackageName;
          // Example: fgPackageName "com.app:player" gives the prefix "com.app"; if the mirrored
          // package name contains "com.app", pids[0] and that process name are adopted.
          if (pkPre.contains(":")) {
            String childProcessNamePre = pkPre.split(":")[0];

            if (mirrorPackageName.contains(childProcessNamePre)) {
              EasyLog.info(TAG, "bcPackageName: contains childProcessNamePre");
              foregroundPackageName = fgPackageName;
              foregroundPid = pids[0];
            } else {
              EasyLog.info(TAG, "bcPackageName: is not contains childProcessNamePre");
            }
          } else {
            EasyLog.info(TAG, "packageNamePlaying: is not contains : ");
          }
        }
      } else {
        EasyLog.info(TAG, "packageNamePlaying: is null");
      }
    }

    SourceStatusInfo.MediaStatus currentMediaStatus = new SourceStatusInfo.MediaStatus();
    currentMediaStatus.setPackageName(foregroundPackageName);
    currentMediaStatus.setPid(foregroundPid);

    // pid 是否播放中
    if (pidContains(pids, foregroundPid)) {
      EasyLog.info(TAG, "foregroundPid playing video");
      currentMediaStatus.setPlayStatus(1);
    } else {
      currentMediaStatus.setPlayStatus(-1);
    }

    EasyLog.infoArgs(TAG, "preMediaStatus:", preMediaStatus, ", currentMediaStatus:", currentMediaStatus);

    // Only a status that differs by MediaStatus.equals from the previous one is posted.
    if (!currentMediaStatus.equals(preMediaStatus)) {
      EventBusHolder.getDefault().post(new VideoMediaStatusEvent(currentMediaStatus));
    }

    // Stored even when unchanged, so the next round compares against the latest check.
    preMediaStatus = currentMediaStatus;
  }

  private boolean pidContains(int[] pids, int pkPid) {
    for (int i : pids) {
      if (i == pkPid) {
        return true;
      }
    }

    return false;
  }

  /**
   * Reports only a pending initial delayed check, not the recurring one.
   */
  public boolean isHasMessages() {
    return mHandler.hasMessages(VIDEO_PLAY_DELAY_CHECK);
  }

  /**
   * 延时2s检查传入的前台进程，之后循环检查
   *
   * @param ipk 前台进程 pid
   * @param pkn 前台包名
   */
  public void startVideoPlayCheck(int ipk, String pkn) {
    // Returns quietly unless mDeviceType is 0, the platform is Android 12 and the data channel is
    // active.
    if (CastSource.getInstance().mDeviceType != 0) {
      return;
    }

    if (!GlobalSettings.isAndroid12()) {
      EasyLog.debug(TAG, "startVideoPlayCheck is not Android 12.");
      return;
    }

    if (!SinkChannels.isDataChannelActive()) {
      EasyLog.debug(TAG, "startVideoPlayCheck is not currently in cast screen.");
      return;
    }

    checkDelayTime = VIDEO_PLAY_CHECK_DELAY_TIME;

    // 移除已有的检查任务
    mHandler.removeMessages(VIDEO_PLAY_CHECK);
    mHandler.removeMessages(VIDEO_PLAY_DELAY_CHECK);

    // The pid travels in arg1 and the package in obj, read back by the VIDEO_PLAY_DELAY_CHECK case
    // after 2000 ms; calling start again within that window replaces the pending message.
    Message msg = new Message();
    msg.what = VIDEO_PLAY_DELAY_CHECK;
    msg.arg1 = ipk;
    msg.obj = pkn;
    mHandler.sendMessageDelayed(msg, 2000);
  }

  public void stopVideoPlayCheck() {
    // 移除循环检查
    mHandler.removeMessages(VIDEO_PLAY_CHECK);

    // 移除前台延时任务
    mHandler.removeMessages(VIDEO_PLAY_DELAY_CHECK);
    // Clears every message and callback still queued on this handler.
    mHandler.removeCallbacksAndMessages(null);
    // Cleared so the first check after the next start posts its status whatever the earlier state
    // was.
    preMediaStatus = null;
    EasyLog.info(TAG, "stopVideoPlayCheck");
  }
}
