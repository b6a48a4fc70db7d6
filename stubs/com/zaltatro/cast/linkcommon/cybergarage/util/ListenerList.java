// Stand-in for the ByteLink SDK's copy of the CyberLink UPnP library (linkcommon.cybergarage, vendor, not served):
// the listeners of a socket or control point, in the order they were added.
package com.zaltatro.cast.linkcommon.cybergarage.util;

import java.util.Vector;

public class ListenerList extends Vector<Object> {
}
