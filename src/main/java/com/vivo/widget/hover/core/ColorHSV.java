package com.vivo.widget.hover.core;

import android.graphics.Color;

/**
 * 此工具类一般用于动态颜色
 * HSV 可以更合理的处理颜色变化
 * <p>
 * H 用色相角度表示。当色环顺时针旋转时，从-30开始，到0是橙色，到30是浅红色。这样，如果把-30角及330度看作同一个红色，0度至360度的60度 范围即可表示HSV的所有色彩：0度至60度之间：红色到黄色；
     * 60度至120度之间：黄色到绿色；
     * 120度至180度之间：绿色到青色；
     * 180度至 240度之间：青色到蓝色；
     * 240度至300度之间：蓝色到紫色；
     * 300度至360度之间：紫色到红色；
 * S 是饱和度，用颜色中的主波长与其他波的混合度表示，范围是0% 到100%。0%时是 纯白色，其后百分比增加时色彩按照色环变化，到100%时色彩为饱和色。
 * V 是色彩的明暗程度。0%时是黑色，其 后明亮度增加，到100%时为最明色彩。
 */
public class ColorHSV {

    public float[] from = new float[3];
    public float[] to = new float[3];
    public float[] hsv = new float[3];

    public void setFrom(int from) {
        Color.colorToHSV(from, this.from);
    }

    public void setTo(int to) {
        Color.colorToHSV(to, this.to);
    }

    /**
     * Each channel is interpolated linearly: progress 0 gives from, 1 gives to. Hue does not wrap,
     * so going from 350 to 10 at progress 0.5 gives 180 rather than 0.
     */
    public void calculate(float progress) {
        hsv[0] = from[0] + (to[0] - from[0]) * progress;
        hsv[1] = from[1] + (to[1] - from[1]) * progress;
        hsv[2] = from[2] + (to[2] - from[2]) * progress;
    }

    public int getColor() {
        return Color.HSVToColor(hsv);
    }
}
