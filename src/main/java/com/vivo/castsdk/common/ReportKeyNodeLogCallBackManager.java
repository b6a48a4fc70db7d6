/*
 * Holds one process-wide IReportKeyNodeLogCallBack in a lazily created singleton: callers register
 * it with addReportKeyNodeLogCallBackManagerCallBack and read it back with
 * getReportKeyNodeLogCallBack.
 */
package com.vivo.castsdk.common;

public class ReportKeyNodeLogCallBackManager {

    private IReportKeyNodeLogCallBack mIReportKeyNodeLogCallBack;

    public static ReportKeyNodeLogCallBackManager getInstance() {
        return ReportKeyNodeLogCallBackManager.SingletonHolder.progressManager;
    }

    public void addReportKeyNodeLogCallBackManagerCallBack(IReportKeyNodeLogCallBack mIReportKeyNodeLogCallBack) {
        // Replaces any earlier registration, so only the most recent callback is kept, and null
        // clears it.
        this.mIReportKeyNodeLogCallBack = mIReportKeyNodeLogCallBack;
    }

    public IReportKeyNodeLogCallBack getReportKeyNodeLogCallBack() {
        return mIReportKeyNodeLogCallBack;
    }

    /**
     * The instance is created once, on the first getInstance call, when the JVM initializes this
     * holder class.
     */
    private static final class SingletonHolder {
        private static final ReportKeyNodeLogCallBackManager progressManager = new ReportKeyNodeLogCallBackManager();
    }

}
