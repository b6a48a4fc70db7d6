/*
 * Gson-mapped pair of a drag item's kind and MIME type, read from the JSON keys "kind" and
 * "mimetype"; the fields are package-private, so classes in this package can set them without the
 * setters.
 */
package com.vivo.castsdk.sdk.common.gson;

import com.google.gson.annotations.SerializedName;

public class DragItem {
    @SerializedName("kind")
    String kind;
    @SerializedName("mimetype")
    String mimetype;

    public DragItem(String kind, String mimetype) {
        this.kind = kind;
        this.mimetype = mimetype;
    }

    public String getKind() {
        return this.kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getMimetype() {
        return this.mimetype;
    }

    public void setMimetype(String mimetype) {
        this.mimetype = mimetype;
    }

    public String toString() {
        return "DragItem{kind='" + this.kind + "', mimetype='" + this.mimetype + "'}";
    }
}
