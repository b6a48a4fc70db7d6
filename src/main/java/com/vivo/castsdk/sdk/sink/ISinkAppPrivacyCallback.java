/*
 * Listener for phone-state and privacy events on the sink. It covers loading start and end, exit
 * from the background screen, lock, flip-fold and launcher state, privacy view visibility with a
 * type, fold changes, and display and phone configuration objects.
 */
package com.vivo.castsdk.sdk.sink;

import com.vivo.castsdk.sdk.common.gson.DisplayInfo;
import com.vivo.castsdk.sdk.common.gson.PhoneConfigInfo;

public interface ISinkAppPrivacyCallback {
    void updateNotification();
    void onExitBackgroundScreen();
    void onExitLoading(boolean isCastPadPrivacy);
    void onShowLoading();
    void updateDisplayInfo(DisplayInfo displayInfo);
    void onPhoneIsFlipFold(boolean isFlipFold);
    void onPhoneIsLock(boolean isLock);
    void onPrivacyViewVisibility(boolean visibility,int type);
    void onFoldablePhoneIsCollapseOrExpand();

    void onPhoneIsLauncher(boolean isHome,String pkgName);

    void onPhoneConfigInfo(PhoneConfigInfo phoneConfigInfo);
}
