// Stand-in for the vendor resource mapper com.torviria.resmap.ResMapManager (vendor UI library, not served): the
// context whose resources fit the ROM version; here the app's own, for every ROM and global theme.
package com.torviria.resmap;

import android.content.Context;
import android.content.ContextWrapper;

public class ResMapManager extends ContextWrapper {
    private ResMapManager(Context base) {
        super(base);
    }

    public static ResMapManager byRomVer(Context context) {
        return new ResMapManager(context);
    }

    /** the context with a theme's colour XML laid over it; the app's resources hold those colours */
    public Context loadIsolateResourceXml(int xmlRes) {
        return this;
    }
}
