/*
 * onShow receives a VBottomSheetDialog; DialogParams holds one SheetCallback each for the positive
 * and negative listener.
 */
package ui;

import com.torviria.widget.sheet.VBottomSheetDialog;

public interface SheetCallback {
    void onShow(VBottomSheetDialog dialog);
}
