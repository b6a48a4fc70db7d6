/*
 * Pairs a list with an index into it and a free boolean flag; the list is held by reference.
 */
package com.vivo.upnpserver.bean;

import java.util.List;

public class ListCursor {
    private List items;
    private int position;
    private boolean flag;

    public ListCursor(List items, int position) {
        this.items = items;
        this.position = position;
    }

    public List getItems() {
        return this.items;
    }

    public int getPosition() {
        return this.position;
    }

    /**
     * True when position is the last index, e.g. 2 in a three-item list; on an empty list,
     * position -1 counts as last.
     */
    public boolean isLast() {
        return position == items.size() -1 ? true : false;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setPosition(int position) {
        this.position = position;
    }


    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
