/*
 * Base frame for the player that turns raw touches into gesture callbacks and gives subclasses the
 * host Activity and the system AudioManager. Every gesture method here reports nothing handled, so
 * subclasses override the ones they need and may call up to these defaults.
 */
package com.vivo.upnpserver.player.view;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * @Description: base video behaviour view.
 */
public class UPVideoBehaviorView extends FrameLayout implements GestureDetector.OnGestureListener {

    protected AudioManager audioManager;
    protected Activity activity;
    private GestureDetector gestureDetector;

    public UPVideoBehaviorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBehavior();
    }

    public UPVideoBehaviorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBehavior();
    }

    private void initBehavior() {
        Context context = getContext();
        // Any non-Activity context throws during construction, so subclasses can safely cast their
        // context to Activity.
        if (!(context instanceof Activity)) {
            throw new RuntimeException("VideoBehaviorView context must be Activity");
        }

        // The detector is bound to the application context, while activity keeps the view's own
        // context.
        gestureDetector = new GestureDetector(context.getApplicationContext(), this);
        this.activity = (Activity) context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            default:
                break;
        }

        // Returning true for every event keeps this view receiving the whole touch sequence after
        // ACTION_DOWN, so the detector sees each event.
        return true;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v,
            float v1) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v,
            float v1) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
    }
}
