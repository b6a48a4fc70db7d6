/*
 * Reaches a platform system service named "vivo_media_resource_service" and calls its methods by
 * reflection to find which processes hold codec resources. The constructor looks up the service
 * through CastContextProvider's context and stores it in static fields shared by every instance.
 * Each query then finds the method by name and invokes it, returning an empty array when the
 * service is absent or reflection fails. Only getResourcePid and getResourceComponentName reach
 * the service; the other queries return empty values or zero.
 */
package com.vivo.castsdk.sdk.common.vivoMedia;

import android.content.Context;

import com.vivo.castsdk.sdk.common.CastContextProvider;
import com.vivo.easy.logger.EasyLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

public class VivoMediaResourceManager {
  private static final String TAG = "VivoMediaResourceManager";
  /**
   * Passed unchanged as the type argument of the service methods; VideoMediaCheck uses
   * TYPE_DECODE.
   */
  public static final int TYPE_ENCODE = 0;
  public static final int TYPE_DECODE = 1;
  /**
   * Static, so all instances see the service resolved most recently; a construction with a null
   * context leaves earlier values in place.
   */
  private static Object vivoMediaResourceManagerInstance;
  private static Class vivoMediaResourceManagerClass;

  public VivoMediaResourceManager() {
    initMediaResourceManager();
  }

  // 初始化MediaResourceManager
  private void initMediaResourceManager() {
    Context mContext = CastContextProvider.getInstance().getContext();
    if (mContext == null) {
      EasyLog.debug(TAG, "initMediaResourceManager context is null.");
      return;
    }

    // getSystemService returns null for a name the platform does not know, which leaves the class
    // reference unset.
    Object systemService = mContext.getSystemService("vivo_media_resource_service");
    vivoMediaResourceManagerInstance = systemService;

    if (vivoMediaResourceManagerInstance != null) {
      EasyLog.infoArgs(TAG, "vivoMediaResourceManagerInstance:", vivoMediaResourceManagerInstance);
      vivoMediaResourceManagerClass = vivoMediaResourceManagerInstance.getClass();
    } else {
      EasyLog.error(TAG, "vivoMediaResourceManagerInstance is null");
    }
  }

  // 获取pid
  public int[] getResourcePid(int type) {
    // Without the service an empty array is returned, which VideoMediaCheck treats the same as no
    // decoding process.
    if (null == vivoMediaResourceManagerClass || null == vivoMediaResourceManagerInstance) {
      return new int[0];
    }

    // The default text covers the InvocationTargetException path, which sets nothing; the other
    // two catches overwrite it.
    String message = "getResourcePid InvocationTargetException";
    try {
      // getMethod finds only public methods, including inherited ones; setAccessible is applied to
      // the result before invoking.
      Method declaredMethod = vivoMediaResourceManagerClass.getMethod(
        "getResourcePid", int.class);
      declaredMethod.setAccessible(true);

      // The service result is returned as is, so a null array reaches the caller and is logged as
      // "null".
      int[] pids = (int[]) declaredMethod.invoke(vivoMediaResourceManagerInstance,
        type);
      EasyLog.infoArgs(TAG, "getResourcePid = ", Arrays.toString(pids));
      return pids;
    } catch (NoSuchMethodException ignored) {
      message = "getResourcePid NoSuchMethodException";
    } catch (IllegalAccessException ignored) {
      message = "getResourcePid IllegalAccessException";
    } catch (InvocationTargetException ignored) {
      // 异常 ignored
    }

    // Every caught failure ends here: it logs the chosen message and returns an empty array.
    EasyLog.error(TAG, message);
    return new int[0];
  }

  public int[] getResourceBitrate(int componentId, int type) {
    // 未实现
    return new int[0];
  }

  public int[] getResourceWidth(int componentId, int type) {
    // 未实现
    return new int[0];
  }

  public int[] getResourceHeight(int componentId, int type) {
    // 未实现
    return new int[0];
  }

  public int[] getResourceFramerate(int componentId, int type) {
    // 未实现
    return new int[0];
  }

  public String[] getResourceMime(int componentId, int type) {
    // 未实现
    return new String[0];
  }

  /**
   * Returns 0 for any componentId without consulting the service.
   */
  public int getRemainCodecNum(int componentId) {
    // 未实现
    return 0;
  }

  public String[] getResourceComponentName(int componentId, int type) {
    // Uses the same guard and error handling as getResourcePid, passing componentId and then type
    // to the two-int service method.
    if (null == vivoMediaResourceManagerClass || null == vivoMediaResourceManagerInstance) {
      return new String[0];
    }

    String message = "getResourceComponentName InvocationTargetException";
    try {
      Method declaredMethod = vivoMediaResourceManagerClass.getMethod(
        "getResourceComponentName", int.class, int.class);
      declaredMethod.setAccessible(true);

      String[] components = (String[]) declaredMethod.invoke(vivoMediaResourceManagerInstance,
          componentId, type);
      EasyLog.infoArgs(TAG, "getResourceComponentName = ", Arrays.toString(components));
      return components;
    } catch (NoSuchMethodException ignored) {
      message = "getResourceComponentName NoSuchMethodException";
    } catch (IllegalAccessException ignored) {
      message = "getResourceComponentName IllegalAccessException";
    } catch (InvocationTargetException ignored) {
      // 异常 ignored
    }

    EasyLog.error(TAG, message);
    return new String[0];
  }

}
