package com.vivo.castsdk.sdk.sink;

import android.content.ClipData;

import java.util.ArrayList;

/**
 * The sink app's drag-and-drop UI: told when the source starts a drag (files or text), asked
 * whether a drop lands in an app, and told to change the drag shadow or animation.
 */
public interface ISinkAppDragCallback {
    void onAppDragStartedFromSource(ArrayList dataList, String shareText);

    boolean onAppShouldHandleDrop(int dragX, int dragY, ClipData clipData, String packageName);

    void onShowToastDocumentUpload();

    void onShowToastDocumentOpened();

    void fileHasBeenOpenedAndOccupied();

    void onChangeDragShadow(int action, boolean result, String targetApp);

    void onChangeDragAnimation(int action, String targetApp);
}
