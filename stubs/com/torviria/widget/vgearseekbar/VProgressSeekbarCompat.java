// Stand-in for com.torviria.widget.vgearseekbar.VProgressSeekbarCompat (vendor UI library, not served): a SeekBar
// (getProgressBar()) in a frame, telling its listener of drags and changes. Listener forms: OnSeekBarChangeListener
// (named), e_2 and c_2 (minified: a start, b changed, c stop). w/b/setupProgressLayout (layout), a/i (library
// look) and h (stop any animation) keep their values only.
package com.torviria.widget.vgearseekbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.SeekBar;

public class VProgressSeekbarCompat extends FrameLayout {
    public interface OnSeekBarChangeListener {
        void onStartTrackingTouch(VProgressSeekbarCompat seekBar);

        void onProgressChanged(VProgressSeekbarCompat seekBar, int progress, boolean fromUser);

        void onStopTrackingTouch(VProgressSeekbarCompat seekBar);
    }

    public interface e_2 {
        void a(VProgressSeekbarCompat seekBar);

        void b(VProgressSeekbarCompat seekBar, int progress, boolean fromUser);

        void c(VProgressSeekbarCompat seekBar);
    }

    public interface c_2 extends e_2 {
    }

    private final SeekBar seekBar;
    private boolean vigourStyle;
    private boolean followSystemColor;
    private boolean compactLayout;

    public VProgressSeekbarCompat(Context context) {
        this(context, null);
    }

    public VProgressSeekbarCompat(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VProgressSeekbarCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        seekBar = new SeekBar(context);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public SeekBar getProgressBar() {
        return seekBar;
    }

    public int getProgress() {
        return seekBar.getProgress();
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    public void setThumb(Drawable thumb) {
        seekBar.setThumb(thumb);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        seekBar.setOnSeekBarChangeListener(l == null ? null : new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                l.onProgressChanged(VProgressSeekbarCompat.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar s) {
                l.onStartTrackingTouch(VProgressSeekbarCompat.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar s) {
                l.onStopTrackingTouch(VProgressSeekbarCompat.this);
            }
        });
    }

    public void setOnSeekBarChangeListener(e_2 l) {
        seekBar.setOnSeekBarChangeListener(l == null ? null : new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                l.b(VProgressSeekbarCompat.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar s) {
                l.a(VProgressSeekbarCompat.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar s) {
                l.c(VProgressSeekbarCompat.this);
            }
        });
    }

    public void setVigourStyle(boolean vigour) {
        vigourStyle = vigour;
    }

    public void setFollowSystemColor(boolean follow) {
        followSystemColor = follow;
    }

    public void w(boolean compact, int width, int height) {
        compactLayout = compact;
    }

    public void setupProgressLayout(boolean compact, int width, int height) {
        compactLayout = compact;
    }

    public void b(boolean compact, int width, int height) {
        compactLayout = compact;
    }

    public void a(boolean vigour) {
        vigourStyle = vigour;
    }

    public void i(boolean vigour) {
        vigourStyle = vigour;
    }

    /** stops the thumb's animation (none here) */
    public void h() {
    }
}
