// Stand-in for the vendor toolbar's collapsing interface collapsing.CollapsingLayoutHost (vendor UI library, not
// served): a view that follows the toolbar's collapse from expanded to collapsed.
package collapsing;

public interface CollapsingLayoutHost {
    /** percent 0 expanded .. 1 collapsed; state 2 expanded */
    void onCollapseProgress(float percent, int collapseState);

    CollapsingState applyCollapseState(float percent, int collapseState);
}
