/*
 * Base for a remote cast target: keeps its identity, connection, pause and ready flags and
 * playback duration, and leaves type, model, id, service URL and volume to subclasses. onConnected
 * and onDisconnected flip the flags that getState reads. disconnect releases the background cast
 * and the fixed orientation. When this object is no longer connected and the manager's current
 * device matches a scan manager id, it shows a disconnect toast, then it clears the manager's
 * selection. stop ends image and audio push but leaves the selection as it is.
 */
package app.device;

import com.evrebex.maxhub.screensharesdk.ScreenShare;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.capture.CaptureMirrorManager;
import com.vivo.upnpserver.snapcast.SnapCastManager;
import com.vivo.upnpserver.utils.AppConstants;
import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.Logger2;

import app.presentation.BackgroundCastUtil;
import app.renderer.ZenlerenDevice;
import app.renderer.VivoCastDevice;
import app.upnp.CastManager;
import app.upnp.UpnpDeviceManager;
import cast.devicescan.ScanDeviceManager;
import obdeto.ObdeToManager;
import media.MediaPusher;

public abstract class RemoteDevice2 implements MediaPusher {
  protected String logTag = " UpDevice.UpnpDevice";
  protected String uuid;
  protected long duration;
  protected int type;
  protected boolean connected;
  protected boolean paused;
  protected boolean ready;
  protected boolean pendingRelease;
  protected String name;
  protected String address;

  public RemoteDevice2(String uuid, int type) {
    this.uuid = uuid;
    this.type = type;
  }

  public abstract int getDeviceType();

  public abstract String getModelName();

  public abstract String getDeviceId3();

  public abstract String getServiceUrl();

  /**
   * Leaves uuid null, so getUuid returns null for devices built this way.
   */
  public RemoteDevice2(int mType) {
    type = mType;
  }

  public abstract void setVolume(int volume);

  public void onConnected() {
    connected = true;
  }

  /**
   * Also clears paused, so a device that reconnects reports as unpaused until setPaused is called
   * again; ready is kept, but getState ignores it until onConnected runs again.
   */
  public void onDisconnected(int connectStatus) {
    connected = false;
    paused = false;
  }

  public void disconnect() {
    Logger2.info(logTag, "disConnect");
    BackgroundCastUtil.releaseCast();
    ScreenShare.getInstance().setForceFixedOrientation(false);
    // The current device is read before the selection is cleared below, so the toast checks still
    // see the device being dropped.
    UpnpDeviceManager upnpDeviceManager = UpnpDeviceManager.getInstance();
    RemoteDevice2 upnpDevice = upnpDeviceManager.getCurrentDevice();
    // A toast is considered only when this object's connected flag is already false.
    if (!connected) {
      // Zenleren devices match by uid against the disconnecting id. VivoCast devices match by device
      // id against the pending-disconnect id. Any other device matches by device id against the
      // disconnecting id.
      if (upnpDevice != null
          && upnpDevice instanceof ZenlerenDevice
          && ((ZenlerenDevice) upnpDevice)
              .getUid()
              .equals(
                  ScanDeviceManager.getInstance().getDisconnectingId())) {
        ObdeToManager.getInstance()
            .reportShowToast(
                UpnpApplication.getInstance().getString(R.string.dossier_prompt_disconnect),
                ((ZenlerenDevice) upnpDevice).getUid());
      } else if (upnpDevice != null
          && upnpDevice instanceof VivoCastDevice
          && upnpDevice
              .getDeviceId3()
              .equals(ScanDeviceManager.getInstance().getPendingDisconnectId())) {
        ObdeToManager.getInstance()
            .reportShowToast(
                UpnpApplication.getInstance().getString(R.string.dossier_prompt_disconnect),
                upnpDevice.getDeviceId3());
      } else if (upnpDevice != null
          && upnpDevice.getDeviceId3().equals(ScanDeviceManager.getInstance().getDisconnectingId())) {
        ObdeToManager.getInstance()
            .reportShowToast(
                UpnpApplication.getInstance().getString(R.string.dossier_prompt_disconnect),
                upnpDevice.getDeviceId3());
      } else if (upnpDevice != null && !SnapCastManager.INSTANCE.isCastingToSnapScreen()) {
        CommonUtils.showToastWithCooldown(
            UpnpApplication.getInstance(), R.string.dossier_prompt_disconnect);
      }
    }
    // Zenleren devices clear the current device, and all others clear only the selected device.
    if (upnpDevice instanceof ZenlerenDevice) {
      upnpDeviceManager.setCurrentZenlerenSelectDevice(null);
    } else {
      upnpDeviceManager.setCurrentSelectDevice(null);
    }
    // Status 31 is pushed to the cast manager only while this app's process is not in the
    // foreground.
    if (!CommonUtils.isProcessForeground(UpnpApplication.getInstance(), UpnpApplication.getInstance().getPackageName())) {
      CastManager.getInstance().updateStatus(31);
    }

    // The shared label is reset only when the capture mirror reports a NORMAL connect status.
    if (CaptureMirrorManager.getInstance().getConnectStatus() == CaptureMirrorManager.ConnectStatus.NORMAL) {
      AppConstants.OTHER_LABEL = "other";
    }
  }

  /**
   * Ends the picture and audio push to this device (exit cast from a push screen); the device stays
   * selected.
   */
  public void stop() {
    app.cast.ImagePushBiz.getInstance(UpnpApplication.getInstance()).stopImagePush();
    app.cast.AudioPushBiz.getInstance(UpnpApplication.getInstance()).stopAudioPush();
  }

  public String getAddress() {
    // A missing address reads as "unknown" rather than null; getName does the same for the name.
    if (address == null) return "unknown";
    return address;
  }

  public String getUuid() {
    return uuid;
  }

  public String getName() {
    if (name == null) return "unknown";
    return name;
  }

  /** The line a device controller shows under the name: the model name. */
  @Override
  public String getDescription() {
    return getModelName();
  }

  public long getDuration() {
    return duration;
  }

  public int getType() {
    return type;
  }

  public boolean isConnected() {
    return connected;
  }

  /**
   * 0 not connected, 1 connected, 2 connected and ready (casting).
   */
  public int getState() {
    // For example, connected true and ready false gives 1; ready alone never raises the state
    // while disconnected.
    if (!connected) return 0;
    return ready ? 2 : 1;
  }

  /**
   * A release asked for while connecting; nothing in this program asks for one yet.
   */
  public boolean isPendingRelease() {
    return pendingRelease;
  }

  public boolean isPaused() {
    return paused;
  }

  public boolean isReady() {
    return ready;
  }

  public void setReady(boolean ready) {
    this.ready = ready;
  }

  public void setPaused(boolean paused) {
    this.paused = paused;
  }

  /**
   * Stores the input divided by 1000 with integer truncation: 125999 becomes 125, and any input
   * under 1000 becomes 0.
   */
  public void setDuration(long duration) {
    this.duration = duration / 1000;
  }
}
