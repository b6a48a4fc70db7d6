/*
 * Asks the window manager service, reached by reflection on a framework class, whether a
 * navigation bar exists, and returns false when any step fails.
 */
package displayutil;

import android.content.Context;
import android.os.Build;

import com.vivo.upnpserver.utils.Logger2;

import screen.DisplayHelper;

import java.lang.reflect.Method;

public class NavigationBarChecker {
    public static boolean hasNavigationBar2(Context context) {
        try {
            Class windowManagerGlobal = Class.forName("android.view.WindowManagerGlobal");
            Method getWindowManagerService = windowManagerGlobal.getMethod("getWindowManagerService");
            getWindowManagerService.setAccessible(true);
            Object wms = getWindowManagerService.invoke(windowManagerGlobal);

            boolean hasNavigation = false;
            // Above API level 28 the method takes a display id, obtained from DisplayHelper;
            // earlier levels call the form with no arguments.
            if (Build.VERSION.SDK_INT > 28) {
                // getDeclaredMethod looks only at methods declared on the service object's own
                // class.
                Method hasNavigationBar = wms.getClass().getDeclaredMethod("hasNavigationBar", int.class);
                if (hasNavigationBar == null) {
                    return false;
                }
                hasNavigationBar.setAccessible(true);
                hasNavigation = (boolean)hasNavigationBar.invoke(wms, DisplayHelper.getDisplayId(context));
            } else {
                Method hasNavigationBar = wms.getClass().getDeclaredMethod("hasNavigationBar");
                if (hasNavigationBar == null) {
                    return false;
                }
                hasNavigationBar.setAccessible(true);
                hasNavigation = (boolean)hasNavigationBar.invoke(wms);
            }

            Logger2.debug("VersionUtils", "hasNavigationBar() :" + hasNavigation);
            return hasNavigation;
        } catch (Exception e) {
            Logger2.debug("VersionUtils", e.toString());
        }
        return false;
    }
}
