package nestedscroll;

import android.view.View;

/**
 * Events of a nested scroll layout: start and end of a drag or fling, its translation while it
 * overscrolls, and the scroll position of the content.
 */
public interface NestedScrollListener {
    void onScrollStart();

    void onTranslationChange(float translation);

    void onScrollEnd();

    void onFlingEnd();

    void onScrollChange(View scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
}
