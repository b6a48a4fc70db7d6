/*
 * Cross-fades between groups of views registered for four device-list states (loading, empty,
 * populated, disabled) and switches a shared progress bar and status image to match.
 * startStatusChange fades in the views of the requested state and fades out those of the current
 * state, records the new state, and passes both sets to playOrQueue. playOrQueue merges them into
 * one set. That set starts at once if nothing is running, or else waits in a static queue, and
 * every set that finishes starts the next queued one. The running set and the queue are static, so
 * all instances share one animation sequence. Views, the bar and the image must be registered
 * before a change is requested.
 */
package app.ui2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.vivo.upnpserver.utils.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import callback.StatusCallback;

public class DeviceListStatusAnimator {

    public static final int STATUS_NOT_SELECT = -1;
    public static final int STATUS_LOADING = 1; //加载中
    public static final int STATUS_NONE = 2; //设备列表为空
    public static final int STATUS_HAVING_LIST = 3; //设备列表存在数据
    public static final int STATUS_DISABLED = 4; //已禁用
    /**
     * Starts at STATUS_NOT_SELECT. startStatusChange sets it before the animation plays, so it
     * holds the target state even while a fade is still running or waiting in the queue.
     */
    private int mCurrentDeviceListStatus = -1;
    //当前正在运行的设备列表动画
    private static AnimatorSet mRunningSet = null;
    //动画执行队列
    private static Queue<AnimatorSet> sExecutingQueue = new ConcurrentLinkedQueue<>();

    /**
     * Each list holds the views shown in one state. The add methods skip duplicates within a list,
     * and a view placed in several lists fades with each of those states.
     */
    private List<View> mLoadingViews = new ArrayList<>();
    private List<View> mDeviceViews = new ArrayList<>();
    private List<View> mNoneDeviceViews = new ArrayList<>();
    private List<View> mDisabledViews = new ArrayList<>();
    private ProgressBar mProgressBar;
    private ImageView mStatusImage;

    /**
     * Wall-clock time of the last accepted status change in milliseconds, or -1 before the first
     * call; it drives the 300 ms repeat filter in startStatusChange.
     */
    private long lastTime = -1;


    public DeviceListStatusAnimator() {
    }

    /**
     * Wraps createFadeIn for a list and forwards the set's start and end to the optional callback.
     * It returns null for a null or empty list, and then the callback is never invoked.
     * setDuration on the set applies the duration to every child animator.
     */
    private AnimatorSet createFadeInAnimation(long duration, final StatusCallback callback, List<View> views) {
        AnimatorSet aniSetIn = createFadeIn(toViewArray(views));
        if (aniSetIn == null) return null;
        aniSetIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (callback != null) {
                    callback.onEnd();
                }
            }
        });
        aniSetIn.setDuration(duration);
        return aniSetIn;
    }

    /**
     * Fade-out counterpart of createFadeInAnimation, with the same null return for a null or empty
     * list and the same callback forwarding.
     */
    private AnimatorSet createFadeOutAnimation(long duration, final StatusCallback callback, List<View> views) {
        AnimatorSet aniSetOut = createFadeOut(toViewArray(views));
        if (aniSetOut == null) return null;
        aniSetOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (callback != null) {
                    callback.onEnd();
                }
            }
        });
        aniSetOut.setDuration(duration);
        return aniSetOut;
    }

    /**
     * Returns the views of the state being left, chosen from mCurrentDeviceListStatus rather than
     * from the argument, so it must be called before that field is overwritten. The argument
     * matters only before any state is set. From STATUS_NOT_SELECT, a first move to empty,
     * populated or disabled fades out the loading views, while a first move to loading gets null
     * and nothing fades out.
     */
    private List<View> getViewsForStatus(int status) {
        Logger2.log("UpdateDeviceListStatus", "getLastStatusView status ： " + status);
        List<View> myViews = null;
        if (mCurrentDeviceListStatus == STATUS_LOADING) {
            myViews = mLoadingViews;
        } else if (mCurrentDeviceListStatus == STATUS_NONE) {
            myViews = mNoneDeviceViews;
        } else if (mCurrentDeviceListStatus == STATUS_HAVING_LIST) {
            myViews = mDeviceViews;
        } else if (mCurrentDeviceListStatus == STATUS_DISABLED) {
            myViews = mDisabledViews;
        } else if (mCurrentDeviceListStatus == STATUS_NOT_SELECT && status != STATUS_LOADING) {
            //如果此时并没有进行任何状态先，默认加载开启时，为加载状态
            myViews = mLoadingViews;
        }
        return myViews;
    }


    private View[] toViewArray(List<View> myViews) {
        View[] views = null;
        // Produces null rather than an empty array for a null or empty list. createFadeIn and
        // createFadeOut then return null, and playOrQueue leaves that half of the transition out.
        if (myViews != null && !myViews.isEmpty() && myViews.size() != 0) {
            views = new View[myViews.size()];
            for (int i = 0; i < myViews.size(); i++) {
                views[i] = myViews.get(i);
            }
        }
        return views;
    }


    /**
     * Loading shows the progress bar and hides the status image. Populated and empty hide the bar
     * and show the image enabled, while disabled shows the image disabled. STATUS_NOT_SELECT and
     * unknown values change nothing, and a bar or image that was never set is skipped.
     */
    private void applyStatusVisibility(final int status) {
        if (status == STATUS_LOADING) {
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
            if (mStatusImage != null) {
                mStatusImage.setVisibility(View.GONE);
            }
        } else if (status == STATUS_HAVING_LIST || status == STATUS_NONE) {
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
            if (mStatusImage != null) {
                mStatusImage.setVisibility(View.VISIBLE);
                mStatusImage.setEnabled(true);
            }
        } else if (status == STATUS_DISABLED) {
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
            if (mStatusImage != null) {
                mStatusImage.setVisibility(View.VISIBLE);
                mStatusImage.setEnabled(false);
            }
        }
    }

    /**
     * startStatusChange passes the fade-in set first and the fade-out set second, and a null one
     * is left out of the combined set. The bar and image are switched in onAnimationStart, so a
     * queued transition updates them only when it actually begins. For example, if loading, then
     * empty, then populated are requested while the first set is still running, the later sets
     * wait in order, and each one applies its own visibility as it starts.
     */
    private void playOrQueue(final AnimatorSet fromAnimatorSet, final AnimatorSet toAnimatorSet, final int status) {
        AnimatorSet tempAnimatorSet = new AnimatorSet();
        //如果fromAnimatorSet为null,说明fromAnimatorSet需要保持不变，直接播放toAnimatorSet即可
        if (fromAnimatorSet == null) {
            tempAnimatorSet.playTogether(toAnimatorSet);
        } else {
            if (toAnimatorSet == null) {
                tempAnimatorSet.playTogether(fromAnimatorSet);
            } else {
                tempAnimatorSet.playTogether(fromAnimatorSet, toAnimatorSet);
            }
        }
        tempAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                applyStatusVisibility(status);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                //如果队列中还有动画在等待，从队列中取出来一个并且执行它
                if (!sExecutingQueue.isEmpty()) {
                    // Each finished combined set polls the next one and records it as running, so
                    // queued transitions play one after another in the order they were offered.
                    mRunningSet = sExecutingQueue.poll();
                    mRunningSet.start();
                }
            }
        });
        // A set counts as busy only while isRunning() is true. A finished set, or a field cleared
        // by reset(), lets the new set start immediately.
        if (mRunningSet != null && mRunningSet.isRunning()) {
            //如果有动画正在执行，则将当前动画加入到执行队列中
            sExecutingQueue.offer(tempAnimatorSet);
        } else {
            //如果没动画在执行，则直接调用start方法执行
            tempAnimatorSet.start();
            mRunningSet = tempAnimatorSet;
        }
    }

    /**
     * Fades every view from alpha 1 to 0 together and sets each view GONE when its own animator
     * ends, so faded-out views stop taking layout space. The path interpolator eases both the
     * start and the end of the fade.
     */
    public AnimatorSet createFadeOut(View... views) {
        if (views == null || views.length == 0) {
            //直接返回null,不做动画处理
            return null;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        List<Animator> animatorList = new ArrayList<Animator>(views.length);
        for (int i = 0; i < views.length; i++) {
            final View view = views[i];
            Animator animator = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    view.setVisibility(View.GONE);
                }
            });
            animatorList.add(animator);
        }
        animatorSet.playTogether(animatorList);

        animatorSet.setInterpolator(new PathInterpolator(0.33f, 0f, 0.67f, 1f));

        return animatorSet;
    }

    /**
     * Sets each view VISIBLE when its animator starts, then raises alpha from 0 to 1. Because the
     * start value is given explicitly, a view that was already fully visible also begins this fade
     * transparent.
     */
    public AnimatorSet createFadeIn(View... views) {
        if (views == null || views.length == 0) {
            //直接返回null,不做动画处理
            return null;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        List<Animator> animatorList = new ArrayList<Animator>(views.length);
        for (int i = 0; i < views.length; i++) {
            final View view = views[i];
            Animator animator = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    view.setVisibility(View.VISIBLE);
                }
            });
            animatorList.add(animator);
        }
        animatorSet.playTogether(animatorList);

        animatorSet.setInterpolator(new PathInterpolator(0.33f, 0f, 0.67f, 1f));

        return animatorSet;
    }

    public int getCurrentStatus() {
        return mCurrentDeviceListStatus;
    }

    /**
     * 重置内部变量
     */
    public void reset() {
        // Clears the state, the running set, the bar and the image. setProgressBar and
        // setStatusImage accept a value only while their field is null, so after this they can
        // take new views. The view lists, the queue and lastTime are kept.
        this.mCurrentDeviceListStatus = STATUS_NOT_SELECT;
        this.mRunningSet = null;
        this.mStatusImage = null;
        this.mProgressBar = null;
    }

    /**
     * 添加无设备状态View
     *
     * @param views View
     */
    public DeviceListStatusAnimator addNoneDeviceViews(View... views) {
        // Duplicates are skipped with a linear contains check, and the method returns this so
        // registrations can be chained.
        Logger2.log("UpdateDeviceListStatus", "setNoneDeviceStatusView ");
        for (View view : views) {
            if (!mNoneDeviceViews.contains(view)) {
                mNoneDeviceViews.add(view);
            }
        }
        return this;
    }

    /**
     * 设置已禁用视图
     *
     * @param views
     */
    public DeviceListStatusAnimator addDisabledViews(View... views) {
        for (View view : views) {
            if (!mDisabledViews.contains(view)) {
                mDisabledViews.add(view);
            }
        }
        return this;
    }

    public DeviceListStatusAnimator setProgressBar(ProgressBar progressBar) {
        // Takes effect only while no bar is held; later calls are ignored until reset() clears the
        // field.
        if (mProgressBar == null) {
            mProgressBar = progressBar;
        }
        return this;
    }

    /**
     * 设置状态图片View
     *
     * @param statusImage View
     */
    public DeviceListStatusAnimator setStatusImage(ImageView statusImage) {
        // Same first-set-wins rule as setProgressBar.
        if (mStatusImage == null) {
            mStatusImage = statusImage;
        }
        return this;
    }

    public DeviceListStatusAnimator addLoadingViews(View... views) {
        for (View view : views) {
            if (!mLoadingViews.contains(view)) {
                mLoadingViews.add(view);
            }
        }
        return this;
    }

    /**
     * 添加设备列表状态View
     *
     * @param views View
     */
    public DeviceListStatusAnimator addDeviceViews(View... views) {
        for (View view : views) {
            if (!mDeviceViews.contains(view)) {
                mDeviceViews.add(view);
            }
        }
        return this;
    }

    /**
     * 开始动画
     *
     * @param fadeInCb
     * @param fadeOutCb
     * @param status
     */
    public void startStatusChange(final StatusCallback fadeInCb, final StatusCallback fadeOutCb, final int status) {
        // The first call only records the time. After that, a request for the current state within
        // 300 ms of the last accepted call returns early without updating lastTime. For example,
        // with lastTime 1000, a call at 1200 for the current state is dropped, while a call at
        // 1200 for a different state goes ahead and sets lastTime to 1200.
        Logger2.log("UpdateDeviceListStatus", "startStatusChange status ： " + status);
        if (lastTime == -1) {
            lastTime = System.currentTimeMillis();
        } else {
            long curTime = System.currentTimeMillis();
            if ((curTime - lastTime) < 300 && mCurrentDeviceListStatus == status) {
                return;
            }
            lastTime = curTime;
        }

        Logger2.log("UpdateDeviceListStatus", "startStatusChange switch status ： " + status + " mCurrentDeviceListStatus : " + mCurrentDeviceListStatus);
        // Each case fades the new state's views in over 300 ms and the old state's views out over
        // 300 ms, except loading, which fades out over 250 ms. Requesting the state that is
        // already current re-applies the bar and image visibility without animating. A status
        // outside the four constants changes nothing beyond lastTime.
        switch (status) {
            case STATUS_LOADING:
                if (mCurrentDeviceListStatus != STATUS_LOADING) {
                    AnimatorSet fadeInSet = createFadeInAnimation(300L, fadeInCb, mLoadingViews);
                    AnimatorSet fadeOutSet = createFadeOutAnimation(250L, fadeOutCb, getViewsForStatus(status));
                    // Assigned after getViewsForStatus has read the old state and before
                    // playOrQueue runs, so later calls compare against the target state even while
                    // this transition is still queued.
                    mCurrentDeviceListStatus = status;
                    playOrQueue(fadeInSet, fadeOutSet, status);
                } else {
                    applyStatusVisibility(mCurrentDeviceListStatus);
                }
                break;
            case STATUS_NONE:
                if (mCurrentDeviceListStatus != STATUS_NONE) {
                    AnimatorSet fadeInSet = createFadeInAnimation(300L, fadeInCb, mNoneDeviceViews);
                    AnimatorSet fadeOutSet = createFadeOutAnimation(300L, fadeOutCb, getViewsForStatus(status));
                    mCurrentDeviceListStatus = status;
                    playOrQueue(fadeInSet, fadeOutSet, status);
                } else {
                    applyStatusVisibility(mCurrentDeviceListStatus);
                }
                break;
            case STATUS_HAVING_LIST:
                if (mCurrentDeviceListStatus != STATUS_HAVING_LIST) {
                    AnimatorSet fadeInSet = createFadeInAnimation(300L, fadeInCb, mDeviceViews);
                    AnimatorSet fadeOutSet = createFadeOutAnimation(300L, fadeOutCb, getViewsForStatus(status));
                    mCurrentDeviceListStatus = status;
                    playOrQueue(fadeInSet, fadeOutSet, status);
                } else {
                    applyStatusVisibility(mCurrentDeviceListStatus);
                }
                break;
            case STATUS_DISABLED:
                if (mCurrentDeviceListStatus != STATUS_DISABLED) {
                    AnimatorSet fadeInSet = createFadeInAnimation(300L, fadeInCb, mDisabledViews);
                    AnimatorSet fadeOutSet = createFadeOutAnimation(300L, fadeOutCb, getViewsForStatus(status));
                    mCurrentDeviceListStatus = status;
                    playOrQueue(fadeInSet, fadeOutSet, status);
                } else {
                    applyStatusVisibility(mCurrentDeviceListStatus);
                }
                break;
        }

    }


}
