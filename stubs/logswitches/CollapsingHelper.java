// Stand-in for the vendor toolbar's log switch logswitches.CollapsingHelper (vendor UI library, not served): the
// collapse debug log is off.
package logswitches;

public class CollapsingHelper {
    public static boolean isDebug = false;
}
