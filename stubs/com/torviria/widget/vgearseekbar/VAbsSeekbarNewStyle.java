// Stand-in for the vendor's new-style geared seek bar com.torviria.widget.vgearseekbar.VAbsSeekbarNewStyle (vendor
// UI library, not served): the geared bar (BaseAbsSeekbar) with its track, tick marks and thumb; a touch or drag
// moves the progress to the touched point, snapped to the nearest tick. The new style hides the tick marks unless
// they are forced on.
package com.torviria.widget.vgearseekbar;

import android.content.Context;
import android.view.MotionEvent;

import com.torviria.core.utils.VResUtils;

public class VAbsSeekbarNewStyle extends BaseAbsSeekbar {
    public VAbsSeekbarNewStyle(Context context) {
        super(context, null);
    }

    @Override
    protected void initViews() {
        int gear = getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width);
        setTickMark(VSeekbarUtil.getTickMarkDrawable(gear, gear,
                VResUtils.getColor(context, R.color.torviria_seekbar_color_seekbar_tick_mark_rom13_5), false, 0f));
    }

    /** the track drawable carries the progress colour */
    @Override
    protected boolean usesGradient() {
        return true;
    }

    public void setForceShowTickMark(boolean forceShowTickMark) {
        tickDrawAllowed = forceShowTickMark || !isNewStyle();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || !touchable) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchStart(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onSeekTouch(event, true);
                break;
            case MotionEvent.ACTION_UP:
                onSeekTouch(event, true);
                stopTrackingTouch();
                setPressed(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                stopTrackingTouch();
                setPressed(false);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onSeekTouch(MotionEvent event, boolean isTouch) {
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        if (available <= 0 || tickCount <= 0) {
            return;
        }
        float scale = Math.max(0f, Math.min(1f, (event.getX() - getPaddingLeft()) / available));
        if (isLayoutRtl()) {
            scale = 1f - scale;
        }
        setProgressInternal(getMinCompat() + Math.round(scale * (getMax() - getMinCompat())), true, false);
    }
}
