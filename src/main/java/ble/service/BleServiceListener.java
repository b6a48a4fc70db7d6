/*
 * Gives a do-nothing implementation of the ObdeToObserver binder stub. Every method that returns
 * an object answers null, onCheckServiceIfInUsing answers 0, and every void method ignores its
 * arguments, so a subclass overrides only the calls it handles.
 */
package ble.service;

import java.util.List;

import app.connect.aidl.CallbackResult;
import app.connect.aidl.ObdeToObserver;
import app.connect.aidl.ScanResult2;
import app.connect.aidl.ServiceCallback;

/**
 * 接口监听的空实现类，
 * 需要使用时重写对应方法
 */

public class BleServiceListener extends ObdeToObserver.Stub {
    @Override
    public List<String> onCheckSupportServiceList() {
        return null;
    }

    @Override
    public List<String> onSupportServiceRequestByDevice(String s) {
        return null;
    }

    @Override
    public List<String> onSupportOptionRequestByDevice(String s, String s1) {
        return null;
    }

    @Override
    public String onGetDeviceConnection(String s) {
        return null;
    }

    /**
     * Device changes are dropped here; a subclass must override this to react.
     */
    @Override
    public void onDeviceChange(int i, String s) {

    }

    @Override
    public void onRequestStartScan(ScanResult2 scanResult2) {

    }

    @Override
    public void onResquestStopScan(CallbackResult callbackResult) {

    }

    @Override
    public String onGetCommonBleConfigs() {
        return null;
    }

    @Override
    public String onDynamicNameRequest(List<String> list) {
        return null;
    }

    @Override
    public String onGetServiceSwitchState(List<String> list) {
        return null;
    }

    @Override
    public String onGetPropertyInfo(String s) {
        return null;
    }

    /**
     * The serviceCallback is never called here, so whoever dispatched the request gets no answer
     * through it unless a subclass overrides this.
     */
    @Override
    public void onServiceDispatch(String s, ServiceCallback serviceCallback) {

    }

    @Override
    public String onCheckBoundDeviceExist(List<String> list) {
        return null;
    }

    /**
     * Returns 0 as the default result for any pair of arguments.
     */
    @Override
    public int onCheckServiceIfInUsing(String s, String s1) {
        return 0;
    }
}
