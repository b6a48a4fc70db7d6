/*
 * Shows its image clipped to a circle. The radius comes from the first CustomImageView attribute,
 * and the center is half of a fixed dimension resource rather than half of the view's own size.
 * onMeasure rebuilds the path, draw clips the whole view to it, and onDraw paints the path with an
 * SRC_IN paint before the image.
 */
package com.vivo.upnpserver.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.vivo.upnpserver.R;

public class CircleImageView extends ImageView {

    private Paint paint;
    private Path clipPath;
    private float radius; //半径
    private int width;
    private int height;

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomImageView, defStyleAttr, 0);
        try {
            // Reads index 0 of the styleable array. A missing attribute gives radius 0, an empty
            // path and so an empty clip.
            radius = ta.getDimension(0, 0);
        } finally {
            ta.recycle();
        }
        clipPath = new Path();
        paint = new Paint();
        paint.setAntiAlias(true);
        // Both sides use the same resource, so the circle center sits at (size/2, size/2) whatever
        // size the view is measured to.
        width = getResources().getDimensionPixelSize(R.dimen.notification_small_icon_size);
        height = getResources().getDimensionPixelSize(R.dimen.notification_small_icon_size);
    }

    /**
     * 剪裁画布，只在圆形区域内绘制内容
     */
    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // Clipping around super.draw also covers the background and foreground, not only the image
        // drawn in onDraw.
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));// 设置混合模式
        canvas.drawARGB(0, 0, 0, 0);//清除画布颜色，这是因为 SRC_IN 模式 会 显示 底部的 内容实际就是 源图像的内容。
        canvas.save();
        canvas.drawPath(clipPath, paint);
        canvas.restore();
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 根据固定尺寸创建裁剪区域的圆形路径
        clipPath.reset();
        // Uses integer division, so a 25px size puts the center at (12, 12).
        clipPath.addCircle(width/2, height/2, radius, Path.Direction.CW);
    }
}
