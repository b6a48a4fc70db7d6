// Stand-in for com.vivo.common.BbkTitleView (vendor system UI library, not served): a title bar with a left
// button, a centre title and a right button or two right icons.
package com.vivo.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BbkTitleView extends LinearLayout {
    public static final int TITLE_BTN_BACK = 1;
    public static final int RIGHT_ICON_FIRST = 1;
    public static final int RIGHT_ICON_SEC = 2;
    private final Button leftButton;
    private final TextView centerView;
    private final Button rightButton;
    private final ImageButton[] icons = new ImageButton[2];
    /** The two right icons under the vendor view's field names, which callers read by name. */
    private ImageButton mRightIconFirst;
    private ImageButton mRightIconSec;

    public BbkTitleView(Context context) {
        this(context, null);
    }

    public BbkTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        leftButton = new Button(context);
        leftButton.setVisibility(GONE);
        centerView = new TextView(context);
        centerView.setTextSize(18);
        centerView.setGravity(Gravity.CENTER);
        rightButton = new Button(context);
        rightButton.setVisibility(GONE);
        // The title sits in a frame (as in the vendor bar), so callers may re-place it with frame gravity.
        FrameLayout centerFrame = new FrameLayout(context);
        centerFrame.addView(centerView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        addView(leftButton);
        addView(centerFrame, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(rightButton);
    }

    public Button getLeftButton() {
        return leftButton;
    }

    public Button getRightButton() {
        return rightButton;
    }

    public TextView getCenterView() {
        return centerView;
    }

    public void setCenterText(CharSequence text) {
        centerView.setText(text);
    }

    public void setMainTitleViewCenter(boolean center) {
        centerView.setGravity(center ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL);
    }

    public void showLeftButton() {
        leftButton.setVisibility(VISIBLE);
    }

    public void showRightButton() {
        rightButton.setVisibility(VISIBLE);
    }

    public void hideRightButton() {
        rightButton.setVisibility(GONE);
    }

    /** The left button's icon; the back icon shows as the word "Back". */
    public void setLeftButtonIcon(int icon) {
        if (icon == TITLE_BTN_BACK) {
            leftButton.setText("Back");
        }
    }

    public void setLeftButtonText(CharSequence text) {
        leftButton.setText(text);
    }

    public void setRightButtonText(CharSequence text) {
        rightButton.setText(text);
    }

    public void setRightButtonIcon(int resId) {
        rightButton.setBackgroundResource(resId);
    }

    public void setLeftButtonClickListener(View.OnClickListener l) {
        leftButton.setOnClickListener(l);
    }

    public void setRightButtonClickListener(View.OnClickListener l) {
        rightButton.setOnClickListener(l);
    }

    public void setOnTitleClickListener(View.OnClickListener l) {
        centerView.setOnClickListener(l);
    }

    /** Puts the two right icon buttons in place of the right button. */
    public void initRightIconButton() {
        for (int i = 0; i < icons.length; i++) {
            if (icons[i] == null) {
                icons[i] = new ImageButton(getContext());
                addView(icons[i]);
            }
        }
        mRightIconFirst = icons[0];
        mRightIconSec = icons[1];
    }

    private ImageButton icon(int which) {
        initRightIconButton();
        return icons[which == RIGHT_ICON_SEC ? 1 : 0];
    }

    public void setIconViewOnClickListner(int which, View.OnClickListener l) {
        icon(which).setOnClickListener(l);
    }

    public void setIconViewVisible(int which, boolean visible) {
        icon(which).setVisibility(visible ? VISIBLE : GONE);
    }

    public void setIconViewDrawableRes(int which, int resId) {
        icon(which).setImageResource(resId);
    }
}
