/*
 * Process-wide holder for which device the user is focused on, stored as an int code where 1 is
 * logged as phone and 2 as pad; setAttention logs only real changes.
 */
package com.vivo.castmodule;

import com.vivo.easy.logger.EasyLog;

// 记录用户当前关注的设备
public class UserAttention {
    /**
     * Public, so writing the field directly bypasses the change log in setAttention.
     */
    public int attention;

    private UserAttention() {
    }

    public static UserAttention getInstance() {
        return AttentionHolder.INSTANCE;
    }

    private static abstract class AttentionHolder {
        private static final UserAttention INSTANCE = new UserAttention();
    }

    public int getAttention() {
        return attention;
    }

    private String attentionName(int attention) {
        switch (attention) {
            case 2:
                return "pad";
            case 1:
                return "phone";
            default:
                return "unknown";
        }
    }

    public void setAttention(int atten) {
        if (attention == atten) {
            return;
        }
        EasyLog.debug("UserAttention", "setAttention " + attentionName(atten));
        attention = atten;
    }
}
