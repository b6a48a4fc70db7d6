/*
 * Text-only event built by createStringEvent. toText returns the stored text, or null if null was
 * given, and toBinary keeps its null default.
 */
package com.vivo.castsdk.common.protacal;

public class StringEvent implements ISendable {
    private String mTextContent;

    public StringEvent() {
    }

    public static StringEvent createStringEvent(String text) {
        StringEvent event = new StringEvent();
        event.mTextContent = text;
        return event;
    }

    @Override
    public String toText() {
        return mTextContent;
    }
}
