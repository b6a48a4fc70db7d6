package com.evrebex.maxhub.screensharesdk.common.codec;

import com.evrebex.maxhub.screensharesdk.common.utils.SystemUtil;

/**
 * The size to encode the phone screen at for a board that shows at most serverWidth x
 * serverHeight: the screen's shape kept, scaled down to fit the board (never up).
 */
public final class CodecLimit {
    private CodecLimit() {
    }

    /** For the phone's real screen size. */
    public static Resolution getEncodeResolution(int serverWidth, int serverHeight) {
        return getEncodeResolution(serverWidth, serverHeight, SystemUtil.getRealWidth(), SystemUtil.getRealHeight());
    }

    public static Resolution getEncodeResolution(int serverWidth, int serverHeight, int width, int height) {
        if (serverWidth <= 0 || serverHeight <= 0) {
            return new Resolution(width, height);
        }
        // The board's long side faces the screen's long side.
        int boardLong = Math.max(serverWidth, serverHeight);
        int boardShort = Math.min(serverWidth, serverHeight);
        int screenLong = Math.max(width, height);
        int screenShort = Math.min(width, height);
        double scale = Math.min(1.0, Math.min((double) boardLong / screenLong, (double) boardShort / screenShort));
        return new Resolution((int) (width * scale), (int) (height * scale));
    }
}
