package com.vivo.upnpserver.bean;

import android.content.Context;
import android.view.View;

import com.torviria.widget.components.switches.VMoveBoolButton;

/**
 * The older home's connect switch row, as its accessibility text is built from it: the row, its
 * switch, the row's title and summary (description) and the summary read while disconnected.
 */
public class SwitchHolder {
    public Context context;
    public View layout;
    public VMoveBoolButton switchButton;
    public String description;
    public String disconnectSummary;
}
