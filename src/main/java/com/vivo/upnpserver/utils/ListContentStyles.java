/*
 * Gives a VListContent a 15 dp start and end margin and a card style chosen from its card
 * position.
 */
package com.vivo.upnpserver.utils;

import com.torviria.core.utils.VPixelUtils;
import com.torviria.widget.listitem.VListContent;

public class ListContentStyles {

    /**
     * applyCardStyle
     */
    public static void applyCardStyle(VListContent content, int cardPosition) {
        content.setMarginStartAndEnd(VPixelUtils.dp2Px(15));
        // Positions 3 and 4 swap to styles 4 and 3; any other value keeps the current style.
        switch (cardPosition) {
            case 1:
                content.setCardStyle(1);
                break;
            case 2:
                content.setCardStyle(2);
                break;
            case 3:
                content.setCardStyle(4);
                break;
            case 4:
                content.setCardStyle(3);
                break;
        }
    }
}
