// Stand-in for com.vivo.widget.hover.target.MultiFollowHelper (the vendor hover-pointer library, not served): the
// follow helper of the decor-wide (several groups) mode.
package com.vivo.widget.hover.target;

public class MultiFollowHelper extends FollowHelper {
}
