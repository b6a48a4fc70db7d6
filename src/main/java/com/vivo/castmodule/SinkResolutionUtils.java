/*
 * Shrinks a source screen size to fit a sink's maximum dimension while keeping the aspect ratio
 * and keeping width and height even. limitToSinkResolution decides whether scaling is needed and
 * which side to fix first, then calls fitToHeight or fitToWidth. If that first result is still too
 * large, it retries with the other side fixed to the sink maximum. The two fit helpers derive the
 * free side from the ratio. When a value is odd, they either round both values down to even or
 * round both up, taking whichever pair is closer to the original ratio. The remaining checks treat
 * 1 to 1920 as a valid sink size.
 */
package com.vivo.castmodule;

import com.vivo.castsdk.common.GlobalSettings;
import com.vivo.castsdk.sdk.common.gson.Size;
import com.vivo.easy.logger.EasyLog;

public abstract class SinkResolutionUtils {
    private static final String TAG = "s0";

    /**
     * 根据高度来适配
     *
     * @param width      宽度
     * @param height     高度
     * @param fitToWidth 目标高度
     */
    private static Size fitToHeight(int width, int height, int fitToWidth) {
        float originHeight = height;
        float originWidth = width;
        float ratio = originWidth / originHeight;
        // The parameter fitToWidth is the target height here; e.g. width 2400, height 1080 and
        // target 1080 give (int)(1080 * 2400 / 1080) = 2400 as the width, truncated toward zero.
        int extend = (int) (fitToWidth * originWidth / originHeight);
        int extendWidth;
        int unExtendWidth;
        // An odd value offers two even neighbours: the down pair takes value - 1 and the up pair
        // value + 1; an even value is used unchanged in both pairs.
        if (extend % 2 != 0) {
            extendWidth = extend - 1;
            unExtendWidth = extend + 1;
        } else {
            extendWidth = extend;
            unExtendWidth = extendWidth;
        }

        int extendHeight;
        int unExtendHeight;
        if (fitToWidth % 2 != 0) {
            extendHeight = fitToWidth - 1;
            unExtendHeight = fitToWidth + 1;
        } else {
            extendHeight = fitToWidth;
            unExtendHeight = extendHeight;
        }

        float extendRatio = (float) extendWidth / extendHeight;
        float unextendRatio = (float) unExtendWidth / unExtendHeight;
        // Equal ratios, as when both values are already even, return the computed width and the
        // target unchanged; on a tie in distance the rounded-up pair wins.
        if (extendRatio == unextendRatio) {
            return new Size(extend, fitToWidth);
        } else {
            // 与原始比例比较
            float diff1 = extendRatio > ratio ? extendRatio - ratio : ratio - extendRatio;
            float diff2 = unextendRatio > ratio ? unextendRatio - ratio : ratio - unextendRatio;
            if (diff1 < diff2) {
                return new Size(extendWidth, extendHeight);
            } else {
                return new Size(unExtendWidth, unExtendHeight);
            }
        }
    }

    /**
     * 根据宽度来适配
     *
     * @param width       宽度
     * @param height      高度
     * @param fitToHeight 目标宽度
     */
    private static Size fitToWidth(int width, int height, int fitToHeight) {
        float originHeight = height;
        float originWidth = width;
        float ratio = originWidth / originHeight;
        // The parameter fitToHeight is the target width here; the height follows from the ratio,
        // truncated toward zero.
        int extend = (int) (fitToHeight * originHeight / originWidth);
        int extendWidth;
        int unExtendWidth;
        if (fitToHeight % 2 != 0) {
            extendWidth = fitToHeight - 1;
            unExtendWidth = fitToHeight + 1;
        } else {
            extendWidth = fitToHeight;
            unExtendWidth = extendWidth;
        }

        int extendHeight;
        int unExtendHeight;
        if (extend % 2 != 0) {
            extendHeight = extend - 1;
            unExtendHeight = extend + 1;
        } else {
            extendHeight = extend;
            unExtendHeight = extendHeight;
        }

        float extendRatio = (float) extendWidth / extendHeight;
        float unextendRatio = (float) unExtendWidth / unExtendHeight;
        if (extendRatio == unextendRatio) {
            return new Size(fitToHeight, extend);
        } else {
            // 与原始比例比较
            float diff1 = extendRatio > ratio ? extendRatio - ratio : ratio - extendRatio;
            float diff2 = unextendRatio > ratio ? unextendRatio - ratio : ratio - unextendRatio;
            // Example: 2412 x 1080 to width 1920 gives (int)(1920 * 1080 / 2412) = 859, which is
            // odd, so 1920 x 858 (ratio 2.2378) and 1920 x 860 (2.2326) are compared with 2.2333,
            // and 1920 x 860 is returned.
            if (diff1 < diff2) {
                return new Size(extendWidth, extendHeight);
            } else {
                return new Size(unExtendWidth, unExtendHeight);
            }
        }
    }

    /**
     * 是否是有效的sink侧屏幕
     */
    public static boolean isValidWidth(int value) {
        // Zero, negative values and anything above 1920 count as invalid.
        return value > 0 && value <= 1920;
    }

    public static Size limitSize(Size srcSize, int sinkMaxWidthHeight) {
        // Delegates with the same arguments and adds no logic of its own.
        return limitToSinkResolution(srcSize, sinkMaxWidthHeight);
    }

    public static Size limitToSinkResolution(Size srcSize, int sinkMaxWidthHeight) {
        EasyLog.info(TAG, "sinkSupportMaxWidthHeight:", sinkMaxWidthHeight);
        if (!isValidWidth(sinkMaxWidthHeight)) {
            // An invalid sink size means no limit: the source Size object itself is returned.
            return srcSize;
        }
        // 限制source端的分辨率
        Size resolutionSize = srcSize;
        int originWidth = srcSize.getWidth();
        int originHeight = srcSize.getHeight();

        int size = sinkMaxWidthHeight;
        int min = 1080;
        int limit = size / 2;

        // Valid sizes are at most 1920, so limit is at most 960 and min stays 1080 on every path
        // past the check above.
        if (limit > min) {
            min = limit;
        }

        // Scales only when the long side exceeds the sink maximum or the short side exceeds min;
        // e.g. 1920 x 1080 with size 1920 is returned unchanged.
        if (Math.max(originWidth, originHeight) > size
                || Math.min(originWidth, originHeight) > min) {
            // Landscape example: 2400 x 1080 first fits height 1080 and stays 2400 x 1080, then,
            // because 2400 > 1920, refits to width 1920 and gives 1920 x 864.
            if (originWidth > originHeight) {
                // 宽屏 高度优先
                resolutionSize = fitToHeight(originWidth, originHeight, min);
                if (resolutionSize.getWidth() > size || resolutionSize.getHeight() > size) {
                    resolutionSize = fitToWidth(originWidth, originHeight, size);
                }
            } else {
                // 长屏 宽度优先
                resolutionSize = fitToWidth(originWidth, originHeight, min);
                // Portrait and square sizes take this branch: 1080 x 2400 first fits width 1080
                // and stays 2400 tall, so the refit to height 1920 gives 864 x 1920.
                if (resolutionSize.getWidth() > size || resolutionSize.getHeight() > size) {
                    resolutionSize = fitToHeight(originWidth, originHeight, size);
                }
            }
        }
        EasyLog.debug(TAG, "checkScreenSizeSupportSinkWidthHeight  originWidth width = "
                        + originWidth
                        + " originHeight = "
                        + originHeight
                        + " resolutionWidth = "
                        + resolutionSize.getWidth()
                        + " resolutionHeight = "
                        + resolutionSize.getHeight(),
                "  sinkSupportMaxWidthHeight=",
                sinkMaxWidthHeight);
        return resolutionSize;
    }

    public static boolean isSupportedOnAndroidV(int sinkMaxWidthHeight) {
        return GlobalSettings.isUseScreenCoreSdkAndroidV() && isValidWidth(sinkMaxWidthHeight);
    }

    /**
     * True for an invalid sink maximum or when GlobalSettings.isUseScreenCoreSdkAndroidV() holds;
     * false only for a valid size with that flag off.
     */
    public static boolean isResolutionUnlimited(int sinkMaxWidthHeight) {
        if (!isValidWidth(sinkMaxWidthHeight)) {
            return true;
        }
        if (GlobalSettings.isUseScreenCoreSdkAndroidV()) {
            return true;
        }
        return false;
    }
}
