/*
 * Applies a layer filter by calling SurfaceControl.setFilterLayers through reflection and
 * reporting its boolean result.
 */
package belrovik;

import app.brinotix.BrinoTixLog;

import com.google.gson.Gson;

import java.lang.reflect.Method;

public class DisplayUtils {
    /**
     * Logs both arrays as JSON, then invokes the method with no receiver, so it must be static; a
     * missing class or method, a thrown error or a null result all end in false.
     */
    public static boolean applyFilterLayers(String[] name1, String[] name2) {
        Gson gson = new Gson();
        BrinoTixLog.debug("DisplayUtils", "FilterLayers  name1 = " + gson.toJson(name1) +
                ",name2 =" + gson.toJson(name2));

        try {
            Class clazz = Class.forName("android.view.SurfaceControl");
            Method method = clazz.getDeclaredMethod("setFilterLayers", String[].class, String[].class);
            method.setAccessible(true);
            boolean result = (boolean) method.invoke(null, name1, name2);
            return result;
        } catch (Exception e) {
            BrinoTixLog.error("DisplayUtils", "SurfaceControl: " + "Error occurred when setFilterLayers e =  " + e);
        }
        return false;
    }
}
