package com.vivo.castsdk.sdk.common.eventbus;

/**
 * Posted when the user interacts with the source; attention 1 means the user is looking at it.
 */
public class UserAttentionEvent {
    public int attention;

    public UserAttentionEvent(int attention) {
        this.attention = attention;
    }
}
