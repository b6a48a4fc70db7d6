/*
 * Captures screen bitmaps by reaching hidden SurfaceControl, ScreenCapture and window-manager
 * methods through reflection, and marks window layout params with a skip-recording flag.
 * filterScreenshot and captureExcludingLayers first try a capture that leaves out named windows or
 * layers. On failure they fall back to captureScreenshot, which uses screenshotLegacy above API 28
 * and nativeScreenshot at 28 and below. captureDisplay gets its token from getExternalDisplayToken
 * or SurfaceControl and has no fallback. Every method is static and keeps no state beyond two
 * constants; failures are caught, passed to Logger2, and come back as null, so callers must check
 * the returned Bitmap.
 */
package screenshot;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.IBinder;
import android.view.WindowManager;

import com.vivo.upnpserver.utils.CommonUtils;
import com.vivo.upnpserver.utils.Logger2;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import displayutil.ReflectUtils;

/**
 * 截屏工具类，提供各种场景下的屏幕捕获方法（支持安卓不同版本适配）。
 */
public class ScreenshotUtils {

    /**
     * Passed as the first argument to every Logger2 call in this class.
     */
    private static final String TAG = "MethodUtils";

    /**
     * Class name resolved with Class.forName by the SurfaceControl paths; filterScreenshot writes
     * the same name inline.
     */
    private static final String CLS_SURFACE_CONTROL = "android.view.SurfaceControl";

    // 使用 SurfaceControl.screenshot 进行截屏并过滤窗口，失败时回退到普通截屏
    public static Bitmap filterScreenshot(int displayId, Rect sourceCrop, int width, int height, int left, int top, boolean secure, int angle, boolean aBoolean, String[] hideWindows) {
        // Calls the nine-argument static SurfaceControl.screenshot; displayId is not part of that
        // call and only reaches the fallback. Any failure, including the method being absent on
        // this platform level, goes to the catch. The catch retries with captureScreenshot,
        // passing left and top as the layer bounds and angle as the rotation.
        try {
            // 动态获取 SurfaceControl 类信息
            Class<?> clzSurfaceControl = Class.forName("android.view.SurfaceControl");

            Rect screenshotRect = sourceCrop;

            // 定义捕获屏幕方法的参数类型
            Class<?>[] innerTypeList = new Class[9];
            innerTypeList[0] = Rect.class;     // 截屏区域
            innerTypeList[1] = int.class;      // 宽度
            innerTypeList[2] = int.class;      // 高度
            // Slots 3 and 4 receive left and top, slot 5 secure, slot 6 angle and slot 7 aBoolean;
            // getDeclaredMethod matches this exact sequence, so reordering the types breaks the
            // lookup.
            innerTypeList[3] = int.class;
            innerTypeList[4] = int.class;
            innerTypeList[5] = boolean.class;
            innerTypeList[6] = int.class;
            innerTypeList[7] = boolean.class;
            innerTypeList[8] = String[].class; // 需要过滤的窗口

            Method bitmapMethod = clzSurfaceControl.getDeclaredMethod("screenshot", innerTypeList);
            // getDeclaredMethod also finds non-public methods, and setAccessible lets invoke call
            // such a method without an IllegalAccessException.
            bitmapMethod.setAccessible(true);
            // The receiver is null because the method is static; invoke unboxes the boxed int and
            // boolean arguments.
            return (Bitmap) bitmapMethod.invoke(null, screenshotRect, width, height, left, top, secure, angle, aBoolean, hideWindows);
        } catch (Exception e) {
            Logger2.e(TAG, "SurfaceControl: Error occurred when filterScreenshot and filter windows for version after Android-Q, e=" + e);
            // The fallback can itself return null, so a null result may mean both attempts failed.
            return captureScreenshot(displayId, sourceCrop, width, height, left, top, secure, angle);
        }
    }

    // 捕获虚拟显示屏幕（适用于 Android S 及以上）
    public static Bitmap captureDisplay(int width, int height, String[] invaildSurfaceNames) {
        Logger2.c(TAG, "filterScreenshotS");
        // Picks a display token and then captures that display. Foldable devices that are not
        // watches use getExternalDisplayToken; all others call the static no-argument
        // getInternalDisplayToken. Any exception ends at the final return null.
        try {
            Class<?> clzSurfaceControl = Class.forName(CLS_SURFACE_CONTROL);
            String funcName = "getInternalDisplayToken";
            Method method;
            IBinder displayToken;

            if (CommonUtils.isFoldableDevice() && !CommonUtils.isWatch()) {
                displayToken = getExternalDisplayToken();
            } else {
                method = clzSurfaceControl.getDeclaredMethod(funcName);
                displayToken = (IBinder) method.invoke(null);
            }

            // Both token sources can yield null, and getExternalDisplayToken does so on any
            // failure; no capture is attempted without a token.
            if (displayToken == null) {
                Logger2.c(TAG, "displayToken is null");
                return null;
            }

            // 获取捕获方法，并设置访问权限
            Class<?>[] innerTypeList1 = new Class[4];
            innerTypeList1[0] = IBinder.class;
            innerTypeList1[1] = int.class;
            innerTypeList1[2] = int.class;
            innerTypeList1[3] = String[].class;

            // 调用捕获方法获取截图
            Method method2 = clzSurfaceControl.getDeclaredMethod("captureDisplay", innerTypeList1);
            method2.setAccessible(true);
            return (Bitmap) method2.invoke(null, displayToken, width, height, invaildSurfaceNames);

        } catch (Exception e) {
            Logger2.e(TAG, " virtual display SurfaceControl: Error occurred after Android-S, e=" + e);
        }
        return null;
    }

    // 排除指定图层后捕获显示屏（适用于安卓 U 及以上版本）
    public static Bitmap captureExcludingLayers(int displayId, Rect sourceCrop, int width, int height, int mainAppZ, int maxAppZ, boolean secure, int rotation, String[] excludedLayers) {
        // Builds a ScreenCapture.CaptureArgs through its Builder and asks the window manager
        // service to capture displayId into a synchronous listener with the named layers excluded.
        // It then reads the listener's buffer as a Bitmap. width and height are used only by the
        // fallback.
        try {
            Class<?> screenCapClz = ReflectUtils.loadClass("android.window.ScreenCapture");
            Class<?> captureArgsClz = ReflectUtils.loadClass("android.window.ScreenCapture$CaptureArgs");
            Object captureArgsBuilder = ReflectUtils.createInstance("android.window.ScreenCapture$CaptureArgs$Builder");

            // 设置截屏区域与缩放比例
            ReflectUtils.invokeMethodWithArgs(captureArgsBuilder, "setSourceCrop", new Class[]{Rect.class}, sourceCrop);
            // A scale of 1.0 on both axes keeps the captured buffer at the crop's pixel size.
            ReflectUtils.invokeMethodWithArgs(captureArgsBuilder, "setFrameScale", new Class[]{float.class, float.class}, 1.0f, 1.0f);
            Object captureArgs = ReflectUtils.invokeMethod(captureArgsBuilder, "build");

            Class<?> listenerClz = ReflectUtils.loadClass("android.window.ScreenCapture$ScreenCaptureListener");
            // createSyncCaptureListener is static, so it is invoked on the class rather than on an
            // instance.
            Object listener = ReflectUtils.invokeStaticMethod(screenCapClz, "createSyncCaptureListener");
            // The parameter types must match the hidden signature exactly: int, CaptureArgs,
            // ScreenCaptureListener, String[]. A null excludedLayers is replaced by an empty array
            // before the call.
            ReflectUtils.invokeMethodWithArgs(getWindowManagerService(),
                    "captureDisplayExcludeLayers", new Class[]{int.class, captureArgsClz, listenerClz, String[].class},
                    displayId,
                    captureArgs,
                    listener,
                    excludedLayers != null ? excludedLayers : new String[]{});
            // Read from the same listener object that was passed to the capture call above.
            Object buffer = ReflectUtils.invokeMethod(listener, "getBuffer");
            return (Bitmap) ReflectUtils.invokeMethod(buffer, "asBitmap");
        } catch (Exception e) {
            Logger2.e(TAG, " virtual display SurfaceControl: Error occurred when filterScreenshot and filter windows for version after Android-U, e=" + e);
            // The fallback maps mainAppZ and maxAppZ to the layer bounds and rotation to rotation.
            return captureScreenshot(displayId, sourceCrop, width, height, mainAppZ, maxAppZ, secure, rotation);
        }
    }

    // 获取外部显示设备令牌
    public static IBinder getExternalDisplayToken() {
        // Resolves display 0 through DisplayManagerGlobal.getRealDisplay, takes the physical
        // display id from its address, and converts that id to a token with
        // SurfaceControl.getPhysicalDisplayToken. Returns null when display 0 is not found or any
        // reflective step throws.
        Logger2.c(TAG, "getExternalDisplayToken");
        IBinder displayToken = null;
        try {
            Class<?> surfaceControlClass = Class.forName(CLS_SURFACE_CONTROL);

            Class<?> displayManagerGlobalClass = Class.forName("android.hardware.display.DisplayManagerGlobal");
            Method getInstanceMethod = displayManagerGlobalClass.getDeclaredMethod("getInstance");
            Object displayManagerGlobalInstance = getInstanceMethod.invoke(null);

            // Looked up on the runtime class of the instance rather than on
            // displayManagerGlobalClass.
            Method getRealDisplayMethod = displayManagerGlobalInstance.getClass().
                    getDeclaredMethod("getRealDisplay", new Class[]{int.class});
            Object realDisplayObject = getRealDisplayMethod.invoke(displayManagerGlobalInstance, 0);
            if (realDisplayObject != null) {
                Method getAddressMethod = realDisplayObject.getClass().getDeclaredMethod("getAddress");
                Object displayAddressObject = getAddressMethod.invoke(realDisplayObject);
                Method getPhysicalDisplayIdMethod = displayAddressObject.getClass().getDeclaredMethod("getPhysicalDisplayId");
                // A null id makes the unboxing below throw a NullPointerException, which the catch
                // turns into a null token.
                Long physicalDisplayIdResult = (Long) getPhysicalDisplayIdMethod.invoke(displayAddressObject);
                long physicalDisplayId = physicalDisplayIdResult.longValue();

                Method getPhysicalDisplayTokenMethod = surfaceControlClass.getDeclaredMethod("getPhysicalDisplayToken", new Class[]{long.class});
                displayToken = (IBinder) getPhysicalDisplayTokenMethod.invoke(null, physicalDisplayId);
            }
        } catch (Exception e) {
            Logger2.e(TAG, "getExternalDisplayToken:" + e.toString());
        }
        return displayToken;
    }

    // 获取窗口管理器服务实例
    public static Object getWindowManagerService() {
        // Reads the static WindowManagerGlobal.getWindowManagerService; returns null rather than
        // throwing if the lookup or call fails.
        Object windowManagerService = null;
        try {
            Class<?> clzWindowManagerGlobal = Class.forName("android.view.WindowManagerGlobal");
            Method getService = clzWindowManagerGlobal.getDeclaredMethod("getWindowManagerService");
            getService.setAccessible(true);
            windowManagerService = getService.invoke(null);
        } catch (Exception e) {
            Logger2.e(TAG, "[getWindowManagerServiceDelegate]" + e);
        }
        return windowManagerService;
    }

    private static Bitmap nativeScreenshot(int displayId, Rect sourceCrop, int width,
                                           int height, int minLayer, int maxLayer, boolean isCature, int rotation) {
        // Path used at API 28 and below: resolves the built-in display token for displayId, then
        // calls the static nine-argument nativeScreenshot. Returns null on any exception.
        Bitmap bitmap = null;
        try {
            Class<?> clzSurfaceControl = Class.forName(CLS_SURFACE_CONTROL);
            // 动态获取内建显示令牌，指定显示设备
            Class<?>[] innerTypeList3 = new Class[1];
            innerTypeList3[0] = int.class;
            String funcName = "getBuiltInDisplay";
            Method method = clzSurfaceControl.getDeclaredMethod(funcName, innerTypeList3);
            IBinder displayToken = (IBinder) method.invoke(null, displayId);

            // 截屏相关信息
            Class<?>[] innerTypeList4 = new Class[9];
            innerTypeList4[0] = IBinder.class;
            innerTypeList4[1] = Rect.class;

            innerTypeList4[2] = int.class;
            innerTypeList4[3] = int.class;
            innerTypeList4[4] = int.class;
            innerTypeList4[5] = int.class;

            // Chained assignment: slots 6 and 7 both become boolean.class, so the type list reads
            // IBinder, Rect, four ints, two booleans, int.
            innerTypeList4[7] = innerTypeList4[6] = boolean.class;

            innerTypeList4[8] = int.class;

            // 调用native截屏方法
            String funcName2 = "nativeScreenshot";
            Method method3 = clzSurfaceControl.getDeclaredMethod(funcName2, innerTypeList4);
            method3.setAccessible(true);
            Object object3 = null;
            Object[] objectList3 = new Object[9];
            objectList3[0] = displayToken;
            objectList3[1] = sourceCrop;
            objectList3[2] = width;
            objectList3[3] = height;
            objectList3[4] = minLayer;
            objectList3[5] = maxLayer;
            // Slot 6 is always false; the caller's isCature flag goes into slot 7.
            objectList3[6] = Boolean.FALSE;

            objectList3[7] = isCature;

            objectList3[8] = rotation;
            // object3 is null because the method is static.
            bitmap = (Bitmap) method3.invoke(object3, objectList3);
        } catch (Exception e) {
            Logger2.c(TAG, "SurfaceControl: nativeScreenshot: " + e);
        }
        return bitmap;
    }

    // 捕获屏幕截图，根据安卓版本选择合适的方法
    public static Bitmap captureScreenshot(int displayId, Rect crop, int width, int height, int layer, int layerStackWidth, boolean isCapture, int rotation) {
        // Above API 28 the five-argument path gets only crop, width, height, isCapture and
        // rotation. At 28 and below nativeScreenshot also gets displayId and the two layer bounds.
        // Example: on API 29, displayId, layer and layerStackWidth are not passed on.
        if (Build.VERSION.SDK_INT > 28) {
            return screenshotLegacy(crop, width, height, isCapture, rotation);
        } else {
            return nativeScreenshot(displayId, crop, width, height, layer, layerStackWidth, isCapture, rotation);
        }
    }

    private static Bitmap screenshotLegacy(Rect sourceCrop, int width, int height, boolean isCapture, int rotation) {
        Bitmap bitmap = null;
        // Calls the public static five-argument SurfaceControl.screenshot; getMethod finds only
        // public methods, so no setAccessible is needed. Returns null on any exception.
        try {
            Class<?> clzSurfaceControl = Class.forName(CLS_SURFACE_CONTROL);
            // 获取方法及参数类型
            Class<?>[] innerTypeList2 = new Class[5];
            innerTypeList2[0] = Rect.class; // 源矩形区域
            innerTypeList2[1] = int.class;  // 宽度
            innerTypeList2[2] = int.class;  // 高度
            innerTypeList2[3] = boolean.class;
            innerTypeList2[4] = int.class;  // 旋转角度
            String funcName2 = "screenshot";
            Method method2 = clzSurfaceControl.getMethod(funcName2, innerTypeList2);
            Object object2 = null;
            Object[] objectList2 = new Object[5];
            objectList2[0] = sourceCrop;
            objectList2[1] = width;
            objectList2[2] = height;
            objectList2[3] = isCapture;
            objectList2[4] = rotation;
            bitmap = (Bitmap) method2.invoke(object2, objectList2);
        } catch (Exception e) {
            Logger2.c(TAG, "SurfaceControl: screenShot: " + e);
        }
        return bitmap;
    }

    // 设置跳过会议录制的私有标志
    public static void setPrivateFlags(WindowManager.LayoutParams innerLayoutParam) {
        // ORs a static skip-recording constant into an int flag field of the given params. If a
        // public flags field exists, that field receives its matching constant; otherwise the
        // private-flag constant goes into privateFlags. OR keeps bits already set: existing 0b0100
        // with constant 0b0001 gives 0b0101, and a second call leaves 0b0101.
        Logger2.c(TAG, "setPrivateFlags");
        Field field = null;
        try {
            // 获取 vivoPrivateFlags 字段
            field = innerLayoutParam.getClass().getField("vivoPrivateFlags");
            field.setAccessible(true);
        } catch (NoSuchFieldException e) {
            Logger2.e(TAG, "get newPrivateFlag: " + e);
        }
        Logger2.c(TAG, "newPrivateFlag = " + field);
        if (field == null) {
            try {
                Field fieldSystemFlags = innerLayoutParam.getClass().getDeclaredField("PRIVATE_FLAG_SKIP_MEETING_RECORDING");
                // getInt(null) reads a static constant; if the field were an instance field this
                // would throw and be caught below.
                int systemFlags = fieldSystemFlags.getInt(null);
                Field fieldPrivateFlag = innerLayoutParam.getClass().getDeclaredField("privateFlags");
                // Needed because getDeclaredField can return a non-public field.
                fieldPrivateFlag.setAccessible(true);
                int privateFlag = fieldPrivateFlag.getInt(innerLayoutParam);
                privateFlag = privateFlag | systemFlags; // 按位或运算
                fieldPrivateFlag.setInt(innerLayoutParam, privateFlag);
            } catch (Exception e) {
                // Every step that can fail comes before setInt, so on failure the params keep
                // their old flags.
                Logger2.e(TAG, "setPrivateFlags error: " + e);
            }
        } else {
            try {
                Field fieldSystemFlags = innerLayoutParam.getClass().
                        getDeclaredField("VIVO_FLAG_SKIP_MEETING_RECORDING");
                int systemFlags = fieldSystemFlags.getInt(null);
                int privateFlag = field.getInt(innerLayoutParam);
                privateFlag = privateFlag | systemFlags;
                field.setInt(innerLayoutParam, privateFlag);
            } catch (Exception e) {
                Logger2.e(TAG, "setPrivateFlags error: " + e);
            }
        }
    }
}
