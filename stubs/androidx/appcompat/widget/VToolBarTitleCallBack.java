// Stand-in for androidx.appcompat.widget.VToolBarTitleCallBack (vendor-patched appcompat, not served): told of the
// toolbar's height and title changes; each method does nothing unless overridden.
package androidx.appcompat.widget;

import android.content.res.ColorStateList;

public interface VToolBarTitleCallBack {
    default void callbackVToolbarHeightChange(int offset, int height) {
    }

    default void callSetEditMode(boolean isEditMode) {
    }

    default void callbackUpdateTitle(CharSequence title) {
    }

    default void callbackUpdateTitleColor(ColorStateList color) {
    }

    default void callbackUpdateCenterTitle(CharSequence title) {
    }

    default void callbackUpdateCenterTitleColor(ColorStateList color) {
    }

    default void callbackUpdateCenterTitleViewAplha(float alpha) {
    }
}
