// Stand-in for androidx.recyclerview.widget.PagerSnapHelper under its minified name (androidx recyclerview AAR, not
// served): the app only creates it and hands it to NestedScrollLayout3, which keeps it; no snapping is done.
package androidx.recyclerview.widget;

public class r_2 {
}
