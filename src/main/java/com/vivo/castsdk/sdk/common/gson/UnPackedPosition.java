/*
 * Gson-mapped pointer position together with the screen size it was measured on, using snake_case
 * JSON keys that match the field names. packed() converts it into a castmodule Position, passing
 * point_x, point_y, screen_width and screen_height in that order. Because the setters can change
 * any field, the Position reflects the values at the moment of the call.
 */
package com.vivo.castsdk.sdk.common.gson;

import com.google.gson.annotations.SerializedName;
import com.vivo.castmodule.Position;

public class UnPackedPosition {

    @SerializedName("point_x")
    private int point_x;

    @SerializedName("point_y")
    private int point_y;

    @SerializedName("screen_width")
    private int screen_width;

    @SerializedName("screen_height")
    private int screen_height;

    public UnPackedPosition(int point_x, int point_y, int screen_width, int screen_height) {
        this.point_x = point_x;
        this.point_y = point_y;
        this.screen_width = screen_width;
        this.screen_height = screen_height;
    }

    public int getPoint_x() {
        return point_x;
    }

    public int getPoint_y() {
        return point_y;
    }

    public int getScreen_height() {
        return screen_height;
    }

    public int getScreen_width() {
        return screen_width;
    }

    /**
     * Builds a new Position on each call. The argument order must match Position's constructor,
     * with width before height.
     */
    public Position packed(){
        return new Position(point_x,point_y,screen_width,screen_height);
    }
    public void setPoint_x(int point_x) {
        this.point_x = point_x;
    }

    public void setPoint_y(int point_y) {
        this.point_y = point_y;
    }

    public void setScreen_height(int screen_height) {
        this.screen_height = screen_height;
    }

    public void setScreen_width(int screen_width) {
        this.screen_width = screen_width;
    }

    @Override
    public String toString() {
        return "UnPackedPosition{" +
                "point_x=" + point_x +
                ", point_y=" + point_y +
                ", screen_width=" + screen_width +
                ", screen_height=" + screen_height +
                '}';
    }
}
