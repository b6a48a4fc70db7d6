package com.bbk.cloud.backupsdk.open;

/** Stand-in for the cloud backup SDK (com.bbk.cloud.backupsdk, served by no registry; the cloud backup app that drives it can't be had). */
public interface ResultCallBack {
    void onFinish(int result);
}
