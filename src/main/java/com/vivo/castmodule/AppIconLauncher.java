/*
 * Declares the calls for getting a message handler, launching an app icon with activity options,
 * and clearing icons.
 */
package com.vivo.castmodule;

import android.app.ActivityOptions;

import com.vivo.castmodule.view.floatingball.bean.AppIconInfoBean;

public interface AppIconLauncher {

    CastMessageHandler getLauncher();

    void launchAppIcon(AppIconInfoBean appIconInfo, ActivityOptions option);

    void clearIcons();
}
