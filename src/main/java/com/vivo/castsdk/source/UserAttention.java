/*
 * Holds one process-wide attention value, created lazily through a holder class, and logs each
 * change made through setAttention.
 */
package com.vivo.castsdk.source;

import com.vivo.easy.logger.EasyLog;

public class UserAttention {

    private static final String TAG = "UserAttention";

    public static final int ATTENTION_PHONE = 1;
    public static final int ATTENTION_PAD = 2;

    /**
     * Starts at 0, which matches neither constant and logs as unknown. Because the field is
     * public, direct writes skip the change log.
     */
    public int attention;

    private UserAttention() {

    }

    private static class UserAttentionHolder {
        private static final UserAttention global = new UserAttention();
    }

    public static UserAttention getInstance(){
        return UserAttentionHolder.global;
    }

    private String intToString(int attention){
        switch (attention){
            case ATTENTION_PHONE:
                return "phone";
            case ATTENTION_PAD:
                return "pad";
        }
        return "unknown";
    }

    public int getAttention(){
        return attention;
    }

    public void setAttention(int attention){
        // Repeated values return early, so only real changes are logged.
        if(this.attention == attention){
            return;
        }
        EasyLog.a(TAG, "setAttention "+ intToString(attention));
        this.attention = attention;
    }
}
