package com.vivo.upnpserver.utils;

import callback.ClickAction;

/**
 * One marked part of a text: its colour resource, what a click on it does (null for none), and
 * whether it is underlined and bold.
 */
public class ChoiceItem {
    private final int colorRes;
    private final ClickAction action;
    private final boolean underlined;
    private final boolean bold;

    public ChoiceItem(int colorRes, ClickAction action, boolean underlined, boolean bold) {
        this.colorRes = colorRes;
        this.action = action;
        this.underlined = underlined;
        this.bold = bold;
    }

    public int getColorRes() {
        return colorRes;
    }

    public ClickAction getAction() {
        return action;
    }

    public boolean isUnderlined() {
        return underlined;
    }

    public boolean isBold() {
        return bold;
    }
}
