/*
 * Static helpers that merge newly discovered casting devices into a ConcurrentHashMap keyed by
 * device id and compare or look up devices already there. Lelink results are keyed by uid, or by
 * UDN uuid when they also carry browser info under key 3, in which case they take over the UPnP
 * data of any device already held under that uuid. Each added device gets a duration measured from
 * a search start time kept in ReportManager2. getCarRecording2 and setNeedsCarCheck share one flag
 * that decides whether a negative car-recording answer is retried.
 */
package app.upnp.devices;

import android.text.TextUtils;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.vivo.upnpserver.application.UpnpApplication;
import com.vivo.upnpserver.utils.LogBufferUtils;
import com.vivo.upnpserver.utils.Logger2;

import app.renderer.DlnaDevice;
import app.renderer.ZenlerenDevice;
import app.renderer.PlaceholderDevice;

import app.device.RemoteDevice2;
import report.ReportManager2;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class UpnpDeviceUtils {
    /**
     * Starts true, so the first getCarRecording2 call in the process retries.
     */
    private static boolean needsCarCheck = true;

    /**
     * Skips null entries, entries with an empty uid and entries with no browser info under key 1.
     * Any earlier entry under the same uid is replaced.
     */
    public static void addZenlerenDevices(ConcurrentHashMap<String, RemoteDevice2> curDevices, ConcurrentHashMap<String, RemoteDevice2> allDevices, List<LelinkServiceInfo> lelinks) {
        for (LelinkServiceInfo info : lelinks) {
            if (info == null || TextUtils.isEmpty(info.getUid()) || info.getBrowserInfos().get(1) == null) {
                continue;
            }
            String deviceId3 = info.getUid();
            if (info.getBrowserInfos().get(3) == null) {
                RemoteDevice2 deviceTmp = new ZenlerenDevice(info, 1);
                if (curDevices.containsKey(deviceId3)) {
                    curDevices.remove(deviceId3);
                }
                deviceTmp.setDuration(System.currentTimeMillis() - ReportManager2.searchStartTimeType1);
                LogBufferUtils.logWithTag("UpnpDeviceUtils", "addZenlerenDevice: " + info.getName() + " uid" + deviceId3);
                curDevices.put(deviceId3, deviceTmp);
            } else {
                // From here the device is keyed by its UDN uuid instead of its uid.
                String uuid = info.getUdnUuid();
                ZenlerenDevice dev = new ZenlerenDevice(info, 1);
                if (curDevices.containsKey(deviceId3)) {
                    curDevices.remove(deviceId3);
                }
                // This assumes any entry already stored under the uuid is a ZenlerenDevice. Its UPnP
                // device and service URL carry over to the new entry.
                if (curDevices.containsKey(uuid)) {
                    ZenlerenDevice pre = (ZenlerenDevice) curDevices.get(uuid);
                    dev.setUpnpDevice(pre.getUpnpDevice());
                    dev.setTag(pre.getServiceUrl());
                    curDevices.remove(uuid);
                }
                // Data taken from allDevices is applied after the curDevices entry's data and so
                // overrides it; the entry is cast to DlnaDevice and removed from allDevices.
                RemoteDevice2 allDev = allDevices.get(uuid);
                if (allDev != null) {
                    dev.setUpnpDevice(((DlnaDevice) allDev).getDevice());
                    dev.setTag(allDev.getServiceUrl());
                    allDevices.remove(uuid);
                }
                dev.setDuration(System.currentTimeMillis() - ReportManager2.searchStartTimeType1);
                LogBufferUtils.logWithTag("UpnpDeviceUtils", "addZenlerenDevice: " + info.getName() + " uuid" + uuid);
                curDevices.put(uuid, dev);
            }
        }
    }

    /**
     * Reads the car proxy's recording flag. While needsCarCheck is set, a false answer is retried
     * up to three more times, 200 ms apart, which blocks the caller for up to about 600 ms; the
     * flag is then cleared until setNeedsCarCheck(true).
     */
    public static boolean getCarRecording2() {
        boolean res = UpnpApplication.getInstance().getCarProxyInstance().isCarRecording();

        if (needsCarCheck) {
            // i counts 3, 2, 1, and the loop ends as soon as res becomes true.
            for (int i = 3; !res && i > 0; i--) {
                try {
                    Thread.sleep(200L);
                }catch (InterruptedException e) {
                    Logger2.e("UpnpDeviceUtils", "getCarRecording(): " + e.getMessage());
                }

                res = UpnpApplication.getInstance().getCarProxyInstance().isCarRecording();
            }

            needsCarCheck = false;
        }

        return res;
    }

    public static void addMiracastDevices(ConcurrentHashMap<String, RemoteDevice2> curDevices, Collection<RemoteDevice2> miracastDevices) {
        for (RemoteDevice2 device : miracastDevices) {
            if (curDevices.containsKey(device.getDeviceId3())) {
                curDevices.remove(device.getDeviceId3());
                return;
            } else {
                LogBufferUtils.logWithTag("UpnpDeviceUtils", "addMiracastDevice " + device.getUuid() + " ," + device.getDeviceId3());
                // Miracast devices measure their duration from searchStartTimeType2, not the
                // Lelink start time.
                device.setDuration(System.currentTimeMillis() - ReportManager2.searchStartTimeType2);
                curDevices.put(device.getDeviceId3(), device);
            }
        }
    }

    /**
     * Every value in curDevices is cast to ZenlerenDevice. A device matches on an equal uid or an
     * equal IP.
     */
    public static RemoteDevice2 findMatchingDevice(ConcurrentHashMap<String, RemoteDevice2> curDevices, LelinkServiceInfo info) {
        String uid = info.getUid();
        String ip = info.getIp();
        Collection<RemoteDevice2> devices = curDevices.values();
        for (RemoteDevice2 device : devices) {
            ZenlerenDevice dev = (ZenlerenDevice) device;
            String ip2 = dev.getServiceInfo().getIp();
            if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(ip2)) {
                break;
            }
            // The uid check comes first, but an equal IP alone also matches, so the first device
            // in map iteration order that meets either condition is returned; uid from info must
            // be non-null.
            if (uid.equals(((ZenlerenDevice) device).getServiceInfo().getUid()) || ip.equals(ip2)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Null on either side gives false. Two placeholders compare only by uuid. Otherwise an equal
     * non-null deviceId3 matches, or, for two ZenlerenDevices, an equal non-null uid.
     */
    public static boolean isSameUpnpDevice(RemoteDevice2 selectDevice, RemoteDevice2 clickDevice) {
        boolean result = false;
        if (selectDevice == null || clickDevice == null) {
            return false;
        } else {
            Logger2.i("UpnpDeviceUtils", " isSameUpnpDevice clickDevice name " + clickDevice.getUuid() + " selectDevice name " + selectDevice.getUuid());
            if (selectDevice instanceof PlaceholderDevice && clickDevice instanceof PlaceholderDevice) {
                // Placeholders skip the deviceId3 and uid checks; clickDevice's uuid must be
                // non-null here.
                return clickDevice.getUuid().equals(selectDevice.getUuid());
            } else {
                if (selectDevice.getDeviceId3() != null && selectDevice.getDeviceId3().equals(clickDevice.getDeviceId3())) {
                    result = true;
                }
                if (!result && selectDevice instanceof ZenlerenDevice && clickDevice instanceof ZenlerenDevice
                        && ((ZenlerenDevice) selectDevice).getUid() != null && ((ZenlerenDevice) selectDevice)
                        .getUid().equals(((ZenlerenDevice) clickDevice).getUid())) {
                    result = true;
                }

                return result;
            }
        }
    }

    public static void setNeedsCarCheck(boolean val) {
        needsCarCheck = val;
    }
}
