/*
 * Wraps one string so it can be sent as a SerializableMessage; toText returns it unchanged.
 */
package com.vivo.castmodule;

public class TextWrapper implements SerializableMessage {
    private String text;

    public static TextWrapper of(String text) {
        TextWrapper wrapper = new TextWrapper();
        wrapper.text = text;
        return wrapper;
    }

    @Override
    public String toText() {
        return text;
    }
}
