/*
 * Gson-mapped pair of a package name (key "pkg") and a count (key "times"), with plain getters and
 * setters.
 */
package com.vivo.castsdk.sdk.common.gson;

import com.google.gson.annotations.SerializedName;

public class AppInfo {

    @SerializedName("pkg")
    private String pkg;
    @SerializedName("times")
    private int times;

    public AppInfo(String pkg, int times) {
        this.pkg = pkg;
        this.times = times;
    }

    public String getPkg() {
        return pkg;
    }

    public int getTimes() {
        return times;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    /**
     * Quotes times like a string, so pkg "a" with times 3 prints as AppInfo{pkg='a', times='3'}.
     */
    @Override
    public String toString() {
        return "AppInfo{" + "pkg='"
            + pkg
            + '\''
            + ", times='"
            + times
            + '\''
            + '}';
    }
}
