/*
 * Gson-mapped pair of a package name and an open state, stored under the JSON keys packageName and
 * isOpen.
 */
package com.vivo.castmodule.common.gson;

import com.google.gson.annotations.SerializedName;

public class MessageInfo{

    @SerializedName("packageName")
    private String packageName;

    @SerializedName("isOpen")
    private boolean isOpen;

    /**
     * Defaults isOpen to true, so Gson, which uses this constructor, reads a JSON object that
     * omits isOpen as open.
     */
    public MessageInfo(){
        isOpen = true;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
    public MessageInfo(String packageName, boolean isOpen){
        this.packageName = packageName;
        this.isOpen = isOpen;
    }
}
