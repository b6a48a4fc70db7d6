// Stand-in for the vendor system light-effect library's smear view (com.vivo.systemlighteffect.smear): its
// types only; the system renderer that draws the smear is not here.
package com.vivo.systemlighteffect.smear;

public class SmearView {
    /** The kinds of smear the renderer draws. */
    public enum SmearType {
        CIRCLE_SEARCH
    }
}
