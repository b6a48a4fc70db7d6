/*
 * Keeps the icon info for a minimized window in a list that every method reads or changes only
 * while holding that list's lock. parseMinimizeAnimInfo turns the extras from a minimize request
 * into one AppIconInfoBean, scales its bound back to full size, replaces the list with it and
 * hands position and bound to the floating ball view. Readers get copies through getAppIconInfos,
 * and entries can be dropped by task id or cleared. Clicks are forwarded to FloatingBallManager
 * rather than handled here.
 */
package com.vivo.castmodule;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.vivo.castmodule.view.floatingball.bean.AppIconInfoBean;
import com.vivo.easy.logger.EasyLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MinimizeModel {

    private static final String TAG = "MinimizeModel";
    private final List icons = new ArrayList();
    private Context context;
    private ActivityManager activityManager;
    private StateListener callback;

    public MinimizeModel(Context context, StateListener stateListener) {
        this.context = context;
        this.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        callback = stateListener;
    }

    public void clearIcons() {
        synchronized (icons) {
            icons.clear();
        }
    }

    public int getIconCount() {
        synchronized (icons) {
            return icons.size();
        }
    }

    public void moveTaskToFront() {
        EasyLog.debug(TAG, "moveTaskToFront-----------------------------------------");
        FloatingBallManager.getInstance().onFloatingBallClick();
    }

    /**
     * Assumes the drawable is a BitmapDrawable; any other kind makes the cast throw
     * ClassCastException.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
        return bitmapDrawable.getBitmap();
    }

    /**
     * Copies under the lock so callers can iterate without holding it; with onlyTopApp the copy
     * holds at most the first entry, and an empty model gives an empty list either way.
     */
    public ArrayList getAppIconInfos(boolean onlyTopApp) {
        synchronized (icons) {
            EasyLog.debug(TAG, "getAppIconInfos: " + icons.size());
            return new ArrayList<>(onlyTopApp && icons.size() > 0 ? Collections.singletonList((AppIconInfoBean) icons.get(0)) : icons);
        }
    }

    /**
     * Needs "position" as two ints (x, y) and "bound" as four ints (left, top, right, bottom); any
     * other shape is logged and ignored, leaving the current icons untouched.
     */
    public void parseMinimizeAnimInfo(Bundle extras) {
        EasyLog.debug(TAG, "parseMinimizeAnimInfo-----------------------------------------");
        synchronized (icons) {
            int[] position = extras.getIntArray("position");
            int[] bound = extras.getIntArray("bound");
            if (position == null || position.length != 2 || bound == null || bound.length != 4) {
                EasyLog.debug(TAG, "Illegal minimize freeform params.");
                return;
            }

            float scale = extras.getFloat("scale");
            final AppIconInfoBean appIconInfoBean = new AppIconInfoBean(new Point(position[0], position[1]),
                    new Rect(bound[0], bound[1], bound[2], bound[3]),
                    drawableToBitmap(context.getDrawable(R.drawable.ic_float_icon_bg2)),
                    scale, extras.getBoolean("fullScreenMode"));

            Rect boundRect = appIconInfoBean.bound;
            int left = boundRect.left;
            int top = boundRect.top;
            // Divides the bound's size by the scale while keeping its top-left corner: bound
            // (100,200,300,350) with scale 0.5 has width 200 and height 150, giving right
            // 100+400=500 and bottom 200+300=500. Rect.set then changes the bean's own bound in
            // place.
            int right = left + Math.round(boundRect.width() / appIconInfoBean.scale);
            Rect boundRect2 = appIconInfoBean.bound;
            int bottom = boundRect2.top + Math.round(boundRect2.height() / appIconInfoBean.scale);
            boundRect.set(left, top, right, bottom);
            EasyLog.debug(TAG, "AppIconInfoBean: " + appIconInfoBean);
            // Each parse replaces the previous icon instead of appending, so the list holds one
            // entry afterwards.
            icons.clear();
            icons.add(0, appIconInfoBean);

            // Runs while the lock is still held and after the bound was scaled, so the view gets
            // the full-size rect.
            FloatingBallManager.getInstance().getFloatingBallView().init(appIconInfoBean.position,
                    appIconInfoBean.bound);
        }

    }

    /**
     * Removes every entry with a matching taskId; an unknown id leaves the list unchanged.
     */
    public void removeIconById(final int taskId) {
        synchronized (icons) {
            icons.removeIf(item -> ((AppIconInfoBean) item).taskId == taskId);
        }
    }
}
