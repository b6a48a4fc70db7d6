/*
 * Pings one host once a minute from a background timer and reports each measured round-trip time.
 * getInstance returns a single lazily created object that owns one Timer. startPing stores the
 * host and schedules a fresh PingTask: the first run comes after one second, then one every 60
 * seconds. Each run calls the system ping once, finds the output line containing "time=", extracts
 * the value and sends it to one of three ReportManager2 reports, chosen by the current cast state.
 * setLabel supplies the label used by one of those reports; stopPing cancels the task but keeps
 * the timer.
 */
package com.vivo.upnpserver.utils;

import com.vivo.upnpserver.application.UpnpApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

import app.cast.WifiDisplayController;
import app.zenleren.ZenlerenHelper;
import report.ReportManager2;

public class PingManager2 {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile PingManager2 instance;
    private Timer timer;
    private PingTask pingTask;

    private String host;
    public void setLabel(String label) {
        this.label = label;
    }

    private String label;
    private PingManager2() {
        timer = new Timer();
    }

    public static PingManager2 getInstance() {
        if (instance == null) {
            synchronized (PingManager2.class) {
                if (instance == null) {
                    instance = new PingManager2();
                }
            }
        }
        return instance;
    }

    public void startPing(String hostIp) {
        LogUtils.i("PingManager", "startPing: " + hostIp);
        this.host = hostIp;
        if (pingTask != null) {
            pingTask.cancel();
        }
        pingTask = new PingTask();
        // A cancelled TimerTask cannot be scheduled again, so each start creates a new task after
        // cancelling the old one.
        timer.schedule(pingTask, 1000, 60000);
    }

    public void stopPing() {
        LogUtils.i("PingManager", "stopPing");
        if (pingTask != null) {
            pingTask.cancel();
        }
    }
    class PingTask extends TimerTask {

        @Override
        public void run() {
            BufferedReader in = null;
            Runtime runtime = Runtime.getRuntime();
            // host is read on the timer thread at every run, so the value from the latest
            // startPing is used.
            final String pingCommand = "ping -c 1 " + host;
            try {
                final Process p = runtime.exec(pingCommand);
                in = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String line;
                while ((line = in.readLine()) != null) {
                    // Only lines with a "time=" reply are reported; output without one, such as a
                    // lost packet, triggers no report for that run.
                    if (line.contains("time=")) {
                        DebugLogger.log("PingManager", line);
                        final String pingTime = parseTimeValue(line);
                        LogUtils.i("PingManager", "pingTime: " + pingTime);

                        // Zenleren mirroring is reported only when a label was set. Otherwise Wi-Fi
                        // Display casting is checked, and the status report covers everything
                        // else.
                        if (ZenlerenHelper.getInstance(UpnpApplication.getInstance()).isMirroring2() && label != null) {
                            ReportManager2.reportZenlerenCastInfo(label, pingTime);
                        } else if (WifiDisplayController.isCasting(UpnpApplication.getInstance())) {
                            ReportManager2.reportMirrorCastFinish(pingTime);
                        } else {
                            ReportManager2.reportMirrorCastStatus(pingTime);
                        }
                    }
                }
            } catch (IOException e) {
                LogUtils.e("PingManager", "ping IOException");
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        LogUtils.e("PingManager", " ping finally IOException " + e.toString());
                    }
                }
            }
        }
    }

    /**
     * Returns the text between "time" and the first "ms", minus the five characters of "time=".
     * Example: "64 bytes: icmp_seq=1 ttl=64 time=3.21 ms" gives the substring "time=3.21 ", which
     * returns "3.21 " with its trailing space. It returns null when "ms" is absent or comes before
     * "time", when "time" is at index 0, or when nothing follows "time=".
     */
    private static String parseTimeValue(String text) {
        if (!text.contains("time") || !text.contains("ms")) {
            return null;
        }

        int timeIndex = text.indexOf("time");
        int msIndex = text.indexOf("ms");

        if (timeIndex > 0 && msIndex > timeIndex) {
            String sub = text.substring(timeIndex, msIndex);

            if (sub != null && sub.length() > 5) {
                return sub.substring(5);
            } else {
                return null;
            }
        }
        return null;
    }
}
