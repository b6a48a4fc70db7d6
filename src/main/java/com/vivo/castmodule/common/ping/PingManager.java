/*
 * Measures round-trip time to one IP address by running the system ping command and parsing the
 * "time=... ms" part of its output. start() launches a continuous ping process, and a reader
 * thread collects each sample into pingTimes. stop() kills the process, averages the samples
 * without the fastest and slowest ones, and hands the average to a one-shot callback or to
 * CastNetworkManager. getCurrentPingTime() returns the latest sample while a ping is running;
 * otherwise it runs a single ping. setIp must be called before start or getCurrentPingTime.
 */
package com.vivo.castmodule.common.ping;

import android.text.TextUtils;

import com.vivo.castmodule.CastNetworkManager;
import com.vivo.castmodule.common.ReportManager;
import com.vivo.castsdk.sdk.common.utils.ThreadPoolUtils;
import com.vivo.easy.logger.EasyLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PingManager {
    private static final String TAG = "PingManager";
    private String mIp;
    private Process mPingProcess;

    private volatile boolean mIsPingRunning = false;
    private CallBack callBack;
    private volatile boolean mAsync = false;

    private List<Float> pingTimes = new ArrayList<>();
    /**
     * -1 means no sample has been parsed yet. start() resets it, and the parsers overwrite it with
     * each measured time.
     */
    private float nowPingValue = -1;

    private boolean checkParameter(String ip) {
        if (!TextUtils.isEmpty(ip)) {
            //判断字符串是否是IP的格式的正则表达式
            String pattern = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])(\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)){3}$";
            return ip.matches(pattern);
        }
        return false;
    }

    public static PingManager getInstance() {
        return PingManagerHolder.pingManager;
    }

    private static class PingManagerHolder {
        private static final PingManager pingManager = new PingManager();
    }

    private Process ping(String ip) {
        if (!checkParameter(ip)) {
            EasyLog.d(TAG, "The parameter is invalid,so return");
            return null;
        }

        Runtime runtime = Runtime.getRuntime();
        // -i 1 sends one request per second with no count, so the process keeps running until
        // stop() destroys it.
        String command = "ping -i 1 " + ip;
        Process ping = null;
        try {
            ping = runtime.exec(command);
        } catch (IOException e) {
            EasyLog.d(TAG, "ping IOException");
        }
        return ping;
    }

    private void pingTimes(String line) {
        if (!line.contains("time") || !line.contains("ms")) {
            return;
        }
        int posTime = line.indexOf("time");
        int posms = line.indexOf("ms");
        // A position of 0 is also rejected, so "time" at the very start of a line does not count.
        if (posTime <= 0 || posms <= posTime) {
            return;
        }
        try {
            String time = line.substring(posTime, posms);
            // For "64 bytes ...: icmp_seq=1 ttl=64 time=12.3 ms" the slice is "time=12.3 ".
            // Dropping the five characters of "time=" leaves "12.3 ", and Float.parseFloat ignores
            // the trailing space.
            nowPingValue = Float.parseFloat(time.substring(5, time.length()));
            pingTimes.add(nowPingValue);
        } catch (Exception e) {
            EasyLog.h(TAG, "fail to get time");
        }
    }

    private void printPing() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(mPingProcess.getInputStream()));
            String lineTmp;
            // Blocks until the ping process ends or is destroyed, when readLine returns null.
            while ((lineTmp = reader.readLine()) != null) {
                EasyLog.h(TAG, lineTmp);
                pingTimes(lineTmp);
            }

        } catch (IOException e) {
            EasyLog.d(TAG, "read IOException");
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                EasyLog.h(TAG, "in close IOException");
            }
        }
    }

    private final Runnable pingRunnable = new Runnable() {
        @Override
        public void run() {
            EasyLog.h(TAG, "ping running");
            // Samples from an earlier run are dropped before the new process starts.
            pingTimes.clear();
            mPingProcess = ping(mIp);
            if (mPingProcess != null) {
                // When start ran synchronously, the endless output reading moves to a background
                // thread so the caller returns. When start already runs on a background thread, it
                // reads in place.
                if (!mAsync) {
                    ThreadPoolUtils.postOnBackgroundThread(()-> printPing());
                } else {
                    printPing();
                }
            }
            EasyLog.h(TAG, "ping stop");
        }
    };

    public float getCurrentPingTime() {
        int timeOut = 5;
        // While a continuous ping runs, the method waits up to five 1-second rounds for its first
        // sample instead of starting another process.
        if (mIsPingRunning) {
            while (true) {
                if (nowPingValue > 0) {
                    //ping可以获取到数值,so return
                    return nowPingValue;
                } else {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        EasyLog.a(TAG, "Thread.sleep(1000) InterruptedException");
                    }
                    timeOut--;
                    if (timeOut == 0) {
                        break;
                    }
                }
            }

            if (mIsPingRunning) {
                // If the ping is still running after about five seconds without a sample, 5000 is
                // returned as the result.
                return 5000;
            }
        }

        if (!checkParameter(mIp)) {
            EasyLog.d(TAG, "The parameter is invalid,so return");
            return -1;
        }

        Runtime runtime = Runtime.getRuntime();
        // One-shot fallback: -c 1 sends a single request, and the first parsable time line is
        // returned at once.
        String command = "ping -c 1 " + mIp;
        BufferedReader reader = null;
        try {
            Process ping = runtime.exec(command);
            reader = new BufferedReader(new InputStreamReader(ping.getInputStream()));

            String lineTmp;
            while ((lineTmp = reader.readLine()) != null) {
                if (!lineTmp.contains("time") || !lineTmp.contains("ms")) {
                    continue;
                }
                EasyLog.h(TAG, lineTmp);
                int posTime = lineTmp.indexOf("time");
                int posms = lineTmp.indexOf("ms");
                if (posTime > 0 && posms > posTime) {
                    try {
                        String time = lineTmp.substring(posTime, posms);
                        nowPingValue = Float.parseFloat(time.substring(5, time.length()));
                        return nowPingValue;
                    } catch (Exception e) {
                        EasyLog.h(TAG, "fail to get time");
                    }
                }
            }
        } catch (IOException e) {
            EasyLog.d(TAG, "read IOException");
        } finally{
            // reader stays null when the ping command could not be started
            if (reader != null) {
                try{
                    reader.close();
                } catch(IOException e){
                    EasyLog.h(TAG, "in close IOException");
                }
            }
        }
        // If nothing parsed, this is -1 from start() or the last value measured earlier.
        return nowPingValue;
    }

    public String getIp() {
        return mIp;
    }

    public boolean isPingRunning() {
        return mIsPingRunning;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public void setIp(String ip) {
        mIp = ip;
    }

    public void start(boolean async) {
        // Clearing the last sample keeps getCurrentPingTime from returning a value from an earlier
        // run.
        nowPingValue = -1;
        mIsPingRunning = true;
        EasyLog.j(TAG, "start async ", async);
        mAsync = async;

        // An empty IP returns here with mIsPingRunning already true and no process started.
        if (TextUtils.isEmpty(mIp)) {
            EasyLog.m(TAG, "ipAddress is empty");
            return;
        }

        if (async) {
            ThreadPoolUtils.postOnBackgroundThread(pingRunnable);
        } else {
            pingRunnable.run();
        }
    }

    public void start(boolean async, long delayTime) {
        start(async);

        // Schedules stop() after delayTime ms, which ends the process and reports the average.
        ThreadPoolUtils.postOnBackgroundThread(()->stop(), delayTime);
    }

    public void stop() {
        EasyLog.h(TAG, "stop");
        // Does nothing unless a ping process is actually running.
        if (!mIsPingRunning || mPingProcess == null) {
            return;
        }

        mIsPingRunning = false;
        mPingProcess.destroy();
        mPingProcess = null;

        // Needs at least four samples, so at least two remain after the lowest and highest are
        // dropped. For example, sorted [10, 12, 14, 40] gives (12 + 14) / 2 = 13.
        if (pingTimes.size() > 3) {
            Collections.sort(pingTimes);
            float tmp = 0;
            for (int i = 1; i < pingTimes.size() - 1; ++i) {
                tmp += pingTimes.get(i);
            }
            float mlTime = tmp / (pingTimes.size() - 2);
            if (callBack == null) {
                CastNetworkManager.getInstance().reportDropFrame(mlTime);
            } else {
                callBack.avarage(mlTime);
               // The callback is used for one measurement only; later runs report through
               // CastNetworkManager unless a new callback is set.
               callBack = null;
            }
           EasyLog.h(TAG,"pingTimes : " + pingTimes.size() + " ,avarage : " + mlTime);
            ReportManager.getInstance().getReportKeyNodeLog().savePingNodeLog(pingTimes.size(),mlTime);
        }
    }

    public interface CallBack {
        void avarage(float mlTime);
    }
}
