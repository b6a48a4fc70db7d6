package com.vivo.castmodule;

import android.app.ActivityOptions;
import android.os.Bundle;
import android.os.Message;

/**
 * Builds the minimize window's handler messages: a code with its data bundle, or a launch request
 * carrying the icon (obj) and its launch options (data, may be empty).
 */
public final class MessageFactory {
    private MessageFactory() {
    }

    public static Message create(int what, Bundle data) {
        Message message = Message.obtain();
        message.what = what;
        message.setData(data);
        return message;
    }

    public static Message create(int what, Object obj, ActivityOptions options) {
        Message message = create(what, options != null ? options.toBundle() : new Bundle());
        message.obj = obj;
        return message;
    }
}
