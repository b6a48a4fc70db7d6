// Stand-in for com.torviria.widget.blank.VBlankView (vendor UI library, not served): the empty/error page, with a
// text, a detail line and buttons. Its builder h_2 sets them; B() shows the view. The animation file named by r()
// is kept only (no animation player here).
package com.torviria.widget.blank;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class VBlankView extends LinearLayout {
    private final TextView title;
    private final TextView detail;
    private final Button firstButton;
    private final Button secondButton;

    public VBlankView(Context context) {
        this(context, null);
    }

    public VBlankView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VBlankView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        title = new TextView(context);
        title.setTextSize(16);
        detail = new TextView(context);
        firstButton = new Button(context);
        secondButton = new Button(context);
        addView(title);
        addView(detail);
        addView(firstButton);
        addView(secondButton);
        firstButton.setVisibility(GONE);
        secondButton.setVisibility(GONE);
    }

    /** show */
    public void B() {
        setVisibility(VISIBLE);
    }

    /** Builder of the blank page's content. */
    public static class h_2 {
        private final VBlankView view;
        private String animationFile;
        private int type;
        private boolean centered;

        public h_2(VBlankView view) {
            this.view = view;
        }

        /** start (clears the page) */
        public h_2 b() {
            view.title.setText(null);
            view.detail.setText(null);
            view.firstButton.setVisibility(GONE);
            view.secondButton.setVisibility(GONE);
            return this;
        }

        /** text, detail line, first button's listener (retry) and second button's listener */
        public h_2 o(CharSequence text, CharSequence detailText, View.OnClickListener first, View.OnClickListener second) {
            view.title.setText(text);
            view.detail.setText(detailText);
            view.firstButton.setOnClickListener(first);
            view.firstButton.setVisibility(first == null ? GONE : VISIBLE);
            view.secondButton.setOnClickListener(second);
            view.secondButton.setVisibility(second == null ? GONE : VISIBLE);
            if (view.secondButton.getText().length() == 0) {
                view.secondButton.setText("Network settings"); // the network page's own second button
            }
            return this;
        }

        /** the first button's text (the button whose listener o() gave first: retry) */
        public h_2 u(CharSequence text) {
            view.firstButton.setText(text);
            return this;
        }

        /** animation file (kept) */
        public h_2 r(String assetName) {
            animationFile = assetName;
            return this;
        }

        /** page type (kept) */
        public h_2 n(int pageType) {
            type = pageType;
            return this;
        }

        /** centred layout */
        public h_2 t(boolean center) {
            centered = center;
            view.setGravity(center ? Gravity.CENTER : Gravity.CENTER_HORIZONTAL);
            return this;
        }

        /** apply */
        public h_2 a() {
            view.requestLayout();
            return this;
        }
    }
}
