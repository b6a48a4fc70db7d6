/*
 * Mutable holder for a hover shape's width, height, corner radius and alpha. Each constructor
 * fills only the fields it takes, and the rest keep Java defaults of 0 and 0f.
 */
package com.vivo.widget.hover.core;

/**
 * 悬停形状参数：宽、高、圆角和透明度
 */

public class HoverShape {
    private int width;
    private int height;
    private int radius;
    private float alpha;

    public HoverShape() {}

    /**
     * Radius stays 0 and alpha stays 0f here.
     */
    public HoverShape(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public HoverShape(int width, int height, int radius, float alpha) {
        this.width = width;
        this.height = height;
        this.radius = radius;
        this.alpha = alpha;
    }

    /**
     * Width, height and radius stay 0 with this constructor.
     */
    public HoverShape(float alpha) {
        this.alpha = alpha;
    }

    /**
     * Copies the four values one by one, so later changes to the source do not affect this
     * instance; a null shape throws NullPointerException.
     */
    public void set(HoverShape shape) {
        width = shape.getWidth();
        height = shape.getHeight();
        radius = shape.getRadius();
        alpha = shape.getAlpha();
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRadius() {
        return radius;
    }

    public float getAlpha() {
        return alpha;
    }
}
