// Stand-in for androidx.recyclerview.widget.PagerSnapHelper under its minified name (androidx recyclerview AAR, not
// served): c() attaches it to a list; the app hands it on to NestedScrollLayout3, which keeps it. No snapping is done.
package androidx.recyclerview.widget;

public class r_2 {
    RecyclerView recyclerView;

    /** attachToRecyclerView */
    public void c(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}
