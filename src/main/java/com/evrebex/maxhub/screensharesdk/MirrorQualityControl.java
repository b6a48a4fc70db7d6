package com.evrebex.maxhub.screensharesdk;

/**
 * The largest picture the screen share may send.
 */
public class MirrorQualityControl {
    public enum Level {
        LEVEL_720P,
        LEVEL_1080P
    }
}
