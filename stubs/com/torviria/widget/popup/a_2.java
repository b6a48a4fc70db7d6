// Stand-in for a com.torviria.widget.popup list item (minified a_2; vendor UI library, not served): a text.
package com.torviria.widget.popup;

public class a_2 {
    final String text;

    public a_2(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
