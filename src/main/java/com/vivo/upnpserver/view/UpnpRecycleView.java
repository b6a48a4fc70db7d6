/*
 * Horizontal recycler view that imitates over-scroll by shifting its padding. On each move event
 * the touch handler checks whether the first or last item is visible. Dragging away from a visible
 * edge grows that side's padding, and dragging back shrinks it. On release the padding is animated
 * back toward the start padding captured at construction. lastTouchX carries the previous raw x
 * between move events and is cleared on release, so the first move of a gesture only records a
 * position.
 */
package com.vivo.upnpserver.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.PathInterpolator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class UpnpRecycleView extends RecyclerView {

    /**
     * Start padding captured once in initScrolling; the restore animation settles back toward this
     * value.
     */
    private int defaultPadding = 0;

    private boolean atEnd;

    private boolean atStart;

    /**
     * -1 means no move has been seen since the last release.
     */
    private int lastTouchX = -1;

    public UpnpRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrolling();
    }

    public UpnpRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScrolling();
    }

    /**
     * Assumes an adapter and a LinearLayoutManager are attached; atEnd is set when l2() plus one
     * equals the item count, and atStart when f2() returns 0.
     */
    private void updateEdgeFlags(RecyclerView recyclerView) {
        int itemCount = recyclerView.getAdapter().getItemCount();
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int first = layoutManager.f2();

        if (itemCount == layoutManager.l2() + 1) {
            atEnd = true;
        } else {
            atEnd = false;
        }

        if (first == 0) {
            atStart = true;
        } else {
            atStart = false;
        }
    }

    // Animates the over-scroll padding back to the default padding.
    private void animateRestorePadding() {
        // Runs from 1 to 0 over 300 ms, so each frame scales the padding captured at release.
        // Example: a start padding of 80 with a default of 16 gives 96 on the first frame and 16
        // at the end.
        ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f);
        animator.setDuration(300);
        PathInterpolator mPathInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
        animator.setInterpolator(mPathInterpolator);
        // Read before the animation starts, so each frame scales the padding as it was at release
        // rather than the changing current padding.
        int paddingEnd = getPaddingEnd();
        int paddingStart = getPaddingStart();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue() ;
                if (paddingStart> 0) {
                    int newPaddingStart = (int) (paddingStart * animatedValue) + defaultPadding;
                    // A negative end padding means both edges were visible and the padding was
                    // mirrored, so the mirror is kept while the padding shrinks.
                    if (getPaddingEnd() < 0) {
                        setPadding(newPaddingStart, 0, -newPaddingStart, 0);
                    } else {
                        setPadding(newPaddingStart, 0, defaultPadding, 0);
                    }
                }

                if (paddingEnd > 0) {
                    int newPaddingEnd = (int) (paddingEnd * animatedValue) + defaultPadding;
                    if (getPaddingStart() < 0) {
                        setPadding(-newPaddingEnd, 0, newPaddingEnd, 0);
                    } else {
                        setPadding(defaultPadding, 0, newPaddingEnd, 0);
                    }
                }
            }
        });

        animator.start();
    }

    public void initScrolling() {
        // Turns off the built-in over-scroll effect so only the padding shift shows at the edges.
        setOverScrollMode(OVER_SCROLL_NEVER);
        // Read here, so padding set in XML becomes the rest value; later padding changes do not
        // update it.
        defaultPadding = getPaddingStart();
    }

    // Horizontal drags at the list edges shift the padding to give an over-scroll effect.
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                updateEdgeFlags(this);
                if (lastTouchX < 0) {
                    lastTouchX = (int) ev.getRawX();
                } else {
                    // A positive offset is a rightward drag since the last move. Example: moving
                    // from x 200 to 230 gives 30, which adds 30 to the start padding at the start
                    // edge.
                    int offset = (int) ev.getRawX() - lastTouchX;
                    lastTouchX = (int) ev.getRawX();
                    if (offset > 0) {
                        if(atStart) {
                            int newPaddingStart = getPaddingStart() + offset;
                            // When both ends are visible, the end padding is set to the negative
                            // of the start padding, so the content shifts rather than shrinks.
                            if(atEnd) {
                                setPadding(newPaddingStart, 0, -newPaddingStart, 0);
                            } else {
                                setPadding(newPaddingStart, 0, 0, 0);
                            }
                        }

                        // A rightward drag after pulling at the end edge first reduces the end
                        // padding.
                        if (getPaddingEnd() > 0) {
                            int newPaddingEnd = getPaddingEnd() - offset;
                            if (getPaddingStart() < 0) {
                                setPadding((-newPaddingEnd), 0, newPaddingEnd, 0);
                            } else {
                                setPadding(defaultPadding, 0, newPaddingEnd, 0);
                            }
                        }
                    } else {
                        // On a leftward drag at the end edge, the end padding grows by the drag
                        // distance.
                        if (atEnd) {
                            int newPaddingEnd = getPaddingEnd() + Math.abs(offset);
                            if(atStart) {
                                setPadding((-newPaddingEnd), 0, newPaddingEnd, 0);
                            } else {
                                setPadding(0, 0, newPaddingEnd, 0);
                            }
                        }

                        if (getPaddingStart() > 0) {
                            int newPaddingStart = getPaddingStart() - Math.abs(offset);
                            if (getPaddingEnd() < 0) {
                                setPadding(newPaddingStart, 0, -newPaddingStart, 0);
                            } else {
                                setPadding(newPaddingStart, 0, defaultPadding, 0);
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                lastTouchX = -1;
                // Runs on every release, even when the padding was never changed.
                animateRestorePadding();
                break;
        }

        return handled;
    }

}
