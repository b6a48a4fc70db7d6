/*
 * Carries a drag event mapped by Gson: an event type, the pointer position client_x and client_y,
 * the screen width and height, and the list of DragItem entries being dragged.
 */
package com.vivo.castsdk.sdk.common.gson;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EsDragEvent {
    /**
     * Fields are package-private, and their JSON keys match the field names exactly.
     */
    @SerializedName("client_x")
    int client_x;
    @SerializedName("client_y")
    int client_y;
    @SerializedName("items")
    List<DragItem> items;
    @SerializedName("screen_h")
    int screen_h;
    @SerializedName("screen_w")
    int screen_w;
    @SerializedName("type")
    String type;

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getClient_x() {
        return this.client_x;
    }

    public void setClient_x(int client_x) {
        this.client_x = client_x;
    }

    public int getClient_y() {
        return this.client_y;
    }

    public void setClient_y(int client_y) {
        this.client_y = client_y;
    }

    public int getScreen_w() {
        return this.screen_w;
    }

    public void setScreen_w(int screen_w) {
        this.screen_w = screen_w;
    }

    public int getScreen_h() {
        return this.screen_h;
    }

    public void setScreen_h(int screen_h) {
        this.screen_h = screen_h;
    }

    /**
     * Returns the list itself, which Gson leaves null when the JSON has no "items" key.
     */
    public List<DragItem> getItems() {
        return this.items;
    }

    public void setItems(List<DragItem> items) {
        this.items = items;
    }

    public String toString() {
        // The printed label is "DragEvent", not the class name, so log searches should look for
        // that.
        return "DragEvent{type='" + this.type + "', client_x=" + this.client_x + ", client_y=" + this.client_y + ", screen_w=" + this.screen_w + ", screen_h=" + this.screen_h + ", items=" + this.items + '}';
    }
}
