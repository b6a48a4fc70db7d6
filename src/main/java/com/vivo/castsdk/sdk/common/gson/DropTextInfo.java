package com.vivo.castsdk.sdk.common.gson;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of text dropped on the sink's window and posted to /mirror/drop_text_to_phone:
 * the text, the drop point and the size of the view that point is relative to.
 */
public class DropTextInfo {
    @SerializedName("text")
    private String text;
    @SerializedName("x")
    private int x;
    @SerializedName("y")
    private int y;
    @SerializedName("screen_width")
    private int screen_width;
    @SerializedName("screen_height")
    private int screen_height;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getScreen_width() {
        return screen_width;
    }

    public void setScreen_width(int screen_width) {
        this.screen_width = screen_width;
    }

    public int getScreen_height() {
        return screen_height;
    }

    public void setScreen_height(int screen_height) {
        this.screen_height = screen_height;
    }

    @Override
    public String toString() {
        return "DropTextInfo{text=" + text + ", x=" + x + ", y=" + y + ", screen_width=" + screen_width
                + ", screen_height=" + screen_height + "}";
    }
}
