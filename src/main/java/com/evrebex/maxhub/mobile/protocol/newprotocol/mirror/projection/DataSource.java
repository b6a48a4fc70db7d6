/*
 * Gives the new protocol's mirror frames one entry point: a single DataController for the process,
 * created eagerly. Its listener can be set from anywhere through the public setter here, since the
 * controller's own setter is package-private.
 */
package com.evrebex.maxhub.mobile.protocol.newprotocol.mirror.projection;

/**
 * Where the new protocol's mirror frames enter: the one data controller.
 */
public class DataSource {
    private static final DataSource INSTANCE = new DataSource();
    private final DataController mDataController = new DataController();

    public static DataSource getInstance() {
        return INSTANCE;
    }

    public DataController getDataController() {
        return mDataController;
    }

    public void setDataControllerListener(DataController.OnDataControlerListener listener) {
        mDataController.setListener(listener);
    }
}
