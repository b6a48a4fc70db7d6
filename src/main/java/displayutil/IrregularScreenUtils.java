/*
 * Detects whether the screen has an irregular shape and records its geometry in static fields,
 * then maps that geometry to a rectangle for a given rotation. init reads platform classes and
 * methods by reflection through ReflectUtils. init must run before getEarRect: portraitEarPosition
 * stays null until init finds an irregular screen and the lookups succeed. getEarRect takes the
 * screen sides from DisplayInfo2.
 */
package displayutil;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Surface;

import com.vivo.upnpserver.utils.Logger2;
import com.vivo.upnpserver.utils.UpnpUtils;

public class IrregularScreenUtils {

    /**
     * All of these keep their defaults (false, 0, null) until init sets them.
     */
    private static boolean irregularScreen;
    private static int upRoundRadius;
    private static int dnRoundRadius;
    private static int earUpWidth;
    private static int earDnWidth;
    private static int earHeight;
    private static Point portraitEarPosition;

    public static void init(Context context) {
        // Remains 0 if the field lookup throws, and the log line then prints 0.
        int featureEarPhoneMask = 0;
        try {
            Class<?> ftFeature = ReflectUtils.loadClass("android.util.FtFeature");
            Class<?> ftDeviceInfo = ReflectUtils.loadClass("android.util.FtDeviceInfo");
            featureEarPhoneMask = (int)ReflectUtils.getStaticField(ftFeature, "FEATURE_EAR_PHONE_MASK");
            // A mask of 0 skips the feature query, and irregularScreen keeps its previous value.
            if (featureEarPhoneMask != 0) {
                Object isFeatureSupport = ReflectUtils.invokeStaticMethodWithArgs(ftFeature, "isFeatureSupport", new Class[] {int.class}, featureEarPhoneMask);
                irregularScreen = (boolean)isFeatureSupport;
            }
            // The OR lets either the feature query or the hole-screen check mark the screen
            // irregular; geometry is read only in that case.
            if (irregularScreen |= UpnpUtils.isHoleScreen()) {
                upRoundRadius = (int)ReflectUtils.invokeStaticMethodWithArgs(ftDeviceInfo, "getUpRoundRaidus", new Class[] {Context.class}, context);
                dnRoundRadius = (int)ReflectUtils.invokeStaticMethodWithArgs(ftDeviceInfo, "getDnRoundRaidus", new Class[] {Context.class}, context);
                earUpWidth = (int)ReflectUtils.invokeStaticMethodWithArgs(ftDeviceInfo, "getEarUpWidth", new Class[] {Context.class}, context);
                earDnWidth = (int)ReflectUtils.invokeStaticMethodWithArgs(ftDeviceInfo, "getEarDnWidth", new Class[] {Context.class}, context);
                earHeight = (int)ReflectUtils.invokeStaticMethodWithArgs(ftDeviceInfo, "getEarHeight", new Class[] {Context.class}, context);
                portraitEarPosition = (Point)ReflectUtils.invokeStaticMethodWithArgs(ftDeviceInfo, "getPortraitEarPosition", new Class[] {Context.class}, context);
            }
        } catch (Exception e) {
            Logger2.e("IrregularScreenUtils", "init error! e: " + e);
        }
        Logger2.debug("IrregularScreenUtils", "init: featureEarPhoneMask= " + Integer.toHexString(featureEarPhoneMask)
                + ", sIsIrregularScreen= " + irregularScreen
                + ", sUpRoundRadius= " + upRoundRadius
                + ", sDnRoundRadius= " + dnRoundRadius
                + ", sEarUpWidth= " + earUpWidth
                + ", sEarDnWidth= " + earDnWidth
                + ", sEarHeight= " + earHeight
                + ", sPortraitEarPosition= " + portraitEarPosition);
    }


    public static boolean isIrregularScreen() {
        return irregularScreen;
    }

    /**
     * Height is the short side and width the long side whatever the rotation, so the coordinates
     * are taken from the portrait frame. Example: short side 1080, ear at (500,0), earUpWidth 80,
     * earHeight 60; ROTATION_90 gives left 0, top 1080-500-80=500, right 60, bottom 580. A
     * rotation value outside the four constants returns an empty rectangle.
     */
    public static Rect getEarRect(Context context, int rotation) {
        int height = DisplayInfo2.getInstance(context).getShortSide();
        int width = DisplayInfo2.getInstance(context).getLongSide();
        Rect rect = new Rect();
        switch (rotation) {
            case Surface.ROTATION_0:
                Point p = new Point(portraitEarPosition.x, portraitEarPosition.y);
                rect.set(p.x, p.y, p.x + earUpWidth, p.y + earHeight);
                break;
            case Surface.ROTATION_90:
                p = new Point(portraitEarPosition.y, height - portraitEarPosition.x - earUpWidth);
                rect.set(p.x, p.y, p.x + earHeight, p.y + earUpWidth);
                break;
            case Surface.ROTATION_180:
                p = new Point(height - portraitEarPosition.x - earUpWidth, width - portraitEarPosition.y - earHeight);
                rect.set(p.x, p.y, p.x + earUpWidth, p.y + earHeight);
                break;
            case Surface.ROTATION_270:
                p = new Point(width - portraitEarPosition.y - earHeight, portraitEarPosition.x);
                rect.set(p.x, p.y, p.x + earHeight, p.y + earUpWidth);
                break;
        }
        return rect;
    }

}
