/*
 * Source-side settings kept in package-private fields, with getters. port defaults to 10180, and
 * hideSoftInput and isKeyBoardKeys default to false.
 */
package com.vivo.castsdk.sdk.source;

public class CastSourceConfig {
    int port = 10180;
    boolean hideSoftInput = false;
    boolean isKeyBoardKeys = false;

    public int getPort() {
        return port;
    }

    public boolean isHideSoftInput() {
        return hideSoftInput;
    }

    public boolean isKeyBoardKeys() {
        return isKeyBoardKeys;
    }

    public CastSourceConfig setPort(int port) {
        this.port = port;
        return this;
    }

    public CastSourceConfig setHideSoftInput(boolean hideSoftInput) {
        this.hideSoftInput = hideSoftInput;
        return this;
    }

    /**
     * Returns void, unlike setPort and setHideSoftInput, so it cannot be chained.
     */
    public void setKeyBoardKeys(boolean keyBoardKeys) {
        isKeyBoardKeys = keyBoardKeys;
    }
}
