/*
 * Source-retained IntDef of the dialog types flagged by channel mutex checks; the values are
 * powers of two, so they combine with bitwise OR.
 */
package com.vivo.castmodule.interfaces;

import androidx.annotation.IntDef;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Lint accepts only these three constants where the annotation is applied.
 */
@IntDef({
        ShowDialogType.SHOW_KEYBOARD_AND_MOUSE_DIALOG,
        ShowDialogType.SHOW_SYSTEM_SCREEN_RECORDING_DIALOG,
        ShowDialogType.SHOW_PC_SHARING_DIALOG,
})
@Target({ElementType.PARAMETER, ElementType.METHOD})
@Retention(RetentionPolicy.SOURCE)
public @interface ShowDialogType {
    //	键鼠共享弹窗types
    int SHOW_KEYBOARD_AND_MOUSE_DIALOG = 1 ;
    //	系统录屏弹窗types
    int SHOW_SYSTEM_SCREEN_RECORDING_DIALOG = 2 ;

    //	pc共享弹窗types
    int SHOW_PC_SHARING_DIALOG = 4 ;


}
