/*
 * Backs a ViewPager with one ImageView page per picture bean. Pages are built on demand, and the
 * ones currently attached are tracked in pages so they can be faded together. moveToPosition
 * records the target and fades every live page from alpha 1 to 0 over 150 ms, with the caller's
 * animator listener attached to the fade. resetAnimation cancels any fade and restores full alpha.
 * setData copies the list and sets the position but does not notify.
 */
package adapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.vivo.upnpserver.R;
import com.vivo.upnpserver.bean.ImageBean;
import com.vivo.upnpserver.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One full-size picture a page. moveToPosition fades the shown page out; the animator listener
 * then moves the pager and calls resetAnimation, which shows the pages again.
 */
public class ImagePagerAdapter extends PagerAdapter {
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Milliseconds.
     */
    private static final long FADE_DURATION = 150;

    private final Context context;
    private final List<ImageBean> images = new ArrayList<>();
    private final List<View> pages = new ArrayList<>();
    private OnItemClickListener listener;
    private Animator.AnimatorListener animatorListener;
    private ValueAnimator animator;
    /**
     * Only recorded; this adapter never moves the pager itself.
     */
    private int currentPosition;

    public ImagePagerAdapter(Context context, List<ImageBean> images) {
        this.context = context;
        setData(images, 0);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setAnimatorListener(Animator.AnimatorListener animatorListener) {
        this.animatorListener = animatorListener;
    }

    public void setData(List<ImageBean> list, int position) {
        images.clear();
        if (list != null) {
            images.addAll(list);
        }
        currentPosition = position;
    }

    public void moveToPosition(int position) {
        currentPosition = position;
        // Clears any earlier fade first, so two animators never drive the pages' alpha at once.
        resetAnimation();
        animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(FADE_DURATION);
        animator.addUpdateListener(a -> {
            for (View page : pages) {
                page.setAlpha((float) a.getAnimatedValue());
            }
        });
        if (animatorListener != null) {
            // The caller's listener hears this fade's start and end, but not a cancel caused by
            // resetAnimation, because listeners are removed before that cancel.
            animator.addListener(animatorListener);
        }
        animator.start();
    }

    public void resetAnimation() {
        if (animator != null) {
            // Listeners come off before cancel, so the cancel reaches neither the alpha updates
            // nor the caller's listener.
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }
        // Alpha is restored even when no fade was running.
        for (View page : pages) {
            page.setAlpha(1f);
        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so the key object and the view are the
        // same.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView page = new ImageView(context);
        page.setScaleType(ImageView.ScaleType.FIT_CENTER);
        CommonUtils.loadImageInto(context, page, images.get(position).getPath(), R.drawable.ic_file_image);
        page.setOnClickListener(v -> {
            if (listener != null) {
                // The position is fixed when the page is built.
                listener.onItemClick(v, position);
            }
        });
        container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Tracked so a fade reaches every page the pager currently holds.
        pages.add(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Dropped from pages so later fades skip views the pager has removed.
        pages.remove(object);
    }
}
