package com.vivo.castsdk.sdk.common;

/**
 * The transfer and sharing dialogs that the cast SDK asks the app to show. It travels in intents
 * as a Serializable extra ("DialogType").
 */
public enum DialogType {
    DROP_FILE_PC_TO_PHONE,
    DROP_FILE_PHONE_TO_PC,
    DROP_FILE_PC_INSERT_PHONE,
    DROP_FILE_PHONE_INSERT_PC,
    OPEN_PHONE_FILE,
    SAVE_FILE_TO_PHONE,
    SHOW_KEYBOARD_AND_MOUSE_DIALOG,
    SHOW_PC_SHARING_DIALOG,
    SHOW_SYSTEM_SCREEN_RECORDING_DIALOG
}
